/*
 * Configures the event tree application by overriding the setup hooks of ApplAralia: resource
 * bundle paths, the view, an extra law manager, a risk matrix compute engine, options, the
 * "create" tool mode, actions, edit panels and the DTD version reported for its documents. Several
 * hooks call super first and then add ETree items, while defineRessources adds its paths before
 * delegating. Panels are resolved by key in a chain: ETree-specific keys first, then three dialog
 * keys, then the inherited factory. defineTool, fillModes, fillActions and
 * createEApplSpecifPanelInfo are static and take the mode or application as a parameter, so they
 * need no EAppl instance.
 */
package ETree;

import Bool.ApplAralia;
import Bool.AraliaOptions;
import Bool.Computation.Riskmatrix.AlbiziaEngineManagerRiskMatrix;
import Bool.Law.ArlLawManager;
import Bool.Tables.PanelEditAcceptability;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;
import Bool.Tables.PanelEditMatrixModel;

import Computation.Bank.BankTreeModel;
import Computation.Bank.BankTreeWithSynthesis;
import Computation.Bank.ResultBankPanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.GrifActionMap;
import Cvt.Action.GrifUIAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.CentralizedMode;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Law.LawManager;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Swing.JTabbedPanelEdits;
import Cvt.View;

import Dtd.DTDVersions;

import ETree.Courbe.RiskMatrixToolCourbe;
import ETree.Doc.EToolInitEvt;
import ETree.Res.ResETree;
import ETree.Tables.EPanelEditBarrierLaw;
import ETree.Tables.EPanelEditConsequence;
import ETree.Tables.EPanelEditConsequenceCoeff;
import ETree.Tables.EPanelEditInitialEvent;
import ETree.Tables.EPanelEditSequence;

import Util.Exception.GrifUIException;
import Util.Logging.Loggeur;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Appl class for Event Tree module
 */
public class EAppl extends ApplAralia {

    /** Panel keys */
    public static final String PanelInfoInitialEvt = "MENU_NET_INIT_EVT"; //$NON-NLS-1$
    public static final String PanelInfoBarrier = "MENU_NET_BARRIER_LAW"; //$NON-NLS-1$
    public static final String PanelInfoSequence = "MENU_NET_SEQUENCE"; //$NON-NLS-1$
    public static final String PanelInfoConsequence = "MENU_NET_CONSEQUENCE"; //$NON-NLS-1$
    public static final String PanelInfoConsequenceCoeff = "MENU_NET_COEFFS"; //$NON-NLS-1$
    public static final String PanelInfoAcceptability = "MENU_ACCEPTABILITIES_LEVEL"; //$NON-NLS-1$
    public static final String PanelInfoMatrixModel = "MENU_MATRIX_MODEL"; //$NON-NLS-1$

    /**
     * getSpecificKeysPanel returns this array whatever its flag. PanelInfoConsequenceCoeff is not
     * in it, so its panel is built only when that key is requested directly.
     */
    public static final String[] ETREE_SPECIFIC_PANEL_KEYS = {
            PanelInfoInitialEvt, 
            PanelInfoBarrier,
            PanelInfoSequence, 
            PanelInfoConsequence, 
            PanelInfoAcceptability, 
            PanelInfoMatrixModel };

    /** Tool's IDs */
    public static final String TOOL_ID_INIT_EVT = "InitialEvt"; //$NON-NLS-1$
    /**
     * Both tool IDs are matched in defineTool with equals, so a null ID falls through to
     * Appl.defineTool.
     */
    public static final String TOOL_ID_RISKMATRIX = "RiskMatrix"; //$NON-NLS-1$

    public static void main(String[] args) {
        // The application is built with the no-argument constructor and handed to the inherited
        // launcher with the command-line arguments.
        run(new EAppl(), args);
    }

    /**
     * ETree paths are appended before super runs, so whatever the base class does with these lists
     * already sees them.
     */
    @Override
    protected void defineRessources() {
        // Ressources de l'appli ETree
        _resBundlesStringPaths.add(ResETree.RESOURCES);
        _resBundlesIconsPaths.add("ETree.Res.EIconResources"); // new resource without
                                                               // extension
        _resDocBookPaths.add("ETree.Res.EDocbookResources"); //$NON-NLS-1$
        super.defineRessources();
    }

    @Override
    protected View createApplView() {
        // Cette methode concerne l'Appli au sens large !
        return new EView(this);
    }

    @Override
    protected void defineManager() {
        // Base managers are set up first, then the ETree law manager is registered in addition to
        // them.
        super.defineManager();        
        LawManager.addManager(new ArlLawManager());
    }

    @Override
    protected void createComputeManager() {
        super.createComputeManager();
        // Runs after super, so the risk matrix engine manager goes into the compute manager the
        // base class set up.
        _computeManager.addEngineManager(new AlbiziaEngineManagerRiskMatrix());
    }

