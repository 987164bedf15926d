package Bool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdAttachCCF;
import Bool.Cmd.CmdAttachComp;
import Bool.Cmd.CmdAttachNewComp;
import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdCreateLog;
import Bool.Cmd.CmdCreateSysComp;
import Bool.Cmd.CmdDetachCCF;
import Bool.Cmd.CmdDetachComp;
import Bool.Cmd.CmdMarkovEmpiricPreproc;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.BoolLogSysComponent;
import Bool.Doc.CCFType;
import Bool.Doc.LogCCF;
import Bool.Law.ArlLawManager;
import Bool.Tables.ModelTableWithScriptItemResult;
import Bool.Tables.TModelTableEvent;
import Computation.CmdExportCA;
import Computation.Case.CAResult;
import Computation.Case.Point.CAPointTimeValue;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Script.ScriptItemResult;
import Tree.TAppl;
import Util.Bean.CvtLong;
import Util.Export.Csv.CsvTableWriter;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs that every boolean program offers (BoolApplActionsCreator), on fault trees: system
 * components and CCF attached and detached, Markov laws preprocessed. The values are checked
 * against formulas worked out by hand; the mission time is one year (8760 h).
 * <p>
 * Without a screen the boxes of these jobs answer "cancelled": where a job asks the user to choose
 * (the component or the CCF to attach to), the test makes the choice that the box returns.
 */
class BoolCommonJobsTest
{
	/**
	 * Mission time in hours: 365 x 24 = 8760.
	 */
	private static final double T = 8760.0;

	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	// ------------------------------------------------------------------ helpers

	private static Document openDag(final String name, final String text) throws Exception
	{
		// The DAG is written to disk before opening, because the "dag" import reads it from the
		// file.
		final File dag = new File(ApplStarter.newFolder(name), name + ".dag");
		Files.writeString(dag.toPath(), text);
		assertTrue(__appl.selectedOpen(dag, "dag", false), "open " + dag);
		return __appl.getDocument();
	}

	private static BDDDefaultCaseAnalysis compute(final Document doc)
	{
		// "at 1" computes at the mission time, so proba() looks results up at t = T. computeAt("at
		// 0.5") gives 4380 h.
		doc.getDocOptions().setProperty("Aralia", "Times", "at 1");
		final CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		// Blocking, so the results are there when firstdo returns. No error box, since there is no
		// screen.
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		assertFalse(cmd.noEffect(), "computation refused");
		return (BDDDefaultCaseAnalysis) cmd.getCACompute();
	}

	private static double proba(final BDDDefaultCaseAnalysis ca, final String target, final double t)
	{
		for (CAResult<?> res : ca.getCAResults(BDDComputeTypes.PR))
		{
			if (!target.equals(res.getTarget().getTargetName()))
				continue;
			for (Object pt : res)
			{
				// Times are compared within 1e-6 h rather than with ==, since the time points are
				// computed doubles.
				if (Math.abs(((CAPointTimeValue) pt).getTimeInDouble() - t) < 1e-6)
					return ((CAPointTimeValue) pt).getValue();
			}
		}
		// Fails rather than returning NaN, so a missing target cannot pass an assert with a delta.
		throw new AssertionError("U(" + t + ") of " + target + " not computed");
	}

