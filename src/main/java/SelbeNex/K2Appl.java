/*
 * Configures an application variant on top of OAppl, started from main through Appl.run. It adds
 * its resource bundles, copies a fixed set of model files into the user's library, and names its
 * document class, file suffixes and option changes. It builds a utility mode and a process mode
 * whose tools come from K2ApplToolsModeCreator, plus a simulation mode from QAppl, seeds each new
 * document with one default flow, and registers export strategies. The methods are OAppl
 * overrides; among them only createDataTables calls another, getKeysTabbedPanel.
 */
package SelbeNex;

import SelbeNex.Res.ResSelbeNex;

import Cvt.Appl;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Option.OptionsTools;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.File.GrifDirectories;
import Cvt.Util.Swing.JTabbedPanelEdits;

import Petri12.QAppl;

import Petro.Doc.OLogFlow;
import Petro.Export.Blocs.OExpLogBlocGeneric;
import Petro.Export.Blocs.OExpLogBlocInput;
import Petro.Export.Blocs.OExpLogBlocOutput;
import Petro.Export.Blocs.OExpLogBlocRampUp;
import Petro.Export.Blocs.OExpLogRotatingMachine;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.BStock.OExpLogBlocBStock;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockProcessInput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockProcessOutput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityInput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityOutput;
import Petro.Export.Strategy.StrategyFactory;
import Petro.OAppl;