    /** @return The unic Application ID */
    @Override
    public String getID() {
        return "ETree"; //$NON-NLS-1$
    }

    @Override
    public int getModuleHaspID() {
        return 23;
    }

    @Override
    public String getApplIconKey() {
        return "ETree.svg";
    }

    @Override
    protected String defineDocClassName() {
        return "ETree.Doc.EDoc";
    }

    @Override
    protected void initNewDoc(Document doc) {
        super.initNewDoc(doc);
        // Matrix setup runs after the base initialization, so it works on a document the base
        // class has already prepared.
        initDocWithMatrixe(doc);
    }

    @Override
    public String getOpenSuffix() {
        // Glob pattern for files the open dialog offers.
        return "*.jetr"; //$NON-NLS-1$
    }

    /**
     * Creation des Options de l'application
     */
    @Override
    protected void createOptionsTools() {
        super.createOptionsTools();

        // Risk matrix options come first, then the ETree-specific and risk options, then the
        // reticule option, all after the inherited options exist.
        AraliaOptions.addRiskMatrixOptions(_optionManager, _optTools);

        // ETree Options
        EApplOptionsCreator.createETreeSpecificApplOptions(_optionManager, _optAppl, _optTools);
        EApplOptionsCreator.createETreeRiskApplOptions(_optionManager, _optAppl, _optTools);

        // Option Tab : Graph
        OptionItem optReticule = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, //$NON-NLS-1$
                "OPTION_GRAPH_RETICULE", "Display", "Reticule"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        optReticule.setDocDescription("OPTION_DESC_GRAPH_DISPLAY_RETICULE"); //$NON-NLS-1$
        // The reticule option is registered with Boolean.FALSE as its default.
        _optionManager.addOption(optReticule, Boolean.FALSE, true);
    }

    public static ToolGraph defineTool(String toolID) {
        // Unknown IDs reach Appl.defineTool; for example, "Group" in fillModes resolves there.
        if (TOOL_ID_INIT_EVT.equals(toolID))
            return new EToolInitEvt();
        if (TOOL_ID_RISKMATRIX.equals(toolID))
            return new RiskMatrixToolCourbe();
        return Appl.defineTool(toolID);
    }

    public static void fillModes(ToolsMode create) {
        // The cast assumes the inherited factory builds a ToolGroup for "Group"; any other type
        // would throw ClassCastException.
        DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool("Group")); //$NON-NLS-1$

        // The risk matrix tool is registered under its ID with a label key, a second key and an
        // icon sized by ApplFrame.getToolModeSize.
        create.addTool(TOOL_ID_RISKMATRIX, EAppl.defineTool(TOOL_ID_RISKMATRIX), "MENU_NET_RISK_MATRIX", //$NON-NLS-1$
                "Diagramme.Saisie.Matrix", null, //$NON-NLS-1$
                ResIcon.getIcon("MATRIX_RISK", ApplFrame.getToolModeSize()));

