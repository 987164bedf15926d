/*
 * Exercises the TalveVel block-diagram program through its palette tools, tables, commands and
 * actions in JUnit tests. startProgram starts a single BAppl once, and every helper shares it.
 * Each test creates a document and draws a diagram by placing blocks and connectors and linking
 * them. It sets laws, gates and flags by editing table cells, then runs the boolean engine
 * command, or the Monte Carlo one, and reads values per block output and time. Expected values are
 * closed forms built from q (an exponential block's failure probability) and available (a repaired
 * block's availability), combined by series, parallel and k-out-of-n rules.
 */
package TalveVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.ComputationTarget;
import Bool.Doc.GateType;
import Bool.Doc.ToolTargetSource;
import Bool.Law.LawConverter;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.ApplStarter;
import Cvt.Bloc.LogBlocRef;
import Cvt.Bloc.LogBlocRep;
import Cvt.Bloc.ToolBlocId;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Import.DocumentProvider;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.ToolsMode.ToolsMode;
import Moca.Computation.CmdComputeMoca;
import Moca.Computation.MocaComputeType;
import TalveVel.Doc.BLogConnect;
import TalveVel.Res.ResTalveVel;
import TalveVel.Tables.BModelTableBloc;
import TalveVel.Tables.BModelTableConnectors;
import Util.Bean.CvtBool;
import Util.Exception.GrifRuntimeException;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reliability block diagrams: draw blocks, connectors and links, compute with the boolean engine, save and reopen. */
class BlockDiagramJobsTest
{
	/**
	 * Set once by startProgram; the helpers reach it through mode(), the table constructors and
	 * the action map.
	 */
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// The program is started under the name TalveVel, with BAppl's constructor.
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	static ToolsMode mode()
	{
		// Every tool used in these tests comes from the single mode with id create.
		return __appl.getModes().getMode("create");
	}

	/** Places a node with a tool of the toolbar, as a click on an empty place does. */
	static LogNode place(Document doc, String toolId, double x, double y)
	{
		ToolNode proto = (ToolNode) mode().getTool(toolId);
		// The prototype is shared, so these coordinates stay on it until the next placement.
		proto.setCoord(x, y);
		ToolNode node = (ToolNode) proto.create(doc);
		return (LogNode) doc.getMediator().getLogical(node);
	}

	/** A block with an exponential law, typed in the blocks table. */
	static LogNode block(Document doc, double lambda, double x, double y)
	{
		// The text comes from Double.toString: 1e-3 gives "exponential 0.001", while 1e-4 gives
		// "exponential 1.0E-4".
		return block(doc, "exponential " + lambda, x, y);
	}

	/** A block with a law, typed in the blocks table. */
	static LogNode block(Document doc, String lawText, double x, double y)
	{
		LogNode log = place(doc, BAppl.TOOL_ID_BLOC, x, y);
		GRIFMessages msgs = new GRIFMessages();
		// The law is parsed with the Aralia law manager; a null result fails the test with the
		// converter's messages.
		Law law = LawConverter.createLaw(lawText, LawManager.getManager("Aralia"), msgs);
		assertNotNull(law, msgs.toString());
		// A fresh blocks table is built for each edit and receives the law object in its Law cell.
		edit(new BModelTableBloc(__appl), doc, log, "Law", law);
		return log;
	}

	static void edit(ModelTableLogWithDelegates table, Document doc, Logical log, String prop, Object value)
	{
		// The table is bound to doc before anything is looked up, and the row comes from
		// indexOf(log).
		table.init();
		table.changeDoc(doc);
		int col = table.getColumnIdxForProp(prop);
		// A negative index means the table has no column for the property, which fails the test
		// with the property name.
		assertTrue(col >= 0, prop);
		table.setValueAt(value, table.indexOf(log), col);
	}

