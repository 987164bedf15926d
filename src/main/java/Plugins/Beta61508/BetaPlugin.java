package Plugins.Beta61508;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Launcher.QuabeVan;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.Box.IPluginLogPropsValueEditPanel;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;

import Plugins.Beta61508.Action.BetaActionDefine;
import Plugins.Beta61508.Action.CmdActionDefine;
import Plugins.Beta61508.Enum.BetaFailureType;
import Plugins.Beta61508.Res.ResBetaPlugin;
import Plugins.Beta61508.Res.ResBetaPluginIcon;
import Plugins.Beta61508.Table.BetaModelTableDelegate;
import Plugins.Beta61508.Table.PanelEditTableBetaEnum;

import Util.Bean.CvtBool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Plugin SIL Beta 61508
 */
public class BetaPlugin extends LogicalDefinePlugin {

    /** Version du plugin SIL Beta 61508 */
    public static final String VERSION  = "1.2.0.0";
    /** Version Norme SIL Beta/betaD/betaDD associée au plugin SIL Beta 61508 */
    public static final String VERSION_NORME_BETA_DD_DU  = "1.2.0.0";

    /** Identifiant du module plugin SIL Beta 61508 */
    public static final String PLUGIN_ID = "beta-61508";

    /** Constructeur */
    public BetaPlugin() {
        super();
    }

    /**
     * Test la compatibilité du plu-in avec la version courante
     *
     * @param softYear année de la version
     * @param moduleID id du module
     *
     * @return si le plug-in est compatible
     */
    @Override
    public boolean isCompatible(int softYear, String moduleID) {
        // Only boolean modules accept this plugin; the software year is not checked, so any year
        // passes when the module is boolean.
        if(QuabeVan.isBooleanModule(moduleID)) {
            // le module est OK
        }
        else {
            return false;
        }
        return true;
    }

    /**
     *  Ressources de Modules
     *
     * @return les RessModule
     */
    @Override
    public ResPlugin getResources() {
        return ResBetaPlugin.getInstance();
    }

    /**
     *  Ressources d'icônes de Modules
     *
     * @return les IconRessModule
     */
    @Override
    public ResIconPlugin getIconResources() {
        return ResBetaPluginIcon.getInstance();
    }

    /**
     * ID du Plugin
     * @return moduleID identifiant
     */
    @Override
    public String getPluginID() {
        return PLUGIN_ID;
    }

    /**
     * @return version du plugin
     */
    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    /**
     * Nom du plugin
     *
     * @return le nom du plugin
     */
    @Override
    public String getPluginName() {
        return ResBetaPlugin.getString(ResBetaPlugin.BETA_PLUGIN_NAME);
    }

    /**
     * Action définir un logique
     * @param log
     * @param propKey clé de la propriété de définition
     * @return
     */
    @Override
    public GrifPluginDefineAction getDefineAction(Logical log, String propKey) {
        return new BetaActionDefine(log, propKey);
    }

    /**
     * @param log
     * @param propKey clé de la propriété de définition
     * @return
     */
    @Override
    public Command getDefineActionCmd(Logical log, String propKey) {
        return new CmdActionDefine(log.getDoc(), log, propKey);
    }

    /**
     * @param log
     * @param propKey clé de la propriété de définition
     * @param nVal
     * @return
     */
    @Override
    public Command getDefineActionCmd(Logical log, String propKey, Object nVal) {
        return new CmdActionDefine(log.getDoc(), log, propKey, nVal);
    }

    /**
     * Indique si un type de logique est géré par ce module
     * @param type
     * @return
     */
    @Override
    public boolean manageLogical(int type) {
        // A type is managed only if it has an entry in __propDefines, so adding a logical type
        // here means adding a definition set in the static block below.
        return __propDefines.containsKey(type);
    }

