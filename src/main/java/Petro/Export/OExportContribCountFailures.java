/*
 * Exports into a Petri net document counters of how often each output fails while a given
 * component is in none of its Work, StandBy and Restart states. For each useful output, two INT
 * counters are created, a total one and a partial one. A two-place cycle moves one token between
 * no_failure and failure. The failure transition, guarded by the state test, adds 1 to a counter
 * for each output whose in-failure flag is set while its previous flag is not. The end_failure
 * transition fires once the guard turns false. The flags come from export(out), and
 * createSupervisor copies each in-failure flag into its previous-failure flag.
 */
package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Moca.MocaOptions;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.OComponentOutput;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithContributionCountFailures;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.PetroDoc;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Math.TimeUnit;

import java.awt.geom.Point2D;
import java.util.Iterator;

public class OExportContribCountFailures extends OExportVarInFailure {
	/**
	 * priority of the failure counting transition
	 */
	private static final int PRIORITY=-10000;

	public static final String VARNAME_INITIALISATION="_initialisation";
	public static final String VARNAME_INITIALISATION_REQUIRED="_initialisation_required";

	private PetroDoc _petroDoc;
	private QDoc _qDoc;

	/**
	 * Position of the no_failure place; the other nodes are offset by DX and DY into a diamond:
	 * the failure transition at (100,170), the failure place at (275,270) and the end_failure
	 * transition at (450,170).
	 */
	private static final Point2D OUTPUT_POS=new Point2D.Double(275, 70);
	private static final double DX=175;
	private static final double DY=100;

	/**
	 * The shared tool factory is bound to the destination document before any place or transition
	 * is created through it.
	 */
	public OExportContribCountFailures(PetroDoc srcDoc,QDoc destDoc) {
		_petroDoc=srcDoc;
		_qDoc=destDoc;
		_petroDoc.getExportData().getToolFactory().initialize(_qDoc);
	}

	/**
	 * Both counters use the base name Failure_cpt_ plus the component's export, derived from the
	 * output; only the boolean given to getVarName differs, true here and false for the partial
	 * counter.
	 */
	private String getVarNameCountTotal(OComponentWithContributionCountFailures log,OComponentOutput out) {
		return getVarName(OExportUtils.getVarNameFromRdp((Logical) out, "Failure_cpt_"+log.getExport()),true);
	}

	private String getVarNameCountPartial(OComponentWithContributionCountFailures log,OComponentOutput out) {
		return getVarName(OExportUtils.getVarNameFromRdp((Logical) out, "Failure_cpt_"+log.getExport()),false);
	}

	/**
	 * Emits two if-blocks, one per flag variant, each adding 1 to the matching counter only on a
	 * rising edge, that is when the in-failure flag is set and the previous-failure flag is not.
	 */
	private void appendAffectCount(final StringBuilder sb,final OComponentWithContributionCountFailures comp,final OComponentOutput out) {
		sb.append("if(");
		sb.append(getVarNameInFailure(out,true));
		sb.append(" & !");
		sb.append(getVarNamePrevFailure(out,true));
		sb.append("){\n");
		String varName=getVarNameCountTotal(comp,out);
		appendVar(varName, varName+" +1", null, sb,1);
		sb.append("}\n");
		sb.append("if(");
		sb.append(getVarNameInFailure(out,false));
		sb.append(" & !");
		sb.append(getVarNamePrevFailure(out,false));
		sb.append("){\n");
		String varName1=getVarNameCountPartial(comp,out);
		appendVar(varName1, varName1+" +1", null, sb,1);
		sb.append("}\n");
	}
	
	/**
	 * Joins with & three inequalities of the component's state variable against the numeric values
	 * of Work, StandBy and Restart.
	 */
	private String getGuards(final OComponentWithContributionCountFailures comp) {
		final StringBuilder msgIn=new StringBuilder();
		msgIn.append(comp.getVarNameState());
		msgIn.append(" != ");
		msgIn.append(OComponentWithAttributs.ComponentState.Work.getValue());
		msgIn.append(" & ");
		msgIn.append(comp.getVarNameState());
		msgIn.append(" != ");
		msgIn.append(OComponentWithAttributs.ComponentState.StandBy.getValue());
		msgIn.append(" & ");
		msgIn.append(comp.getVarNameState());
		msgIn.append(" != ");
		msgIn.append(OComponentWithAttributs.ComponentState.Restart.getValue());
		return msgIn.toString();
	}

