package Petri12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTargetVal;
import Computation.ComputeDriver;
import Computation.ComputeManager;
import Cvt.ApplStarter;
import Cvt.Document;

import Moca.Computation.DefaultMocaResultDisplayer;
import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaCAPointTime;
import Moca.Computation.MocaComputeType;
import Moca.MocaDataConfigPanel;
import Moca.MocaDynAlgo;

import Petri12.Cmd.QCmdComputeMoca;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;

import Util.Action.Action;
import Util.Action.ActionStoppable;
import Util.Bean.CvtBool;
import Util.Time.ComputationTimeUtil;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Petri nets: simulate a net with the Monte Carlo engine and read its results. */
class MonteCarloJobsTest
{
	private static QAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		__appl = ApplStarter.start("Petri12", QAppl::new);
	}

	/** A new document with the Monte Carlo parameters of a test: mission 0..1000 h, step 100 h. */
	private static Document newDoc(long histories)
	{
		Document doc = __appl.selectedNew();
		doc.getDocOptions().setProperty("Moca", "NbrHistory", Long.valueOf(histories));
		// Dates 0, 100, ..., 1000: eleven result points per time series.
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "1000", "100"));
		return doc;
	}

	/** Runs the program's compute command ("out_rpc") and waits for it; returns the case computed. */
	private static CaseAnalysis compute(Document doc)
	{
		QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null);
		// Blocking, so firstdo returns only when the engine is over; errors are read from the
		// returned case.
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd.getCACompute();
	}

	private static <P> P pointOf(CAResult<P> res, String name)
	{
		for (P p : res)
		{
			// Any point that is not a sojourn point must be a CAPointTargetVal.
			CATarget t = p instanceof MocaCAPointSojournTime ? ((MocaCAPointSojournTime) p).getTarget() : ((CAPointTargetVal) p).getTarget();
			if (name.equals(t.getTargetName()))
				return p;
		}
		// A missing name fails with the whole list of results.
		throw new AssertionError(name + " not in " + res);
	}

	@Test
	void simulatesAnExponentialFailureAndReadsPlacesTransitionsAndVariables() throws Exception
	{
		Document doc = newDoc(20000);
		QToolPlace ok = Nets.place(doc, "Ok", 1, 50, 50);
		QToolTrans fail = Nets.trans(doc, "Fail", "exp(0.001)", 50, 150);
		QToolPlace ko = Nets.place(doc, "Ko", 0, 50, 250);
		Nets.arcs(doc, ok, fail, ko);
		QLogVar down = Nets.addData(doc, new QLogVar("KoV", 0.0));
		down.setProperty("Observed", new CvtBool(true));
		down.setProperty("TS1", new CvtBool(true));
		assertTrue(Nets.setCode(doc, fail, "MsgOut", "KoV = 1", Nets.ASSIGNMENTS));

		CaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));

		// over [0, T] with T = 1000 h and lambda = 1e-3 /h: P(Ko at T) = 1 - exp(-1); mean time in Ok = (1 - exp(-1)) / lambda
		double q = 1 - Math.exp(-1);
		@SuppressWarnings("unchecked")
		CAResult<MocaCAPointSojournTime> places = ca.getCAResult(3, MocaComputeType.PLACE_SOUJOURN);
		assertNotNull(places);
		// 0.632 / 0.001 = 632 h; with 20000 histories, 8 h allows for the sampling spread.
		assertEquals(q / 1e-3, pointOf(places, "Ok").getTimeMean(), 8);
		// q ≈ 0.632; the spread of a proportion over 20000 histories is about 0.0034, so 0.012 is
		// about 3.5 of it.
		assertEquals(q, pointOf(places, "Ko").getEndMarkMean(), 0.012);
		assertEquals(1 - q, pointOf(places, "Ok").getEndMarkMean(), 0.012);
		// mean marking of Ko over the mission = mean time in Ko / T
		assertEquals(1 - q / 1e-3 / 1000, pointOf(places, "Ko").getMarkMean(), 0.01);

		@SuppressWarnings("unchecked")
		CAResult<CAPointTargetVal> freq = ca.getCAResult(4, MocaComputeType.TRANS_FREQ);
		assertNotNull(freq);
		// Fail can fire once per history, so its frequency is the probability it fired by T.
		assertEquals(q, pointOf(freq, "Fail").getValue(), 0.012);

		// the variable set by the firing: TS1 (value at t) is P(failed by t) = 1 - exp(-lambda t)
		CATarget target = ca.getAllTargets(100).iterator().next();
		assertEquals("KoV", target.getTargetName());
		@SuppressWarnings("unchecked")
		CAResult<MocaCAPointTime> ts1 = ca.getCAResult(100, MocaComputeType.STAT_TYPE1, target);
		// One value per date, 0 to 1000 h by 100.
		assertEquals(11, ts1.size());
		assertEquals(0, ts1.get(0).getValue(), 1e-12);
		// Index 5 is 500 h: 1 - exp(-0.5) ≈ 0.393.
		assertEquals(1 - Math.exp(-0.5), ts1.get(5).getValue(), 0.012);
		assertEquals(500, ts1.get(5).getTimeInDouble(), 1e-9);
		assertEquals(q, ts1.get(10).getValue(), 0.012);
	}

	@Test
	void computesTwoAssignmentsTypedWithASemicolon() throws Exception
	{
		// T (constant delay 100 h) loops on its place: it fires 10 times over 1000 h
		Document doc = newDoc(10);
		QToolPlace p = Nets.place(doc, "P", 1, 50, 50);
		QToolTrans t = Nets.trans(doc, "T", "drc(100)", 50, 150);
		Nets.arcs(doc, p, t, p);
		for (String name : new String[] { "a", "b" })
		{
			QLogVar v = Nets.addData(doc, new QLogVar(name, 0.0));
			v.setProperty("Observed", new CvtBool(true));
			v.setProperty("TS1", new CvtBool(true));
		}
		assertTrue(Nets.setCode(doc, t, "MsgOut", "a = a + 1; b = b + 2", Nets.ASSIGNMENTS));

		CaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		assertEquals(2, ca.getAllTargets(100).size());
		for (CATarget target : ca.getAllTargets(100))
		{
			@SuppressWarnings("unchecked")
			CAResult<MocaCAPointTime> ts1 = ca.getCAResult(100, MocaComputeType.STAT_TYPE1, target);
			// Firings at 100, 200, ..., 1000 h, the one at T included: a = 10, b = 2 × 10 = 20.
			// Both assignments run in each firing.
			assertEquals(target.getTargetName().equals("a") ? 10 : 20, ts1.get(10).getValue(), 1e-9, target.getTargetName());
		}
	}

	@Test
	void opensTheResultsOnTheErrorOfAFailedEngine() throws Exception
	{
		// T (no delay) loops on its place: the engine stops on a loop of firings at one date
		Document doc = newDoc(10);
		QToolPlace p = Nets.place(doc, "P", 1, 50, 50);
		Nets.arcs(doc, p, Nets.trans(doc, "T", "drc(0)", 50, 150), p);

		CaseAnalysis ca = compute(doc);
		assertTrue(ca.withError());
		assertTrue(Files.readString(ca.getFile("StdErr").toPath()).contains("loop"));
		// A failed run still opens its results, so the user sees the engine's error.
		assertTrue(new DefaultMocaResultDisplayer(doc, ca, null).isDisplayable(null, ComputeDriver.ActionStatus.FAILED));
	}

	@Test
	void aRecomputeOfABankCaseThatFailsKeepsNothingOfTheOldResults() throws Exception
	{
		// a net computed once into a case of the result bank
		Document doc = newDoc(10);
		QToolPlace p = Nets.place(doc, "P", 1, 50, 50);
		Nets.arcs(doc, p, Nets.trans(doc, "T", "drc(100)", 50, 150), p);
		compute(doc);
		CaseAnalysis caDest = doc.getResultBank().getLastComputingCaseAnalysis();
		assertNotNull(caDest.getLastComputing());

		// then changed so that the engine fails, and computed again as the compute box does: on a
		// clone of the case of the bank
		QToolPlace l = Nets.place(doc, "L", 1, 150, 50);
		Nets.arcs(doc, l, Nets.trans(doc, "Loop", "drc(0)", 150, 150), l);
		CaseAnalysis caCompute = caDest.clone();
		caCompute.setCAType("batch");
		QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null, caCompute, caDest);
		// The clone keeps the options of the bank case rather than taking them again from the
		// document.
		cmd.setUpdateOptionsFromDoc(false);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		// what the results box shows is the engine's error, with neither the date nor the results of
		// the first computation
		assertTrue(Files.readString(caCompute.getFile("StdErr").toPath()).contains("loop"));
		// The clone had the first run's date and results; a failed run must clear them.
		assertNull(caCompute.getLastComputing());
		assertTrue(caCompute.getCAResult(3, MocaComputeType.PLACE_SOUJOURN).isEmpty());
		// An empty result file, not the one left by the first run.
		assertEquals(0, caCompute.getFile("Result").length());
	}

	@Test
	void showsTheRunInTheComputeManagerWhereItIsStopped() throws Exception
	{
		// So many histories that the run is still going when it is stopped.
		Document doc = newDoc(1_000_000_000L);
		Nets.arcs(doc, Nets.place(doc, "Up", 1, 50, 50), Nets.trans(doc, "Fail", "exp(0.001)", 50, 150), Nets.place(doc, "Down", 0, 50, 250));
		// as the compute menu item does: the run is handed to the compute manager
		QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null);
		cmd.setDisplayError(false);
		// Not blocking: the run goes to the compute manager, as from the menu.
		cmd.firstdo();
		ComputeManager manager = __appl.getComputeManager();
		Action run = manager.getActions().stream().filter(a -> manager.getInfo(a)._doc == doc).findFirst().orElseThrow();
		try
		{
			assertTrue(run.isVisible(), "the manager's table shows only visible computations");
			assertEquals(cmd.getCACompute().getName(), run.getActionName());

			// Up to 30 s for the engine to start, then up to 30 s more for the stop to finish.
			long end = System.currentTimeMillis() + 30_000;
			while (engines().count() == 0 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(engines().count() > 0, "the engine runs");
			manager.stopAction((ActionStoppable) run);
			while (!manager.getInfo(run).status.isOver() && System.currentTimeMillis() < end + 30_000)
				Thread.sleep(50);
			assertEquals(ComputeDriver.ActionStatus.STOPPED, manager.getInfo(run).status);
			assertEquals(0, engines().filter(ProcessHandle::isAlive).count(), "no engine left running");
		}
		finally
		{
			// Kills any engine left over, so a failed assertion does not leave a process running
			// after the test.
			engines().forEach(ProcessHandle::destroyForcibly);
		}
	}

	private static java.util.stream.Stream<ProcessHandle> engines()
	{
		// Any process started by the test whose command line names moca; a process that gives no
		// command line never matches.
		return ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("moca"));
	}

	@Test
	void refusesToComputeWhatTheEngineCannotRun() throws Exception
	{
		for (String bad : new String[] { "histories", "seqgen" })
		{
			Document doc = newDoc(1000);
			Nets.arcs(doc, Nets.place(doc, "Ok", 1, 50, 50), Nets.trans(doc, "Fail", "exp(0.001)", 50, 150), Nets.place(doc, "Ko", 0, 50, 250));
			if (bad.equals("histories"))
				doc.getDocOptions().setProperty("Moca", "NbrHistory", Long.valueOf(20_000_000_000_000L));
			else
				doc.getDocOptions().setProperty("Moca", "SeqGenMode", Boolean.TRUE);
			QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null);
			cmd.setBlocking(true);
			cmd.setDisplayError(false);
			cmd.firstdo();
			assertTrue(cmd.noEffect(), bad);
			// Nothing was computed: the refusal comes before the engine starts.
			assertTrue(cmd.getCACompute().getComputedTypes().isEmpty(), bad);
		}
	}

	@Test
	void theDataBoxKeepsTheDynamicTransitionsAlgorithmChosen() throws Exception
	{
		Document doc = newDoc(500);
		// the Config tab of the Monte Carlo data box, on Ok then when the box opens again
		MocaDataConfigPanel tab = new MocaDataConfigPanel();
		tab.setOptions(doc.getDocOptions());
		tab.doCreate();
		tab.copyToCtrl();
		algoCombo(tab).setSelectedItem(MocaDynAlgo.ALL);
		// Writes the choice into the document's options, where a fresh panel reads it back below.
		tab.copyFromCtrl();
		MocaDataConfigPanel again = new MocaDataConfigPanel();
		again.setOptions(doc.getDocOptions());
		again.doCreate();
		again.copyToCtrl();
		assertEquals(MocaDynAlgo.ALL, algoCombo(again).getSelectedItem());
	}

	private static JComboBox<?> algoCombo(MocaDataConfigPanel tab)
	{
		// Only the tab's own children are searched, not nested containers.
		for (Component c : tab.getComponents())
			if (c instanceof JComboBox)
				return (JComboBox<?>) c;
		throw new AssertionError("no combo in the Config tab");
	}

	@Test
	void exportsTheEngineScriptThatTheEngineRuns() throws Exception
	{
		Document doc = newDoc(500);
		Nets.arcs(doc, Nets.place(doc, "Ok", 1, 50, 50), Nets.trans(doc, "Fail", "drc(300)", 50, 150), Nets.place(doc, "Ko", 0, 50, 250));
		File dir = ApplStarter.newFolder("petri12-export");
		// what the action "exportMoca" does once the folder is chosen
		System.setProperty(QAppl.ACTION_EXPORT_MOCA, "true");
		System.setProperty(QAppl.ACTION_EXPORT_MOCA_PATH, dir.getAbsolutePath());
		CaseAnalysis caCompute = ComputeManager.getEngine("moca").createEmptyCaseAnalysis("batch");
		caCompute.setName("ExportMoca");
		caCompute.getParams().copy(doc.getDocOptions(), false);
		caCompute.getParams().setProperty("Moca", "MultiProc", Boolean.FALSE);
		QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null);
		cmd.setCACompute(caCompute);
		cmd.setUpdateOptionsFromDoc(false);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		// The command clears the flag once it has exported, so the next compute runs normally.
		assertFalse(Boolean.getBoolean(QAppl.ACTION_EXPORT_MOCA), "one export only");

		File[] scripts = dir.listFiles((d, n) -> n.endsWith(".moca"));
		assertEquals(1, scripts.length);
		// Script and results are read as ISO-8859-1.
		String script = Files.readString(scripts[0].toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(script.contains("DELAY: drc(300"), script);
		assertFalse(new File(dir, "result.xml").exists(), "nothing computed");

		// the script runs as it is in the engine program that the options name
		Process p = new ProcessBuilder(new File("run/Tools/Moca10/Moca1014.exe").getAbsolutePath(), "-q", "--error", scripts[0].getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// the program also reads commands on its standard input, up to its end
		p.getOutputStream().close();
		// After 120 s the engine is killed, so the test never hangs on it.
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		assertEquals(0, p.exitValue(), Files.readString(new File(dir, "out.txt").toPath()));
		String result = Files.readString(new File(dir, "result.xml").toPath(), StandardCharsets.ISO_8859_1);
		// Fail fires at 300 h in every history: frequency 1, Ok holds the token 300 h of the 1000
		assertTrue(result.matches("(?s).*<tr [^>]*name=.Fail.[^>]*frequence=.1(\\.0*)?['\"].*"), result);
	}

	@Test
	void eachDelayLawGivesItsDistribution() throws Exception
	{
		// one transition per law, each between its own two places; mission 500 h:
		// the end marking of the second place is the law's distribution function at 500 h
		Document doc = newDoc(20000);
		// Mission 500 h for this test only, in place of newDoc's 1000 h.
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "500", "100"));
		String[][] laws = {
				{ "exp(0.001)", String.valueOf(1 - Math.exp(-0.5)) },
				{ "wbl(1000; 2; 0)", String.valueOf(1 - Math.exp(-0.25)) },
				{ "unif(0; 800)", "0.625" },
				{ "tri(0; 250; 1000)", String.valueOf(1 - 500.0 * 500 / (1000 * 750)) },
				{ "norm(600; 100)", "0.15865525" } };
		for (int i = 0; i < laws.length; i++)
			Nets.arcs(doc, Nets.place(doc, "P" + i, 1, 50 * i, 50), Nets.trans(doc, "T" + i, laws[i][0], 50 * i, 150),
					Nets.place(doc, "Q" + i, 0, 50 * i, 250));

		CaseAnalysis ca = compute(doc);
		@SuppressWarnings("unchecked")
		CAResult<MocaCAPointSojournTime> places = ca.getCAResult(3, MocaComputeType.PLACE_SOUJOURN);
		assertNotNull(places);
		for (int i = 0; i < laws.length; i++)
			assertEquals(Double.parseDouble(laws[i][1]), pointOf(places, "Q" + i).getEndMarkMean(), 0.015, laws[i][0]);
	}
}
