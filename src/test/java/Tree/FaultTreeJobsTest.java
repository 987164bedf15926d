/*
 * Tests the fault tree program end to end: each test writes or opens a model, computes it with the
 * boolean engine and compares what it reads back against formulas worked out by hand. openDag and
 * the import calls produce a document, compute and computeCmd set options on that document and run
 * a blocking computation, and point and proba find one value by result type, target name and time.
 * The program is started once for the class and shared by every test. Options set on a document
 * stay there, so a second compute on the same document inherits every option given to the first.
 */
package Tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdAttachLog;
import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdExportDag;
import Bool.Computation.BDDCAPointTimeFull;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.ComputationTarget;
import Bool.Doc.CCFType;
import Bool.Doc.LogCCF;
import Bool.Export.CmdExportAlbiStore;
import Computation.Bank.CmdEraseResultOfCase;
import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.TableLog.PanelEditLog;
import Tree.Doc.LogEvt;
import Tree.Import.TImportFileWithAlbizia;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import com.total.albizia.api.AlbiStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Fault trees: import, compute (probabilities over time, cut sets, importance factors, means over
 * the mission, propagation of uncertainties, CCF, laws), save and reopen, export and import again,
 * and the rules that refuse a model. The values are checked against formulas worked out by hand;
 * the mission time is one year (8760 h) unless said otherwise.
 */
class FaultTreeJobsTest
{
	/**
	 * Mission time in hours: q evaluates every exponential law at this time, and proba reads
	 * values at this time.
	 */
	private static final double T = 8760.0;

	/**
	 * Set once in startProgram and used by every test and helper, which each open their own
	 * documents through it.
	 */
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	// ------------------------------------------------------------------ helpers

	/** Opens a DAG text as the program opens a .dag file (File/Open). */
	private static Document openDag(final String name, final String text) throws IOException
	{
		// Each name gets a fresh folder from ApplStarter.newFolder, so tests that reuse TREE never
		// share a file.
		final File dag = new File(ApplStarter.newFolder(name), name + ".dag");
		Files.writeString(dag.toPath(), text);
		assertTrue(__appl.selectedOpen(dag, "dag", false), "open " + dag);
		final Document doc = __appl.getDocument();
		// Opening a .dag file leaves a document named with the .jtr extension, so a later save
		// writes the program's own format.
		assertEquals(name + ".jtr", doc.getFileName());
		return doc;
	}

	/** Sets "Aralia" options then computes with the boolean engine, as the "albizia" action does. */
	private static BDDDefaultCaseAnalysis compute(final Document doc, final Object... options)
	{
		// Options come as name/value pairs, so an odd count throws on options[i + 1]. They are
		// written into the document's options and are not reset, so they also apply to every later
		// computation of the same document.
		for (int i = 0; i < options.length; i += 2)
			doc.getDocOptions().setProperty("Aralia", (String) options[i], options[i + 1]);
		// There is no parent window, and with display of errors turned off a refusal shows no
		// dialog; setBlocking makes firstdo return only once the results exist.
		final CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		// noEffect() is true when the command refused to run; computeCmd below returns the command
		// instead, for the tests that expect a refusal.
		assertFalse(cmd.noEffect(), "computation refused");
		final CaseAnalysis ca = cmd.getCACompute();
		assertNotNull(ca);
		return (BDDDefaultCaseAnalysis) ca;
	}

	/**
	 * Scans results in order and returns the first point of the first matching target whose time
	 * is within 1e-6 of t, or null. Each point is cast to CAPointTimeValue, so a result of another
	 * point type would throw here.
	 */
	private static CAPointTimeValue point(final Iterable<? extends CAResult<?>> results, final String target, final double t)
	{
		for (CAResult<?> res : results)
		{
			if (!target.equals(res.getTarget().getTargetName()))
				continue;
			for (Object pt : res)
			{
				if (Math.abs(((CAPointTimeValue) pt).getTimeInDouble() - t) < 1e-6)
					return (CAPointTimeValue) pt;
			}
		}
		return null;
	}

	private static CAPointTimeValue point(final BDDDefaultCaseAnalysis ca, final BDDComputeTypes type, final String target)
	{
		// Reads the point at the mission time T and fails with the type, target and time in the
		// message rather than returning null.
		final CAPointTimeValue pt = point(ca.getCAResults(type), target, T);
		assertNotNull(pt, type + " of " + target + " at " + T);
		return pt;
	}

