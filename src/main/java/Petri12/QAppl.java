/*
 * Sets up the Petri12 application on top of PAppl: `main` hands a new instance to `Appl.run`, and
 * each overridden hook calls its parent and then adds Petri12 resources, script resolvers, law
 * managers, tool modes, info panels, actions and a Moca engine manager. The static `defineTool`
 * maps tool keys to tool objects and falls back to `PAppl.defineTool`; `fillModes` and
 * `createSimulMode` build the edit and simulation modes from it. Many actions in `createActions`
 * build a command on the current document, run `firstdo` and push it on that document's undo
 * stack. `readProperties` copies library paths from a `BStoK.ini` file under the user's GRIF home
 * into `m_Prop` when that file is present. The flag `FLAG_IMPORT_PETRI10` selects DTD version 10
 * and doc type "PDoc" when a 1.0 network is imported.
 */
package Petri12;

import Computation.Batch.CmdAutoBatchLaunch;
import Computation.Batch.CmdManualBatchLaunch;
import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;
import Computation.Ihm.ComputePrepareBox;
import Computation.Ihm.ComputePreparePanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplActionsCreator;
import Cvt.ApplFrame;
import Cvt.ApplProperties;
import Cvt.ArgumentReader;
import Cvt.Box.BoxWaitCompute;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.SelectionInfo.CvtLogInfoPanelFactory;
import Cvt.CentralizedMode;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolSelect;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.CvtDomain;
import Cvt.NodeLayoutActionOptionCreator;
import Cvt.Res.Icon.DoubleLinkIcon;
import Cvt.Res.Icon.NodeAndRepeatedNodeIcon;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.Res.ResIcon;
import Cvt.Script.ScriptItemDataResolverMng;
import Cvt.Script.ScriptItemLogProp;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.File.GrifDirectories;
import Cvt.View;

import Moca.Computation.CmdComputeMoca;
import Moca.Computation.MocaArgumentReader;
import Moca.Computation.MocaCmdAutoBatchLaunch;
import Moca.Computation.MocaCmdBatchLaunch;
import Moca.Computation.MultiPC.MocaCmdBinMerger;
import Moca.Computation.MultiPC.MocaCmdGenerateMultiPC;
import Moca.Computation.Seed.SeedToolBox.CmdOpenGenerateNumbersPanel;
import Moca.MoK12DelayManager;
import Moca.MoK12FireManager;
import Moca.Moca12ComputeUtility;
import Moca.MocaOptions;
import Moca.ResMoca;
import Moca.Util.CDFCalc.ComputeCDFPanel;

import Petri.Doc.PLogTab;
import Petri.Doc.PToolReport;
import Petri.PAppl;
import Petri.Res.PlaceIcon;
import Petri.Res.ProfilsIcon;
import Petri.Res.ResPetri;
import Petri.Res.TransIcon;

