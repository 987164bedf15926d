package SIL;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Law.ArlLawManager;
import Bool.Computation.BoolComputeHelper;
import Computation.ComputeManager;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Swing.textComponent.JTextComponentToolTipEvaluator;
import SIL.BDD.BDDProvider;
import SIL.BDD.BDDTableModel;
import SIL.BDD.SManagerBDDConnexion;
import SIL.BDD.SPanelBDD;
import SIL.BDD.SPanelBDDSensor;
import SIL.Cmd.SCmdAddSon;
import SIL.Cmd.SCmdBDDVarChange;
import SIL.Cmd.SCmdCompute;
import SIL.Cmd.SCmdCreateComponent;
import SIL.Cmd.SCmdCreateSSIF;
import SIL.Cmd.SCmdLogModifierInstrumentParameter;
import SIL.Computation.SModelTableResSIFPFD;
import SIL.Doc.ParamsMode;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.LawType;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Export.Xls.Sif.SifSheets;
import SIL.Ihm.SArch.ExistingChanelPanel;
import SIL.Ihm.SArch.SPartPanel;
import SIL.Ihm.SComp.SPanelTab.SPanelTabForComponentsOfSIF;
import SIL.Res.ResSIL;
import SIL.Util.SBDDVariableUtils;
import SIL.Tables.SModelTableSolverWithDelegate;
import SIL.Util.StandardIEC;
import Util.Bean.CvtLong;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SIL: the SIF built, computed (PFD from the periodic test laws, by hand below), its architecture,
 * CCF, components edited, saved and reopened; the tables of the program; the demo limits.
 * <p>
 * A new SIF has one sensor, the solver and one actuator. Sensor and actuator: lambda 1E-6, half
 * dangerous undetected, periodic test T = 8760 h, so F(t) = 1 - exp(-l t) with l = 5E-7; the
 * solver is a constant PFD q = 5E-4. The PFDavg of a function is the mean over [0, T] of its
 * unavailability; with g(y) = (1 - exp(-y)) / y and x = l T, the mean of exp(-k l t) is g(k x).
 */
class SilJobsTest
{
	private static final double X = 5e-7 * 8760;
	private static final double Q = 5e-4;

	private static SAppl __appl;

	interface Job
	{
		void run() throws Exception;
	}

