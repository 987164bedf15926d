package Cvt.Logical.FormatLogicals;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.GrifRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatLogsCompilerForSwitchMap implements FormatLogsCompiler
{
    private Document _dstDoc;
    private Map<Logical, Logical> _switchMap;
    private Set<Logical> _knowsAsUndef;
    
    public FormatLogsCompilerForSwitchMap(Map<Logical, Logical> switchMap, Document destDoc)
    {
        _switchMap = switchMap;
        _dstDoc = destDoc;
    }
    
    public void setUndefLogs(Set<Logical> knowsAsUndef)
    {
        _knowsAsUndef = knowsAsUndef;
    }
    
    //Renvoie TRUE si les logicals sont bien définies et donc utilisables dans le flf
    //False dans le cas contraire
    @Override
    public boolean action(FormatLogicals lf)
    {
        //Le format a-t-il des données "logicals"
        List<Logical> logs = lf.getLogicals();
        // A format without logicals needs no switch and returns false.
        if (logs == null || logs.size() == 0)
            return false;
        else
        {
            List<Logical> newLogs = new ArrayList<Logical>();
            //Logicals du document destination absentes de son gestionnaire : elles seront détachées.
            List<Logical> toDetachs = new ArrayList<Logical>();
            for (Logical logical : logs)
            {
            	if (logical == null)
            	{
            		// Null entries are kept so that indexes stay aligned with the placeholders.
            		newLogs.add(null);
            		continue;
            	}
				Logical newLogInDst = _switchMap.get(logical);
				if (newLogInDst == null) // pas de logical correspondante
				{
					if (logical.getDoc() != _dstDoc) // src appartient à un autre doc que dst
					{
						// A foreign logical known to be undefined becomes null, so its placeholder
						// renders as <undef>.
						if (_knowsAsUndef != null && _knowsAsUndef.contains(logical)) // src détachée dans le contexte => pas de logical correspondante dans le doc destination
						{
							newLogs.add(null);
							continue;
						}
						else
						{
		                    StringBuilder msg = new StringBuilder();
		                    msg.append(logical.getDoc().getLogicalManager().getTypeName(logical.getDataType()));
		                    msg.append(" : ");
		                    msg.append(logical.getUserUnderstandableName());
		                    // Any other foreign logical with no mapping stops the whole operation,
		                    // and the format is left as it was.
		                    throw new GrifRuntimeException(ResCvt.msgFormat("DLG_MSG_CLIPBORD_PASTE_COURBE_WITHOUT_MODEL",
		                            msg.toString()));
						}
					}
					else
					{
					    // A destination logical not in its manager is kept, then detached after
					    // the switch so that it renders as <undef>.
					    newLogs.add(logical);
			                    if (!_dstDoc.getLogicalManager().contains(logical.getDataType(), logical))
			                    {
			                        toDetachs.add(logical);
			                    }
					    continue;
					}
				}
				newLogs.add(newLogInDst);
			}
			// Detaching has to happen after the switch, because the switch sets the bit for every
			// non-null logical.
			lf.switchToNewLogsWithUpdate(newLogs);
                        for (Logical log : toDetachs)
                        {
                            lf.detach(log);
                        }
	        	return true;
        	}
	}
}
