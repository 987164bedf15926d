package SIL.Util;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.BDDCAPointTimeFull;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDScaleInterval;
import Bool.Computation.Cuts.BDDCAResultCuts;
import Bool.Doc.DagVariable;
import Bool.LogProp.Requirement;
import Bool.SRS.LogSRS;
import Bool.Utils.SILUtils;
import Bool.WithBooleanReference;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.WrongResultsComputationException;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.RequestModeType;
import SIL.Doc.SLogSys;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.WithReportProp;
import SIL.Doc.WithSpuriousTrip;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;

/**
 * This class give access to some specific computation on BDD. Like:
 * spurious fail, ...
 * @see WithReportProp
 */
public abstract class SILComputationUtils {

    /**
     * Returns the number of spurious trips computed from the last result point.
     * @param doc Document
     * @param var WithSpuriousTrip
     * @return double : the number of spurious trips
     */
    public static double getSpuriousTripNb(Document doc, WithSpuriousTrip var) {
        // Returns -1 without a document, NaN when the target fails or no usable last point exists.
        if (doc == null) {
            return -1;
        }

        CaseAnalysis ca = getCA((DagVariable) var);
        CATarget target = null;

        try {
            BooleanReference ref = null;
            if (var instanceof WithBooleanReference) {
                // use the referenced variable when it carries the spurious trip data
                ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) var);
                if (ref instanceof WithSpuriousTrip) {
                    var = (WithSpuriousTrip) ref;
                }
            }
            // The target is looked up by the spurious variable name, not by the variable's own
            // name.
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), var.getSpuriousVarName());
        } catch (WrongResultsComputationException ex) {
            Loggeur.log(ex);
            return Double.NaN;
        }
        // The last UFI point must hold at least three values, since index 2 is read as the
        // average.
        CAResult<? extends CAPoint> pfh = ca.getCAResult(0, BDDComputeTypes.UFI, target);

        if (pfh == null || pfh.size() == 0) {
            return Double.NaN;
        }
        CAPointTimeValue lastPoint = (CAPointTimeValue) pfh.getLast();
        if (lastPoint == null || lastPoint.size() <= 2) {
            return Double.NaN;
        }

        CvtFloat pfhAvg =
                new CvtFloat(lastPoint.getValue(2, doc.getDocOptions()));
        // the average rate multiplied by the time of the last point
        return pfhAvg.Float() * lastPoint.getTime().Float();
    }

    /**
     * Returns the CaseAnalysis to the corresponding result given by the DagVariable.
     * @param dagVar the variable
     * @return the corresponding CaseAnalysis
     */
    public static CaseAnalysis getCA(DagVariable dagVar) {
        // Only SLogSys and LogSILBDDVariable are handled; other types fail the assertion when
        // assertions are on and otherwise return null.
        Document doc = ((Logical) dagVar).getDoc();
        if (dagVar instanceof SLogSys) {
            return getCA(doc, (SLogSys) dagVar);
        } else if (dagVar instanceof LogSILBDDVariable) {
            return getCA(doc, ((LogSILBDDVariable) dagVar).getSif());
        } else {
            assert false;
        }
        return null;
    }

    /**
     * A computed document always uses its provider's analysis; otherwise the analysis is looked up
     * by variable name, falling back to the displayed case.
     */
    private static CaseAnalysis getCA(Document doc, WithReportProp dagVar) {
        if (doc == null || dagVar == null) {
            return null;
        }
        if (doc.isComputedDocument()) {
            return doc.getDocumentProvider().getCaseAnalysis();
        }
        CaseAnalysis ca = doc.getResultBank().getCaseAnalysis(dagVar.getVariableName());

        if (ca == null) {
            ca = doc.getResultBank().getDisplayedCase();
        }
        return ca;
    }

    /**
     * This method returns true if there is a result for the following parameters.
     * @param mng DataManager
     * @param variable DagVariable
     * @return true if there is a result for the following parameters.
     */
    public static boolean withResult(DataManager mng, DagVariable variable) {
        // True when either the PR or the UFI result holds data.
        if (mng == null || variable == null) {
            return false;
        }

        CaseAnalysis ca = getCA(variable);

        CATarget target = null;

        try {
            target = ca.getTarget(mng.getComputeHelper(), variable.getVariableName());
        } catch (WrongResultsComputationException ex) {
            return false;
        }
        CAResult pfd = ca.getCAResult(0, BDDComputeTypes.PR, target);
        CAResult pfh = ca.getCAResult(0, BDDComputeTypes.UFI, target);
        return ((pfd != null && !pfd.isEmpty()) || (pfh != null && !pfh.isEmpty()));
    }

    public static double getPFD(Document doc, DagVariable dagVar) {
        return getLastAvg(doc, dagVar, BDDComputeTypes.PR);
    }

    /**
     * This method return the last value of avg stored in the CA.
     * If the propagation option is active and the last point holds the full
     * values, the value at the upper bound index is returned, else the time mean
     * of the last point.
     * @param doc Document
     * @param dagVar DagVariable
     * @param comptationType BDDComputeTypes
     * @return double
     */
    public static double getLastAvg(Document doc, DagVariable dagVar, BDDComputeTypes comptationType) {
        // Returns -1 without a document and NaN when there is no result or the last point has no
        // average sum.
        if (doc == null) {
            return -1;
        }
        CaseAnalysis ca = getCA(dagVar);

        CATarget target = null;

        try {
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), dagVar.getVariableName());
        } catch (WrongResultsComputationException ex) {
            // The exception is only logged; the lookup then goes on with a null target.
            Loggeur.log(ex);
        }

        CAResult pfd = ca.getCAResult(0, comptationType, target);

        double result;
        if (pfd != null && !pfd.isEmpty() && pfd.getLast() instanceof CAPointTimeWithAvgSum) {
            CAPointTimeWithAvgSum lastPoint = (CAPointTimeWithAvgSum) pfd.getLast();

            OptionsTools opts = doc.getDocOptions();

            // With propagation active and full quantile data, the value at the upper bound index
            // is used instead of the time mean.
            if (opts.isProperty("Aralia", "Activatepropag")
                    && lastPoint instanceof BDDCAPointTimeFull) {
                BDDCAPointTimeFull lastPtWithQauntilles = (BDDCAPointTimeFull) lastPoint;

                Double ptVal = (Double) lastPtWithQauntilles.getValue(lastPtWithQauntilles.getBorneSupIdx(), opts);
                result = ptVal == null ? Double.NaN : ptVal;
            } else {
                result = lastPoint.getTimeMean();

            }
        } else {
            result = Double.NaN;
        }
        return result;
    }

    public static double getPFH(Document doc, DagVariable dagVar) {
        return getLastAvg(doc, dagVar, BDDComputeTypes.UFI);
    }

    /**
     * A missing PR result maps a PFD of -1 into the SIL conversion.
     */
    public static int getMaxSILFromPFD(Document doc, SPart spart) {
        if (doc == null) {
            return -1;
        }
        CaseAnalysis ca = getCA(spart);

        CATarget target = null;
        try {
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), spart.getVariableName());
        } catch (WrongResultsComputationException ex) {
            Loggeur.log(ex);
            return -1;
        }
        BDDCAResult<? extends CAPoint> pfdRes = (BDDCAResult<? extends CAPoint>) ca.getCAResult(0, BDDComputeTypes.PR, target);

        double pfd = pfdRes != null ? pfdRes.getTimeMean().getValue() : -1;

        return SILUtils.getSILfromPFD(pfd);
    }

    /**
     * A missing UFI result maps a PFH of -1 into the SIL conversion.
     */
    public static int getMaxSILFromPFH(Document doc, SPart spart) {
        if (doc == null) {
            return -1;
        }

        CaseAnalysis ca = getCA(spart);

        CATarget target = null;
        try {
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), spart.getVariableName());
        } catch (WrongResultsComputationException ex) {
            Loggeur.log(ex);
            return -1;
        }
        BDDCAResult<? extends CAPoint> pfhRes = (BDDCAResult<? extends CAPoint>) ca.getCAResult(0, BDDComputeTypes.UFI, target);

        double pfh = pfhRes != null ? pfhRes.getTimeMean().getValue() : -1;

        return SILUtils.getSILfromPFH(pfh);
    }

    /**
     * Returns the maximum of SIL you can reach for an architecture based on the products for this component. Gets the maximun
     * SIL for the correponding norm.
     * @param doc the document to see options
     * @param spart the part
     * @return an idx which represents the maximum order of SIL.
     */
    public static int getMaxSILOfArchitecture(Document doc, SPart spart) {
        // The solvers part is never rated this way and gets -1.
        if (doc == null || SPart.PartID.SOLVERS.equals(spart.getProperty("partid"))) {
            return -1;
        }
        CaseAnalysis ca = getCA(spart);

        CATarget target = null;

        try {
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), spart.getVariableName());
        } catch (WrongResultsComputationException ex) {
            Loggeur.log(ex);
            return -1;
        }
        BDDCAResultCuts partCuts = (BDDCAResultCuts) ca.getCAResult(0, BDDComputeTypes.PRODUCTS_FOR_COMPS, target);
        StandardIEC norm = StandardIEC.IEC.valueOf(getNormKey(doc.getDocOptions(), spart)).getVersion();
        LogSRS srs = spart.getSif().getSRS();

        // Without an SRS the low demand PFD mode is assumed, so the high demand flag is false.
        RequestModeType sollicitation = srs != null ? ((RequestModeType) srs.getProperty("request")) : RequestModeType.PFD_LOW;

        return norm.getMaxSIL(spart, partCuts, sollicitation != RequestModeType.PFD_LOW, doc.getLogicalManager());
    }

    /**
     * A part's own norm, when activated, overrides the document-wide StandardIEC option.
     */
    public static String getNormKey(OptionsTools options, SPart spart) {

        String normKey = "";
        final CvtBool useSpecificNorme = (CvtBool) spart.getProperty("cgfspecificnormeactivate");

        /*
         * if the option cgfspecificnormeactivate is activated
         * we use the specific norme for this SPart
         */
        if (useSpecificNorme.Bool()) {
            normKey = ((StandardIEC.IEC) spart.getProperty("cgfspecificnorme")).name();
        } else {
            normKey = (String) options.getProperty("Aralia", "StandardIEC");
        }

        return normKey;
    }

    /**
     * Returns the hardware fault tolerance of the part, derived from the
     * smallest order having cuts.
     * @param doc Document
     * @param spart SPart
     * @return the HFT, -1 if not available
     */
    public static int getHFT(Document doc, SPart spart) {
        // Returns -1 for the solvers part, a missing document, a failed target or missing cuts,
        // and Integer.MAX_VALUE when there are no cuts at all.
        if ((doc == null) || SPart.PartID.SOLVERS.equals(spart.getProperty("partid"))) {
            return -1;
        }

        CaseAnalysis ca = getCA(spart);

        CATarget target = null;
        try {
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), spart.getVariableName());
        } catch (WrongResultsComputationException ex) {
            Loggeur.log(ex);
            return -1;
        }

        BDDCAResultCuts partCuts = (BDDCAResultCuts) ca.getCAResult(0, BDDComputeTypes.PRODUCTS_FOR_COMPS, target);
        if (partCuts == null) {
            return -1;
        }
        if (partCuts.size() == 0) {
            return Integer.MAX_VALUE;
        }
        // The first order index with cuts gives the HFT as one less than it, floored at 0: index 3
        // gives 2, index 0 and index 1 both give 0.
        long[] orders = partCuts.getOrders(false);
        for (int i = 0; i < orders.length; i++) {
            int nbCuts = partCuts.getNbCuts(i, false);
            if (nbCuts > 0) {
                return (i == 0) ? 0 : i - 1;
            }
        }
        return -1;
    }

    /**
     * Creates the comment for the final architecture.
     * @param log SSIF
     * @return String
     */
    public static String createComment(SSIF log) {
        // Without an SRS the expected values are -1, so no "lower than expected" message fires,
        // while achieved PFH checks still compare against -1.
        final LogSRS srs = log.getSRS();

        final double expectedSIL = srs == null ? -1 : srs.getRequieredSIL();
        StringBuilder sb = new StringBuilder();
        if (log.isPFD()) {
            final double achievedRRF = log.getComputedRRF();
            final double expectedRRF = srs == null ? -1 : srs.getRequieredRRF();
            if (log.getPart(SPart.PartID.ACTUATORS).getAchievedSILPFD() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_ACTUACTORS"));
                sb.append("\n");
            }
            if (log.getPart(SPart.PartID.SENSORS).getAchievedSILPFD() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_SENSORS"));
                sb.append("\n");
            }
            if (log.getPart(SPart.PartID.SOLVERS).getAchievedSILPFD() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_SOLVER"));
                sb.append("\n");
            }
            if (log.getMaxSILFromPFD() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_PFD_OF_SIS"));
                sb.append("\n");
            }
                
            if (achievedRRF < expectedRRF) {
                sb.append(ResSIL.getString("DLG_SIF_RRF_LIMITED_BY_PFD_OF_SIS"));
                sb.append("\n");
            }
        } else {
            final double achievedPFH = getPFH(log.getDoc(), log);
            final double expectedPFH = srs == null ? -1 : srs.getRequieredPFH();
            if (log.getPart(SPart.PartID.ACTUATORS).getAchievedSILPFH() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_ACTUACTORS"));
                sb.append("\n");
            }
            if (log.getPart(SPart.PartID.SENSORS).getAchievedSILPFH() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_SENSORS"));
                sb.append("\n");
            }
            if (log.getPart(SPart.PartID.SOLVERS).getAchievedSILPFH() < expectedSIL) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_SOLVER"));
                sb.append("\n");
            }
            // A PFH above the expectation adds both this message and the one below.
            if (log.getMaxSILFromPFH() < expectedSIL || achievedPFH > expectedPFH) {
                sb.append(ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_PFH_OF_SIS"));
                sb.append("\n");
            }
            if (achievedPFH > expectedPFH) {
                sb.append(ResSIL.getString("DLG_SIF_PFH_NOT_REACHED"));
                sb.append("\n");
            }
        }
        if (log.containsNonInstrumComp()) {
            sb.append(ResSIL.getString("DLG_SIFCOMP_NOT_INSTRUM_SIL0"));
            sb.append("\n");
        }

        if (srs != null) {
            final String warnPST = srs.getPSTWarning();
            if (warnPST != null) {
                sb.append(warnPST);
            }
        }

        // The trailing newline is removed by the trim.
        return sb.toString().trim();
    }

    /**
     * Creates the comment for system.
     * @param log SLogSys
     * @return String
     */
    public static String createComment(SLogSys log) {
        if (log.isPFD()) {
            final double achievedRRF = log.getComputedRRF();
            // The expected values are parsed from the property text, so non-numeric text throws
            // NumberFormatException.
            final double expectedRRF = Double.parseDouble(log.getProperty("exprrf").toString());
            return createComment(log, achievedRRF, expectedRRF);
        }
        final double achievedPFH = getPFH(log.getDoc(), log);
        final double expectedPFH = Double.parseDouble(log.getProperty("exppfh").toString());
        return createComment(log, achievedPFH, expectedPFH);
    }

    /**
     * Creates the appropriate comment, for a logical system.
     * @param log SLogSys
     * @param achieved_RRF_PFH double achieved rrf or pfh
     * @param expected_RRF_PFH double expected rrf or pfh
     * @return String
     */
    public static String createComment(SLogSys log, double achieved_RRF_PFH, double expected_RRF_PFH) {
        // In PFD mode a lower RRF fails; in PFH mode a higher PFH fails.
        if (log.isPFD() && achieved_RRF_PFH < expected_RRF_PFH) {
            return ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_PFD_OF_SYS");
        }
        if (!log.isPFD() && achieved_RRF_PFH > expected_RRF_PFH) {
            return ResSIL.getString("DLG_SIF_SIL_LIMITED_BY_PFH_OF_SYS");
        }
        return "";
    }

    public static String createConclusion(WithReportProp obj) {

        boolean result = false;

        if (obj instanceof SSIF) {
            final SSIF sif = (SSIF) obj;
            final LogSRS srs = sif.getSRS();
            if (srs != null) {
                Requirement req = srs.getRequirement();
                int requiredSIL = srs.getRequieredSIL();
                int achievedSIL = sif.getMaxSILOfArchitecture();
                // Passing needs the requirement to hold, the architecture SIL to reach the
                // required SIL, and no PST warning; a SIF without an SRS is reported as KO.
                result = req.isValid(sif, sif.isPFD()) && requiredSIL <= achievedSIL && (srs.getPSTWarning() == null);
            }
        } else if (obj instanceof SLogSys) {
            result = verifyLogSys((SLogSys) obj);
        }

        return result ? ResSIL.getString("DLG_SIF_CONCLUSION_OK")
                : ResSIL.getString("DLG_SIF_CONCLUSION_KO");
    }

    public static boolean verifyLogSys(SLogSys log) {
        final int achievedSil = log.getAchievedSIL();
        final int expectedSIL = Integer.parseInt(log.getProperty("expvalue").toString());

        if (log.isPFD()) {
            final double achievedRRF = log.getComputedRRF();
            final double expectedRRF = Double.parseDouble(log.getProperty("exprrf").toString());
            // Comparing inverses makes the condition true when achievedRRF is greater than
            // expectedRRF, for positive values.
            return achievedSil >= expectedSIL && 1 / achievedRRF < 1 / expectedRRF;
        }

        final double achievedPFH = getPFH(log.getDoc(), log);
        final double expectedPFH = Double.parseDouble(log.getProperty("exppfh").toString());
        return achievedSil >= expectedSIL && achievedPFH < expectedPFH;
    }

    /**
     * Returns the sum of the durations, as percentages, of the intervals
     * from silStart to silEnd included.
     * @param sojournTime the intervals
     * @param silStart first index
     * @param silEnd last index
     * @return The sum of all results
     */
    public static double getSojournTime(List<BDDScaleInterval> sojournTime, int silStart, int silEnd) {
        // Indices past the end of the list are skipped, so out-of-range bounds add nothing; a
        // duration of 0.25 adds 25.
        double sum = 0;

        for (int i = silStart; i <= silEnd; i++) {
            if (sojournTime.size() > i) {
                final BDDScaleInterval interval = sojournTime.get(i);
                sum += interval.getDuration() * 100;
            }
        }
        return sum;
    }

    /**
     * Returns the scale intervals of the result, in reverse order.
     * @param doc Document
     * @param sif DagVariable
     * @param lowDemand true for the PFD result, false for the PFH result
     * @return the intervals, null if the target cannot be computed
     */
    public static List<BDDScaleInterval> getSojournTimeList(Document doc, DagVariable sif, boolean lowDemand) {

        // A null document or variable yields an empty list, while a failed target yields null.
        List<BDDScaleInterval> list = new ArrayList<BDDScaleInterval>();

        if (doc == null || sif == null) {
            return list;
        }
        final CaseAnalysis ca = getCA(sif);

        CATarget target = null;
        try {
            target = ca.getTarget(doc.getLogicalManager().getComputeHelper(), sif.getVariableName());
        } catch (WrongResultsComputationException ex) {
            Loggeur.log(ex);
            return null;
        }

        BDDCAResult res = null;

        if (lowDemand) {
            res = (BDDCAResult) ca.getCAResult(0, BDDComputeTypes.PR, target);
        } else {
            res = (BDDCAResult) ca.getCAResult(0, BDDComputeTypes.UFI, target);
        }

        if (res != null) {
            // Filled from the last interval down to the first, so index 0 of the list is the
            // result's last interval.
            for (int i = res.getIntervalSize() - 1; i >= 0; i--) {

                final BDDScaleInterval interval = res.getInterval(i);
                list.add(interval);
            }
        }
        return list;
    }
}
