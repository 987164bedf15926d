package Risk.Doc;

import Cvt.Document;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;

/**
 * Simplified LOPA seen from one barrier to be studied (data type 307): a simplified scenario (the
 * one of the same export, type 306) that goes through the barrier to be studied. Its name is the
 * one of the barrier: the LOPAs of one barrier and one feared event make a group, whose risk
 * reduction factor ("RRF_&lt;barrier&gt;_&lt;ER&gt;") is the frequency, in the current risk, of
 * their scenarios. From it and from the objective of the feared event comes the SIL required
 * from the barrier ("ReqSIL"), that the user may change.
 */
public class DLogLopaSimplBarStudy extends DLogLopaSimplER {

    static final long serialVersionUID = 1L;

    /** SIL required from the barrier studied (Integer, 0 for none) */
    public static final String PROP_REQ_SIL = "ReqSIL";

    /** The barrier studied */
    private ELogBarrierLaw _studied;

    public DLogLopaSimplBarStudy() {
        super();
    }

    /**
     * @param simpl the simplified LOPA seen
     * @param studied the barrier to be studied, one of its barriers
     */
    public DLogLopaSimplBarStudy(DLogLopaSimplER simpl, ELogBarrierLaw studied) {
        super(simpl.getCIState(), simpl.getERState());
        // The barrier objects are shared with the simplified LOPA, not copied.
        for (IBarrier b : simpl.getAllBarriers()) {
            addBarrier(b);
        }
        setExport(simpl.getExport());
        _studied = studied;
        // Every LOPA of one studied barrier gets the same name, the export of the barrier. This is
        // what puts them in one group.
        setProperty(PROP_NAME, studied.getExport());
    }

    @Override
    public int getDataType() {
        return 307;
    }

    @Override
    public Logical clone() {
        DLogLopaSimplBarStudy clone = new DLogLopaSimplBarStudy();
        clone.copy(this);
        return clone;
    }

    @Override
    public void copy(Logical src) {
        super.copy(src);
        if (src instanceof DLogLopaSimplBarStudy) {
            // The studied law is shared with the source, not copied.
            _studied = ((DLogLopaSimplBarStudy) src)._studied;
        }
    }

    /**
     * @return the barrier studied
     */
    public ELogBarrierLaw getStudiedBarrier() {
        return _studied;
    }

    /**
     * @return the variable of the risk reduction factor of the group of this LOPA (quoted)
     */
    public String getRRFVariableName() {
        return DComputeHelper.getVariableNameRRF(this);
    }

    /**
     * @return the SIL required from the barrier (0 when none)
     */
    public int getRequiredSIL() {
        Object sil = getProperty(PROP_REQ_SIL);
        // A missing or non-numeric value reads as 0.
        return sil instanceof Number ? ((Number) sil).intValue() : 0;
    }

    /**
     * @param sil the SIL required from the barrier (0 for none)
     */
    public void setRequiredSIL(int sil) {
        // The value is clamped to 0..4. For example, 7 is stored as 4 and -1 as 0.
        setProperty(PROP_REQ_SIL, Integer.valueOf(Math.max(0, Math.min(4, sil))));
    }

    /**
     * Gives the LOPA, when it has none yet, the SIL required by the results: the SIL of the risk
     * reduction factor needed to bring the frequency of its group down to the objective of its
     * feared event.
     *
     * @param doc the document computed
     * @param ca the case analysis
     */
    public void initWithDefaultRequirement(Document doc, CaseAnalysisRisk ca) {
        // Any stored value, even 0, counts as already chosen, so a value set by the user is never
        // overwritten. After the first call the property is always set, so later calls do nothing.
        if (getProperty(PROP_REQ_SIL) != null) {
            return;
        }
        double rrf = DRequirementsDefineUtils.getRequiredRRF(this, ca, doc);
        setRequiredSIL(DRequirementsDefineUtils.getSILFromRRF(rrf));
    }
}
