/*
 * Builds, on an exported Petri net page, the part of a rotating-machine model that handles one
 * additional failure. createReportsToInitialisation places reports of existing places: Work
 * always, and Fail_D, Wait_D, Ask_Zone_D, Fail_H and SB when their options apply. It creates a
 * Failure transition, plus a Failure_CCF transition when a CCF resource is attached, and both feed
 * a new Initialisation place. createEndToSB later casts the last list element to a transition, so
 * callers must append one after the returned Initialisation place before calling it. Guards,
 * assignments and law rates are assembled as text by the private helpers.
 */
package Petro.Export.Blocs;

import Cvt.Cmd.CmdGraphicsAlignment;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Mediator;

import Petri.Doc.PToolReport;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithAttributs.ComponentState;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Export.Petri12ToolFactory;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base whose naming and text helpers (getVarNameFromRdp, appendVar, ite, getTabVarReal)
 * are inherited from OExportUtils or above.
 */
public abstract class OExpLogRotatingMachineAF extends OExportUtils {

    protected static final double DX = 300;
    /**
     * Vertical step between the rows: reports at y0, transitions one step below, Initialisation
     * one step below that.
     */
    protected static final double DY = 80;
	/**
	 * Gap left between the last transition in the list and the SB report placed under it in
	 * createEndToSB.
	 */
	protected static final double DY_2 = 2 * DY;