	/**
	 * Creates the in-failure and previous-failure flags of both variants for one output; the
	 * counting assignments and the supervisor read these.
	 */
	public void export(final OComponentOutput out) {
		createVarInFailure(_qDoc, out,true);
		createVarInFailure(_qDoc, out,false);

		createVarPrevFailure(_qDoc, out,true);
		createVarPrevFailure(_qDoc, out,false);
	}

	public void export(OComponentWithContributionCountFailures comp,Page dstPage) {
		//sortie si l'option n'est pas positionnée
		boolean contribCountEnable=(Boolean)_petroDoc.getDocOptions().getProperty("Moca", "ContribCountFailuresEnable");
		// Nothing is created unless the Moca option ContribCountFailuresEnable is true.
		if(!contribCountEnable) {
			return;
		}
		//creation du groupe
		final CmdCreateGroupEmptyQ cmdGrp = new CmdCreateGroupEmptyQ(_qDoc, "ContributionsToFailuresCount", dstPage.findAvailablePlace());
		cmdGrp.setCurrentPage(dstPage);
		cmdGrp.firstdo();
		dstPage=cmdGrp.getCreatedGroup();

		
		final OLogBlocWithFlow bloc=(OLogBlocWithFlow)comp;
		final Petri12ToolFactory petriFactory=_petroDoc.getExportData().getToolFactory();
		final QNetManager dstMng = (QNetManager)_qDoc.getLogicalManager();
		final Mediator med=_qDoc.getMediator();

		// A zero-delay law shared by both transitions.
		final LawManager lawMng=LawManager.getManager("Delay12");
		final Law drcLaw = lawMng.createLaw(0);

		//creation des vars (parcours des sorties)
		Iterator<? extends Logical> it = _petroDoc.getLogicalManager().iterator(91, 72);
		while(it.hasNext()) {
			final OComponentOutput out=(OComponentOutput) it.next();
			if(!out.isUseFull()) {
				continue;
			}
			// Counters start at 0 and pass through configureVar before being added to the
			// destination manager.
			QLogVar varTotal=(QLogVar)createVar(getVarNameCountTotal(comp, out), CvtDomain.INT, "0");
			configureVar(varTotal,_qDoc.getDocOptions());
			addToManager(dstMng, varTotal);
			QLogVar varPartial=(QLogVar)createVar(getVarNameCountPartial(comp, out), CvtDomain.INT, "0");
			configureVar(varPartial,_qDoc.getDocOptions());
			addToManager(dstMng, varPartial);
		}
		
		//creation de l'automate
		final String msgIn=getGuards(comp);
		final StringBuilder msgAffectCount=new StringBuilder();
		// The second pass gathers the increments for all useful outputs into one assignment block,
		// run by the failure transition.
		it = _petroDoc.getLogicalManager().iterator(91, 72);
		while(it.hasNext()) {
			final OComponentOutput out=(OComponentOutput) it.next();
			if(!out.isUseFull()) {
				continue;
			}
			appendAffectCount(msgAffectCount, comp, out);
		}

		double x,y;
		x=OUTPUT_POS.getX();
		y=OUTPUT_POS.getY();
		
		final QToolPlace pl_no_failure = petriFactory.createPlace(dstPage, getVarNameFromRdp(bloc, getVarNameContrib("no_failure")), new Point2D.Double(x,y));
		final QLogPlace log_no_failure=(QLogPlace)med.getLogical(pl_no_failure);
		// One initial token in no_failure, so the net starts out of the failure place.
		log_no_failure.setProperty("Init", new CvtLong(1L));

		x-=DX;
		y+=DY;
		final String contribFailureSuffix=getVarNameContrib("failure");
		final QToolTrans tr_failure = petriFactory.createTrans(dstPage, getVarNameFromRdp(bloc, contribFailureSuffix), new Point2D.Double(x,y),contribFailureSuffix,bloc.getExport(),false);
		final QLogTrans log_tr_failure=(QLogTrans)med.getLogical(tr_failure);
		// The failure transition fires when the guard holds, runs every counter increment, and has
		// priority -10000.
		petriFactory.configureTrans(log_tr_failure, drcLaw, msgIn, msgAffectCount.toString(), true, String.valueOf(PRIORITY));

		x+=DX;
		y+=DY;
		final QToolPlace pl_failure=petriFactory.createPlace(dstPage, getVarNameFromRdp(bloc, getVarNameContrib("failure")), new Point2D.Double(x,y));

		x+=DX;
		y-=DY;
		final String contribEndFailureSuffix=getVarNameContrib("end_failure");
		final QToolTrans tr_end_failure = petriFactory.createTrans(dstPage, getVarNameFromRdp(bloc, contribEndFailureSuffix), new Point2D.Double(x,y),contribEndFailureSuffix,bloc.getExport(),false);
		final QLogTrans log_tr_end_failure=(QLogTrans)med.getLogical(tr_end_failure);
		// end_failure has the negated guard and no assignment; it returns the token so the failure
		// transition can fire again after a later entry into the guarded states.
		petriFactory.configureTrans(log_tr_end_failure, drcLaw, "!("+msgIn+")", "", true,null);
		
		// Links close the cycle no_failure, failure transition, failure, end_failure transition,
		// back to no_failure; with one token, counting fires at most once per stay in the guarded
		// states.
		petriFactory.createLink(pl_no_failure, tr_failure);
		petriFactory.createLink(tr_failure, pl_failure);

		petriFactory.createLink(pl_failure, tr_end_failure);
		petriFactory.createLink(tr_end_failure, pl_no_failure);
	}
	
