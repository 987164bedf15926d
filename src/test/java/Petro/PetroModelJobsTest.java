/*
 * Runs the Petro application end to end under JUnit 5. One application instance is started once
 * and shared by every test, and most tests open a new or imported document. They build the model
 * with the same palette tools, table models and commands a user triggers. The helpers place,
 * links, edit and network compose those user actions. The helpers describe, periods, values and
 * columns turn model state into plain strings, so a saved-and-reopened document can be compared
 * text for text with the original. Several tests call selectedUndo, so the exact order of the
 * steps before it decides which action is reverted.
 */
package Petro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Document;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Import.DocumentProvider;
import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.File.GrifDirectories;
import Petri12.Doc.QLogTabProfils;
import Petro.Cmd.OCmdCreateStat;
import Petro.Cmd.OCmdCreateTeam;
import Petro.Cmd.OCmdCreateTabProfils;
import Petro.Cmd.OCmdSwitchSerialFailuresToAddionalFailures;
import Petro.Cmd.OCmdUpdateFlowUsers;
import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.LogProp.OtherFailure;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OLogFlow;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroManager;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Tables.OModelTableBlocProcessInput;
import Petro.Tables.OModelTableBlocStat;
import Petro.Tables.OModelTableBlocTeam;
import Petro.Tables.OModelTableRotatingMachine2;
import Petro.Tables.OModelTableVar;
import Petro.Util.ConditionUser.LineConditionProcess;
import Petro.Util.ConditionUser.OModelVarConnect;
import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Petro modelling jobs: draw a network, flows and profiles, resources, PM, verification, save and reopen, import. */
class PetroModelJobsTest
{
	/**
	 * Shared by all tests and set once in startProgram. Because tests share this instance and its
	 * current document, each test asks for its own new or opened document instead of relying on
	 * one left by another test.
	 */
	private static OAppl __appl;

