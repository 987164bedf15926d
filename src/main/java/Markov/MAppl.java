package Markov;

import Bool.Res.ResAralia;

import Computation.Ihm.ComputeManagerPanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.ArgumentReader;
import Cvt.CentralizedMode;
import Cvt.DefaultToolCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.Icon.NodeAndRepeatedNodeIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Script.ScriptItemDataResolverMng;
import Cvt.Script.ScriptItemLogProp;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Markov.Computation.AlbiziaMarkovEngineManager;
import Markov.Doc.MLogLink;
import Markov.Doc.MLogNode;
import Markov.Doc.MToolLink;
import Markov.Doc.MToolNode;
import Markov.Doc.MToolReport;
import Markov.Res.MToolNodeIcon;
import Markov.Res.MToolTransIcon;
import Markov.Res.MToolTranssIcon;
import Markov.Res.ResMarkov;
import Markov.Tables.MPanelEditCst;
import Markov.Tables.MPanelEditMatrixes;
import Markov.Tables.MPanelEditStates;
import Markov.Tables.MPanelEditTranss;

import java.awt.Dimension;

import javax.swing.JComponent;

public class MAppl extends Appl {
	// Exécution

	public static void main(String[] args) {
		Appl.run(new MAppl(), args);
	}

	/**
	 * Redéfinir pour créer le lecteur spécifique à l'application.
	 */
	@Override
	protected ArgumentReader createArgsReader(String[] args) {
		return new MarkovArgumentReader(this, args);
	}

	/**
	 * Etape de lancement de l'application.
	 * Décodage de la commande d'exécution.
	 */
	@Override
	public void prepare(String[] args) {
		// The base class parses the common arguments first; this loop only adds flags that are
		// specific to this application.
		super.prepare(args);

		// Every argument is scanned and none takes a value, so "-empiric" works anywhere on the
		// command line.
		for (int i = 0; i < args.length  ; i++)  {
			String arg = args[i];
			// Arguments de simulation. 
			if ("-empiric".equals(arg)){
				// A JVM-wide system property, so it is visible to any code that reads "console"
				// after this point.
				System.setProperty("console","true");
			}
		}
	}

	protected void createScriptItemDataResolvers() {
		super.createScriptItemDataResolvers();
		ScriptItemDataResolverMng scriptMng = ScriptItemDataResolverMng.getInstance();
		scriptMng.addResolveur(MLogLink.class, new ScriptItemLogProp("rate","Trans"));
		scriptMng.addResolveur(MLogNode.class, new ScriptItemLogProp("available","Available"));
		scriptMng.addResolveur(MLogNode.class, new ScriptItemLogProp("efficiency","Effic"));
		scriptMng.addResolveur(MLogNode.class, new ScriptItemLogProp("probability","Proba"));
	}

	@Override
	protected boolean readProperties() {
		// The result of super is ignored and this method always returns true. The paste flag is
		// set after super runs, so it replaces any stored value on every start.
		super.readProperties();
		// Appliquer les valeurs de paste.
		getApplOptions().setProperty("Paste","Nonameconflict",new Boolean(false));       
		return true;
	}

	@Override
	protected void defineRessources() {
		// Application bundles are added before super runs, so they come ahead of the base entries
		// in each list.
		_resBundlesStringPaths.add(ResMarkov.RESOURCES);
		_resBundlesStringPaths.add(ResAralia.RESOURCES);
		_resBundlesIconsPaths.add("Markov.Res.MarkovIconResources");
		_resBundlesLogPropsPaths.add("Markov.Res.MarkovLogPropResources");
		_resDocBookPaths.add("Markov.Res.MarkovDocbookResources");
		_resDocBookPaths.add("Bool.Res.BoolDocbookResources");
		super.defineRessources();
	}

	// Configuration

	@Override
	protected View createApplView() {
		return new MView(this);
	}

	public String getID() {
		return "Markov";
	}

	public int getPackageHaspID() {
		return 3;
	}

	public int getModuleHaspID() {
		// Always the same as the package id; the module is not given an id of its own.
		return  getPackageHaspID();
	}

	public String getApplIconKey() {
		return "Markov.svg";
	}

