package SIL;

import Bool.ApplAralia;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Law.ArlLawManager;
import Bool.SRS.SRSTreePanel;
import Bool.SRS.PropSRS;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;
import Bool.ViewOneLogSelection;

import Computation.Case.CaseAnalysis;
import Computation.CmdShowSynthesisResults;
import Computation.Ihm.BoxComputationSynth;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.CentralizedMode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.UseMode.UseMode;
import Cvt.View;

import Dtd.DTDVersions;

import Risk.Computation.AlbiziaEngineManagerRisk;

import SIL.BDD.SBDDProvider;
import SIL.BDD.SManagerBDDConnexion;
import SIL.BDD.SPanelBDDActuator;
import SIL.BDD.SPanelBDDSensor;
import SIL.BDD.SPanelBDDSolver;
import SIL.Cmd.CmdComputeFromFolder;
import SIL.Cmd.SCmdCompute;
import SIL.Cmd.SCmdCreateSSIF;
import SIL.Cmd.SCmdRepareDocument;
import SIL.Cmd.SCmdUpdateCCF;
import SIL.Cmd.SCmdUpdateFailureMode;
import SIL.Computation.SBoxComputationResults;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SSIF;
import SIL.Doc.SToolSelect;
import SIL.Doc.ToolSIF;
import SIL.Export.Pdf2.SDocExport;
import SIL.Export.Xls.Sif.SifSheets;
import SIL.Ihm.SArch.SArchiPanel;
import SIL.Ihm.SComp.SPanelTab.SPanelTabForComponentsOfSIF;
import SIL.Ihm.SEventListener;
import SIL.Ihm.SPanelForBDDVariable;
import SIL.Res.ResSIL;
import SIL.Res.ToolSIFIcon;
import SIL.Tables.SPanelEditActuator;
import SIL.Tables.SPanelEditFailureMode;
import SIL.Tables.SPanelEditSensor;
import SIL.Tables.SPanelEditSolver;

import Util.Exception.DialogException;
import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.ICvtTabbedablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * The application of the safety instrumented functions (SIL): each page of a document ("*.sil")
 * holds a SIF, drawn by its sensors, logic solvers and actuators. The architecture and the
 * components of the SIF shown are edited in two tabs; the tables of the components and of their
 * failure modes, and the tables of the component database, are in their own windows. The SIF are
 * computed by the boolean engine (PFD, PFH, SIL achieved).
 */
public class SAppl extends ApplAralia {

    /** Tab of the components of the SIF shown. */
    public static final String PANEL_INFO_CONTENT = "DLG_SIL_CONTAINT";
    /** Tab of the architecture of the SIF shown. */
    public static final String PANEL_INFO_ARCHITECTURE = "DLG_ARCH_CFG_TITLE";
    /** Tables of the components of the document. */
    public static final String PANEL_INFO_SENSORS = "DLG_SIL_SENSORS";
    public static final String PANEL_INFO_ACTUATORS = "DLG_SIL_ACTUATORS";
    public static final String PANEL_INFO_SOLVERS = "DLG_SIL_SOLVER";
    /**
     * The same string as the menu title of its action, like the other panel keys here, which
     * double as resource keys.
     */
    public static final String PANEL_INFO_FAILURE_MODES = ResSIL.MENU_DATA_AND_COMPUTE_FAILURE_MODES;
    /** Tables of the component database. */
    public static final String PANEL_INFO_BDD_SENSORS = "DLG_BDD_SENSORS";
    public static final String PANEL_INFO_BDD_ACTUATORS = "DLG_BDD_ACTUATORS";
    public static final String PANEL_INFO_BDD_SOLVERS = "DLG_BDD_SOLVERS";
    /** Panel of the safety requirement specifications. */
    public static final String PANEL_INFO_SRS = "SRS_REQUIREMENTS";

    /** Tool creating a SIF. */
    public static final String TOOL_ID_SIF = "ToolSif";

    /** The panels in tabs, then in their own windows only. */
    private static final String[] SIL_TABBED_PANEL_KEYS = { PANEL_INFO_CONTENT, PANEL_INFO_ARCHITECTURE };
    /**
     * getSpecificKeysPanel(false) returns the tabbed keys followed by these. Every panel can
     * therefore be opened in a window, tabbed or not.
     */
    private static final String[] SIL_EXTERNAL_PANEL_KEYS = { PANEL_INFO_SENSORS, PANEL_INFO_SOLVERS, PANEL_INFO_ACTUATORS,
            PANEL_INFO_FAILURE_MODES, PANEL_INFO_BDD_SENSORS, PANEL_INFO_BDD_SOLVERS, PANEL_INFO_BDD_ACTUATORS, PANEL_INFO_SRS };