	/** Marks a block as a source or a target with the Source or Target tool. */
	static LogNode mark(Document doc, LogNode log, String toolId)
	{
		((ToolTargetSource) mode().getTool(toolId)).updateLogProperties(doc, log, new CmdArray(doc));
		// The node is returned unchanged, so the call can be chained after place, as source and
		// target do.
		return log;
	}

	static LogNode source(Document doc)
	{
		// A plain block with no law, placed at x = 20 and then marked as the source.
		return mark(doc, place(doc, BAppl.TOOL_ID_BLOC, 20, 100), BAppl.TOOL_ID_SOURCE);
	}

	static LogNode target(Document doc)
	{
		// The target is placed at x = 500, to the right of every block the tests draw.
		return mark(doc, place(doc, BAppl.TOOL_ID_BLOC, 500, 100), BAppl.TOOL_ID_TARGET);
	}

	/** Draws links with the link tool: from the first node to the second, the second to the third... */
	static void links(Document doc, LogNode... nodes)
	{
		// For nodes a, b, c this draws a->b, then b->c; each pair is checked with isGoodSrcAndDst
		// before it is created.
		for (int i = 0; i + 1 < nodes.length; i++)
		{
			ToolLink proto = (ToolLink) mode().getTool(BAppl.TOOL_ID_LINK);
			proto.setConnect((ToolNode) doc.getMediator().getGraph(nodes[i]), (ToolNode) doc.getMediator().getGraph(nodes[i + 1]));
			GRIFMessages msgs = new GRIFMessages();
			assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
			proto.create(doc);
		}
	}

	/** Types a value in the connectors table. */
	static void editConnector(Document doc, LogNode connector, String prop, Object value)
	{
		edit(new BModelTableConnectors(__appl), doc, connector, prop, value);
	}

	static BDDDefaultCaseAnalysis compute(Document doc)
	{
		// Every run overwrites the times with 0, 100 and 1000 hours, so value can find results
		// only at these times.
		doc.getDocOptions().setProperty("Aralia", "Times", "at 0,100,1000");
		doc.getDocOptions().setProperty("Aralia", "TimesUnit", "HOUR");
		CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		// Returns null when the command had no effect; the refusal test expects this for diagrams
		// that verify rejects.
		return cmd.noEffect() ? null : (BDDDefaultCaseAnalysis) cmd.getCACompute();
	}

	/** Unavailability computed at the output of a block at a time. */
	static double unavailability(BDDDefaultCaseAnalysis ca, Logical bloc, double time)
	{
		return value(ca, BDDComputeTypes.PR, bloc, time);
	}

	/** A result computed at the output of a block at a time. */
	static double value(BDDDefaultCaseAnalysis ca, BDDComputeTypes type, Logical bloc, double time)
	{
		// Result targets are matched by their engine id with the quotes removed, which must equal
		// "Out." followed by the block's name.
		String variable = "Out." + bloc.getProperty("Name");
		for (Map.Entry<CATarget, ? extends BDDCAResult<?>> e : ca.getCAResultsMap(type).entrySet())
		{
			if (!AlbiziaEngineManager.unQuote(e.getKey().getEngineID()).equals(variable))
				continue;
			for (Object p : e.getValue())
			{
				CAPointTimeValue point = (CAPointTimeValue) p;
				// The first point whose time is within 1e-9 of the asked time is returned.
				if (Math.abs(point.getTimeInDouble() - time) < 1e-9)
					return point.getValue();
			}
		}
		// Thrown when there is no such target or time; computesTheObservedBlocksOnly relies on
		// this to show that a block was not computed.
		throw new AssertionError("no " + type + " of " + variable + " at t=" + time);
	}

	static double q(double lambda, double t)
	{
		// Probability that a constant-rate block has failed by time t: for lambda = 1e-3 and t =
		// 1000, this gives 1 - e^-1 = 0.632.
		return 1 - Math.exp(-lambda * t);
	}

