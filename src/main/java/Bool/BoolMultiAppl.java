package Bool;

import Bool.Doc.BoolMultiDoc;
import Bool.Law.ArlLawManager;
import Bool.SRS.PropSRS;
import Bool.SRS.SRSTreePanel;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;

import Computation.Bank.BankTreeModel;
import Computation.Bank.BankTreeWithSynthesis;
import Computation.Bank.ResultBankPanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Bloc.BlocApplOptionsCreator;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Dtd.DTDVersions;

import ETree.EAppl;
import ETree.EApplOptionsCreator;
import ETree.Res.ResETree;

import Risk.Computation.AlbiziaEngineManagerRisk;
import Risk.Computation.DResultDisplayer;
import Risk.DAppl;
import Risk.DApplOptionsCreator;
import Risk.Res.ResRisk;

import SIL.BDD.SBDDProvider;
import SIL.BDD.SManagerBDDConnexion;
import SIL.Res.ResSIL;
import SIL.SAppl;
import SIL.SApplOptionsCreator;

import TalveVel.BAppl;
import TalveVel.Doc.BToolBloc;
import TalveVel.Res.ResTalveVel;

import Torsalio.RAppl;
import Torsalio.RApplOptionsCreator;
import Torsalio.Res.ResTorsalio;

import Tree.Res.ResTree;
import Tree.TAppl;

import Bool.Options.BoolOptionsCreator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The multi-model boolean application: one document ({@link BoolMultiDoc}, "*.bool") gathers pages
 * of fault trees, safety functions (SIL), block diagrams, reliability networks, event trees and
 * risk analyses, computed together by the boolean engine (the models refer to each other by
 * boolean references).
 * <p>
 * Each kind of page has its creation mode (the tools of its module): the mode follows the current
 * page. The data tables of all the modules, the SRS and the shared data (parameters, laws, CCF,
 * components) are available.
 */
public class BoolMultiAppl extends ApplAralia
{
	/** Panel of the safety requirement specifications. */
	public static final String PANEL_INFO_SRS = "SRS_REQUIREMENTS";
	/** Panels of the safety functions shown in tabs (content and architecture of the SIF). */
	private static final String[] SIL_TABBED_KEYS = { SAppl.PANEL_INFO_CONTENT, SAppl.PANEL_INFO_ARCHITECTURE };
	/** Tables of the safety functions. */
	private static final String[] SIL_TABLE_KEYS = { SAppl.PANEL_INFO_SENSORS, SAppl.PANEL_INFO_SOLVERS,
			SAppl.PANEL_INFO_ACTUATORS, SAppl.PANEL_INFO_FAILURE_MODES, SAppl.PANEL_INFO_BDD_SENSORS,
			SAppl.PANEL_INFO_BDD_SOLVERS, SAppl.PANEL_INFO_BDD_ACTUATORS };

	/** The types of pages (models), in the order of the modules. */
	private static final int[] MODULE_TYPES = { DataManagerTypes.TREE, DataManagerTypes.SIL, DataManagerTypes.TALVEVEL,
			DataManagerTypes.TORSALIO, DataManagerTypes.ETREE, DataManagerTypes.RISK };

	public static void main(final String[] args)
	{
		run(new BoolMultiAppl(), args);
	}

	@Override
	public String getID()
	{
		return "Bool";
	}

	@Override
	public int getModuleHaspID()
	{
		return 26;
	}

	@Override
	public String getApplIconKey()
	{
		return "Bool.svg";
	}

	@Override
	public String getOpenSuffix()
	{
		return "*.bool";
	}

	/** Base of the flags of the reading of a file of a module, to import it (plus the type of model). */
	public static final int IMPORT_FLAG = 3000;

	/**
	 * @param mngType the type of model of a file of a module
	 * @return the flag of its reading to import it in a multi-model document
	 */
	public static int getImportFlag(final int mngType)
	{
		// For example, type 12 gives the flag 3012, which getImportedType turns back into 12.
		return IMPORT_FLAG + mngType;
	}

	/** @return the type of model read with this flag, -1 for the multi-model documents */
	private static int getImportedType(final int flag)
	{
		// Only flags from 3001 to 3099 mean an import. The value 3000 itself and any other flag
		// read as a multi-model document.
		return flag > IMPORT_FLAG && flag < IMPORT_FLAG + 100 ? flag - IMPORT_FLAG : -1;
	}