	protected String defineDocClassName() {
		return "Markov.Doc.MDoc";
	}

	public String getOpenSuffix() {
		return "*.jma";
	}


	//ADDING OPTIONS
	
	/**	Remplit les options standard puis celles spécifiques à l'application.
	 * */
	protected void createOptionsTools(){
		//Appel à la méthode de l'appli pour avoir les options standard.
		super.createOptionsTools();
		//Options spécifiques à l'application.
		MApplOptionsCreator.createApplOptions(_optionManager, _optAppl, _optTools);
	}
	


	protected void createComputeManager() {
		super.createComputeManager();
		_computeManager.addEngineManager(new AlbiziaMarkovEngineManager());
	}


	// Creation outils, modes, menus, toolbars

	/**
	 * Définit les outils de Markov.
	 */
	public static ToolGraph defineTool(String key) {
		// A null key throws NullPointerException, because equals is called on the key itself.
		if (key.equals(TOOL_ID_NODE) ) {
			return new MToolNode();
		} else if(key.equals("Link") || key.equals("OneLink") ) {
			return new MToolLink();
		} else if (key.equals(TOOL_ID_REPORT) ) {
			return new MToolReport();
		} 
		// Any key not handled here, such as "Group", falls back to the common tools.
		return Appl.defineTool(key);
	}
	
	protected void createModes() {
		CentralizedMode modes = getModes(); //récupération du modedispatcher
		ToolsMode create = new ToolsMode("create", "MENU_MODE_EDIT", modes);
		fillModes(create);
		modes.addMode(create);
	}

	/** Ajout des outils au mode de création.
	 */
	public static void  fillModes(ToolsMode create){
		// The cast assumes the base factory returns a ToolGroup for "Group".
		DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool("Group"));
		// Each tool must be registered with addTool under the same id that addUserTool uses below,
		// otherwise the id has no tool behind it.
		create.addTool(TOOL_ID_NODE, defineTool(TOOL_ID_NODE), "MENU_NET_STATE", "Diagramme.Saisie.Etat",null,
				new MToolNodeIcon(false, ApplFrame.getToolModeSize(),ApplFrame.getToolModeSize()));

