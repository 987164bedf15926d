/*
 * Tests that drive the Markov program as a user would. States and transitions are drawn with the
 * create-mode tools, and their data are typed through the states and transitions table models. The
 * Markov engine command then computes the document, and results are read back from the case
 * analysis tables or from each state's results, matched by time within 1e-9. One application is
 * started once and shared by every helper and test, while each test makes its own document. Other
 * tests cover phases with transfer matrices, saving and reopening, immediate states, refused
 * graphs, the demo size limit, the option panels and the time selection panel.
 */
package Markov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.Appl;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionManager;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Markov.Computation.AlbiziaMarkovEngineManager;
import Markov.Computation.MCaseAnalysis;
import Markov.Computation.MComputeTypes;
import Markov.Doc.MLogLink;
import Markov.Doc.MLogMatrix;
import Markov.Doc.MLogNode;
import Markov.Doc.MPeriod;
import Markov.Res.ResMarkov;
import Markov.Tables.MModelTableStates;
import Markov.Tables.MModelTableTranss;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import Util.Swing.CvtTimeSelectionPanel;

import java.io.File;
import java.util.Iterator;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Markov graphs: draw states and transitions, compute them with the Markov engine, save and reopen. */
class MarkovJobsTest
{
	private static MAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Markov", MAppl::new);
	}

	/** Places a state with the state tool, then types its data in the states table. */
	static MLogNode state(Document doc, double p0, boolean available, double efficiency, double x)
	{
		// The create mode's prototype tool is shared: its coordinate is moved before each create
		// call, and each call places a new node at (x, 100).
		ToolNode proto = (ToolNode) __appl.getModes().getMode("create").getTool(MAppl.TOOL_ID_NODE);
		proto.setCoord(x, 100);
		ToolNode node = (ToolNode) proto.create(doc);
		MLogNode log = (MLogNode) doc.getMediator().getLogical(node);
		// The values go through the table's setValueAt, the same path as a user's typing, rather
		// than through direct property sets on the logical.
		ModelTableLogWithDelegates table = statesTable(doc);
		edit(table, log, MLogNode.PROP_PROBA, p0);
		edit(table, log, MLogNode.PROP_AVAILABLE, available);
		edit(table, log, MLogNode.PROP_EFF, efficiency);
		return log;
	}

	/** Draws a transition with the one-way transition tool, then types its rate in the transitions table. */
	static MLogLink transition(Document doc, MLogNode from, MLogNode to, String rate)
	{
		// The shared one-way tool is reconnected for each call; the endpoints are checked before
		// create, so a refused pair fails the test with the tool's own messages.
		ToolLink proto = (ToolLink) __appl.getModes().getMode("create").getTool("OneLink");
		proto.setConnect((ToolNode) doc.getMediator().getGraph(from), (ToolNode) doc.getMediator().getGraph(to));
		GRIFMessages msgs = new GRIFMessages();
		assertTrue(proto.isGoodSrcAndDst(doc, msgs), msgs.toString());
		ToolLink link = (ToolLink) proto.create(doc);
		MLogLink log = (MLogLink) doc.getMediator().getLogical(link);
		edit(transitionsTable(doc), log, MLogLink.PROP_TRANS, rate);
		return log;
	}

	static ModelTableLogWithDelegates statesTable(Document doc)
	{
		// A new table model is built on each call and bound to the document with changeDoc, so
		// indexOf can find the document's logicals as rows.
		ModelTableLogWithDelegates table = new MModelTableStates(__appl);
		table.init();
		table.changeDoc(doc);
		return table;
	}

	static ModelTableLogWithDelegates transitionsTable(Document doc)
	{
		ModelTableLogWithDelegates table = new MModelTableTranss(__appl);
		table.init();
		table.changeDoc(doc);
		return table;
	}

	static void edit(ModelTableLogWithDelegates table, Logical log, String prop, Object value)
	{
		// A negative column means the table has no column for this property; the assertion then
		// names the property instead of letting setValueAt go to a bad column.
		int col = table.getColumnIdxForProp(prop);
		assertTrue(col >= 0, prop);
		table.setValueAt(value, table.indexOf(log), col);
	}

	static MCaseAnalysis compute(Document doc)
	{
		// Blocking, so the result exists when firstdo returns, and with error display off, so a
		// refusal opens no dialog; noEffect marks a refused computation, which becomes null for
		// the tests that expect one.
		AlbiziaMarkovEngineManager.CmdComputeMarkov cmd = new AlbiziaMarkovEngineManager.CmdComputeMarkov(doc);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd.noEffect() ? null : (MCaseAnalysis) cmd.getCACompute();
	}

	/** Value of a result table at a time (first column: time, second: value). */
	static double valueAt(TableModel model, double time)
	{
		// Column 1 is the plain value; the availability table also has columns 2 and 3, read in
		// the first test.
		return valueAt(model, time, 1);
	}

	/** Value of a column of a result table at a time (first column: time). */
	static double valueAt(TableModel model, double time, int column)
	{
		// Rows are scanned in order and the time in column 0 is matched within 1e-9, because times
		// come back as floating values. The first matching row wins, and a missing time fails with
		// the row count.
		for (int r = 0; r < model.getRowCount(); r++)
		{
			if (Math.abs(num(model.getValueAt(r, 0)) - time) < 1e-9)
				return num(model.getValueAt(r, column));
		}
		throw new AssertionError("no row at t=" + time + " in " + model.getRowCount() + " rows");
	}

	static double num(Object value)
	{
		// Cells hold either a CvtFloat or a Number; any other type ends in a ClassCastException.
		return value instanceof CvtFloat ? ((CvtFloat) value).Float() : ((Number) value).doubleValue();
	}

	/** Adds a constant as the constants table does. */
	static void constant(Document doc, String name, double value)
	{
		DataManager mng = doc.getLogicalManager();
		// A float constant with the rate dimension is added through the add command, the same path
		// as the constants table; rates can then name it, as "lambda" does below.
		LogVar cst = mng.createVar(name, value, CvtDomain.FLOAT, CvtDimension.RATE, true);
		new CmdLogDataAdd(doc, mng, cst).firstdo();
	}

	static void times(Document doc, String times, String... measures)
	{
		// Times are one text, e.g. "at 0,10,100,1000"; each measure named is switched on as a true
		// option in the Markov section.
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.TIMES, times);
		for (String measure : measures)
			doc.getDocOptions().setProperty(MarkOptions.MARKOV, measure, true);
	}

	/** Result of a state (probability or sojourn time) at a time. */
	static double result(MCaseAnalysis ca, MComputeTypes type, MLogNode state, double time)
	{
		// Each target of type 30 is tried. The first that has a result of this type and whose
		// logical is this very state (compared by identity) is read at the time.
		for (CATarget target : ca.getAllTargets(30))
		{
			CAResult<?> res = ca.getCAResult(30, type, target);
			if (res != null && target instanceof CATargetLogical && ((CATargetLogical) target).getLogical() == state)
				return valueAt(res, time);
		}
		throw new AssertionError("no probability for state " + state);
	}

	static double valueAt(CAResult<?> res, double time)
	{
		for (Object p : res)
		{
			CAPointTimeValue point = (CAPointTimeValue) p;
			if (Math.abs(point.getTimeInDouble() - time) < 1e-9)
				return point.getValue();
		}
		throw new AssertionError("no point at t=" + time);
	}

	@Test
	void computesTheAvailabilityOfARepairableComponent() throws Exception
	{
		Document doc = __appl.createDocument();
		// The failure rate names the constant lambda, while the repair rate 0.1 is typed as a
		// number, so both ways of giving a rate are used.
		constant(doc, "lambda", 1e-3);
		MLogNode up = state(doc, 1.0, true, 1.0, 50);
		MLogNode down = state(doc, 0.0, false, 0.0, 300);
		transition(doc, up, down, "lambda");
		transition(doc, down, up, "0.1");
		times(doc, "at 0,10,100,1000", MarkOptions.AVAIL, MarkOptions.UNAVAIL, MarkOptions.W, MarkOptions.LBDEQ,
				MarkOptions.WITH_SUM_AND_MEAN);

		MCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		double l = 1e-3, m = 0.1;
		for (double t : new double[] { 0, 10, 100, 1000 })
		{
			// Two-state availability. At t = 0, A = 1. At t = 1000, lambda + mu = 0.101, so A =
			// 0.990099 + 0.009901 · e^-101 ≈ 0.990099. U is 1 - A, and the up state's probability
			// equals A.
			double a = m / (l + m) + l / (l + m) * Math.exp(-(l + m) * t);
			assertEquals(a, valueAt(ca.getAvailTableModel(), t), 1e-9, "A(" + t + ")");
			assertEquals(1 - a, valueAt(ca.getUnavailTableModel(), t), 1e-9, "U(" + t + ")");
			assertEquals(a, result(ca, MComputeTypes.PROBA, up, t), 1e-9, "P(up, " + t + ")");
			// failure frequency w = lambda P(up), equivalent failure rate w / A = lambda
			assertEquals(l * a, valueAt(ca.getWTableModel(), t), 1e-12, "w(" + t + ")");
			if (t > 0)
				assertEquals(l, valueAt(ca.getLbdEqTableModel(), t), 1e-12, "lambda eq(" + t + ")");
		}
		// time spent in the working state over [0, 1000]
		double sojourn = m / (l + m) * 1000 + l / ((l + m) * (l + m)) * (1 - Math.exp(-(l + m) * 1000));
		// The integral of A over [0, 1000] is 0.990099 · 1000 plus 0.001 / 0.010201 · (1 - e^-101)
		// ≈ 0.098, which gives ≈ 990.197. The tolerance is 1e-6 because the value is near 1000.
		assertEquals(sojourn, result(ca, MComputeTypes.SOJOURN, up, 1000), 1e-6);
		// mean availability and time available over [0, 1000]
		assertEquals(sojourn / 1000, valueAt(ca.getAvailTableModel(), 1000, 2), 1e-9);
		assertEquals(sojourn, valueAt(ca.getAvailTableModel(), 1000, 3), 1e-6);
	}

	@Test
	void repeatedStatesStandForTheirState() throws Exception
	{
		// the repair leads to a repetition of the working state
		Document doc = __appl.createDocument();
		MLogNode up = state(doc, 1.0, true, 1.0, 50);
		MLogNode down = state(doc, 0.0, false, 0.0, 300);
		transition(doc, up, down, "1e-3");
		// The report tool, observing the up state, draws a node that repeats it. The observed node
		// is set back to null after create, so later uses of the shared report tool start with
		// none.
		ToolReport proto = (ToolReport) __appl.getModes().getMode("create").getTool(MAppl.TOOL_ID_REPORT);
		proto.setObserved((ToolNode) doc.getMediator().getGraph(up));
		proto.setCoord(300, 300);
		ToolNode repeated = (ToolNode) proto.create(doc);
		proto.setObserved(null);
		ToolLink link = (ToolLink) __appl.getModes().getMode("create").getTool("OneLink");
		link.setConnect((ToolNode) doc.getMediator().getGraph(down), repeated);
		assertTrue(link.isGoodSrcAndDst(doc, new GRIFMessages()));
		// link.create returns the new graphic link, whose logical is the repair transition from
		// down to the repeated node.
		MLogLink repair = (MLogLink) doc.getMediator().getLogical(link.create(doc));
		edit(transitionsTable(doc), repair, MLogLink.PROP_TRANS, "0.1");
		times(doc, "at 100", MarkOptions.AVAIL);

		// Drawing the repeated node leaves two logicals of type 30, and the repair leads to up
		// itself. The engine therefore sees the plain two-state graph: A(100) = 0.990099 +
		// 0.009901 · e^-10.1 ≈ 0.990100.
		assertEquals(2, doc.getLogicalManager().size(30));
		assertEquals(up, repair.getDest());
		MCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		double l = 1e-3, m = 0.1;
		assertEquals(m / (l + m) + l / (l + m) * Math.exp(-(l + m) * 100), valueAt(ca.getAvailTableModel(), 100), 1e-9);
	}

	/** Adds a matrix as the matrixes table does, with its entries "from;to;share" (states by number). */
	static MLogMatrix matrix(Document doc, String chain)
	{
		DataManager mng = doc.getLogicalManager();
		MLogMatrix matrix = new MLogMatrix();
		// The ID is one more than the highest of type 200, and the name is the export identifier
		// built from it. The entries are set by a second property command, after the matrix is in
		// the manager.
		matrix.setProperty("ID", new CvtLong(mng.getLastID(200) + 1));
		matrix.setProperty("Name", matrix.getExportID());
		new CmdLogDataAdd(doc, mng, matrix).firstdo();
		new CmdLogChgDataProperty<String>(doc, matrix, MLogMatrix.PROP_CHAIN, chain).firstdo();
		return matrix;
	}

	static long id(Logical log)
	{
		// IDs are CvtLong; matrix entries refer to states by this number.
		return ((CvtLong) log.getProperty("ID")).Long();
	}

	/**
	 * Two phases of 10 h: the first model (page 1) fails at 1e-2/h, the second one (page 2) at 2e-2/h; the
	 * state carries over to the second phase, and the component is renewed when the first phase comes back.
	 */
	static MLogNode[] twoPhases(Document doc)
	{
		// Page index 0 holds up0 and down0, with up0 at probability 1. After selectedPageNew, page
		// index 1 holds up1 and down1, both at 0, so all the probability starts in the first
		// phase.
		MLogNode up0 = state(doc, 1.0, true, 1.0, 50);
		MLogNode down0 = state(doc, 0.0, false, 0.0, 300);
		transition(doc, up0, down0, "1e-2");
		doc.selectedPageNew(true);
		assertEquals(2, doc.getPages().size());
		MLogNode up1 = state(doc, 0.0, true, 1.0, 50);
		MLogNode down1 = state(doc, 0.0, false, 0.0, 300);
		transition(doc, up1, down1, "2e-2");
		// Each entry reads "fromID;toID;share", one per line. toSecond moves each first-phase
		// state onto its counterpart with share 1. renewal sends both second-phase states back to
		// up0.
		MLogMatrix toSecond = matrix(doc, id(up0) + ";" + id(up1) + ";1\n" + id(down0) + ";" + id(down1) + ";1");
		MLogMatrix renewal = matrix(doc, id(up1) + ";" + id(up0) + ";1\n" + id(down1) + ";" + id(up0) + ";1");
		// Phase index 1 uses model 1, the second page. Both phases last 10, and each phase's chain
		// id names the matrix listed for it in the method comment.
		MPeriod period = new MPeriod();
		period.addPhase();
		period.setModelIdx(1, 1);
		period.setDuration(0, 10);
		period.setDuration(1, 10);
		period.setChainId(0, (int) id(toSecond));
		period.setChainId(1, (int) id(renewal));
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED, true);
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.PERIOD, period);
		// The times 5, 15 and 25 fall in the first phase, the second phase, and the first phase
		// again after the renewal at 20.
		times(doc, "at 5,15,25", MarkOptions.AVAIL);
		return new MLogNode[] { up0, down0, up1, down1 };
	}

	@Test
	void computesAMultiPhaseGraph() throws Exception
	{
		Document doc = __appl.createDocument();
		MLogNode[] states = twoPhases(doc);
		MCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		TableModel avail = ca.getAvailTableModel();
		// At 5: e^-(1e-2 · 5) = e^-0.05. At 15: ten hours at 1e-2 then five at 2e-2 give e^-0.1 ·
		// e^-0.1 ≈ 0.8187, and up0 holds nothing. At 25: the renewal put everything in up0, so
		// e^-0.05 again, and down0 holds 1 - e^-0.05 ≈ 0.0488.
		assertEquals(Math.exp(-0.05), valueAt(avail, 5), 1e-9);
		assertEquals(Math.exp(-0.1) * Math.exp(-0.1), valueAt(avail, 15), 1e-9);
		assertEquals(0.0, result(ca, MComputeTypes.PROBA, states[0], 15), 1e-12);
		assertEquals(Math.exp(-0.05), valueAt(avail, 25), 1e-9);
		assertEquals(1 - Math.exp(-0.05), result(ca, MComputeTypes.PROBA, states[1], 25), 1e-9);

		// a phase whose matrix is gone is refused
		MPeriod broken = ((MPeriod) doc.getDocOptions().getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD)).clone();
		broken.setChainId(1, 99);
		doc.getDocOptions().setProperty(MarkOptions.MARKOV, MarkOptions.PERIOD, broken);
		// An empty case analysis carrying the document's options lets verifyModel run without a
		// computation. Chain id 99 names no matrix, and the message names phase "2" for index 1.
		CaseAnalysis ca2 = new AlbiziaMarkovEngineManager().createEmptyCaseAnalysis(CaseAnalysis.COMPUTE);
		ca2.getParams().copy(doc.getDocOptions(), true);
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.getLogicalManager().getComputeHelper().verifyModel(ca2, msgs));
		assertTrue(msgs.toString().contains(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, "2")), msgs.toString());
		assertEquals(null, compute(doc));
	}

	@Test
	void savesAndReopensAGraphWithItsPhasesAndResults() throws Exception
	{
		Document doc = __appl.createDocument();
		twoPhases(doc);
		// No rate names mu; it only adds data to compare after reopening.
		constant(doc, "mu", 0.1);
		assertNotNull(compute(doc));
		File file = new File(ApplStarter.newFolder("markov"), "phases.jma");
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		assertEquals(2, back.getPages().size());
		// Each type is compared as describe's text, so any lost property, link end or page of a
		// node shows up as a text difference.
		for (int type : new int[] { 30, 31, 101, 200 })
			assertEquals(describe(doc, type), describe(back, type), "data type " + type);
		assertEquals(doc.getDocOptions().getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD),
				back.getDocOptions().getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD));
		assertEquals(Boolean.TRUE, back.getDocOptions().getProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED));

		// the results are in the bank of the reopened document, and computing it again gives them back
		MCaseAnalysis saved = (MCaseAnalysis) back.getResultBank().getDefaultCaseAnalysis(AlbiziaMarkovEngineManager.ENGINE_ID);
		assertNotNull(saved);
		assertEquals(Math.exp(-0.2), valueAt(saved.getAvailTableModel(), 15), 1e-9);
		MCaseAnalysis again = compute(back);
		assertNotNull(again);
		assertEquals(Math.exp(-0.2), valueAt(again.getAvailTableModel(), 15), 1e-9);
	}

	/** The logicals of a type with the properties a user sets, and the page of their graphic. */
	static String describe(Document doc, int type)
	{
		// One line per logical, in the manager's order: ID, name, each listed property that is set
		// as prop=value, the link's ends as src->dest, and a node's page index. The fixed order
		// lets two documents be compared as text.
		StringBuilder sb = new StringBuilder();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(type); it.hasNext();)
		{
			Logical log = it.next();
			sb.append(log.getProperty("ID")).append(' ').append(log.getProperty("Name"));
			for (String prop : new String[] { MLogNode.PROP_PROBA, MLogNode.PROP_AVAILABLE, MLogNode.PROP_EFF,
					MLogNode.PROP_IMMEDIATE, MLogLink.PROP_TRANS, MLogMatrix.PROP_CHAIN, "Value" })
			{
				if (log.getProperty(prop) != null)
					sb.append(' ').append(prop).append('=').append(log.getProperty(prop));
			}
			if (log instanceof MLogLink)
				sb.append(' ').append(((MLogLink) log).getSrc().getExport()).append("->").append(((MLogLink) log).getDest().getExport());
			if (log instanceof MLogNode)
				sb.append(" page ").append(doc.getPages().indexOf(doc.getMediator().getGraph(log).getParentPage()));
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void leavesImmediateStatesAtOnce() throws Exception
	{
		// from the working state, the failure leads to a state left at once: back to work three times out of four
		Document doc = __appl.createDocument();
		MLogNode up = state(doc, 1.0, true, 1.0, 50);
		// Choice is made immediate, so its rates 3 and 1 act as weights: 3/4 back to up and 1/4 to
		// down. Up then effectively leaves for down at 4e-3 · 1/4 = 1e-3, so P(up, 100) = e^-0.1 ≈
		// 0.9048, and choice holds no probability.
		MLogNode choice = state(doc, 0.0, true, 1.0, 200);
		MLogNode down = state(doc, 0.0, false, 0.0, 350);
		edit(statesTable(doc), choice, MLogNode.PROP_IMMEDIATE, true);
		transition(doc, up, choice, "4e-3");
		transition(doc, choice, up, "3");
		transition(doc, choice, down, "1");
		times(doc, "at 0,100,500", MarkOptions.UNAVAIL);

		MCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		for (double t : new double[] { 100, 500 })
		{
			assertEquals(Math.exp(-1e-3 * t), result(ca, MComputeTypes.PROBA, up, t), 1e-9);
			assertEquals(0.0, result(ca, MComputeTypes.PROBA, choice, t), 1e-12);
			assertEquals(1 - Math.exp(-1e-3 * t), valueAt(ca.getUnavailTableModel(), t), 1e-9);
		}
	}

	/** The options box builds every panel, then loads the values; the language items rebuild the panels. */
	@Test
	void opensTheOptionsPanelsAndSwitchesTheLanguage()
	{
		// The panels are built for a new document before any item loads its value. The automatic
		// ratio is loaded before the ratio, and while it is on, the ratio field is disabled.
		OptionManager options = __appl.getOptionManager();
		options.createPanels(__appl.selectedNew());
		options.getOptionItem(MarkOptions.MARKOV, MarkOptions.AUTO_DTRATIO).initValue();
		OptionItem ratio = options.getOptionItem(MarkOptions.MARKOV, MarkOptions.DTRATIO);
		ratio.initValue();
		assertFalse(ratio.getComponent().isEnabled(), "the automatic ratio is on by default");
		// Switching to French and then back leaves the shared application in English for the other
		// tests; each switch reports true.
		assertTrue(__appl.setLanguage(Appl.FRENCH_LANGAGE, true));
		assertTrue(__appl.setLanguage(Appl.ENGLISH_LANGAGE, true));
	}

	@Test
	void refusesAWrongGraphAndAGraphOverTheDemoLimit() throws Exception
	{
		// initial probabilities that do not sum to 1
		Document doc = __appl.createDocument();
		// The initial probabilities sum to 0.5; the expected message is formatted with that sum.
		MLogNode up = state(doc, 0.5, true, 1.0, 50);
		MLogNode down = state(doc, 0.0, false, 0.0, 300);
		MLogLink failure = transition(doc, up, down, "1e-3");
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_INITIAL_PROBA_SUM, 0.5)), msgs.toString());
		assertEquals(null, compute(doc));
		// With the sum back to 1, the same graph computes, so the refusal came from the sum alone.
		edit(statesTable(doc), up, MLogNode.PROP_PROBA, 1.0);
		assertNotNull(compute(doc));

		// a negative rate
		ModelTableLogWithDelegates transitions = transitionsTable(doc);
		// The same transitions table is reused, and the rate is set back to 1e-3 so that the next
		// part starts from a valid graph.
		edit(transitions, failure, MLogLink.PROP_TRANS, "-1e-3");
		msgs = new GRIFMessages();
		assertFalse(doc.verify(false, doc.getDocOptions(), msgs));
		assertTrue(msgs.toString().contains(ResMarkov.getString(ResMarkov.VERIFY_MARKOV_NEGATIVE_RATE)), msgs.toString());
		assertEquals(null, compute(doc));
		edit(transitions, failure, MLogLink.PROP_TRANS, "1e-3");

		// the demo version computes and saves 6 states at most
		for (int i = 0; i < 4; i++)
			state(doc, 0.0, false, 0.0, 50 + 80 * i);
		assertTrue(doc.verify(false, doc.getDocOptions(), new GRIFMessages()));
		assertNotNull(compute(doc));
		state(doc, 0.0, false, 0.0, 600);
		assertTrue(doc.isComputationForbiden(new GRIFMessages()));
		assertEquals(null, compute(doc));
		File file = new File(ApplStarter.newFolder("markov"), "big.jma");
		assertFalse(doc.save(file, false));
		assertFalse(file.exists());
	}

	@Test
	void theTimesOfTheDataBoxStartAtZeroBeforeAFraction() throws Exception
	{
		// the times panel as the data box builds it
		CvtTimeSelectionPanel panel = new CvtTimeSelectionPanel();
		// Copying to the control and back puts the text through the panel as the data box does;
		// with start-at-zero set, "at 0.5,1" comes back as "at 0,0.5,1".
		panel.setStartWith0(true);
		panel.create(false, false);
		panel.setComputeTimeSt("at 0.5,1");
		panel.copyToCtrl();
		panel.copyFromCtrl();
		assertEquals("at 0,0.5,1", panel.getComputeTimeSt());
	}
}
