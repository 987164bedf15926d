package Risk.Doc;

import Bool.Doc.DagVariable;

import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.DComputeHelper;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LOPA of a risk model reduced to its two ends (data type 305): an initiating cause (CI) and a
 * feared event (ER) reached from it, whatever the path. It is the base of the other LOPAs, which
 * add the barriers met between the two states.
 * <p>
 * The LOPAs are not drawn nor saved: they are built from the graph by
 * {@link Risk.Utils.DLopaBuilder} (when a document is read, when the graph changes and before a
 * computation).
 */
public class DLogLopaWithoutIntermediate extends Logical implements ILopa, DagVariable {

    static final long serialVersionUID = 1L;

    public static final String BASE_NAME = "LOPA";

    /** Initiating cause */
    protected DLogState _ci;
    /** Feared event */
    protected DLogState _er;
    /** Barriers met, from the initiating cause to the feared event */
    protected final List<IBarrier> _barriers = new ArrayList<IBarrier>();
    /** Exported name, built from the scenario */
    protected String _export;

    public DLogLopaWithoutIntermediate() {
        super();
    }

    /**
     * @param ci the initiating cause
     * @param er the feared event
     */
    public DLogLopaWithoutIntermediate(DLogState ci, DLogState er) {
        // this() runs the Logical constructor before the two ends are set.
        this();
        _ci = ci;
        _er = er;
    }

    @Override
    public int getDataType() {
        return 305;
    }

    @Override
    public Logical clone() {
        DLogLopaWithoutIntermediate clone = new DLogLopaWithoutIntermediate();
        clone.copy(this);
        return clone;
    }

    @Override
    public void copy(Logical src) {
        super.copy(src);
        if (src instanceof DLogLopaWithoutIntermediate) {
            DLogLopaWithoutIntermediate lopa = (DLogLopaWithoutIntermediate) src;
            _ci = lopa._ci;
            _er = lopa._er;
            // The list is rebuilt, but the IBarrier objects are shared with the source.
            _barriers.clear();
            _barriers.addAll(lopa._barriers);
            _export = lopa._export;
        }
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    /**
     * @return the prefix of the variables of this kind of LOPA in the DAG
     */
    public String getVariablePrefix() {
        return DComputeHelper.VARNAME_LOPA;
    }

    // ---------------------------------------------------------------------------
    // ILopa
    // ---------------------------------------------------------------------------

    @Override
    public DLogState getCIState() {
        return _ci;
    }

    @Override
    public DLogState getERState() {
        return _er;
    }

    /**
     * @param barrier a barrier met on the scenario (added at the end)
     */
    public void addBarrier(IBarrier barrier) {
        // No duplicate check is done: adding the same barrier twice keeps it twice.
        _barriers.add(barrier);
    }

    /**
     * @return all the barriers met, in order
     */
    public List<IBarrier> getAllBarriers() {
        return Collections.unmodifiableList(_barriers);
    }

    @Override
    public List<IBarrier> getBarriers(ELogBarrierLaw.BarrierType type) {
        List<IBarrier> res = new ArrayList<IBarrier>();
        for (IBarrier b : _barriers) {
            // A null type keeps every barrier. getBarrierLaw is only called when a type is given.
            if (type == null || b.getBarrierLaw().getBarrierType() == type) {
                res.add(b);
            }
        }
        return res;
    }

    /**
     * @param export the exported name of the LOPA (unique among the LOPAs of its type)
     */
    public void setExport(String export) {
        _export = export;
    }

    @Override
    public String getExport() {
        // A null or empty export falls back to "<CI>_<ER>", with "?" for a missing end. For
        // example, CI "S1" and ER "S4" give "S1_S4". The fallback is rebuilt on each call and not
        // stored.
        if (_export != null && !_export.isEmpty()) {
            return _export;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(_ci == null ? "?" : _ci.getExport());
        sb.append("_");
        sb.append(_er == null ? "?" : _er.getExport());
        return sb.toString();
    }

    @Override
    public boolean contains(Logical logical) {
        if (logical == null) {
            return false;
        }
        // States and barriers are matched by identity, not by equals.
        if (logical == _ci || logical == _er) {
            return true;
        }
        for (IBarrier b : _barriers) {
            // A barrier matches either through its law or as the barrier object itself.
            if (b.getBarrierLaw() == logical || b == logical) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toStringDebug() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append("[").append(getExport()).append("] ");
        sb.append(_ci == null ? "?" : _ci.getExport());
        for (IBarrier b : _barriers) {
            // Each barrier prints as " > " followed by its law, with "-" before the law for a
            // success. For example: "S1 > B1 > -B2 > S4".
            sb.append(" > ").append(b.isSuccess() ? "-" : "").append(b.getBarrierLaw().getExport());
        }
        sb.append(" > ").append(_er == null ? "?" : _er.getExport());
        return sb.toString();
    }

    // ---------------------------------------------------------------------------
    // DAG
    // ---------------------------------------------------------------------------

    @Override
    public String getVariableName() {
        return DComputeHelper.getVariableName(getVariablePrefix(), this, DComputeHelper.VARNAME_SCENARIO);
    }

    /**
     * The LOPA depends on its two states and on its barriers.
     */
    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // When changeFlag returns false, nothing below this LOPA is visited.
        if (!changeFlag(flag, incr)) {
            return;
        }
        if (_ci != null) {
            _ci.flagDAGChildren(flag, incr, opts);
        }
        if (_er != null) {
            _er.flagDAGChildren(flag, incr, opts);
        }
        for (IBarrier b : _barriers) {
            // For a non-null entry, getBarrierLaw must not return null here.
            b.getBarrierLaw().flagDAGChildren(flag, incr, opts);
        }
    }

    // ---------------------------------------------------------------------------
    // Built, not edited nor saved
    // ---------------------------------------------------------------------------

    @Override
    public boolean verifyName() {
        // A built LOPA never takes part in the name check.
        return false;
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // A built LOPA always passes the check; errors are reported on the states and laws it
        // refers to.
        return true;
    }

    /**
     * A LOPA is rebuilt from the graph: nothing is written.
     */
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // built from the graph
    }

    // ---------------------------------------------------------------------------
    // Barrier of a simplified scenario
    // ---------------------------------------------------------------------------

    /**
     * A barrier of a LOPA given by its law: its failure, or its success.
     */
    public static class LawBarrier implements IBarrier {

        private final ELogBarrierLaw _law;
        private final boolean _success;

        public LawBarrier(ELogBarrierLaw law, boolean success) {
            _law = law;
            _success = success;
        }

        @Override
        public ELogBarrierLaw getBarrierLaw() {
            return _law;
        }

        @Override
        public boolean isSuccess() {
            return _success;
        }

        @Override
        public void printEquation(Appendable formulaWriter, OptionsToolsInterface opts) throws IOException {
            if (_success) {
                formulaWriter.append("-");
            }
            formulaWriter.append(_law.getVariableName());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LawBarrier)) {
                return false;
            }
            LawBarrier other = (LawBarrier) obj;
            // Two barriers are equal for the same law object and the same outcome. This lets the
            // barrier lists of detailed scenarios be compared.
            return other._law == _law && other._success == _success;
        }

        @Override
        public int hashCode() {
            // The hash is kept consistent with equals by using the identity hash of the law.
            // Success adds 1, so the failure and success of one law differ.
            return System.identityHashCode(_law) * 2 + (_success ? 1 : 0);
        }
    }
}
