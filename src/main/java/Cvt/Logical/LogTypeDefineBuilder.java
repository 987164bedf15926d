package Cvt.Logical;

import Cvt.Check.LogChecker;
import Cvt.Logical.LogComparator.LogComparatorCreate;
import Cvt.TableLog.ModelTableLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Un utilitaire pour construire de façon simple les définiitons de type de données logiques,
 * tant que la classe n'a pas été fixé et la définition rendue immuable.
 *
 */
public class LogTypeDefineBuilder {
    /** Indicateur du type de données */
    private int dataType;
    /** Clé de correspondance de type dans le fichier de resource */
    private String typeNameKey;
    /** Référence sur la classe de la donnée */
    private Class<? extends Logical> logClass = null;
    /** indique si le type est nommable */
    private boolean propNameDefined = false;
    /** indique si le nom de la variable doit être unique */
    private boolean propNameUnique = true;
    /** comparateur pour le rang des données dans les arbres */
    private Comparator treeRankComparator = new LogComparatorCreate();
    /** Indique si cette donnée peut être renommée */
    private boolean isRenamable = false;
    /** indique le pattern pour le nom de la variable */
    private Pattern namePattern;
    /** indique le texte de description du pattern */
    private String namePatternDescKey;
    /** Indique si l'autonamming est disponible */
    private boolean isAutonameAllowed = true;
    /** Indiquer si cette donnée peut avoir un numéro d'identification */
    private boolean propIdDefined = true;
    /** Indiquer si le numéro d'identification peut être renommé */
    private boolean isRenumberable = false;
    /** Indique si cette donnée sert au script */
    private boolean isData = false;
    /** Indiquer si cette donnée peut être désactivé lors des batchs */
    private boolean isSwitchable = false;
    /** indique le nom court de la donnée dans le script */
    private String shortName;
    /** Indiquer si cette donnée est affichable ou non dans le script */
    private boolean isScriptDisplayable = true;
    /** Indique si le dialogue statistics est disponible */
    private boolean withStatistics = false;
    /** Indique si le dialogue d'attributs est disponible */
    private boolean withAttribut = false;
    /** Indique si le mode batch est disponible */
    private boolean withBatchModifier = false;
    /** Indique si l'impression de la page de donnée en PDF est non disponible */
    private boolean isNotPDFPrintableAsData = false;
    /** Indique si ce type de donnée peut être comparable */
    private boolean isNotComparable = false;
    /** indique si la donnée peut avoir son domaine nettoyer */
    private boolean isCleanable = false;
    /** indique si cete donnée va dans le renamer ou non (attention pas de référence dans le script)*/
    private boolean withDataRenamer = true;
    /** indique la liste des checker associé à cette donnée */
    private List<LogChecker> checkers = new ArrayList<>();
    /** indique le modèle de tableau pour construire les entêtes des tableaux */
    private Class<? extends ModelTableLog> tableModel;

    /**
     * Un utilitaires pour créer une définition de type de donnée logique.
     */
    public LogTypeDefineBuilder() {
    }
    /**
     * Copies a definition back into a builder so it can be changed and rebuilt; the checker list
     * is shared, not copied, so addLogChecker on this builder also alters the source definition's
     * list.
     */
    public LogTypeDefineBuilder(LogTypeDefine define) {
        dataType = define.getDataType();
        typeNameKey = define.getTypeNameKey();
        logClass = define.getLogClass();
        propNameDefined = define.isPropNameDefined();
        propNameUnique = define.isPropNameUnique();
        treeRankComparator = define.getTreeRankComparator();
        isRenamable = define.isRenamable();
        namePattern = define.getNamePattern();
        namePatternDescKey = define.getNamePatternDescKey();
        isAutonameAllowed = define.isAutonameAllowed();
        propIdDefined = define.isPropIdDefined();
        isRenumberable = define.isRenumberable();
        isData = define.isData();
        isSwitchable = define.isSwitchable();
        shortName = define.getShortName();
        isScriptDisplayable = define.isScriptDisplayable();
        withStatistics = define.isWithStatistics();
        withAttribut = define.isWithAttribut();
        withBatchModifier = define.isWithBatchModifier();
        isNotPDFPrintableAsData = define.isNotPDFPrintableAsData();
        isNotComparable = define.isNotComparable();
        isCleanable = define.isCleanable();
        withDataRenamer = define.isWithDataRenamer();
        // Shared reference, see above: adding a checker here mutates the list held by the original
        // definition.
        checkers = define.getCheckers();
        tableModel = define.getTableModel();
    }

    public LogTypeDefineBuilder setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public LogTypeDefineBuilder setLogClass(Class<? extends Logical> logClass) {
        this.logClass = logClass;
        return this;
    }

    public LogTypeDefineBuilder setTypeNameKey(String typeNameKey) {
        this.typeNameKey = typeNameKey;
        return this;
    }

