package Petri12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTargetVal;
import Cvt.ApplStarter;
import Cvt.Document;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaCAPointTime;
import Moca.Computation.MocaComputeType;

import Petri12.Cmd.QCmdComputeMoca;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;

import Util.Bean.CvtBool;
import Util.Time.ComputationTimeUtil;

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
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "1000", "100"));
		return doc;
	}

	/** Runs the program's compute command ("out_rpc") and waits for it; returns the case computed. */
	private static CaseAnalysis compute(Document doc)
	{
		QCmdComputeMoca cmd = new QCmdComputeMoca(doc, (java.awt.Window) null);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd.getCACompute();
	}

	private static <P> P pointOf(CAResult<P> res, String name)
	{
		for (P p : res)
		{
			CATarget t = p instanceof MocaCAPointSojournTime ? ((MocaCAPointSojournTime) p).getTarget() : ((CAPointTargetVal) p).getTarget();
			if (name.equals(t.getTargetName()))
				return p;
		}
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
		doc.getMediator().getLogical(fail).setProperty("MsgOut", Nets.code("$1$ = 1", down));

		CaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));

		// over [0, T] with T = 1000 h and lambda = 1e-3 /h: P(Ko at T) = 1 - exp(-1); mean time in Ok = (1 - exp(-1)) / lambda
		double q = 1 - Math.exp(-1);
		@SuppressWarnings("unchecked")
		CAResult<MocaCAPointSojournTime> places = ca.getCAResult(3, MocaComputeType.PLACE_SOUJOURN);
		assertNotNull(places);
		assertEquals(q / 1e-3, pointOf(places, "Ok").getTimeMean(), 8);
		assertEquals(q, pointOf(places, "Ko").getEndMarkMean(), 0.012);
		assertEquals(1 - q, pointOf(places, "Ok").getEndMarkMean(), 0.012);
		// mean marking of Ko over the mission = mean time in Ko / T
		assertEquals(1 - q / 1e-3 / 1000, pointOf(places, "Ko").getMarkMean(), 0.01);

		@SuppressWarnings("unchecked")
		CAResult<CAPointTargetVal> freq = ca.getCAResult(4, MocaComputeType.TRANS_FREQ);
		assertNotNull(freq);
		assertEquals(q, pointOf(freq, "Fail").getValue(), 0.012);

		// the variable set by the firing: TS1 (value at t) is P(failed by t) = 1 - exp(-lambda t)
		CATarget target = ca.getAllTargets(100).iterator().next();
		assertEquals("KoV", target.getTargetName());
		@SuppressWarnings("unchecked")
		CAResult<MocaCAPointTime> ts1 = ca.getCAResult(100, MocaComputeType.STAT_TYPE1, target);
		assertEquals(11, ts1.size());
		assertEquals(0, ts1.get(0).getValue(), 1e-12);
		assertEquals(1 - Math.exp(-0.5), ts1.get(5).getValue(), 0.012);
		assertEquals(500, ts1.get(5).getTimeInDouble(), 1e-9);
		assertEquals(q, ts1.get(10).getValue(), 0.012);
	}
}