import Util.Bean.CvtColor;
import Util.Bean.CvtLong;
import Util.File.FileCopyUtility;
import Util.Logging.Loggeur;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class K2Appl extends OAppl {

	public static void main(String[] args) {
		Appl.run(new K2Appl(), args);
	}

	public K2Appl() {
	}

	@Override
	protected void defineRessources() {
		// The three paths are added before super runs, so they sit ahead of any entries the parent
		// appends to the same lists afterwards.
		this._resBundlesStringPaths.add(ResSelbeNex.RESOURCES);
		this._resBundlesIconsPaths.add("SelbeNex.Res.K2IconResources");
		this._resDocBookPaths.add("SelbeNex.Res.K2DocbookResources");
		super.defineRessources();
	}

	@Override
	protected void copyDefaultModels(File biblioDefaultInUserDir) {
		// copy models
		File biblioInInstall = new File(GrifDirectories.getModuleExecutionPath() + File.separator + "../Petro/Models");
		// copy all models used for BStoK
		final String[] bstokModels = { "Generic", "RotatingMachine", "Team", "Spare", "CCF" };
		// Each model's configured "Path" option is cut down to its last path component, and that
		// file name is looked up in Petro/Models one folder above the module execution path.
		for (final String modelID : bstokModels) {
			final String filePath = getDocOptions().getProperty("Path", modelID).toString();
			// Pattern.quote is needed because split takes a regex and a backslash separator would
			// otherwise be read as an escape; with '/' as separator, "lib/Team.jbk" splits into
			// ["lib", "Team.jbk"].
			final String[] childs = filePath.split(Pattern.quote(File.separator));
			// A path with no separator yields a one-element array, so the whole string is used as
			// the file name.
			final String fileName = childs[childs.length - 1];
			final File model = new File(biblioInInstall, fileName);
			try {
				FileCopyUtility.copyFile(model, biblioDefaultInUserDir, false, false);
			} catch (final IOException e) {
				// A failed copy is only logged, and the loop goes on with the next model.
				Loggeur.log(e);
			}
		}
	}

	@Override
	public String getID() {
		return "SelbeNex";
	}

	@Override
	public int getModuleHaspID() {
		return 28;
	}

	@Override
	public String getApplIconKey() {
		return "SelbeNex.svg";
	}

	@Override
	protected String defineDocClassName() {
		return "Petro.Doc.PetroDoc";
	}

	@Override
	public String getOpenSuffix() {
		// The open filter is a semicolon-separated list accepting both jbk2 and jog, while
		// getExtNameDoc names only jbk2.
		return "*.jbk2;*.jog";
	}

	@Override
	public String getExtNameDoc() {
		return "jbk2";
	}

	@Override
	public String getBaseNameDoc() {
		return "BStoK";
	}

	@Override
	protected void createOptionsTools() {
		super.createOptionsTools();
		final OptionsTools optTools = getOptionsTools(2);
		// Removing before defining makes the bstock export option true whatever the parent's
		// createOptionsTools set.
		optTools.removeProperty("Export", "bstock");
		optTools.defineProperty("Export", "bstock", new Boolean(true));
		// None of these four dropped Path keys is among the five models that copyDefaultModels
		// reads.
		optTools.removeProperty("Path", "Torch");
		optTools.removeProperty("Path", "Rampup");
		optTools.removeProperty("Path", "Stat");
		optTools.removeProperty("Path", "Tank");
	}

	@Override
	protected void createModes() {
		final CentralizedMode modes = getModes();
		// mode utility
		final ToolsMode createUtility = new ToolsMode(MODE_UTILITY_ID, "DLG_PAGE_TYPE_UTILITY", modes);
		createUtility.setPgType(MODE_UTILITY);
		modes.addMode(createUtility);
		K2ApplToolsModeCreator.fillModesUtility(createUtility);

		final ToolsMode createProcess = new ToolsMode(MODE_PROCESS_ID, "DLG_PAGE_TYPE_PROCESS", modes);
		createProcess.setPgType(MODE_PROCESS);
		modes.addMode(createProcess);
		K2ApplToolsModeCreator.fillModesProcess(createProcess);

		// The simulation mode is added after the utility and process modes.
		QAppl.createSimulMode(modes);
	}

	@Override
	protected void initNewDoc(Document doc) {
		final DataManager mng = doc.getLogicalManager();
		// The new flow takes the ID one past the last one the manager reports: a last ID of 4
		// gives the flow 5.
		long lastId = mng.getLastID(89);
		final OLogFlow oil = new OLogFlow();
		oil.setDoc(doc);
		oil.setProperty("Name", "defaultFlow");
		oil.setProperty("ID", new CvtLong(++lastId));
		oil.setProperty("Type", OLogFlow.FlowType.OTHER);
		oil.setProperty("Color", new CvtColor(new Color(0x33CC00)));
		mng.addLogical(oil);
	}

	/**
	 * The getter returns this same array instance, not a copy, so any change made through it is
	 * seen by every later caller.
	 */
	static final String[] allKeysExternalPanel = { "MENU_NET_EQUIPMENTS", "MENU_NET_BLOCPI", "MENU_NET_BLOCPO", "MENU_NET_BLOCUI",
			"MENU_NET_BLOCUO", "MENU_NET_GLOBALS", "MENU_NET_TEAM", "MENU_NET_SPARE", "MENU_NET_CCF", "MENU_NET_CONNECTORS",
			"MENU_NET_CONNECTOR_CONV", "MENU_NET_CONNECTOR_DIV", "MENU_NET_CONNECTOR_SEP", "DLG_EDIT_CST", "DLG_EDIT_VAR",
			"DLG_EDIT_TAB_PROFILE", "DLG_EDIT_ATT", "DLG_COMPUTE_TITLE", "GLOBAL_ASSUMPTIONS",
			"GLOBAL_ACTIONS", "DLG_EDIT_RESULT_BANK", "DLG_VIEW_SIMUL" };

	@Override
	public String[] getKeysExternalPanel() {
		return allKeysExternalPanel;
	}

	/**
	 * It holds the same keys as allKeysExternalPanel except DLG_COMPUTE_TITLE, in another order;
	 * its two null entries are passed on to createDataTables as they stand.
	 */
	static final String[] allKeysTabbedPanel = { "DLG_EDIT_RESULT_BANK", "DLG_VIEW_SIMUL", null, "MENU_NET_GLOBALS", "MENU_NET_EQUIPMENTS",
			"MENU_NET_BLOCPI", "MENU_NET_BLOCPO", "MENU_NET_BLOCUI", "MENU_NET_BLOCUO", "MENU_NET_TEAM", "MENU_NET_SPARE",
			"MENU_NET_CCF", "MENU_NET_CONNECTORS", "MENU_NET_CONNECTOR_CONV", "MENU_NET_CONNECTOR_DIV", "MENU_NET_CONNECTOR_SEP",
			null, "DLG_EDIT_CST", "DLG_EDIT_VAR", "DLG_EDIT_TAB_PROFILE", "DLG_EDIT_ATT", "GLOBAL_ASSUMPTIONS",
			"GLOBAL_ACTIONS" };

	@Override
	protected String[] getKeysTabbedPanel() {
		return allKeysTabbedPanel;
	}

	@Override
	protected JTabbedPanelEdits createDataTables() {
		// All tabs are built from the full key list first; the two utility block tabs and the
		// three connector variant tabs are then hidden, not left out.
		final JTabbedPanelEdits tabs = createDataTables(getKeysTabbedPanel());
		tabs.hideTab("MENU_NET_BLOCUI");
		tabs.hideTab("MENU_NET_BLOCUO");
		tabs.hideTab("MENU_NET_CONNECTOR_CONV");
		tabs.hideTab("MENU_NET_CONNECTOR_DIV");
		tabs.hideTab("MENU_NET_CONNECTOR_SEP");
		return tabs;
	}

	@Override
	protected void defineExporter() {
		// Strategies are registered per exported class and export mode. Generic blocks and
		// rotating machines use OExpLogBlocBStock in both modes, input and output blocks get a
		// separate class per mode, and ramp-up blocks are registered for the process mode only.
		final StrategyFactory factory = StrategyFactory.getInstance();
		factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS, new OExpLogBlocBStock());
		factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY, new OExpLogBlocBStock());
		factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS, new OExpLogBlocBStockProcessInput());
		factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY, new OExpLogBlocBStockUtilityInput());
		factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS, new OExpLogBlocBStockProcessOutput());
		factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY, new OExpLogBlocBStockUtilityOutput());

		// Petro
		factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS, new OExpLogBlocBStock());
		factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY, new OExpLogBlocBStock());
		// This matches the tool palettes, where BlocRampUp is offered in the process mode but not
		// in the utility mode.
		factory.register(OExpLogBlocRampUp.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS, new OExpLogBlocBStock());
	}
}