    public LogTypeDefineBuilder setPropNameDefined(boolean propNameDefined) {
        this.propNameDefined = propNameDefined;
        return this;
    }

    public LogTypeDefineBuilder setPropNameUnique(boolean propNameUnique) {
        this.propNameUnique = propNameUnique;
        return this;
    }

    /**
     * Defaults to a new LogComparatorCreate for each builder, so definitions built separately
     * never share that comparator instance.
     */
    public LogTypeDefineBuilder setTreeRankComparator(Comparator treeRankComparator) {
        this.treeRankComparator = treeRankComparator;
        return this;
    }

    public LogTypeDefineBuilder setIsRenamable(boolean isRenamable) {
        this.isRenamable = isRenamable;
        return this;
    }

    public LogTypeDefineBuilder setNamePattern(Pattern namePattern) {
        this.namePattern = namePattern;
        return this;
    }

    public LogTypeDefineBuilder setNamePatternDescKey(String namePatternDescKey) {
        this.namePatternDescKey = namePatternDescKey;
        return this;
    }

    public LogTypeDefineBuilder setIsAutonameAllowed(boolean isAutonameAllowed) {
        this.isAutonameAllowed = isAutonameAllowed;
        return this;
    }

    public LogTypeDefineBuilder setPropIdDefined(boolean propIdDefined) {
        this.propIdDefined = propIdDefined;
        return this;
    }

    public LogTypeDefineBuilder setIsRenumberable(boolean isRenumberable) {
        this.isRenumberable = isRenumberable;
        return this;
    }

    public LogTypeDefineBuilder setIsData(boolean isData) {
        this.isData = isData;
        return this;
    }

    public LogTypeDefineBuilder setIsSwitchable(boolean isSwitchable) {
        this.isSwitchable = isSwitchable;
        return this;
    }

    public LogTypeDefineBuilder setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public LogTypeDefineBuilder setIsScriptDisplayable(boolean isScriptDisplayable) {
        this.isScriptDisplayable = isScriptDisplayable;
        return this;
    }

    public LogTypeDefineBuilder setWithStatistics(boolean withStatistics) {
        this.withStatistics = withStatistics;
        return this;
    }

    public LogTypeDefineBuilder setWithAttribut(boolean withAttribut) {
        this.withAttribut = withAttribut;
        return this;
    }

    public LogTypeDefineBuilder setWithBatchModifier(boolean withBatchModifier) {
        this.withBatchModifier = withBatchModifier;
        return this;
    }

    public LogTypeDefineBuilder setIsNotPDFPrintableAsData(boolean isNotPDFPrintableAsData) {
        this.isNotPDFPrintableAsData = isNotPDFPrintableAsData;
        return this;
    }

    public LogTypeDefineBuilder setIsNotComparable(boolean isNotComparable) {
        this.isNotComparable = isNotComparable;
        return this;
    }

    public LogTypeDefineBuilder setIsCleanable(boolean isCleanable) {
        this.isCleanable = isCleanable;
        return this;
    }

    public LogTypeDefineBuilder setWithDataRenamer(boolean withDataRenamer) {
        this.withDataRenamer = withDataRenamer;
        return this;
    }

    public LogTypeDefineBuilder setTableModel(Class<? extends ModelTableLog> tableModel) {
        this.tableModel = tableModel;
        return this;
    }

    /**
     * Appends to the current list, which after the copy constructor is the one owned by the source
     * definition; null and duplicates are accepted as given.
     */
    public LogTypeDefineBuilder addLogChecker(LogChecker checker) {
        this.checkers.add(checker);
        return this;
    }

    /**
     * Crée une nouvelle définition avec les propriétés indiquées.
     *
     * Note : Certaines propriétés on besoin d'en avoir d'autres de définies ou non.
     * Notamment, setIsRenumberable() ne marche que si propIdDefined() est vrai.
     *
     * @return la nouvelle définition
     */
    public LogTypeDefine createLogTypeDefine() {
        // Dependent flags are cleared here when their prerequisite is off: propNameUnique,
        // isRenamable and isAutonameAllowed need propNameDefined, isRenumberable needs
        // propIdDefined, and withDataRenamer needs isData. For example the default propNameUnique
        // true with propNameDefined false yields false in the definition. The setters keep the raw
        // values, so a getter-free builder can hold true while the built result is false.
        return new LogTypeDefine(dataType, typeNameKey, logClass,
                propNameDefined, propNameDefined && propNameUnique, (propNameDefined && isRenamable),
                namePattern, namePatternDescKey, (propNameDefined && isAutonameAllowed),
                treeRankComparator, propIdDefined, (propIdDefined && isRenumberable), isData,
                isSwitchable, shortName, isScriptDisplayable, withStatistics, withAttribut,
                withBatchModifier, isNotPDFPrintableAsData, isNotComparable, isCleanable,
                isData && withDataRenamer, (checkers),
                (tableModel));
    }
}