	/**
	 * Static JUnit 5 hook run once before any test: it starts the application under the id "Petro"
	 * with OAppl's constructor as factory. If it throws, every test in the class fails instead of
	 * running against a missing application.
	 */
	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Petro", OAppl::new);
	}

	// ------------------------------------------------------------------ helpers

	static ToolsMode mode()
	{
		// place and links fetch their tools from this process mode by id. place asserts that the
		// tool it gets is not null, so a wrong id fails with that id as the message.
		return __appl.getModes().getMode(OAppl.MODE_PROCESS_ID);
	}

	/** Places a component with a tool of the palette, as a click on an empty place does. */
	static LogNode place(Document doc, String toolId, double x, double y)
	{
		// The cast assumes the tool for this id is a ToolNode. Setting the prototype's coordinates
		// before create is what puts the new graphic at (x, y), the way a click on an empty place
		// does.
		ToolNode proto = (ToolNode) mode().getTool(toolId);
		assertNotNull(proto, toolId);
		proto.setCoord(x, y);
		// create builds the graphic node in the document. The mediator maps it back to its
		// logical, which is the object the tests inspect and edit.
		ToolNode node = (ToolNode) proto.create(doc);
		return (LogNode) doc.getMediator().getLogical(node);
	}

	/** Draws links with the link tool: first to second, second to third... */
	static void links(Document doc, LogNode... nodes)
	{
		// Walks consecutive pairs, so n nodes give n - 1 links and fewer than two nodes draw
		// nothing. For example, (in, div, a, conv, out) draws in->div, div->a, a->conv and
		// conv->out.
		for (int i = 0; i + 1 < nodes.length; i++)
		{
			ToolLink proto = (ToolLink) mode().getTool(OApplToolsModeCreator.TOOL_ID_SERIAL_LINK);
			// The link tool connects the graphics, not the logicals, so each logical is first
			// mapped to its graphic node through the mediator.
			proto.setConnect((ToolNode) doc.getMediator().getGraph(nodes[i]), (ToolNode) doc.getMediator().getGraph(nodes[i + 1]));
			GRIFMessages msgs = new GRIFMessages();
			// Checks the pair the way the tool does before drawing. The messages become the
			// assertion text, so a refused link reports its reason instead of a bare failure.
			assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
			proto.create(doc);
		}
	}

	/**
	 * Acts as a typed cell: binds the table to the document, finds the column of the property,
	 * then sets the value on the row of the logical. log must be a row that this table lists. The
	 * value may be a string typed by a user (such as "250") or an object (a team, a CvtBool).
	 */
	static void edit(ModelTableLogWithDelegates table, Document doc, Logical log, String prop, Object value)
	{
		// init runs on every call, so the same table object can be reused for several edits, as
		// the machine table is in several tests.
		table.init();
		table.changeDoc(doc);
		int col = table.getColumnIdxForProp(prop);
		// A property the table has no column for fails here with the property name as message,
		// instead of failing later inside setValueAt.
		assertTrue(col >= 0, prop);
		table.setValueAt(value, table.indexOf(log), col);
	}

	/** input -> machine A, machine B -> convergence -> output: gives input, A, B, connector, output. */
	static LogNode[] network(Document doc)
	{
		// Places six components at fixed coordinates. The first links call draws the upper branch
		// through a. The second adds the lower branch from div through b to conv. So div gets two
		// successors and conv two predecessors, each in the order a then b. The returned array
		// holds six entries in the order in, div, a, b, conv, out, which callers index from 0 to
		// 5.
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode div = place(doc, OApplToolsModeCreator.TOOL_ID_CONNECTOR, 80, 100);
		LogNode a = place(doc, OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD.name(), 150, 50);
		LogNode b = place(doc, OLogRotatingMachine.EngineType.STATIC_GENERIC.name(), 150, 150);
		LogNode conv = place(doc, OApplToolsModeCreator.TOOL_ID_CONNECTOR, 250, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 350, 100);
		links(doc, in, div, a, conv, out);
		links(doc, div, b, conv);
		return new LogNode[] { in, div, a, b, conv, out };
	}

	static OLogFlow flow(Document doc, String name)
	{
		// Looks up the logical by name under the numeric kind 89 and casts it to OLogFlow. An
		// unknown name gives whatever findByName returns for a miss.
		return (OLogFlow) doc.getLogicalManager().findByName(89, name);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void drawsANetworkWithThePalette() throws Exception
	{
		// selectedNew gives a fresh document, so the counts below only see the six components
		// placed by network.
		Document doc = __appl.selectedNew();
		LogNode[] n = network(doc);
		LogNode in = n[0], div = n[1], a = n[2], b = n[3], conv = n[4], out = n[5];

		assertTrue(in instanceof OLogBlocProcessInput);
		assertTrue(a instanceof OLogRotatingMachine && b instanceof OLogRotatingMachine);
		assertEquals(OLogRotatingMachine.EngineType.STATIC_GENERIC, ((OLogRotatingMachine) b).getEngineType());
		assertTrue(div instanceof OLogConnectConvDiv && conv instanceof OLogConnectConvDiv);
		assertTrue(out instanceof OLogBlocProcessOutput);
		// 4 + 2 matches the six components that getComponents returns: the input, the two machines
		// and the output, plus the two connectors.
		assertEquals(4, doc.getLogicalManager().size(20));
		assertEquals(2, doc.getLogicalManager().size(21));
		assertEquals(6, ((PetroManager) doc.getLogicalManager()).getComponents().size());

		// the links join the components in the drawn order
		assertEquals(List.of(a, b), div.getNextNodes());
		assertEquals(List.of(a, b), conv.getPreviousNodes());
		assertSame(conv, ((OComponentWithFlow) a).getNext());
		assertSame(in, ((OComponentWithFlow) div).getPrevious());

		// each component carries the three flows of a new document, in their order
		for (LogNode comp : n)
		{
			OComponentWithFlow c = (OComponentWithFlow) comp;
			assertEquals(3, c.getFlowSize(), comp.toString());
			assertEquals("oil", c.getFlowName(0));
			assertEquals("gas", c.getFlowName(1));
			assertEquals("water", c.getFlowName(2));
			assertEquals(2, c.getFlowIdx(flow(doc, "water")));
		}
		// the variables exchanged: a bloc has one name per kind, a connector one per neighbour on the side with several
		String nameA = a.getProperty("Name").toString(), nameDiv = div.getProperty("Name").toString();
		assertEquals(nameA + "_K", ((OComponentWithFlow) a).getVarNameK(null));
		assertEquals(nameDiv + "_K_" + nameA, ((OComponentWithFlow) div).getVarNameK((OComponentWithFlow) a));
		assertEquals(nameDiv + "_Dr", ((OComponentWithFlow) div).getVarNameDr((OComponentWithFlow) in));
		// A network where every component is linked on both sides passes verification. verify is
		// called with false as its first argument and the document's options.
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));
	}

	@Test
	void aConnectorConditionWhoseNeighbourIsNotFoundIsWrittenBackWithTheNeighbour() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode div = network(doc)[1];
		// The quoted reference joins the connector's name, a neighbour called Gone that no
		// component has, the variable K and the index 1 with '§' separators. It is then compared
		// with 10.
		String text = "'" + div.getProperty("Name") + "§Gone§K[1]' > 10";
		// computeLine is given a null second argument. Although the neighbour is not found, the
		// line still resolves to the connector, and getText gives the text back unchanged.
		LineConditionProcess line = LineConditionProcess.computeLine(doc.getLogicalManager(), null, text);
		assertSame(div, line._log);
		assertEquals(text, line.getText());
		// read again, it is still the flow of the connector towards a neighbour
		line = LineConditionProcess.computeLine(doc.getLogicalManager(), null, line.getText());
		assertTrue(line._var instanceof OModelVarConnect, String.valueOf(line._var));
	}

	/** The values of a table of profiles, row after row, as typed. */
	static String values(QLogTabProfils tab)
	{
		// Joins the formatted text of every "Args" entry with one space between values and none
		// before the first, because the separator depends on the builder still being empty. Eight
		// args give "0 100 50 10 8760 80 40 5".
		StringBuilder sb = new StringBuilder();
		for (Object v : (List<?>) tab.getProperty("Args"))
			sb.append(sb.length() == 0 ? "" : " ").append(((FormatLogicals) v).getFormatedText());
		return sb.toString();
	}

	static String columns(QLogTabProfils tab)
	{
		// Wraps each column name in brackets, so an untitled time column shows as "[]". For
		// example: "[][oil][gas][water]".
		StringBuilder sb = new StringBuilder();
		for (Object v : (List<?>) tab.getProperty("colnames"))
			sb.append('[').append(((FormatLogicals) v).getFormatedText()).append(']');
		return sb.toString();
	}

	@Test
	void createsAFlowAndAProfileThatFollowsTheFlows() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);

		// a table of profiles per flow: time, oil, gas, water (no edition box)
		OCmdCreateTabProfils create = new OCmdCreateTabProfils(doc, QLogTabProfils.ProfilsType.FLOWS);
		create.setOpenEditionBox(false);
		// The args are row after row, four per row in column order: time, oil, gas, water. These
		// are two rows, at times 0 and 8760.
		create.setArgs(List.of(new FormatLogicals("0"), new FormatLogicals("100"), new FormatLogicals("50"), new FormatLogicals("10"),
				new FormatLogicals("8760"), new FormatLogicals("80"), new FormatLogicals("40"), new FormatLogicals("5")));
		create.firstdo();
		assertFalse(create.noEffect());
		QLogTabProfils tab = create.getCreatedLog();
		// Finding the same object by name under kind 107 shows that the command registered the
		// table in the logical manager.
		assertSame(tab, doc.getLogicalManager().findByName(107, (String) tab.getProperty("Name")));
		// Four columns: the time column plus one per flow of a new document.
		assertEquals(4, tab.getColumnCount());
		assertEquals("[][oil][gas][water]", columns(tab));

		// the input follows it (table of the process inputs)
		edit(new OModelTableBlocProcessInput(__appl), doc, in, "Profiles", tab);
		assertSame(tab, ((OLogBlocProcessInput) in).getTabProfils().getTabProfils());
		assertEquals(tab.getProperty("Name"), ((OLogBlocProcessInput) in).getTabProfils().toString());

		// a new flow, added as the flow box adds it, then its users are updated
		OLogFlow condensate = new OLogFlow();
		condensate.setProperty("Name", "condensate");
		// The ID is the last ID under kind 89 plus one, so it follows the existing flows.
		condensate.setProperty("ID", new Util.Bean.CvtLong(doc.getLogicalManager().getLastID(89) + 1));
		// Only firstdo is run and the command is never passed to addCommandUndo, so the later
		// selectedUndo does not remove this flow.
		new CmdLogDataAdd(doc, doc.getLogicalManager(), condensate).firstdo();
		// The component picks up the new flow at once, at index 3, while the table still has only
		// four columns.
		assertEquals(4, ((OComponentWithFlow) in).getFlowSize());
		assertEquals("condensate", ((OComponentWithFlow) in).getFlowName(3));
		// the table does not give the new flow yet: the verification refuses it
		GRIFMessages msgs = new GRIFMessages();
		// The check fails with "Invalid column names" because the columns no longer match the
		// document's flows.
		assertFalse(tab.isCorrect(msgs, doc.getDocOptions()));
		assertTrue(msgs.toString().contains("Invalid column names"), msgs.toString());
		OCmdUpdateFlowUsers update = new OCmdUpdateFlowUsers(doc);
		update.firstdo();
		// This command is put on the undo stack, so it is the action that selectedUndo reverts
		// below.
		doc.addCommandUndo(update);
		assertEquals(5, tab.getColumnCount());
		assertEquals("[][oil][gas][water][condensate]", columns(tab));
		// Every row gets 0.0 for the new column. The eight values become ten: "0 100 50 10 0.0"
		// then "8760 80 40 5 0.0".
		assertEquals("0 100 50 10 0.0 8760 80 40 5 0.0", values(tab));
		// The new column refers to the flow object itself, not only to its name.
		assertSame(condensate, ((FormatLogicals) ((List<?>) tab.getProperty("colnames")).get(4)).getFirstLogical());
		msgs = new GRIFMessages();
		assertTrue(tab.isCorrect(msgs, doc.getDocOptions()), msgs.toString());
		// the input still follows the same table
		assertSame(tab, ((OLogBlocProcessInput) in).getTabProfils().getTabProfils());

		// undone: the table is back to the three flows
		doc.selectedUndo();
		assertEquals(4, tab.getColumnCount());
		assertEquals("0 100 50 10 8760 80 40 5", values(tab));
	}

	@Test
	void exportsTheProfileOfAVariableWhoseTableWasDeletedAndReadsItBack() throws Exception
	{
		Document doc = __appl.selectedNew();
		// A flows table with a single row of four values, and a variable P whose profile points at
		// that table and its gas column.
		OCmdCreateTabProfils create = new OCmdCreateTabProfils(doc, QLogTabProfils.ProfilsType.FLOWS);
		create.setOpenEditionBox(false);
		create.setArgs(List.of(new FormatLogicals("0"), new FormatLogicals("100"), new FormatLogicals("50"), new FormatLogicals("10")));
		create.firstdo();
		QLogTabProfils tab = create.getCreatedLog();
		OLogVar var = new OLogVar("P", 0.0);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), var).firstdo();
		// Created unattached with the table at entry 0 and the gas flow at entry 1. It is set as
		// the variable's property before attachs runs.
		FormatLogicals prof = FormatLogicals.createUnAttachedFormatLogicals(List.of(tab, flow(doc, "gas")), var);
		var.setProperty("profils", prof);
		prof.attachs();
		// the table is deleted: the variable keeps the gas column, its table is undefined
		new CmdLogDataDel(doc, doc.getLogicalManager(), tab).firstdo();
		assertFalse(prof.isAttached(0));

		OModelTableVar vars = new OModelTableVar(__appl);
		vars.init();
		vars.changeDoc(doc);
		// The value goes through the variable table as a user would copy a cell: to text, then
		// back.
		int row = vars.indexOf(var), col = vars.getColumnIdxForProp("profils");
		String text = vars.convertModelObjectToString(vars.getValueAt(row, col), row, col);
		// Converting the cell text back gives a Map keyed by property name, and the profile is
		// read from its "profils" entry.
		java.util.Map<?, ?> back = (java.util.Map<?, ?>) vars.convertStringToModelObject(text, java.util.Map.class, row, col);
		FormatLogicals backProf = (FormatLogicals) back.get("profils");
		assertNotNull(backProf, text);
		assertFalse(backProf.isAttached(0));
		// After the round trip, entry 0 is still detached and entry 1 resolves to the same gas
		// flow object of the document.
		assertSame(flow(doc, "gas"), backProf.getLogicals().get(1));
	}

	static LogNode machine(Document doc, double x, double y)
	{
		// Places a standard generic rotating machine, the machine kind that most tests use.
		return place(doc, OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD.name(), x, y);
	}

	@Test
	void attachesARepairTeamAndASparePartToAMachine() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode m = machine(doc, 150, 100);
		LogNode team = place(doc, OApplToolsModeCreator.TOOL_ID_TEAM, 150, 250);
		LogNode spare = place(doc, OApplToolsModeCreator.TOOL_ID_SPARE, 250, 250);
		assertTrue(team instanceof OLogBlocRessourceTeam, String.valueOf(team));
		assertTrue(spare instanceof OLogBlocRessourceSpare, String.valueOf(spare));
		// resources are blocs (data type 20), each of its own kind
		assertEquals(3, doc.getLogicalManager().size(20));
		assertEquals(1, doc.getLogicalManager().size(84));
		assertEquals(1, doc.getLogicalManager().size(83));

		// chosen in the table of the machines, columns of the critical failure
		OModelTableRotatingMachine2 machines = new OModelTableRotatingMachine2(__appl);
		edit(machines, doc, m, OLogRotatingMachine.PROP_TEAM, team);
		edit(machines, doc, m, OLogRotatingMachine.PROP_SPARE, spare);
		assertSame(team, m.getFLProperty(OLogRotatingMachine.PROP_TEAM).getFirstLogical());
		assertSame(spare, m.getFLProperty(OLogRotatingMachine.PROP_SPARE).getFirstLogical());
		// The machine table's cell returns the team logical itself, not a text.
		assertSame(team, machines.getValueAt(machines.indexOf(m), machines.getColumnIdxForProp(OLogRotatingMachine.PROP_TEAM)));

		// renamed in the table of the teams: the machine follows it
		edit(new OModelTableBlocTeam(__appl), doc, team, "Name", "Divers");
		assertEquals("Divers", m.getFLProperty(OLogRotatingMachine.PROP_TEAM).getFormatedText());
		assertSame(team, m.getFLProperty(OLogRotatingMachine.PROP_TEAM).getFirstLogical());

		// undone: the old name, then no spare part any more
		doc.selectedUndo();
		assertEquals(team.getProperty("Name"), m.getFLProperty(OLogRotatingMachine.PROP_TEAM).getFormatedText());
		assertFalse("Divers".equals(team.getProperty("Name")));
		// The second undo reverts the spare edit. The team edit before it still stands.
		doc.selectedUndo();
		assertNull(m.getFLProperty(OLogRotatingMachine.PROP_SPARE).getFirstLogical());
		assertSame(team, m.getFLProperty(OLogRotatingMachine.PROP_TEAM).getFirstLogical());
	}

	@Test
	void switchesASerialFailureToAnAdditionalFailureRepairedInTheSumOfItsRepairTimes() throws Exception
	{
		// a machine with a serial failure repaired in M1 + M2 = 40 + 60 hours, switched to an
		// additional failure: it is repaired at the rate 1 / 100
		Document doc = __appl.selectedNew();
		PetroManager mng = (PetroManager) doc.getLogicalManager();
		OLogRotatingMachine machine = (OLogRotatingMachine) network(doc)[2];
		// Both variables are added with firstdo only, for the failure formula M1+M2 to use. With
		// the values 40 and 60 it evaluates to 100 h.
		new CmdLogDataAdd(doc, mng, new OLogVar("M1", 40.0)).firstdo();
		new CmdLogDataAdd(doc, mng, new OLogVar("M2", 60.0)).firstdo();
		OtherFailure serial = new OtherFailure();
		serial.setProperty("name", "SEAL");
		serial.setProperty("mttr", new FormatLogicals("M1+M2"));
		CvtList<OtherFailure> serials = new CvtList<>();
		serials.add(serial);
		// The machine's list of other failures is set directly as a CvtList holding the one serial
		// failure.
		machine.setProperty(OLogRotatingMachine.PROP_OTHER_FAILURES, serials);

		new OCmdSwitchSerialFailuresToAddionalFailures(doc, machine).firstdo();
		assertEquals(1, machine.getAdditionalFailures().size());
		Law rep = (Law) machine.getAdditionalFailures().get(0).getProperty("lawRep");
		// The repair law's first parameter is evaluated with the manager's evaluate helper: 1 /
		// (40 + 60) = 0.01, checked to within 1e-12.
		assertEquals(1 / 100.0, rep.getParamAt(0).getDoubleValue(mng.getEvaluateHelper()), 1e-12);
	}

	@Test
	void plansPreventiveMaintenancesOfAMachineAndKeepsThem() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode m = machine(doc, 150, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		// The machine is linked between an input and an output so that verification passes further
		// on.
		links(doc, in, m, out);
		LogNode team = place(doc, OApplToolsModeCreator.TOOL_ID_TEAM, 150, 250);
		OModelTableRotatingMachine2 machines = new OModelTableRotatingMachine2(__appl);
		// PM is switched on and its team chosen through the machine table. Right after, the
		// detailed planning is still empty.
		edit(machines, doc, m, OComponentWithPM.PROP_WITH_PM, new CvtBool(true));
		edit(machines, doc, m, OComponentWithPM.PROP_PM_TEAM, team);
		OComponentWithPM pm = (OComponentWithPM) m;
		assertSame(team, pm.getPMTeam());
		assertTrue(pm.isEmptyPlanning());

		// two periods: a 48 h overhaul at 1000 h, a 12 h inspection at 5000 h
		OPeriodMaintenance overhaul = new OPeriodMaintenance();
		overhaul.setName("overhaul");
		overhaul.setT0(1000.0);
		overhaul.setLength(48.0);
		overhaul.setType(OPeriodMaintenance.MaintenanceType.TYPE_2);
		OPeriodMaintenance inspection = new OPeriodMaintenance();
		inspection.setName("inspection");
		inspection.setT0(5000.0);
		inspection.setLength(12.0);
		Petro.Planning.CvtPeriodSet set = new Petro.Planning.CvtPeriodSet();
		// The set is given the machine as its periods provider before its periods are set.
		set.setPeriodsProvider(pm);
		set.setPeriods(List.of(overhaul, inspection));
		// The planning is replaced through a property-change command, which is then put on the
		// undo stack like a user edit.
		CmdLogChgDataProperty<Petro.Planning.CvtPeriodSet> cmd = new CmdLogChgDataProperty<>(doc, m, OComponentWithPM.PROP_PLANNING_DETAILED, set);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		assertFalse(pm.isEmptyPlanning());
		assertEquals("overhaul 1000.0 1048.0 TYPE_2, inspection 5000.0 5012.0 TYPE_0", periods(doc, pm));
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));

		// saved and reopened, the periods are kept
		File file = new File(ApplStarter.newFolder("petro-pm"), "pm.jog");
		assertTrue(doc.save(file, false));
		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		// The reopened machine is found by its name under kind 20, since the objects in the new
		// document are not the same instances.
		OComponentWithPM backM = (OComponentWithPM) back.getLogicalManager().findByName(20, (String) m.getProperty("Name"));
		assertNotNull(backM);
		assertTrue(backM.getBoolProperty(OComponentWithPM.PROP_WITH_PM));
		// The team is compared by name because the reopened team is a different object. The null
		// check turns a missing team into an assertion failure rather than a NullPointerException.
		assertEquals(team.getProperty("Name"), backM.getPMTeam() == null ? null : backM.getPMTeam().getProperty("Name"));
		assertEquals(periods(doc, pm), periods(back, backM));
	}

	/**
	 * Formats each detailed period as "name t0 t1 TYPE" and separates periods with ", ". Start and
	 * end are evaluated through the document's evaluate helper. Each period is cast to
	 * OPeriodMaintenance to read its type.
	 */
	static String periods(Document doc, OComponentWithPM pm)
	{
		Cvt.Evaluator.EvaluateHelper helper = doc.getLogicalManager().getEvaluateHelper();
		StringBuilder sb = new StringBuilder();
		for (CvtPeriod p : pm.getPlanningDetailed().getPeriods())
			sb.append(sb.length() == 0 ? "" : ", ").append(p.getName()).append(' ').append(p.getT0(helper)).append(' ').append(p.getT1(helper))
					.append(' ').append(((OPeriodMaintenance) p).getType().name());
		return sb.toString();
	}

	@Test
	void verificationRefusesABadModel() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode in = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, 20, 100);
		LogNode m = machine(doc, 150, 100);
		LogNode out = place(doc, OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, 300, 100);
		links(doc, in, m, out);
		GRIFMessages msgs = new GRIFMessages();
		// A linked input -> machine -> output chain verifies cleanly. It is the baseline that the
		// faults below break one at a time.
		assertTrue(doc.verify(false, doc.getDocOptions(), msgs), msgs.toString());

		// a machine linked to nothing
		machine(doc, 150, 250);
		msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(TalveVel.Res.ResTalveVel.getString("VERIFY_SOURCE_BAD")), msgs.toString());
		assertTrue(msgs.toString().contains(TalveVel.Res.ResTalveVel.getString("VERIFY_TARGET_BAD")), msgs.toString());
		// Undo removes the last placed machine, so three components of kind 20 remain and the
		// model verifies again.
		doc.selectedUndo();
		assertEquals(3, doc.getLogicalManager().size(20));
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));

		// a connector linked to nothing
		LogNode conn = place(doc, OApplToolsModeCreator.TOOL_ID_CONNECTOR, 80, 250);
		msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(Petro.Res.ResPetro.getString("VERIFY_CONNECTOR_NOT_CONNECTED")), msgs.toString());
		doc.selectedUndo();

		// a capacity that names an undefined variable
		new CmdLogChgDataProperty<FormatLogicals>(doc, m, OLogRotatingMachine.PROP_NK, new FormatLogicals("flowX*2")).firstdo();
		msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains("flowX"), msgs.toString());
	}

	/** The components with their links and the properties a user sets, the flows and the profiles. */
	static String describe(Document doc)
	{
		// Components are collected in a TreeMap keyed by name, so their order does not depend on
		// creation or reading order. This makes the text comparable after reopening.
		StringBuilder sb = new StringBuilder();
		java.util.TreeMap<String, String> comps = new java.util.TreeMap<>();
		for (Logical log : ((PetroManager) doc.getLogicalManager()).getComponents())
		{
			// Each line holds the class's simple name, then every listed property that is not
			// null, with formulas shown as their formatted text. It ends with "->" and the names
			// of the next nodes.
			StringBuilder c = new StringBuilder(log.getClass().getSimpleName());
			for (String prop : new String[] { "Src", "Tgt", "EngineType", OLogRotatingMachine.PROP_NK, OLogRotatingMachine.PROP_LAMBDA_C,
					OLogRotatingMachine.PROP_MTTR_C, OLogRotatingMachine.PROP_TEAM, OLogRotatingMachine.PROP_SPARE, "Profiles" })
			{
				Object v = log.getProperty(prop);
				if (v instanceof FormatLogicals)
					v = ((FormatLogicals) v).getFormatedText();
				if (v != null)
					c.append(' ').append(prop).append('=').append(v);
			}
			c.append(" ->");
			// Every component is cast to LogNode to read its successors.
			for (LogNode next : ((LogNode) log).getNextNodes())
				c.append(' ').append(next.getProperty("Name"));
			comps.put(log.getProperty("Name").toString(), c.toString());
		}
		comps.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
		// Flows and profile tables follow the manager's own iteration order, unsorted, so a
		// comparison also checks that this order survives saving.
		for (java.util.Iterator<? extends Logical> it = doc.getLogicalManager().iterator(89); it.hasNext();)
		{
			OLogFlow f = (OLogFlow) it.next();
			sb.append("flow ").append(f.getProperty("Name")).append(' ').append(f.getFlowType().name()).append(' ').append(f.formatUnits()).append('\n');
		}
		for (java.util.Iterator<? extends Logical> it = doc.getLogicalManager().iterator(107); it.hasNext();)
		{
			QLogTabProfils t = (QLogTabProfils) it.next();
			sb.append("profile ").append(t.getProperty("Name")).append(' ').append(columns(t)).append(' ').append(values(t)).append('\n');
		}
		return sb.toString();
	}

	@Test
	void savesAndReopensANetwork() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode[] n = network(doc);
		LogNode in = n[0], a = n[2];
		OCmdCreateTabProfils create = new OCmdCreateTabProfils(doc, QLogTabProfils.ProfilsType.FLOWS);
		create.setOpenEditionBox(false);
		create.setArgs(List.of(new FormatLogicals("0"), new FormatLogicals("100"), new FormatLogicals("50"), new FormatLogicals("10")));
		create.firstdo();
		// The created profile table is set on the input through its table, as a user picks it.
		edit(new OModelTableBlocProcessInput(__appl), doc, in, "Profiles", create.getCreatedLog());
		LogNode team = place(doc, OApplToolsModeCreator.TOOL_ID_TEAM, 150, 250);
		LogNode spare = place(doc, OApplToolsModeCreator.TOOL_ID_SPARE, 250, 250);
		OModelTableRotatingMachine2 machines = new OModelTableRotatingMachine2(__appl);
		edit(machines, doc, a, OLogRotatingMachine.PROP_TEAM, team);
		edit(machines, doc, a, OLogRotatingMachine.PROP_SPARE, spare);
		// Nk and LambdaC are typed as text, the way a user types them.
		edit(machines, doc, a, OLogRotatingMachine.PROP_NK, "250");
		edit(machines, doc, a, OLogRotatingMachine.PROP_LAMBDA_C, "2E-4");
		String before = describe(doc);
		// Makes sure the description really contains the edits. Without this, the equality check
		// after reopening would also pass on a model that lost them before saving.
		assertTrue(before.contains("Nk=250") && before.contains("LambdaC=2E-4") && before.contains("team=" + team.getProperty("Name")), before);
		assertTrue(before.contains("Profiles=" + create.getCreatedLog().getProperty("Name")), before);

		File file = new File(ApplStarter.newFolder("petro-save"), "network.jog");
		assertTrue(doc.save(file, false));
		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		// The whole description must match: the same components, properties, links, flows and
		// profiles.
		assertEquals(before, describe(back));
		LogNode backA = (LogNode) back.getLogicalManager().findByName(20, (String) a.getProperty("Name"));
		// The reopened machine refers to the reopened team object itself, not only to its name.
		assertSame(back.getLogicalManager().findByName(20, (String) team.getProperty("Name")),
				backA.getFLProperty(OLogRotatingMachine.PROP_TEAM).getFirstLogical());
		// The messages of the reading are reused, so a failure here also shows what the reading
		// reported.
		assertTrue(back.verify(false, back.getDocOptions(), msgs), msgs.toString());
	}

	@Test
	void savesAndReopensAStatisticsBlocAndATeamAddedToTheirTables() throws Exception
	{
		Document doc = __appl.selectedNew();
		// The statistics bloc and the team are created by commands, not placed with the palette,
		// so they have no graphic.
		OCmdCreateStat create = new OCmdCreateStat(doc);
		create.firstdo();
		OLogBlocStat stat = (OLogBlocStat) create.getCreatedLog();
		// The period is typed through the statistics table, while the all-components flag and the
		// event are set directly on the bloc.
		edit(new OModelTableBlocStat(__appl), doc, stat, OLogBlocStat.PROP_PERIOD_FQC, "1000");
		stat.setProperty(OLogBlocStat.PROP_ALL_COMPS, new CvtBool(false));
		stat.getStatEvents().add(new OStatEvent("Stop", "100", "150"));
		OCmdCreateTeam team = new OCmdCreateTeam(doc);
		team.firstdo();

		File file = new File(ApplStarter.newFolder("petro-save"), "stat.jog");
		assertTrue(doc.save(file, false));
		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		// The statistics bloc is found by its name under kind 86.
		OLogBlocStat read = (OLogBlocStat) back.getLogicalManager().findByName(86, (String) stat.getProperty("Name"));
		assertNotNull(read, msgs.toString());
		assertEquals("1000", read.getFLProperty(OLogBlocStat.PROP_PERIOD_FQC).getFormatedText());
		assertFalse(read.getBoolProperty(OLogBlocStat.PROP_ALL_COMPS));
		OStatEvent evt = read.getStatEvents().get(0);
		// Compares the event count, name and both delays in one assertion: one event, "Stop",
		// "100", "150".
		assertEquals(List.of(1, "Stop", "100", "150"), List.of(read.getStatEvents().size(), evt.getName(),
				evt.getDelayMin().getFormatedText(), evt.getDelayMax().getFormatedText()));
		// a resource added by its table has no drawing either
		Logical teamLog = team.getCreatedLog();
		// The team is looked up under its own data type, which shows that a resource without a
		// drawing is saved and read back.
		assertNotNull(back.getLogicalManager().findByName(teamLog.getDataType(), (String) teamLog.getProperty("Name")));
	}

	/** A block diagram: B1 (source) -> C1 -> B2, B3 -> C2 -> B4 (target); B2 has a GLM law. */
	static final String JBD = """
			<?xml version="1.0" encoding="iso-8859-15"?>
			<!DOCTYPE JaGrif-TalveVel SYSTEM "file:/Dtd/BDoc.dtd">
			<JaGrif-TalveVel>
			<dtd-version id="12" baseid="19" appl="15.17.0.0"/>
			<pages-manager next-id="12">
			<page id="20" name="Page 1" w="1200.0" h="850.0" mngtype="3">
			<grf id="0" idx="0" t="bloc" x="20.0" y="100.0" beg="true" ></grf>
			<grf id="1" idx="1" t="conex" x="80.0" y="100.0"></grf>
			<grf id="2" idx="2" t="bloc" x="150.0" y="50.0"></grf>
			<grf id="3" idx="3" t="bloc" x="150.0" y="150.0"></grf>
			<grf id="4" idx="4" t="conex" x="250.0" y="100.0"></grf>
			<grf id="5" idx="5" t="bloc" x="350.0" y="100.0" end="true" ></grf>
			<grf id="6" idx="6" t="blink" pts="65.0,117.0;80.0,105.0" src="0" dst="1"></grf>
			<grf id="7" idx="7" t="blink" pts="85.0,100.0;150.0,67.0" src="1" dst="2"></grf>
			<grf id="8" idx="8" t="blink" pts="85.0,110.0;150.0,167.0" src="1" dst="3"></grf>
			<grf id="9" idx="9" t="blink" pts="195.0,67.0;250.0,100.0" src="2" dst="4"></grf>
			<grf id="10" idx="10" t="blink" pts="195.0,167.0;250.0,110.0" src="3" dst="4"></grf>
			<grf id="11" idx="11" t="blink" pts="260.0,105.0;350.0,117.0" src="4" dst="5"></grf>
			</page>
			</pages-manager>
			<logicals-manager next-id="12" type="3">
			<bloc id="0" num="1" name="B1" autoname="true" src="true" behavior="DEFAULT">
			<proplaw name="Law"><law mng="Aralia" key="exponential-1" id="1"><param id="1" type="value" value="1.0E-4"/></law></proplaw>
			</bloc>
			<bloc id="2" num="2" name="B2" autoname="true" behavior="DEFAULT">
			<proplaw name="Law"><law mng="Aralia" key="GLM-2" id="2"><param id="2" type="value" value="0.0"/><param id="3" type="value" value="0.001"/><param id="4" type="value" value="0.05"/></law></proplaw>
			</bloc>
			<bloc id="3" num="3" name="B3" autoname="true" behavior="DEFAULT">
			<proplaw name="Law"><law mng="Aralia" key="exponential-1" id="1"><param id="1" type="value" value="0.002"/></law></proplaw>
			</bloc>
			<bloc id="5" num="4" name="B4" autoname="true" tgt="true" behavior="DEFAULT">
			<proplaw name="Law"><law mng="Aralia" key="exponential-1" id="1"><param id="1" type="value" value="1.0E-4"/></law></proplaw>
			</bloc>
			<conex id="1" num="1" name="C1" autoname="true" type="KOFN"/>
			<conex id="4" num="2" name="C2" autoname="true" type="KOFN"/>
			<link id="6" num="1" name="L1" src="0" dst="1"/>
			<link id="7" num="2" name="L2" src="1" dst="2"/>
			<link id="8" num="3" name="L3" src="1" dst="3"/>
			<link id="9" num="4" name="L4" src="2" dst="4"/>
			<link id="10" num="5" name="L5" src="3" dst="4"/>
			<link id="11" num="6" name="L6" src="4" dst="5"/>
			</logicals-manager>
			<mediator>
			<med grf="0" log="0"/><med grf="1" log="1"/><med grf="2" log="2"/><med grf="3" log="3"/><med grf="4" log="4"/><med grf="5" log="5"/>
			<med grf="6" log="6"/><med grf="7" log="7"/><med grf="8" log="8"/><med grf="9" log="9"/><med grf="10" log="10"/><med grf="11" log="11"/>
			</mediator>
			</JaGrif-TalveVel>
			""";

	@Test
	void importsABlockDiagram() throws Exception
	{
		// strip drops the leading and trailing whitespace of the text block so the XML declaration
		// is the first thing in the file. ISO-8859-1 is used for writing since the text holds only
		// ASCII characters.
		File jbd = new File(ApplStarter.newFolder("petro-import"), "diagram.jbd");
		java.nio.file.Files.writeString(jbd.toPath(), JBD.strip(), java.nio.charset.StandardCharsets.ISO_8859_1);
		// Opening with the "jbd" format converts the diagram, and the opened document becomes the
		// application's current one.
		assertTrue(__appl.selectedOpen(jbd, "jbd", false));
		Document doc = __appl.getDocument();
		assertTrue(doc instanceof Petro.Doc.PetroDoc);
		// the blocs become machines, the connectors convergence/divergence connectors, linked as drawn
		assertEquals(4, doc.getLogicalManager().size(80));
		assertEquals(2, doc.getLogicalManager().size(21));
		LogNode b2 = (LogNode) doc.getLogicalManager().findByName(20, "B2");
		LogNode c1 = (LogNode) doc.getLogicalManager().findByName(21, "C1");
		assertTrue(b2 instanceof OLogRotatingMachine && c1 instanceof OLogConnectConvDiv);
		// C1 keeps both successors from the diagram, B2 and B3. B2's single successor is C2.
		assertEquals(2, c1.getNextNodes().size());
		assertEquals("C2", b2.getNextNodes().get(0).getProperty("Name"));
		// the GLM law: lambda = 1e-3 /h, repaired in 1/mu = 20 h; an exponential law keeps the default repair time
		assertEquals(1e-3, Double.parseDouble(b2.getFLProperty(OLogRotatingMachine.PROP_LAMBDA_C).getFormatedText()), 1e-15);
		assertEquals(20.0, Double.parseDouble(b2.getFLProperty(OLogRotatingMachine.PROP_MTTR_C).getFormatedText()), 1e-12);
		LogNode b3 = (LogNode) doc.getLogicalManager().findByName(20, "B3");
		// B3's exponential rate of 0.002 becomes LambdaC 2e-3, and its repair time is the default
		// "10".
		assertEquals(2e-3, Double.parseDouble(b3.getFLProperty(OLogRotatingMachine.PROP_LAMBDA_C).getFormatedText()), 1e-15);
		assertEquals("10", b3.getFLProperty(OLogRotatingMachine.PROP_MTTR_C).getFormatedText());
		// the document gets a new name: saving does not write over the diagram
		assertTrue(doc.getFileName().endsWith(".jog"), doc.getFileName());
	}

	/** A network of the first BStoK format, as SelbeNex writes it: Bin1 -> RM1 (a rotating machine) -> Bout1. */
	static final String JBK = """
			<?xml version="1.0" encoding="iso-8859-15"?>
			<!DOCTYPE JaGrif-BStoK SYSTEM "file:/Dtd/KDoc.dtd">
			<JaGrif-BStoK>
			<dtd-version id="12" baseid="19" appl="15.17.0.0"/>
			<options>
			<option key="Export" id="bstock" value="true"/>
			</options>
			<pages-manager next-id="5">
			<page id="23" name="Page 1" w="1200.0" h="850.0" mngtype="11" pgtype="1000">
			<grf id="0" idx="0" t="blocpi" x="20.0" y="100.0" imgzoom="1.0"></grf>
			<grf id="1" idx="1" t="bloc-rotating" x="150.0" y="100.0" imgzoom="1.0" engine="ROTATING_GENERIC_STD"></grf>
			<grf id="2" idx="2" t="blocpo" x="300.0" y="100.0" imgzoom="1.0"></grf>
			<grf id="3" idx="3" t="blink" pts="65.0,117.0;150.0,117.0" src="0" dst="1"></grf>
			<grf id="4" idx="4" t="blink" pts="195.0,117.0;311.25,117.0" src="1" dst="2"></grf>
			</page>
			</pages-manager>
			<logicals-manager next-id="6">
			<blocpi id="1" num="1" name="Bin1" autoname="true" src="true"></blocpi>
			<blocpo id="3" num="1" name="Bout1" autoname="true" tgt="true"></blocpo>
			<bloc-rotating id="2" num="1" name="RM1" autoname="true" withcf="true">
			<propfl name="Nk"><lf code="80"/></propfl>
			<propfl name="LambdaC"><lf code="2E-4"/></propfl>
			<propfl name="MttrC"><lf code="24"/></propfl>
			</bloc-rotating>
			<link id="4" num="1" name="L1" src="1" dst="2"/>
			<link id="5" num="2" name="L2" src="2" dst="3"/>
			<flow id="0" num="1" name="defaultFlow" type="OTHER" volunit="m3" timeunit="DAY" color="-13382656"/>
			</logicals-manager>
			<mediator>
			<med grf="0" log="1"/><med grf="1" log="2"/><med grf="2" log="3"/><med grf="3" log="4"/><med grf="4" log="5"/>
			</mediator>
			</JaGrif-BStoK>
			""";

	@Test
	void importsABStoKNetwork() throws Exception
	{
		File jbk = new File(ApplStarter.newFolder("petro-import"), "plant.jbk");
		// Written and opened like the block diagram above, this time with the "jbk" format.
		java.nio.file.Files.writeString(jbk.toPath(), JBK.strip(), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(__appl.selectedOpen(jbk, "jbk", false));
		Document doc = __appl.getDocument();
		assertTrue(doc instanceof Petro.Doc.PetroDoc);
		// the network of a BStoK model: exported in the BStock way
		assertTrue(((Petro.Doc.PetroDoc) doc).isBStockMode());
		assertEquals(3, doc.getLogicalManager().size(20));
		assertNotNull(doc.getLogicalManager().findByName(89, "defaultFlow"));
		// the components come in linked as drawn, with their data
		LogNode rm = (LogNode) doc.getLogicalManager().findByName(20, "RM1");
		assertTrue(rm instanceof OLogRotatingMachine, String.valueOf(rm));
		// The links L1 and L2 refer to the logical ids 1 -> 2 and 2 -> 3. So RM1 has Bin1 as its
		// only predecessor and Bout1 as its only successor.
		assertEquals(List.of("Bin1"), rm.getPreviousNodes().stream().map(n -> n.getProperty("Name")).toList());
		assertEquals(List.of("Bout1"), rm.getNextNodes().stream().map(n -> n.getProperty("Name")).toList());
		assertTrue(doc.getLogicalManager().findByName(20, "Bin1") instanceof OLogBlocProcessInput);
		assertTrue(doc.getLogicalManager().findByName(20, "Bout1") instanceof OLogBlocProcessOutput);
		// Nk is read through its literal property name, the same name the file uses in its propfl
		// element.
		assertEquals("80", rm.getFLProperty("Nk").getFormatedText());
		assertEquals(2e-4, Double.parseDouble(rm.getFLProperty(OLogRotatingMachine.PROP_LAMBDA_C).getFormatedText()), 1e-15);
		assertEquals("24", rm.getFLProperty(OLogRotatingMachine.PROP_MTTR_C).getFormatedText());
		// the document gets a new name: saving does not write over the BStoK file
		assertTrue(doc.getFileName().endsWith(".jog"), doc.getFileName());
	}

	@Test
	void theDemoVersionRefusesAModelOverItsLimit() throws Exception
	{
		Document doc = __appl.selectedNew();
		// 10 blocs at most (blocs of every kind, resources included)
		for (int i = 0; i < 9; i++)
			machine(doc, 60 + 70 * i, 100);
		place(doc, OApplToolsModeCreator.TOOL_ID_TEAM, 60, 200);
		assertEquals(10, doc.getLogicalManager().size(20));
		GRIFMessages msgs = new GRIFMessages();
		// At exactly ten, computation is still allowed, yet isDocAppendable already answers false,
		// and the document can still be saved.
		assertFalse(doc.isComputationForbiden(msgs), msgs.toString());
		assertFalse(doc.isDocAppendable(new GRIFMessages()));
		File file = new File(ApplStarter.newFolder("petro-demo"), "ten.jog");
		assertTrue(doc.save(file, false));
		// An eleventh machine goes over the limit. Computation is refused, and the message gives
		// both limits in one formatted text: "10 <kind 20 name>,10 <kind 21 name>".
		machine(doc, 60, 300);
		msgs = new GRIFMessages();
		assertTrue(doc.isComputationForbiden(msgs));
		assertTrue(msgs.toString().contains(Cvt.Res.ResCvt.msgFormat("DLG_MSG_EVAL_VERSION_MF", "10 " + doc.getLogicalManager().getTypeName(20) + ",10 "
				+ doc.getLogicalManager().getTypeName(21))), msgs.toString());
		File eleven = new File(file.getParentFile(), "eleven.jog");
		// Over the limit, save returns false and does not create the file.
		assertFalse(doc.save(eleven, false));
		assertFalse(eleven.exists());
		// 10 connectors at most
		Document conns = __appl.selectedNew();
		// Eleven connectors in a separate new document go over the connector limit on their own,
		// and saving is refused.
		for (int i = 0; i < 11; i++)
			place(conns, OApplToolsModeCreator.TOOL_ID_CONNECTOR, 60 + 50 * i, 100);
		assertEquals(11, conns.getLogicalManager().size(21));
		assertTrue(conns.isSavingForbiden(new GRIFMessages()));
	}

	/**
	 * The Excel import of the PM periods of a machine: the panel hands its definition (the data file
	 * grif-xls-pm-detailed.json) to the Excel importer plug-in, which answers with the columns read;
	 * the rows with a start, a length and a type become periods, merged in start order.
	 */
	@Test
	void importsPMPeriodsReadFromAWorkbook() throws Exception
	{
		Document doc = __appl.selectedNew();
		LogNode m = machine(doc, 150, 100);
		Petro.Box.PM.OPanelEditPeriodsMaintenanceDetailed[] panel = new Petro.Box.PM.OPanelEditPeriodsMaintenanceDetailed[1];
		// The Swing panel is built on the event dispatch thread through invokeAndWait. The
		// one-element array carries the panel out of the lambda, whose captured locals must be
		// effectively final.
		java.awt.EventQueue.invokeAndWait(() -> {
			panel[0] = new Petro.Box.PM.OPanelEditPeriodsMaintenanceDetailed();
			// The panel is initialised with the manager, the machine and a command array of the
			// document. It then gets the machine's detailed planning before its controls are
			// created and filled.
			panel[0].init(doc.getLogicalManager(), m, new Cvt.Cmd.CmdArray(doc));
			panel[0].setPeriodSet(((OComponentWithPM) m).getPlanningDetailed());
			panel[0].doCreate();
			panel[0].copyToCtrl();
		});

		// the definition names every column that the answer is read by
		java.lang.reflect.Method definition = panel[0].getClass().getDeclaredMethod("getMaintenanceDefinition");
		definition.setAccessible(true);
		String json = (String) definition.invoke(panel[0]);
		assertNotNull(json);
		for (String key : new String[] { "t0", "length", "Type", "Name", "Desc", "Cost" })
			assertTrue(json.matches("(?s).*\\{\\s*\"key\"\\s*:\\s*\"" + key + "\".*"), key);
		// The Type column names the maintenance type enum by its fully qualified class name, in
		// quotes.
		assertTrue(json.contains("\"" + OPeriodMaintenance.MaintenanceType.class.getName() + "\""), json);

		// the importer's answer: three rows, the last one without start
		java.util.Map<String, List<?>> answer = new java.util.HashMap<>();
		// Each list is one column, aligned by row index. Arrays.asList is used because it accepts
		// the null start of the third row, which List.of rejects. No Desc column is given.
		answer.put("t0", java.util.Arrays.asList(2000.0, 500.0, null));
		answer.put("length", java.util.Arrays.asList(24.0, 8.0, 5.0));
		answer.put("Type", java.util.Arrays.asList(OPeriodMaintenance.MaintenanceType.TYPE_3, OPeriodMaintenance.MaintenanceType.TYPE_0,
				OPeriodMaintenance.MaintenanceType.TYPE_0));
		answer.put("Name", java.util.Arrays.asList("overhaul", "inspection", "lost"));
		answer.put("Cost", java.util.Arrays.asList(1500.0, 200.0, 1.0));
		// The private result listener is taken by reflection. Firing it with a "result" event
		// whose new value is the map stands in for the plug-in's answer.
		java.lang.reflect.Field listener = panel[0].getClass().getDeclaredField("_xlsPluginResultListener");
		listener.setAccessible(true);
		java.beans.PropertyChangeListener result = (java.beans.PropertyChangeListener) listener.get(panel[0]);
		Petro.Planning.CvtPeriodSet[] set = new Petro.Planning.CvtPeriodSet[1];
		java.awt.EventQueue.invokeAndWait(() -> {
			result.propertyChange(new java.beans.PropertyChangeEvent(panel[0], "result", null, answer));
			try
			{
				// copyFromCtrl throws a checked DialogException, which a Runnable cannot throw, so
				// it is wrapped in an unchecked exception. The period set is read in the same
				// task, after the copy.
				panel[0].copyFromCtrl();
			}
			catch (Util.Exception.DialogException e)
			{
				throw new IllegalStateException(e);
			}
			set[0] = panel[0].getPeriodSet();
		});
		Cvt.Evaluator.EvaluateHelper helper = doc.getLogicalManager().getEvaluateHelper();
		StringBuilder sb = new StringBuilder();
		for (CvtPeriod p : set[0].getPeriods())
			sb.append(p.getName()).append(' ').append(p.getT0(helper)).append(' ').append(p.getT1(helper)).append(' ')
					.append(((OPeriodMaintenance) p).getType().name()).append(' ').append(p.getFLProperty("Cost").getFormatedText()).append(';');
		// The row without a start is dropped, and the other two are ordered by start. That gives
		// 500 to 500 + 8 = 508, then 2000 to 2000 + 24 = 2024. The costs are formatted from the
		// doubles as 200.0 and 1500.0.
		assertEquals("inspection 500.0 508.0 TYPE_0 200.0;overhaul 2000.0 2024.0 TYPE_3 1500.0;", sb.toString());
	}

	@Test
	void aVersionUpdateBacksUpTheModelsWithTheirSubfolders() throws Exception
	{
		File home = GrifDirectories.getModuleHomeForUser(__appl.getID());
		// Writes a model named EmptyBloc.jpp in a subfolder "mine" of the user's models folder, so
		// the backup has a nested file to keep.
		File mine = new File(new File(home, OAppl.OAPPL_MODELS_DIRECTORY), "mine");
		mine.mkdirs();
		File own = new File(mine, "EmptyBloc.jpp");
		Files.writeString(own.toPath(), "own model");
		File zip = null;
		try
		{
			__appl.doAfterVersionUpdate();
			// Takes the newest file whose name starts with the models folder name and "_" and ends
			// with ".zip". With >=, a later file in the listing wins a tie.
			for (File f : home.listFiles((d, n) -> n.startsWith(OAppl.OAPPL_MODELS_DIRECTORY + "_") && n.endsWith(".zip")))
				if (zip == null || f.lastModified() >= zip.lastModified())
					zip = f;
			assertNotNull(zip, "the models folder is backed up");
			List<String> names = new ArrayList<>();
			try (ZipFile z = new ZipFile(zip))
			{
				z.stream().forEach(e -> names.add(e.getName()));
			}
			// The top-level EmptyBloc.jpp is expected alongside the one written here. So the
			// backup must keep both entries, and the subfolder path tells them apart.
			assertTrue(names.contains("EmptyBloc.jpp"), names.toString());
			assertTrue(names.contains("mine/EmptyBloc.jpp"), "the subfolder is kept: " + names);
		}
		finally
		{
			// Cleanup runs even when an assertion fails. The file is deleted before its folder
			// because File.delete removes only an empty directory. The zip is deleted so a later
			// run finds its own backup.
			own.delete();
			mine.delete();
			if (zip != null)
				zip.delete();
		}
	}
}
