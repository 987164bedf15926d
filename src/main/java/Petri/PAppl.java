/*
 * Builds the Petri net editing application on the generic Appl framework by supplying this
 * module's resource bundles, option tools, law manager, graphic tools, external data panels and
 * menu actions, and by naming PDoc as the document type. Simulation goes through one lazily
 * created CentralizedSimul that the simulation actions share. When the document changes,
 * changeDocument restores the document's saved mode and points that simulation at the document's
 * simulator. A mode change stores the new mode in the document, tells the PView and calls
 * updateSimulActions, which sets action states for simulation mode and refreshes open PanelEditLog
 * panels. In simulation mode, a left double-click on a transition in the tree fires that
 * transition.
 */
package Petri;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplActionsCreator;
import Cvt.ApplFrame;
import Cvt.Arbo.ArboPanel;
import Cvt.Cmd.CmdAllLinksDown;
import Cvt.Cmd.CmdGlobalAction;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolSelect;
import Cvt.Law.LawManager;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Moca.MoK10LawManager;
import Moca.MocaOptions;

import Petri.Doc.PLogTrans;
import Petri.Doc.PNetManager;
import Petri.Doc.PSimulator;
import Petri.Doc.PToolGroup;
import Petri.Doc.PToolLink;
import Petri.Doc.PToolPlace;
import Petri.Doc.PToolReport;
import Petri.Doc.PToolTrans;
import Petri.Res.PlaceIcon;
import Petri.Res.ResPetri;
import Petri.Simul.CentralizedSimul;
import Petri.Simul.PViewSimulation;
import Petri.Tables.PPanelEditMsg;
import Petri.Tables.PPanelEditPlace;
import Petri.Tables.PPanelEditStat;
import Petri.Tables.PPanelEditTab;

import Petri12.Simul.MocaSimulationHelper;

import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PAppl
    extends Appl
    implements ApplSimul
{
  public static void main(String[] args)
  {
    run(new PAppl(), args);
  }

	/**
	 * D?fini les bundles de ressources (.properties).
	 */
	@Override
  protected void defineRessources()
  {
	  // First add the module resource bundles
    _resBundlesStringPaths.add(ResPetri.RESOURCES);
    // Add this module icons
    _resBundlesIconsPaths.add("Petri.Res.PIconRes");
    super.defineRessources();
  }

  /**
	 * Emet le message GLOBAL_PETRI10_NOT_SUPPORTED si l'application est exactement
	 * <CODE>PAppl</CODE> et non une classe d?riv?e.
	 */
  @Override
  protected void disclamer()
  {
    super.disclamer();
    if (getClass() == PAppl.class)
      CvtOptionPane.showMessageDialog(getFrame(), ResPetri.getString("GLOBAL_PETRI10_NOT_SUPPORTED"));
  }

  /**
   * Effectue les traitements n?cessaires ? l'initialisation de l'application.
   *
   * @throws GrifException Echec de l'initialisation
   */
  @Override
  protected void initAppl()
      throws GrifException
  {
    super.initAppl();
    // Simulation actions are registered through the ApplSimul default only after the base
    // initialisation has finished.
    initSimulRegister();
  }

  @Override
  protected View createApplView()
  {
    return new PView(this);
  }

  /*******************************************************************
   * Ajout des auditeurs.
   *******************************************************************/

  @Override
  public void addListeners(Cvt.ApplFrame frame, ArrayList hidenMenu)
  {
    super.addListeners(frame, hidenMenu);
    // The frame must hold an ArboPanel under the "graphTree" key, because the tree is taken from
    // it right away.
    final ArboPanel arbo = (ArboPanel)frame.getPanel("graphTree");
    arbo.getTree().addMouseListener(
        new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // Clicks are ignored unless the current mode is "simul" for the current document, so the
        // tree behaves normally in the editing modes.
        if (!getCurrentMode().isMode(getDocument(), "simul")) {
          return;
        }
        // Only a left-button double-click acts; getClosestPathForLocation returns the nearest row,
        // and it returns null only when the tree has no rows.
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
          final TreePath path = arbo.getTree().getClosestPathForLocation(e.getX(),
              e.getY());
          if (path == null) {
            return;
          }
          final TreeNode node = (TreeNode) path.getLastPathComponent();
          // Only transition nodes are fired: the mediator maps the graphic tool to its PLogTrans,
          // which is passed to the net manager's simulator, and when there is no simulator the
          // click is only logged as severe.
          if (node instanceof PToolTrans) {
            final PLogTrans tr = (PLogTrans) getDocument().
                getMediator().
                getLogical( (ToolGraph) node);
            final PSimulator simulator = ((PNetManager)getDocument().getLogicalManager()).getSimulator();
            if (simulator != null) {
            	simulator.fireTransition(tr);
            } else {
            	Loggeur.log(Loggeur.SEVERE, "Call fire transition without simulator");
            }
          }
        }
      }
    });
  }

  /*******************************************************************
   * Identit? de l'application.
   *******************************************************************/

  /**
   * Obtient l'identifant de l'application.
   *
   * @return L'identifant (lettres ASCII de a ? z et 0 ? 9).
   */
  @Override
  public String getID()
  {
    return "Petri10";
  }

  /**
   * Obtient le num?ro de module utilis? comme verrou logiciel.
   *
   * @return Le num?ro.
   */
  @Override
  public int getModuleHaspID()
  {
    return 27;
  }

  /**
   * Obtient le num?ro de package utilis? comme verrou logiciel.
   *
   * @return Le num?ro.
   */
  @Override
  public int getPackageHaspID()
  {
    return 2;
  }

  @Override
  public String getApplIconKey()
  {
    return "Petri.svg";
  }

  /**
   * Modifie la langue de l'application d'une mani?re persistante.
   *
   * @param language La nouvelle langue.
   * @return Si la langue a vraiment ?t? chang?e.
   */
  @Override
  public boolean setLanguage(int language, boolean refreshUI)
  {
    // The Moca "English" property changes only when the base class reports a real change. It is
    // set to true exactly when the language code is 1, and it is written to the tool options and,
    // if a document is open, to that document's options too.
    final boolean useful = super.setLanguage(language, refreshUI);
    if (useful) {
      _optTools.defineProperty("Moca", "English", language == 1);
      final Document curDoc = getDocument();
      if (curDoc != null) {
        curDoc.getDocOptions().defineProperty("Moca", "English", language == 1);
      }
    }
    return useful;
  }

  @Override
	protected void defineManager()
	{
		// Adds the Moca law manager to the static LawManager registry.
		LawManager.addManager(new MoK10LawManager());
	}

  /*******************************************************************
   * Documents.
   *******************************************************************/

  @Override
  protected String defineDocClassName()
  {
    // The document class is given as a fully qualified name string, so it must match the PDoc
    // class and package exactly.
    return "Petri.Doc.PDoc";
  }


