package Petri12;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsRecupData;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Util.Logging.Loggeur;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Algorithme recuperant les variables d'etat (places, files, tableaux "simples" ou
 * "v" Moca)
 * 
 */
public class FormatLogsRecupAffects implements FormatLogsRecupData {
    
    /**  Manager permettant de retrouver les identifiants des differents Logicals*/
    private DataManager _mng  = null;
    /**  Variables d'etat donne dans init*/
    private Collection  _varAffected   = null;
    /** Type du logical*/
    private int         _type = -1;
    
    /**
     * @see FormatLogsRecupData#init(java.util.Collection)
     * @param varAffected collection of variables to recuperate
     */
    public void init(Collection varAffected) {
        // The collection is filled by action, so it must be supplied before action is called.
        assert (varAffected != null);
        this._varAffected = varAffected;
    }
    
    /**
     * @param mng Manager
     */
    public void init(DataManager mng) {
        this._mng = mng;
    }
    
    /** 
     * @param type category index (1 to 7), mapped to the data type given to the parser
     */
    public void setType(int type) {
        // Categories 1 to 7 are mapped to data types 258 to 264; 5 and 6 come before 7 in that
        // range.
        switch (type) {
        case 1:
            this._type = QCompilParser.TARGET_EXPRESSION;
            break;
        case 2:
            this._type = QCompilParser.TARGET_CONDITION;
            break;
        case 3:
            this._type = 260;
            break;
        case 4:
            this._type = QCompilParser.TARGET_PARALLEL_AFFECT;
            break;
        case 5:
            this._type = QCompilParser.TARGET_LAW_PARAM;
            break;
        case 6:
            this._type = 264;
            break;
        case 7:
            this._type = QCompilParser.TARGET_SEQUENTIAL;
            break;
        // An unknown category asserts and leaves the type at -1.
        default:
            assert (false);
            this._type = -1;
            break;
        }
    }
    
    protected QCompilParser _parser  = null;

    public FormatLogsRecupAffects() {
        super();
        // One parser per instance, restarted for each format.
        this._parser  = new QCompilParser();
    }

    /**
     * @see FormatLogsRecupData#action(FormatLogicals) 
     * @return true if it is ok, false otherwise 
     * @param lf logical format to analyze
     */
    public boolean action(FormatLogicals lf) {
        /* Si on est dans un sous Format, alors ce n'est pas au niveau des 
         * Logicals du sous format que nous chercherons... */
        if (lf.withDetach()) {
            // Detached sub-formats are skipped and report false.
            return false;
        }
        List<Logical> logs = lf.getLogicals();
        if (logs == null || logs.isEmpty()) {
            return false;
        }

        // Formats with no logicals or no generated code are skipped as false before parsing.
        String code = MocaEngineManager.toMocaCode(lf);
        if (code == null || code.isEmpty()) {
            return false;
        }
        
        StringReader reader = new StringReader(code);
        // The parser is reset with the code, the data type from setType and the manager, so both
        // init calls and setType must come first.
        this._parser.restart(reader, this._type, this._mng);
        this._parser.run();
        // A compile error is logged as a warning with the code and parser messages, and nothing is
        // added.
        if (this._parser.withError()) {
            StringWriter writer = new StringWriter(128);
            try {
                writer.write("Error to compil LogicalsFormat :" + code + "\n");
                this._parser.printError(writer);
                writer.close();
                fail(writer.toString());
            } catch (IOException e) {
                e.printStackTrace();
                fail(e.getMessage());
            }
            return false;
        }
        
        Set<String> affectations = this._parser.getStates();
        if (affectations != null && !affectations.isEmpty()) {
            // Found state names accumulate in the shared collection across calls; a set of
            // duplicates is not filtered here.
            this._varAffected.addAll(affectations);
        }
        
        return true;
        
    }
    
    private void fail(String message) {
        Loggeur.log(Loggeur.WARNING, message);
    }
}
