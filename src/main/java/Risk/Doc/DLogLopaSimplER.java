package Risk.Doc;

import Cvt.Logical.Logical;

import Risk.Computation.DComputeHelper;

/**
 * Simplified LOPA (data type 306): a scenario from an initiating cause to a feared event given by
 * the barrier laws met, whatever the nodes and the intermediate states that carry them. The
 * detailed scenarios with the same ends and the same barriers make one simplified LOPA. Its
 * variables in the DAG start with "SIMPL_".
 */
public class DLogLopaSimplER extends DLogLopaWithoutIntermediate {

    static final long serialVersionUID = 1L;

    /**
     * Used by clone, which then fills the object through the inherited copy.
     */
    public DLogLopaSimplER() {
        super();
    }

    public DLogLopaSimplER(DLogState ci, DLogState er) {
        super(ci, er);
    }

    @Override
    public int getDataType() {
        return 306;
    }

    @Override
    public Logical clone() {
        // Cloning through this class keeps data type 306 and the SIMPL_ prefix on the clone. This
        // class adds no field, so the inherited copy is enough.
        DLogLopaSimplER clone = new DLogLopaSimplER();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getVariablePrefix() {
        return DComputeHelper.VARNAME_LOPA_SIMPLIFIED;
    }
}
