/*
 * Drives the SelbeNex program through its own palette tools, tables and commands in JUnit tests.
 * One program instance is started once and kept in __appl. Each test asks it for a new document,
 * places nodes with palette tools, links them and ticks the output's flow column, then exports,
 * computes or saves and rereads. place and links work on the logical nodes behind the drawn
 * graphics, which they reach through the document's mediator. export runs the Petri12 export
 * command in memory, and define reads a named item's formula back from the resulting QDoc.
 */
package SelbeNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.Graphic.ToolLink;
import Cvt.Import.DocumentProvider;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;

import Petri12.QDoc;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Petri12.Doc.QLogTabProfils;
import Petro.Cmd.OCmdComputeMoca;
import Petro.Cmd.OCmdCreateTabProfils;
import Petro.Cmd.OCmdExportToPetriFile;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.LogProp.OTabProfile;
import Util.Time.ComputationTimeUtil;
import Petro.Doc.PetroDoc;
import Petro.Doc.OComponent;
import Petro.Doc.OLogFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportPetri12;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockProcessInput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockProcessOutput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityInput;
import Petro.Export.Strategy.StrategyFactory;
import Petro.OAppl;
import Petro.OApplToolsModeCreator;
import Petro.Tables.OModelTableBlocProcessOutput2;