		create.addTool("OneLink", defineTool("OneLink"), "MENU_NET_LINK_ONE", "Diagramme.Saisie.Trans",null,
				new MToolTransIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(),2));

		create.addTool("Link", defineTool("Link"), "MENU_NET_LINK_MULTI", "Diagramme.Saisie.Trans",null,
				new MToolTranssIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(),2));
		
		create.addTool(TOOL_ID_REPORT, defineTool(TOOL_ID_REPORT), "MENU_NET_REPEAT", "Diagramme.Renvoi",null,
				new NodeAndRepeatedNodeIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
		create.addUserTool("Select");
		create.addUserTool("Group");
		// The cast to String picks the String overload; a bare null would make the call ambiguous
		// or select another overload.
		create.addUserTool((String)null);
		create.addUserTool(TOOL_ID_NODE);
		create.addUserTool("OneLink");
		create.addUserTool("Link");
		create.addUserTool((String)null);
		create.addUserTool(TOOL_ID_REPORT);
		create.addUserTool((String)null);
		create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
		create.addUserTool(DefaultToolCreator.getDrawingToolsID());
		create.addUserTool("Picture");
		create.addUserTool("Courbe");		
	}
	
	protected ContextualActionsManager createContextualActionManager(){
		return new MContextualActionsManager(this);
	}


	
	/** Crée les actions de l'appli. */
	protected void createActions(){
		// Appel à la méthode de l'appli pour avoir les actions standard.	
		super.createActions();
		//Actions spécifiques à l'application.
		MApplActionsCreator actionCreator = new MApplActionsCreator(getAppl(), _actionMap);
		actionCreator.createApplActions();
	}
	
	// Création des menus

	/** Clés de verrouillage des menus pour chaque panel externe. 
	 */
	static final String[] allKeysExternalPanel = {
		// Modification rapide du zoom (contextuelle).
		"DLG_EDIT_ZOOM",
		// Valeurs des grandeurs globales (contextuelles ou permanentes).
		"DLG_EDIT_CST",
		// BD de table ajoutées.
		"DLG_EDIT_STATES", "DLG_EDIT_TRANSS", "DLG_EDIT_MATRIXES", 
		"DLG_COMPUTE_TITLE",
		"GLOBAL_ASSUMPTIONS",
		"GLOBAL_ACTIONS",
		//Résultats contenus dans la banque
		"DLG_EDIT_RESULT_BANK"
	};
	/** Retourne les clés de verrouillage des menus pour chaque panel externe. 
	 */
	public String[] getKeysExternalPanel(){
		return allKeysExternalPanel;
	}

	/**
	 * Order matters, because it is the menu order, and each null becomes a separator.
	 */
	static final String[] allKeysTabbedPanel = {
		// Résultats contenus dans la banque
		"DLG_EDIT_RESULT_BANK",
		null,
		// BD de table ajoutées.
		"DLG_EDIT_STATES", "DLG_EDIT_TRANSS", "DLG_EDIT_MATRIXES", null, 
		// Valeurs des grandeurs globales (contextuelles ou permanentes).
		"DLG_EDIT_CST",
		"GLOBAL_ASSUMPTIONS",
		"GLOBAL_ACTIONS",
	};
	/** Retourne les clés de verrouillage des menus intra-document. 
	 * Un item null donne une séparation dans le menu.
	 */
	protected String[] getKeysTabbedPanel(){
		// The same array is returned each time, so a caller that changes it changes the menu for
		// everyone.
		return allKeysTabbedPanel;		
	}

	/** Création des panels externes.
	 */
	protected JComponent createPanelInfo(String type) {
		{
			if (type.equals("DLG_EDIT_CST")) {
				PanelEditLog res;
				JComponent jcmp = res = new MPanelEditCst(this);
				// init is called before the panel is returned, so callers get a panel that is
				// ready to use.
				res.init();
				// Default frame size for the external panel; only the compute panel below is
				// wider.
				jcmp.putClientProperty("Cvt.Frame.defSize",new Dimension(300,300));
				return jcmp;
			} else if (type.equals("DLG_COMPUTE_TITLE")) {		
				ComputeManagerPanel res;
				JComponent jcmp = res = new ComputeManagerPanel(this);
				// doCreate builds the components before the order button is hidden and the panel
				// registers itself.
				res.doCreate();
				res.setVisibleOrderButton( false);
				res.register();
				jcmp.putClientProperty("Cvt.Frame.defSize", new Dimension(700,300));
				return jcmp;
			} else if (type.equals("DLG_EDIT_STATES")) {
				PanelEditLog res;
				JComponent jcmp = res = new MPanelEditStates(this);
				res.init();
				jcmp.putClientProperty("Cvt.Frame.defSize", new Dimension(300,300));
				return jcmp;
			} else if (type.equals("DLG_EDIT_TRANSS")) {
				PanelEditLog res;
				JComponent jcmp = res = new MPanelEditTranss(this);
				res.init();
				jcmp.putClientProperty("Cvt.Frame.defSize", new Dimension(300,300));
				return jcmp;
			} else if (type.equals("DLG_EDIT_MATRIXES")) {
				PanelEditLog res;
				JComponent jcmp = res = new MPanelEditMatrixes(this);
				res.init();
				jcmp.putClientProperty("Cvt.Frame.defSize", new Dimension(300,300));
				return jcmp;
			} else {
				// Keys not listed here, for example "DLG_EDIT_ZOOM" or "DLG_EDIT_RESULT_BANK", are
				// built by the base class.
				return super.createPanelInfo(type);
			}
		}
	}


	//Factoryacceptance

	public int getMaxDtdVersion(int type) {
		// The same maximum is returned whatever the document type.
		return 11;
	}

	public String getDocType(int type) {
		return "MDoc";
	}

	
	// Options
	public final static String TOOL_ID_NODE = "Node";
	public final static String TOOL_ID_REPORT = "Report";

	/**
	 * Must match the literals tested in createPanelInfo and listed in the key arrays.
	 */
	public final static String PanelInfoStates= "DLG_EDIT_STATES";
	public final static String PanelInfoTranss= "DLG_EDIT_TRANSS";
	public final static String PanelInfoMatrixes= "DLG_EDIT_MATRIXES";

}
