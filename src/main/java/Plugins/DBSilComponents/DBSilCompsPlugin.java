package Plugins.DBSilComponents;

import Cvt.Appl;
import Cvt.ApplProperties;
import Cvt.Cmd.Command;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Launcher.QuabeVan;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.PluginOptionsCreator;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.File.GrifDirectories;

import Plugins.DBSilComponents.Box.DBSilCompsLogPropsEditPanel;
import Plugins.DBSilComponents.Res.ResDBSilCompsPlugin;
import Plugins.DBSilComponents.Res.ResDBSilCompsPluginIcon;

import SIL.BDD.SManagerBDDConnexion;
import SIL.BDD.SPanelBDD;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Plugin that attaches extra properties to logical type 101 and registers a database provider
 * under DBSILCOMPSBDD_ID. One instance is held by the PluginManager under PLUGIN_ID.
 */
public class DBSilCompsPlugin extends LogicalDefinePlugin
{
    private final DBSilCompsPluginOptionsCreator _optionsCreator = new DBSilCompsPluginOptionsCreator();

    /**
     * Version du plugin.
     */
    public final static String VERSION = "1.0.0.0";
    /**
     * Key used by getInstance to look up the plugin in the PluginManager; changing it breaks that
     * lookup.
     */
    public final static String PLUGIN_ID = "db-SilComps";


    /**
     * Recherche de l'instance
     *
     * @return L'instance du plugin
     */
    public static DBSilCompsPlugin getInstance()
    {
        // The cast fails if another plugin is registered under the same identifier. The result is
        // null if this plugin is not loaded.
        return (DBSilCompsPlugin) PluginManager.getInstance().getPlugin(PLUGIN_ID);
    }

    @Override
    public boolean isCompatible(int softYear, String moduleID)
    {
        // The plugin is offered only for boolean modules that have the database file next to the
        // module's execution directory. Both checks must pass.
        if (!QuabeVan.isBooleanModule(moduleID))
            return false;
        // The path is relative to the module execution path and must match the default
        // DBCurrentPath written by the options creator.
        File ins600File = new File(GrifDirectories.getModuleExecutionPath(), "../Plugins/INS600/INS600-DB_rev1.db");
        if (!ins600File.exists())
            return false;
        return true;
    }

    @Override
    public ResPlugin getResources()
    {
        return ResDBSilCompsPlugin.getInstance();
    }

    @Override
    public ResIconPlugin getIconResources()
    {
        return ResDBSilCompsPluginIcon.getInstance();
    }

    @Override
    public String getPluginID()
    {
        return PLUGIN_ID;
    }

    @Override
    public String getPluginVersion()
    {
        return VERSION;
    }

    /**
     * Retourne le nom du plugin (nom affiché dans l'application).
     *
     * @return Nom du plugin
     */
    @Override
    public String getPluginName()
    {
        return ResDBSilCompsPlugin.getString("DB_SIL_PLUGIN_NAME");
    }

    /**
     * Retourne l'icône du plugin.
     *
     * @return Icône du plugin
     */
    @Override
    public Icon getIcon()
    {
        return ResDBSilCompsPluginIcon.getIcon("LOGO");
    }

    /**
     * Retourne le créateur des options du plugin.
     *
     * @return Créateur des options du plugin
     */
    @Override
    protected PluginOptionsCreator getOptionsCreator()
    {
        return _optionsCreator;
    }

    /**
     * Chargement de la configuration de ce plugin
     *
     * @throws GrifException
     */
    @Override
    public void loadConfigAndInit() throws GrifException
    {
        // The parent initialisation runs first so that the base plugin state exists before the
        // options and the connection manager are set up.
        super.loadConfigAndInit();
        Loggeur.log(Loggeur.CONFIG,PLUGIN_ID + '=' + VERSION);
        // Options must exist before the database provider is registered, since the panel and the
        // provider read them through ApplProperties.
        initOptions();
        // The connection manager is keyed by DBSILCOMPSBDD_ID; any code that fetches the same
        // manager must use this exact string.
        SManagerBDDConnexion.getInstance(DBSILCOMPSBDD_ID).setProvider(new DBSilCompsBDDProvider());
        Appl appl = Appl.getAppl();
        // There is no application object when running without the main application, so the panel
        // properties are then skipped.
        if (appl != null)
        {
            OptionsTools opt = appl.getApplOptions();
            // One property set is defined per panel kind: Sensor, Actuator and Solver.
            SPanelBDD.defineProperties(opt, "SPanelBDD.Sensor");
            SPanelBDD.defineProperties(opt, "SPanelBDD.Actuator");
            SPanelBDD.defineProperties(opt, "SPanelBDD.Solver");
        }
    }

    /**
     * Réaction à un changement des propriétés
     *
     * @param newProps Propriétés modifiées
     */
    @Override
    protected void optionChanged(ApplProperties newProps)
    {
        // Rien à faire ici
    }

    /**
     * Indique si le type logique fourni entre dans les compétences du plugin (le plugin possède les propriétés
     * associées).
     *
     * @param type Type logique à tester
     * @return vrai si le type logique est géré ici
     */
    @Override
    public boolean manageLogical(int type) {
        // Only type 101 is present in __propDefines, so only that logical type is handled here.
        return __propDefines.containsKey(type);
    }

