package Cvt.Logical;

import Cvt.Check.LogChecker;
import Cvt.TableLog.ModelTableLog;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Définition d'un type de donnée logique, construite par {@link LogTypeDefineBuilder}.
 *
 */
public class LogTypeDefine {
    /** Indicateur du type de données */
    private int dataType;
    /** Clé de correspondance de type dans le fichier de resource */
    private String typeNameKey;
    /** Référence sur la classe de la donnée */
    private Class<? extends Logical> logClass;
    /** indique si le type est nommable */
    private boolean propNameDefined;
    /** indique si le nom de la variable doit être unique */
    private boolean propNameUnique;
    /** comparateur pour le rang des données dans les arbres */
    private Comparator treeRankComparator;
    /** Indique si cette donnée peut être renommée */
    private boolean isRenamable;
    /** indique le pattern pour le nom de la variable */
    private Pattern namePattern;
    /** indique le texte de description du pattern */
    private String namePatternDescKey;
    /** Indique si l'autonamming est disponible */
    private boolean isAutonameAllowed;
    /** Indiquer si cette donnée peut avoir un numéro d'identification */
    private boolean propIdDefined;
    /** Indiquer si le numéro d'identification peut être renommé */
    private boolean isRenumberable;
    /** Indique si cette donnée sert au script */
    private boolean isData;
    /** Indiquer si cette donnée peut être désactivé lors des batchs */
    private boolean isSwitchable;
    /** indique le nom court de la donnée dans le script */
    private String shortName;
    private boolean isScriptDisplayable;
    /** Indique si les statistics sont disponibles */
    private boolean withStatistics;
    /** Indique si le dialogue d'attributs est disponible */
    private boolean withAttribut;
    /** Indique si le mode batch est disponible */
    private boolean withBatchModifier;
    /** Indique si l'impression de la page de donnée en PDF est non disponible */
    private boolean isNotPDFPrintableAsData;
    /** Indique si ce type de donnée peut être comparable */
    private boolean isNotComparable;
    /** indique si la donnée peut avoir son domaine nettoyer */
    private boolean isCleanable;
    /** indique si cete donnée va dans le renamer ou non (attention pas de référence dans le script)*/
    private boolean withDataRenamer;
    /** indique la liste des checker associé à cette donnée */
    private List<LogChecker> checkers;
    /** indique le modèle de tableau pour construire les entêtes des tableaux */
    private Class<? extends ModelTableLog> tableModel;

    /**
     * Un utilitaires pour créer une définition de type de donnée logique.
     *
     * @param dataType le nouveau numéro de donnée
     * @param typeNameKey la clé dans le fichier de ressource pour le nom du type
     * @param logClass la classe associée au type de donnée
     * @param propNameDefined Booléen de définition de la propriété nom
     * @param propNameUnique Booléen indiquant si ce type est unique
     * @param isRenamable Booléen indiquant si ce type peut être renommer
     * @param namePattern le pattern du nom
     * @param namePatternDescKey la key du pattern dans le fichier de ressource
     * @param isAutonameAllowed Indique si cette donnée peut utiliser l'autonamming
     * @param treeRankComparator Donne la référence du comparateur pour les arbres
     * @param shortName indique le nom court de la donnée dans le script
     */
    public LogTypeDefine(int dataType, String typeNameKey, Class<? extends Logical> logClass,
                         boolean propNameDefined, boolean propNameUnique, boolean isRenamable,
                         Pattern namePattern, String namePatternDescKey, boolean isAutonameAllowed,
                         Comparator treeRankComparator, boolean propIdDefined, boolean isRenumberable,
                         boolean isData, boolean isSwitchable,
                         String shortName, boolean isScriptDisplayable, boolean withStatistics,
                         boolean withAttribut, boolean withBatchModifier, boolean isNotPDFPrintableAsData,
                         boolean isNotComparable, boolean isCleanable, boolean withDataRenamer,
                         List<LogChecker> checkers, Class<? extends ModelTableLog> tableModel) {
        // The builder has already forced the dependent flags to false when their prerequisite is
        // off; this constructor stores every value as given and checks nothing.
        this.dataType = dataType;
        this.typeNameKey = typeNameKey;
        this.logClass = logClass;
        this.propNameDefined = propNameDefined;
        this.propNameUnique = propNameUnique;
        this.isRenamable = isRenamable;
        this.namePattern = namePattern;
        this.namePatternDescKey = namePatternDescKey;
        this.isAutonameAllowed = isAutonameAllowed;
        this.treeRankComparator = treeRankComparator;
        this.propIdDefined = propIdDefined;
        this.isRenumberable = isRenumberable;
        this.isData = isData;
        this.isSwitchable = isSwitchable;
        this.shortName = shortName;
        this.isScriptDisplayable = isScriptDisplayable;
        this.withStatistics = withStatistics;
        this.withAttribut = withAttribut;
        this.withBatchModifier = withBatchModifier;
        this.isNotPDFPrintableAsData = isNotPDFPrintableAsData;
        this.isNotComparable = isNotComparable;
        this.isCleanable = isCleanable;
        this.withDataRenamer = withDataRenamer;
        // The list is stored as passed, not copied, so a later change to it through the builder or
        // a caller also changes this definition, its equality and its hash code.
        this.checkers = checkers;
        this.tableModel = tableModel;
    }