import Util.Logging.GRIFMessages;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SelbeNex: production networks in "BStock" mode, exported to Petri12 with the BStock strategies, saved and reopened. */
class SelbeNexJobsTest
{
	/**
	 * Set once by startProgram and read by mode, observe and the tests, so every document the
	 * tests create lives in this one program.
	 */
	private static K2Appl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// the program copies its prototype models (run/Petro/Models) into the user's folder at its
		// first start without replacing those there: start from the models of run/
		File[] versions = new File(System.getProperty("user.home"), "GRIF").listFiles();
		// listFiles returns null when the GRIF folder is absent or unreadable; the empty array
		// turns the loop into a no-op instead of a NullPointerException.
		for (File version : versions == null ? new File[0] : versions)
		{
			// Only direct entries of each version's SelbeNex/.models folder are deleted, and the
			// boolean result of each delete is not checked.
			File[] models = new File(version, "SelbeNex/.models").listFiles();
			// Same null guard as above, for a version folder that has no models folder.
			for (File model : models == null ? new File[0] : models)
				model.delete();
		}
		// Must run after the deletions, since the program's first start is what copies the models.
		__appl = ApplStarter.start("SelbeNex", K2Appl::new);
	}

	static ToolsMode mode(String id)
	{
		// Every tool used by the helpers below is looked up through this, by mode id and then by
		// tool id.
		return __appl.getModes().getMode(id);
	}

	static LogNode place(Document doc, String modeId, String toolId, double x, double y)
	{
		// The tool is the mode's shared prototype, so the coordinates set here stay on it after
		// the call.
		ToolNode proto = (ToolNode) mode(modeId).getTool(toolId);
		// Fails the test with the tool id as its message when the mode has no such tool.
		assertNotNull(proto, toolId);
		proto.setCoord(x, y);
		// create adds the graphic node to doc, and the mediator then maps it back to its logical
		// node.
		ToolNode node = (ToolNode) proto.create(doc);
		return (LogNode) doc.getMediator().getLogical(node);
	}

	static void links(Document doc, String modeId, LogNode... nodes)
	{
		// Links consecutive pairs: for nodes a, b, c it draws a->b then b->c, and fewer than two
		// nodes draw nothing.
		for (int i = 0; i + 1 < nodes.length; i++)
		{
			ToolLink proto = (ToolLink) mode(modeId).getTool(OApplToolsModeCreator.TOOL_ID_SERIAL_LINK);
			// Both ends are set on the shared prototype before it is checked and created.
			proto.setConnect((ToolNode) doc.getMediator().getGraph(nodes[i]), (ToolNode) doc.getMediator().getGraph(nodes[i + 1]));
			GRIFMessages msgs = new GRIFMessages();
			// A pair the tool refuses fails the test with the tool's messages instead of producing
			// a link.
			assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
			proto.create(doc);
		}
	}

	static TreeSet<String> names(Document doc, int... types)
	{
		// A sorted set makes two documents comparable whatever the iteration order; duplicate
		// names collapse into one entry.
		TreeSet<String> res = new TreeSet<>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(types); it.hasNext();)
			res.add(String.valueOf(it.next().getProperty("Name")));
		return res;
	}

	static void observe(Document doc, LogNode out)
	{
		// Builds the output-blocks table on the shared program; the column count and names are
		// read only after init, changeDoc and fireTableStructureChanged.
		OModelTableBlocProcessOutput2 t = new OModelTableBlocProcessOutput2(__appl);
		t.init();
		t.changeDoc(doc);
		t.fireTableStructureChanged();
		for (int c = 0; c < t.getColumnCount(); c++)
			if (t.getColumnName(c).startsWith("defaultFlow - ") && t.getColumnClass(c) == Boolean.class)
				t.setValueAt(Boolean.TRUE, t.indexOf(out), c);
	}

	static QDoc export(Document doc)
	{
		OCmdExportToPetriFile cmd = new OCmdExportToPetriFile(doc);
		// File export and the wait box are both turned off before firstdo runs the command.
		cmd.setExportToFile(false);
		cmd.setWithWaitingBox(false);
		cmd.firstdo();
		// A null QDoc fails the test here, so callers can use the result without checking it.
		assertNotNull(cmd.getQDoc(), "export failed");
		return cmd.getQDoc();
	}

	static String define(QDoc q, int type, String name)
	{
		// Looks the item up by type and name; a missing item fails the test with its name.
		Logical log = q.getLogicalManager().findByName(type, name);
		assertNotNull(log, name);
		// Returns the Args property for type 105 and Define for every other type, as text.
		return String.valueOf(log.getProperty(type == 105 ? "Args" : "Define"));
	}

	@Test
	void aNewDocumentIsABStockNetworkWithItsOwnPalettesAndOptions() throws Exception
	{
		PetroDoc doc = (PetroDoc) __appl.selectedNew();
		assertTrue(doc.isBStockMode());
		assertFalse(doc.isFlexMode());
		assertEquals("jbk2", doc.getExtNameDoc());
		// one flow, of no given kind
		Logical flow = doc.getLogicalManager().get(89, 0);
		assertEquals("defaultFlow", flow.getProperty("Name"));
		assertEquals(OLogFlow.FlowType.OTHER, flow.getProperty("Type"));
		assertEquals(1, doc.getLogicalManager().size(89));
		// the export is fixed to BStock, the flare, ramp-up, statistics and tank models are not offered
		assertEquals(Boolean.TRUE, doc.getDocOptions().getProperty("Export", "bstock"));
		// Each of the four option paths must be unset, and the path name is the failure message.
		for (String path : new String[] { "Torch", "Rampup", "Stat", "Tank" })
			assertNull(doc.getDocOptions().getProperty("Path", path), path);
		assertNotNull(doc.getDocOptions().getProperty("Path", "RotatingMachine"));
		// process and utility pages: their own inputs and outputs; the separator only on process pages
		ToolsMode process = mode(OAppl.MODE_PROCESS_ID), utility = mode(OAppl.MODE_UTILITY_ID);
		assertEquals(1000, process.getPgType());
		assertEquals(1001, utility.getPgType());
		assertNotNull(process.getTool(OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT));
		assertNotNull(process.getTool(OApplToolsModeCreator.TOOL_ID_CONNECTOR_SEP));
		assertNull(utility.getTool(OApplToolsModeCreator.TOOL_ID_CONNECTOR_SEP));
		assertNull(utility.getTool(OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT));
		assertNotNull(utility.getTool(OApplToolsModeCreator.TOOL_ID_UTILITY_INPUT));
		assertNull(process.getTool(OApplToolsModeCreator.TOOL_ID_UTILITY_INPUT));
	}

	@Test
	void exportsWithTheBStockStrategies() throws Exception
	{
		PetroDoc doc = (PetroDoc) __appl.selectedNew();
		LogNode in = place(doc, OAppl.MODE_PROCESS_ID, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode out = place(doc, OAppl.MODE_PROCESS_ID, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		links(doc, OAppl.MODE_PROCESS_ID, in, out);
		// The output's flow column is ticked before the strategy checks and the export.
		observe(doc, out);
		// a process page exports in the BStock process way, with the program's strategies for inputs and outputs
		assertEquals(OComponentExportPetri12.ExportMode.BSTOCK_PROCESS, OExportPetri12.getExportMode((OComponent) in));
		StrategyFactory strategies = StrategyFactory.getInstance();
		// The same input exporter gives a different strategy class for each export mode: process
		// here, and utility two lines below.
		assertTrue(strategies.getExporter(((OComponent) in).getPetri12Exporter(), OComponentExportPetri12.ExportMode.BSTOCK_PROCESS) instanceof OExpLogBlocBStockProcessInput);
		assertTrue(strategies.getExporter(((OComponent) out).getPetri12Exporter(), OComponentExportPetri12.ExportMode.BSTOCK_PROCESS) instanceof OExpLogBlocBStockProcessOutput);
		assertTrue(strategies.getExporter(((OComponent) in).getPetri12Exporter(), OComponentExportPetri12.ExportMode.BSTOCK_UTILITY) instanceof OExpLogBlocBStockUtilityInput);

		QDoc q = export(doc);
		// BStock flows are scalars, one a flow; with no quantity given they are constant (0) and become constants
		assertEquals("Bout1_K_1_", define(q, 100, "Bout1_defaultFlow"));
		assertEquals("0.0", String.valueOf(q.getLogicalManager().findByName(101, "Bout1_K_1_").getProperty("Init")));
		assertNull(q.getLogicalManager().findByName(105, "Bout1_K"));
	}

	/** A new document: input -> rotating machine -> output, the output's flow observed. */
	static LogNode[] plant(PetroDoc doc)
	{
		// Same placement as in exportsWithTheBStockStrategies, with a machine from
		// ROTATING_GENERIC_STD between input and output; links draws in->m, then m->out.
		LogNode in = place(doc, OAppl.MODE_PROCESS_ID, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode m = place(doc, OAppl.MODE_PROCESS_ID, "ROTATING_GENERIC_STD", 150, 100);
		LogNode out = place(doc, OAppl.MODE_PROCESS_ID, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		links(doc, OAppl.MODE_PROCESS_ID, in, m, out);
		observe(doc, out);
		// The order in, m, out is what computesTheMeanProductionOfARotatingMachineWithMoca relies
		// on when it indexes plant[0], plant[1] and plant[2].
		return new LogNode[] { in, m, out };
	}

	@Test
	void exportsARotatingMachineWithItsPrototypeNet() throws Exception
	{
		PetroDoc doc = (PetroDoc) __appl.selectedNew();
		plant(doc);
		QDoc q = export(doc);
		// the machine's prototype net pasted under its name, up at the start
		assertTrue(names(q, 3).containsAll(List.of("RM1_Work", "RM1_FS_C")), names(q, 3).toString());
		assertTrue(names(q, 4).containsAll(List.of("RM1_Failure", "RM1_End_Repair")), names(q, 4).toString());
		assertEquals("1", String.valueOf(q.getLogicalManager().findByName(3, "RM1_Work").getProperty("Init")));
		// BStock flows: the machine passes what its input gives, up to its capacity while it works
		assertEquals("ite(RM1_state == 0, RM1_Nk, 0.0)", String.valueOf(((Logical) q.getLogicalManager().findByName(100, "RM1_Ak")).getFLProperty("Define").getFormatedText()));
		// Removing all spaces makes the comparison independent of how the exporter spaces the
		// formula.
		assertEquals("min(Bin1_K_1_,RM1_Ak)", define(q, 100, "RM1_K_1_").replace(" ", ""));
		assertEquals("RM1_K_1_", define(q, 100, "Bout1_K_1_"));
		assertEquals("100.0", String.valueOf(q.getLogicalManager().findByName(101, "RM1_Nk").getProperty("Init")));
	}

	@Test
	void computesTheMeanProductionOfARotatingMachineWithMoca() throws Exception
	{
		// input (100) -> machine failing at lambda = 0.01 /h, repaired in 50 h -> output (asking 100), one year
		double lambda = 0.01, mu = 1 / 50.0;
		PetroDoc doc = (PetroDoc) __appl.selectedNew();
		// The 2000 histories are the figure used in the standard-deviation estimate below.
		doc.getDocOptions().setProperty("Moca", "NbrHistory", Long.valueOf(2000));
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "1", "1"));
		// A FLOWS profile named Prod with arguments 0 and 100; CmdLogDataAdd adds it to the
		// document so that nodes can refer to it.
		QLogTabProfils prof = OCmdCreateTabProfils.createLogical(doc.getLogicalManager(), "Prod", 1, QLogTabProfils.ProfilsType.FLOWS);
		List<FormatLogicals> args = new ArrayList<>();
		args.add(new FormatLogicals("0"));
		args.add(new FormatLogicals("100"));
		prof.setProperty("Args", args);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), prof).firstdo();
		LogNode[] plant = plant(doc);
		for (LogNode n : new LogNode[] { plant[0], plant[2] })
			n.setProperty(OTabProfile.PROP_PROFILES, new OTabProfile(FormatLogicals.createUnAttachedFormatLogicals(prof, null), new FormatLogicals("1.0")));
		plant[1].setProperty(OLogRotatingMachine.PROP_LAMBDA_C, new FormatLogicals(String.valueOf(lambda)));
		// The MTTR is given as 1 / mu, which is 50 here.
		plant[1].setProperty(OLogRotatingMachine.PROP_MTTR_C, new FormatLogicals(String.valueOf(1 / mu)));

		// the program's compute command on a case of its Moca engine (as a batch: no wait box)
		CaseAnalysis ca = ComputeManager.getEngine("moca").createEmptyCaseAnalysis("batch");
		ca.setName("Test");
		// The case takes a copy of the document options, including the histories and times set
		// above, and then multiprocessing is turned off on the case alone.
		ca.getParams().copy(doc.getDocOptions(), false);
		ca.getParams().setProperty("Moca", "MultiProc", Boolean.FALSE);
		// The window and the case are null here; the case is supplied by setCACompute instead.
		OCmdComputeMoca cmd = new OCmdComputeMoca(doc, (Window) null, (CaseAnalysis) null);
		cmd.setCACompute(ca);
		cmd.setUpdateOptionsFromDoc(false);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		OMocaCaseAnalysis res = (OMocaCaseAnalysis) cmd.getCACompute();
		// The warnings are the failure message if the engine reports an error.
		assertFalse(res.withError(), String.valueOf(res.getWarnings()));
		// the mean production at the end of the year: 100 mu / (lambda + mu) = 66.7 (standard deviation
		// of the mean of 2000 histories: 100 sqrt(2/9) / sqrt(2000) = 1.05)
		OLogFlow flow = (OLogFlow) doc.getLogicalManager().findByName(89, "defaultFlow");
		// 100 * 0.02 / (0.01 + 0.02) = 66.67; the tolerance of 3.5 is about 3.3 times the 1.05
		// standard deviation.
		assertEquals(100 * mu / (lambda + mu), res.getMeanProd(plant[2], flow), 3.5);
	}

	@Test
	void savesAndReopensAJbk2() throws Exception
	{
		PetroDoc doc = (PetroDoc) __appl.selectedNew();
		LogNode in = place(doc, OAppl.MODE_PROCESS_ID, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode m = place(doc, OAppl.MODE_PROCESS_ID, "ROTATING_GENERIC_STD", 150, 100);
		LogNode out = place(doc, OAppl.MODE_PROCESS_ID, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		links(doc, OAppl.MODE_PROCESS_ID, in, m, out);
		observe(doc, out);
		// The jbk2 extension matches getExtNameDoc from the first test.
		File file = new File(ApplStarter.newFolder("selbenex"), "plant.jbk2");
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		// A null document fails the test with the reader's messages.
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		assertTrue(((PetroDoc) back).isBStockMode());
		assertEquals(names(doc, 0), names(back, 0));
		assertEquals(3, back.getLogicalManager().size(20));
		// The machine is looked up again by the name it had before saving.
		Logical m2 = back.getLogicalManager().findByName(80, (String) m.getProperty("Name"));
		assertNotNull(m2);
		assertEquals(m.getProperty("EngineType"), m2.getProperty("EngineType"));
		// Bin1 and Bout1 are the names given to the input and the output; the links must survive
		// the round trip.
		assertEquals("Bin1", ((LogNode) m2).getPreviousNodes().get(0).getProperty("Name"));
		assertEquals("Bout1", ((LogNode) m2).getNextNodes().get(0).getProperty("Name"));
		// The reopened output keeps exactly one computed flow.
		assertEquals(1, ((OLogBlocProcessOutput) back.getLogicalManager().findByName(20, "Bout1")).getComputedFlow().size());
	}
}