	private static double proba(final BDDDefaultCaseAnalysis ca, final String target)
	{
		return point(ca, BDDComputeTypes.PR, target).getValue();
	}

	private static Logical logical(final Document doc, final String name)
	{
		// Linear scan over every logical of the document; the first one with that name wins, and
		// null means no logical has it.
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			if (name.equals(log.getProperty(Logical.PROP_NAME)))
				return log;
		}
		return null;
	}

	/** @return the cut sets of the table of the results, as shown ("A . B") */
	private static Set<String> cutSets(final BDDDefaultCaseAnalysis ca)
	{
		// Reads the first cut-set table; column 2 holds the text shown ("A . B") and column 3 the
		// probability. The TreeSet sorts the texts and collapses duplicates, so comparisons ignore
		// row order.
		final TableModel cuts = ca.getCutsTableModel(0);
		final Set<String> res = new TreeSet<>();
		for (int r = 0; r < cuts.getRowCount(); r++)
			res.add(String.valueOf(cuts.getValueAt(r, 2)));
		return res;
	}

	private static double q(final double lambda)
	{
		// Unavailability at T of an exponential event. For example, q(1e-4) = 1 - e^-0.876, about
		// 0.584; q(2e-4) is about 0.827 and q(3e-4) about 0.928.
		return 1.0 - Math.exp(-lambda * T);
	}

	/** Top := A.B + 2/3(B, C, D): P = qB (1 - (1-qA)(1-qC)(1-qD)) + (1-qB) qC qD (conditioned on B). */
	private static final String TREE = "Top := G1 | G2;\nG1 := A & B;\nG2 := @(2,[B, C, D]);\n"
			+ "law A exponential 1e-4;\nlaw B exponential 2e-4;\nlaw C exponential 3e-4;\nlaw D constant 1e-3 0;\n";
	/**
	 * D has a constant law, so its probability is 1e-3 at every time rather than a q value.
	 */
	private static final double QA = q(1e-4), QB = q(2e-4), QC = q(3e-4), QD = 1e-3;
	/**
	 * With B failed, G1 reduces to A and G2 to C or D; with B working, only C and D together fail
	 * Top. Numerically 0.827 × 0.970 + 0.173 × 0.928 × 0.001 gives about 0.802.
	 */
	private static final double P_TOP = QB * (1 - (1 - QA) * (1 - QC) * (1 - QD)) + (1 - QB) * QC * QD;

	// ------------------------------------------------------------------ jobs

	@Test
	void importsAndComputesTheTopEvent() throws Exception
	{
		final File dag = new File(ApplStarter.newFolder("tree"), "tree.dag");
		Files.writeString(dag.toPath(), TREE);
		final GRIFMessages msgs = new GRIFMessages();
		// Imports through the library reader directly instead of File/Open; a null document means
		// the import failed and msgs holds the reason.
		final Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());

		// default options: the values over the first year, at the times the laws need
		final BDDDefaultCaseAnalysis ca = compute(doc);
		final String result = Files.readString(ca.getFile("Result").toPath());
		assertTrue(result.contains("Top"), result);
		assertEquals(P_TOP, proba(ca, "Top"), 1e-12);
		assertEquals(QA * QB, proba(ca, "G1"), 1e-12);
		// At t = 0 every exponential event is at 0, so both terms of P_TOP vanish, even though D
		// alone is already at 1e-3.
		assertEquals(0.0, point(ca.getCAResults(BDDComputeTypes.PR), "Top", 0.0).getValue(), 1e-15);
		// U(t) of an exponential event at half the mission
		assertEquals(q(1e-4 / 2), point(ca.getCAResults(BDDComputeTypes.PR), "A", T / 2).getValue(), 1e-12);
	}

	@Test
	void importsAConstantInAGate() throws Exception
	{
		final File dag = new File(ApplStarter.newFolder("constant"), "constant.dag");
		Files.writeString(dag.toPath(), "Top := A & 1;\nlaw A exponential 1e-4;\n");
		final GRIFMessages msgs = new GRIFMessages();
		final Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		// The constant 1 in an AND gate leaves Top equal to A, so its probability is QA.
		assertEquals(QA, proba(compute(doc), "Top"), 1e-12);
	}

	@Test
	void listsAndTruncatesTheCutSets() throws Exception
	{
		final Document doc = openDag("cuts", TREE);
		BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1", "Cutslist", true, "CutsProba", true);
		// The minimal cut sets are A.B from G1 and each pair of B, C and D from the 2-out-of-3
		// gate G2.
		assertEquals(Set.of("A . B", "B . C", "B . D", "C . D"), cutSets(ca));
		// the probability of a cut set is the product of the probabilities of its events
		final TableModel cuts = ca.getCutsTableModel(0);
		for (int r = 0; r < cuts.getRowCount(); r++)
		{
			if ("C . D".equals(cuts.getValueAt(r, 2)))
				assertEquals(QC * QD, ((Number) cuts.getValueAt(r, 3)).doubleValue(), 1e-15);
		}

		// truncation by probability: qB qD = 8.3e-4 and qC qD = 9.3e-4 are under 1e-3
		ca = compute(doc, "CutsetTruncatedProba", Double.valueOf(1e-3));
		// The two kept sets, qA qB at about 0.48 and qB qC at about 0.77, are above the limit. The
		// cut-set list was enabled by the first compute and is still on.
		assertEquals(Set.of("A . B", "B . C"), cutSets(ca));
		// truncation by order: every cut set is of order 2
		ca = compute(doc, "CutsetTruncatedProba", Double.valueOf(-1), "CutsetTruncatedOrder", Long.valueOf(1));
		// The limit of 1e-3 stays on the document unless overwritten, so it is replaced here. An
		// order limit of 1 then removes every set, since none has fewer than two events.
		assertEquals(Set.of(), cutSets(ca));
	}

	@Test
	void theCutSetsOfACaseWhoseResultsAreErasedComeBackWithUndo() throws Exception
	{
		final Document doc = openDag("erased", TREE);
		final BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1", "Cutslist", true);
		// Erasing is an undoable command: the same case object first loses its cut sets, then gets
		// them back after undo.
		final CmdEraseResultOfCase erase = new CmdEraseResultOfCase(doc, ca);
		erase.firstdo();
		assertEquals(Set.of(), cutSets(ca));
		erase.undo();
		assertEquals(Set.of("A . B", "B . C", "B . D", "C . D"), cutSets(ca));
	}

	@Test
	void computesTheImportanceFactors() throws Exception
	{
		final Document doc = openDag("factors", TREE);
		final BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1", "Factormif", true, "Factorraw", true,
				"Factorcif", true);
		// Top with A failed: B + (not B) C D; with A working: 2/3(B, C, D)
		final double withA = QB + (1 - QB) * QC * QD;
		// Probability that at least two of B, C and D fail: the sum of the three pairs counts the
		// triple three times, so it is subtracted twice.
		final double withoutA = QB * QC + QB * QD + QC * QD - 2 * QB * QC * QD;
		final Map<String, Double> factorsOfA = new TreeMap<>();
		// Collects the last point for event A from every map of each factor type; if several
		// results named A existed, the last one read would win.
		for (BDDComputeTypes type : new BDDComputeTypes[] { BDDComputeTypes.MIF, BDDComputeTypes.RAW, BDDComputeTypes.CIF })
		{
			for (Map<? extends Object, ? extends CAResult<?>> byEvent : ca.getImportanceFactorMap(type).values())
			{
				for (CAResult<?> res : byEvent.values())
				{
					if ("A".equals(res.getTarget().getTargetName()))
						factorsOfA.put(type.name(), ((CAPointTimeValue) res.getLast()).getValue());
				}
			}
		}
		// MIF is the difference between Top with A failed and Top with A working, RAW is their
		// ratio to P_TOP, and CIF weights MIF by qA / P_TOP.
		assertEquals(withA - withoutA, factorsOfA.get("MIF"), 1e-12);
		assertEquals(withA / P_TOP, factorsOfA.get("RAW"), 1e-12);
		assertEquals((withA - withoutA) * QA / P_TOP, factorsOfA.get("CIF"), 1e-12);
	}

	@Test
	void computesTheMeanAndTheIntegralOverTheMission() throws Exception
	{
		final Document doc = openDag("mean", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B exponential 2e-4;\n");
		final BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1", "Mean", true, "Sum", true, "Availability", true);
		// integral of (1 - e^-at)(1 - e^-bt) from 0 to T
		final double a = 1e-4, b = 2e-4;
		// Expanding the product gives four integrals; each term q(k) / k is the integral of e^-kt
		// from 0 to T.
		final double sum = T - q(a) / a - q(b) / b + q(a + b) / (a + b);
		final CAPointTimeWithAvgSum top = (CAPointTimeWithAvgSum) point(ca, BDDComputeTypes.PR, "Top");
		assertEquals(q(a) * q(b), top.getValue(), 1e-12);
		// The tolerance is relative (1e-6 of the sum), since the sum is in hours and runs into
		// thousands.
		assertEquals(sum, top.getTimeSum(), 1e-6 * sum);
		assertEquals(sum / T, top.getTimeMean(), 1e-6);
		// mean unavailability of an exponential event: 1 - (1 - e^-aT) / (aT)
		assertEquals(1 - q(a) / (a * T), ((CAPointTimeWithAvgSum) point(ca, BDDComputeTypes.PR, "A")).getTimeMean(), 1e-6);
		// and its mean availability
		assertEquals(q(a) / (a * T), ((CAPointTimeWithAvgSum) point(ca, BDDComputeTypes.AVAIL, "A")).getTimeMean(), 1e-6);
	}

	@Test
	void propagatesTheUncertaintyOfAParameter() throws Exception
	{
		// The law of A names lA instead of a number, so the parameter must be created and added
		// before any computation.
		final Document doc = openDag("uncert", "Top := A | D;\nlaw A exponential lA;\nlaw D constant 1e-3 0;\n");
		final DataManager mng = doc.getLogicalManager();
		final LogVar lA = mng.createVar("lA", 2e-4, CvtDomain.FLOAT, CvtDimension.RATE, true);
		lA.setProperty("UncertActivate", new CvtBool(true));
		lA.setProperty("Uncert", new FormatLogicals("uniform(1e-4, 3e-4)"));
		// Added through a command, so the variable becomes part of the document the law reads.
		new CmdLogDataAdd(doc, mng, lA).firstdo();

		// without propagation, the value of the parameter
		BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1");
		// Without propagation, lA counts as its value 2e-4, and Top = A or D gives 1 - (1 - qA)(1
		// - qD).
		assertEquals(1 - (1 - q(2e-4)) * (1 - QD), proba(ca, "Top"), 1e-12);

		// with it (10000 samples, so the quantiles of the samples stay well within the tolerance): lambda uniform on [a, b], E[e^-lT] = (e^-aT - e^-bT) / ((b-a)T)
		ca = compute(doc, "Activatepropag", true, "Nbhisto", Long.valueOf(10000), "ConfPercent", Double.valueOf(90));
		final double a = 1e-4, b = 3e-4;
		// e1 = E[e^-lT] and e2 = E[e^-2lT] for l uniform on [a, b]. The mean of Top is 1 - (1 -
		// QD) e1, and its spread is (1 - QD) times the standard deviation of e^-lT, the square
		// root of e2 - e1².
		final double e1 = (Math.exp(-a * T) - Math.exp(-b * T)) / ((b - a) * T);
		final double e2 = (Math.exp(-2 * a * T) - Math.exp(-2 * b * T)) / (2 * (b - a) * T);
		final BDDCAPointTimeFull top = (BDDCAPointTimeFull) point(ca, BDDComputeTypes.PR, "Top");
		assertEquals(1 - (1 - QD) * e1, top.getValue(), 0.01);
		assertEquals((1 - QD) * Math.sqrt(e2 - e1 * e1), top.getStdDev(), 0.01);
		// 90 % confidence interval: the quantiles 5 % and 95 % of lambda
		assertEquals(20, top.getNbItvQuantiles());
		assertEquals(1 - (1 - QD) * Math.exp(-(a + 0.05 * (b - a)) * T), top.getQuantile(1), 0.01);
		assertEquals(1 - (1 - QD) * Math.exp(-(a + 0.95 * (b - a)) * T), top.getQuantile(19), 0.01);
	}

	@Test
	void computesACommonCauseFailure() throws Exception
	{
		final Document doc = openDag("ccf", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B exponential 1e-4;\n");
		final DataManager mng = doc.getLogicalManager();
		// The CCF is built by hand with an ID one past the last one of its data type, then added
		// by command before events are attached to it.
		final LogCCF ccf = new LogCCF();
		((CvtLong) ccf.getProperty(Logical.PROP_ID)).setValue(mng.getLastID(51) + 1);
		ccf.setProperty(Logical.PROP_NAME, "CCF1");
		ccf.setProperty(LogCCF.PROP_TYPE, CCFType.BETA_FACTOR);
		// A single factor for order 2: beta = 0.1.
		ccf.addFactor(2, new FormatLogicals("0.1"));
		new CmdLogDataAdd(doc, mng, ccf).firstdo();
		final CmdAttachLog attach = new CmdAttachLog(doc, ccf, "Logicals", List.of(logical(doc, "A"), logical(doc, "B")));
		attach.firstdo();
		// noEffect false confirms that both events were attached.
		assertFalse(attach.noEffect());

		// beta factor 0.1: A = A' + CCF, B = B' + CCF, with A', B' at 0.9 lambda and CCF at 0.1 lambda
		final BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1");
		final double qi = q(0.9e-4), qc = q(0.1e-4);
		// Top fails when the common event fails, or otherwise when both independent parts fail.
		assertEquals(qc + (1 - qc) * qi * qi, proba(ca, "Top"), 1e-12);
	}

	@Test
	void acceptsPhiFactorsThatAddUpToOne() throws Exception
	{
		final Document doc = openDag("phi", "Top := A & B & C;\nlaw A exponential 1e-4;\nlaw B exponential 1e-4;\nlaw C exponential 1e-4;\n");
		final DataManager mng = doc.getLogicalManager();
		final LogCCF ccf = new LogCCF();
		((CvtLong) ccf.getProperty(Logical.PROP_ID)).setValue(mng.getLastID(51) + 1);
		ccf.setProperty(Logical.PROP_NAME, "CCF1");
		ccf.setProperty(LogCCF.PROP_TYPE, CCFType.PHI_FACTOR);
		// 0.7 + 0.2 + 0.1 is 0.9999999999999999 in floating point
		ccf.addFactor(1, new FormatLogicals("0.7"));
		ccf.addFactor(2, new FormatLogicals("0.2"));
		ccf.addFactor(3, new FormatLogicals("0.1"));
		new CmdLogDataAdd(doc, mng, ccf).firstdo();
		new CmdAttachLog(doc, ccf, "Logicals", List.of(logical(doc, "A"), logical(doc, "B"), logical(doc, "C"))).firstdo();
		final GRIFMessages msgs = new GRIFMessages();
		// The three factors must be accepted as summing to one despite the rounding.
		assertTrue(ccf.isCorrect(msgs, doc.getDocOptions()), msgs.toString());
	}

	@Test
	void computesTheLawsAtTheMissionTime() throws Exception
	{
		final Document doc = openDag("laws", "Top := A | B | C | D | E;\n"
				+ "law A GLM 0.01 1e-4 2e-4;\nlaw B Weibull 10000 2 0;\nlaw C periodic-test 1e-4 1000 500;\n"
				+ "law D NRD 2e-3;\nlaw E constant 5e-3 0;\n");
		final BDDDefaultCaseAnalysis ca = compute(doc, "Times", "at 1");
		// GLM (gamma, lambda, mu): (gamma mu + lambda)/(lambda + mu) - (1 - gamma) lambda/(lambda + mu) e^-(lambda+mu)t
		final double glm = (0.01 * 2e-4 + 1e-4) / 3e-4 - 0.99 * 1e-4 / 3e-4 * Math.exp(-3e-4 * T);
		// Weibull (scale, shape, t0): 1 - e^-((t - t0)/scale)^shape
		final double weibull = 1 - Math.exp(-Math.pow(T / 10000, 2));
		// periodic test (lambda, period, first test): tests at 500, 1500... 8500, failed since then
		final double test = q(1e-4 * (T - 8500) / T);
		assertEquals(glm, proba(ca, "A"), 1e-12);
		assertEquals(weibull, proba(ca, "B"), 1e-12);
		assertEquals(test, proba(ca, "C"), 1e-12);
		assertEquals(2e-3, proba(ca, "D"), 1e-15);
		assertEquals(5e-3, proba(ca, "E"), 1e-15);
		// The five events are independent under an OR gate, so Top is one minus the product of
		// their survivals.
		assertEquals(1 - (1 - glm) * (1 - weibull) * (1 - test) * (1 - 2e-3) * (1 - 5e-3), proba(ca, "Top"), 1e-12);
	}

	@Test
	void savesAndReopensTheTreeWithItsResults() throws Exception
	{
		final Document doc = openDag("saved", TREE);
		compute(doc, "Times", "at 1");
		final File file = new File(ApplStarter.newFolder("saved"), "saved.jtr");
		// The second argument of save is false, as in every other save of these tests.
		assertTrue(doc.save(file, false));

		final GRIFMessages msgs = new GRIFMessages();
		// Read with readDocument instead of selectedOpen, so the file is checked without making it
		// the current document.
		final Document reopened = __appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(reopened, msgs.toString());
		assertFalse(msgs.containsErrors(), msgs.toString());
		// Each name is prefixed with its data type, so the check also fails if an element comes
		// back as a different type.
		assertEquals(names(doc), names(reopened));
		assertEquals(GateTypeOf(doc, "G2"), GateTypeOf(reopened, "G2"));
		assertEquals(String.valueOf(logical(doc, "A").getProperty("Law")), String.valueOf(logical(reopened, "A").getProperty("Law")));
		// the results saved with the document
		final BDDDefaultCaseAnalysis ca = (BDDDefaultCaseAnalysis) reopened.getResultBank().getDefaultCaseAnalysis("arnica");
		assertNotNull(ca);
		assertEquals(P_TOP, proba(ca, "Top"), 1e-12);
		// and computed again from the reopened model
		assertEquals(P_TOP, proba(compute(reopened), "Top"), 1e-12);
	}

	@Test
	void exportsTheDagAndOpenPSAAndReadsThemBack() throws Exception
	{
		// C gets a periodic-test law so that the export must carry a law other than exponential.
		final Document doc = openDag("export", TREE.replace("law C exponential 3e-4", "law C periodic-test 1e-4 1000 500"));
		final double expected = proba(compute(doc, "Times", "at 1"), "Top");
		final File dir = ApplStarter.newFolder("export");

		final File dag = new File(dir, "exported.dag");
		final CmdExportDag exportDag = new CmdExportDag(doc);
		exportDag.setFile(dag);
		exportDag.firstdo();
		assertTrue(dag.exists(), "DAG written");
		// Each exported file is read back as a new document and must give the same Top value as
		// the source.
		final Document fromDag = reopenForeign(dag, "dag");
		assertEquals(expected, proba(compute(fromDag, "Times", "at 1"), "Top"), 1e-12);

		final File opsa = new File(dir, "exported.opsa");
		final CmdExportAlbiStore exportOpsa = new CmdExportAlbiStore(doc, AlbiStore.Format.OPENPSA);
		exportOpsa.setFile(opsa);
		exportOpsa.firstdo();
		assertTrue(opsa.exists(), "OpenPSA written");
		// Checks that the written file is recognised as OpenPSA by the same test the importer
		// uses.
		assertTrue(TImportFileWithAlbizia.isOpenPSAFormat(opsa));
		final Document fromOpsa = reopenForeign(opsa, "opsa");
		assertEquals(expected, proba(compute(fromOpsa, "Times", "at 1"), "Top"), 1e-12);
	}

	private static Document reopenForeign(final File file, final String type)
	{
		// The document current before opening is kept, to prove that opening created a new one.
		final Document before = __appl.getDocument();
		assertTrue(__appl.selectedOpen(file, type, false), "open " + file);
		final Document doc = __appl.getDocument();
		assertTrue(doc != before, "a new document");
		return doc;
	}

	@Test
	void refusesWhatTheModelOrTheDemoVersionForbid() throws Exception
	{
		// a selected target without selection
		final Document doc = openDag("refused", TREE);
		// Target mode set to the selected targets with an empty selection list: the command must
		// refuse.
		final CmdComputeAlbizia noTarget = computeCmd(doc, "Target", Long.valueOf(ComputationTarget.TARGET_SELECTED.ordinal()),
				"TargetsSelected", "");
		assertTrue(noTarget.noEffect(), "no target: refused");

		// the demo version opens and computes trees of 6 events at most
		final StringBuilder big = new StringBuilder("Top := E1 | E2 | E3 | E4 | E5 | E6 | E7;\n");
		// Top over seven events E1 to E7, one exponential law each.
		for (int i = 1; i <= 7; i++)
			big.append("law E").append(i).append(" exponential 1e-4;\n");
		final File seven = new File(ApplStarter.newFolder("seven"), "seven.dag");
		Files.writeString(seven.toPath(), big.toString());
		final GRIFMessages msgs = new GRIFMessages();
		assertNull(new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(seven, msgs, false));
		assertTrue(msgs.containsErrors(), "7 events: opening refused");
		// Both the importer and File/Open refuse the seven-event file; only the importer reports
		// why.
		assertFalse(__appl.selectedOpen(seven, "dag", false));

		// a seventh event added to a tree of six: the computation is refused
		final Document six = openDag("six", big.toString().replace(" | E7", "").replace("law E7 exponential 1e-4;\n", ""));
		assertFalse(computeCmd(six).noEffect(), "6 events: computed");
		final LogEvt e7 = new LogEvt();
		e7.setProperty(Logical.PROP_NAME, "E7");
		// A new ID one past the last of the event's ID space, so it does not clash with E1 to E6.
		e7.setProperty(Logical.PROP_ID, new CvtLong(six.getLogicalManager().getLastIDSpace(e7.getDataType()) + 1L));
		new CmdLogDataAdd(six, six.getLogicalManager(), e7).firstdo();
		final GRIFMessages limit = new GRIFMessages();
		// isComputationForbiden fills the messages with the reason and returns true once the
		// seventh event exists.
		assertTrue(six.isComputationForbiden(limit));
		assertTrue(limit.containsErrors());
		assertTrue(computeCmd(six).noEffect(), "7 events: computation refused");
	}

	@Test
	void theConstantsWindowShowsItsTable() throws Exception
	{
		// the panel of Data and computation > Constants, laid out at the default size of its window
		final PanelEditLog[] panel = new PanelEditLog[1];
		// The panel is built, sized and laid out on the event thread, as Swing requires.
		EventQueue.invokeAndWait(() -> {
			panel[0] = (PanelEditLog) __appl.createPanelInfo("DLG_EDIT_CST");
			// Sized to the default size kept in the panel's client property, the size its window
			// opens with.
			panel[0].setSize((Dimension) panel[0].getClientProperty("Cvt.Frame.defSize"));
			layOut(panel[0]);
		});
		// the table shows rows (it had no height, its split pane kept its minimum size)
		final JTable table = panel[0].getTable();
		final int height = table.getParent().getHeight();
		// Its parent must fit at least four rows at the table's row height.
		assertTrue(height >= 4 * table.getRowHeight(), "height of the table: " + height);
		// Releases the panel on the event thread once checked.
		EventQueue.invokeAndWait(panel[0]::trash);
	}

	/** Lays out a component and all within it, as a window shown does. */
	private static void layOut(final Container container)
	{
		// Each parent lays out before its children, so children are already sized when they lay
		// out their own content.
		container.doLayout();
		for (Component child : container.getComponents())
		{
			if (child instanceof Container)
				layOut((Container) child);
		}
	}

	/**
	 * Same steps as compute but without the refusal check, returning the command so callers can
	 * test noEffect.
	 */
	private static CmdComputeAlbizia computeCmd(final Document doc, final Object... options)
	{
		for (int i = 0; i < options.length; i += 2)
			doc.getDocOptions().setProperty("Aralia", (String) options[i], options[i + 1]);
		final CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd;
	}

	private static Set<String> names(final Document doc)
	{
		final Set<String> res = new TreeSet<>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			res.add(log.getDataType() + ":" + log.getProperty(Logical.PROP_NAME));
		}
		return res;
	}

	private static String GateTypeOf(final Document doc, final String name)
	{
		final Logical gate = logical(doc, name);
		// Combines gate type and k, so a 2-out-of-3 gate that came back with another k would not
		// match.
		return gate.getProperty("Typ") + " k=" + gate.getProperty("KofN");
	}
}
