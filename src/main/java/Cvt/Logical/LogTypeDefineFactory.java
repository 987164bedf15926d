package Cvt.Logical;

import Cvt.Assumption.ModelTableLogAssumption;
import Cvt.Att.Tables.ModelTableAttribut;
import Cvt.File.ModelTableLogFile;
import Cvt.TableLog.ModelTableLogAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * L'usine à définition de type de donnée.
 * 
 */
public class LogTypeDefineFactory {
    /**
     * Une méthode qui créer et donne la liste des données logiques cohérent.
     * 
     * @return une liste des définitions
     */
    public List<LogTypeDefine> getDefines() {
        // The list order is the order of the calls below; each call builds a fresh definition, so
        // two calls to this method return equal but distinct objects.
        List<LogTypeDefine> defines = new ArrayList<>();
        defines.add(createLogComment());
        defines.add(createLogDynaFields());
        defines.add(createLogCourbeControleur());
        defines.add(createLogPage());
        defines.add(createLogCst());
        defines.add(createLogAttribut());
        defines.add(createLogFile());
        defines.add(createLogAssumption());
        defines.add(createLogAction());
        
        return defines;
    }

    /**
     * Cette méthode définit le log pour les commentaires
     *
     * @return une définition du log
     */
    protected LogTypeDefine createLogComment() {
        // Only the type and key are set, so all other fields take the builder defaults; with
        // propNameDefined false the name-related flags come out false.
        return new LogTypeDefineBuilder()
            .setDataType(102)
            .setTypeNameKey("GLOBAL_TEXTAREAS")
            .createLogTypeDefine();
    }

    /**
     * Cette méthode définit le log pour les dynafields
     *
     * @return une définition du log
     */
    protected LogTypeDefine createLogDynaFields() {
        return new LogTypeDefineBuilder()
            .setDataType(103)
            .setTypeNameKey("GLOBAL_DYNAFIELDS")
            .createLogTypeDefine();
    }

    /**
     * Cette méthode définit les courbeControleurs
     *
     * @return une définition du log
     */
    protected LogTypeDefine createLogCourbeControleur() {
        return new LogTypeDefineBuilder()
            .setDataType(104)
            .setTypeNameKey("GLOBAL_CURVES")
            .createLogTypeDefine();
    }

    /**
     * Cette méthode définit les Fiches
     * 
     * @return une définition du log
     */
    protected LogTypeDefine createLogPage() {
        return new LogTypeDefineBuilder()
            .setDataType(111)
            .setTypeNameKey("GLOBAL_PAGE")
            .createLogTypeDefine();
    }

    /**
     * Cette méthode définit les constantes
     * (scripts, batch, attribut...)
     *
     * @return une définition du log
     */
    protected LogTypeDefine createLogCst() {
        // Autonaming is disabled here, but because propNameDefined is true that choice is what
        // reaches the definition.
        return new LogTypeDefineBuilder()
            .setDataType(LogCst.DATA_TYPE)
            .setPropNameDefined(true)
            .setIsAutonameAllowed(false)
            .setIsRenamable(true)
            .setIsData(true)
            .setIsSwitchable(true)
            .setIsCleanable(true)
            .setTypeNameKey("GLOBAL_CONSTANTS")
            .setShortName("parameter")
            .setWithBatchModifier(true)
            .setWithAttribut(true)
             // modele pour les parametres à implémenter
            .setTableModel(null)
            .createLogTypeDefine();
    }

    /**
     * Cette méthode définit les Attributs
     * 
     * @return une définition du log
     */
    protected LogTypeDefine createLogAttribut() {
        // Renumbering is kept because propIdDefined stays at its default of true.
        return new LogTypeDefineBuilder()
            .setDataType(108)
            .setPropNameDefined(true)
            .setIsAutonameAllowed(false)
            .setIsRenumberable(true)
            .setIsRenamable(true)
            .setIsData(true)
            .setIsSwitchable(true)
            .setIsCleanable(true)
            .setTypeNameKey("GLOBAL_ATTRIBUTS")
            .setTableModel(ModelTableAttribut.class)
            .createLogTypeDefine();
    }

    /**
     * Allows letters, digits, underscore, dot, hyphen and whitespace, and the star also accepts an
     * empty name.
     */
    private static final Pattern __patternFiles = Pattern.compile("[A-Za-z0-9_\\.\\-\\s]*");

    /**
     * Cette méthode définit les fichiers.
     * (Attention: pas de renommage, pas d'autonommage)
     * (Note: ce n'est pas une donnée du script)
     *
     * @return une définition du log
     */
    protected LogTypeDefine createLogFile() {
        return new LogTypeDefineBuilder()
            .setDataType(109)
            .setPropNameDefined(true)
            .setIsAutonameAllowed(false)
            .setNamePattern(__patternFiles)
            .setTypeNameKey("GLOBAL_FILES")
            .setIsNotPDFPrintableAsData(true)
            .setTableModel(ModelTableLogFile.class)
            .setWithDataRenamer(false)
            .createLogTypeDefine();
    }

    /**
     * Requires a leading letter, so unlike the file pattern an empty name or a name starting with
     * a digit does not match.
     */
    private static final Pattern __patternAssumption = Pattern.compile("[A-Za-z][A-Za-z0-9_\\.\\-]*");

    /**
     * Créer la définition d'assumption
     * 
     * @return une définition du log
     */
    protected LogTypeDefine createLogAssumption() {
        return new LogTypeDefineBuilder()
            .setDataType(110)
            .setPropNameDefined(true)
            .setNamePattern(__patternAssumption)
            .setIsData(true)
            .setIsSwitchable(true)
            .setTypeNameKey("GLOBAL_ASSUMPTIONS")
            .setTableModel(ModelTableLogAssumption.class)
            .createLogTypeDefine();
    }

    /**
     * Créer la définition des actions
     *
     * @return une définition du log
     */
    protected LogTypeDefine createLogAction() {
        // Reuses the assumption name pattern, so action names follow the same rule: a letter
        // first, then letters, digits, underscore, dot or hyphen.
        return new LogTypeDefineBuilder()
            .setDataType(56)
            .setPropNameDefined(true)
            .setNamePattern(__patternAssumption)
            .setIsData(true)
            .setIsSwitchable(true)
            .setTypeNameKey("GLOBAL_ACTIONS")
            .setTableModel(ModelTableLogAction.class)
            .setWithAttribut(true)
            .createLogTypeDefine();
    }
}
