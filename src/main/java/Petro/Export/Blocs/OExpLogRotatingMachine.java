package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithAttributs.ComponentState;
import Petro.Doc.OComponentWithConditionsToRun;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithZoneGeo;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;
import Petro.Export.Petri12ToolFactory;
import Petro.Export.Strategy.StrategyFactory;
import Petro.Util.FailureStatCode;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Exporter of a rotating machine (pump, compressor, turbine...). Its flows are computed by the
 * strategy of the way of exporting (as for the generic equipments); its prototype (states Work,
 * StandBy, failures, repairs...) is configured by the properties of the machine:
 * <ul>
 * <li>the expressions and flags of the machine define the data of the same name of the model;
 * <li>the conditions to start and to stop, the repair team, the spare parts and the common cause
 * failure of the machine are connected to the model;
 * <li>each additional failure adds to the model a failure transition (and its common cause one),
 * the failure state, the repair and the return to StandBy;
 * <li>once the variables are converted, the supervisor of the capacity Nk is created.
 * </ul>
 */
public class OExpLogRotatingMachine extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/** Expressions and flags of the machine given to its model (same names in the model). */
	private static final String[] MODEL_PROPERTIES = { OLogRotatingMachine.PROP_NK, OLogRotatingMachine.PROP_NK_REL, OLogRotatingMachine.PROP_COST,
			OLogRotatingMachine.PROP_LAMBDA_C, OLogRotatingMachine.PROP_MTTR_C, OLogRotatingMachine.PROP_LAMBDA_D, OLogRotatingMachine.PROP_MTTR_D,
			OLogRotatingMachine.PROP_NK_REL_D, OLogRotatingMachine.PROP_LAMBDA_H, OLogRotatingMachine.PROP_TEST_PERIOD_H,
			OLogRotatingMachine.PROP_BYPASS_DELAY, OLogRotatingMachine.PROP_TEETHING_DURATION, OLogRotatingMachine.PROP_TEETHING_COEFF,
			OLogRotatingMachine.PROP_AGEING_ETA, OLogRotatingMachine.PROP_AGEING_BETA, OLogRotatingMachine.PROP_AGEING_REP_EFF,
			OLogRotatingMachine.PROP_START_DELAY, OLogRotatingMachine.PROP_GAMMA, OLogRotatingMachine.PROP_WITH_NK_REL,
			OLogRotatingMachine.PROP_WITH_CF, OLogRotatingMachine.PROP_WITH_ADDITIONAL_FAILURES, OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE,
			OLogRotatingMachine.PROP_NK_DEG_REPAIR, OLogRotatingMachine.PROP_DF_IMPACTING_CF, OLogRotatingMachine.PROP_WITH_HIDDEN_FAILURE,
			OLogRotatingMachine.PROP_WITH_BYPASS, OLogRotatingMachine.PROP_WITH_TEETHING, OLogRotatingMachine.PROP_WITH_AGEING,
			OLogRotatingMachine.PROP_WITH_START_DELAY, OLogRotatingMachine.PROP_WITH_GAMMA, OComponentWithSIMOPS.PROP_WITH_SIMOPS,
			OComponentWithPM.PROP_WITH_PM, OLogRotatingMachine.PROP_AGEING_MODE };

	/** Place of the first additional failure in the group of the machine. */
	private static final Point2D AF_ORIGIN = new Point2D.Double(100, 1200);

	@Override
	public void createVar(final DataManager qMng, final OComponentExportPetri12.ExportMode mode, final OComponent comp, final Page pageSupervisor)
			throws GrifException {
		// Only machines with conditions to run get this variable. It is created with the value
		// "true".
		if (comp instanceof OComponentWithConditionsToRun)
			addToManager(qMng, createVar(((OComponentWithConditionsToRun) comp).getVarNameConditionToRun(), CvtDomain.BOOL, "true"));
		// The flow variables come from the strategy of the export mode. With no exporter for the
		// mode, the condition variable above is the only one created.
		final OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
		if (exporter != null)
			exporter.createVar(qMng, mode, comp, pageSupervisor);
	}

	@Override
	public void optimFlowPropagation(final DataManager qMng, final OComponentExportPetri12.ExportMode mode, final OComponentWithFlow comp, final long[] flowFlags) {
		// This uses the same strategy lookup as createVar, so it optimises the variables that
		// strategy created. With no exporter, nothing is optimised.
		final OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
		if (exporter != null)
			exporter.optimFlowPropagation(qMng, mode, comp, flowFlags);
	}

	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam teamGen, final OLogBlocRessourceSpare spareGen, final boolean contributionToLosses, final boolean withSupervisor)
			throws GrifException {
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		final OLogRotatingMachine log = (OLogRotatingMachine) comp;

		// The identifier of the machine is defined in qMng before any property or variable of the
		// model is assigned.
		log.defineID(qMng);
		OExpLogBlocWithStatistic.PropertiesExporter.assignProperties(qMng, comp, MODEL_PROPERTIES);

		// conditions to start and to stop
		if (hasVar(qMng, log, "Condition_to_start"))
			assignCondition(qMng, comp, OComponentWithConditionsToRun.PROP_CONDITION_TO_START, "Condition_to_start");
		// Each condition is assigned only when the model declares the matching variable. A
		// prototype without it is left untouched.
		if (hasVar(qMng, log, "Condition_to_stop"))
			assignCondition(qMng, comp, OComponentWithConditionsToRun.PROP_CONDITION_TO_STOP, "Condition_to_stop");

		// zone of the machine
		defineZone(qMng, log);

		// repair team and team of the preventive maintenances
		final OLogBlocRessourceTeam team = getResource(log, OLogRotatingMachine.PROP_TEAM, OLogBlocRessourceTeam.class, teamGen);
		if (team != null)
			assignMaintenanceTeam(qMng, log, team, "");
		// The team of the preventive maintenances falls back to the repair team. With neither, no
		// "_PM" team is assigned.
		final OLogBlocRessourceTeam pmTeam = log.getPMTeam() != null ? log.getPMTeam() : team;
		if (pmTeam != null)
			assignMaintenanceTeam(qMng, log, pmTeam, "_PM");

		// spare parts
		final OLogBlocRessourceSpare spare = getResource(log, OLogRotatingMachine.PROP_SPARE, OLogBlocRessourceSpare.class, spareGen);
		if (spare != null)
			assignSpareParts(qMng, log, spare, "Spare_stock_r", "Spare_stock_p", "Spare_waiting_comp");

		// common cause failure
		final OLogBlocRessourceCCF ccf = getResource(log, OLogRotatingMachine.PROP_CCF, OLogBlocRessourceCCF.class, null);
		// The common cause failure has no default resource (null is passed). It is linked only
		// when chosen on the machine and when the model has Condition_to_CCF.
		if (ccf != null && hasVar(qMng, log, "Condition_to_CCF"))
			assignCCF(qMng, log, ccf, "Condition_to_CCF");

		// additional failures
		if (log.getBoolProperty(OLogRotatingMachine.PROP_WITH_ADDITIONAL_FAILURES) && qMng.findByName(3, getVarNameFromRdp(log, "Work")) != null
				&& qMng.findByName(3, getVarNameFromRdp(log, "SB")) != null) {
			// Additional failures are exported only when the flag is set and both the Work and SB
			// names exist in the model.
			final AdditionalFailuresExporter afExporter = new AdditionalFailuresExporter();
			double y = AF_ORIGIN.getY();
			for (AdditionalFailure af : log.getAdditionalFailures()) {
				// withRessources only looks at the repair team (chosen or teamGen) and the spare.
				// The preventive maintenance team is not taken into account.
				afExporter.export(docDst, mode, dstPage, log, af, AF_ORIGIN.getX(), y, team != null || spare != null, contributionToLosses);
				// The failure of rank n (from 0) starts at x = 100, y = 1200 + 6·n·DY. For
				// example, the third one starts at 1200 + 12·DY.
				y += 6 * OExpLogRotatingMachineAF.DY;
			}
		}
	}

	private static boolean hasVar(final QNetManager qMng, final Logical log, final String name) {
		// The lookup uses kind 100 only, while the Work and SB checks in configureRdp use kind 3.
		return qMng.findByName(100, getVarNameFromRdp(log, name)) != null;
	}

	/** The resource chosen in the property, else the default one. */
	private static <T> T getResource(final Logical log, final String prop, final Class<T> clazz, final T dft) {
		final FormatLogicals fl = log.getFLProperty(prop);
		final Logical res = fl == null ? null : fl.getFirstLogical();
		// A missing property, an empty selection or a first logical of another class all give dft.
		// Only the first logical of the selection is read.
		return clazz.isInstance(res) ? clazz.cast(res) : dft;
	}

	/** The variable (or constant) Zone of the model receives the number of the zone of the machine. */
	private static void defineZone(final QNetManager qMng, final OLogRotatingMachine log) {
		final LogZoneGeo zone = log.getZoneGeo();
		if (zone == null || zone.getDoc() == null)
			return;
		// Zones are numbered from 1, so index 0 gives 1. A negative index leaves Zone unchanged.
		final int idx = zone.getDoc().getLogicalManager().indice(zone.getDataType(), zone) + 1;
		if (idx <= 0)
			return;
		final String name = getVarNameFromRdp(log, OComponentWithZoneGeo.getVarNameZone());
		final Logical var = qMng.findByName(100, name);
		// The variable is preferred. The constant is only set when no QLogVar of that name exists.
		if (var instanceof QLogVar) {
			setVarDefine((QLogVar) var, String.valueOf(idx));
			return;
		}
		final Logical cst = qMng.findByName(101, name);
		if (cst instanceof PLogCst)
			setCstDefine((PLogCst) cst, String.valueOf(idx));
	}

	/** Supervisor of the capacity Nk, once the variables are converted to constants. */
	@Override
	public void doAfterVarConversion(final QDoc docDst, final OComponentWithRdp comp, final Page pageSupervisor) throws GrifException {
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		final OLogRotatingMachine log = (OLogRotatingMachine) comp;
		// Without Nk, as a variable or as a constant, there is no capacity to supervise.
		if (qMng.findByName(100, log.getVarNameNk()) == null && qMng.findByName(101, log.getVarNameNk()) == null)
			return;
		// Pk removed as unused (no flow of the export reads it, as in a BStock input -> machine -> output): nothing to update
		if (qMng.findByName(100, log.getVarNamePk()) == null && qMng.findByName(101, log.getVarNamePk()) == null)
			return;
		// The supervisor is built from the manager of the source document, and its result goes
		// into qMng.
		new OExpLogRotatingMachineNk().createNk((PetroManager) log.getDoc().getLogicalManager(), qMng, log, pageSupervisor);
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		configureForStatsOnStateVars(dstDoc, comp);
	}

	/**
	 * Creation of the additional failures of a machine in its model: the failure transitions
	 * (built by OExpLogRotatingMachineAF) lead to the place Initialisation; a transition then sets
	 * the failure state and capacity of the machine, the repair (delay law lawRep, once its
	 * conditions hold) gives the capacity back and leads the machine to StandBy.
	 */
	private static class AdditionalFailuresExporter extends OExpLogRotatingMachineAF {

		void export(final QDoc qDoc, final OComponentExportPetri12.ExportMode mode, final Page page, final OLogRotatingMachine log, final AdditionalFailure af,
				final double x0, final double y0, final boolean withRessources, final boolean contributionToLosses) throws GrifException {
			final PetroDoc petroDoc = (PetroDoc) log.getDoc();
			final Petri12ToolFactory factory = petroDoc.getExportData().getToolFactory();
			// The factory must be bound to qDoc before any place or transition is created.
			factory.initialize(qDoc);
			final QNetManager qMng = (QNetManager) qDoc.getLogicalManager();
			final Mediator med = qDoc.getMediator();

			final String nkFailure = af.getNkFailure(log);
			// A positive relative capacity makes the failure degraded. Zero or less makes it
			// critical, and this choice sets the state assigned below.
			final boolean isDegradedFailure = af.getNkRelFailure(log) > 0;
			final boolean contribCountEnable = petroDoc.getDocOptions().isProperty("Moca", "ContribCountFailuresEnable");
			final boolean protoContainsTSDInhibVar = qMng.findByName(100, getVarNameFromRdp(log, "inhibFailure")) != null;
			final String afName = af.getName();

			final List<ToolGraph> toolsToAlign = createReportsToInitialisation(factory, qDoc, mode, page, log, af, x0, y0, isDegradedFailure, false,
					withRessources, contribCountEnable, protoContainsTSDInhibVar);
			// The last tool returned must be the place Initialisation; otherwise this cast fails.
			final QToolPlace plInit = (QToolPlace) toolsToAlign.get(toolsToAlign.size() - 1);
			final Point2D pInit = plInit.getCoord();
			// The tools of the failure are stacked DY apart below Initialisation.
			double y = pInit.getY() + DY;

			// failure state and capacity
			final QToolTrans trState = factory.createTrans(page, getVarNameFromRdp(log, "Failure_State", afName), new Point2D.Double(pInit.getX(), y),
					"Failure_State", log.getExport(), false);
			final StringBuilder affectState = new StringBuilder();
			affectState.append(switchCapacity(log, nkFailure, isDegradedFailure ? ComponentState.DegradedFailure : ComponentState.CriticalFailure));
			affectState.append(initPreviousLoss(log, contributionToLosses));
			// The Dirac 0 law sets the state and the capacity as soon as Initialisation is marked.
			factory.configureTrans((QLogTrans) med.getLogical(trState), Petri12ToolFactory.createDiracLaw(0.0), "", affectState.toString(), true, null);
			factory.createLink(plInit, trState);
			toolsToAlign.add(trState);

			y += DY;
			// the place of the failure is named "<machine>_FS_A<n>" (n: rank of the failure, from
			// 1), as the computation reads the statistics of the failures (CATargetFailureStat)
			int afIdx = 0;
			// References are compared, not equals, so two equal failures still get their own rank.
			// configureRdp takes af from this list, so the loop stops on it.
			while (afIdx < log.getAdditionalFailures().size() && log.getAdditionalFailures().get(afIdx) != af)
				afIdx++;
			final String failureCode = new FailureStatCode(FailureStatCode.FailureType.A, afIdx, afName).getCode();
			final QToolPlace plRep = factory.createPlace(page, getVarNameFromRdp(log, "FS_" + failureCode), new Point2D.Double(pInit.getX(), y),
					String.valueOf(ComponentState.Reperation.getValue()), log.getExport());
			factory.createLink(trState, plRep);
			toolsToAlign.add(plRep);

			// repair
			y += DY;
			final Object lawRep = af.getProperty("lawRep");
			// A missing lawRep, or one that is not a Law, gives an immediate repair once the guard
			// holds.
			final Law delayRep = lawRep instanceof Law ? Petri12ToolFactory.copyLaw((Law) lawRep) : Petri12ToolFactory.createDiracLaw(0.0);
			final QToolTrans trRep = factory.createTrans(page, getVarNameFromRdp(log, "End_Repair", afName), new Point2D.Double(pInit.getX(), y),
					"End_Repair", log.getExport(), true);
			final StringBuilder guard = new StringBuilder();
			final String repairCond = text(af, "RepairCond");
			final String condRepA = log.getVarNameConditionToRepearA();
			// The guard is "CondRepA & (RepairCond)" with either part optional. For example,
			// "M_CondRepA" and "x > 2" give "M_CondRepA & (x > 2)". With both missing, the guard
			// is empty.
			if (qMng.findByName(100, condRepA) != null)
				guard.append(condRepA);
			if (!repairCond.isEmpty()) {
				if (guard.length() > 0)
					guard.append(" & ");
				guard.append("(").append(repairCond).append(")");
			}
			final StringBuilder affectRep = new StringBuilder();
			// Order of the assignments: capacity back to Nk and StandBy, then ageing, then the
			// user's assignment. The user's text therefore has the last word.
			affectRep.append(switchCapacity(log, log.getVarNameNk(), ComponentState.StandBy));
			if (log.getBoolProperty(OLogRotatingMachine.PROP_WITH_AGEING))
				configureTr_endRepAgeing(affectRep, log, af);
			final String repairAssign = text(af, "RepairAssign");
			if (!repairAssign.isEmpty())
				affectRep.append(repairAssign).append("\n");
			final String priority = text(af, "repairPriority");
			factory.configureTrans((QLogTrans) med.getLogical(trRep), delayRep, guard.toString(), affectRep.toString(), true,
					priority.isEmpty() ? null : priority);
			factory.createLink(plRep, trRep);
			toolsToAlign.add(trRep);
			if (af.isProperty("RepairDyn"))
				((QLogTrans) med.getLogical(trRep)).setProperty("Dyn", new Util.Bean.CvtBool(true));
			((QLogTrans) med.getLogical(trRep)).setProperty("Limit", new CvtLong(0L));

			// The return to StandBy comes after the repair, at the end of the aligned tools.
			createEndToSB(factory, qDoc, page, log, af, toolsToAlign);
		}

		private static String text(final AdditionalFailure af, final String prop) {
			final FormatLogicals fl = af.getFLProperty(prop);
			final String txt = fl == null ? null : fl.getFormatedText();
			// A missing property or text gives "". The text is trimmed, so blank text counts as
			// empty.
			return txt == null ? "" : txt.trim();
		}
	}
}