        // User tools are added in this sequence; the (String) casts on the null entries pick the
        // String overload of addUserTool.
        create.addUserTool("Select"); //$NON-NLS-1$
        create.addUserTool("Group"); //$NON-NLS-1$
        create.addUserTool((String) null);
        create.addUserTool(EAppl.TOOL_ID_RISKMATRIX);
        create.addUserTool((String) null);
        create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
        create.addUserTool(DefaultToolCreator.getDrawingToolsID());
        create.addUserTool("Picture"); //$NON-NLS-1$
        create.addUserTool("Courbe"); //$NON-NLS-1$
    }

    /**
     * Toolbox creation
     */
    @Override
    protected void createModes() {
        // Builds one ToolsMode named "create", registers it in the central modes, then fills it.
        CentralizedMode modes = getModes();

        ToolsMode create = new ToolsMode("create", "MENU_MODE_EDIT", modes); //$NON-NLS-1$ //$NON-NLS-2$
        modes.addMode(create);

        fillModes(create);
    }

    public static void fillActions(Appl appli, GrifActionMap actionMap) {

        EApplActionsCreator eActions = new EApplActionsCreator(appli, actionMap);
        // All ETree actions come from EApplActionsCreator and are placed in the given map.
        eActions.createApplActions();

    }

    @Override
    protected void createActions() {
        super.createActions();

        // Inherited actions are created first, then the ETree ones are added to the same map.
        fillActions(this, _actionMap);
    }

    @Override
    protected ContextualActionsManager createContextualActionManager() {
        return new EContextualActionsManager(this);
    }

    @Override
    public String[] getKeysExternalPanel() {
        List<String> keys = new ArrayList<String>();
        // Arrays.asList is fixed-size, so the keys are copied into an ArrayList before removal;
        // remove drops only the first matching key and leaves the list as it was if the key is
        // absent.
        keys.addAll(Arrays.asList(super.getKeysExternalPanel()));
        keys.remove("MENU_NET_SYS_COMPS"); //$NON-NLS-1$
        return keys.toArray(new String[0]);
    }

    @Override
    protected String[] getKeysTabbedPanel() {
        List<String> keys = new ArrayList<String>();
        keys.addAll(Arrays.asList(super.getKeysTabbedPanel()));
        // Same filtering as getKeysExternalPanel, applied to the tabbed panel keys.
        keys.remove("MENU_NET_SYS_COMPS"); //$NON-NLS-1$
        return keys.toArray(new String[0]);

    }

    /**
     * @return ETree specific keys
     */
    @Override
    protected String[] getSpecificKeysPanel(boolean external) {
        return ETREE_SPECIFIC_PANEL_KEYS;
    }

    /**
     * Creation des Panneaux au niveau application
     * 
     * @param key
     *            Les cles de recherche des panels
     * @return Le panneau si on le trouve, ou sinon null
     */
    @Override
    protected JComponent createPanelInfo(String key) {

        // On controle les clefs que l'on reconnait
        JComponent res = createEApplSpecifPanelInfo(key, this);
        // A non-null result means the key was ETree-specific, which takes precedence over the
        // inherited handling of the same key.
        if (res != null)
            return res;

        // A null key throws NullPointerException here, and before this in
        // createEApplSpecifPanelInfo.
        if (key.equals("DLG_EDIT_LAWS")) { //$NON-NLS-1$
            res = new PanelEditLaw(this, 48);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 300));//$NON-NLS-1$
        } else if (key.equals("DLG_EDIT_RESULT_BANK")) { //$NON-NLS-1$
            // The result bank panel wraps a fresh BankTreeModel in a tree with synthesis that
            // displays results through EResultDisplayer.
            ResultBankPanel panel = new ResultBankPanel(this, new BankTreeWithSynthesis(new BankTreeModel(), this,
                    new EResultDisplayer()));
            // Registered for document changes before being returned.
            panel.registerDocumentChanging();
            panel.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));//$NON-NLS-1$
            res = panel;
        } else if (key.equals("MENU_NET_DEGRADED_OPERATION")) { //$NON-NLS-1$
            res = new PanelEditDegradedOperation(this, 48);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else
            res = super.createPanelInfo(key);

        return res;
    }

    /**
     * Returns null for any key it does not handle, and createPanelInfo takes that as its cue to
     * continue the chain.
     */
    public static JPanel createEApplSpecifPanelInfo(String key, Appl appli) {

        JPanel res = null;
        // Each edit panel is created, has init called, and gets a default frame size of 550 by 300
        // under "Cvt.Frame.defSize".
        if (key.equals(PanelInfoInitialEvt)) {
            res = new EPanelEditInitialEvent(appli);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else if (key.equals(PanelInfoBarrier)) {
            res = new EPanelEditBarrierLaw(appli);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else if (key.equals(PanelInfoSequence)) {
            res = new EPanelEditSequence(appli);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else if (key.equals(PanelInfoConsequence)) {
            res = new EPanelEditConsequence(appli);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else if (key.equals(PanelInfoAcceptability)) {
            res = new PanelEditAcceptability(appli);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else if (key.equals(PanelInfoMatrixModel)) {
            res = new PanelEditMatrixModel(appli);
            ((PanelEditLog) res).init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));//$NON-NLS-1$
        } else if (key.equals(PanelInfoConsequenceCoeff)) {
            // The coefficient panel gets init but no default frame size property.
            res = new EPanelEditConsequenceCoeff(appli);
            ((EPanelEditConsequenceCoeff) res).init();
        }

        return res;
    }

    @Override
    protected JTabbedPanelEdits createJTabbedPanelEdits() {

        // Anonymous subclass that changes only the leading toolbar buttons.
        return new JTabbedPanelEdits(true) {
            /**
             * Ajout d'un bouton d'action specifique (edition des coefficients de matrice)
             */
            @Override
            protected void addLeadingButtons(JToolBar buttonsBar) {
                super.addLeadingButtons(buttonsBar);
                // A 5-pixel strut goes after the inherited leading buttons and before the
                // coefficient action.
                buttonsBar.add(Box.createVerticalStrut(5));
                try {
                    // A lookup failure is logged rather than rethrown, so the tab panel is still
                    // built; a null action just adds no button.
                    GrifUIAction action = EAppl.this._actionMap.getAction("matrixCoeffEdition"); //$NON-NLS-1$
                    if (action != null) {
                        action.addTo(buttonsBar);
                    }
                } catch (GrifUIException exc) {
                    Loggeur.log(exc);
                }
            }
        };
    }

    @Override
    public int getMaxDtdVersion(int docType) {
        // The docType argument is ignored; every type gets the EDoc maximum, currently 4.
        return DTDVersions.EAPPL_DTD_VERSION;
    }

    @Override
    public String getDocType(int docType) {
        // The docType argument is ignored, and every type maps to the "EDoc" family name.
        return DTDVersions.EAPPL;
    }

}