	/**
	 * For example, "failure" becomes "failure_contrib_count".
	 */
	private String getVarNameContrib(String name) {
		return name+"_contrib_count";
	}
	
	/**
	 * Of TS1 to TS7, only TS3 is enabled. The time is "at " followed by the maximum time in hours
	 * from the options, in HOUR units, and the variable is marked observed.
	 */
	private void configureVar(QLogVar log,final OptionsToolsInterface opts) {
		log.setProperty("TS1", new CvtBool(false));
		log.setProperty("TS2", new CvtBool(false));
		log.setProperty("TS3", new CvtBool(true));
		log.setProperty("TS4", new CvtBool(false));
		log.setProperty("TS5", new CvtBool(false));
		log.setProperty("TS6", new CvtBool(false));
		log.setProperty("TS7", new CvtBool(false));
		log.setProperty("DefTime", new CvtBool(false));
		log.setProperty("Time", "at "+String.valueOf(MocaOptions.getMaxTimeInHours(opts)));
		log.setProperty("TimeUnit", TimeUnit.HOUR.name());
		log.setProperty("TimeType", new CvtLong(0L));
		log.setProperty("Observed", new CvtBool(true));
	}
	
	/**
	 * create a supervisor to update these vars
	 * @param supervisors page where the supervisor is created
	 */
	public void createSupervisor(final Page supervisors) {
		// Unlike the counting loops, this visits each output, including those not marked useful,
		// and appends prevFailure := inFailure for both variants.
		StringBuilder msgOut=new StringBuilder();
		final Iterator<? extends Logical> it = _petroDoc.getLogicalManager().iterator(91, 72);
		while(it.hasNext()) {
			final OComponentOutput out=(OComponentOutput) it.next();
			appendVar(getVarNamePrevFailure(out,true), getVarNameInFailure(out,true),null, msgOut);
			appendVar(getVarNamePrevFailure(out,false), getVarNameInFailure(out,false),null, msgOut);
		}
		// After the copies, _initialisation is set to false.
		appendVar(VARNAME_INITIALISATION, "false", null,msgOut);

		// The supervisor is named _prevFailure_update, and its input condition is just the
		// _initialisation variable.
		createSuperviseur(_petroDoc, _qDoc, "_prevFailure_update", supervisors, VARNAME_INITIALISATION, msgOut.toString(), "ContribCount.prevFailure", false, false, true);
	}
}