	/** The program works on the event thread (its options assert it). */
	static void onEdt(Job job) throws Exception
	{
		Exception[] err = new Exception[1];
		Error[] fail = new Error[1];
		EventQueue.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (Exception e)
			{
				err[0] = e;
			}
			catch (Error e)
			{
				fail[0] = e;
			}
		});
		if (fail[0] != null)
			throw fail[0];
		if (err[0] != null)
			throw err[0];
	}

	@BeforeAll
	static void startProgram() throws Exception
	{
		onEdt(() -> __appl = ApplStarter.start("SIL", SAppl::new));
	}

	private static double g(double y)
	{
		return (1 - Math.exp(-y)) / y;
	}

	/** A new document with a new SIF, made by the command of the menu "new SIF". */
	private static SSIF newSif()
	{
		Document doc = __appl.selectedNew();
		SCmdCreateSSIF cmd = new SCmdCreateSSIF(doc);
		try
		{
			cmd.firstdo();
		}
		catch (NullPointerException e)
		{
			// without a window the command ends on the selection of the SIF in the view, once
			// the SIF is built
			if (__appl.getView() != null)
				throw e;
		}
		assertNotNull(cmd.getCreatedLog());
		return (SSIF) cmd.getCreatedLog();
	}

	private static SCmdCompute compute(Document doc)
	{
		SCmdCompute cmd = new SCmdCompute(doc, false);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd;
	}

	private static void computeOk(Document doc)
	{
		assertFalse(compute(doc).noEffect(), "computation refused");
	}

	private static SPart sensors(SSIF sif)
	{
		return sif.getPart(SPart.PartID.SENSORS);
	}

	/** Adds a channel to the sensors, as the menu "add a channel" does. */
	private static void addSensorChannel(Document doc, SSIF sif)
	{
		CmdArray cmds = new CmdArray(doc);
		SPartPanel.createSon(doc, cmds, sensors(sif), sensors(sif).getTrueSonsCount());
		doc.addCommandUndo(cmds);
	}

	/**
	 * An actuator added in a new group of the channel of the actuators gets a new ID, as the
	 * actuator of a new channel does.
	 */
	@Test
	void anActuatorAddedInANewGroupGetsANewId() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			SChanel chanel = (SChanel) sif.getPart(SPart.PartID.ACTUATORS).getTrueSonAt(0);
			long last = doc.getLogicalManager().getLastID(500);
			SCmdCreateComponent cmd = new SCmdCreateComponent(doc, SPart.PartID.ACTUATORS, chanel, 1);
			cmd.firstdo();
			SLogComponent actuator = (SLogComponent) ((SComponentGroup) cmd.getCreatedLog()).getTrueSonAt(0);
			assertEquals(last + 1, ((CvtLong) actuator.getProperty("ID")).Long());
		});
	}

	/**
	 * A channel of the solvers that no longer refers to an existing one gets a new solver (the
	 * panel of the existing channels creates it so), as a new channel of the solvers does.
	 */
	@Test
	void aComponentCreatedInAChanelOfTheSolversIsASolver() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			SCmdCreateComponent cmd = new SCmdCreateComponent(sif.getDoc(), SPart.PartID.SOLVERS, solversChanel(sif), 0);
			cmd.firstdo();
			assertTrue(cmd.getCreatedLog() instanceof SLogComponentSolver, String.valueOf(cmd.getCreatedLog()));
		});
	}

	@Test
	void everyTableOfTheProgramHasItsDataTypeInTheSilManager() throws Exception
	{
		onEdt(() -> {
			Document doc = __appl.selectedNew();
			DataManager mng = doc.getLogicalManager();
			List<String> keys = new ArrayList<>();
			for (boolean tabbed : new boolean[] { true, false })
			{
				keys.addAll(Arrays.asList(__appl.getSpecificKeysPanel(tabbed)));
				keys.addAll(Arrays.asList(__appl.getCommonKeysPanel(tabbed)));
			}
			int tables = 0;
			for (String key : keys)
			{
				// the SIF panels follow the view and the component database tables live in the
				// windows of the program (there are none here)
				if (key == null || key.equals(SAppl.PANEL_INFO_CONTENT) || key.equals(SAppl.PANEL_INFO_ARCHITECTURE)
						|| key.startsWith("DLG_BDD_"))
					continue;
				JComponent panel = __appl.createPanelInfo(key);
				if (panel instanceof PanelEditLog && ((PanelEditLog) panel).getModel() instanceof ModelTableLog)
				{
					int type = ((ModelTableLog) ((PanelEditLog) panel).getModel()).getType();
					// what the table asks when a document comes (it failed at start-up for type 52)
					assertDoesNotThrow(() -> mng.isSwitchable(type), key + " shows the type " + type);
					tables++;
				}
			}
			assertTrue(tables >= 8, "tables: " + tables);
		});
	}

	/**
	 * The panel of the content of a SIF (in the window of the program; its view listener needs a
	 * window) names its tabs from the keys of the parts, channels and components it shows: a SIF
	 * drawn (the new-SIF tool runs the command of newSif), then File > New, with no error.
	 */
	@Test
	void theSifPanelNamesItsTabsThenFollowsFileNew() throws Exception
	{
		onEdt(() -> {
			// as the window of the program does (ApplFrame), for the fields of the components
			UIManager.put("JTextComponentToolTipEvaluator", JTextComponentToolTipEvaluator.class);
			SPanelTabForComponentsOfSIF panel = new SPanelTabForComponentsOfSIF(__appl, null);
			panel.registerSIFChangeDocListener();
			SSIF sif = newSif();
			// what the panel does when the SIF is selected in the view
			panel.setBDDVariable(sif, sif.getDoc());
			JTabbedPane tabs = (JTabbedPane) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			assertEquals(3, tabs.getTabCount());
			assertEquals(ResCvt.getString(SPart.PartID.SENSORS.getKey()), tabs.getTitleAt(0));
			assertDoesNotThrow(() -> __appl.selectedNew(), "File > New");
		});
	}

	/**
	 * The panel of a channel of the solvers, as the panel of the content of a SIF makes it: one
	 * solver is shown without tabs.
	 */
	private static SPanelTabForComponentsOfSIF solversChanelPanel()
	{
		UIManager.put("JTextComponentToolTipEvaluator", JTextComponentToolTipEvaluator.class);
		SPanelTabForComponentsOfSIF panel = new SPanelTabForComponentsOfSIF(__appl, new ExistingChanelPanel());
		panel.setAllowNotUseFullTabRemoval(true);
		return panel;
	}

	private static SChanel solversChanel(SSIF sif)
	{
		return (SChanel) sif.getPart(SPart.PartID.SOLVERS).getTrueSonAt(0);
	}

	/**
	 * The panel of a channel of two solvers then given a channel of one solver (as when another
	 * SIF is shown) gives this solver as its selection.
	 */
	@Test
	void theSolversChanelPanelSelectsTheOnlySolverOfTheNextChanel() throws Exception
	{
		onEdt(() -> {
			SSIF first = newSif();
			new SCmdAddSon(first.getDoc(), solversChanel(first), new SLogComponentSolver()).firstdo();
			SPanelTabForComponentsOfSIF panel = solversChanelPanel();
			panel.setBDDVariable(solversChanel(first), first.getDoc());
			SSIF next = newSif();
			panel.setBDDVariable(solversChanel(next), next.getDoc());
			// shown (the panel answers only then)
			panel.addNotify();
			assertSame(solversChanel(next).getTrueSonAt(0), panel.getSelection());
		});
	}

	/**
	 * The panel of a channel of one solver left without channel (as when the channel is removed)
	 * shows no solver any more, under the title of the channel.
	 */
	@Test
	void theSolversChanelPanelLeftWithoutChanelShowsNoSolver() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			SPanelTabForComponentsOfSIF panel = solversChanelPanel();
			panel.setBDDVariable(solversChanel(sif), sif.getDoc());
			assertNotNull(((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
			panel.setBDDVariable(null, sif.getDoc());
			assertEquals(null, ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
			assertEquals(SBDDVariableUtils.getKeyTitle(solversChanel(sif)), panel.getKeyTitle());
		});
	}

	/**
	 * A new SIF's sensor and actuator have no lifetime (an empty field): the panel of the SIF
	 * accepts them, as a save, a compute or a change of page asks it (SAppl.validateSILPanels).
	 */
	@Test
	void theSifPanelAcceptsTheEmptyLifetimeOfANewSif() throws Exception
	{
		onEdt(() -> {
			UIManager.put("JTextComponentToolTipEvaluator", JTextComponentToolTipEvaluator.class);
			SPanelTabForComponentsOfSIF panel = new SPanelTabForComponentsOfSIF(__appl, null);
			SSIF sif = newSif();
			panel.setBDDVariable(sif, sif.getDoc());
			assertDoesNotThrow(panel::forceValidation);
			assertEquals("", String.valueOf(sensors(sif).getAllComponentsRec().get(0)
					.getProperty(SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT)));
		});
	}

	/**
	 * The component database is written from the tables of the components (Sifcomp bdd): each
	 * cell that the database keeps gives its text, the ID of the component first.
	 */
	@Test
	void theSensorsTableGivesTheCellsOfTheComponentDatabase() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			SLogComponent sensor = sensors(sif).getAllComponentsRec().get(0);
			PanelEditLog panel = (PanelEditLog) __appl.createPanelInfo(SAppl.PANEL_INFO_SENSORS);
			((ModelTableLogDocListener) panel.getModel()).refreshDoc(sif.getDoc());
			BDDTableModel model = (BDDTableModel) panel.getModel();
			int row = ((ModelTableLogDocListener) model).indexOf(sensor);
			int id = model.getColumnIndex("ID");
			assertEquals(String.valueOf(sensor.getProperty("ID")), model.convertModelObjectToString(model.getValueAt(row, id), row, id));
			int lambda = model.getColumnIndex("LAMBDA");
			assertEquals("1E-6", model.convertModelObjectToString(model.getValueAt(row, lambda), row, lambda));
		});
	}

	/** The sensors table of a component database of its own, shown by the panel. */
	private static SPanelBDD sensorsDatabasePanel(String id)
	{
		SPanelBDD panel = new SPanelBDDSensor(__appl, id);
		SManagerBDDConnexion.getInstance(id).setProvider(new BDDProvider()
		{
			public SPanelBDD getBDDPanel(Cvt.Appl appl, String idPanel) { return panel; }
			public String getBDDCurrentPath() { return null; }
			public void setBDDCurrentPath(String path) { }
			public boolean isBDDConnected() { return true; }
			public void setBDDConnected(boolean isConnected) { }
			public void setProperty(String key, String identifier, Object value) { }
			public Object getProperty(String key, String identifier) { return null; }
			public Mode getMode() { return Mode.MONO; }
		});
		panel.init();
		return panel;
	}

	/** The combo box of a filter of the tool bar of a database panel, found by one of its values. */
	private static JComboBox<?> filterCombo(java.awt.Container parent, Object value)
	{
		for (java.awt.Component c : parent.getComponents())
		{
			if (c instanceof JComboBox && ((javax.swing.DefaultComboBoxModel<?>) ((JComboBox<?>) c).getModel()).getIndexOf(value) >= 0)
				return (JComboBox<?>) c;
			JComboBox<?> found = c instanceof java.awt.Container ? filterCombo((java.awt.Container) c, value) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** A sensors panel of a database holding a sensor of the source "Exida" made by "Acme". */
	private static SPanelBDD sensorsDatabasePanelWithASensor(String id)
	{
		SPanelBDD panel = sensorsDatabasePanel(id);
		Document bdd = panel.getDocument();
		SLogComponentSensor sensor = new SLogComponentSensor();
		sensor.setDoc(bdd);
		bdd.getLogicalManager().addLogical(sensor);
		sensor.setProperty("DataSource", "Exida");
		sensor.setProperty("Manufacturer", "Acme");
		// as the panel does once the database is read
		panel.modelChanged();
		assertEquals(1, panel.getTable().getRowCount());
		return panel;
	}

	/** Choosing the data source of the sensor keeps it in the table. */
	@Test
	void theDatabasePanelFiltersTheSensorsByTheirDataSource() throws Exception
	{
		onEdt(() -> {
			SPanelBDD panel = sensorsDatabasePanelWithASensor("SilJobsTest.source");
			filterCombo(panel, "Exida").setSelectedItem("Exida");
			assertEquals(1, panel.getTable().getRowCount());
		});
	}

	/** With no data source chosen, the manufacturers of all the sensors are proposed. */
	@Test
	void theDatabasePanelProposesTheManufacturersOfEverySource() throws Exception
	{
		onEdt(() -> {
			SPanelBDD panel = sensorsDatabasePanelWithASensor("SilJobsTest.manufacturer");
			// the choice of the panel is kept in the options of the program
			filterCombo(panel, "Exida").setSelectedItem("");
			assertNotNull(filterCombo(panel, "Acme"));
		});
	}

	/** In the solvers table, a law typed in the safe mode law's cell is the safe mode law. */
	@Test
	void theSolversTableSetsTheSafeModeLawApartFromTheDangerousOne() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			SLogComponent solver = sif.getPart(SPart.PartID.SOLVERS).getAllComponentsRec().get(0);
			solver.setProperty("SafeModeLaw", LawType.LAW_SPEC);
			Object dangerous = solver.getProperty("Law");
			Object safe = solver.getProperty("LawSafe");
			PanelEditLog panel = (PanelEditLog) __appl.createPanelInfo(SAppl.PANEL_INFO_SOLVERS);
			((ModelTableLogDocListener) panel.getModel()).refreshDoc(sif.getDoc());
			SModelTableSolverWithDelegate model = (SModelTableSolverWithDelegate) panel.getModel();
			int row = model.indexOf(solver);
			model.setValueAt(LawManager.getManager("Aralia").createLaw(ArlLawManager.CONSTANT_LAW), row, model.getColumnIndex("LAWSPEC_SAFE"));
			assertNotSame(safe, solver.getProperty("LawSafe"));
			assertSame(dangerous, solver.getProperty("Law"));
		});
	}

	/** In the solvers table, the MTTR column shows the MTTR, not its unit. */
	@Test
	void theSolversTableShowsTheMttrInItsColumn() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			SLogComponent solver = sif.getPart(SPart.PartID.SOLVERS).getAllComponentsRec().get(0);
			PanelEditLog panel = (PanelEditLog) __appl.createPanelInfo(SAppl.PANEL_INFO_SOLVERS);
			((ModelTableLogDocListener) panel.getModel()).refreshDoc(sif.getDoc());
			SModelTableSolverWithDelegate model = (SModelTableSolverWithDelegate) panel.getModel();
			int row = model.indexOf(solver);
			assertEquals(String.valueOf(solver.getTrueProperty("MTTR")),
					String.valueOf(model.getValueAt(row, model.getColumnIndex("MTTR"))));
		});
	}

	/** In the failure modes table, the SIF, component and failure mode columns are read only. */
	@Test
	void theFailureModesTableKeepsItsSifColumnReadOnly() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			PanelEditLog panel = (PanelEditLog) __appl.createPanelInfo(SAppl.PANEL_INFO_FAILURE_MODES);
			((ModelTableLogDocListener) panel.getModel()).refreshDoc(sif.getDoc());
			ModelTableLog model = (ModelTableLog) panel.getModel();
			assertTrue(model.getRowCount() > 0);
			int col = 0;
			while (!ResSIL.getString("GLOBAL_SSIFS").equals(model.getColumnName(col)))
				col++;
			assertFalse(model.isCellEditable(0, col));
		});
	}

	/**
	 * A sensor with a proof test coverage of 90 % put in the developed mode keeps its lambda DU
	 * (1E-6, half dangerous undetected): the coverage is applied on it once, in the laws.
	 */
	@Test
	void theDevelopedModeKeepsTheDangerousUndetectedRate() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			SLogComponentActuSensor sensor = (SLogComponentActuSensor) sensors(sif).getAllComponentsRec().get(0);
			new SCmdLogModifierInstrumentParameter(doc, sensor, SLogComponentActuSensor.PROPERTY_COVERAGE_TEST,
					new FormatLogicals("90")).firstdo();
			new SCmdLogModifierInstrumentParameter(doc, sensor, SLogComponentActuSensor.PROPERTY_PARAMS_MODE,
					ParamsMode.DEVELOPED).firstdo();
			assertEquals("5E-7", String.valueOf(sensor.getProperty(SLogComponentActuSensor.PROPERTY_LAMBDA_DU)));
		});
	}

	/** Two SIF of the same name of 31 characters get two sheets in the export. */
	@Test
	void theExportGivesTwoSheetsToTwoSifOfTheSameLongName() throws Exception
	{
		SSIF[] sif = new SSIF[1];
		onEdt(() -> {
			sif[0] = newSif();
			sif[0].setProperty("Name", "Emergency shutdown of the tank1");
		});
		try (Workbook wb = new XSSFWorkbook())
		{
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
				new SifSheets(sif[0]).export(wb);
				new SifSheets(sif[0]).export(wb);
			});
			assertEquals(2, wb.getNumberOfSheets());
		}
	}

	/** File > Stat names every type it counts from the bundles of the program. */
	@Test
	void theStatisticsNameTheirTypes() throws Exception
	{
		onEdt(() -> {
			DataManager mng = __appl.selectedNew().getLogicalManager();
			for (int type : mng.getTypesForStat())
				assertFalse(mng.getTypeName(type).startsWith("["), mng.getTypeName(type));
		});
	}

	/** Every action that the menu file of the program names is one that the program registers. */
	@Test
	void everyActionOfTheMenuFileIsRegistered() throws Exception
	{
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("run/SIL/SIL.xml"))
				.getElementsByTagName("item");
		List<String> unknown = new ArrayList<>();
		for (int i = 0; i < items.getLength(); i++)
		{
			String action = ((Element) items.item(i)).getAttribute("action");
			if (__appl.getAction(action) == null)
				unknown.add(action);
		}
		assertTrue(items.getLength() > 100 && unknown.isEmpty(), "unknown actions: " + unknown);
	}

	@Test
	void createsAndComputesASif() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			SLogComponent sensor = sensors(sif).getAllComponentsRec().get(0);
			assertTrue(sensor.getFailureModes().stream()
					.anyMatch(fm -> String.valueOf(fm.getLaw()).startsWith("periodic-test (1E-6 * 0.5)")), "failure modes made");

			computeOk(doc);
			double pfd = 1 - (1 - Q) * g(2 * X);
			assertEquals(pfd, sif.getPFDorPFH(), 1e-9);
			assertEquals(1 / pfd, sif.getComputedRRF(), 1e-3);
			assertEquals(2, sif.getComputedSil());
			assertEquals(0, sensors(sif).getHFT());
			assertFalse(sif.isInvalidate(), "results up to date");
		});
	}

	/** Display results: the table of the SIF reads the document kept with the computation. */
	@Test
	void showsTheResultsOfTheSifFromTheDocumentKeptWithTheComputation() throws Exception
	{
		onEdt(() -> {
			Document doc = newSif().getDoc();
			computeOk(doc);
			BDDDefaultCaseAnalysis ca = (BDDDefaultCaseAnalysis) doc.getResultBank().getDisplayedCase();
			Document caDoc = ca.getComputedDoc();
			SModelTableResSIFPFD table = new SModelTableResSIFPFD(__appl, ca);
			table.init();
			table.refreshDoc(caDoc);
			assertEquals(1, table.getRowCount());
			SSIF computed = (SSIF) table.getLogical(0);
			assertTrue(computed.getDoc() == caDoc && caDoc != doc, "the SIF of the computed document");
			assertEquals(1 - (1 - Q) * g(2 * X), computed.getPFDorPFH(), 1e-9);
		});
	}

	@Test
	void votesOfTheSensorsAndArchitectureLimitsOfTheStandards() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			computeOk(doc);
			assertEquals(2, sensors(sif).getMaxSILOfArchitecture(), "IEC 61511 (2016), HFT 0, low demand");

			addSensorChannel(doc, sif);
			// 1oo2: both sensors must fail (no CCF: a warning only)
			StringBuilder formulas = new StringBuilder();
			((BoolComputeHelper) doc.getLogicalManager().getComputeHelper()).printDag(
					ComputeManager.getEngine("arnica"), doc.getDocOptions(), formulas, new StringBuilder(), false);
			assertTrue(formulas.toString().contains("@( 2,[SIF1_SENSORS_CHANEL1, SIF1_SENSORS_CHANEL2] )"), formulas.toString());
			computeOk(doc);
			assertEquals(1 - (1 - Q) * (2 * g(2 * X) - g(3 * X)), sif.getPFDorPFH(), 1e-9);
			assertEquals(1, sensors(sif).getHFT());

			int[] expected = { 3, 2, 2, 3 };
			StandardIEC.IEC[] standards = { StandardIEC.IEC.IEC_61511_2016, StandardIEC.IEC.IEC_61511,
					StandardIEC.IEC.IEC_61508, StandardIEC.IEC.IEC_61508_2H };
			for (int i = 0; i < standards.length; i++)
			{
				doc.getDocOptions().setProperty("Aralia", "StandardIEC", standards[i].name());
				assertEquals(expected[i], sensors(sif).getMaxSILOfArchitecture(), standards[i].name() + ", HFT 1");
			}
			doc.getDocOptions().setProperty("Aralia", "StandardIEC", StandardIEC.IEC.IEC_61511_2016.name());

			// 2oo2: one sensor failed is enough
			new SCmdBDDVarChange(doc, sensors(sif), SPart.PROP_PART_CONFIG_K, new CvtLong(2)).firstdo();
			computeOk(doc);
			assertEquals(1 - (1 - Q) * g(3 * X), sif.getPFDorPFH(), 1e-9);
		});
	}

	@Test
	void commonCauseFactorOfTheSensors() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			addSensorChannel(doc, sif);
			SContextualActionsManager menu = new SContextualActionsManager(__appl);
			// the context menu "CCF between the channels: 5 %, 10 %, without"; the CCF event
			// (beta l, same test) comes on top of each sensor's own failure
			for (int percent : new int[] { 5, 10 })
			{
				menu.getActionCCFBetaPart("MENU_CCF_PART", sensors(sif), percent).actionPerformed(new ActionEvent(doc, 0, ""));
				computeOk(doc);
				double beta = percent / 100.0;
				assertEquals(1 - (1 - Q) * (2 * g((2 + beta) * X) - g((3 + beta) * X)), sif.getPFDorPFH(), 1e-9,
						"beta " + percent + " %");
			}
			menu.getActionCCFBetaPart("MENU_CCF_PART", sensors(sif), -1).actionPerformed(new ActionEvent(doc, 0, ""));
			computeOk(doc);
			assertEquals(1 - (1 - Q) * (2 * g(2 * X) - g(3 * X)), sif.getPFDorPFH(), 1e-9, "without CCF");
		});
	}

	@Test
	void editsAComponentThenSavesAndReopensTheSif() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			addSensorChannel(doc, sif);
			computeOk(doc);
			assertFalse(sif.isInvalidate());
			SLogComponentActuSensor first = (SLogComponentActuSensor) sensors(sif).getAllComponentsRec().get(0);
			SCmdLogModifierInstrumentParameter edit = new SCmdLogModifierInstrumentParameter(doc, first, "Lambda",
					new FormatLogicals("2E-6"));
			edit.firstdo();
			assertEquals("1E-6", String.valueOf(first.getProperty(SLogComponentActuSensor.PROPERTY_LAMBDA_DU)));
			assertTrue(sif.isInvalidate(), "results out of date after the change");
			computeOk(doc);
			assertFalse(sif.isInvalidate());
			// sensors 1oo2 with rates 2l and l: unavailable when both are
			double pfd = 1 - (1 - Q) * (g(3 * X) + g(2 * X) - g(4 * X));
			assertEquals(pfd, sif.getPFDorPFH(), 1e-9);

			File file = new File(ApplStarter.newFolder("sil"), "sif.sil");
			assertTrue(doc.save(file, false));
			assertTrue(__appl.selectedOpen(file, "", false), "reopened");
			Document back = __appl.getDocument();
			assertTrue(back != doc && file.getAbsoluteFile().equals(back.getFile().getAbsoluteFile()));
			SSIF sifBack = (SSIF) back.getLogicalManager().getSubManager(2).iterator(501).next();
			assertEquals(2, sensors(sifBack).getTrueSonsCount());
			computeOk(back);
			assertEquals(pfd, sifBack.getPFDorPFH(), 1e-9);
		});
	}

	@Test
	void demoVersionLimits() throws Exception
	{
		onEdt(() -> {
			SSIF sif = newSif();
			Document doc = sif.getDoc();
			// no export in the demo version: the actions stop before asking for a file (a file
			// chooser can not open here)
			for (String action : new String[] { "exportSILPdf", "exportSILXlsx", "computeFromFolder" })
				assertDoesNotThrow(() -> ((java.awt.event.ActionListener) __appl.getAction(action)).actionPerformed(new ActionEvent(doc, 0, action)), action);

			// two sensors at most
			addSensorChannel(doc, sif);
			computeOk(doc);
			addSensorChannel(doc, sif);
			assertEquals(3, sensors(sif).getAllComponentsRec().size());
			assertTrue(compute(doc).noEffect(), "three sensors computed in the demo version");
			assertFalse(doc.save(new File(ApplStarter.newFolder("sil"), "big.sil"), false));
		});
	}
}