import Petri12.Box.Eval.QJTextComponentToolTipEvaluator;
import Petri12.Box.InfoSelect.QPlaceInfoPanel;
import Petri12.Box.InfoSelect.QTransInfoPanel;
import Petri12.Box.QPanelLegendTrans;
import Petri12.Cmd.CmdCreateProfilGroup;
import Petri12.Cmd.CmdOptimSuperviseur;
import Petri12.Cmd.QCmdChangeMoca12Data;
import Petri12.Cmd.QCmdComputeMoca;
import Petri12.Cmd.QCmdPurgeForFlex;
import Petri12.Computation.QComputePreparePanelAction;
import Petri12.Computation.QMocaEngineManager;
import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolData;
import Petri12.Doc.QToolLink;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.Res.ResPetri12;
import Petri12.SimulLog.UI.PanelEditLogSimulTestCase;
import Petri12.Tables.QPanelEditCst;
import Petri12.Tables.QPanelEditPlace;
import Petri12.Tables.QPanelEditStat;
import Petri12.Tables.QPanelEditTab;
import Petri12.Tables.QPanelEditTabProfil;
import Petri12.Tables.QPanelEditTrans;
import Petri12.Tables.QPanelEditVar;
import Petri12.Tables.QViewSimulation;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.GrifException;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import com.total.moca.MoKSimulator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class QAppl extends PAppl
{
    /**
     * Command-line arguments are parsed by a Moca-specific reader that is given this application,
     * not by the parent's reader.
     */
    @Override
    protected ArgumentReader createArgsReader(String[] args)
    {
        return new MocaArgumentReader(this, args);
    }
    
    /**
     * Main application Appl
     * @param args Arguments de ligne de commande
     */
    public static void main(String[] args)
    {
        // Hands a fresh QAppl and the raw arguments to Appl.run, so every hook override below
        // belongs to that instance.
        Appl.run(new QAppl(), args);
    }
    
    @Override
    protected void initAppl() throws GrifException
    {
    	// The parent initialisation runs before the layout direction is read from application
    	// options, section "Options", key "NodeAutoLayoutDir". The stored long is narrowed to int
    	// by the cast, so a value outside int range would wrap.
    	super.initAppl();
        
		NodeLayoutActionOptionCreator
				.setLayoutDirection(this, (int) getApplOptions().getLongProperty(
						"Options", "NodeAutoLayoutDir"));
    }
    
    @Override
    protected void createScriptItemDataResolvers()
    {
        // Each resolver maps a script-side property name to a log property on one log class. For
        // example, "token" on a QLogPlace resolves to "Jets", and "guard" on a QLogTrans resolves
        // to "MsgIn".
        super.createScriptItemDataResolvers();
        ScriptItemDataResolverMng scriptMng = ScriptItemDataResolverMng.getInstance();
        scriptMng.addResolveur(QLogPlace.class, new ScriptItemLogProp("token", "Jets"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("delay", "Delay"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("fire", "Fire"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("prio", "Prio"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("seq", "Seq"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("guard", "MsgIn"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("affectaction", "MsgOut"));
        scriptMng.addResolveur(QLogTrans.class, new ScriptItemLogProp("dynamic", "Dyn"));

        // The two table classes use different names: "values" on QLogTab reads "ArgsSimul", while
        // "definedvalues" on PLogTab reads "Args".
        scriptMng.addResolveur(QLogTab.class, new ScriptItemLogProp("values", "ArgsSimul"));
        scriptMng.addResolveur(PLogTab.class, new ScriptItemLogProp("definedvalues", "Args"));
    }
    
    @Override
    protected void initApplTheme()
    {
        super.initApplTheme();
        // The evaluator is stored as a Class object, not an instance, under the UIManager key
        // "JTextComponentToolTipEvaluator". This overrides any value the parent theme set for that
        // key.
        UIManager.put("JTextComponentToolTipEvaluator", QJTextComponentToolTipEvaluator.class);
    }
    
    @Override
    protected void initApplFrame(ApplFrame frame)
    {
        super.initApplFrame(frame);
        // The template tree is added only after the parent has finished setting up the frame.
        addArboTemplate();
    }
    
    @Override
        protected void onCloseAppl()
    {
        // The native simulator library is released before the parent's close logic runs.
        MoKSimulator.freeLibrary();
        super.onCloseAppl();
    }
    
    @Override
        protected void defineRessources()
    {
        // Petri12 string, icon, log-property and docbook bundles are appended to the shared path
        // lists before the parent's defineRessources runs on those lists.
        _resBundlesStringPaths.add(ResPetri12.RESOURCES);
        _resBundlesIconsPaths.add("Petri12.Res.QIconRes");
        _resBundlesLogPropsPaths.add("Petri12.Res.Petri12LogPropResources");
        _resDocBookPaths.add("Petri12.Res.Petri12DocbookResources");
        super.defineRessources();
    }
    
    @Override
        protected void defineManager()
    {
        super.defineManager();
        // The Moca12 delay and fire law managers are registered after any managers the parent
        // registers.
        LawManager.addManager(new MoK12DelayManager());
        LawManager.addManager(new MoK12FireManager());
    }
    
    public String getID()
    {
        return "Petri12";
    }
    
    protected String defineDocClassName()
    {
        // The document class is named by a string, so this value has to match the fully qualified
        // class name exactly.
        return "Petri12.QDoc";
    }
    
    /**
     * Retourne l'extension des fichiers reseau pour la boite FileFilter
     */
    public String getOpenSuffix()
    {
        // Petri12 network files are filtered by the .jpp extension; the 1.0 import action uses
        // *.jpn instead.
        return ("*.jpp");
    }
    
    @Override
        public boolean setLanguage(int language, boolean refresh)
    {
        // The simulator's language is changed only when the parent accepts the change. Language 0
        // maps to Locale.FRENCH and any other value maps to Locale.ENGLISH.
        boolean result = super.setLanguage(language, refresh);
        if (result) {
            // langue 0 : francais
            MoKSimulator.setLangage(_language == 0 ? Locale.FRENCH : Locale.ENGLISH);
        }
        return result;
    }
    
    @Override
        protected boolean readProperties()
    {
        // Moca post-processing runs on both application and document options. The method returns
        // the parent's result whether or not the BStoK step succeeds.
        boolean res = super.readProperties();
        MocaOptions.postThreatment(getApplOptions());
        MocaOptions.postThreatment(getDocOptions());
        if (isBStoKInstalled()) {
            ApplProperties propBStoK = new ApplProperties();
            // The stream is closed by try-with-resources. Only the two library keys found in
            // BStoK.ini are copied, each renamed with a BStoK prefix; for example, Lib$Bool.Path
            // becomes Lib$BStoKBool.Path in m_Prop.
            try (FileInputStream in = new FileInputStream(getBStoKPath())) {
                propBStoK.load(in);
                if (null != propBStoK.getProperty("Lib$Bool.Path")) {
                    m_Prop.put("Lib$BStoKBool.Path", propBStoK.getProperty("Lib$Bool.Path"));
                }
                if (null != propBStoK.getProperty("Lib$Float.Path")) {
                    m_Prop.put("Lib$BStoKFloat.Path", propBStoK.getProperty("Lib$Float.Path"));
                }
                // The profile is re-read from m_Prop only after a successful load, so that the
                // renamed keys reach the application options. If either exception is thrown, this
                // step is skipped.
                _optAppl.readProfile(m_Prop);
            } catch (FileNotFoundException e) {
                Loggeur.log(getClass(), Loggeur.SEVERE, e.getMessage());
            } catch (IOException e) {
                Loggeur.log(getClass(), Loggeur.SEVERE, e);
            }
        }
        return res;
    }
    
    /**
     * The value "DLG_EDIT_TRANS" is also written as a literal in the panel key lists and in
     * createPanelInfo, so all of these must stay equal.
     */
    static public final String PanelInfoTrans = "DLG_EDIT_TRANS";
    static public final String PanelInfoTabProfile = "DLG_EDIT_TAB_PROFILE";
    
    /**
     * These names are used as JVM system property keys by the exportMoca action: one marks that an
     * export is running, the other remembers the last chosen directory.
     */
    static public final String ACTION_EXPORT_MOCA = "ExportMoca";
    static public final String ACTION_EXPORT_MOCA_PATH = "ExportMocaPath";
    
    /**
     * This key is shared by addTool, addUserTool and defineTool to identify the local-data tool.
     */
    static public final String TOOL_ID_LOCAL_DATA = "LocalData";
    
    @Override
        protected void createModes()
    {
        // The edit mode "create" is filled and added first, and the simulation mode is added after
        // it.
        CentralizedMode modes = getModes();
        /* mode d'edition */
        ToolsMode create = new ToolsMode("create", "MENU_MODE_EDIT", modes);
        fillModes(create);
        modes.addMode(create);
        /* mode de simulation */
        createSimulMode(modes);
    }
    
    
    static public void fillModes(ToolsMode create)
    {
        // The default tools are added with a group tool taken from defineTool("Group"), which
        // PAppl.defineTool must return as a ToolGroup or the cast fails.
        DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool("Group"));
        /* Les outils  non partageGroup*/
        create.addTool("Place", defineTool("Place"), "MENU_NET_PLACE", "Reseau.Saisie.Place", null,
                new PlaceIcon(false, ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize()
        ));
        create.addTool("Trans", defineTool("Trans"), "MENU_NET_TRANS", "Reseau.Saisie.Trans", null,
                new TransIcon("TRANS_ICON_STANDARD", ApplFrame
                .getToolModeSize(), ApplFrame.getToolModeSize()));
        
        create.addSeparator();
        
        // Both link tools come from defineTool as new QToolLink instances; they differ only by
        // key, menu label and icon (single-link versus double-link).
        create.addTool("OneLink", defineTool("OneLink"), "MENU_NET_LINK_ONE",
                "Reseau.Saisie.Arc",null, new ToolLinkIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), false, true));
        
        create.addTool("Link", defineTool("Link"), "MENU_NET_LINK_MULTI",
                "Reseau.Saisie.Arc", null, new DoubleLinkIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
                        
        create.addSeparator();
        
        create.addTool("Report", defineTool("Report"), "MENU_NET_REPEAT",
                "Reseau.Renvoi",null, new NodeAndRepeatedNodeIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
        
        create.addSeparator();
        
        // The local-data tool uses a ToolDataIcon built with 100 and the BOOL domain, configured
        // for tool-mode display.
        create.addTool(TOOL_ID_LOCAL_DATA, defineTool(TOOL_ID_LOCAL_DATA),
                "MENU_NET_LOCAL_DATA", "Reseau.Saisie.VarLocales", null,
                new ToolDataIcon(100, CvtDomain.BOOL).configure(ToolIcon.IconConfiguration.TOOLMODE));
                
        
        
        // The user tool list repeats the groups built above. The null entries fall where
        // addSeparator splits the tools: after Group, after Trans, after Link and after Report.
        create.addUserTool("Select");
        create.addUserTool("Group");
        create.addUserTool((String) null);
        create.addUserTool("Place");
        create.addUserTool("Trans");
        create.addUserTool((String) null);
        
        create.addUserTool("OneLink");
        create.addUserTool("Link");
        create.addUserTool((String) null);
        
        create.addUserTool("Report");
        create.addUserTool((String) null);
        
        create.addUserTool(TOOL_ID_LOCAL_DATA);
        // The drawing-comment and drawing-tool entries use IDs from DefaultToolCreator rather than
        // literal keys.
        create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
        create.addUserTool(DefaultToolCreator.getDrawingToolsID());
        
        create.addUserTool("Picture");
        
        create.addUserTool("Courbe");
    }
    
    
    static public ToolsMode createSimulMode(CentralizedMode modes)
    {
        // The simulation mode holds a single "Simul" tool, which defineTool maps to a plain
        // ToolSelect. The mode is returned after it is added, so a caller can still reach it.
        ToolsMode simul = new ToolsMode("simul", "MENU_MODE_SIMUL", modes);
        simul.addTool("Simul", Appl.defineTool("Simul"),
                "MENU_MODE_SIMUL",
                "simulation_interactive.SimulInter",
                null,
                ResIcon.getIcon("sim.gif",
                ApplFrame.getToolModeSize()));
        modes.addMode(simul);
        return simul;
    }
    
    /* Properties d'outils */
    static public ToolGraph defineTool(String key)
    {
        // Keys are compared one after another, and each call returns a new tool instance. Any
        // unmatched key, for example "Group" or "Select", is passed to PAppl.defineTool. A null
        // key throws NullPointerException at the first equals call.
        if (key.equals("Place")) return (new QToolPlace());
        if (key.equals("Trans")) return (new QToolTrans());
        if (key.equals("Link")) return (new QToolLink());
        if (key.equals("OneLink")) return (new QToolLink());
        if (key.equals("Report")) return (new PToolReport());
        if (key.equals(TOOL_ID_LOCAL_DATA)) return (new QToolData());
        if (key.equals("Simul")) return (new ToolSelect());
        return (PAppl.defineTool(key));
    }
    
        protected void createOptionsTools()
    {
        // Petri12 tool options are added to _optTools through QApplOptionsCreator, after the
        // parent has created its own options.
        super.createOptionsTools();
        QApplOptionsCreator.createApplOptions(getOptionManager(), _optTools);
    }
    
    @Override
        protected void verifyEngines()
    {
        super.verifyEngines();
        // The Moca12 engine check runs after the parent's engine checks and is given this
        // application.
        Moca12ComputeUtility.verifyEngines(this);
    }
    
    protected View createApplView()
    {
        // The application view is a QView built with this application.
        return new QView(this);
    }
    
    
   /**
    * This lists the keys of panels that can appear as external windows. Both the profile-table key
    * constant and literal keys are used.
    */
   static final String[] allKeysExternalPanel = {
         "DLG_EDIT_PLACE",
         "DLG_EDIT_TRANS",
         "DLG_EDIT_VAR",
         "DLG_EDIT_TAB",
         PanelInfoTabProfile,
         "DLG_VIEW_SIMUL",
         "DLG_SIMUL_TESTCASES",
         "DLG_EDIT_ZOOM",
         "DLG_EDIT_CST",
         "DLG_EDIT_ATT",
        "DLG_EDIT_FILE",
        "GLOBAL_ASSUMPTIONS",
        "GLOBAL_ACTIONS",
        "DLG_COMPUTE_TITLE",
        "DLG_EDIT_RESULT_BANK"
      };
   
   public String[] getKeysExternalPanel()
   {
      return allKeysExternalPanel;
   }
   
   /**
    * These are the keys of the tabbed panels. The two nulls split the list into three groups:
    * simulation views, place and transition editors, and data tables with attributes and global
    * entries.
    */
   static final String[] allKeysTabbedPanel = {
      "DLG_EDIT_RESULT_BANK",
      "DLG_VIEW_SIMUL",
      "DLG_SIMUL_TESTCASES",
      null,
      "DLG_EDIT_PLACE",
      "DLG_EDIT_TRANS",
      null,
      "DLG_EDIT_CST",
      "DLG_EDIT_VAR",
      "DLG_EDIT_TAB",
      PanelInfoTabProfile,
      "DLG_EDIT_ATT",
      "GLOBAL_ASSUMPTIONS",
      "GLOBAL_ACTIONS"};
   /**
    * Version flag for importing 1.0 networks. readDocument receives it, and getMaxDtdVersion and
    * getDocType map it to DTD version 10 and doc type "PDoc".
    */
   public static final int FLAG_IMPORT_PETRI10 = 10;

	protected String[] getKeysTabbedPanel()
	{
		return allKeysTabbedPanel;
	}

   @Override
    protected void createLogInfoPanels()
   {
      super.createLogInfoPanels();
      // 4 : transition, 3 : place
      CvtLogInfoPanelFactory.getInstance().addType(4, QTransInfoPanel.class);
      CvtLogInfoPanelFactory.getInstance().addType(3, QPlaceInfoPanel.class);
   }
   
    /**
     * Picks a panel by key. Each editor is built with this application, has init called and gets a
     * default frame size in the "Cvt.Frame.defSize" client property before it is returned. An
     * unknown key goes to the parent, and a null key throws NullPointerException.
     */
    protected JComponent createPanelInfo(String type)
    {
         if (type.equals("DLG_EDIT_VAR"))
         {
            PanelEditLog res = new QPanelEditVar(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
       
         }
         else if (type.equals("DLG_EDIT_CST"))
         {
            PanelEditLog res = new QPanelEditCst(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
        
         }
         else if (type.equals("DLG_EDIT_TAB"))
         {
            PanelEditLog res = new QPanelEditTab(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(400, 200));
            return res;
         }
         else if (type.equals(PanelInfoTabProfile))
         {
            PanelEditLog res = new QPanelEditTabProfil(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(400, 200));
            return res;
         }
		 else if (type.equals("DLG_EDIT_STAT"))
		{
		   // The statistics editor has the widest default size, 600 by 200.
		   PanelEditLog res = new QPanelEditStat(this);
		   res.init();
		   res.putClientProperty("Cvt.Frame.defSize", new Dimension(600, 200));
		   return res;
		}
        else if (type.equals("DLG_EDIT_PLACE"))
        {
        	PanelEditLog res = new QPanelEditPlace(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
            return res;
        }
        else if (type.equals("DLG_EDIT_TRANS"))
        {
            PanelEditLog res = new QPanelEditTrans(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
            return res;
        }
        else if (type.equals("DLG_VIEW_SIMUL"))
        {
            // The simulation view is the only panel here that is returned without an init call.
            JPanel res = new QViewSimulation(this);
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(350, 600));
            return res;
        }
        else if (type.equals("DLG_SIMUL_TESTCASES"))
        {
            PanelEditLogSimulTestCase res = new PanelEditLogSimulTestCase(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
        }
		 else
         {
            return super.createPanelInfo(type);
         }
    }


    protected void createActions()
    {
        super.createActions();        
        
        // Node layout actions are added to the action map right after the parent's actions.
        NodeLayoutActionOptionCreator.createAction(this, _actionMap);
        
        // These add data-panel actions for transitions and profile tables, keyed "trans" and
        // "tabsProfil", which open the panels named PanelInfoTrans and PanelInfoTabProfile.
        ApplActionsCreator.createActionsDataPanel(_actionMap, "trans", PanelInfoTrans, "MENU_DATA_AND_COMPUTE_TRANS", new TransIcon("TRANS_ICON_STANDARD", ApplFrame.getIconSize(), ApplFrame.getIconSize()));
        ApplActionsCreator.createActionsDataPanel(_actionMap, "tabsProfil", PanelInfoTabProfile, "MENU_DATA_AND_COMPUTE_TAB_PROFIL", new ProfilsIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
        
        // ouverture d'un fichier de la version 1.0
        _actionMap.addAction("openPetri10File", new GrifAbstractAction("MENU_FILE_OPEN_PETRI10", ResIcon.getIcon("open.gif"), null)
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // choix du fichier (filtre jpn pour la version 1.0)
                File openFile = QAppl.this.chooserOpenFile("*.jpn");
                // If the user cancels, nothing else happens; the wait cursor is set only after a
                // file has been chosen.
                if (openFile == null)
                {
                    return;
                }
                QAppl.this.setApplCursor(Cursor.WAIT_CURSOR);
                // ouverture en precisant que le document est de la version 1.0
                GRIFMessages msgs = new GRIFMessages();
                // The import flag is passed to readDocument, and any problems are collected in
                // msgs. The document is not added to the recent-file list, since the last argument
                // is false.
                Document doc = QAppl.this.readDocument(openFile, FLAG_IMPORT_PETRI10, msgs, false);
                // When reading fails, the collected messages are shown and the cursor is restored
                // before returning.
                if (doc == null)
                {
                    GRIFMessagesBox.showMessages(QAppl.this.getFrame(), msgs);
                    QAppl.this.setApplCursor(Cursor.DEFAULT_CURSOR);
                    return;
                }
                
                doc.createDocumentFile(1);
                
                QAppl.this.openNewDocument(doc, false);
                QAppl.this.setApplCursor(Cursor.DEFAULT_CURSOR);
                // Messages are shown again after a successful open, so warnings gathered during
                // the import are still reported.
                GRIFMessagesBox.showMessages(QAppl.this.getFrame(), msgs);
            }
        });
        
        _actionMap.addAction("simulLegend", new GrifAbstractAction("MENU_SIMUL_LEGEND")
        {
            public void actionPerformed(ActionEvent e)
            {
                // An anonymous dialog whose doCreate puts the transition legend panel in _root,
                // adds the buttons, then packs and centres the box before DoVisible shows it.
                BoxDialogEX box = new BoxDialogEX(QAppl.this.getFrame())
                {
                    protected void doCreate()
                    {
                        setTitle((ResPetri.getString("SIMUL_DLG_LEGEND_TITLE")));
                        _root.add(new QPanelLegendTrans());
                        
                        getContentPane().add(_root);
                        addButtons(true, false, false);
                        pack();
                        centerBox();
                    }
                };
                box.DoVisible();
            }
        });
        
        _actionMap.addAction("configMoca", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MOCADATA", ResIcon.getIcon("COMPUTE_CONFIG"), null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // The configuration command runs at once and is then pushed on the document's undo
                // stack.
                QCmdChangeMoca12Data cmd = new QCmdChangeMoca12Data(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
            
            public String getHelpId()
            {
                return "Moca.Calculs.Parametrage";
            }
        });
        
        _actionMap.addAction("out_rpc", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MOCARELAUNCH", ResIcon.getIcon("COMPUTE_RESTART"), null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Starts a Moca computation on the document, with the main frame as parent, and
                // makes it undoable.
                QCmdComputeMoca cmdMoca = new QCmdComputeMoca(doc, QAppl.this.getFrame());
                cmdMoca.firstdo();
                doc.addCommandUndo(cmdMoca);
            }
            
            public String getHelpId()
            {
                return "Moca.Calculs.Parametrage";
            }
        });
        
        _actionMap.addAction("computeCDFTables", new DocGrifAbstractAction("COMPUTE_CDF_ACTION")
        {
            public void actionPerformed(Document doc, ActionEvent e)
            {
                // The CDF panel formats numbers with the document's formatter. No command is
                // created, so this action leaves nothing on the undo stack.
                ComputeCDFPanel panel = new ComputeCDFPanel(doc.getDocOptions().getFormater(), true);
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(QAppl.this.getFrame(), panel, ResMoca.getString("COMPUTE_CDF_ACTION_TITLE"));
                box.DoVisible();
            }
        });
        
        _actionMap.addAction("configAndMoca", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MOCAMOCA_C", ResIcon.getIcon("COMPUTE_CONFIG_AND_START"))
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                QCmdChangeMoca12Data cmd = new QCmdChangeMoca12Data(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
                // The computation is chained only when the configuration changed something. It
                // runs through the action registered as "out_rpc", which must be a
                // DocGrifAbstractAction or the cast fails.
                if (cmd.noEffect() == false)
                {
                    ((DocGrifAbstractAction) QAppl.this.getAction("out_rpc")).actionPerformed(doc, ae);
                }
            }
            
            public String getHelpId()
            {
                return "Calculs.Moca";
            }
        });
        _actionMap.addAction("batch", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_BATCH", ResIcon.getIcon("batch.gif"))
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Manual and automatic batch launches use Moca subclasses of the generic batch
                // commands. Both are pushed on the undo stack.
                CmdManualBatchLaunch cmd = new MocaCmdBatchLaunch(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("autobatch", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_AUTOBATCH", ResIcon.getIcon("batch.gif"))
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdAutoBatchLaunch cmd = new MocaCmdAutoBatchLaunch(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        
        _actionMap.addAction("computationManyComputers", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MANY_COMPUTERS", null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Multi-PC generation and binary-result merging follow the same pattern: run the
                // command, then push it on the undo stack.
                MocaCmdGenerateMultiPC cmd = new MocaCmdGenerateMultiPC(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        
        _actionMap.addAction("mergeManyComputers", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MOCA_MERGE_BIN", null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                MocaCmdBinMerger cmd = new MocaCmdBinMerger(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        
        // openGenerateNumbersPanel
        _actionMap.addAction("moca_seed_testing", new GrifAbstractAction("MENU_DATA_AND_COMPUTE_GENERATE_NUMBERS", null, null)
        {
            public void actionPerformed(ActionEvent e)
            {
                // Unlike the document actions, this one takes the current document from Appl and
                // does not add its command to the undo stack.
                CmdOpenGenerateNumbersPanel cmd = new CmdOpenGenerateNumbersPanel(Appl.getAppl().getDocument());
                cmd.firstdo();
            }
        }
        );
        
        // Action "purge vers Flex"
        _actionMap.addAction("purgeToFlex", new DocGrifAbstractAction("MENU_HELP_PURGE_FLEX", null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // The purge command runs on the given document and is then made undoable.
                QCmdPurgeForFlex cmd = new QCmdPurgeForFlex(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            } // actionPerformed
        }); // addAction purgeToFlex
        
        // export en moca
        _actionMap.addAction("exportMoca", new DocGrifAbstractAction("MENU_HELP_EXPORT_MOCA")
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                QNetManager mng = (QNetManager) doc.getLogicalManager();
                File old = null;
                // The last export directory, kept as a system property, becomes the chooser's
                // starting point. It is null on the first export in a JVM run.
                String oldPath = System.getProperty(ACTION_EXPORT_MOCA_PATH);
                if (oldPath != null)
                {
                    old = new File(oldPath);
                }
                
                File out = FileChooserUtility.chooserSaveAsDirectory(Appl.getAppl().getFrame(), old, true);
                if (out == null)
                {
                    return;
                }
                
                // Both system properties stay set after this action returns. The path is written
                // only after the user has chosen a directory.
                System.setProperty(ACTION_EXPORT_MOCA, "true");
                System.setProperty(ACTION_EXPORT_MOCA_PATH, out.getAbsolutePath());
                
                // A fresh "batch" case analysis from the "moca" engine is named ExportMoca. It
                // receives a copy of the document options, and MultiProc is then forced to false.
                EngineManager engine = ComputeManager.getEngine("moca");
                CaseAnalysis caCompute = engine.createEmptyCaseAnalysis("batch");
                caCompute.setName("ExportMoca");
                caCompute.getParams().copy(doc.getDocOptions(), false);
                caCompute.getParams().setProperty("Moca", "MultiProc", new Boolean(false));
                
                CmdComputeMoca cmd = new QCmdComputeMoca(doc, Appl.getAppl().getFrame());
                cmd.setCACompute(caCompute);
                // The prepared case analysis is handed to the command before firstdo, and options
                // are not updated from the document. The command is not pushed on the undo stack,
                // and the output directory is opened afterwards.
                cmd.setUpdateOptionsFromDoc(false);
                cmd.firstdo();
                FileUtility.open(out);
            }// actionPerformed
        }); // addAction exportMoca
        
        
        // These remove two actions by key from the map after the parent has created its actions.
        _actionMap.removeAction("out_rpf");
        _actionMap.removeAction("importOldJaGrif");
        
        // Creation de profil groupe
        _actionMap.addAction("test", new DocGrifAbstractAction("OPTION_HIDE", null, null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdCreateProfilGroup cmd = new CmdCreateProfilGroup(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        }
        );
        
        // Optim superviseur
        _actionMap.addAction("petro_optim_superviseur", new DocGrifAbstractAction("Optim superviseur", null, null)
        {
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdOptimSuperviseur cmd = new CmdOptimSuperviseur(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        }
        );
        
        _actionMap.addAction("prepareCompute", new GrifAbstractAction("DLG_COMPUTE_PREPARE_TITLE", ResIcon.getIcon("COMPUTE_MANAGER_PREPARE"), null)
        {
            public void actionPerformed(ActionEvent e)
            {
                // The prepare dialog is modal, and cancelling it ends the action.
                ComputePrepareBox box = new ComputePrepareBox(QAppl.this, new QComputePreparePanelAction());
                if (box.DoModal() == false)
                {
                    return;
                }
                
                ComputePreparePanel panel = box.getPanel();
                BoxWaitCompute boxWait = new BoxWaitCompute(QAppl.this.getFrame());
                boxWait.setAction(panel.getAction());
                // The wait box runs the action taken from the prepare panel. A false result trips
                // the assert only when assertions are enabled; otherwise it is ignored.
                if (boxWait.DoModal() == false)
                {
                    assert false;
                }
            }
        }
        );
    }// createAction
    
    protected ContextualActionsManager createContextualActionManager()
    {
    	// Contextual actions are handled by a Petri12-specific manager built with this
    	// application.
    	return new QContextualActionsManager(this);
    }
    
    @Override
	protected void createComputeManager()
	{
		super.createComputeManager();
		// The Moca12 engine manager is added after the engines the parent registers.
		_computeManager.addEngineManager(new QMocaEngineManager());
	}
    
    public int getMaxDtdVersion(int versionFlag)
    {
        // For example, flag 10 gives DTD version 10, and any other flag, such as 0, gives 16.
        if (versionFlag == FLAG_IMPORT_PETRI10) return 10;
        return 16;
    }
    
    public String getDocType(int versionFlag)
    {
        // Imported 1.0 files are read as "PDoc"; all other documents are read as "QDoc".
        if (versionFlag == FLAG_IMPORT_PETRI10) return "PDoc";
        return "QDoc";
    }
    
    //****************************************************************************
    //* la librairie BStoK
    //****************************************************************************
    /**
     * test si la lib est installee
     * @return vrai si OK
     */
    public static boolean isBStoKInstalled()
    {
        // A file of 100 bytes or fewer counts as not installed, as does a missing file.
        File file = new File(getBStoKPath());
        return file.exists() && file.length() > 100;
    }
    
    private static String getBStoKPath()
    {
        // Builds <user GRIF home>/BStoK/BStoK.ini using the platform file separator.
        StringBuffer sb = new StringBuffer(GrifDirectories.getGrifHomeForUser().getAbsolutePath());
        sb.append(File.separator);
        sb.append("BStoK");
        sb.append(File.separator);
        sb.append("BStoK.ini");
        return sb.toString();
    }
}