    public static void main(String[] args) {
        Appl.run(new SAppl(), args);
    }

    @Override
    public String getID() {
        return "SIL";
    }

    /** Module feature of the licence key for the SIL. */
    @Override
    public int getModuleHaspID() {
        return 22;
    }

    @Override
    public String getApplIconKey() {
        return "SIL.svg";
    }

    @Override
    protected String defineDocClassName() {
        return "SIL.Doc.SDoc";
    }

    @Override
    public String getOpenSuffix() {
        return "*.sil";
    }

    @Override
    public int getMaxDtdVersion(int docType) {
        // There is a single document type, so the docType argument does not change the result.
        return DTDVersions.SILAPPL_DTD_VERSION;
    }

    @Override
    public String getDocType(int docType) {
        return DTDVersions.SAPPL;
    }

    // -------------------------------------------------------------------
    // Resources, managers, options
    // -------------------------------------------------------------------

    @Override
    protected void defineRessources() {
        _resBundlesStringPaths.add(ResSIL.RESOURCES);
        _resBundlesIconsPaths.add("SIL.Res.SILIconResources");
        super.defineRessources();
    }

    @Override
    protected void defineManager() {
        super.defineManager();
        LawManager.addManager(new ArlLawManager());
        // the component database of the application is shown in the windows of this application
        SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).setProvider(new SBDDProvider(this));
    }

    @Override
    protected void createOptionsTools() {
        super.createOptionsTools();
        SApplOptionsCreator.createApplOptions(_optionManager, _optAppl, _optTools);
    }

    /** The results of the SIF are shown from the document kept with each computation, as in the risk analyses. */
    @Override
    protected void createComputeManager() {
        super.createComputeManager();
        _computeManager.addEngineManager(new AlbiziaEngineManagerRisk());
    }

    @Override
    protected UseMode[] getAvailableUseModes() {
        return new UseMode[] { UseModeSilDefault.get(), UseModeSilSimple.get() };
    }

    @Override
    protected View createApplView() {
        return new SView(this);
    }

    // -------------------------------------------------------------------
    // Modes
    // -------------------------------------------------------------------

    @Override
    protected void createModes() {
        // A single mode holds all the tools. fillModes is public and static so that another mode
        // can be filled the same way.
        CentralizedMode modes = getModes();
        ToolsMode create = new ToolsMode("create", "MENU_MODE_EDIT", modes);
        modes.addMode(create);
        fillModes(create);
    }

    /**
     * The tools of the SIL: the selection of the variables of the SIF, the creation of a SIF, and
     * the common drawing tools.
     *
     * @param mode the creation mode
     */
    public static void fillModes(ToolsMode mode) {
        DefaultToolCreator.addDefaultToolsToMode(mode, (ToolGroup) Appl.defineTool(TOOL_ID_GROUP));
        // the selection selects the variables inside the SIF too
        DefaultToolCreator.addToolSelectToMode(mode, new SToolSelect());
        // The SIF tool is registered here, before the list of user tools below names TOOL_ID_SIF.
        mode.addTool(TOOL_ID_SIF, new ToolSIF(), "MENU_NEW_SSIL", "EditArchi", null,
                new ToolSIFIcon(false));
        mode.addUserTool(TOOL_ID_SELECT);
        // The cast selects the String overload for the null entry placed between groups of tools.
        mode.addUserTool((String) null);
        mode.addUserTool(TOOL_ID_SIF);
        mode.addUserTool((String) null);
        mode.addUserTool(DefaultToolCreator.getDrawingCommentsID());
        mode.addUserTool(DefaultToolCreator.getDrawingToolsID());
        mode.addUserTool(TOOL_ID_PICTURE);
        mode.addUserTool(TOOL_ID_CURVE);
        // Selection is the current tool once the mode is filled.
        mode.setCurrentTool(TOOL_ID_SELECT);
    }

    // -------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------

    @Override
    protected void createActions() {
        super.createActions();
        fillActions(this, _actionMap);
    }

    @Override
    protected ContextualActionsManager createContextualActionManager() {
        return new SContextualActionsManager(this);
    }

    /** Runs a command and records it when it changed something. */
    private static void run(Document doc, Command cmd) {
        // A command without effect is run but never recorded, so the undo history gets no empty
        // steps.
        cmd.firstdo();
        if (!cmd.noEffect()) {
            doc.addCommandUndo(cmd);
        }
    }

    /** Shows the messages of an action, when there are some. */
    private static void showMessages(Appl appl, GRIFMessages msgs) {
        // With no message, no box is opened.
        if (!msgs.isEmpty()) {
            GRIFMessagesBox.showMessages(appl.getFrame(), msgs);
        }
    }

    /**
     * Registers the actions of the SIL: creation and computation of the SIF, display of their
     * results, tables of the components, component database, reports (PDF, workbook), repair of
     * the generated data.
     *
     * @param appli the application
     * @param actionMap the actions of the application
     */
    public static void fillActions(final Appl appli, GrifActionMap actionMap) {
        actionMap.addAction("newSSIL", new DocGrifAbstractAction("MENU_NEW_SSIL", new ToolSIFIcon(false), null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                run(doc, new SCmdCreateSSIF(doc));
            }
        });

        actionMap.addAction("computeSIL", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_RELAUNCH_ALBIZIA", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // Values typed but not yet saved are checked and saved before computing. An
                // invalid value shows its error and cancels the computation.
                if (!validateSILPanels()) {
                    return;
                }
                run(doc, new SCmdCompute(doc, true));
            }
        });

        actionMap.addAction("displaySILResults", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_DISPLAY_RESULTS", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                final CaseAnalysis ca = doc.getResultBank().getDisplayedCase();
                // Only BDD case results have this box. With another case, or none (null), nothing
                // happens.
                if (!(ca instanceof BDDDefaultCaseAnalysis)) {
                    return;
                }
                Command cmd = new CmdShowSynthesisResults(appli.getFrame(), doc, ca) {
                    @Override
                    protected BoxComputationSynth createBox() {
                        // The SIL results box replaces the generic one. The cast holds by the
                        // check above.
                        return new SBoxComputationResults(_parent, _doc, (BDDDefaultCaseAnalysis) _ca);
                    }
                };
                // Called directly, not through run: showing results is never recorded for undo.
                cmd.firstdo();
            }
        });

        actionMap.addAction("computeFromFolder", new DocGrifAbstractAction("EXPORT_FROM_FILE_SRC_PATH", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // the report is a workbook: no export in the demo version
                GRIFMessages msgs = new GRIFMessages();
                if (doc.isExportForbiden(msgs)) {
                    showMessages(appli, msgs);
                    return;
                }
                // The file chooser and the computation belong to the command. This action only
                // checks the export right.
                new CmdComputeFromFolder(appli).firstdo();
            }
        });

        // tables of the document
        addDisplayAction(appli, actionMap, "sensors", ResSIL.MENU_DATA_AND_COMPUTE_SENSORS, PANEL_INFO_SENSORS);
        addDisplayAction(appli, actionMap, "solvers", ResSIL.MENU_DATA_AND_COMPUTE_SOLVERS, PANEL_INFO_SOLVERS);
        addDisplayAction(appli, actionMap, "actuators", ResSIL.MENU_DATA_AND_COMPUTE_ACTUATORS, PANEL_INFO_ACTUATORS);
        addDisplayAction(appli, actionMap, "failureModes", ResSIL.MENU_DATA_AND_COMPUTE_FAILURE_MODES, PANEL_INFO_FAILURE_MODES);
        addDisplayAction(appli, actionMap, "srs", PANEL_INFO_SRS, PANEL_INFO_SRS);

        // component database
        addDisplayAction(appli, actionMap, "bddSensors", PANEL_INFO_BDD_SENSORS, PANEL_INFO_BDD_SENSORS);
        addDisplayAction(appli, actionMap, "bddSolvers", PANEL_INFO_BDD_SOLVERS, PANEL_INFO_BDD_SOLVERS);
        addDisplayAction(appli, actionMap, "bddActuators", PANEL_INFO_BDD_ACTUATORS, PANEL_INFO_BDD_ACTUATORS);
        actionMap.addAction("bddConnect", new DocGrifAbstractAction(ResSIL.MENU_DATA_AND_COMPUTE_BDD_COMP_CONNEXION, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                GRIFMessages msgs = new GRIFMessages();
                // Connection and disconnection act on the application's connection manager, not on
                // the document.
                SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).updateBDDManager(appli.getFrame(), msgs);
                showMessages(appli, msgs);
            }
        });
        actionMap.addAction("bddDisconnect", new DocGrifAbstractAction(ResSIL.MENU_DATA_AND_COMPUTE_BDD_COMP_DECONNEXION, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).disconnectBBDManager();
            }
        });
        // the database is written from the components of the document
        actionMap.addAction("initBDD", new DocGrifAbstractAction("DLG_SIFCOMP_BDD_CREATE_LOCK", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                GRIFMessages msgs = new GRIFMessages();
                SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).updateBDD(doc, msgs, true);
                showMessages(appli, msgs);
            }
        });
        // the database is written again from its tables
        actionMap.addAction("bddSave", new DocGrifAbstractAction("DLG_SIFCOMP_BDD_TOOLTIP", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                GRIFMessages msgs = new GRIFMessages();
                SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).updateBDD(doc, msgs, false);
                showMessages(appli, msgs);
            }
        });

        // reports
        actionMap.addAction("exportSILPdf", new DocGrifAbstractAction("DLG_SIL_SIF_REPORT", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // the demo version exports nothing, as every export of the programs
                GRIFMessages msgs = new GRIFMessages();
                if (doc.isExportForbiden(msgs)) {
                    showMessages(appli, msgs);
                    return;
                }
                if (!validateSILPanels()) {
                    return;
                }
                // Null means the user cancelled, and nothing is written.
                File file = FileChooserUtility.chooserSaveAsFile(appli.getFrame(), "pdf", null);
                if (file == null) {
                    return;
                }
                try {
                    SDocExport exporter = new SDocExport();
                    exporter.init(doc, file, false, null, null, appli.getLocale());
                    exporter.export();
                } catch (Exception e) {
                    Loggeur.log(e);
                    GRIFMessagesBox.showMessages(appli.getFrame(), e);
                }
            }
        });
        actionMap.addAction("exportSILXlsx", new DocGrifAbstractAction("EXPORT_XLS_RES_SIF", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // the demo version exports nothing, as every export of the programs
                GRIFMessages msgs = new GRIFMessages();
                if (doc.isExportForbiden(msgs)) {
                    showMessages(appli, msgs);
                    return;
                }
                if (!validateSILPanels()) {
                    return;
                }
                File file = FileChooserUtility.chooserSaveAsFile(appli.getFrame(), "xlsx", null);
                if (file == null) {
                    return;
                }
                List<SSIF> sifs = new ArrayList<SSIF>();
                // Only SSIF logicals are exported; any other logical in this list is skipped. An
                // empty list still reaches the export.
                for (Object log : doc.getLogicalManager().getSubManager(2).logicals(501)) {
                    if (log instanceof SSIF) {
                        sifs.add((SSIF) log);
                    }
                }
                try {
                    SifSheets.exportToFile(sifs, file);
                } catch (Exception e) {
                    Loggeur.log(e);
                    GRIFMessagesBox.showMessages(appli.getFrame(), e);
                }
            }
        });

        // generated data
        actionMap.addAction("updateSILFailureModes", new DocGrifAbstractAction("GLOBAL_FAILURE_MODES_SIL", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // Failure modes, then CCFs, grouped in one command so that a single undo reverts
                // both.
                CmdArray cmds = new CmdArray(doc);
                cmds.add(SCmdUpdateFailureMode.updateAllFailureModes(doc));
                cmds.add(SCmdUpdateCCF.updateAllCCFs(doc));
                run(doc, cmds);
            }
        });
        actionMap.addAction("repairSIL", new DocGrifAbstractAction("MENU_TOOLS_REPAIR", null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                run(doc, new SCmdRepareDocument(doc));
            }
        });
    }

    /** An action showing a panel in its window. */
    private static void addDisplayAction(final Appl appli, GrifActionMap actionMap, String id, String key, final String panelKey) {
        actionMap.addAction(id, new DocGrifAbstractAction(key, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                appli.displayFrame(panelKey);
            }
        });
    }

    /**
     * Checks and saves the values entered in the panels of the SIF shown (architecture and
     * components). A value not valid stops the action (save, change of page...).
     *
     * @return true when the panels are valid
     */
    public static boolean validateSILPanels() {
        // Without an application there is no panel to check, so the action goes on.
        Appl appl = Appl.getAppl();
        if (appl == null) {
            return true;
        }
        for (String key : SIL_TABBED_PANEL_KEYS) {
            ICvtTabbedablePanel panel = appl.getTabbedPanelEdit(key);
            // A panel not created yet, or one that is not a Component, has nothing to check.
            if (!(panel instanceof Component)) {
                continue;
            }
            try {
                // The first invalid panel shows its error and stops the check; panels after it are
                // not checked.
                forceValidation((Component) panel);
            } catch (DialogException e) {
                GRIFMessagesBox.showMessages(appl.getFrame(), e);
                return false;
            }
        }
        return true;
    }

    /** Validates the panels of variables in a component and its children. */
    private static void forceValidation(Component comp) throws DialogException {
        // The search stops at a variable panel: its children are not searched.
        if (comp instanceof SPanelForBDDVariable) {
            // a panel that shows no variable (no SIF shown) has no value to check
            if (((SPanelForBDDVariable) comp).getBDDVAriable() != null) {
                ((SPanelForBDDVariable) comp).forceValidation();
            }
            return;
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                forceValidation(child);
            }
        }
    }

    // -------------------------------------------------------------------
    // Panels
    // -------------------------------------------------------------------

    @Override
    protected String[] getSpecificKeysPanel(boolean tabbedPanel) {
        if (tabbedPanel) {
            return SIL_TABBED_PANEL_KEYS;
        }
        // Tabbed keys first, then the keys shown only in their windows.
        List<String> keys = new ArrayList<String>(Arrays.asList(SIL_TABBED_PANEL_KEYS));
        keys.addAll(Arrays.asList(SIL_EXTERNAL_PANEL_KEYS));
        return keys.toArray(new String[0]);
    }

    /**
     * The common panels of the boolean programs, but the table of system components: the SIL has no
     * such data (its manager defines no type 52, see SLogDefineFactory), its systems are the SIF
     * systems.
     */
    @Override
    protected String[] getCommonKeysPanel(boolean tabbedPanel) {
        List<String> keys = new ArrayList<String>(Arrays.asList(super.getCommonKeysPanel(tabbedPanel)));
        // Removed by equals on the key, since keys are strings.
        keys.remove(PanelInfoSysComps);
        return keys.toArray(new String[0]);
    }

    @Override
    protected JComponent createPanelInfo(String type) {
        // no table of system components in the SIL (see getCommonKeysPanel)
        if (PanelInfoSysComps.equals(type)) {
            // Null creates no panel for this key.
            return null;
        }
        // SIL panels are tried first, so a SIL key never reaches the generic panels.
        JComponent panel = createSILPanelInfo(type, this);
        if (panel != null) {
            return panel;
        }
        if (PANEL_INFO_SRS.equals(type)) {
            SRSTreePanel srs = new SRSTreePanel(this, PropSRS.REQUEST);
            srs.doCreate();
            // Default size of the window of the panel.
            srs.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 600));
            return srs;
        }
        if (type.equals(PanelInfoLaws)) {
            PanelEditLog res = new PanelEditLaw(this, 53);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 400));
            return res;
        }
        if (type.equals(PANEL_INFO_DEGRADED_OPERATION)) {
            PanelEditLog res = new PanelEditDegradedOperation(this, 53);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
            return res;
        }
        return super.createPanelInfo(type);
    }

    /**
     * @param type the key of a panel
     * @param appl the application
     * @return the panel of the SIL for this key, null for another key
     */
    public static JComponent createSILPanelInfo(String type, Appl appl) {
        if (PANEL_INFO_CONTENT.equals(type)) {
            SPanelTabForComponentsOfSIF panel = new SPanelTabForComponentsOfSIF(appl, null);
            // These panels follow the document, page and selection through their listeners. The
            // tables below are set up by init instead.
            registerListeners(panel);
            return panel;
        }
        if (PANEL_INFO_ARCHITECTURE.equals(type)) {
            SArchiPanel panel = new SArchiPanel(appl);
            registerListeners(panel);
            return panel;
        }
        PanelEditLog res;
        if (PANEL_INFO_SENSORS.equals(type)) {
            res = new SPanelEditSensor(appl);
        } else if (PANEL_INFO_SOLVERS.equals(type)) {
            res = new SPanelEditSolver(appl);
        } else if (PANEL_INFO_ACTUATORS.equals(type)) {
            res = new SPanelEditActuator(appl);
        } else if (PANEL_INFO_FAILURE_MODES.equals(type)) {
            res = new SPanelEditFailureMode(appl);
        } else if (PANEL_INFO_BDD_SENSORS.equals(type)) {
            res = new SPanelBDDSensor(appl);
        } else if (PANEL_INFO_BDD_SOLVERS.equals(type)) {
            res = new SPanelBDDSolver(appl);
        } else if (PANEL_INFO_BDD_ACTUATORS.equals(type)) {
            res = new SPanelBDDActuator(appl);
        } else {
            return null;
        }
        // init before the size is set, as for the other tables of this class.
        res.init();
        res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 300));
        return res;
    }

    /** The panel follows the document, the page and the selection. */
    private static void registerListeners(SEventListener panel) {
        panel.registerSIFChangeDocListener();
        panel.registerSIFChangePageListener();
        panel.registerSIFChangeSelectionListener();
    }

    // -------------------------------------------------------------------
    // View
    // -------------------------------------------------------------------

    /**
     * The view of the SIL: it keeps the variable of a SIF selected (a part, a chanel, a
     * component...), shows it selected in the drawing of its SIF, and tells the panels of the SIF
     * about it (property "selection").
     */
    public static class SView extends View implements ViewOneLogSelection {

        private static final long serialVersionUID = 1L;

        /**
         * Any logical, including one without a drawing; then it is only kept and announced.
         */
        private Logical _selection;

        public SView(Appl appl) {
            super(appl);
            _viewBackground = Color.white;
            _viewContour = new Color(0x00, 0x33, 0x66);
        }

        @Override
        public Logical getSelection() {
            return _selection;
        }

        @Override
        public void setSelection(Logical log, boolean grfRequired) {
            Logical old = _selection;
            // The previous variable is deselected in its drawing and that area repainted.
            // Selecting the same logical again skips this step.
            if (old != null && old != log) {
                ToolSIF oldTool = getToolSif(old);
                if (oldTool != null && old instanceof SIL.Doc.SBDDVariable) {
                    oldTool.setSelection((SIL.Doc.SBDDVariable) old, false);
                    addClipArea(oldTool);
                }
            }
            // Stored before the new drawing is marked. getToolSif(null) is null, so a null
            // selection only clears.
            _selection = log;
            ToolSIF tool = getToolSif(log);
            if (tool != null) {
                if (log instanceof SIL.Doc.SBDDVariable) {
                    tool.setSelection((SIL.Doc.SBDDVariable) log, true);
                }
                Document doc = tool.getParentDoc();
                Page page = tool.getParentPage();
                // the SIF is shown on its page
                if (grfRequired && doc != null && page != null && doc.getCurrentPage() != page) {
                    doc.setCurrentPage(page);
                }
                addClipArea(tool);
            }
            repaint();
            // Panels of the SIF listen to "selection". Swing sends no event when old and new are
            // the same non-null object.
            firePropertyChange("selection", old, log);
        }

        /**
         * A click on the SIF selected goes to the current tool: the selection hands a double click
         * to the SIF, which acts on its part under the mouse. Any other click is the view's.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            Document doc = getDocument();
            ToolGraph tg = (doc == null) ? null : doc.getGraphicManager().getSelectedGraph();
            // Default handling applies when no SIF is selected, the document cannot be modified,
            // or there is no current tool.
            if (!(tg instanceof ToolSIF) || !canBeModify(doc, tg) || getCurrentTool() == null) {
                super.mouseClicked(e);
                return;
            }
            // The event is translated before the tool gets it; the tool acts on the part at its
            // position.
            translateMouseEvent(e);
            getCurrentTool().onCreateClick(e, doc);
        }

        /** @return the drawing of the SIF of the variable (null: none) */
        private ToolSIF getToolSif(Logical log) {
            // Only variables of a SIF that belong to a document can have a drawing.
            if (!(log instanceof LogSILBDDVariable) || log.getDoc() == null) {
                return null;
            }
            // A SIF is its own SIF; any other variable gives the SIF it belongs to.
            SSIF sif = (log instanceof SSIF) ? (SSIF) log : ((LogSILBDDVariable) log).getSif();
            if (sif == null) {
                return null;
            }
            ToolGraph tool = log.getDoc().getMediator().getGraph(sif);
            // The graph of the SIF may be another kind of tool, which gives null.
            return (tool instanceof ToolSIF) ? (ToolSIF) tool : null;
        }
    }
}