	/** source -> (A // B) -> E -> target, with the rates of A, B and E; gives A and the target. */
	static LogNode[] seriesParallel(Document doc, double lambdaA, double lambdaB, double lambdaE)
	{
		LogNode s = source(doc);
		LogNode split = place(doc, BAppl.TOOL_ID_CONNECTOR, 80, 100);
		LogNode a = block(doc, lambdaA, 150, 50);
		LogNode b = block(doc, lambdaB, 150, 150);
		LogNode join = place(doc, BAppl.TOOL_ID_CONNECTOR, 250, 100);
		LogNode e = block(doc, lambdaE, 350, 100);
		LogNode t = target(doc);
		// The first call draws the top path through a; the second joins b between the same two
		// connectors, so a and b are in parallel.
		links(doc, s, split, a, join, e, t);
		links(doc, split, b, join);
		return new LogNode[] { a, t };
	}

	@Test
	void computesASeriesParallelDiagram() throws Exception
	{
		Document doc = __appl.createDocument();
		LogNode[] nodes = seriesParallel(doc, 1e-3, 2e-3, 5e-4);
		LogNode a = nodes[0], t = nodes[1];

		BDDDefaultCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		// the source has no variable of its own: the model sent to the engine names none
		assertFalse(Files.readString(ca.getFile("Data").toPath()).contains("null"));
		for (double time : new double[] { 100, 1000 })
		{
			double parallel = q(1e-3, time) * q(2e-3, time);
			// At t = 1000: 0.632 * 0.865 = 0.547 for the parallel pair, and q of E is 0.393, so 1
			// - 0.453 * 0.607 = 0.725.
			assertEquals(1 - (1 - parallel) * (1 - q(5e-4, time)), unavailability(ca, t, time), 1e-12, "t=" + time);
			// A's own output depends on A alone.
			assertEquals(q(1e-3, time), unavailability(ca, a, time), 1e-12);
		}
	}

	@Test
	void computesADiagramByMonteCarlo() throws Exception
	{
		Document doc = __appl.createDocument();
		LogNode t = seriesParallel(doc, 1e-4, 2e-4, 5e-5)[1];
		long histories = 100000L;
		doc.getDocOptions().setProperty("Moca", "NbrHistory", histories);
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", "at 0,4380,8760");

		CmdComputeMoca moca = new CmdComputeMoca(doc, (java.awt.Window) null);
		moca.setBlocking(true);
		moca.setDisplayError(false);
		moca.firstdo();
		CaseAnalysis ca = moca.getCACompute();
		CAResult<?> unavailability = null;
		// Scans the targets for the one whose quoted engine id is 'UnAvail.Out.' followed by the
		// target's name; if none matches, the value stays null and the test fails below.
		for (CATarget target : ca.getAllTargets(100))
		{
			if (target.getEngineID().equals("'UnAvail.Out." + t.getProperty("Name") + "'"))
				unavailability = ca.getCAResult(100, MocaComputeType.STAT_TYPE1, target);
		}
		assertNotNull(unavailability, "no Monte Carlo result for the target");
		for (Object o : unavailability)
		{
			CAPointTimeValue point = (CAPointTimeValue) o;
			double time = point.getTimeInDouble();
			double exact = 1 - (1 - q(1e-4, time) * q(2e-4, time)) * (1 - q(5e-5, time));
			// At t = 8760 the exact value is 0.666 and the standard deviation is sqrt(0.666 *
			// 0.334 / 100000) = 0.0015, giving a tolerance of about 0.006; at t = 0 both are 0,
			// which leaves only the 1e-9 margin.
			double sd = Math.sqrt(exact * (1 - exact) / histories);
			assertEquals(exact, point.getValue(), 4 * sd + 1e-9, "t=" + time);
		}
		// One point for each of the three compute times.
		assertEquals(3, unavailability.size());
	}

