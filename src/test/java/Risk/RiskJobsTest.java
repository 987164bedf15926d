package Risk;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Law.ArlLawManager;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Law.LawManager;
import Cvt.Logical.Logical;
import ETree.Doc.ELogBarrierLaw;
import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogState;
import Risk.Export.Pdf.DCmdReport;
import Risk.Import.DImportFileHazop;
import Risk.Tables.DModelTableLopa;
import Risk.Tables.DModelTableSilAssignement;

import Util.Bean.CvtBool;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Risk: a HAZOP study imported (states, barriers and links drawn by the program's commands),
 * computed, its LOPA; a barrier edited, the model saved and reopened; the demo limits.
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
}
