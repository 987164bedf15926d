package Cvt.Logical.FormatLogicals;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

/**
 * Ce compilerHelper travaille à partir de la table de nom.<br>
 * et associe des valeur à des Logicals. Permettant de créer un logicalList<br>
 *
 */
public class LogicalCompiler implements FormatLogsCompileHelper
{
    //
    // Variables membres
    //
    private DataManager _mng = null;
    private Logical _log = null;
    private int[] _dataTypes;

    //
    //Constructeurs
    //
    public LogicalCompiler( int... dataTypes ) {
        _dataTypes = dataTypes;
    }

    //
    //public methode
    //

    public void init( DataManager mng, Logical parent )
    {
        _mng = mng;
        _log = parent;
    }

    /**
     * La cible est inconnue
     */
    public int getExpressionTarget() {
        return 0;
    }

    public void setTarget( int target ) {}

    /**
     * Traitement de l'action dans la find.
     *
     * @param logsFormat FormatLogicals
     * @return boolean
     */
    public boolean action(FormatLogicals logsFormat)
    {
        // 1 #NumVal N Erreur
        // 2 #NumVal N $1$ found
        // 3 Text

        List uses = logsFormat.getLogicals();
        // Only formats with no logicals yet and a non-empty text are resolved; every other format
        // is left as it is and counts as a success.
        if( uses == null ) {
            String code = logsFormat.getText();
            if( code.length() > 0 ) {

                Logical log = null;
                // The data types are tried in the order given to the constructor, and the first
                // name match wins.
                for( int dataType: _dataTypes ) {
                    log = _mng.findByName( dataType, code );
                    if( log != null ) {
                        break;
                    }
                }
                // The assert only fires with assertions enabled; otherwise a name found under no
                // data type makes action return false.
                assert(log != null);
                if( log == null ) {
                    return false;
                }
                ArrayList<Logical> logs = new ArrayList<Logical>();
                logs.add( log );

                // The single found logical is bound as the $1$ reference, then the format is
                // attached to the parent given to init.
                logsFormat.compile("$1$", logs);
                logsFormat.setParent(_log);
                return true;
            }
        }
        return true;
    }

}