	@Test
	void computesTheAvailabilityAndTheReliabilityOfRepairedBlocks() throws Exception
	{
		// source -> A -> B -> target, A and B repaired (GLM laws)
		Document doc = __appl.createDocument();
		LogNode s = source(doc);
		// Further down, available(1e-3, 0.1, ...) treats the second and third GLM numbers as the
		// failure and repair rates.
		LogNode a = block(doc, "GLM 0 1e-3 0.1", 150, 100);
		LogNode b = block(doc, "GLM 0 2e-3 0.05", 250, 100);
		LogNode t = target(doc);
		links(doc, s, a, b, t);
		// These two options make the engine produce the AVAIL and F results read below.
		doc.getDocOptions().setProperty("Aralia", "Availability", true);
		doc.getDocOptions().setProperty("Aralia", "ProbaF", true);

		BDDDefaultCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		double time = 1000;
		// At t = 1000 the transient terms are negligible: 0.1 / 0.101 = 0.990 and 0.05 / 0.052 =
		// 0.962, and their product is 0.952.
		double availability = available(1e-3, 0.1, time) * available(2e-3, 0.05, time);
		assertEquals(availability, value(ca, BDDComputeTypes.AVAIL, t, time), 1e-12);
		assertEquals(1 - availability, unavailability(ca, t, time), 1e-12);
		// the first failure of the series: the rates add up
		assertEquals(1 - Math.exp(-3e-3 * time), value(ca, BDDComputeTypes.F, t, time), 1e-9);
	}

	static double available(double lambda, double mu, double t)
	{
		// At t = 0 this is mu / (lambda + mu) + lambda / (lambda + mu) = 1, and it falls toward mu
		// / (lambda + mu).
		return mu / (lambda + mu) + lambda / (lambda + mu) * Math.exp(-(lambda + mu) * t);
	}

	@Test
	void computesTheObservedBlocksOnly() throws Exception
	{
		// source -> A -> B -> target, B observed in the blocks table
		Document doc = __appl.createDocument();
		LogNode s = source(doc);
		LogNode a = block(doc, 1e-3, 150, 100);
		LogNode b = block(doc, 2e-3, 250, 100);
		LogNode t = target(doc);
		links(doc, s, a, b, t);
		edit(new BModelTableBloc(__appl), doc, b, "Observed", new CvtBool(true));
		// The option holds the enum's ordinal as a long.
		doc.getDocOptions().setProperty("Aralia", "Target", (long) ComputationTarget.TARGET_OBSERVED.ordinal());

		BDDDefaultCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		// B's output carries A and B in series.
		assertEquals(1 - (1 - q(1e-3, 1000)) * (1 - q(2e-3, 1000)), unavailability(ca, b, 1000), 1e-12);
		// The target is not observed, so value finds no result for it and throws.
		assertThrows(AssertionError.class, () -> unavailability(ca, t, 1000));
	}

	@Test
	void connectorsCountTheWorkingInputs() throws Exception
	{
		// source -> (A, B, C) -> connector -> target
		Document doc = __appl.createDocument();
		LogNode s = source(doc);
		LogNode split = place(doc, BAppl.TOOL_ID_CONNECTOR, 80, 100);
		double[] lambdas = { 1e-3, 2e-3, 3e-3 };
		LogNode vote = place(doc, BAppl.TOOL_ID_CONNECTOR, 300, 100);
		LogNode t = target(doc);
		links(doc, s, split);
		for (int i = 0; i < 3; i++)
			links(doc, split, block(doc, lambdas[i], 150, 50 + 50 * i), vote);
		links(doc, vote, t);
		double time = 1000;
		// At t = 1000: qa = 0.632, qb = 0.865, qc = 0.950.
		double qa = q(lambdas[0], time), qb = q(lambdas[1], time), qc = q(lambdas[2], time);

		// 1 out of 3 (the connector as drawn): the three must fail
		assertEquals(qa * qb * qc, unavailability(compute(doc), t, time), 1e-12);
		// 2 out of 3: two failures are enough
		editConnector(doc, vote, "KofN", 2);
		// The three pair terms each count the case where all three fail, so subtracting 2 * qa *
		// qb * qc leaves that case counted once.
		double twoFail = qa * qb + qa * qc + qb * qc - 2 * qa * qb * qc;
		assertEquals(twoFail, unavailability(compute(doc), t, time), 1e-12);
		// and: every input must work; or: one is enough
		editConnector(doc, vote, BLogConnect.PROP_TYPE, GateType.AND);
		assertEquals(1 - (1 - qa) * (1 - qb) * (1 - qc), unavailability(compute(doc), t, time), 1e-12);
		editConnector(doc, vote, BLogConnect.PROP_TYPE, GateType.OR);
		assertEquals(qa * qb * qc, unavailability(compute(doc), t, time), 1e-12);

		// a K over the number of inputs, or a negation of several inputs, is refused
		editConnector(doc, vote, BLogConnect.PROP_TYPE, GateType.KOFN);
		// K = 4 is more than the three inputs and is refused by an exception from the table edit.
		assertThrows(GrifRuntimeException.class, () -> editConnector(doc, vote, "KofN", 4));
		assertThrows(GrifRuntimeException.class, () -> editConnector(doc, vote, BLogConnect.PROP_TYPE, GateType.NEG));
		// Both refused edits leave K at the 2 set earlier.
		assertEquals(2L, vote.getLongProperty("KofN").longValue());
	}

