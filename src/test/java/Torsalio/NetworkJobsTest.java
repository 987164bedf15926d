package Torsalio;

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
import Bool.Doc.ToolTargetSource;
import Bool.Law.LawConverter;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.ApplStarter;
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
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.ToolsMode.ToolsMode;
import Torsalio.Doc.NodeType;
import Torsalio.Doc.RLogNode;
import Torsalio.Res.ResTorsalio;
import Torsalio.Tables.RModelTableBlocLinks;
import Torsalio.Tables.RModelTableBlocNodes;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reliability networks: draw nodes and links, mark sources and targets, compute the connection with the boolean engine, save and reopen. */
class NetworkJobsTest
{
	/**
	 * One application serves every test; each test creates its own document, so models and results
	 * are never shared between tests.
	 */
	private static RAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Started once for the class, before any test, because every helper takes its tools,
		// tables and actions from it.
		__appl = ApplStarter.start("Torsalio", RAppl::new);
	}

	static ToolsMode mode()
	{
		// Every tool used here comes from the "create" mode.
		return __appl.getModes().getMode("create");
	}

	/** Places a node with the node tool, as a click on an empty place does. */
	static RLogNode node(Document doc, double x, double y)
	{
		// The tool from the mode is a shared prototype: the coordinates must be set on it before
		// each create, or the node lands where the previous one did.
		ToolNode proto = (ToolNode) mode().getTool(RAppl.TOOL_ID_NODE);
		proto.setCoord(x, y);
		ToolNode node = (ToolNode) proto.create(doc);
		return (RLogNode) doc.getMediator().getLogical(node);
	}

	/** A node that may fail, with an exponential law typed in the nodes table. */
	static RLogNode failingNode(Document doc, double lambda, double x, double y)
	{
		RLogNode log = node(doc, x, y);
		ModelTableLogWithDelegates table = new RModelTableBlocNodes(__appl);
		// Each edit re-initialises the table on the document, so this node's row is found even
		// though it was just added.
		edit(table, doc, log, "Reliable", new CvtBool(false));
		edit(table, doc, log, "Law", law(lambda));
		return log;
	}

	static Law law(double lambda)
	{
		GRIFMessages msgs = new GRIFMessages();
		// A law text that cannot be read yields null, and the test then fails with the parser's
		// messages.
		Law law = LawConverter.createLaw("exponential " + lambda, LawManager.getManager("Aralia"), msgs);
		assertNotNull(law, msgs.toString());
		return law;
	}

	/** Marks a node as a source or a target with the Source or Target tool. */
	static RLogNode mark(Document doc, RLogNode log, String toolId)
	{
		((ToolTargetSource) mode().getTool(toolId)).updateLogProperties(doc, log, new CmdArray(doc));
		return log;
	}

	/**
	 * Draws a link with the two-way or one-way link tool; a link that may fail gets an exponential law in the
	 * links table, lambda 0 keeps it reliable.
	 */
	static LogLink link(Document doc, LogNode from, LogNode to, boolean twoWay, double lambda)
	{
		// "Link" is the one-way tool, taken by its literal id.
		ToolLink proto = (ToolLink) mode().getTool(twoWay ? RAppl.TOOL_ID_BLINK : "Link");
		proto.setConnect((ToolNode) doc.getMediator().getGraph(from), (ToolNode) doc.getMediator().getGraph(to));
		GRIFMessages msgs = new GRIFMessages();
		// A pair the tool would refuse fails here with its messages, before create is reached.
		assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
		ToolGraph graph = proto.create(doc);
		LogLink link = (LogLink) doc.getMediator().getLogical(graph);
		ModelTableLogWithDelegates table = new RModelTableBlocLinks(__appl);
		// Only a lambda of exactly 0 makes the link reliable; any other value, however small, gets
		// an exponential law.
		if (lambda == 0)
			edit(table, doc, link, "Reliable", new CvtBool(true));
		else
			edit(table, doc, link, "Law", law(lambda));
		return link;
	}

	static void edit(ModelTableLogWithDelegates table, Document doc, Logical log, String prop, Object value)
	{
		// Init and changeDoc load the rows of this document before the column and row lookups.
		table.init();
		table.changeDoc(doc);
		// A negative index means the table has no such column; the assertion then names the
		// property.
		int col = table.getColumnIdxForProp(prop);
		assertTrue(col >= 0, prop);
		table.setValueAt(value, table.indexOf(log), col);
	}

	static BDDDefaultCaseAnalysis compute(Document doc)
	{
		// Results are asked for at 0 h and 1000 h; notReached reads only the 1000 h point.
		doc.getDocOptions().setProperty("Aralia", "Times", "at 0,1000");
		doc.getDocOptions().setProperty("Aralia", "TimesUnit", "HOUR");
		CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		// Blocking makes the results ready when firstdo returns; with errors not displayed, a
		// refused model gives no dialog.
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		// A refused computation, for example one that fails verification, returns null;
		// assertRefused relies on this.
		return cmd.noEffect() ? null : (BDDDefaultCaseAnalysis) cmd.getCACompute();
	}

	/** Probability that a node is not reached from the sources, at t = 1000 h. */
	static double notReached(BDDDefaultCaseAnalysis ca, RLogNode node)
	{
		assertNotNull(ca);
		// Both names are unquoted before comparison, so a quoted engine id still matches.
		String variable = AlbiziaEngineManager.unQuote(node.getNFVariableName());
		for (Map.Entry<CATarget, ? extends BDDCAResult<?>> e : ca.getCAResultsMap(BDDComputeTypes.PR).entrySet())
		{
			if (!AlbiziaEngineManager.unQuote(e.getKey().getEngineID()).equals(variable))
				continue;
			for (Object p : e.getValue())
			{
				CAPointTimeValue point = (CAPointTimeValue) p;
				if (Math.abs(point.getTimeInDouble() - 1000) < 1e-9)
					return point.getValue();
			}
		}
		// Also thrown when the node was not a computed target; the observed-only check relies on
		// this.
		throw new AssertionError("no result for " + variable);
	}

	static double q(double lambda)
	{
		// Unreliability at 1000 h: q(1e-3) = 1 - e^-1, about 0.632.
		return 1 - Math.exp(-lambda * 1000);
	}

	/** The links of the bridge: S-A, S-B, A-T, B-T (one-way) and A-B (two-way). */
	static final double[] BRIDGE = { 1e-3, 2e-3, 3e-3, 4e-3, 5e-3 };

	/** Source, A, B, target. */
	static RLogNode[] bridge(Document doc)
	{
		// Only S and T are marked; A and B stay plain, reliable nodes.
		RLogNode s = mark(doc, node(doc, 20, 100), RAppl.TOOL_ID_SOURCE);
		RLogNode a = node(doc, 150, 50);
		RLogNode b = node(doc, 150, 150);
		RLogNode t = mark(doc, node(doc, 300, 100), RAppl.TOOL_ID_TARGET);
		link(doc, s, a, false, BRIDGE[0]);
		link(doc, s, b, false, BRIDGE[1]);
		link(doc, a, t, false, BRIDGE[2]);
		link(doc, b, t, false, BRIDGE[3]);
		link(doc, a, b, true, BRIDGE[4]);
		return new RLogNode[] { s, a, b, t };
	}

	/** Probability that the target of the bridge is not reached, by the state of its middle link. */
	static double bridgeNotReached(boolean twoWayMiddle)
	{
		// The links in the order bridge draws them: S-A, S-B, A-T, B-T, then the middle A-B.
		double q1 = q(BRIDGE[0]), q2 = q(BRIDGE[1]), q3 = q(BRIDGE[2]), q4 = q(BRIDGE[3]), q5 = q(BRIDGE[4]);
		double p1 = 1 - q1, p2 = 1 - q2, p3 = 1 - q3, p4 = 1 - q4;
		// Middle link failed: the two series paths S-A-T and S-B-T in parallel.
		double withoutMiddle = (1 - p1 * p3) * (1 - p2 * p4);
		// Middle two-way and working: S reaches A and B unless S-A and S-B both fail, and T is cut
		// only when A-T and B-T both fail.
		double withMiddle = twoWayMiddle ? 1 - (1 - q1 * q2) * (1 - q3 * q4)
				// A -> B only: when S-A works, A and B are reached; else only B, through S-B
				: 1 - (p1 * (1 - q3 * q4) + q1 * p2 * p4);
		// Total probability over the state of the middle link.
		return q5 * withoutMiddle + (1 - q5) * withMiddle;
	}

	@Test
	void computesTheConnectionOfABridgeNetwork() throws Exception
	{
		Document doc = __appl.createDocument();
		RLogNode[] nodes = bridge(doc);
		assertEquals(bridgeNotReached(true), notReached(compute(doc), nodes[3]), 1e-12);

		// the middle link made one-way (A -> B) with the "link-unidir" action on the selection
		LogLink middle = (LogLink) doc.getLogicalManager().get(31, 4);
		// Only the middle link is two-way, so this check fails if the lookup does not return it.
		assertTrue(middle.isBoolProperty("bidirect"));
		// The action works on the selection, so the link is selected first.
		doc.getGraphicManager().setSelected(doc.getMediator().getGraph(middle), true);
		((DocGrifAbstractAction) __appl.getActionMap().getAction("link-unidir")).actionPerformed(doc, null);
		assertFalse(middle.isBoolProperty("bidirect"));
		assertEquals(bridgeNotReached(false), notReached(compute(doc), nodes[3]), 1e-12);

		// only B observed (nodes table) and computed: reached from S, or through A
		edit(new RModelTableBlocNodes(__appl), doc, nodes[2], "Observed", new CvtBool(true));
		// From here on only the observed nodes are computed, so T gets no result.
		doc.getDocOptions().setProperty("Aralia", "Target", (long) ComputationTarget.TARGET_OBSERVED.ordinal());
		BDDDefaultCaseAnalysis observed = compute(doc);
		// B is not reached when S-B fails and the path S-A-B is cut, that is, S-A or A-B fails.
		assertEquals(q(BRIDGE[1]) * (1 - (1 - q(BRIDGE[0])) * (1 - q(BRIDGE[4]))), notReached(observed, nodes[2]), 1e-12);
		assertThrows(AssertionError.class, () -> notReached(observed, nodes[3]));
	}

	@Test
	void nodesFailAndVoteOnTheirIncomingLinks() throws Exception
	{
		// source -> A, B, C (nodes that fail) -> target, over reliable links
		Document doc = __appl.createDocument();
		RLogNode s = mark(doc, node(doc, 20, 100), RAppl.TOOL_ID_SOURCE);
		RLogNode t = mark(doc, node(doc, 300, 100), RAppl.TOOL_ID_TARGET);
		double[] lambdas = { 1e-3, 2e-3, 3e-3 };
		for (int i = 0; i < 3; i++)
		{
			RLogNode middle = failingNode(doc, lambdas[i], 150, 50 + 50 * i);
			link(doc, s, middle, false, 0);
			link(doc, middle, t, false, 0);
		}
		// OR target: not reached only when all three fail, qa·qb·qc.
		double qa = q(lambdas[0]), qb = q(lambdas[1]), qc = q(lambdas[2]);

		// an OR target is reached through any of them
		assertEquals(qa * qb * qc, notReached(compute(doc), t), 1e-12);
		// a 2 out of 3 target needs two of them
		setType(doc, t, NodeType.KOFN, 2);
		// Two out of three: not reached when at least two fail; the sum of the pairs counts the
		// triple three times, so 2·qa·qb·qc is taken off.
		assertEquals(qa * qb + qa * qc + qb * qc - 2 * qa * qb * qc, notReached(compute(doc), t), 1e-12);
		// an AND target needs the three
		setType(doc, t, NodeType.AND, 2);
		// AND target: not reached as soon as any one of them fails.
		assertEquals(1 - (1 - qa) * (1 - qb) * (1 - qc), notReached(compute(doc), t), 1e-12);
	}

	@Test
	void repeatedNodesCarryTheNetworkToAnotherPage() throws Exception
	{
		// page 1: source -> A; page 2: repetition of A -> target
		Document doc = __appl.createDocument();
		RLogNode s = mark(doc, node(doc, 20, 100), RAppl.TOOL_ID_SOURCE);
		RLogNode a = failingNode(doc, 1e-3, 150, 100);
		link(doc, s, a, false, 2e-3);
		// A new page is selected, so what follows is drawn on page 2.
		doc.selectedPageNew(true);
		ToolReport proto = (ToolReport) mode().getTool(RAppl.TOOL_ID_REPORT);
		proto.setObserved((ToolNode) doc.getMediator().getGraph(a));
		proto.setCoord(20, 100);
		ToolNode repeated = (ToolNode) proto.create(doc);
		// The prototype is shared; observing null keeps A from carrying over to a later use of the
		// tool.
		proto.setObserved(null);
		RLogNode t = mark(doc, node(doc, 300, 100), RAppl.TOOL_ID_TARGET);
		ToolLink link = (ToolLink) mode().getTool("Link");
		link.setConnect(repeated, (ToolNode) doc.getMediator().getGraph(t));
		assertTrue(link.isGoodSrcAndDst(doc, new GRIFMessages()));
		Logical toTarget = doc.getMediator().getLogical(link.create(doc));
		edit(new RModelTableBlocLinks(__appl), doc, toTarget, "Law", law(3e-3));

		// S, A and T: the repetition adds no node of its own.
		assertEquals(3, doc.getLogicalManager().size(30));
		// The link drawn from the repetition leaves A itself.
		assertEquals(t, a.getNextNodes().get(0));
		// In series: the S-A link, the node A and the link to T.
		assertEquals(1 - (1 - q(1e-3)) * (1 - q(2e-3)) * (1 - q(3e-3)), notReached(compute(doc), t), 1e-12);
	}

	/** Sets the type of a node as the node box does. */
	static void setType(Document doc, RLogNode node, NodeType type, long k)
	{
		new CmdLogChgDataProperty<NodeType>(doc, node, RLogNode.PROP_TYPE, type).firstdo();
		new CmdLogChgDataProperty<CvtLong>(doc, node, RLogNode.PROP_KOFN, new CvtLong(k)).firstdo();
	}

	@Test
	void savesAndReopensANetworkWithItsResults() throws Exception
	{
		Document doc = __appl.createDocument();
		RLogNode[] nodes = bridge(doc);
		RLogNode c = failingNode(doc, 1e-3, 150, 250);
		link(doc, nodes[0], c, false, 0);
		link(doc, c, nodes[3], false, 2e-3);
		// T now has three incoming paths (A, B and C) and needs two of them.
		setType(doc, nodes[3], NodeType.KOFN, 2);
		double expected = notReached(compute(doc), nodes[3]);
		// A new folder for each save, so no earlier file is read back.
		File file = new File(ApplStarter.newFolder("torsalio"), "bridge.jra");
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		// Nodes (30) and links (31) are compared as text, with their ends by name.
		for (int type : new int[] { 30, 31 })
			assertEquals(describe(doc, type), describe(back, type), "data type " + type);
		// The reopened document holds new objects, so the target is looked up by its name.
		RLogNode backTarget = (RLogNode) back.getLogicalManager().findByNamespace(30, (String) nodes[3].getProperty("Name"));
		// The results stored with the file, read without computing.
		BDDDefaultCaseAnalysis saved = (BDDDefaultCaseAnalysis) back.getResultBank().getDefaultCaseAnalysis("arnica");
		assertEquals(expected, notReached(saved, backTarget), 1e-12);
		assertEquals(expected, notReached(compute(back), backTarget), 1e-12);
	}

	/** The logicals of a type with the properties a user sets and their ends. */
	static String describe(Document doc, int type)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(type); it.hasNext();)
		{
			Logical log = it.next();
			sb.append(log.getProperty("ID")).append(' ').append(log.getProperty("Name"));
			// Only the properties a user sets; those absent on a logical are left out.
			for (String prop : new String[] { "Src", "Tgt", "Reliable", "Law", "Type", "KofN", "bidirect" })
			{
				if (log.getProperty(prop) != null)
					sb.append(' ').append(prop).append('=').append(log.getProperty(prop));
			}
			if (log instanceof LogLink)
				sb.append(' ').append(((LogLink) log).getSrc().getProperty("Name")).append("->")
						.append(((LogLink) log).getDest().getProperty("Name"));
			sb.append('\n');
		}
		// An empty description would let two empty documents compare equal.
		assertFalse(sb.length() == 0);
		return sb.toString();
	}

	@Test
	void refusesAWrongNetworkAndANetworkOverTheDemoLimit() throws Exception
	{
		Document doc = __appl.createDocument();
		RLogNode[] nodes = bridge(doc);
		RLogNode s = nodes[0], t = nodes[3];
		// The bridge as drawn passes verification.
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));

		// a node from which the target cannot be reached
		RLogNode deadEnd = node(doc, 150, 250);
		// The dead end is reached from S but does not lead to T.
		link(doc, s, deadEnd, false, 1e-3);
		assertRefused(doc, "VERIFY_NOT_CONNECTED_TO_TGT");
		// Linking the dead end on to T repairs it.
		link(doc, deadEnd, t, false, 1e-3);
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));

		// a source that may fail
		edit(new RModelTableBlocNodes(__appl), doc, s, "Reliable", new CvtBool(false));
		// Sources and targets must not fail.
		assertRefused(doc, "VERIFY_SAFE_SRC_AND_DST");
		// Undo takes back the last edit, so S is reliable again.
		doc.selectedUndo();

		// a K over the number of incoming links, a two-way link on a node that is not an OR
		setType(doc, t, NodeType.KOFN, 4);
		assertRefused(doc, "VERIFY_K_OF_N_INVALID_K");
		// A carries the two-way middle link.
		setType(doc, nodes[1], NodeType.AND, 1);
		assertRefused(doc, "VERIFY_NODE_WITHOUT_BIDIR");
		// Both nodes go back to OR, so the next check meets only its own error.
		setType(doc, nodes[1], NodeType.OR, 1);
		setType(doc, t, NodeType.OR, 1);

		// "remove all the targets"
		((DocGrifAbstractAction) __appl.getActionMap().getAction("removeTargets")).actionPerformed(doc, null);
		assertRefused(doc, "VERIFY_NO_SRC_OR_TGT");
		// Undo brings the targets back, and the computation is accepted again.
		doc.selectedUndo();
		assertNotNull(compute(doc));

		// the demo version computes and saves 8 nodes at most
		for (int i = 0; i < 3; i++)
			link(doc, node(doc, 400 + 50 * i, 300), t, false, 1e-3);
		// The 5 nodes already drawn plus 3 more: 8, the limit.
		assertEquals(8, doc.getLogicalManager().size(30));
		assertFalse(doc.isComputationForbiden(new GRIFMessages()));
		// A ninth node is one over the limit.
		node(doc, 600, 300);
		assertTrue(doc.isComputationForbiden(new GRIFMessages()));
		File file = new File(ApplStarter.newFolder("torsalio"), "big.jra");
		// The save is refused and leaves no file behind.
		assertFalse(doc.save(file, false));
		assertFalse(file.exists());
	}

	static void assertRefused(Document doc, String errorKey)
	{
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResTorsalio.getString(errorKey)), msgs.toString());
		// A model that fails verification is never computed.
		assertEquals(null, compute(doc));
	}
}
