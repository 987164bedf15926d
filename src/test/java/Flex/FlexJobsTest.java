package Flex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.File.GrifDirectories;

import Flex.Doc.ULogConnectGeneric;
import Flex.Doc.ULogConnectIdentity;
import Flex.Tables.UModelTableConnectorGeneric;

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
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OLogFlow;
import Util.Time.ComputationTimeUtil;
import Petro.Doc.PetroDoc;
import Petro.OAppl;
import Petro.OApplToolsModeCreator;
import Petro.Tables.OModelTableBlocProcessOutput2;
import Petro.Util.OGenericContentHelper;
import Petro.Util.OLogBlocGenericUtils;

import Util.Logging.GRIFMessages;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Flex: generic components that each carry their own Petri12 model, identity connectors, the export to
 * a Petri12 model (capacities K and demands Dr only), save and reopen, and the checks that refuse a model.
 */
class FlexJobsTest
{
	private static UAppl __appl;
	/** Model of an up/down equipment (see FlexModels), in the user's folder of the program where models are looked for */
	private static String __model;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Flex", UAppl::new);
		// Only the file name is kept: the component stores the name, not the path, and the tests
		// compare it with getPetriFilePath(). The rates are lambda = 1e-3 and mu = 0.1.
		__model = FlexModels.writeEquipment(new File(GrifDirectories.getModuleHomeForUser("Flex"), "FlexEquipment.jpp"), 1e-3, 0.1).getName();
	}

	static ToolsMode mode()
	{
		return __appl.getModes().getMode(UAppl.MODE_PROCESS_ID);
	}

	/** Places a node with a tool of the palette, as a click on the page does. */
	static LogNode place(Document doc, String toolId, double x, double y)
	{
		// The tool of the palette is a prototype. create() puts a new node at the prototype's
		// coordinates, so those are set first.
		ToolNode proto = (ToolNode) mode().getTool(toolId);
		assertNotNull(proto, toolId);
		proto.setCoord(x, y);
		ToolNode node = (ToolNode) proto.create(doc);
		return (LogNode) doc.getMediator().getLogical(node);
	}

	/** Draws links with the link tool, from each node to the next. */
	static void links(Document doc, LogNode... nodes)
	{
		for (int i = 0; i + 1 < nodes.length; i++)
		{
			// A fresh link tool is fetched for each pair, so each link gets its own source and
			// destination.
			ToolLink proto = (ToolLink) mode().getTool(OApplToolsModeCreator.TOOL_ID_SERIAL_LINK);
			proto.setConnect((ToolNode) doc.getMediator().getGraph(nodes[i]), (ToolNode) doc.getMediator().getGraph(nodes[i + 1]));
			GRIFMessages msgs = new GRIFMessages();
			// A refused pair fails here, with the reason, instead of leaving a half-drawn link.
			assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
			proto.create(doc);
		}
	}

	static void edit(ModelTableLogWithDelegates table, Document doc, Logical log, int col, Object value)
	{
		table.setValueAt(value, table.indexOf(log), col);
	}

	static ModelTableLogWithDelegates table(ModelTableLogWithDelegates table, Document doc)
	{
		table.init();
		table.changeDoc(doc);
		// the columns of the flows follow the document
		table.fireTableStructureChanged();
		return table;
	}

	/** A generic component between a process input and a process output, its model chosen in the equipment table. */
	static ULogConnectGeneric equipment(Document doc, LogNode in, LogNode out, double x)
	{
		ULogConnectGeneric eq = (ULogConnectGeneric) place(doc, UApplToolsModeCreator.TOOL_ID_EQUIPMENT, x, 100);
		links(doc, in, eq, out);
		ModelTableLogWithDelegates t = table(new UModelTableConnectorGeneric(__appl), doc);
		// The column is looked up by property, not by position, because the flow columns shift the
		// others.
		edit(t, doc, eq, t.getColumnIdxForProp(ULogConnectGeneric.PROP_PETRI_FILE), __model);
		return eq;
	}

	/** Ticks the flow as observed (computed) at the output, in the outputs table. */
	static void observe(Document doc, LogNode out)
	{
		ModelTableLogWithDelegates t = table(new OModelTableBlocProcessOutput2(__appl), doc);
		for (int c = 0; c < t.getColumnCount(); c++)
			if (t.getColumnName(c).startsWith("defaultFlow - ") && t.getColumnClass(c) == Boolean.class)
				edit(t, doc, out, c, Boolean.TRUE);
	}

	/** Exports the document to a Petri12 model as the export command does (the model is kept, not written). */
	static QDoc export(Document doc)
	{
		OCmdExportToPetriFile cmd = new OCmdExportToPetriFile(doc);
		// The model is kept in memory (getQDoc) so the test can read its definitions. Nothing is
		// written.
		cmd.setExportToFile(false);
		cmd.setWithWaitingBox(false);
		cmd.firstdo();
		assertNotNull(cmd.getQDoc(), "export failed");
		return cmd.getQDoc();
	}

	/** @return the definition of a data of the exported model ("Args" of a table, "Define" of a variable) */
	static String define(QDoc q, int type, String name)
	{
		Logical log = q.getLogicalManager().findByName(type, name);
		assertNotNull(log, name);
		return String.valueOf(log.getProperty(type == 105 ? "Args" : "Define"));
	}

	static TreeSet<String> names(Document doc, int... types)
	{
		TreeSet<String> res = new TreeSet<>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(types); it.hasNext();)
			res.add(String.valueOf(it.next().getProperty("Name")));
		return res;
	}

	@Test
	void drawsAGenericComponentWithTheDataAndOrderedBranchesOfItsModel() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		// The equipment is linked in before out, so each ordered list holds one branch.
		ULogConnectGeneric eq = equipment(doc, in, out, 150);
		assertEquals(__model, eq.getPetriFilePath());
		assertEquals(List.of(in), eq.getPreviousOrdered());
		assertEquals(List.of(out), eq.getNextOrdered());

		// what the component's dialog shows when the model is chosen: its public variables and constants, with their values
		OGenericContentHelper content = new OGenericContentHelper((PetroDoc) doc, eq.getPetriFilePath(), null);
		content.build(false, true);
		// "state" is not listed because FlexModels marks it internal. Only Wear and Capacity are
		// public.
		assertEquals("[PetriProp_Wear]", content.getVars().keySet().toString());
		assertEquals("[PetriProp_Capacity]", content.getCsts().keySet().toString());
		assertEquals("0.0", OLogBlocGenericUtils.getProtoValue(content.getVars().get("PetriProp_Wear")));
		assertEquals("1.0", OLogBlocGenericUtils.getProtoValue(content.getCsts().get("PetriProp_Capacity")));
		// no resource data in this model
		assertTrue(content.getTeamVars().isEmpty() && content.getSpareVars().isEmpty() && content.getCCFVars().isEmpty());
		// in the conditions, the internal state is offered too
		assertEquals("[Capacity (cst), Wear, state]", new TreeSet<>(eq.getModelVar().stream().map(String::valueOf).toList()).toString());

		// the model has the keys of one input and one output branch
		GRIFMessages msgs = new GRIFMessages();
		assertTrue(eq.isCorrect(msgs, doc.getDocOptions()), msgs.toString());

		// a second input is put after the first in the ordered inputs; the model has no key for it
		LogNode in2 = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 200);
		links(doc, in2, eq);
		// Inputs are ordered by when they are linked. The second input is branch 2 and needs keys
		// ending in _2.
		assertEquals(List.of(in, in2), eq.getPreviousOrdered());
		msgs = new GRIFMessages();
		assertFalse(eq.isCorrect(msgs, doc.getDocOptions()));
		// An input branch needs its capacity in (Kin_n) and the demand sent back to it (DRout_n).
		// Output keys Kout_2 and DRin_2 are not needed for a second input.
		assertTrue(msgs.toString().contains("Kin_2") && msgs.toString().contains("DRout_2"), msgs.toString());
		assertFalse(msgs.toString().contains("Kout_2") || msgs.toString().contains("DRin_2"), msgs.toString());
	}

	@Test
	void anIdentityConnectorSendsEveryInputToEveryOutputOfTheSameFlow() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode in1 = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 50);
		LogNode in2 = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 150);
		LogNode id = place(doc, OApplToolsModeCreator.TOOL_ID_CONNECTOR, 150, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		assertTrue(id instanceof ULogConnectIdentity, String.valueOf(id));
		links(doc, in1, id, out);
		links(doc, in2, id);
		observe(doc, out);
		QDoc q = export(doc);
		// the output receives the sum of the capacities of the two inputs; each input receives the demand of the output
		assertEquals("[C1_K[1]]", define(q, 105, "Bout1_K"));
		assertEquals("[(Bin1_K[1] + Bin2_K[1])]", define(q, 105, "C1_K"));
		// Each input has its own demand table (C1_Dr_Bin1, C1_Dr_Bin2), and each carries the whole
		// demand of the output, not a share.
		assertEquals("[Bout1_Dr[1]]", define(q, 105, "C1_Dr_Bin1"));
		assertEquals("[Bout1_Dr[1]]", define(q, 105, "C1_Dr_Bin2"));
		// The capacity of an input depends on the demand it receives, so the demand flows back up.
		assertTrue(define(q, 105, "Bin1_K").contains("C1_Dr_Bin1[1]"), define(q, 105, "Bin1_K"));
		// the connector has no model of its own
		assertTrue(names(q, 3, 4).stream().noneMatch(n -> n.startsWith("C1_")), names(q, 3, 4).toString());
	}

	@Test
	void exportsToPetri12WithTheKAndDrKeysOfEachBranchOnlyAndNoContributionToLosses() throws Exception
	{
		Document doc = __appl.selectedNew();
		// Loss contribution is turned on so the last assertion can show that Flex ignores it.
		doc.getDocOptions().setProperty("Moca", "ContribToLossEnable", Boolean.TRUE);
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		ULogConnectGeneric eq = equipment(doc, in, out, 150);
		observe(doc, out);
		// the exporter of Flex binds the capacities and demands of the branches only
		TreeSet<String> keys = new TreeSet<>();
		__appl.createPetri12Exporter((PetroDoc) doc, false, false, true).getDefineKeys().forEach(k -> keys.add(k._keyName));
		// Only the four key prefixes are bound. Wear, Capacity and state keep their model
		// definitions.
		assertEquals("[DRin, DRout, Kin, Kout]", keys.toString());
		QDoc q = export(doc);
		// the model is pasted under the component's name; its input capacity is the input's capacity and its
		// input demand the output's demand
		assertTrue(names(q, 3).containsAll(List.of("U1_Up", "U1_Down")), names(q, 3).toString());
		// Kout_1 of the model becomes U1_K: Kin_1[1] is replaced by the input's capacity
		// Bin1_K[1], and the model's names get the prefix U1_.
		assertEquals("[U1_state * min(Bin1_K[1], U1_Capacity)]", define(q, 105, "U1_K"));
		assertEquals("[U1_K[1]]", define(q, 105, "Bout1_K"));
		assertEquals("[Bout1_Dr[1]]", define(q, 105, "U1_Dr"));
		assertTrue(define(q, 105, "Bin1_K").contains("U1_Dr[1]"), define(q, 105, "Bin1_K"));
		// The code of the transition Fail keeps its assignment, with the variable renamed.
		assertEquals("U1_state = 0", q.getLogicalManager().findByName(4, "U1_Fail").getFLProperty("MsgOut").getFormatedText());
		// the key tables of the model were merged into the flows: none is left under its own name
		for (String key : new String[] { "U1_Kin_1", "U1_Kout_1", "U1_DRin_1", "U1_DRout_1" })
			assertNull(q.getLogicalManager().findByName(105, key), key);
		// the production observed at the output
		assertEquals("Bout1_K[1]", define(q, 100, "Bout1_defaultFlow"));
		// asked for in the options, the contribution to losses is not exported by Flex
		assertTrue(names(q, 0).stream().noneMatch(n -> n.startsWith("_Contrib")), names(q, 0).toString());
	}

	@Test
	void savesAndReopensAJpr() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode in1 = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 50);
		LogNode in2 = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 150);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 450, 100);
		LogNode id = place(doc, OApplToolsModeCreator.TOOL_ID_CONNECTOR, 300, 100);
		// The equipment is linked to in2 first, so in2 is branch 1 and in1, linked later, is
		// branch 2. Saving must keep this order.
		ULogConnectGeneric eq = equipment(doc, in2, id, 150);
		links(doc, in1, eq);
		links(doc, id, out);
		observe(doc, out);
		assertEquals(List.of(in2, in1), eq.getPreviousOrdered());
		File file = new File(ApplStarter.newFolder("flex"), "plant.jpr");
		// The false argument is passed the same way as by the other saves here.
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		DataManager mng = back.getLogicalManager();
		assertEquals("[defaultFlow]", names(back, 89).toString());
		assertEquals(1, mng.size(69));
		assertEquals(1, mng.size(68));
		assertEquals(3, mng.size(20));
		ULogConnectGeneric eq2 = (ULogConnectGeneric) mng.get(69, 0);
		assertEquals(__model, eq2.getPetriFilePath());
		// the order of the branches is kept
		assertEquals(List.of("Bin2", "Bin1"), eq2.getPreviousOrdered().stream().map(c -> (String) ((Logical) c).getProperty("Name")).toList());
		assertEquals(List.of("C1"), eq2.getNextOrdered().stream().map(c -> (String) ((Logical) c).getProperty("Name")).toList());
		// The stored order property must match text for text, not only the resulting lists.
		assertEquals(eq.getFLProperty(ULogConnectGeneric.PROP_CONNECTOR_AMONT_ORDER).getFormatedText(),
				eq2.getFLProperty(ULogConnectGeneric.PROP_CONNECTOR_AMONT_ORDER).getFormatedText());
		// so is the observed flow of the output: the reopened plant exports as the first one
		assertEquals(define(export(doc), 100, "Bout1_defaultFlow"), define(export(back), 100, "Bout1_defaultFlow"));
	}

	@Test
	void opensTheTableOfTanksThatFollowsTheCurrentDocument() throws Exception
	{
		// the table of the menu action "bloctanks", of Petro's tanks (Flex draws none), made on the event
		// thread as the action does; then another document comes with the table open
		PanelEditLog[] table = new PanelEditLog[1];
		Document[] other = new Document[1];
		// The panel and the new document are made on the event thread, as Swing components must
		// be. invokeAndWait keeps the test in step.
		EventQueue.invokeAndWait(() -> {
			table[0] = (PanelEditLog) __appl.createPanelInfo(OAppl.PanelInfoBlocsTanks);
			other[0] = __appl.selectedNew();
		});
		// The table switched to the document selected after it opened.
		assertSame(other[0], table[0].getModel().getDoc());
		// Flex draws no tanks, so the table is empty.
		assertEquals(0, table[0].getModel().getRowCount());
		// The panel is disposed on the event thread too, so it stops following later documents.
		EventQueue.invokeAndWait(table[0]::trash);
	}

	/** Gives the input or output the profile (its quantity of the flow, or its demand). */
	static void profile(Document doc, LogNode node, QLogTabProfils prof)
	{
		// The same profile serves both the input (as its quantity) and the output (as its demand).
		node.setProperty(OTabProfile.PROP_PROFILES, new OTabProfile(FormatLogicals.createUnAttachedFormatLogicals(prof, null), new FormatLogicals("1.0")));
	}

	@Test
	void computesTheMeanProductionOfAPlantWithMoca() throws Exception
	{
		// an equipment failing at lambda = 0.01 /h, repaired at mu = 0.02 /h, between an input giving 100
		// and an output asking 100, mission one year (8760 h)
		double lambda = 0.01, mu = 0.02;
		// This is a separate model file with its own rates, so the shared __model of the other
		// tests is left unchanged.
		String model = FlexModels.writeEquipment(new File(GrifDirectories.getModuleHomeForUser("Flex"), "FlexEquipment2.jpp"), lambda, mu).getName();
		Document doc = __appl.selectedNew();
		// 2000 histories give a standard deviation of the mean of about 1.05, as worked out below.
		doc.getDocOptions().setProperty("Moca", "NbrHistory", Long.valueOf(2000));
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "1", "1"));
		QLogTabProfils prof = OCmdCreateTabProfils.createLogical(doc.getLogicalManager(), "Prod", 1, QLogTabProfils.ProfilsType.FLOWS);
		List<FormatLogicals> args = new ArrayList<>();
		args.add(new FormatLogicals("0"));
		args.add(new FormatLogicals("100"));
		prof.setProperty("Args", args);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), prof).firstdo();
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		ULogConnectGeneric eq = equipment(doc, in, out, 150);
		ModelTableLogWithDelegates t = table(new UModelTableConnectorGeneric(__appl), doc);
		edit(t, doc, eq, t.getColumnIdxForProp(ULogConnectGeneric.PROP_PETRI_FILE), model);
		// its capacity (a constant of its model, 1 by default) set to 100, as its dialog does
		eq.setProperty(OLogBlocGenericUtils.toPetroPropName("Capacity"), new FormatLogicals("100"));
		profile(doc, in, prof);
		profile(doc, out, prof);
		observe(doc, out);

		// the program's compute command on a case of its Moca engine (as a batch: no wait box)
		CaseAnalysis ca = ComputeManager.getEngine("moca").createEmptyCaseAnalysis("batch");
		ca.setName("Test");
		// The case takes the document's options. The compute command must not reload them
		// (setUpdateOptionsFromDoc(false)) or MultiProc = false would be lost.
		ca.getParams().copy(doc.getDocOptions(), false);
		// The computation runs on a single processor.
		ca.getParams().setProperty("Moca", "MultiProc", Boolean.FALSE);
		OCmdComputeMoca cmd = new OCmdComputeMoca(doc, (Window) null, (CaseAnalysis) null);
		cmd.setCACompute(ca);
		cmd.setUpdateOptionsFromDoc(false);
		// Blocking makes firstdo() return only when the computation ends, so the results can be
		// read at once.
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		OMocaCaseAnalysis res = (OMocaCaseAnalysis) cmd.getCACompute();
		assertFalse(res.withError(), String.valueOf(res.getWarnings()));
		// the mean production at the end of the year: 100 times the availability mu / (lambda + mu) = 2/3
		// (standard deviation of the mean of 2000 histories: 100 sqrt(2/9) / sqrt(2000) = 1.05)
		OLogFlow flow = (OLogFlow) doc.getLogicalManager().findByName(89, "defaultFlow");
		// 0.02 / 0.03 = 2/3, giving 66.67. The tolerance of 3.5 is about 3.3 standard deviations
		// of 1.05.
		assertEquals(100 * mu / (lambda + mu), res.getMeanProd(out, flow), 3.5);
	}

	@Test
	void theDemoVersionRefusesToSaveMoreThanTenGenericComponents() throws Exception
	{
		Document doc = __appl.selectedNew();
		// Ten components is the largest count that may still be saved.
		for (int i = 0; i < 10; i++)
			place(doc, UApplToolsModeCreator.TOOL_ID_EQUIPMENT, 50 + 60 * i, 100);
		File dir = ApplStarter.newFolder("flex-demo");
		assertTrue(doc.save(new File(dir, "ten.jpr"), false), "10 components: within the demo limit");
		place(doc, UApplToolsModeCreator.TOOL_ID_EQUIPMENT, 50, 200);
		GRIFMessages msgs = new GRIFMessages();
		// The eleventh component is an error for computing as well as for saving.
		assertTrue(doc.isComputationForbiden(msgs));
		assertTrue(msgs.containsErrors());
		File eleven = new File(dir, "eleven.jpr");
		assertFalse(doc.save(eleven, false));
		// A refused save must not leave a file behind.
		assertFalse(eleven.exists());
	}
}