	@Test
	void computesANegatingConnectorWithOneInput() throws Exception
	{
		// source -> A -> connector (negation) -> target
		Document doc = __appl.createDocument();
		LogNode s = source(doc);
		LogNode a = block(doc, 1e-3, 150, 100);
		LogNode not = place(doc, BAppl.TOOL_ID_CONNECTOR, 300, 100);
		LogNode t = target(doc);
		links(doc, s, a, not, t);
		// The gate type is changed after linking, when the connector has a single input.
		editConnector(doc, not, BLogConnect.PROP_TYPE, GateType.NEG);
		BDDDefaultCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		// The connector's output unavailability is A's availability, 1 - 0.632 = 0.368.
		assertEquals(1 - q(1e-3, 1000), unavailability(ca, not, 1000), 1e-12);
		// the result is the connector's
		boolean connected = false;
		// connected stays false if no result target matches the connector.
		for (CATarget target : ca.getCAResultsMap(BDDComputeTypes.PR).keySet())
		{
			if (AlbiziaEngineManager.unQuote(target.getEngineID()).equals("Out." + not.getProperty("Name")))
				connected = target.isConnected();
		}
		assertTrue(connected);
	}

	/** source -> (A -> B // A' -> C) -> target, A' being a repetition of A; gives A, B, C, the join and the target. */
	static LogNode[] twoPathsThroughA(Document doc) throws Exception
	{
		LogNode s = source(doc);
		LogNode split = place(doc, BAppl.TOOL_ID_CONNECTOR, 80, 100);
		LogNode a = block(doc, 1e-3, 150, 50);
		LogNode b = block(doc, 2e-3, 250, 50);
		// A repetition of a, placed on the lower path, so both paths go through the same block.
		LogNode aRepeated = repeat(doc, a, 150, 150);
		LogNode c = block(doc, 3e-3, 250, 150);
		LogNode join = place(doc, BAppl.TOOL_ID_CONNECTOR, 350, 100);
		LogNode t = target(doc);
		links(doc, s, split, a, b, join, t);
		links(doc, split, aRepeated, c, join);
		// Indexes: 0 = a, 1 = b, 2 = c, 3 = join, 4 = target.
		return new LogNode[] { a, b, c, join, t };
	}

	@Test
	void repeatedBlocksShareTheirState() throws Exception
	{
		Document doc = __appl.createDocument();
		LogNode t = twoPathsThroughA(doc)[4];
		double time = 1000;
		double qa = q(1e-3, time);
		// Either A fails, or A works and both B and C fail: 0.632 + 0.368 * 0.865 * 0.950 = 0.934.
		assertEquals(qa + (1 - qa) * q(2e-3, time) * q(3e-3, time), unavailability(compute(doc), t, time), 1e-12);
	}