    /**
     * creer les transitions et les rapports necessaires a l'initialisation
     * d'une loi d'echec suivant la loi d'echec
     *
     * @param petriFactory manager de biblotheque
     * @param x0 position x de la premiere place
     * @param y0 position y de la 1ere place
     * @return la liste des elements graphiques a aligner
     */
	protected final List<ToolGraph> createReportsToInitialisation(Petri12ToolFactory petriFactory,
			QDoc qDoc,
			OComponentExportPetri12.ExportMode mode,
			Page page,
			OLogRotatingMachine log,
			AdditionalFailure af,
			double x0,
			double y0,
			boolean isDegradedFailure,
			boolean isSimplifiedMode,
			boolean withRessources,
			boolean contribCountEnable,
			boolean protoContainsTSDInhibVar) throws GrifException {

        Mediator med = qDoc.getMediator();
        QNetManager qMng = (QNetManager) qDoc.getLogicalManager();
        List<ToolGraph> toolsToAlign = new ArrayList<ToolGraph>();

        // Passed as an extra argument to getVarNameFromRdp when naming the transitions and the
        // Initialisation place created for this failure.
        String afName = (String) af.getProperty("name");

		// get CCF
		OLogBlocRessourceCCF ccf = null;
		// The CCF resource is the first logical held by the "ccf" property; with no property or no
		// logical, withCCF stays false and no Failure_CCF transition is built.
		FormatLogicals fl = (FormatLogicals) af.getProperty("ccf");
		if (fl != null && fl.getFirstLogical() != null) {
			ccf = (OLogBlocRessourceCCF) fl.getFirstLogical();
		}
		boolean withCCF = (ccf != null);

        double x = x0;
        double y = y0;

		// Work
		QLogPlace plWork = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "Work"));
		assert plWork != null;
		QToolPlace plWorkTool = (QToolPlace) med.getGraph(plWork);
		PToolReport repWork = petriFactory.createToolReport(page, plWorkTool, new Point2D.Double(x, y));

		// Fail_D, Wait_D, Fail_H
		PToolReport repFailD = null;
		PToolReport repWaitD = null;
		PToolReport repFailH = null;
		PToolReport repAskZoneD = null;

        // Horizontal offset, in steps of 50, of each optional report placed to the right of Work
        // on the top row. Example: degraded, Ask_Zone_D present and hidden failure gives Fail_D at
        // +50, Wait_D at +100, Ask_Zone_D at +150, Fail_H at +200.
        int xp = 0;
        // The optional reports are placed only when building the ordinary failure, never the
        // degraded one.
        if (!isDegradedFailure) {
            if (log.getBoolProperty("WithDegradedFailure")) {
                xp += 50;

				QLogPlace plFailD = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "Fail_D"));
				assert plFailD != null;
				QToolPlace plFailDTool = (QToolPlace) med.getGraph(plFailD);
				repFailD = petriFactory.createToolReport(page, plFailDTool, new Point2D.Double(x + xp, y));

                xp += 50;

				QLogPlace plWaitD = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "Wait_D"));
				assert plWaitD != null;
				QToolPlace plWaitDTool = (QToolPlace) med.getGraph(plWaitD);
				repWaitD = petriFactory.createToolReport(page, plWaitDTool, new Point2D.Double(x + xp, y));

				// Unlike the other places, Ask_Zone_D is optional in the net, so a missing place
				// just skips its report and its 50-unit step.
				QLogPlace plAskZoneD = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "Ask_Zone_D"));
				if (plAskZoneD != null) {
					xp += 50;
					QToolPlace plAskZoneDTool = (QToolPlace) med.getGraph(plAskZoneD);
					repAskZoneD = petriFactory.createToolReport(page, plAskZoneDTool, new Point2D.Double(x + xp, y));
				}
            }
            if (log.getBoolProperty("WithHidenFailure")) {
                xp += 50;

				QLogPlace plFailH = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "Fail_H"));
				assert plFailH != null;
				QToolPlace plFailHTool = (QToolPlace) med.getGraph(plFailH);
				repFailH = petriFactory.createToolReport(page, plFailHTool, new Point2D.Double(x + xp, y));
            }
        } else {
			// In degraded failure
			// only Work place report should be aligned
			toolsToAlign.add(repWork);
		}

		// True for the two BSTOCK export modes; forwarded to both transition configurations.
		boolean bStoK = (mode == OComponentExportPetri12.ExportMode.BSTOCK_PROCESS
				|| mode == OComponentExportPetri12.ExportMode.BSTOCK_UTILITY);

		QToolTrans trCCFTool = null;

        y += DY;
        // Centres the transitions row under the reports row: with xp = 200, Failure sits at x0 +
        // 100.
        x += (xp / 2);

		if (withCCF) {
			// Failure_CCF is placed 100 units right of Failure; x is restored afterwards so
			// Failure keeps the centred position.
			x += 100;

			boolean occurEvenIfSB = af.getBoolProperty("occurEvenIfSBCCF");

			// Failure_CCF
			trCCFTool = petriFactory.createTrans(page,
					getVarNameFromRdp(log, "Failure_CCF", afName),
					new Point2D.Double(x, y),
					"Failure_CCF",
					log.getExport(),
					true);
			QLogTrans trCCFLog = (QLogTrans) med.getLogical(trCCFTool);
			configureTr_CCF(petriFactory, trCCFLog, log, af, ccf, isDegradedFailure, contribCountEnable, bStoK, protoContainsTSDInhibVar);

			// When the CCF may strike in standby, an SB report is put on the top row above
			// Failure_CCF and the transition gets Limit 1.
			if (occurEvenIfSB) {
				// SB
				QLogPlace plSB = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "SB"));
				assert plSB != null;
				QToolPlace plSBTool = (QToolPlace) med.getGraph(plSB);
				PToolReport repSB = petriFactory.createToolReport(page,
						plSBTool,
						new Point2D.Double(x, y0));
				// SB >> Failure_CCF
				petriFactory.createLink(repSB, trCCFTool, (occurEvenIfSB ? 0 : -1));

				trCCFLog.setProperty("Limit", new CvtLong(1));
			}

			// Work >> Failure_CCF
			petriFactory.createLink(repWork,
					trCCFTool,
					(occurEvenIfSB ? 0 : 1));

			// In degraded failure outside simplified mode, the transition also gets an arc back to
			// the Work report.
			if (isDegradedFailure && !isSimplifiedMode) {
				petriFactory.createLink(trCCFTool, repWork);
			}

			// Each optional report is non-null only when its option is set and isDegradedFailure
			// is false; the same 0-valued links are repeated for Failure below.
			if (repFailD != null) {
				// Fail_D >> Failure_CCF (si WithDegradedFailure)
				petriFactory.createLink(repFailD, trCCFTool, 0);
			}

			if (repWaitD != null) {
				// Wait_D >> Failure_CCF (si WithDegradedFailure)
				petriFactory.createLink(repWaitD, trCCFTool, 0);
			}

			if (repFailH != null) {
				// Fail_H >> Failure_CCF (si WithHidenFailure)
				petriFactory.createLink(repFailH, trCCFTool, 0);
			}

			if (repAskZoneD != null) {
				// Ask_Zone_D >> Failure_CCF (si WithDegradedFailure)
				petriFactory.createLink(repAskZoneD, trCCFTool, 0);
			}

			x -= 100;
		}

		// Failure
		QToolTrans trFailTool = petriFactory.createTrans(page,
				getVarNameFromRdp(log, "Failure", afName),
				new Point2D.Double(x, y),
				"Failure_C_1",
				log.getExport(),
				true);
		QLogTrans trFailLog = (QLogTrans) med.getLogical(trFailTool);
		// Sets the failure law, guard, assignment, Limit, Dyn and Memory properties on the logical
		// transition.
		configureTr_Fail(petriFactory, qDoc, bStoK, trFailLog, log, af, isDegradedFailure, contribCountEnable, protoContainsTSDInhibVar);

        // Work >> Failure
        petriFactory.createLink(repWork, trFailTool);

		if (isDegradedFailure && !isSimplifiedMode) {
			petriFactory.createLink(trFailTool, repWork);
		}

		if (repFailD != null) {
			// Fail_D >> Failure (si WithDegradedFailure)
			petriFactory.createLink(repFailD, trFailTool, 0);
		}

		if (repWaitD != null) {
			// Wait_D >> Failure (si WithDegradedFailure)
			petriFactory.createLink(repWaitD, trFailTool, 0);
		}

		if (repFailH != null) {
			// Fail_H >> Failure (si WithHidenFailure)
			petriFactory.createLink(repFailH, trFailTool, 0);
		}

		if (repAskZoneD != null) {
			// Ask_Zone_D >> Failure (si WithDegradedFailure)
			petriFactory.createLink(repAskZoneD, trFailTool, 0);
		}

		// Only Failure goes into the alignment list; Failure_CCF keeps its 100-unit offset.
		toolsToAlign.add(trFailTool);

		y += DY;

		// Initialisation
		QToolPlace plInitialisationTool = petriFactory.createPlace(page,
				getVarNameFromRdp(log, "Initialisation", afName),
				new Point2D.Double(x, y),
				String.valueOf(isDegradedFailure ?
						ComponentState.DegradedFailure.getValue() : ComponentState.CriticalFailure.getValue()),
				log.getExport());
		if (withCCF) {
			// Failure_CCF >> Initialisation
			petriFactory.createLink(trCCFTool, plInitialisationTool);
		}
		// Failure >> Initialisation
		petriFactory.createLink(trFailTool, plInitialisationTool);

		toolsToAlign.add(plInitialisationTool);

		// The list holds the Work report (degraded failure only), then Failure, then
		// Initialisation, in that order.
		return toolsToAlign;
    }


	protected void createEndToSB(Petri12ToolFactory petriFactory, QDoc qDoc, Page page, OLogRotatingMachine log, AdditionalFailure af, List<ToolGraph> toolsToAlign) {

        Mediator med = qDoc.getMediator();
        QNetManager qMng = (QNetManager) qDoc.getLogicalManager();

		// get last ToolGraph
		QToolTrans lastTrTool = (QToolTrans) toolsToAlign.get(toolsToAlign.size() - 1);
		// A ClassCastException is raised if the last element is not a transition, e.g. when the
		// list still ends with the Initialisation place.
		Point2D coord = lastTrTool.getCoord();

		double x = coord.getX();
		double y = coord.getY() + DY_2;

		// Create SB to link after last
		QLogPlace plSB = (QLogPlace) qMng.findByName(3, getVarNameFromRdp(log, "SB"));
		assert plSB != null;
		QToolPlace plSBTool = (QToolPlace) med.getGraph(plSB);
		PToolReport repSB = petriFactory.createToolReport(page, plSBTool, new Point2D.Double(x, y));

		// last >> SB
		petriFactory.createLink(lastTrTool, repSB);
		toolsToAlign.add(repSB);

		GraphManager graphMng = med.getGraphManager();
		// The page selection is cleared first, then only the collected tools are selected before
		// the alignment command runs; the page is resized after alignment.
		graphMng.setSelected(page, false);

		for(ToolGraph tg : toolsToAlign) {
			tg.updateRessources(null);
			graphMng.setSelected(tg, true);
		}

		// Alignment
		CmdGraphicsAlignment cmdAlign = new CmdGraphicsAlignment(qDoc, 1);
		cmdAlign.setCurrentPage(page);
		cmdAlign.firstdo();
		petriFactory.resizePage(page);
    }


    /**
     * la nouvelle loi = coeff*(loi)
     */
	private void addCoeffToExpRate(Law law, String coeff, EvaluateHelper evaluator) throws GrifException {
		if (law.getID() != 5) {
			return;
		}
        Param rate = law.getParamWithID(8);
        StringBuilder newRateString = new StringBuilder();
        newRateString.append(coeff);
        newRateString.append(" * (");

		try {
			rate.writeForEngine(newRateString, evaluator, false, null);
		} catch (IOException e) {
			throw new GrifException(e);
		}

        newRateString.append(")");

        Param newRate = new ParamNamed(rate.getID(), law.getManager(), newRateString.toString());
        law.setParamWithID(rate.getID(), newRate);
    }

	private void configureTr_Fail(Petri12ToolFactory petriFactory,
								  QDoc qDoc,
								  boolean bStock,
								  QLogTrans tr,
								  OLogRotatingMachine log,
								  AdditionalFailure af,
								  boolean isDegradedFailure,
								  boolean contribCountEnable,
								  boolean protoContainsTSDInhibVar) throws GrifException {

			// the law is copied so that the model's law is not modified
			Law lawFailure = (Law) af.getProperty("lawFailure");
            lawFailure = Petri12ToolFactory.copyLaw(lawFailure);

            // With teething problems enabled on both the machine and the failure, the rate is
            // scaled by the machine's tc variable.
            if (log.isBoolProperty("WithTeethingProblems") && af.isProperty("teething")) {
				addCoeffToExpRate(lawFailure,
								  getVarNameFromRdp(log, "tc"),
								  qDoc.getLogicalManager().getEvaluateHelper());
            }

            // For the ordinary failure, when degraded failure impacts it, the rate is scaled by a
            // conditional from ite: Coef_DC while the state equals DegradedFailure, else 1.0.
            // Applied after tc, the result nests as "cond * (tc * (rate))".
            if (!isDegradedFailure && log.withDFImpactingCF()) {
                addCoeffToExpRate(lawFailure,
                        ite(log.getVarNameState()+" == "+ OComponentWithAttributs.ComponentState.DegradedFailure.getValue(),
                                getVarNameFromRdp(log, "Coef_DC"),
                                "1.0"),
						qDoc.getLogicalManager().getEvaluateHelper());
            }

			String nkFailure = af.getNkFailure(log);
			if (nkFailure == null) {
				nkFailure = "0.0";
			}

			String guard = getFailureGuard(log, af, isDegradedFailure, bStock, protoContainsTSDInhibVar, false);
			String affect = getFailureAssignment(log, af, contribCountEnable);

			petriFactory.configureTrans(tr,
					lawFailure,
                    guard,
                    affect,
                    true, null
			);

			// Limit is 1 when getFailureLimit is true for this machine, else 0.
			tr.setProperty("Limit", new CvtLong(af.getFailureLimit(log) ? 1 : 0));

			// Dynamic theory
			tr.setProperty("Dyn", new CvtBool(af.getProperty("FailureDyn")));

			// Memory theory
			boolean withMem = af.isProperty("failureMem");
			tr.setProperty("Memory", new CvtBool(withMem));
			// Amne is set only for a non-blank user memory condition, as a fresh FormatLogicals
			// parented to the transition.
			if (withMem) {
				String userMemCond = ((FormatLogicals) af.getProperty("MemCond")).getFormatedText();
				if (userMemCond.trim().length() > 0) {
					FormatLogicals fmem = new FormatLogicals(userMemCond);
					fmem.setParent(tr);
					tr.setProperty("Amne", fmem);
				}
			}
		}

	/**
	 * Returns "!(inhib) & (stateTest)", with the inhibition part omitted when there is neither a
	 * TSD inhibition variable nor a user condition. With both, it reads "!(X_inhibFailure |
	 * (userCond)) & (...)". The state test is Work or Restart for degraded failure, StandBy or
	 * Work for a CCF transition that may occur in standby, and otherwise state != StandBy.
	 */
	private static String getFailureGuard(OLogRotatingMachine log,
										  AdditionalFailure af,
										  boolean isDegradedFailure,
										  boolean bStock,
										  boolean protoContainsTSDInhibVar,
										  boolean isFromTrCCF) {
		StringBuilder guard = new StringBuilder();

		// Inhib cond
		String userInhib = ((FormatLogicals) af.getProperty("FailInhibCond")).getFormatedText();
		if (protoContainsTSDInhibVar || userInhib.trim().length() > 0) {
			guard.append("!(");
			// Becomes true only when the TSD variable was written, so the user condition is
			// wrapped and OR-ed after it; alone it is written bare inside "!( )".
			boolean parenthesisNeeded = false;
			if (protoContainsTSDInhibVar) {
				// Inhib TSD
				guard.append(getVarNameFromRdp(log, "inhibFailure"));
				parenthesisNeeded = true;
			}
			if (userInhib.trim().length() > 0) {
				// user inhib cond
				if (parenthesisNeeded) {
					guard.append(" | (");
				}
				guard.append(userInhib);
				if (parenthesisNeeded) {
					guard.append(")");
				}
			}
			guard.append(") & ");
		}

		// Guard
		if (isDegradedFailure) {
			// (Work | Restart)
			guard.append("(");
			guard.append(log.getVarNameState());
			guard.append("==");
			guard.append(ComponentState.Work.getValue());
			guard.append(" | ");
			guard.append(log.getVarNameState());
			guard.append("==");
			guard.append(ComponentState.Restart.getValue());
			guard.append(")");
		} else {
			boolean occurEvenIfSB = af.getBoolProperty("occurEvenIfSBCCF");
			if (occurEvenIfSB && isFromTrCCF) {
				// (StandBy | Work)
				guard.append("(");
				guard.append(log.getVarNameState());
				guard.append("==");
				guard.append(ComponentState.StandBy.getValue());
				guard.append(" | ");
				guard.append(log.getVarNameState());
				guard.append("==");
				guard.append(ComponentState.Work.getValue());
				guard.append(")");
			} else {
				// != StandBy
				guard.append("(");
				guard.append(log.getVarNameState());
				guard.append("!=");
				guard.append(ComponentState.StandBy.getValue());
				guard.append(")");
			}
		}

		return guard.toString();
	}

	/**
	 * Yields "_initialisation=true;" when contribution counting is on, then the non-blank user
	 * assignment, each followed by a newline; returns an empty string when neither applies.
	 */
	private String getFailureAssignment(OLogRotatingMachine log, AdditionalFailure af, boolean contribCountEnable) {
		StringBuilder affect = new StringBuilder();

		// affect
		if (contribCountEnable) {
			affect.append("_initialisation");	// variable contributions
			affect.append("=true;\n");
		}
		String userAssign = ((FormatLogicals) af.getProperty("FailAssign")).getFormatedText();
		if (userAssign.trim().length() > 0) {
			affect.append(userAssign);
			affect.append("\n");
		}

		return affect.toString();
	}


    /**
     * Appends statements resetting Last_Maintenance_Ageing to the current time() and Delta_Ageing
     * to 0 onto the caller's builder.
     */
    protected void configureTr_endRepAgeing(StringBuilder sb, OLogRotatingMachine log, AdditionalFailure af) {
        String lastAGANVar = getVarNameFromRdp(log, "Last_Maintenance_Ageing");
        String deltaVar = getVarNameFromRdp(log, "Delta_Ageing");

        sb.append(lastAGANVar); sb.append(" = time();\n");
        sb.append(deltaVar); sb.append(" = 0;\n");
    }



	/**
	 * Gives the CCF transition a zero-delay law from the Delay12 manager. Its guard is the CCF
	 * resource's Condition_to_CCF variable, then ",\n", then the failure guard built with
	 * isFromTrCCF set. The assignment is the same as for Failure.
	 */
	private void configureTr_CCF(Petri12ToolFactory petriFactory,
								 QLogTrans tr,
								 OLogRotatingMachine log,
								 AdditionalFailure af,
								 OLogBlocRessourceCCF ccf,
								 boolean isDegradedFailure,
								 boolean contribCountEnable,
								 boolean bStock,
								 boolean protoContainsTSDInhibVar) {
		LawManager lawManager = LawManager.getManager("Delay12");
		Law delayLaw = lawManager.createLaw(0);
		delayLaw.setParamAt(0, new ParamValue(0, lawManager, 0.0));

		StringBuilder guards = new StringBuilder();
		guards.append(getVarNameFromRdp(ccf, "Condition_to_CCF"));
		guards.append(",\n");
		guards.append(getFailureGuard(log, af, isDegradedFailure, bStock, protoContainsTSDInhibVar, true));
		String affect = getFailureAssignment(log, af, contribCountEnable);
		petriFactory.configureTrans(tr, delayLaw, guards.toString(), affect.toString(), true, String.valueOf(1000));

		// Degraded-failure CCF transitions get Limit 1; otherwise Limit is set only by the standby
		// branch in createReportsToInitialisation.
		if (isDegradedFailure) {
			tr.setProperty("Limit", new CvtLong(1));
		}
	}

	/**
	 * Returns assignment text switching the machine to the given state with Ak and Pk set to nk.
	 * With a bypass, the state becomes ByPass instead only when delay_BP holds elements and nk
	 * equals 0.0. real_state always receives the given state, e.g. nk "0.5" without bypass gives
	 * state, Ak, Pk then real_state assignments.
	 */
	protected String switchCapacity(OLogRotatingMachine log, String nk, ComponentState state) {
        StringBuilder affect = new StringBuilder();
        if (log.getBoolProperty("WithByPass")) {
            affect.append("if(");

            affect.append(getVarNameFromRdp(log, "delay_BP"));
            affect.append(".size()>0");

            affect.append(" & "); affect.append(nk); affect.append("==0.0){\n "); 
            affect.append("\t/* On ne passe en By-pass que si le composant va vraiement s'arreter (Nk = 0)."+
                            "Ak et Pk sont mis a jour par le réseau de By_Pass dés que state = By_Pass */\n");
            appendVar(log.getVarNameState(), String.valueOf(ComponentState.ByPass.getValue()), null, affect, 1);
            affect.append("}else{\n");
            appendVar(log.getVarNameState(), String.valueOf(state.getValue()), null, affect, 1);
            appendVar(log.getVarNameAk(), nk, null, affect, 1);
            appendVar(log.getVarNamePk(), nk, null, affect, 1);
            affect.append("}\n");
        } else {
            appendVar(log.getVarNameState(), String.valueOf(state.getValue()), null, affect);
            appendVar(log.getVarNameAk(), nk, null, affect);
            appendVar(log.getVarNamePk(), nk, null, affect);
        }
        appendVar(getVarNameFromRdp(log, "real_state"), String.valueOf(state.getValue()), null, affect);
        return affect.toString();
    }

    /**
     * When contribToLoss is true, emits a loop with counter j from 1 to _loss_size. Each pass sets
     * previous_loss[j] to _loss[j] minus current_loss[j], using the element access built by
     * getTabVarReal. It returns an empty string otherwise.
     */
    protected String initPreviousLoss(OLogRotatingMachine log, boolean contribToLoss) {
        StringBuilder sb = new StringBuilder();
        if (contribToLoss) {
            String i = getVarNameFromRdp(log, "j");
            appendVar(i, "1", null, sb);
            sb.append("while("+i+"<=_loss_size){\n");

            sb.append("\t"+
                            getTabVarReal(getVarNameFromRdp(log, "previous_loss"), i)+
                            "="+
                            getTabVarReal("_loss", i)+
                            "-"+
                            getTabVarReal(getVarNameFromRdp(log, "current_loss"), i)+
                    ";\n"
                );
            appendVar(i, i+"+1", null, sb, 1);
            sb.append("}\n");
        }
        return sb.toString();
    }

}
