package Risk.Computation;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.LogConsequence;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.WrongResultsComputationException;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Doc.DLogState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * The requirements of the barriers to be studied of a risk model, and the values they come from.
 * <p>
 * The SIL required from each barrier studied (by group of LOPAs of one barrier and one feared
 * event, see {@link DLogLopaSimplBarStudy}) is kept with the case analysis, in its "LopaRes" file
 * ({@link CaseAnalysisRisk#FILE_LOPA_RES}): a properties file whose keys are the variables of the
 * risk reduction factors of the groups.
 * <p>
 * The SIL of a risk reduction factor follows IEC 61508/61511 in low demand mode: 10 to 100 is
 * SIL 1, 100 to 1000 SIL 2, 1000 to 10000 SIL 3, 10000 to 100000 SIL 4; below 10 no SIL is
 * required (0).
 */
public final class DRequirementsDefineUtils {

    private DRequirementsDefineUtils() {
    }

    /**
     * Reads the requirements kept with the case analysis and gives them to the LOPAs of the
     * barriers studied of its computed document.
     *
     * @param ca the case analysis
     * @throws Exception when the file cannot be read
     */
    public static void readAction(CaseAnalysisRisk ca) throws Exception {
        DataManager mng = getComputedManager(ca);
        if (mng == null || !ca.existFile(CaseAnalysisRisk.FILE_LOPA_RES)) {
            return;
        }
        File file = ca.getFile(CaseAnalysisRisk.FILE_LOPA_RES);
        // A missing or empty file leaves the required SILs as they are.
        if (file == null || !file.exists() || file.length() == 0) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        for (Iterator<? extends Logical> it = mng.iterator(307); it.hasNext();) {
            DLogLopaSimplBarStudy lopa = (DLogLopaSimplBarStudy) it.next();
            // A LOPA without an entry keeps its current required SIL.
            String value = props.getProperty(lopa.getRRFVariableName());
            if (value == null) {
                continue;
            }
            try {
                // Trimmed, so a value such as " 2 " reads as 2.
                lopa.setRequiredSIL(Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                // a value that is not a SIL is ignored
            }
        }
    }

    /**
     * Keeps the requirements of the LOPAs of the barriers studied with the case analysis.
     *
     * @param ca the case analysis
     * @throws IOException when the file cannot be written
     */
    public static void saveAction(CaseAnalysisRisk ca) throws IOException {
        DataManager mng = getComputedManager(ca);
        if (mng == null) {
            return;
        }
        Properties props = new Properties();
        for (Iterator<? extends Logical> it = mng.iterator(307); it.hasNext();) {
            DLogLopaSimplBarStudy lopa = (DLogLopaSimplBarStudy) it.next();
            // Only LOPAs with a required SIL are written. The file is rewritten whole, so the
            // others get no entry.
            if (lopa.getProperty(DLogLopaSimplBarStudy.PROP_REQ_SIL) != null) {
                props.setProperty(lopa.getRRFVariableName(), String.valueOf(lopa.getRequiredSIL()));
            }
        }
        File file = ca.getFile(CaseAnalysisRisk.FILE_LOPA_RES);
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Properties.store writes this text as a header comment, followed by a date line.
            props.store(out, "SIL required from the barriers studied");
        }
    }

    private static DataManager getComputedManager(CaseAnalysisRisk ca) {
        if (ca == null || !ca.isWithComputedDoc()) {
            return null;
        }
        Document doc = ca.getComputedDoc();
        return doc == null ? null : doc.getLogicalManager();
    }

    // ---------------------------------------------------------------------------
    // Values
    // ---------------------------------------------------------------------------

    /**
     * @param ca a case analysis
     * @param doc the document computed by it
     * @param engineID the variable (quoted)
     * @param type the type of result (probability, frequency...)
     * @return the last value of the result of the variable, NaN when there is none
     */
    public static double getValue(CaseAnalysis ca, Document doc, String engineID, BDDComputeTypes type) {
        if (!(ca instanceof BDDDefaultCaseAnalysis) || doc == null || engineID == null) {
            return Double.NaN;
        }
        try {
            // Any runtime failure in finding the target or its result falls to the catch and gives
            // NaN.
            CATarget tgt = ca.getTarget(doc.getLogicalManager().getComputeHelper(), engineID);
            BDDCAResult<Object> res = ((BDDDefaultCaseAnalysis) ca).getCAResult(BDDDefaultCaseAnalysis.NODE_DATA_TYPE,
                    type, tgt);
            if (res == null || res.isEmpty()) {
                return Double.NaN;
            }
            // Only the last point of the result counts.
            Object last = res.getLast();
            if (last instanceof CAPointTimeValue) {
                return ((CAPointTimeValue) last).getValue();
            }
            // A generic point counts only with more than one entry and a numeric value at
            // VALUE_IDX.
            if (last instanceof CAPoint && ((CAPoint) last).size() > 1) {
                Object value = ((CAPoint) last).getValue(CAPointTimeValue.VALUE_IDX, null);
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
            }
        } catch (WrongResultsComputationException | RuntimeException e) {
            // no result for this variable
        }
        return Double.NaN;
    }

    /**
     * @param state a feared event
     * @param doc the document (its options give the security coefficient)
     * @return the frequency objective of the feared event (per hour), NaN when it has none
     */
    public static double getTargetFrequency(DLogState state, Document doc) {
        if (state == null) {
            return Double.NaN;
        }
        LogConsequence csq = state.getConsequence();
        if (csq == null) {
            return Double.NaN;
        }
        double coeff = 1.0;
        if (doc != null && doc.getDocOptions() != null) {
            Object value = doc.getDocOptions().getProperty("Consequence", "Objectif.Coeff");
            // The coefficient is used only when it is a positive number; otherwise it stays 1.
            if (value instanceof Number && ((Number) value).doubleValue() > 0) {
                coeff = ((Number) value).doubleValue();
            }
        }
        LogConsequence.MinimalObjectifFreq objective = csq.getMinimalObjectifFreq(coeff);
        return objective == null ? Double.NaN : objective.getFrequence();
    }

    /**
     * @param state a feared event
     * @param ca the case analysis
     * @param doc the document computed
     * @param phase the phase: "_P1" for the current risk, "" for the revised risk
     * @return the frequency of the feared event (per hour)
     */
    public static double getFrequency(DLogState state, CaseAnalysis ca, Document doc, String phase) {
        if (state == null) {
            return Double.NaN;
        }
        return getValue(ca, doc, DComputeHelper.getVariableName(phase, state.getExport()), BDDComputeTypes.UFI);
    }

    /**
     * @param lopa a LOPA of a barrier studied
     * @param ca the case analysis
     * @param doc the document computed
     * @return the frequency of its group in the current risk (per hour)
     */
    public static double getGroupFrequency(DLogLopaSimplBarStudy lopa, CaseAnalysis ca, Document doc) {
        return getValue(ca, doc, lopa.getRRFVariableName(), BDDComputeTypes.UFI);
    }

    /**
     * @param lopa a LOPA of a barrier studied
     * @param ca the case analysis
     * @param doc the document computed
     * @return the risk reduction factor required from the barrier: the frequency of its group in
     *         the current risk divided by the objective of the feared event; NaN when unknown
     */
    public static double getRequiredRRF(DLogLopaSimplBarStudy lopa, CaseAnalysis ca, Document doc) {
        double freq = getGroupFrequency(lopa, ca, doc);
        double target = getTargetFrequency(lopa.getERState(), doc);
        // A zero or negative objective is refused, so there is never a division by zero.
        if (Double.isNaN(freq) || Double.isNaN(target) || target <= 0) {
            return Double.NaN;
        }
        // Example: a group frequency of 1e-3 per hour against an objective of 1e-5 gives a factor
        // of 100, which is SIL 1.
        return freq / target;
    }

    /**
     * @param rrf a risk reduction factor
     * @return the SIL of this factor (0 below 10 or when unknown, at most 4)
     */
    public static int getSILFromRRF(double rrf) {
        // Each upper bound is inclusive: exactly 10 gives 0, 100 gives 1, 1000 gives 2 and 10000
        // gives 3. Any larger value is 4.
        if (Double.isNaN(rrf) || rrf <= 10.0) {
            return 0;
        }
        if (rrf <= 100.0) {
            return 1;
        }
        if (rrf <= 1000.0) {
            return 2;
        }
        if (rrf <= 10000.0) {
            return 3;
        }
        return 4;
    }

    /**
     * @param pfd an average probability of failure on demand
     * @return the SIL of this probability (0 above 0.1 or when unknown)
     */
    public static int getSILFromPFD(double pfd) {
        if (Double.isNaN(pfd) || pfd <= 0) {
            // NaN gives 0, while a zero or negative probability gives the top SIL, 4.
            return Double.isNaN(pfd) ? 0 : 4;
        }
        // Example: a probability of 0.005 gives a factor of 200, SIL 2; a probability of 0.1 gives
        // 10, SIL 0.
        return getSILFromRRF(1.0 / pfd);
    }

    /**
     * @param sil a SIL
     * @return the lowest risk reduction factor of this SIL (1 for 0)
     */
    public static double getMinRRF(int sil) {
        // Example: SIL 2 gives 100. SIL 0 or below gives 1.
        return sil <= 0 ? 1.0 : Math.pow(10.0, sil);
    }
}