	@Test
	void tagsCarryTheDiagramToAnotherPage() throws Exception
	{
		// page 1: source -> A -> output tag; page 2: input tag (of the output tag) -> B -> target
		Document doc = __appl.createDocument();
		LogNode s = source(doc);
		LogNode a = block(doc, 1e-3, 150, 100);
		LogNode out = place(doc, BAppl.TOOL_ID_TAG_OUTPUT, 250, 100);
		links(doc, s, a, out);
		// Opens a second page; the following tools place their nodes on it.
		doc.selectedPageNew(true);
		ToolReport proto = (ToolReport) mode().getTool(BAppl.TOOL_ID_TAG_INPUT);
		// The input tag refers to the output tag's graphic on the first page.
		proto.setObserved((ToolNode) doc.getMediator().getGraph(out));
		proto.setCoord(20, 100);
		ToolNode in = (ToolNode) proto.create(doc);
		// Cleared so that later uses of this shared prototype do not inherit the reference.
		proto.setObserved(null);
		LogNode b = block(doc, 2e-3, 150, 100);
		LogNode t = target(doc);
		ToolLink link = (ToolLink) mode().getTool(BAppl.TOOL_ID_LINK);
		// Linked directly, because in is the tag's graphic node and not the logical node that
		// links takes.
		link.setConnect(in, (ToolNode) doc.getMediator().getGraph(b));
		assertTrue(link.isGoodSrcAndDst(doc, new GRIFMessages()));
		link.create(doc);
		links(doc, b, t);

		assertEquals(1, doc.getLogicalManager().size(21));
		// Across the pages, the output tag leads straight to B.
		assertEquals(b, out.getNextNodes().get(0));
		assertEquals(1 - (1 - q(1e-3, 1000)) * (1 - q(2e-3, 1000)), unavailability(compute(doc), t, 1000), 1e-12);
	}

	/** Repeats a block with the repeated block tool, as a drag from the block to an empty place does. */
	static LogNode repeat(Document doc, LogNode ref, double x, double y) throws Exception
	{
		// The prototype's coordinates decide where the repetition is placed.
		ToolBlocId proto = (ToolBlocId) mode().getTool(BAppl.TOOL_ID_BLOC_ID);
		proto.setCoord(x, y);
		// createRepetition is reached by reflection with setAccessible, and invoke expects ref to
		// be a LogBlocRef, otherwise it throws.
		Method create = ToolBlocId.class.getDeclaredMethod("createRepetition", Document.class, LogBlocRef.class);
		create.setAccessible(true);
		ToolGraph graph = (ToolGraph) create.invoke(proto, doc, ref);
		return (LogNode) doc.getMediator().getLogical(graph);
	}

	@Test
	void savesAndReopensADiagramWithItsResults() throws Exception
	{
		Document doc = __appl.createDocument();
		LogNode[] nodes = twoPathsThroughA(doc);
		LogNode t = nodes[4];
		// Sets the join's K to 2.
		editConnector(doc, nodes[3], "KofN", 2);
		// Negates B through a command instead of the table.
		new CmdLogChgDataProperty<CvtBool>(doc, nodes[1], "Neg", new CvtBool(true)).firstdo();
		BDDDefaultCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		// The expected value is the first computation's own result, not a closed form.
		double expected = unavailability(ca, t, 1000);
		File file = new File(ApplStarter.newFolder("talvevel"), "vote.jbd");
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		// Both logical types must read the same before and after the round trip.
		for (int type : new int[] { 20, 21 })
			assertEquals(describe(doc, type), describe(back, type), "data type " + type);
		// The result computed before saving must come back from the result bank under arnica.
		BDDDefaultCaseAnalysis saved = (BDDDefaultCaseAnalysis) back.getResultBank().getDefaultCaseAnalysis("arnica");
		assertNotNull(saved);
		LogNode backTarget = (LogNode) back.getLogicalManager().findByNamespace(20, (String) t.getProperty("Name"));
		assertEquals(expected, unavailability(saved, backTarget, 1000), 1e-12);
		// A fresh computation on the reread document must give the same value again.
		assertEquals(expected, unavailability(compute(back), backTarget, 1000), 1e-12);
	}

