package Risk;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Computation.Riskmatrix.CAPointRiskMatrix;
import Bool.Computation.Riskmatrix.RiskMatrixResultTabsPanel;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Ihm.MatrixCoeffPanel;
import Bool.Law.ArlLawManager;
import Bool.Utils.MatrixAcceptabilityUtils;
import Computation.Ihm.CAResultDisplayPanel;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.LawManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.CvtJXTablePanelResult;
import ETree.Doc.ELogBarrierLaw;
import Risk.Box.DPanelResultsMatrice;
import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogState;
import Risk.Export.Pdf.DCmdReport;
import Risk.Import.DImportFileHazop;
import Risk.Tables.DModelTableLopa;
import Risk.Tables.DModelTableSilAssignement;
import Risk.Tables.DModelTableSilAssignement2;
import Risk.Tables.DPanelResVerifER;
import Risk.Res.ResRisk;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtLong;
import Util.Export.Excel.XlsWriter;
import Util.Math.RateUnit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Risk: a HAZOP study imported (states, barriers and links drawn by the program's commands),
 * computed, its LOPA; a barrier edited, the model saved and reopened; the consequence in the risk
 * matrices and the SIL required from a barrier studied; the demo limits.
 * <p>
 * The imported cause happens at w = 1E-3 per hour, each safeguard fails on demand with the
 * probability 0.01: the feared event happens at 1E-3 x 0.01 x 0.01 = 1E-7 per hour (8.76E-4 a
 * year).
 */
class RiskJobsTest
{
	private static DAppl __appl;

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
		onEdt(() -> __appl = ApplStarter.start("Risk", DAppl::new));
	}

	/** Imports a PHA-Pro HAZOP study (cause, consequence, safeguards) in a new document. */
	private static Document importHazop(String... scenarios) throws Exception
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<PHAPro><Node><Deviation>\n");
		for (String scenario : scenarios)
		{
			String[] parts = scenario.split("/");
			xml.append("<Cause Description=\"").append(parts[0]).append("\"><Consequence Description=\"").append(parts[1])
					.append("\">");
			for (int i = 2; i < parts.length; i++)
				xml.append("<Safeguard Description=\"").append(parts[i]).append("\"/>");
			xml.append("</Consequence></Cause>\n");
		}
		xml.append("</Deviation></Node></PHAPro>\n");
		File file = new File(ApplStarter.newFolder("risk"), "hazop.xml");
		Files.writeString(file.toPath(), xml);
		assertTrue(DImportFileHazop.isPHAProXMLFile(file));
		assertTrue(new DImportFileHazop(__appl).importInNewDoc(file));
		return __appl.getDocument();
	}

	private static CmdComputeAlbizia compute(Document doc)
	{
		CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd;
	}

	private static <T extends Logical> List<T> logicals(Document doc, int type, Class<T> cl)
	{
		List<T> list = new ArrayList<>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(type); it.hasNext();)
			list.add(cl.cast(it.next()));
		return list;
	}

	private static Logical byDesc(List<? extends Logical> logs, String desc)
	{
		return logs.stream().filter(l -> desc.equals(l.getProperty(Logical.PROP_DESC))).findFirst().orElse(null);
	}

	private static Logical byName(List<? extends Logical> logs, String name)
	{
		return logs.stream().filter(l -> name.equals(l.getProperty(Logical.PROP_NAME))).findFirst().orElse(null);
	}

	/**
	 * A tank model: a feed surge (2E-4 per hour) overflows the tank through a level alarm (PFD 0.1)
	 * and a high level trip (PFD 0.01) to be studied; the consequence has the risk key 2 in the
	 * matrix SAFETY of a new document and in a 3x3 matrix OWN (1E-3 and 1E-1 a year, classes A, B,
	 * C). Current risk 2E-5 per hour (0.1752 a year), revised risk 2E-7 per hour (1.752E-3 a year).
	 */
	private static Document computedTankModel() throws Exception
	{
		Document doc = importHazop("Feed surge/Tank overflow/Level alarm/High level trip");
		__appl.initDocWithMatrixe(doc);
		ArlLawManager laws = (ArlLawManager) LawManager.getManager("Aralia");
		Logical cause = byDesc(logicals(doc, DLogState.DATA_TYPE, DLogState.class), "Feed surge");
		new CmdLogModifierLawBoolParamCompiler(doc, cause, "Law", laws.createCstLaw(0, 2e-4)).firstdo();
		List<ELogBarrierLaw> barriers = logicals(doc, 48, ELogBarrierLaw.class);
		new CmdLogModifierLawBoolParamCompiler(doc, byDesc(barriers, "Level alarm"), "Law", laws.createCstLaw(0.1)).firstdo();
		Logical trip = byDesc(barriers, "High level trip");
		new CmdLogModifierLawBoolParamCompiler(doc, trip, "Law", laws.createCstLaw(0.01)).firstdo();
		new CmdLogChgDataProperty<CvtBool>(doc, trip, "toStudy", new CvtBool(true)).firstdo();

		// the matrix of one's own, added as the table of the matrix models does
		List<LogAcceptability> levels = logicals(doc, LogAcceptability.DATA_TYPE, LogAcceptability.class);
		Logical ok = byName(levels, "OK"), alarp = byName(levels, "ALARP"), ko = byName(levels, "KO");
		LogMatrixModel own = new LogMatrixModel();
		((CvtLong) own.getProperty("ID")).setValue(doc.getLogicalManager().getLastID(LogMatrixModel.DATA_TYPE) + 1);
		own.setProperty("Name", "OWN");
		own.setProperty("RiskModeSimplified", new CvtBool(true));
		own.setProperty("RiskNames", "A,B,C");
		own.setProperty("FrequenceNames", "Unlikely,Possible,Likely");
		own.setProperty("FrequenceIntervals", "1E-3,1E-1");
		own.setProperty("FrequenceUnit", RateUnit.YEAR_1);
		own.getRiskKey().setId(doc.getLogicalManager().nextIdx());
		FormatLogicals cells = MatrixAcceptabilityUtils.createFormatLogical(List.of(alarp, ko, ko, ok, alarp, ko, ok, ok, alarp));
		cells.setParent(own);
		own.setProperty("MatrixAcceptability", cells);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), own).firstdo();
		cells.attachs();

		LogConsequence csq = logicals(doc, LogConsequence.DATA_TYPE, LogConsequence.class).get(0);
		for (LogMatrixModel matrix : logicals(doc, LogMatrixModel.DATA_TYPE, LogMatrixModel.class))
		{
			FormatLogicals key = new FormatLogicals("2");
			key.setParent(csq);
			new CmdLogModifierFormatLogical(doc, csq, LogConsequence.getPropName(matrix.getRiskKey()), key).firstdo();
		}
		assertFalse(compute(doc).noEffect(), "computation refused");
		return doc;
	}

	/** Row, column, class and colour of the cell of the consequence in the current or revised risk. */
	private static String cell(CaseAnalysisRisk ca, LogMatrixModel matrix, LogConsequence csq, String phase)
	{
		CAPointRiskMatrix pt = ca.getCAPointRiskMatrix(matrix, csq, phase);
		assertNotNull(pt, matrix.getExport() + phase);
		LogAcceptability level = ca.getAcceptability(matrix, csq, phase);
		return LogMatrixModel.makeArrayFromProperty(matrix, "FrequenceNames")[matrix.getFrequenceClass((Double) pt.getValue(0, null))]
				+ "/" + LogMatrixModel.makeArrayFromProperty(matrix, "RiskNames")[matrix.getRiskClass((Double) pt.getValue(1, null))]
				+ "/" + level.getProperty(Logical.PROP_NAME) + "/" + CvtColor.toHTMLString((Color) level.getProperty("Color"));
	}

	/** Frequency (per hour) of the feared event of the current risk. */
	private static double fearedEventFrequency(Document doc, String desc)
	{
		return fearedEventFrequency(doc, desc, DComputeHelper.DAGVAR_PHASE1);
	}

	/** Frequency (per hour) of the feared event in the current risk (phase 1) or the revised risk. */
	private static double fearedEventFrequency(Document doc, String desc, String phase)
	{
		DLogState state = (DLogState) byDesc(logicals(doc, DLogState.DATA_TYPE, DLogState.class), desc);
		CaseAnalysisRisk ca = (CaseAnalysisRisk) doc.getResultBank().getDisplayedCase();
		return DRequirementsDefineUtils.getFrequency(state, ca, doc, phase);
	}

	@Test
	void importsAHazopStudyAndComputesItsLopa() throws Exception
	{
		onEdt(() -> {
			Document doc = importHazop("Pump runaway/Vessel overpressure/Pressure relief valve/High pressure trip");
			List<DLogState> states = logicals(doc, DLogState.DATA_TYPE, DLogState.class);
			assertEquals(2, states.size());
			assertTrue(((DLogState) byDesc(states, "Vessel overpressure")).isER(), "the consequence is the feared event");
			assertFalse(((DLogState) byDesc(states, "Pump runaway")).isER());
			List<ELogBarrierLaw> barriers = logicals(doc, 48, ELogBarrierLaw.class);
			assertEquals(2, barriers.size());
			assertNotNull(byDesc(barriers, "High pressure trip"));

			assertFalse(compute(doc).noEffect(), "computation refused");
			assertEquals(1e-7, fearedEventFrequency(doc, "Vessel overpressure"), 1e-12);
			DModelTableSilAssignement assignment = new DModelTableSilAssignement(__appl,
					(CaseAnalysisRisk) doc.getResultBank().getDisplayedCase());
			assignment.refresh();
			assertEquals(1, assignment.getRowCount());
			assertEquals("8.76E-4", String.valueOf(assignment.getValueAt(0, 4)), "a year");

			DModelTableLopa lopa = new DModelTableLopa(__appl);
			lopa.setDataManager(doc.getLogicalManager());
			lopa.init();
			assertEquals(1, lopa.getRowCount());
			List<String> row = new ArrayList<>();
			for (int c = 1; c < lopa.getColumnCount(); c++)
				row.add(String.valueOf(lopa.getValueAt(0, c)));
			assertEquals("[S1, S2, Barrier1, Barrier2, null, 1.0E-4, 8.76E-4, 8.76E-4]", row.toString());
		});
	}

	@Test
	void importsAHazopStudyWhoseCausesConsequencesAndSafeguardsSitInContainersOfTheDeviation() throws Exception
	{
		onEdt(() -> {
			File file = new File(ApplStarter.newFolder("risk"), "hazop-lists.xml");
			Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<PHAPro><Node><Deviation><Causes><Cause Description=\"Pump runaway\"/></Causes>"
					+ "<Consequences><Consequence Description=\"Vessel overpressure\"/></Consequences>"
					+ "<Safeguards><Safeguard Description=\"Pressure relief valve\"/></Safeguards></Deviation></Node></PHAPro>\n");
			assertTrue(new DImportFileHazop(__appl).importInNewDoc(file));
			Document doc = __appl.getDocument();
			List<DLogState> states = logicals(doc, DLogState.DATA_TYPE, DLogState.class);
			assertEquals(2, states.size());
			assertTrue(((DLogState) byDesc(states, "Vessel overpressure")).isER());
			assertNotNull(byDesc(logicals(doc, 48, ELogBarrierLaw.class), "Pressure relief valve"));
		});
	}

	@Test
	void theLopaTableShowsTheFrequenciesOfAComputationAtOnce() throws Exception
	{
		onEdt(() -> {
			Document doc = importHazop("Pump runaway/Vessel overpressure/Pressure relief valve/High pressure trip");
			// the LOPA table of the window, on the document
			DModelTableLopa lopa = new DModelTableLopa(__appl);
			lopa.init();
			lopa.refreshDoc(doc);
			List<Object> shown = new ArrayList<>();
			lopa.addTableModelListener(e -> shown.add(lopa.getRowCount() == 1 ? lopa.getValueAt(0, lopa.getColumnCount() - 1) : null));
			assertFalse(compute(doc).noEffect(), "computation refused");
			// the last change the table is told of shows the frequency of the feared event (a year)
			assertEquals("8.76E-4", String.valueOf(shown.get(shown.size() - 1)));
			lopa.refreshDoc(null);
		});
	}

	@Test
	void theContextMenuOfTwoBarriersIsTheOneOfTheBarriers() throws Exception
	{
		onEdt(() -> {
			Document doc = importHazop("Pump runaway/Vessel overpressure/Pressure relief valve/High pressure trip");
			// both barriers drawn selected, then a right click
			List<ToolGraph> barriers = new ArrayList<>();
			for (DLogBarrierNode node : logicals(doc, 301, DLogBarrierNode.class))
				barriers.add(doc.getMediator().getGraph(node));
			assertEquals(2, barriers.size());
			assertEquals(DContextualActionsManager.SELECT_BARRIER_MULTI,
					new DContextualActionsManager(__appl).getContextMenuID(barriers).intValue());
		});
	}

	@Test
	void editsABarrierThenSavesAndReopensTheModel() throws Exception
	{
		onEdt(() -> {
			Document doc = importHazop("Pump runaway/Vessel overpressure/Pressure relief valve/High pressure trip");
			ELogBarrierLaw trip = (ELogBarrierLaw) byDesc(logicals(doc, 48, ELogBarrierLaw.class), "High pressure trip");
			ArlLawManager laws = (ArlLawManager) LawManager.getManager("Aralia");
			CmdLogModifierLawBoolParamCompiler edit = new CmdLogModifierLawBoolParamCompiler(doc, trip, "Law", laws.createCstLaw(0.1));
			edit.firstdo();
			assertFalse(edit.noEffect());
			assertFalse(compute(doc).noEffect());
			assertEquals(1e-6, fearedEventFrequency(doc, "Vessel overpressure"), 1e-11);

			File file = new File(ApplStarter.newFolder("risk"), "model.jri");
			assertTrue(doc.save(file, false));
			assertTrue(__appl.selectedOpen(file, "", false), "reopened");
			Document back = __appl.getDocument();
			assertTrue(back != doc && file.getAbsoluteFile().equals(back.getFile().getAbsoluteFile()));
			List<ELogBarrierLaw> barriers = logicals(back, 48, ELogBarrierLaw.class);
			assertEquals("constant 0.1 0.0", String.valueOf(byDesc(barriers, "High pressure trip").getProperty("Law")));
			assertEquals("constant 0.01 0.0", String.valueOf(byDesc(barriers, "Pressure relief valve").getProperty("Law")));
			assertFalse(compute(back).noEffect());
			assertEquals(1e-6, fearedEventFrequency(back, "Vessel overpressure"), 1e-11);
		});
	}

	@Test
	void aBarrierToStudyIsLeftOutOfTheCurrentRisk() throws Exception
	{
		onEdt(() -> {
			Document doc = importHazop("Pump runaway/Vessel overpressure/Pressure relief valve/High pressure trip");
			ELogBarrierLaw trip = (ELogBarrierLaw) byDesc(logicals(doc, 48, ELogBarrierLaw.class), "High pressure trip");
			// the column "to study" of the table of barriers
			CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<CvtBool>(doc, trip, "toStudy", new CvtBool(true));
			cmd.firstdo();
			assertFalse(cmd.noEffect());
			assertEquals(ELogBarrierLaw.BarrierType.TOSTUDY, trip.getBarrierType());
			assertFalse(compute(doc).noEffect());
			// current risk: the relief valve only; revised risk: both barriers
			assertEquals(1e-5, fearedEventFrequency(doc, "Vessel overpressure"), 1e-10);
			assertEquals(1e-7, fearedEventFrequency(doc, "Vessel overpressure", DComputeHelper.DAGVAR_PHASE2), 1e-12);
		});
	}

	@Test
	void theConsequenceIsPlacedInTheRiskMatricesForTheCurrentAndRevisedRisk() throws Exception
	{
		onEdt(() -> {
			Document doc = computedTankModel();
			CaseAnalysisRisk ca = (CaseAnalysisRisk) doc.getResultBank().getDisplayedCase();
			LogConsequence csq = logicals(doc, LogConsequence.DATA_TYPE, LogConsequence.class).get(0);
			List<LogMatrixModel> matrices = logicals(doc, LogMatrixModel.DATA_TYPE, LogMatrixModel.class);
			LogMatrixModel safety = (LogMatrixModel) byName(matrices, "SAFETY"), own = (LogMatrixModel) byName(matrices, "OWN");
			assertEquals("Likely/Very Serious/KO/#cc0000", cell(ca, safety, csq, DComputeHelper.DAGVAR_PHASE1));
			assertEquals("Unlikely/Very Serious/ALARP/#ffcc00", cell(ca, safety, csq, DComputeHelper.DAGVAR_PHASE2));
			assertEquals("Likely/C/KO/#cc0000", cell(ca, own, csq, DComputeHelper.DAGVAR_PHASE1));
			assertEquals("Possible/C/KO/#cc0000", cell(ca, own, csq, DComputeHelper.DAGVAR_PHASE2));

			// the panel of the results draws the point of each phase in each matrix
			DPanelResultsMatrice panel = new DPanelResultsMatrice(doc, ca, ca.getComputedDoc());
			panel.doCreate();
			JTabbedPane tabs = (JTabbedPane) panel.getComponent(0);
			assertEquals(2, tabs.getTabCount());
			for (int i = 0; i < tabs.getTabCount(); i++)
			{
				XYPlot plot = ((ChartPanel) tabs.getComponentAt(i)).getChart().getXYPlot();
				assertEquals(1, plot.getDataset(0).getItemCount(0), tabs.getTitleAt(i) + " current risk");
				assertEquals(1, plot.getDataset(1).getItemCount(0), tabs.getTitleAt(i) + " revised risk");
			}
		});
	}

	@Test
	void theResultBoxOfAComputationWithABarrierStudiedShowsItsTabs() throws Exception
	{
		onEdt(() -> {
			Document doc = computedTankModel();
			// the tabs of the box opened at the end of the computation; the barrier studied turns
			// the scales on, which the PFD and the PFH have only
			RiskMatrixResultTabsPanel tabs = new RiskMatrixResultTabsPanel(doc,
					(CaseAnalysisRisk) doc.getResultBank().getDisplayedCase());
			tabs.doCreate();
			assertDoesNotThrow(tabs::copyToCtrl);
		});
	}

	@Test
	void theResultTableShowsEveryRowOfTheValueChosenInItsList() throws Exception
	{
		onEdt(() -> {
			// the frequency of each consequence in each phase, listed by frequency
			DefaultTableModel model = new DefaultTableModel(new Object[][] { { 1e-4, "Phase 1" }, { 1e-4, "Phase 2" },
					{ 2e-4, "Phase 1" } }, new Object[] { "Frequency", "Phase" });
			CAResultDisplayPanel panel = new CAResultDisplayPanel(model);
			panel.setTableModel(model);
			panel.setPrimaryColumn(0);
			assertEquals(2, tablePanel(panel).getTable().getRowCount());
		});
	}

	private static CvtJXTablePanelResult tablePanel(Container container)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof CvtJXTablePanelResult)
				return (CvtJXTablePanelResult) c;
			if (c instanceof Container && tablePanel((Container) c) != null)
				return tablePanel((Container) c);
		}
		return null;
	}

	@Test
	void theSilAssignmentGivesTheSilRequiredFromTheBarrierStudied() throws Exception
	{
		onEdt(() -> {
			Document doc = computedTankModel();
			DModelTableSilAssignement2 table = new DModelTableSilAssignement2(__appl,
					(CaseAnalysisRisk) doc.getResultBank().getDisplayedCase());
			assertEquals(1, table.getRowCount());
			List<String> row = new ArrayList<>();
			for (int c = 0; c < table.getColumnCount(); c++)
				row.add(String.valueOf(table.getValueAt(0, c)));
			// frequencies a year; objective of the column of the risk key in SAFETY
			assertEquals("[Barrier2, S2, S1, 0.1752, 0.1752, 1E-4, 1752, SIL 3, 0]", row.toString());
		});
	}

	@Test
	void removesTheCoefficientSelectedInTheSortedTableOfTheMatrixModel() throws Exception
	{
		onEdt(() -> {
			// the coefficients of a matrix model as its box shows them, the risk table sorted by name
			LogMatrixModel matrix = new LogMatrixModel();
			matrix.setRiskCoeffs(new ArrayList<>(List.of(new MatrixCoeff(matrix, 1, "Zone", "", MatrixCoeff.CoeffType.RISK),
					new MatrixCoeff(matrix, 2, "Age", "", MatrixCoeff.CoeffType.RISK))));
			MatrixCoeffPanel panel = new MatrixCoeffPanel();
			panel.initModel(null, matrix);
			panel.copyToCtrl();
			List<Component> found = new ArrayList<>();
			components(panel, found);
			JTable risks = (JTable) found.stream().filter(c -> c instanceof JTable).findFirst().orElseThrow();
			risks.getRowSorter().toggleSortOrder(0);
			assertEquals("Age", risks.getValueAt(0, 0).toString());
			// "Age" selected, then the remove button of the table (its second button)
			risks.setRowSelectionInterval(0, 0);
			((JButton) found.stream().filter(c -> c instanceof JButton).skip(1).findFirst().orElseThrow()).doClick();
			assertEquals("[Zone]", panel.getCoeffRisk().toString());
		});
	}

	private static void components(Container parent, List<Component> found)
	{
		for (Component c : parent.getComponents())
		{
			found.add(c);
			if (c instanceof Container)
				components((Container) c, found);
		}
	}

	@Test
	void demoVersionLimits() throws Exception
	{
		onEdt(() -> {
			// no report in the demo version: the command stops before its dialog (none can open
			// here)
			Document small = importHazop("Pump runaway/Vessel overpressure/Pressure relief valve");
			assertDoesNotThrow(() -> new DCmdReport(small).firstdo());

			// five states at most
			Document doc = importHazop("Pump runaway/Vessel overpressure/Relief valve", "Valve closed/Line rupture/Trip",
					"Cooling lost/Runaway reaction/Quench");
			assertEquals(6, logicals(doc, DLogState.DATA_TYPE, DLogState.class).size());
			assertTrue(compute(doc).noEffect(), "six states computed in the demo version");
			assertFalse(doc.save(new File(ApplStarter.newFolder("risk"), "big.jri"), false));
		});
	}

	@Test
	void exportsTheFearedEventsTableWithItsGroupTitlesToExcel() throws Exception
	{
		onEdt(() -> {
			computedTankModel();
			// the feared events window: one column under the current risk, one under the revised risk
			DPanelResVerifER panel = new DPanelResVerifER(__appl);
			panel.init();
			File file = new File(ApplStarter.newFolder("risk"), "feared.xlsx");
			XlsWriter writer = new XlsWriter(file);
			writer.startWorkbook();
			writer.createWorksheet("Feared events", panel.getTable(), "", 1.0, 1, 1, true);
			writer.write(false);
			try (Workbook wb = new XSSFWorkbook(new FileInputStream(file)))
			{
				Sheet sheet = wb.getSheetAt(0);
				List<String> titles = new ArrayList<>();
				sheet.getRow(1).forEach(c -> titles.add(c.toString()));
				assertTrue(titles.contains(ResRisk.getString("DLG_RESULT_REVISED_RISK")), titles.toString());
			}
		});
	}
}