    /**
     * Propriétés associées au type logique logicalDataType
     */
    private final static Map<Integer, String[][]> __propDefines = new HashMap<Integer, String[][]>();

    static {
        // Type 101 carries two property names, "Init" and "Desc", in a single row.
        __propDefines.put(101, new String[][]{{"Init", "Desc"}});
    };

    /**
     * Retourne les propriétés associées au type logique.
     *
     * @param type Type logique à tester
     * @return propriétés associées (null si le type logique n'est pas géré ici)
     */
    @Override
    public String[][] getLogPropDefines(int type) {
        // Returns null for any type other than 101.
        return __propDefines.get(type);
    }

    @Override
    protected Map<Integer, String[][]> getLogPropDefines()
    {
        return __propDefines;
    }

    /**
     * Identifiant de hasp du plugin.
     *
     * @return identifiant de hasp
     */
    @Override
    public int getHaspID()
    {
        // Fixed hasp identifier for this plugin.
        return 8;
    }


    @Override
    public List<GrifPluginAction> getActions()
    {
        // A new empty list is returned on each call, so callers may modify it freely.
        return new ArrayList<GrifPluginAction>();
    }

    /**
     * Renvoyer le type d'action de définition d'une valeur d'une propriété logique.
     *
     * @param logic Type logique pour lequel l'action est demandée
     * @param prop Nom d'une propriété supportée par ce type logique
     * @return Action définissant une valeur
     */
    @Override
    public GrifPluginDefineAction getDefineAction(Logical logic, String prop)
    {
        // Il n'y a aucune action définissant une valeur sur une Case (pas de propriétés Valeur logique)
        return null;
    }

    @Override
    public Command getDefineActionCmd(Logical logic, String prop)
    {
        // No command exists for defining a value, which matches getDefineAction returning null.
        return null;
    }

    @Override
    public Command getDefineActionCmd(Logical logic, String prop, Object value)
    {
        return null;
    }

    /**
     * Renvoyer la liste des actions insérées dans le menu contextuel de la table logique.
     *
     * @param jTable Table
     * @return Liste d'actions (liste vide si aucune action n'est disponible dans le plugin)
     */
    @Override
    public List<GrifPluginAction> getTableCtxActions(CvtJXTableLog jTable)
    {
        return new ArrayList<GrifPluginAction>();
    }

    /**
     * Renvoyer la liste des actions insérées dans la barre d'outils associée à la table logique.
     *
     * @param panel Panneau de saisie associé à la table
     * @return Liste d'actions (liste vide si aucune action n'est disponible dans le plugin)
     */
    @Override
    public List<GrifPluginAction> getTableToolBarActions(PanelEditLog panel)
    {
        return new ArrayList<GrifPluginAction>();
    }

    /**
     * Renvoyer le modèle de table associé au type logique.
     *
     * @param model Modèle de base
     * @return Modèle spécifique (null s'il n'y a pas de modèle)
     */
    @Override
    public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model)
    {
        return null;
    }

    /**
     * Renvoyer le modèle de table associé à une propriété du type logique.
     *
     * @param model Modèle de base
     * @param prop Propriété gérée par le plugin
     * @return Modèle spécifique (null s'il n'y a pas de modèle)
     */
    @Override
    public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model, String prop)
    {
        return null;
    }

    /**
     * Récupération des propriétés propres au type logique
     *
     * @param values    paires (clé, valeur) définissant les propriétés propres au type logique
     * @param xmlParser accesseur aux fichiers XML
     * @return null jamais
     */
    @Override
    public PluginLogProps readPluginsLogProps(Map values, XMLDocumentHandler xmlParser) throws SAXParseException
    {
        // A new properties object is created per XML element and filled from its attributes, so
        // the method never returns null.
        DBSilCompsLogProps prop = new DBSilCompsLogProps();
        prop.readAttributsXML(values, xmlParser);
        return prop;
    }

    /**
     * Renvoyer la valeur des propriétés par défaut d'un type logique.
     *
     * @param logicalDataType Type logique d'une case
     * @return Propriétés par défaut du type logique
     */
    @Override
    public PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int logicalDataType)
    {
        // The same shared instance is returned for every logical type, so callers must not modify
        // it.
        return DEFAULT_VALUE_CST;
    }

    /**
     * Constante propriété par défaut.
     */
    private final static DBSilCompsLogProps DEFAULT_VALUE_CST = new DBSilCompsLogProps();

    /**
     * Panneau d'édition des valeurs des propriétés du plugin.
     *
     * @return DBSilCompsLogPropsEditPanel
     */
    @Override
    public PluginLogPropsValueEditPanel getPanelEditLogPropsValue()
    {
        return new DBSilCompsLogPropsEditPanel();
    }

    /**
     * Identifier shared by loadConfigAndInit and any code that looks up this connection manager.
     */
    public static final String DBSILCOMPSBDD_ID = "DbSilCompsBDD_ID";

    @Override
    public String getSecretUUID() {
        // This plugin provides no secret UUID.
        return null;
    }
}