    /**
     * Pour comparer deux instance.
     *
     * Attention la comparaison d'instance n'est réalisée pas sur références, mais sur valeurs.
     *
     * @param o une autre instance
     * @return vrai si les instances sont équivalentes. Faux sinon.
     */
    @Override
    public boolean equals(Object o) {
        // Equality compares every field by value, so two separately built definitions with
        // identical settings are equal even when they are distinct objects.
        if (this == o) return true;
        if (!(o instanceof LogTypeDefine that)) return false;

        if (dataType != that.dataType) return false;
        if (propNameDefined != that.propNameDefined) return false;
        if (propNameUnique != that.propNameUnique) return false;
        if (isRenamable != that.isRenamable) return false;
        if (isAutonameAllowed != that.isAutonameAllowed) return false;
        if (propIdDefined != that.propIdDefined) return false;
        if (isRenumberable != that.isRenumberable) return false;
        if (isData != that.isData) return false;
        if (isSwitchable != that.isSwitchable) return false;
        if (withStatistics != that.withStatistics) return false;
        if (withAttribut != that.withAttribut) return false;
        if (withBatchModifier != that.withBatchModifier) return false;
        if (isNotPDFPrintableAsData != that.isNotPDFPrintableAsData) return false;
        if (isNotComparable != that.isNotComparable) return false;
        if (isCleanable != that.isCleanable) return false;
        if (withDataRenamer != that.withDataRenamer) return false;
        // Null fields are equal only to null; otherwise the field's own equals is used.
        if (typeNameKey != null ? !typeNameKey.equals(that.typeNameKey) : that.typeNameKey != null) return false;
        if (logClass != null ? !logClass.equals(that.logClass) : that.logClass != null) return false;
        // Comparators are compared with their own equals, which for most comparator classes is
        // identity, so two definitions that each hold a fresh comparator instance are usually not
        // equal.
        if (treeRankComparator != null ? !treeRankComparator.equals(that.treeRankComparator) : that.treeRankComparator != null)
            return false;
        // Pattern does not override equals, so two patterns compiled from the same expression
        // compare unequal; only the same Pattern instance matches.
        if (namePattern != null ? !namePattern.equals(that.namePattern) : that.namePattern != null) return false;
        if (namePatternDescKey != null ? !namePatternDescKey.equals(that.namePatternDescKey) : that.namePatternDescKey != null)
            return false;
        if (shortName != null ? !shortName.equals(that.shortName) : that.shortName != null) return false;
        if (isScriptDisplayable != that.isScriptDisplayable) return false;
        if (checkers != null ? !checkers.equals(that.checkers) : that.checkers != null) return false;
        return !(tableModel != null ? !tableModel.equals(that.tableModel) : that.tableModel != null);
    }