/*****************************************************************************************+*
    * Suffixe des types de fichiers.
    ---------------------------------------------------------- */


  @Override
  public String getOpenSuffix()
  {
    // Semicolon-separated wildcard patterns for the open dialog: files ending in .jpn or .jpe.
    return "*.jpn;*.jpe";
  }

	@Override
	protected void createOptionsTools()
	{
		// The base options come first, then the Moca simulation, computation and path options, and
		// last this application's own options from PApplOptionsCreator.
		super.createOptionsTools();
		MocaOptions.addSimulOptions(_optionManager, _optTools);
		MocaOptions.addComputationOptions(_optTools);
		MocaOptions.addMocaPathOptions(_optionManager, _optTools);
    PApplOptionsCreator.createApplOptions(getOptionManager(), _optTools);
	}


  /*****************************************************************************************+*
      * Cr?ation
      ---------------------------------------------------------- */

  public final static String TOOL_ID_PLACE = "Place";
  public final static String TOOL_ID_TRANS = "Trans";
  public final static String TOOL_ID_REPORT = "Report";

  /**
   * Maps a tool key to a new graphic tool. "Link" and "OneLink" both give a PToolLink, "Simul"
   * gives a plain ToolSelect, and any other key falls through to Appl.defineTool; for example,
   * defineTool("Trans") returns a new PToolTrans. The key must not be null, since equals is called
   * on it.
   */
  public static ToolGraph defineTool(String key)
  {
    if (key.equals("Group"))
      return new PToolGroup();
    if (key.equals(TOOL_ID_PLACE))
      return new PToolPlace();
    if (key.equals(TOOL_ID_TRANS))
      return new PToolTrans();
    if (key.equals("Link") || key.equals("OneLink"))
      return new PToolLink();
    if (key.equals(TOOL_ID_REPORT))
      return new PToolReport();
    if (key.equals("Simul"))
      return new ToolSelect();

    return Appl.defineTool(key);
  }


  /**
   * The empty body means this class adds no modes of its own.
   */
  @Override
  protected void createModes()
  {}

  /*******************************************************************************************************************
   * Actions.
   ******************************************************************************************************************/

  private PSimulActionEnabler _actionEnabler = null;

  /**
   * Returns at once when no document is open. On first use it builds the PSimulActionEnabler from
   * the action map and keeps it. The enabler is told whether the current mode is "simul" before it
   * visits the actions, and the menu enabler visits after it. Outside console mode, the tabbed
   * data panels and open external frames also update their actions.
   */
  public void updateSimulActions()
  {
      Document doc = getDocument();
      if(doc==null) return;

    if (_actionEnabler == null)
    {
      _actionEnabler = new PSimulActionEnabler();
      _actionEnabler.init(_actionMap);
    }
    final ToolsMode newMode = getCurrentMode();
    _actionEnabler.setSimulMode(newMode.isMode(doc, "simul"));
    _actionMap.visit(_actionEnabler);
    _actionMap.visit(_menuEnabler);

    if(!CvtDesktop.isConsoleMode()) {
	    getTabbedDataPanels().updateActions();
	    
	    for(String key : getKeysExternalPanel()) {
	    	Appl.ExternalPane frame = getFrame(key, false);
	    	// Frames that are null or whose content is not a PanelEditLog are skipped.
	    	if(frame != null && frame._content instanceof PanelEditLog)
	    		((PanelEditLog) frame._content).updateActions();
	    }
    }
  }

  // Quand on change d'outil liste et outils
  @Override
  protected void modeChanged()
    {
      ToolsMode newMode = getCurrentMode();
      Document doc = getDocument();
      if(doc!=null)
        {
        String mode = newMode.getID();
        // If the document already holds this mode's ID, the method returns before the view and the
        // actions are touched, so a repeated notice for the same mode does nothing. With no
        // document, the view and the actions are still updated.
        if(doc.getDocMode().equals(mode))
          return;
        doc.setDocMode(mode);
        }

      // getView must return a PView or null here, because of the cast.
      PView view = (PView) getView();
      if (view != null)
        view.modeChanged();

        updateSimulActions();
    }

	/**
	 * Created by the first call to getSimul and reused afterwards; the simulation actions and
	 * changeDocument all reach the simulation through getSimul.
	 */
	protected CentralizedSimul _simul = null;
	@Override
	public CentralizedSimul getSimul(){	
		if(_simul==null)
			_simul = new CentralizedSimul(this);
		return _simul;
	}
	
	@Override
  public boolean withSimulStartConfigSollicitation() {
  	return true;
  }

	
  public static final String PanelInfoPlace = "DLG_EDIT_PLACE";
  public static final String PanelInfoTab = "DLG_EDIT_TAB";
  public static final String PanelInfoStat = "DLG_EDIT_STAT";
  
  /**
   * getKeysExternalPanel returns this same array, and updateSimulActions loops over it. Keys that
   * createPanelInfo does not match, such as DLG_EDIT_ZOOM and DLG_EDIT_CST, are built by the
   * parent.
   */
  static final String[] allKeysExternalPanel = new String[] {
            "DLG_EDIT_ZOOM",
            PanelInfoPlace,
            "DLG_EDIT_VAR",
            "DLG_EDIT_CST",
            PanelInfoTab,
            PanelInfoStat,
            ApplSimul.PanelInfoSimul
        };

  @Override
  public String[] getKeysExternalPanel() {
  	return allKeysExternalPanel;
  }
  
	@Override
  protected JComponent createPanelInfo(String type)
	{
		// Each PanelEditLog editor gets init() right after it is constructed, while the simulation
		// view is a PViewSimulation. Each panel gets a default frame size through the
		// "Cvt.Frame.defSize" client property, for example 550 by 300 for the place editor, and
		// unknown keys go to the parent.
		if (type.equals(PanelInfoPlace))
    {
      PanelEditLog res = new PPanelEditPlace(this);
      res.init();
      res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
      return res;
    }
		if (type.equals("DLG_EDIT_VAR"))
    {
      PanelEditLog res = new PPanelEditMsg(this);
      res.init();
      res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 400));
      return res;
    }
		if (type.equals(PanelInfoTab))
    {
      PanelEditLog res = new PPanelEditTab(this);
      res.init();
      res.putClientProperty("Cvt.Frame.defSize", new Dimension(400, 200));
      return res;
    }
		if (type.equals(PanelInfoStat))
    {
      PanelEditLog res = new PPanelEditStat(this);
      res.init();
      res.putClientProperty("Cvt.Frame.defSize", new Dimension(400, 200));
      return res;
    }
		if (type.equals(ApplSimul.PanelInfoSimul))
    {
      JPanel res = new PViewSimulation(this);
      res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 600));
      return res;
    }
		return super.createPanelInfo(type);
	}

  @Override
  protected void createActions()
  {
    super.createActions();

    _actionMap.addAction("configMoca",new DocGrifAbstractAction(
        "MENU_DATA_AND_COMPUTE_MOCADATA", null, null)
      {
        public void actionPerformed(Document doc, ActionEvent ae)
        {
        }

        public String getHelpId()
          {
            return "Calculs.Moca";
          }
      });
    // Each call ties an action key to a panel key, a menu label key and an icon; the places icon
    // is drawn at the frame's icon size, and the stats action gets no icon.
    ApplActionsCreator.createActionsDataPanel(_actionMap, "tabs", PanelInfoTab, "MENU_DATA_AND_COMPUTE_TAB", ResIcon.getIcon("TABLE"));
    ApplActionsCreator.createActionsDataPanel(_actionMap, "places", PanelInfoPlace, "MENU_DATA_AND_COMPUTE_PLACE", new PlaceIcon(false,ApplFrame.getIconSize(),ApplFrame.getIconSize()));
    ApplActionsCreator.createActionsDataPanel(_actionMap, "vars", "DLG_EDIT_VAR", "MENU_DATA_AND_COMPUTE_VAR",
                                              (new ToolDataIcon(100, null)).configure(ToolIcon.IconConfiguration.BUTTON));
    ApplActionsCreator.createActionsDataPanel(_actionMap, "stats", PanelInfoStat, "MENU_DATA_AND_COMPUTE_STAT",null);

    _actionMap.addAction("findReplace", new DocGrifAbstractAction("MENU_EDIT_FIND_REPLACE", null, null) {
	      public void actionPerformed(Document doc, ActionEvent ae)
		{

                    // The command is built over the whole document with a fixed int array. It runs
                    // through firstdo before it is added with addCommandUndo, the same order that
                    // linksDown follows below.
                    CmdGlobalAction cmd = new CmdGlobalAction(doc,
                            new int[]
                            {4, 16, 1, 128});
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
		}
	    });
    _actionMap.addAction("linksDown",new DocGrifAbstractAction(
        "MENU_TOOLS_LINK_REVERSE", null, null)
      {
        public void actionPerformed(Document doc, ActionEvent ae)
        {
                  CmdAllLinksDown cmd = new CmdAllLinksDown(doc);
                  cmd.firstdo();
                  doc.addCommandUndo(cmd);
        }
      });
    
    // Simulation actions come last and call getSimul, which creates the shared CentralizedSimul
    // here if it does not exist yet.
    PApplActionCreator.createActionSimulation(this, _actionMap);
  }

  @Override
  protected ContextualActionsManager createContextualActionManager()
  {
  	return new PContextualActionsManager(this);
  }
  /**************************************************************************************************
   * Gestion de l'aide.
   *************************************************************************************************/

  protected HelpSet m_helpSet;
  public HelpBroker m_helpBroker;

  /**
   * Loads DocPetri.hs from the Help folder under the "modulePath" system property and builds the
   * help broker from it. On any exception the error is only logged, and the method returns true in
   * either case.
   */
  protected boolean setHelpAppl()
    {
    // chargement des aides
      try
      {
      URL hsURL = new URL("file:"+System.getProperty("modulePath")+File.separator+"Help"+File.separator+"DocPetri.hs");
        m_helpSet = new HelpSet(null, hsURL);
        m_helpBroker = m_helpSet.createHelpBroker();
        }
      catch (Exception ee)
        {
        Loggeur.log(getClass(),Loggeur.SEVERE, "   " + ee);
      }
      return true;
    }

  /*******************************************************************
    * document.
    *******************************************************************/

  @Override
  protected void changeDocument()
    {
      // After the parent has switched documents, the document's saved mode is selected in the mode
      // list and the shared simulation takes the net manager's simulator. Both steps are skipped
      // when there is no document or no view.
      super.changeDocument();

      PView view = (PView) getView();
      if (getDocument() != null && view != null) {
          Petri.Doc.PDoc doc = (Petri.Doc.PDoc) getDocument();

          String mode = doc.getDocMode();
          getModes().setValue(getModes().getMode(mode));

          getSimul().setValue(((PNetManager)doc.getLogicalManager()).getSimulator());
      }
    }

  @Override
  public int getMaxDtdVersion(int flag)
    {
    // Returns 10 whatever the flag.
    return 10;
    }

  @Override
  public String getDocType(int flag)
    {
    return "PDoc";
    }


	private MocaSimulationHelper _mocaMocaSimulationHelper = null; 
	
	@Override
  public MocaSimulationHelper getMocaSimulationHelper() {
		// The helper is created only once, but every call resets its error handler to
		// DEFAULT_ERR_HANDLER, so a handler set by a caller lasts only until the next call.
		if(_mocaMocaSimulationHelper==null)
			_mocaMocaSimulationHelper = new MocaSimulationHelper(this);
		_mocaMocaSimulationHelper.setErrorHandler(MocaSimulationHelper.DEFAULT_ERR_HANDLER);
  	return _mocaMocaSimulationHelper;
  }

}
