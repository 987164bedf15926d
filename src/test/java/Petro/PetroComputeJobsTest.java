package Petro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Moca.Computation.MocaComputeType;
import Cvt.ApplStarter;
import Cvt.Att.Attribut;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.LogRecorder;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Petri12.Doc.QLogTabProfils;
import Petri12.QDoc;
import Petri.Simul.CentralizedSimul;
import Petri.Doc.PSimulator;
import Petro.Cmd.OCmdComputeMoca;
import Petro.Cmd.OCmdCreateStat;
import Petro.Cmd.OCmdCreateTabProfils;
import Petro.Cmd.OCmdExportToPetriFile;
import Moca.Computation.MocaCAPointSojournTime;
import Moca.MocaLoopFinder;
import Petro.Computation.CATargetContributionToLoss;
import Petro.Computation.CATargetFailureStat;
import Petro.Computation.CATargetRessources;
import Petro.Computation.CATargetContributorFlareOverlimit;
import Petro.Computation.CATargetContributorTankOverlimitEmpty;
import Petro.Computation.CATargetContributorTankOverlimitFull;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OLogContrib;
import Petro.Doc.PetroManager;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Export.OExportPetri12Action;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.Data.SimDataOComponentWithFlow;
import Petro.Simul.OLaunchSimuAction;
import Petro.Simul.OSimulator;
import Petro.Util.FailureStatCode;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Computation.Ihm.OutputResultsPanel;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OToolBlocGeneric;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.Blocs.OToolRotatingMachine;
import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.Blocs.OToolBlocTank;
import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.Blocs.OToolBlocTorch;
import Petro.Doc.Blocs.OLogBlocRampUp;
import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.Blocs.OToolBlocRampUp;
import Petro.Computation.Ihm.Cost.OPanelCostsPie;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectTorch;
import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Doc.Connector.OToolConnectTorch;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OLogFlow;
import Petro.Doc.OToolLink;
import Petro.Doc.PetroDoc;
import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;
import Util.DigitsFormater;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;
import Util.Time.ComputationTimeUtil;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Production availability (Petro): a network exported to a Petri12 model, computed with the Monte
 * Carlo engine, and its results read back. The network: a process input giving 100 of oil, a
 * rotating machine of capacity 100 with an exponential failure (rate lambda) and repair (rate
 * mu = 1 / MTTR), a process output.
 */
class PetroComputeJobsTest
{
	private static final double LAMBDA = 1e-3, MTTR = 100;