	/** The multi-model documents, or the document of a module imported ({@link #getImportFlag(int)}). */
	@Override
	public String getDocType(final int flag)
	{
		// getDocType and getMaxDtdVersion must list the same types, so that an imported file is
		// checked against its own module's DTD and version.
		switch (getImportedType(flag))
		{
			case DataManagerTypes.TREE:
				return DTDVersions.TAPPL;
			case DataManagerTypes.SIL:
				return DTDVersions.SAPPL;
			case DataManagerTypes.TALVEVEL:
				return DTDVersions.BAPPL;
			case DataManagerTypes.TORSALIO:
				return DTDVersions.RAPPL;
			case DataManagerTypes.ETREE:
				return DTDVersions.EAPPL;
			case DataManagerTypes.RISK:
				return DTDVersions.DAPPL;
			default:
				return DTDVersions.MULTIBOOL;
		}
	}

	@Override
	public int getMaxDtdVersion(final int flag)
	{
		switch (getImportedType(flag))
		{
			case DataManagerTypes.TREE:
				return DTDVersions.TAPPL_DTD_VERSION;
			case DataManagerTypes.SIL:
				return DTDVersions.SILAPPL_DTD_VERSION;
			case DataManagerTypes.TALVEVEL:
				return DTDVersions.BAPPL_DTD_VERSION;
			case DataManagerTypes.TORSALIO:
				return DTDVersions.RAPPL_DTD_VERSION;
			case DataManagerTypes.ETREE:
				return DTDVersions.EAPPL_DTD_VERSION;
			case DataManagerTypes.RISK:
				return DTDVersions.DAPPL_DTD_VERSION;
			default:
				return DTDVersions.MULTIBOOL_APPL_DTD_VERSION;
		}
	}

	@Override
	protected String defineDocClassName()
	{
		return BoolMultiDoc.class.getCanonicalName();
	}

	/** The view of the SIL program: it keeps the variable of a SIF selected, for the SIL pages. */
	@Override
	protected View createApplView()
	{
		return new SAppl.SView(this);
	}

	/**
	 * @param mngType the type of model of a page (1 fault tree, 2 SIL, 3 block diagram, 4 network,
	 *        10 event tree, 12 risk analysis)
	 * @return the icon of the pages of this model
	 */
	public static Icon getModulePageIcon(final int mngType)
	{
		switch (mngType)
		{
			case DataManagerTypes.TREE:
				return ResIcon.getIcon("Tree.svg");
			case DataManagerTypes.SIL:
				return ResIcon.getIcon("SIL.svg");
			case DataManagerTypes.TALVEVEL:
				return ResIcon.getIcon("TalveVel.svg");
			case DataManagerTypes.TORSALIO:
				return ResIcon.getIcon("Torsalio.svg");
			case DataManagerTypes.ETREE:
				return ResIcon.getIcon("ETree.svg");
			case DataManagerTypes.RISK:
				return ResIcon.getIcon("Risk.svg");
			default:
				// A type that is not listed gets the icon of this application.
				return ResIcon.getIcon("Bool.svg");
		}
	}

	/**
	 * Checks the panels being edited (the safety functions): a value not valid in one of them
	 * stops the action (save, change of page...).
	 * @return true when the panels are valid
	 */
	public boolean validatePanels()
	{
		// Only the safety function panels are checked here.
		return SAppl.validateSILPanels();
	}

	// -------------------------------------------------------------------
	// Resources, managers, options
	// -------------------------------------------------------------------

	@Override
	protected void defineRessources()
	{
		_resBundlesStringPaths.add(ResTree.RESOURCES);
		_resBundlesStringPaths.add(ResSIL.RESOURCES);
		_resBundlesStringPaths.add(ResTalveVel.RESOURCES);
		_resBundlesStringPaths.add(ResTorsalio.RESOURCES);
		_resBundlesStringPaths.add(ResETree.RESOURCES);
		_resBundlesStringPaths.add(ResRisk.RESOURCES);
		_resBundlesIconsPaths.add("Tree.Res.TreeIconResources");
		_resBundlesIconsPaths.add("SIL.Res.SILIconResources");
		_resBundlesIconsPaths.add("TalveVel.Res.BlocIconResources");
		_resBundlesIconsPaths.add("Torsalio.Res.TorsalioIconResources");
		_resBundlesIconsPaths.add("ETree.Res.EIconResources");
		_resBundlesIconsPaths.add("Risk.Res.RiskIconResources");
		_resBundlesLogPropsPaths.add("Tree.Res.TreeLogPropResources");
		_resBundlesLogPropsPaths.add("TalveVel.Res.TalveVelLogPropResources");
		_resBundlesLogPropsPaths.add("Torsalio.Res.TorsalioLogPropResources");
		_resBundlesLogPropsPaths.add("Risk.Res.RiskLogPropResources");
		_resDocBookPaths.add("Tree.Res.TreeDocbookResources");
		_resDocBookPaths.add("TalveVel.Res.TalveVelDocbookResources");
		_resDocBookPaths.add("Torsalio.Res.TorsalioDocbookResources");
		_resDocBookPaths.add("ETree.Res.EDocbookResources");
		_resDocBookPaths.add("Risk.Res.RiskDocbookResources");
		// The module bundles are added to the lists before the common ones are defined by the
		// superclass.
		super.defineRessources();
	}

