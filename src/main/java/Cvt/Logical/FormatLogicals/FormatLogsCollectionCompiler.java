package Cvt.Logical.FormatLogicals;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

// Une collection contenant directement des logicals ou des Strings -> les string seront alors des libellés que l'on cherche a associer 
// a des logicals
@Deprecated
public class FormatLogsCollectionCompiler implements FormatLogsCompiler
{
	
        /**
         * Same separator as FormatLogicals.LOG_SEPARATOR, so the generated text matches
         * getCompiledString.
         */
        public static final String  LOG_SEPARATOR     = "\t";
        
        private DataManager _mng = null;
		private Logical _log = null;
		private int[] _types = null;
	
		public FormatLogsCollectionCompiler(){}
    // Le format doit donner la Logical parent.
    public FormatLogsCollectionCompiler(Logical parent) {
        _log = parent;
    }

		public void init(DataManager mng, Logical parent, int... types)
		{
			_log = parent;
			_mng = mng;
			_types = types; 			
		}
		
		public void setDataTypes(int[] types)
		{
			_types = types; 			
		}
	
    public boolean action(FormatLogicals logsFormat ) {        
        // The format is rebuilt with the text "$1$\t$2$..." whatever its current text, and is
        // fully attached.
        List logsLF= logsFormat.getLogicals();
        String codeLF= logsFormat.getText();
        ArrayList<Logical> logs= new ArrayList<Logical>();
        //Cas où tous s'est mal passé : on a du texte mais pas de logicals.
        if (logsLF == null && codeLF.length()>0)
        {
        	//Recherche dans le mng de la Logical qui correspond au texte
        	for (int i=0;i<_types.length;i++)
        	{
				// Needs init() to have been called; otherwise _types and _mng are null here.
				Logical log = _mng.findByName(_types[i], codeLF);
				if( log != null )
				{
					logs.add(log);
					break;
				}        		
        	}
			
			// Returns false and leaves the format unchanged when no name matches.
			if (logs.size() == 0)
				return false;
        }
        else if (logsLF != null)
        {
        	logs.addAll(logsLF);
        }
	
        codeLF = generateTxt( logs );
        logsFormat.compile( codeLF, logs );
        logsFormat.setParent( _log );
        return true;
    }
    public static String generateTxt( List<Logical> logs )
    {

            StringBuffer sb = new StringBuffer();
            for( int i = 0; i < logs.size(); i++ )
            {
                if( i > 0 )
                {
                    sb.append(LOG_SEPARATOR);
                }
                sb.append( '$' );
                sb.append( i + 1 );
                sb.append( "$" );
            }
            return sb.toString();
    }
	
}