	private static Logical logical(final Document doc, final String name)
	{
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			if (name.equals(log.getProperty(Logical.PROP_NAME)))
				return log;
		}
		// null when no logical has this name. Callers pass it on, so a wrong name surfaces only
		// later.
		return null;
	}

	private static Set<String> members(final Logical parent)
	{
		final Set<String> res = new TreeSet<>();
		final FormatLogicals fl = parent.getFLProperty("Logicals");
		// A logical without members gives an empty set, never null.
		if (fl != null && fl.getAttachedLogicals() != null)
		{
			for (Logical log : fl.getAttachedLogicals())
				res.add(String.valueOf(log.getProperty(Logical.PROP_NAME)));
		}
		return res;
	}

	private static double q(final double lambda)
	{
		// Unavailability of an exponential law at T: q(1e-4) = 1 - e^-0.876 ≈ 0.5836.
		return 1.0 - Math.exp(-lambda * T);
	}

	/** Attaches to a component as the "attach-comp" action does, the user choosing the component. */
	private static CmdAttachComp attachComp(final Document doc, final List<?> selection, final Logical chosen)
	{
		final CmdAttachComp cmd = new CmdAttachComp(doc, selection)
		{
			@Override
			public void askUserForParents()
			{
				// Replaces the box answer, which is "cancelled" without a screen, with the parent
				// the test chooses.
				_newParentsOfLogs = new ArrayList<>(List.of(chosen));
			}
		};
		cmd.firstdo();
		return cmd;
	}

	/** Attaches to a CCF as the "attach-ccf" action does, the user choosing the CCF. */
	private static CmdAttachCCF attachCCF(final Document doc, final List<?> selection, final Logical chosen)
	{
		final CmdAttachCCF cmd = new CmdAttachCCF(doc, selection)
		{
			@Override
			public void askUserForParents()
			{
				_newParentsOfLogs = new ArrayList<>(List.of(chosen));
			}
		};
		cmd.firstdo();
		return cmd;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void attachesAndDetachesSystemComponents() throws Exception
	{
		final Document doc = openDag("comps", "Top := G & C;\nG := A | B;\n"
				+ "law A exponential 1e-4;\nlaw B exponential 2e-4;\nlaw C exponential 3e-4;\n");
		final DataManager mng = doc.getLogicalManager();
		final Logical a = logical(doc, "A"), b = logical(doc, "B"), c = logical(doc, "C");

		// "attach-new-comp": without a screen the name of the new component is not given: nothing
		final CmdAttachNewComp cancelled = new CmdAttachNewComp(doc, List.of(a, b));
		cancelled.firstdo();
		assertTrue(cancelled.noEffect());
		assertEquals(0, mng.size(BoolLogSysComponent.DATA_TYPE));
		// the same with the component created as the components table creates it (default name)
		final CmdAttachNewComp attachNew = new CmdAttachNewComp(doc, List.of(a, b))
		{
			@Override
			protected CmdCreateLog createCmdLog()
			{
				// Runs the creation itself, so the component exists with its default name before
				// the attach.
				final CmdCreateSysComp create = new CmdCreateSysComp(getDoc());
				create.firstdo();
				return create;
			}
		};
		attachNew.firstdo();
		assertFalse(attachNew.noEffect());
		final Logical comp1 = attachNew.getCreatedLogical();
		assertEquals("Comp1", comp1.getProperty(Logical.PROP_NAME));
		assertEquals(Set.of("A", "B"), members(comp1));

		// "attach-comp": C joins the elements already there; a gate is not a failure mode
		assertFalse(attachComp(doc, List.of(c), comp1).noEffect());
		assertEquals(Set.of("A", "B", "C"), members(comp1));
		// G is a gate, so it is refused: no effect, and the members stay A, B, C.
		assertTrue(attachComp(doc, List.of(logical(doc, "G")), comp1).noEffect());
		// the action attaches failure modes (the elements drawn): not a component (the systems are
		// made in the components table)
		final CmdCreateSysComp create2 = new CmdCreateSysComp(doc);
		create2.firstdo();
		final Logical comp2 = create2.getLogical();
		assertEquals("Comp2", comp2.getProperty(Logical.PROP_NAME));
		// A component cannot become a member of another component.
		assertTrue(attachComp(doc, List.of(comp1), comp2).noEffect());
		assertEquals(Set.of(), members(comp2));

		// "detach-comp": B leaves Comp1; undone, it is back
		final CmdDetachComp detach = new CmdDetachComp(doc, List.of(b));
		detach.firstdo();
		assertFalse(detach.noEffect());
		assertEquals(Set.of("A", "C"), members(comp1));
		// Undo and redo are checked both ways on the same command.
		detach.undo();
		assertEquals(Set.of("A", "B", "C"), members(comp1));
		detach.redo();
		assertEquals(Set.of("A", "C"), members(comp1));
		// B is already detached, so a second detach has no effect.
		final CmdDetachComp none = new CmdDetachComp(doc, List.of(b));
		none.firstdo();
		assertTrue(none.noEffect(), "B is in no component");

		// the components are saved with the tree and read back; the tree computes as before
		final File file = new File(ApplStarter.newFolder("comps"), "comps.jtr");
		assertTrue(doc.save(file, false));
		final GRIFMessages msgs = new GRIFMessages();
		final Document back = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(back, msgs.toString());
		assertFalse(msgs.containsErrors(), msgs.toString());
		assertEquals(Set.of("A", "C"), members(logical(back, "Comp1")));
		assertEquals(Set.of(), members(logical(back, "Comp2")));
		// Components leave the logic unchanged: Top = (A | B) & C gives (1 - (1 - qA)(1 - qB)) qC.
		assertEquals((1 - (1 - q(1e-4)) * (1 - q(2e-4))) * q(3e-4), proba(compute(back), "Top", T), 1e-12);
	}

	@Test
	void attachesAndDetachesTheMembersOfACommonCauseFailure() throws Exception
	{
		final Document doc = openDag("ccf", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B exponential 1e-4;\n");
		final DataManager mng = doc.getLogicalManager();
		// a beta factor CCF of 10 %, made in the CCF table
		final LogCCF ccf = new LogCCF();
		((CvtLong) ccf.getProperty(Logical.PROP_ID)).setValue(mng.getLastID(51) + 1);
		ccf.setProperty(Logical.PROP_NAME, "CCF1");
		ccf.setProperty(LogCCF.PROP_TYPE, CCFType.BETA_FACTOR);
		ccf.addFactor(2, new FormatLogicals("0.1"));
		new CmdLogDataAdd(doc, mng, ccf).firstdo();

		// "attach-ccf": A, then B joins it; the gate Top may not
		assertFalse(attachCCF(doc, List.of(logical(doc, "A")), ccf).noEffect());
		assertFalse(attachCCF(doc, List.of(logical(doc, "B")), ccf).noEffect());
		assertEquals(Set.of("A", "B"), members(ccf));
		assertTrue(attachCCF(doc, List.of(logical(doc, "Top")), ccf).noEffect());
		// beta factor 0.1: A = A' + CCF, B = B' + CCF, with A', B' at 0.9 lambda and CCF at 0.1 lambda
		final double qi = q(0.9e-4), qc = q(0.1e-4);
		// Top holds if the CCF occurs, or else if both independent parts fail: qc + (1 - qc) qi^2.
		final double withCCF = qc + (1 - qc) * qi * qi;
		assertEquals(withCCF, proba(compute(doc), "Top", T), 1e-12);

		// "detach-ccf": both leave it, the events are independent again; undone, the CCF is back
		final CmdDetachCCF detach = new CmdDetachCCF(doc, List.of(logical(doc, "A"), logical(doc, "B")));
		detach.firstdo();
		assertFalse(detach.noEffect());
		assertEquals(Set.of(), members(ccf));
		// Independent again: qA qB, each with the full lambda of 1e-4.
		assertEquals(q(1e-4) * q(1e-4), proba(compute(doc), "Top", T), 1e-12);
		detach.undo();
		assertEquals(Set.of("A", "B"), members(ccf));
		// Undo restores the effect of the CCF on the result, not only its members.
		assertEquals(withCCF, proba(compute(doc), "Top", T), 1e-12);
	}

	@Test
	void preprocessesTheMarkovLaws() throws Exception
	{
		// A: a 1 out of 1 item, failure and repair rates 1e-4: U(t) = lambda/(lambda+mu) (1 - e^-(lambda+mu)t)
		final Document doc = openDag("markov", "Top := A | B;\nlaw A markov-MooN 1 1 1e-4 1e-4;\nlaw B constant 1e-3 0;\n");
		final Logical a = logical(doc, "A");
		final Law markov = (Law) a.getProperty("Law");
		assertTrue(ArlLawManager.isMarkovLaw(markov), String.valueOf(markov));
		// lambda = mu = 1e-4, so lambda/(lambda+mu) = 0.5 and the exponent at T is 2e-4 x 8760 =
		// 1.752.
		final double uT = 0.5 * (1 - Math.exp(-2e-4 * T)), uHalf = 0.5 * (1 - Math.exp(-2e-4 * T / 2));
		BDDDefaultCaseAnalysis ca = compute(doc);
		assertEquals(uT, proba(ca, "A", T), 1e-9);
		// Top = A | B, with B constant at 1e-3.
		assertEquals(1 - (1 - uT) * (1 - 1e-3), proba(ca, "Top", T), 1e-9);

		// "markovPreproc": the law of A becomes the empirical law of its unavailability over the mission
		final CmdMarkovEmpiricPreproc preproc = new CmdMarkovEmpiricPreproc(doc);
		// Only laws not yet preprocessed; the forced run below sets this to false.
		preproc.setOnlyTheNecessary(true);
		preproc.firstdo();
		assertFalse(preproc.noEffect(), preproc.getMessages().toString());
		final Law empirical = (Law) a.getProperty("Law");
		assertFalse(ArlLawManager.isMarkovLaw(empirical));
		assertEquals(25, empirical.getID());
		// The Markov law is kept on the event. The forced run and the undo below rebuild from it.
		assertEquals(String.valueOf(markov), String.valueOf(a.getProperty(CmdMarkovEmpiricPreproc.PROP_MARKOV_SOURCE)));
		ca = compute(doc);
		// the table holds the values at the mission time and at its half (one of its 200 steps)
		assertEquals(uT, proba(ca, "A", T), 1e-9);
		assertEquals(1 - (1 - uT) * (1 - 1e-3), proba(ca, "Top", T), 1e-9);
		// This changes a document option; the next compute() sets "at 1" back.
		ca = computeAt(doc, "at 0.5");
		assertEquals(uHalf, proba(ca, "A", T / 2), 1e-9);

		// nothing more to preprocess; forced, it is done again from the Markov law kept
		final CmdMarkovEmpiricPreproc again = new CmdMarkovEmpiricPreproc(doc);
		again.firstdo();
		// A default run right after preprocessing has nothing left to do.
		assertTrue(again.noEffect());
		final CmdMarkovEmpiricPreproc forced = new CmdMarkovEmpiricPreproc(doc);
		forced.setOnlyTheNecessary(false);
		forced.firstdo();
		assertFalse(forced.noEffect());
		assertEquals(25, ((Law) a.getProperty("Law")).getID());

		// undone: the Markov law again
		forced.undo();
		preproc.undo();
		assertTrue(ArlLawManager.isMarkovLaw((Law) a.getProperty("Law")));
		assertEquals(uT, proba(compute(doc), "A", T), 1e-9);
	}

	private static BDDDefaultCaseAnalysis computeAt(final Document doc, final String times)
	{
		doc.getDocOptions().setProperty("Aralia", "Times", times);
		final CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		assertFalse(cmd.noEffect(), "computation refused");
		return (BDDDefaultCaseAnalysis) cmd.getCACompute();
	}

	@Test
	void exportsTheCutSetsAndImportanceFactorsToCsv() throws Exception
	{
		final Document doc = openDag("export", "Top := G1 | C;\nG1 := A & B;\n"
				+ "law A constant 0.1 0;\nlaw B constant 0.2 0;\nlaw C constant 0.05 0;\n");
		// Asked before computing, so the tables exported below exist.
		doc.getDocOptions().setProperty("Aralia", "Cutslist", true);
		doc.getDocOptions().setProperty("Aralia", "CutsProba", true);
		doc.getDocOptions().setProperty("Aralia", "Factormif", true);
		final BDDDefaultCaseAnalysis ca = compute(doc);
		final File dir = ApplStarter.newFolder("csv");
		// the export of the results of a case (CmdExportBDDCA), as the CSV export of the results does
		final CmdExportCA export = ca.getCmdExportCA(doc, new CsvTableWriter(dir));
		// Files are named by result code (PR, CUTS_LIST, MIF); cell() and the reads below rely on
		// these names.
		export.setExportTitleAsCode(true);
		export.firstdo();
		// one file per table, named by the code of the result; ";" between the cells, a title line
		// Top = A.B + C: P = 1 - (1 - 0.02)(1 - 0.05)
		assertEquals(0.069, cell(dir, "PR", "Top", 3), 1e-15);
		assertEquals(0.069, cell(dir, "PR_SYNTHESIS", "Top", 1), 1e-15);
		// the cut sets of Top: order, cut set, probability
		final List<String> cuts = Files.readAllLines(new File(dir, "CUTS_LIST").toPath());
		assertEquals(3, cuts.size());
		assertEquals(List.of("Top", "1", "C", "0.05"), List.of(cuts.get(1).split(";")).subList(0, 4));
		assertEquals(List.of("Top", "2", "A . B"), List.of(cuts.get(2).split(";")).subList(0, 3));
		assertEquals(0.02, Double.parseDouble(cuts.get(2).split(";")[3]), 1e-15);
		// the count of cut sets by order
		assertEquals(List.of("Top;1;1", "Top;2;1"), Files.readAllLines(new File(dir, "CUTS_SYNTHESIS").toPath()).subList(1, 3));
		// Birnbaum factors P(Top | x) - P(Top | not x): A 1 - 0.8 x 0.95 - 0.05, B 1 - 0.9 x 0.95 - 0.05, C 1 - 0.02
		for (String line : Files.readAllLines(new File(dir, "MIF").toPath()).subList(1, 4))
		{
			final String[] c = line.split(";");
			assertEquals("Top", c[0]);
			// A: 1 - 0.76 - 0.05 = 0.19; B: 1 - 0.855 - 0.05 = 0.095; C: 0.98. Column 4 holds the
			// factor.
			final double expected = c[1].equals("A") ? 0.19 : c[1].equals("B") ? 0.095 : 0.98;
			assertEquals(expected, Double.parseDouble(c[4]), 1e-15, line);
		}
	}

	/** @return the number in a column of the line of a target of an exported table */
	private static double cell(final File dir, final String table, final String target, final int column) throws Exception
	{
		for (String line : Files.readAllLines(new File(dir, table).toPath()))
		{
			// Matched on target + ";", so "Top" does not match a target named "Top2".
			if (line.startsWith(target + ";"))
				return Double.parseDouble(line.split(";")[column]);
		}
		throw new AssertionError(target + " not in " + table);
	}

	@Test
	void showsAColumnOfResultsInTheEventTable() throws Exception
	{
		final Document doc = openDag("script", "Top := A & B;\nlaw A constant 0.1 0;\nlaw B exponential 1e-4;\n");
		compute(doc);
		final TModelTableEvent table = new TModelTableEvent(__appl);
		table.setDataManager(doc.getLogicalManager());
		table.init();
		final ModelTableWithScriptItemResult column = table.getTableModelWithScripts();
		assertNotNull(column, "the events table has a column of results");
		// the script that the box of "edit the column of results" makes: U(t), last value
		final BDDDefaultCaseAnalysis ca = (BDDDefaultCaseAnalysis) doc.getResultBank().getDefaultCaseAnalysis();
		column.setScript(new ScriptItemResult(ca, new Object[] { 100, BDDComputeTypes.PR, null }, "value",
				ScriptItemResult.LAST, null));
		int col = -1;
		// Keeps the last column whose delegate is the results column.
		for (int c = 0; c < table.getColumnCount(); c++)
			col = table.getDelegate(c) == column ? c : col;
		assertTrue(col >= 0);
		final Set<String> seen = new TreeSet<>();
		for (int r = 0; r < table.getRowCount(); r++)
		{
			final String name = String.valueOf(table.getLogical(r).getProperty(Logical.PROP_NAME));
			final double value = ((Number) table.getValueAt(r, col)).doubleValue();
			// A has the constant law 0.1; B is exponential, so it gives q(1e-4) at T.
			assertEquals(name.equals("A") ? 0.1 : q(1e-4), value, 1e-12, name);
			seen.add(name);
		}
		assertEquals(Set.of("A", "B"), seen);
	}
}