	@Override
	protected void defineManager()
	{
		super.defineManager();
		// This law manager is added after the common managers have been set up.
		LawManager.addManager(new ArlLawManager());
		// the component database of the safety functions is shown in the windows of this application
		SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG).setProvider(new SBDDProvider(this));
	}

	@Override
	protected void createOptionsTools()
	{
		super.createOptionsTools();
		TAppl.createTreeOptions(_optionManager);
		SApplOptionsCreator.createApplOptions(_optionManager, _optAppl, _optTools);
		BlocApplOptionsCreator.createApplOptions(_optionManager);
		BoolOptionsCreator.createWithFailureModeOptions(_optionManager, BToolBloc.OPTION_KEY,
				ResTalveVel.OPTION_TAB_020_BLOC, null, null);
		RApplOptionsCreator.createApplOptions(_optionManager, _optTools);
		AraliaOptions.addRiskMatrixOptions(_optionManager, _optTools);
		EApplOptionsCreator.createETreeSpecificApplOptions(_optionManager, _optAppl, _optTools);
		EApplOptionsCreator.createETreeRiskApplOptions(_optionManager, _optAppl, _optTools);
		DApplOptionsCreator.createApplOptions(_optionManager, _optAppl, _optTools);
	}

	/** The risk analyses need the computations with the risk results. */
	@Override
	protected void createComputeManager()
	{
		super.createComputeManager();
		// The risk engine manager is added on top of the engines of the superclass.
		_computeManager.addEngineManager(new AlbiziaEngineManagerRisk());
	}

	/** A new document gets the default risk matrix. */
	@Override
	protected void initNewDoc(final Document doc)
	{
		super.initNewDoc(doc);
		initDocWithMatrixe(doc);
	}

	// -------------------------------------------------------------------
	// Modes: one creation mode by model, following the current page
	// -------------------------------------------------------------------

	/**
	 * @param mngType a type of model
	 * @return the identifier of its creation mode
	 */
	public static String getCreateModeID(final int mngType)
	{
		// The last argument is 0 here, and createModes builds its mode IDs through this method
		// with the same value.
		return CentralizedMode.getModeName(ToolsMode.CREATE_MODE, mngType, 0);
	}

	@Override
	protected void createModes()
	{
		final CentralizedMode modes = getModes();
		for (final int mngType : MODULE_TYPES)
		{
			// One creation mode is made for each entry of MODULE_TYPES, in that order, and each is
			// filled with the tools of its own module.
			final ToolsMode mode = new ToolsMode(getCreateModeID(mngType), "MENU_MODE_EDIT", modes);
			modes.addMode(mode);
			fillModes(mngType, mode);
		}
	}

	/** The tools of the module of the model. */
	private void fillModes(final int mngType, final ToolsMode mode)
	{
		switch (mngType)
		{
			case DataManagerTypes.TREE:
				TAppl.fillModes(mode);
				break;
			case DataManagerTypes.SIL:
				SAppl.fillModes(mode);
				break;
			case DataManagerTypes.TALVEVEL:
				BAppl.fillModes(mode);
				break;
			case DataManagerTypes.TORSALIO:
				RAppl.fillModes(this, mode);
				break;
			case DataManagerTypes.ETREE:
				EAppl.fillModes(mode);
				break;
			case DataManagerTypes.RISK:
				DAppl.fillModes(mode);
				break;
			default:
				break;
		}
	}

	/** The creation mode follows the model of the page. */
	@Override
	protected void changePage()
	{
		super.changePage();
		final Document doc = getDocument();
		if (doc == null || doc.getCurrentPage() == null)
			return;
		final Page page = doc.getCurrentPage();
		final CentralizedMode modes = getModes();
		final ToolsMode current = modes.getMode();
		// A mode that is not a creation mode is kept when the page changes. Only a creation mode,
		// or no mode at all, follows the model of the new page.
		if (current == null || current.isCreateMode())
			modes.setValue(modes.getCreateMode(page.getMngType(), page.getPageType()));
		// The print options are brought into line with the model of the new page.
		if (doc instanceof BoolMultiDoc)
			((BoolMultiDoc) doc).updatePrintOptions(doc.getPrintOptions().getOptionPrintables(), page.getMngType());
		refreshToolBar();
	}

	/** Only the tools of the current mode are shown. */
	@Override
	public void refreshToolBar()
	{
		final ToolsMode current = getModes().getMode();
		if (current == null)
		{
			super.refreshToolBar();
			return;
		}
		final List<ToolsMode> shown = new ArrayList<>();
		shown.add(current);
		// Only the tools of the current mode are passed on, so the toolbar shows a single module
		// at a time.
		refreshToolBar(shown);
	}

	// -------------------------------------------------------------------
	// Actions
	// -------------------------------------------------------------------

	@Override
	protected void createActions()
	{
		super.createActions();
		new BoolMultiActionsCreator(this, _actionMap).createApplActions();
	}

	@Override
	protected ContextualActionsManager createContextualActionManager()
	{
		return new BoolMultiContextualActionsManager(this);
	}

	// -------------------------------------------------------------------
	// Panels
	// -------------------------------------------------------------------

	@Override
	protected String[] getSpecificKeysPanel(final boolean tabbedPanel)
	{
		// A LinkedHashSet drops keys that several modules share and keeps the order of the
		// modules.
		final Set<String> keys = new LinkedHashSet<>();
		keys.addAll(Arrays.asList(TAppl.TREE_SPECIFIC_PANEL_KEYS));
		keys.addAll(Arrays.asList(SIL_TABBED_KEYS));
		// The SIL tables and the SRS panel appear only in the list that is not tabbed.
		if (!tabbedPanel)
			keys.addAll(Arrays.asList(SIL_TABLE_KEYS));
		keys.addAll(Arrays.asList(BAppl.TALVEVEL_SPECIFIC_PANEL_KEYS));
		keys.addAll(Arrays.asList(RAppl.TORSALIO_SPECIFIC_PANEL_KEYS));
		keys.addAll(Arrays.asList(EAppl.ETREE_SPECIFIC_PANEL_KEYS));
		keys.addAll(Arrays.asList(DAppl.RISK_SPECIFIC_PANELS_KEYS));
		if (!tabbedPanel)
			keys.add(PANEL_INFO_SRS);
		return keys.toArray(new String[0]);
	}

	@Override
	protected JComponent createPanelInfo(final String type)
	{
		// The modules are asked in turn and the first panel returned wins. A type known to several
		// modules gets the panel of the earliest one.
		final JComponent sil = SAppl.createSILPanelInfo(type, this);
		if (sil != null)
			return sil;
		JPanel panel = TAppl.createTApplSpecifPanelInfo(type, this);
		if (panel == null)
			panel = BAppl.createBApplSpecifPanelInfo(type, this);
		if (panel == null)
			panel = RAppl.createRApplSpecifPanelInfo(type, this);
		if (panel == null)
			panel = EAppl.createEApplSpecifPanelInfo(type, this);
		if (panel == null)
			panel = DAppl.createDApplSpecifPanelInfo(type, this);
		if (panel != null)
			return panel;

		// The panels of this application are built only when no module has claimed the type.
		if (PANEL_INFO_SRS.equals(type))
		{
			final SRSTreePanel srs = new SRSTreePanel(this, PropSRS.REQUEST);
			srs.doCreate();
			srs.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 600));
			return srs;
		}
		if (type.equals(PanelInfoLaws))
		{
			final PanelEditLog res = new PanelEditLaw(this, 10, 20, 30, 48, 53, 300);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 400));
			return res;
		}
		if (type.equals(PANEL_INFO_DEGRADED_OPERATION))
		{
			final PanelEditLog res = new PanelEditDegradedOperation(this, 10, 20, 30, 48);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
			return res;
		}
		if (type.equals("DLG_EDIT_RESULT_BANK"))
		{
			final ResultBankPanel bank = new ResultBankPanel(this,
					new BankTreeWithSynthesis(new BankTreeModel(), this, new DResultDisplayer()));
			bank.registerDocumentChanging();
			bank.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
			return bank;
		}
		return super.createPanelInfo(type);
	}

	/** The template of the default risk matrix, as the risk analyses. */
	@Override
	protected java.io.File getTotalDefaultTemplate()
	{
		// The template file is looked up in the built-in template directory.
		return new java.io.File(Cvt.Util.File.GrifDirectories.getBuiltInTemplateDir(), "TotalEnergies_risk_matrix.jri");
	}

	/** The tree of templates is shown in the frame. */
	@Override
	protected void initApplFrame(final ApplFrame frame)
	{
		super.initApplFrame(frame);
		// The tree of templates is added after the common setup of the frame.
		addArboTemplate();
	}
}