    /**
     * Pour calcaluer le hashcode pour une instance de définition.
     * @return l'int correspondant au hascode
     */
    @Override
    public int hashCode() {
        // The hash mixes the same fields that equals compares, so equal definitions get equal
        // hashes; any field added to equals must be added here too.
        int result = dataType;
        result = 31 * result + (typeNameKey != null ? typeNameKey.hashCode() : 0);
        result = 31 * result + (logClass != null ? logClass.hashCode() : 0);
        // Each flag adds 1 or 0 after multiplying by 31, for example dataType 101 with typeNameKey
        // null gives 101*31+0 = 3131 after two steps.
        result = 31 * result + (propNameDefined ? 1 : 0);
        result = 31 * result + (propNameUnique ? 1 : 0);
        result = 31 * result + (treeRankComparator != null ? treeRankComparator.hashCode() : 0);
        result = 31 * result + (isRenamable ? 1 : 0);
        result = 31 * result + (namePattern != null ? namePattern.hashCode() : 0);
        result = 31 * result + (namePatternDescKey != null ? namePatternDescKey.hashCode() : 0);
        result = 31 * result + (isAutonameAllowed ? 1 : 0);
        result = 31 * result + (propIdDefined ? 1 : 0);
        result = 31 * result + (isRenumberable ? 1 : 0);
        result = 31 * result + (isData ? 1 : 0);
        result = 31 * result + (isSwitchable ? 1 : 0);
        result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
        result = 31 * result + (isScriptDisplayable ? 1 : 0);
        result = 31 * result + (withStatistics ? 1 : 0);
        result = 31 * result + (withAttribut ? 1 : 0);
        result = 31 * result + (withBatchModifier ? 1 : 0);
        result = 31 * result + (isNotPDFPrintableAsData ? 1 : 0);
        result = 31 * result + (isNotComparable ? 1 : 0);
        result = 31 * result + (isCleanable ? 1 : 0);
        result = 31 * result + (withDataRenamer ? 1 : 0);
        result = 31 * result + (checkers != null ? checkers.hashCode() : 0);
        result = 31 * result + (tableModel != null ? tableModel.hashCode() : 0);
        return result;
    }

    public boolean isAutonameAllowed() {
        return isAutonameAllowed;
    }

    public boolean isData() {
        return isData;
    }

    public boolean isSwitchable() {
        return isSwitchable;
    }

    public int getDataType() {
        return dataType;
    }

    public String getTypeNameKey() {
        return typeNameKey;
    }

    public Class<? extends Logical> getLogClass() {
        return logClass;
    }

    public boolean isPropNameDefined() {
        return propNameDefined;
    }

    public boolean isPropNameUnique() {
        return propNameUnique;
    }

    public boolean isRenamable() {
        return isRenamable;
    }

    public Pattern getNamePattern() {
        return namePattern;
    }

    public String getNamePatternDescKey() {
        return namePatternDescKey;
    }

    public boolean isPropIdDefined() {
        return propIdDefined;
    }

    public boolean isRenumberable() {
        return isRenumberable;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isScriptDisplayable() {
        return isScriptDisplayable;
    }

    public boolean isWithStatistics() {
        return withStatistics;
    }

    public boolean isWithAttribut() {
        return withAttribut;
    }

    public boolean isWithBatchModifier() {
        return withBatchModifier;
    }

    public boolean isNotPDFPrintableAsData() {
        return isNotPDFPrintableAsData;
    }

    public boolean isNotComparable() {
        return isNotComparable;
    }

    public boolean isCleanable() {
        return isCleanable;
    }

    public boolean isWithDataRenamer() {
        return withDataRenamer;
    }

    public List<LogChecker> getCheckers() {
        return checkers;
    }

    public Class<? extends ModelTableLog> getTableModel() {
        return tableModel;
    }

    /**
     * The comparator is a raw type, so callers get no compile-time check of what it may compare.
     */
    public Comparator getTreeRankComparator() {
        return treeRankComparator;
    }
}