	private static OAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// the program copies its prototype models (run/Petro/Models) into the user's folder at
		// its first start without replacing those there: start from the models of run/
		File[] versions = new File(System.getProperty("user.home"), "GRIF").listFiles();
		for (File version : versions == null ? new File[0] : versions)
		{
			File[] models = new File(version, "Petro/.models").listFiles();
			for (File model : models == null ? new File[0] : models)
				model.delete();
		}
		__appl = ApplStarter.start("Petro", OAppl::new);
	}

	// ------------------------------------------------------------------ helpers

	private static ToolNode node(Document doc, ToolNode tool, double x, double y)
	{
		tool.setCoord(new Point2D.Double(x, y));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
		return tool;
	}

	private static void link(Document doc, ToolNode from, ToolNode to)
	{
		OToolLink link = new OToolLink();
		link.setParentDoc(doc);
		link.setParentPage(doc.getCurrentPage());
		link.setConnect(from, to);
		CmdCreateLink cmd = new CmdCreateLink(doc, link);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
	}

	/** The network of the test, mission one year (the times of Petro are in years). */
	private static PetroDoc network(long histories)
	{
		return network(histories, false);
	}

	/** @param generic with a generic bloc (no model of its own) between the input and the machine */
	private static PetroDoc network(long histories, boolean generic)
	{
		PetroDoc doc = newDoc(histories);
		// the profile of the input: 100 of oil, nothing of the other flows
		QLogTabProfils prof = profile(doc, "Prod", 100);

		ToolNode in = node(doc, new OToolBlocProcessInput(), 50, 100);
		ToolNode rm = node(doc, new OToolRotatingMachine(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD), 200, 100);
		ToolNode out = node(doc, new OToolBlocProcessOutput(), 350, 100);
		if (generic)
		{
			ToolNode gen = node(doc, new OToolBlocGeneric(), 125, 200);
			link(doc, in, gen);
			link(doc, gen, rm);
		}
		else
			link(doc, in, rm);
		link(doc, rm, out);
		source(doc, in, "IN", prof);
		Logical machine = doc.getMediator().getLogical(rm);
		machine.setProperty("Name", "PUMP");
		machine.setProperty(OLogRotatingMachine.PROP_LAMBDA_C, new FormatLogicals(String.valueOf(LAMBDA)));
		machine.setProperty(OLogRotatingMachine.PROP_MTTR_C, new FormatLogicals(String.valueOf(MTTR)));
		// its demand: the same profile, 100 of oil
		sink(doc, out, "OUT", prof);
		return doc;
	}

	/** A new network, mission one year (the times of Petro are in years). */
	private static PetroDoc newDoc(long histories)
	{
		PetroDoc doc = (PetroDoc) __appl.selectedNew();
		doc.getDocOptions().setProperty("Moca", "NbrHistory", Long.valueOf(histories));
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "1", "1"));
		return doc;
	}

	/** A profile of flows giving the quantity of oil, nothing of the other flows. */
	private static QLogTabProfils profile(PetroDoc doc, String name, double oil)
	{
		QLogTabProfils prof = OCmdCreateTabProfils.createLogical(doc.getLogicalManager(), name, 1, QLogTabProfils.ProfilsType.FLOWS);
		List<FormatLogicals> args = new ArrayList<>();
		for (String v : new String[] { "0", String.valueOf(oil), "0", "0" })
			args.add(new FormatLogicals(v));
		prof.setProperty("Args", args);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), prof).firstdo();
		return prof;
	}

	/** Names the process input and gives it its profile. */
	private static Logical source(PetroDoc doc, ToolNode in, String name, QLogTabProfils prof)
	{
		Logical input = doc.getMediator().getLogical(in);
		input.setProperty("Name", name);
		input.setProperty(OTabProfile.PROP_PROFILES, new OTabProfile(FormatLogicals.createUnAttachedFormatLogicals(prof, null), new FormatLogicals("1.0")));
		return input;
	}

	/** Names the process output, gives it its demand (profile) and observes its production of oil. */
	private static Logical sink(PetroDoc doc, ToolNode out, String name, QLogTabProfils prof)
	{
		Logical output = doc.getMediator().getLogical(out);
		output.setProperty("Name", name);
		output.setProperty(OTabProfile.PROP_PROFILES, new OTabProfile(FormatLogicals.createUnAttachedFormatLogicals(prof, null), new FormatLogicals("1.0")));
		// the production of oil is observed at the output (as its table of observed flows does)
		AssocValue oil = new AssocValue();
		oil.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals(flow(doc, "oil"), output));
		oil.setProperty(AssocValue.PROP_VALUE, new FormatLogicals("0"));
		AssocValues observed = new AssocValues();
		observed.add(oil);
		output.setProperty(OLogBlocProcessOutput.PROP_COMPUTED_FLOWS, observed);
		return output;
	}

	private static OLogFlow flow(Document doc, String name)
	{
		return (OLogFlow) doc.getLogicalManager().findByName(89, name);
	}

	private static QDoc export(PetroDoc doc)
	{
		OCmdExportToPetriFile cmd = new OCmdExportToPetriFile(doc);
		cmd.setWithWaitingBox(false);
		cmd.setExportToFile(false);
		cmd.setAutoOpenFile(false);
		cmd.firstdo();
		return cmd.getQDoc();
	}

	// ------------------------------------------------------------------ jobs

	private static String define(DataManager mng, String var)
	{
		Logical log = mng.findByName(100, var);
		assertNotNull(log, var);
		return ((FormatLogicals) log.getProperty("Define")).getFormatedText().replace(" ", "");
	}

	private static double constant(DataManager mng, String cst)
	{
		Logical log = mng.findByName(101, cst);
		assertNotNull(log, cst);
		return Double.parseDouble(log.getProperty("Init").toString());
	}

	@Test
	void exportsTheNetworkToAPetri12Model() throws Exception
	{
		PetroDoc doc = network(100);
		QDoc q = export(doc);
		assertNotNull(q);
		DataManager mng = q.getLogicalManager();
		// the net of the machine (its prototype), pasted under the name of the machine
		for (String place : new String[] { "PUMP_Work", "PUMP_FS_C" })
			assertNotNull(mng.findByName(3, place), place);
		for (String trans : new String[] { "PUMP_Failure", "PUMP_End_Repair" })
			assertNotNull(mng.findByName(4, trans), trans);
		assertEquals(1, ((CvtLong) mng.findByName(3, "PUMP_Work").getProperty("Init")).Long());
		// the data of the prototype take the properties of the machine
		assertEquals(LAMBDA, constant(mng, "PUMP_LambdaC"), 0);
		assertEquals(MTTR, constant(mng, "PUMP_MttrC"), 0);
		assertEquals(100, constant(mng, "PUMP_Nk"), 0);
		// the flows: input -> machine (its capacity Ak from its state) -> output
		assertEquals("ite(PUMP_state==0,PUMP_Nk,0.0)", define(mng, "PUMP_Ak"));
		assertTrue(define(mng, "PUMP_coeffK").contains("PUMP_Ak/(IN_K_1_+IN_K_2_+IN_K_3_)"), define(mng, "PUMP_coeffK"));
		assertEquals("(PUMP_coeffK*IN_K_1_)", define(mng, "PUMP_K_1_"));
		assertEquals("PUMP_K_1_", define(mng, "OUT_K_1_"));
		assertEquals("OUT_K_1_", define(mng, "OUT_oil"));
		// the demand goes up the other way: output (its profile) -> machine -> input
		assertTrue(define(mng, "PUMP_Dr_1_").contains("PUMP_coeffD*OUT_Dr_1_"), define(mng, "PUMP_Dr_1_"));
		assertTrue(define(mng, "IN_K_1_").contains("PUMP_Dr_1_/IN_Qt_1_"), define(mng, "IN_K_1_"));
		assertEquals("ite((OUT_oil_N==0),(1),(OUT_oil/OUT_oil_N))", define(mng, "OUT_oil_INST_AVAILABILITY"));
		assertTrue(((CvtBool) mng.findByName(100, "OUT_oil").getProperty("Observed")).Bool());
		// the places of the machine are marked as its own, with their state
		Attribut component = (Attribut) mng.findByName(108, "_Component");
		assertNotNull(component);

		// an output whose profile names no table asks for what comes to it
		doc.getLogicalManager().findByName(72, "OUT").setProperty(OTabProfile.PROP_PROFILES, new OTabProfile());
		String demand = define(export(doc).getLogicalManager(), "OUT_Dr_1_");
		assertTrue(demand.startsWith("PUMP_N"), demand);

		// the evaluation version does not write the model to a file (as for the other exports)
		File file = new File(ApplStarter.newFolder("petro-export"), "net.jpp");
		OCmdExportToPetriFile cmd = new OCmdExportToPetriFile(doc);
		cmd.setWithWaitingBox(false);
		cmd.setAutoOpenFile(false);
		cmd.setFile(file);
		cmd.firstdo();
		assertNull(cmd.getFile());
		assertFalse(file.exists());
	}

	/** The program's compute command on a case of the Moca engine (as a batch: no wait box). */
	private static OCmdComputeMoca computeCmd(PetroDoc doc)
	{
		return computeCmd(doc, newCase(doc));
	}

	/** A case of the Moca engine with the options of the document, computed by one engine. */
	private static CaseAnalysis newCase(PetroDoc doc)
	{
		CaseAnalysis ca = ComputeManager.getEngine("moca").createEmptyCaseAnalysis("batch");
		ca.setName("Test");
		ca.getParams().copy(doc.getDocOptions(), false);
		ca.getParams().setProperty("Moca", "MultiProc", Boolean.FALSE);
		return ca;
	}

	private static OCmdComputeMoca computeCmd(PetroDoc doc, CaseAnalysis ca)
	{
		OCmdComputeMoca cmd = new OCmdComputeMoca(doc, (Window) null, (CaseAnalysis) null);
		cmd.setCACompute(ca);
		cmd.setUpdateOptionsFromDoc(false);
		cmd.setBlocking(true);
		cmd.setDisplayError(false);
		cmd.firstdo();
		return cmd;
	}

	/** Runs the compute command and returns the case computed. */
	private static OMocaCaseAnalysis compute(PetroDoc doc)
	{
		return (OMocaCaseAnalysis) computeCmd(doc).getCACompute();
	}

	private static CATarget target(CaseAnalysis ca, String name)
	{
		for (CATarget t : ca.getAllTargets(100))
			if (name.equals(DataManager.unQuote(t.getEngineID())))
				return t;
		throw new AssertionError(name + " not in " + ca.getAllTargets(100));
	}

	@Test
	void readsTheContributionsToTheLossesAndTheFailureStatistics() throws Exception
	{
		PetroDoc doc = network(4000);
		doc.getDocOptions().setProperty("Moca", "ContribToLossEnable", Boolean.TRUE);
		doc.getDocOptions().setProperty("Moca", "StatsOnComponentFailuresEnable", Boolean.TRUE);
		Logical out = doc.getLogicalManager().findByName(20, "OUT");
		Logical pump = doc.getLogicalManager().findByName(20, "PUMP");
		// the losses of oil at the output, the pump their only contributor
		OLogContrib contrib = new OLogContrib();
		contrib.setProperty("Name", "LossOil");
		contrib.setProperty(OLogContrib.PROP_OUTPUT, FormatLogicals.createUnAttachedFormatLogicals(out, contrib));
		contrib.setProperty(OLogContrib.PROP_FLOW, FormatLogicals.createUnAttachedFormatLogicals(flow(doc, "oil"), contrib));
		AssocValue byPump = new AssocValue();
		byPump.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals(pump, contrib));
		byPump.setProperty(AssocValue.PROP_VALUE, new FormatLogicals("1.0"));
		AssocValues contributors = new AssocValues();
		contributors.add(byPump);
		contrib.setProperty(OLogContrib.PROP_CONTRIBUTORS, contributors);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), contrib).firstdo();

		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		// mean time down over the year: U(t) = lambda / (lambda + mu) (1 - exp(-(lambda + mu) t)), integrated on [0, T]
		double mu = 1 / MTTR, s = LAMBDA + mu, T = 8760;
		double down = LAMBDA / s * (T - (1 - Math.exp(-s * T)) / s);
		// the loss: 100 of oil while the pump is down, all of it given to the pump, for its failures
		for (String name : new String[] { "Contrib1_TOTAL", "Contrib1_PUMP", "Contrib1_PUMP_FAILURE" })
		{
			CATargetContributionToLoss t = (CATargetContributionToLoss) target(ca, name);
			assertEquals(contrib, t.getContrib());
			assertEquals(name.equals("Contrib1_TOTAL") ? null : pump, t.getContributor());
			assertEquals(100 * down, ca.getStatValue(t, MocaComputeType.STAT_TYPE3), 100 * down * 0.03, name);
		}
		CATargetContributionToLoss other = (CATargetContributionToLoss) target(ca, "Contrib1_PUMP_OTHER");
		assertEquals(CATargetContributionToLoss.ContributionType.OTHER, other.getContributionType());
		assertEquals(0, ca.getStatValue(other, MocaComputeType.STAT_TYPE3), 1e-9);

		// the statistics of the critical failure of the pump: time spent failed, number of failures
		assertEquals(1, ca.getTargetsFailure().size(), String.valueOf(ca.getTargetsFailure()));
		CATargetFailureStat failure = ca.getTargetsFailure().values().iterator().next();
		assertEquals(pump, failure.getLogical());
		assertEquals(FailureStatCode.FailureType.C, failure.getFailure().getType());
		MocaCAPointSojournTime sojourn = ca.getFailureSojourn(failure);
		assertNotNull(sojourn);
		assertEquals(down, sojourn.getTimeMean(), down * 0.03);
	}

	@Test
	void theFailureStatisticsAskedAfterAComputationAreInTheNextOne() throws Exception
	{
		PetroDoc doc = network(200);
		assertEquals(0, compute(doc).getTargetsFailure().size());
		// the statistics of the failures asked in the options of the document, as its options box does
		new CmdChgOptionDoc(doc, "Moca", "StatsOnComponentFailuresEnable", Boolean.TRUE).firstdo();
		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		assertEquals(1, ca.getTargetsFailure().size(), String.valueOf(ca.getTargetsFailure()));
	}

	@Test
	void computesACommonCauseFailureThroughAGenericBloc() throws Exception
	{
		// IN -> GEN (a generic bloc with no model of its own: it lets the oil through) -> PUMP -> OUT,
		// the pump failing only by a common cause failure of rate lambda
		PetroDoc doc = network(1000, true);
		Logical pump = doc.getLogicalManager().findByName(20, "PUMP");
		ToolNode ccfTool = node(doc, new OToolBlocRessourceCCF(), 200, 300);
		Logical ccf = doc.getMediator().getLogical(ccfTool);
		ccf.setProperty(OLogBlocRessourceCCF.PROP_LAMBDA_CCF, new FormatLogicals(String.valueOf(LAMBDA)));
		pump.setProperty(OLogRotatingMachine.PROP_LAMBDA_C, new FormatLogicals("0"));
		pump.setProperty(OLogRotatingMachine.PROP_CCF, FormatLogicals.createUnAttachedFormatLogicals(ccf, pump));

		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		double mu = 1 / MTTR, a = mu / (LAMBDA + mu);
		assertEquals(100 * a, ca.getMeanProd(doc.getLogicalManager().findByName(20, "OUT"), flow(doc, "oil")), 3);
	}

	@Test
	void aPlannedMaintenanceStopsTheMachineForItsPeriod() throws Exception
	{
		// the pump never fails; one maintenance of 876 h planned at 1000 h
		PetroDoc doc = network(10);
		Logical pump = doc.getLogicalManager().findByName(20, "PUMP");
		set(pump, OLogRotatingMachine.PROP_LAMBDA_C, "0");
		pump.setProperty(OComponentWithPM.PROP_WITH_PM, new CvtBool(true));
		OPeriodMaintenance pm = new OPeriodMaintenance();
		pm.setT0(1000.0);
		pm.setLength(876.0);
		CvtPeriodSet planning = new CvtPeriodSet();
		planning.setPeriodsProvider((OComponentWithPM) pump);
		planning.setPeriods(List.of(pm));
		pump.setProperty(OComponentWithPM.PROP_PLANNING_DETAILED, planning);

		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		assertEquals(100 * (8760 - 876), ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 1e-6);
	}

	@Test
	void aRepairWaitsForTheArrivalOfItsTeam() throws Exception
	{
		// the team of the pump comes 100 h after it is called: each failure stops the pump MOB + MTTR
		double mob = 100;
		PetroDoc doc = network(4000);
		Logical pump = doc.getLogicalManager().findByName(20, "PUMP");
		Logical team = doc.getMediator().getLogical(node(doc, new OToolBlocRessourceTeam(), 200, 300));
		team.setProperty(OLogBlocRessourceTeam.PROP_WITH_MOB, new CvtBool(true));
		set(team, OLogBlocRessourceTeam.PROP_MOB_TIME, String.valueOf(mob));
		pump.setProperty(OLogRotatingMachine.PROP_TEAM, FormatLogicals.createUnAttachedFormatLogicals(team, pump));

		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		double a = (1 / LAMBDA) / (1 / LAMBDA + mob + MTTR);
		assertEquals(100 * a, ca.getMeanProd(doc.getLogicalManager().findByName(20, "OUT"), flow(doc, "oil")), 1);
	}

	/** The network, the pump taking its parts in a stock so supplied (expressions of the stock). */
	private static PetroDoc networkWithSpare(long histories, OLogBlocRessourceSpare.SupplyType supply, String... spareProps)
	{
		PetroDoc doc = network(histories);
		Logical pump = doc.getLogicalManager().findByName(20, "PUMP");
		Logical spare = doc.getMediator().getLogical(node(doc, new OToolBlocRessourceSpare(), 200, 300));
		set(spare, spareProps);
		spare.setProperty(OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY, supply);
		pump.setProperty(OLogRotatingMachine.PROP_SPARE, FormatLogicals.createUnAttachedFormatLogicals(spare, pump));
		return doc;
	}

	@Test
	void aRepairWaitsForASparePartOfItsStock() throws Exception
	{
		// no part in stock and no supply: the pump works until its first failure
		PetroDoc doc = networkWithSpare(4000, OLogBlocRessourceSpare.SupplyType.NONE, OLogBlocRessourceSpare.PROPERTY_INIT_STOCK, "0");
		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		double T = 8760, expected = 100 * (1 - Math.exp(-LAMBDA * T)) / LAMBDA;
		assertEquals(expected, ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 0.05 * expected);

		// one part in stock, a part ordered when a failure finds none: every repair after the
		// first waits the delay of the supply, the availability tends to MTTF / (MTTF + delay + MTTR)
		double delay = 500;
		doc = networkWithSpare(4000, OLogBlocRessourceSpare.SupplyType.ONDEMAND, OLogBlocRessourceSpare.PROPERTY_INIT_STOCK, "1",
				OLogBlocRessourceSpare.PROPERTY_MIN_PARTS, "0", OLogBlocRessourceSpare.PROPERTY_SUPPLY_DELAY, String.valueOf(delay));
		ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		double a = (1 / LAMBDA) / (1 / LAMBDA + delay + MTTR);
		assertEquals(100 * a, ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE1), 2.5);
	}

	@Test
	void computesTheProductionAvailability() throws Exception
	{
		PetroDoc doc = network(4000);
		OMocaCaseAnalysis ca = compute(doc);
		assertNotNull(ca);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		// availability of the machine (steady state after a few MTTR): mu / (lambda + mu)
		double mu = 1 / MTTR, a = mu / (LAMBDA + mu);
		Logical out = doc.getLogicalManager().findByName(20, "OUT");
		// the mean production at the end of the year: 100 of oil times the availability
		assertEquals(100 * a, ca.getMeanProd(out, flow(doc, "oil")), 3);
		// the demand, 100 of oil all the time
		assertEquals(100, ca.getMeanValue(target(ca, "OUT_oil_N")), 1e-9);
		// the production availability (production / demand): time it is non zero over the year
		assertEquals(a, ca.getStatValue(target(ca, "OUT_oil_INST_AVAILABILITY"), MocaComputeType.STAT_TYPE7) / 8760, 0.01);
	}

	/** Runs a simulation action of the program as its toolbar button does, and waits for its thread. */
	private static void press(String action) throws Exception
	{
		((javax.swing.Action) __appl.getAction(action)).actionPerformed(new java.awt.event.ActionEvent(__appl, 0, action));
		CentralizedSimul central = __appl.getSimul();
		for (int i = 0; i < 500 && central.hasActiveThread(); i++)
			Thread.sleep(10);
		assertFalse(central.hasActiveThread(), action + " still running");
	}

	@Test
	void simulatesTheNetworkStepByStep() throws Exception
	{
		PetroDoc doc = network(100);
		PetroManager mng = (PetroManager) doc.getLogicalManager();
		// what the view does when the mode becomes "simul" (without its wait boxes): export in
		// simulation mode, launch the engine on the exported net, initialise and start
		OExportPetri12Action export = new OExportPetri12Action(doc, false, true, null);
		ComputeManager.launchActionAndWait(doc, export);
		QDoc q = export.getQDoc();
		assertNotNull(q);
		doc.getCacheSimul().setCache(q);
		OLaunchSimuAction launch = new OLaunchSimuAction(doc, q, null);
		launch.launchAction();
		assertTrue(launch.isResultOK());
		assertTrue(mng.initSimulation());
		assertTrue(mng.startSimulation());
		OSimulator sim = mng.getSimulator();
		assertNotNull(sim);
		try
		{
			Logical in = mng.findByName(20, "IN"), pump = mng.findByName(20, "PUMP"), out = mng.findByName(20, "OUT");
			SimDataOComponentWithAttributs pumpData = sim.getSimData(pump, SimDataOComponentWithAttributs.class);
			SimDataOComponentWithFlow toOut = sim.getSimDataAval((OComponentWithFlow) pump, (OComponentWithFlow) out);
			assertEquals(OComponentWithAttributs.ComponentState.Work, pumpData.getComponentState());
			assertEquals(100, pumpData.getAk(), 0);
			// the events, one step at a time, until the pump fails, then until it is repaired
			PSimulator q12 = sim.getQSimulator();
			for (int i = 0; i < 20 && pumpData.getComponentState() == OComponentWithAttributs.ComponentState.Work; i++)
				press("simulGoNext");
			assertEquals(OComponentWithAttributs.ComponentState.CriticalFailure, pumpData.getComponentState());
			assertTrue(q12.getCurrentTime() > 0);
			assertEquals(0, pumpData.getAk(), 0);
			assertEquals(0, toOut.getK().get(0).Float(), 0);
			double failedAt = q12.getCurrentTime();
			for (int i = 0; i < 20 && pumpData.getComponentState() != OComponentWithAttributs.ComponentState.Work; i++)
				press("simulGoNext");
			assertEquals(OComponentWithAttributs.ComponentState.Work, pumpData.getComponentState());
			assertTrue(q12.getCurrentTime() > failedAt);
			assertEquals(100, pumpData.getAk(), 0);
			assertEquals(100, toOut.getK().get(0).Float(), 1e-9);
			assertEquals(100, sim.getSimDataAval((OComponentWithFlow) in, (OComponentWithFlow) pump).getK().get(0).Float(), 1e-9);
		}
		finally
		{
			mng.stopSimulation();
		}
		assertNull(mng.getSimulator());
	}

	@Test
	void refusesToComputeAFaultyNetworkOrOneOverTheDemoLimit() throws Exception
	{
		// a failure rate below zero: the verification refuses the network, nothing is computed
		PetroDoc doc = network(100);
		doc.getLogicalManager().findByName(20, "PUMP").setProperty(OLogRotatingMachine.PROP_LAMBDA_C, new FormatLogicals("-0.001"));
		GRIFMessages msgs = new GRIFMessages();
		assertFalse(doc.getLogicalManager().findByName(20, "PUMP").isCorrect(msgs, doc.getDocOptions()));
		assertTrue(msgs.containsErrors(), msgs.toString());
		OCmdComputeMoca cmd = computeCmd(doc);
		assertTrue(cmd.noEffect());
		assertTrue(cmd.getCACompute().getComputedTypes().isEmpty());

		// the evaluation version computes networks of 10 blocks at most
		doc = network(100);
		for (int i = 0; i < 7; i++)
			node(doc, new OToolRotatingMachine(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD), 50 + 60 * i, 300);
		assertEquals(10, doc.getLogicalManager().size(20));
		msgs = new GRIFMessages();
		assertFalse(doc.isComputationForbiden(msgs), msgs.toString());
		node(doc, new OToolRotatingMachine(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD), 50, 400);
		assertTrue(doc.isComputationForbiden(msgs));
		assertTrue(msgs.containsErrors());
		cmd = computeCmd(doc);
		assertTrue(cmd.noEffect());
		assertTrue(cmd.getCACompute().getComputedTypes().isEmpty());
	}

	/** Computes without error, every data named in the net read (no "is not a variable" logged). */
	private static OMocaCaseAnalysis computeReadingEveryData(PetroDoc doc)
	{
		try (LogRecorder log = LogRecorder.start())
		{
			OMocaCaseAnalysis ca = compute(doc);
			assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
			assertFalse(log.contains("is not a variable"), log.toString());
			return ca;
		}
	}

	/** Sets the expressions of a bloc. */
	private static void set(Logical log, String... propValues)
	{
		for (int i = 0; i + 1 < propValues.length; i += 2)
			log.setProperty(propValues[i], new FormatLogicals(propValues[i + 1]));
	}

	@Test
	void aTankFeedsTheOutputWhileItLastsAndFillsFromTheSurplus() throws Exception
	{
		double T = 8760;
		// IN (100) -> PUMP, failed from the start for good -> TANK (1000 stored) -> OUT (100 asked):
		// the tank gives 100 an hour for 10 hours, then it is empty and the output gets nothing (its
		// level follows the flows every 10 hours)
		PetroDoc doc = newDoc(10);
		QLogTabProfils prof = profile(doc, "Prod", 100);
		ToolNode in = node(doc, new OToolBlocProcessInput(), 50, 100);
		ToolNode rm = node(doc, new OToolRotatingMachine(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD), 150, 100);
		ToolNode tk = node(doc, new OToolBlocTank(), 250, 100);
		ToolNode out = node(doc, new OToolBlocProcessOutput(), 350, 100);
		link(doc, in, rm);
		link(doc, rm, tk);
		link(doc, tk, out);
		source(doc, in, "IN", prof);
		sink(doc, out, "OUT", prof);
		Logical pump = doc.getMediator().getLogical(rm);
		pump.setProperty("Name", "PUMP");
		set(pump, OLogRotatingMachine.PROP_LAMBDA_C, "1000", OLogRotatingMachine.PROP_MTTR_C, "1E9");
		Logical tank = doc.getMediator().getLogical(tk);
		tank.setProperty("Name", "TANK");
		tank.setProperty(OLogBlocTank.PROP_FLOW, FormatLogicals.createUnAttachedFormatLogicals(flow(doc, "oil"), tank));
		set(tank, OLogBlocTank.PROP_STOCK_MAX, "1000", OLogBlocTank.PROP_STOCK_INIT, "1000", OLogBlocTank.PROP_NB, "0", OLogBlocTank.PROP_NH, "1000",
				OLogBlocTank.PROP_UPDATE_STEP, "10");

		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		assertEquals(1000, ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 1);
		// empty (and short of the demand) the rest of the year
		CATarget empty = target(ca, "TANK_OverlimitEmpty");
		assertTrue(empty instanceof CATargetContributorTankOverlimitEmpty, empty.getClass().getName());
		assertEquals(T - 10, ca.getStatValue(empty, MocaComputeType.STAT_TYPE7), 0.1);

		// IN (150) -> TANK (empty, 500 at most) -> OUT (100): the 50 over the demand fill the tank in
		// 10 hours; full, it refuses what the input could give more
		doc = newDoc(10);
		QLogTabProfils more = profile(doc, "More", 150);
		prof = profile(doc, "Prod", 100);
		in = node(doc, new OToolBlocProcessInput(), 50, 100);
		tk = node(doc, new OToolBlocTank(), 200, 100);
		out = node(doc, new OToolBlocProcessOutput(), 350, 100);
		link(doc, in, tk);
		link(doc, tk, out);
		source(doc, in, "IN", more);
		sink(doc, out, "OUT", prof);
		tank = doc.getMediator().getLogical(tk);
		tank.setProperty("Name", "TANK");
		tank.setProperty(OLogBlocTank.PROP_FLOW, FormatLogicals.createUnAttachedFormatLogicals(flow(doc, "oil"), tank));
		set(tank, OLogBlocTank.PROP_STOCK_MAX, "500", OLogBlocTank.PROP_STOCK_INIT, "0", OLogBlocTank.PROP_NB, "0", OLogBlocTank.PROP_NH, "500",
				OLogBlocTank.PROP_UPDATE_STEP, "10");

		ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		assertEquals(100 * T, ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 1);
		CATarget full = target(ca, "TANK_OverlimitFull");
		assertTrue(full instanceof CATargetContributorTankOverlimitFull, full.getClass().getName());
		assertEquals(T - 10, ca.getStatValue(full, MocaComputeType.STAT_TYPE7), 0.1);
		assertEquals(0, ca.getStatValue(target(ca, "TANK_OverlimitEmpty"), MocaComputeType.STAT_TYPE7), 1e-9);
	}

	@Test
	void aFlareBurnsWhatTheOutputDoesNotTakeAndCountsItsTimeOverTheLimit() throws Exception
	{
		double T = 8760;
		// IN (100) -> flare connector -> OUT (60 asked) and, for the rest, FLARE (capacity 50, limit 30):
		// the output gets 60, the flare burns 40, over its limit all the year
		PetroDoc doc = newDoc(5);
		QLogTabProfils prod = profile(doc, "Prod", 100);
		QLogTabProfils asked = profile(doc, "Asked", 60);
		ToolNode in = node(doc, new OToolBlocProcessInput(), 50, 100);
		ToolNode cf = node(doc, new OToolConnectTorch(), 200, 100);
		ToolNode out = node(doc, new OToolBlocProcessOutput(), 350, 100);
		ToolNode fl = node(doc, new OToolBlocTorch(), 350, 250);
		link(doc, in, cf);
		link(doc, cf, out);
		link(doc, cf, fl);
		source(doc, in, "IN", prod);
		sink(doc, out, "OUT", asked);
		Logical flare = doc.getMediator().getLogical(fl);
		flare.setProperty("Name", "FLARE");
		set(flare, OLogBlocTorch.PROP_NK, "50", OLogBlocTorch.PROP_QM, "30");
		Logical connector = doc.getMediator().getLogical(cf);
		connector.setProperty(OLogConnectTorch.PROP_TORCH_OUTPUT, FormatLogicals.createUnAttachedFormatLogicals(flare, connector));

		OMocaCaseAnalysis ca = computeReadingEveryData(doc);
		assertEquals(60 * T, ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 0.01 * T);
		CATarget over = target(ca, "FLARE_Overlimit");
		assertTrue(over instanceof CATargetContributorFlareOverlimit, over.getClass().getName());
		assertEquals(T, ca.getStatValue(over, MocaComputeType.STAT_TYPE7), 1e-6);
	}

	@Test
	void aRampUpLetsTheFlowBackStepByStepAfterEachRestart() throws Exception
	{
		// IN -> PUMP (lambda, MTTR) -> RAMP -> OUT: after each repair of the pump the flow comes back
		// over R = 200 hours in 4 steps of 50 hours at 1/8, 3/8, 5/8 and 7/8 of it (the mean of a linear ramp)
		PetroDoc doc = newDoc(300);
		QLogTabProfils prof = profile(doc, "Prod", 100);
		ToolNode in = node(doc, new OToolBlocProcessInput(), 50, 100);
		ToolNode rm = node(doc, new OToolRotatingMachine(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD), 150, 100);
		ToolNode ru = node(doc, new OToolBlocRampUp(), 250, 100);
		ToolNode out = node(doc, new OToolBlocProcessOutput(), 350, 100);
		link(doc, in, rm);
		link(doc, rm, ru);
		link(doc, ru, out);
		source(doc, in, "IN", prof);
		sink(doc, out, "OUT", prof);
		Logical pump = doc.getMediator().getLogical(rm);
		pump.setProperty("Name", "PUMP");
		set(pump, OLogRotatingMachine.PROP_LAMBDA_C, String.valueOf(LAMBDA), OLogRotatingMachine.PROP_MTTR_C, String.valueOf(MTTR));
		Logical ramp = doc.getMediator().getLogical(ru);
		ramp.setProperty("Name", "RAMP");
		// every stop is a cold one
		set(ramp, OLogBlocRampUp.PROP_DELAY_BEFORE_RAMPUP, "0", OLogBlocRampUp.PROP_DELAY_WARM_COLD, "0", OLogBlocRampUp.PROP_DELAY_WARM, "200",
				OLogBlocRampUp.PROP_DELAY_COLD, "200");

		OMocaCaseAnalysis ca = computeReadingEveryData(doc);
		// time the pump is down over the year, and its number of repairs mu * down
		double mu = 1 / MTTR, s = LAMBDA + mu, T = 8760, R = 200;
		double down = LAMBDA / s * (T - (1 - Math.exp(-s * T)) / s);
		// the loss of a restart: 100 (1 - level) while the pump stays up, integrated over the ramp
		double loss = 0;
		for (int k = 0; k < 4; k++)
			loss += 100 * (1 - (k + 0.5) / 4) * (Math.exp(-LAMBDA * k * R / 4) - Math.exp(-LAMBDA * (k + 1) * R / 4)) / LAMBDA;
		double expected = 100 * (T - down) - mu * down * loss;
		// (about 3 standard deviations of the mean of 300 histories)
		assertEquals(expected, ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 0.01 * expected);
	}

	@Test
	void aStatisticsBlocStopsTheEquipmentsForEachOfItsEventsOncePerPeriodAndCountsThePeriods() throws Exception
	{
		// IN -> PUMP (never failing) -> OUT (100 asked), and a statistics bloc made by the add button
		// of its table: every 1000 hours its event stops all the equipments for 100 hours
		PetroDoc doc = network(10);
		set(doc.getLogicalManager().findByName(20, "PUMP"), OLogRotatingMachine.PROP_LAMBDA_C, "0");
		OCmdCreateStat create = new OCmdCreateStat(doc);
		create.firstdo();
		Logical stat = create.getCreatedLog();
		set(stat, OLogBlocStat.PROP_PERIOD_FQC, "1000");
		CvtList<OStatEvent> events = new CvtList<>();
		events.add(new OStatEvent("Stop", "100", "100"));
		stat.setProperty(OLogBlocStat.PROP_EVENTS, events);

		OMocaCaseAnalysis ca = compute(doc);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		// 8 periods over the year, each one stopping the pump for 100 hours
		double T = 8760;
		assertEquals(100 * (T - 8 * 100), ca.getStatValue(target(ca, "OUT_oil"), MocaComputeType.STAT_TYPE3), 1e-6);
		CATarget count = target(ca, stat.getExport() + "_Count");
		assertEquals(stat, ((CATargetRessources) count).getLogical());
		assertEquals(8, ca.getMeanValue(count), 1e-9);
		// the results of the output in the result window (made on the event thread): the year's mean
		// production, the reference (the demand, with no reference profile) and the efficiency
		OutputResultsPanel[] panel = new OutputResultsPanel[1];
		EventQueue.invokeAndWait(() -> panel[0] = new OutputResultsPanel(doc.getLogicalManager().findByName(20, "OUT"), ca, new DigitsFormater(), null));
		TableModel flows = panel[0].getTables().get("OUT").getModel();
		assertEquals(100 * (T - 8 * 100) / T, (Double) flows.getValueAt(0, OutputResultsPanel.COL_MEAN), 1e-6);
		assertEquals(100, (Double) flows.getValueAt(0, OutputResultsPanel.COL_REF), 1e-9);
		assertEquals((T - 8 * 100) / T, (Double) flows.getValueAt(0, OutputResultsPanel.COL_EFFICIENCY), 1e-9);
	}

	@Test
	void theHistoriesLastTheTimesOfTheCaseComputed() throws Exception
	{
		// the document keeps its times in years (ten years), the case computes one year in hours: the
		// engine simulates histories of 8760 h
		PetroDoc doc = network(10);
		doc.getDocOptions().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "10", "1"));
		CaseAnalysis ca = newCase(doc);
		ca.getParams().setProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "8760", "876"));
		ca.getParams().setProperty("Moca", "ComputeTimesUnit", TimeUnit.HOUR.name());
		computeCmd(doc, ca);
		assertFalse(ca.withError(), String.valueOf(ca.getWarnings()));
		String data = Files.readString(ca.getFile("Data").toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(data.contains("OPT: duration 8760.0 ;"), data.lines().filter(l -> l.contains("duration")).findFirst().orElse(data));
	}

	@Test
	void theLoopAnalysisReducesALoopOfTheEngineToItsCycle()
	{
		// the engine's message for a loop of firings at one date, as the loop analysis reads it
		MocaLoopFinder finder = new MocaLoopFinder();
		finder.parse("error : loop at time 100.0 : 'Start' 'Stop' 'Start' 'Stop'");
		finder.run();
		assertEquals(List.of("Start", "Stop"), finder.getLoops().get(0).getCycle());
	}

	@Test
	void aDivergenceWithoutOrderServesEachOutputFirstInTurn() throws Exception
	{
		// IN (100) -> divergent connector, priority drawn at random -> OUT1, OUT2, OUT3 (60 asked
		// each): the output served first gets 60, the second 40, the third nothing, each output
		// being served first a third of the time
		PetroDoc doc = newDoc(50);
		QLogTabProfils prod = profile(doc, "Prod", 100);
		QLogTabProfils asked = profile(doc, "Asked", 60);
		ToolNode in = node(doc, new OToolBlocProcessInput(), 50, 100);
		ToolNode div = node(doc, new OToolConnectConvDiv(), 200, 100);
		link(doc, in, div);
		source(doc, in, "IN", prod);
		for (int i = 1; i <= 3; i++)
		{
			ToolNode out = node(doc, new OToolBlocProcessOutput(), 350, 100 * i);
			link(doc, div, out);
			sink(doc, out, "OUT" + i, asked);
		}
		doc.getMediator().getLogical(div).setProperty(OLogConnectConvDiv.PROP_CONNECT_DIV_TYPE, OLogConnectConvDiv.ConnectorDivType.PRIO_NOT_ORDERED);

		OMocaCaseAnalysis ca = computeReadingEveryData(doc);
		for (int i = 1; i <= 3; i++)
			assertEquals(100.0 / 3, ca.getStatValue(target(ca, "OUT" + i + "_oil"), MocaComputeType.STAT_TYPE3) / 8760, 10, "OUT" + i);
	}

	@Test
	void theCostsPieShowsTheCurrencyOfTheCase() throws Exception
	{
		// the euro code holds an E, which a number pattern reads as its exponent
		OPanelCostsPie[] pie = new OPanelCostsPie[1];
		EventQueue.invokeAndWait(() -> pie[0] = new OPanelCostsPie("EUR"));
		PieToolTipGenerator tip = ((PiePlot) pie[0].getChart().getPlot()).getToolTipGenerator();
		assertTrue(((StandardPieToolTipGenerator) tip).getNumberFormat().format(3).endsWith("EUR"));
	}
}