	/** The logicals of a type with the properties a user sets and their links. */
	static String describe(Document doc, int type)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(type); it.hasNext();)
		{
			// Every logical of the asked type is assumed to be a LogNode; the cast fails
			// otherwise.
			LogNode log = (LogNode) it.next();
			sb.append(log.getClass().getSimpleName()).append(' ').append(log.getProperty("ID")).append(' ').append(log.getProperty("Name"));
			for (String prop : new String[] { "Src", "Tgt", "Neg", "Law", "KofN", BLogConnect.PROP_TYPE })
			{
				// Only the listed properties that are set are written, so an unset flag and an
				// absent one read the same.
				if (log.getProperty(prop) != null)
					sb.append(' ').append(prop).append('=').append(log.getProperty(prop));
			}
			if (log instanceof LogBlocRep)
				sb.append(" ref=").append(((LogBlocRep) log).getRef().getProperty("Name"));
			sb.append(" ->");
			for (LogNode next : log.getNextNodes())
				sb.append(' ').append(next.getProperty("Name"));
			sb.append('\n');
		}
		// An empty description fails, so two empty documents can never compare equal.
		assertFalse(sb.length() == 0);
		return sb.toString();
	}

	@Test
	void refusesAWrongDiagramAndADiagramOverTheDemoLimit() throws Exception
	{
		Document doc = __appl.createDocument();
		LogNode s = source(doc);
		LogNode a = block(doc, 1e-3, 150, 100);
		LogNode t = target(doc);
		links(doc, s, a, t);
		// The three-node diagram passes verification.
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));

		// a block that leads nowhere
		block(doc, 1e-3, 150, 200);
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResTalveVel.getString("VERIFY_TARGET_BAD")), msgs.toString());
		assertEquals(null, compute(doc));
		// Setting the law and placing the block are undone one step at a time.
		doc.selectedUndo(); // its law
		doc.selectedUndo(); // the block
		assertEquals(3, doc.getLogicalManager().size(20));

		// a negated source
		new CmdLogChgDataProperty<CvtBool>(doc, s, "Neg", new CvtBool(true)).firstdo();
		msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResTalveVel.getString("DLG_MSG_NEG_INPUT_OUTPUT")), msgs.toString());
		// Reset with a second command instead of an undo.
		new CmdLogChgDataProperty<CvtBool>(doc, s, "Neg", new CvtBool(false)).firstdo();

		// "remove all the targets" leaves a diagram without target
		((DocGrifAbstractAction) __appl.getActionMap().getAction("removeTargets")).actionPerformed(doc, null);
		assertFalse(t.isBoolProperty("Tgt"));
		msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResCvt.getString("VERIFY_NO_TARGET")), msgs.toString());
		assertEquals(null, compute(doc));
		// One undo restores the target flag.
		doc.selectedUndo();
		assertTrue(t.isBoolProperty("Tgt"));

		// the demo version computes and saves 8 blocks at most
		for (int i = 0; i < 5; i++)
			block(doc, 1e-3, 100 + 60 * i, 300);
		// 3 + 5 = 8 blocks, the most the demo version allows.
		assertEquals(8, doc.getLogicalManager().size(20));
		assertFalse(doc.isComputationForbiden(new GRIFMessages()));
		block(doc, 1e-3, 400, 300);
		assertTrue(doc.isComputationForbiden(new GRIFMessages()));
		File file = new File(ApplStarter.newFolder("talvevel"), "big.jbd");
		// The save is refused with nine blocks, and no file is written.
		assertFalse(doc.save(file, false));
		assertFalse(file.exists());
	}
}