    //
    // Gestion du cas où les définitions de propriétés peuvent dépendre du type logique
    // Afin de ne pas risquer des problèmes en cas de réécriture accidentelles
    // de définitions de propriétés spécifique à certains types logiques
    // définir ici la liste des types logiques compatibles
    //
    /** Dictionnaire des définitions supposées incompatibles (par type logique) */
    private static final Map<Integer, String[][]> __propDefines = new HashMap<>();
    /**
     * Each type maps to groups of property names; type 503 has two groups ("beta"/"betaDD" and
     * "beta2"/"beta2DD"), while 502 and 504 have one and 101 has only "Init".
     */
    static
    {
        __propDefines.put(101, new String[][]{new String[]{"Init"}});
        __propDefines.put(503, new String[][]{new String[]{ "beta", "betaDD"}, new String[]{"beta2", "beta2DD"}});
        __propDefines.put(502, new String[][]{new String[]{ "beta", "betaDD"}});
        __propDefines.put(504, new String[][]{new String[]{ "beta", "betaDD"}});
    }
    /**
     * Définitions de propriétés associées à un type logique
     * @param type
     * @return
     */
    @Override
    public String[][] getLogPropDefines(int type) {
        // Returns null for any type not registered below, so callers must check the result before
        // using it.
        return __propDefines.get(type);
    }

    @Override
    protected Map<Integer, String[][]> getLogPropDefines() {
        // Exposes the shared static map itself rather than a copy, so a change made by a caller
        // affects every instance of the plugin.
        return __propDefines;
    }

    /**
     * Liste des actions du plugin pour un tableau
     *
     * @return les actions
     */
    @Override
    public List<GrifPluginAction> getTableCtxActions(CvtJXTableLog tableLog) {
        return new ArrayList<>();
    }

    /**
     * Liste des actions du plugin disponibles dans la barre d'outil du tableau
     *
     * @return les actions
     */
    @Override
    public List<GrifPluginAction> getTableToolBarActions(PanelEditLog panelLog) {
        return new ArrayList<>();
    }

    @Override
    public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model) {
        // This overload returns null; the table model is built only by the overload that also
        // takes the chosen plugin property key.
        return null ;
    }

    /**
     * @return vrai si le plugin est caché dans le choix des plugins (application SIL)
     */
    @Override
    public boolean hideInPluginChoice() {
        // The plugin is hidden from the plugin choice only when the application ID is exactly
        // "SIL"; the comparison is case-sensitive.
        if (Appl.getAppl().getID().equals("SIL")) return true ;
        return false ;
    }

    /**
     * Retourne le modèle du tableau pour un type de logique
     *
     * @param model le modèle du tableau
     * @return le modèle
     */
    @Override
    public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model, String propKeyPluginChoice) {
        return new BetaModelTableDelegate(model, propKeyPluginChoice);
    }

    /* Lecture d'une entrée de propriété d'arbre de définition via XML
     *
     * @param attMap les attributs
     * @param helper helper de lecture des attributs
     * @return prop
     * @throws SAXParseException
     */
    @Override
    public PluginLogProps readPluginsLogProps(Map attMap, XMLDocumentHandler helper) throws SAXParseException {
        // Each XML entry gives a new BetaLogProps filled from the attributes; a parse error is
        // thrown as SAXParseException and no partial object is returned.
        BetaLogProps prop = new BetaLogProps();
        prop.readAttributsXML(attMap, helper);
        return prop;
    }

    // Valeur par défaut associée à une propriété
    private static final BetaLogProps DEFAULT_VALUE_CST    = new BetaLogProps();
    /**
     * Stays empty, so every type other than 101 falls back to a default holding no properties.
     */
    private static final BetaLogProps DEFAULT_VALUE_OTHERS = new BetaLogProps();
    static {
        // These defaults belong to type 101 only: both booleans are false and the failure type is
        // DU.
        DEFAULT_VALUE_CST   .setProperty("autokoon",  new CvtBool(false));
        DEFAULT_VALUE_CST   .setProperty("betaPrct",  new CvtBool(false));
        DEFAULT_VALUE_CST   .setProperty("FailureType", BetaFailureType.DU);
    }
    /**
     * @return valeur d'une propriété par défaut lorsque aucune propriété n'est définie
     */
    @Override
    public PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int type) {
        // These instances are static and shared, so every caller receives the same object;
        // changing it changes the default for all logicals of that type.
        if(type == 101)
            return DEFAULT_VALUE_CST;
        return DEFAULT_VALUE_OTHERS;
    }

    /*
     * @return l'editeur des valeurs
     */
    @Override
    public IPluginLogPropsValueEditPanel getPanelEditLogPropsValue() {
        // Each call returns a new editor panel, so no editor state is shared between calls.
        return new PanelEditTableBetaEnum(true);
    }

    @Override
    public String getSecretUUID() {
        return null;
    }
}
