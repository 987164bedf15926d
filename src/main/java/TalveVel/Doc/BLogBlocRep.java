package TalveVel.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.DagVariable;
import Bool.Doc.WithOutVarNode;
import Bool.Indexing.LogIndexingUtils;

import Cvt.Bloc.LogBlocRef;
import Cvt.Bloc.LogBlocRep;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import TalveVel.Res.ResTalveVel;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;


/** This class is the logical element of a repeated bloc (bloc "id") of the
 * {@link TalveVel TalveVel} diagrams: it stands elsewhere in the diagram for
 * its reference bloc ({@link BLogBlocRef}), whose state (law, attributes...) it
 * shares. It has its own output and may be negated independently of its reference.
 * <p>
 * It is saved as a bloc with a <code>ref</code> attribute.
 */
public class BLogBlocRep extends LogBlocRep implements DagVariable, WithOutVarNode {

    /** Create a TalveVel repeated bloc, not yet connected to its reference.
     */
    public BLogBlocRep() {
        super();
        // A new repeated bloc starts with the AutoName property set to true.
        setProperty("AutoName", new CvtBool(true));
    }

    @Override
    public Logical clone() {
        // A new BLogBlocRep is copied into, so the clone keeps the repeated-bloc type and its link
        // to the reference.
        BLogBlocRep block = new BLogBlocRep();
        block.copy(this);
        return block;
    }

    /** @see Logical#isCorrect */
    @Override
    public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts) {
        // A negated bloc may be neither a source nor a target, as for the reference blocs.
        if (isBoolProperty("Neg")) {
            // Returns at once: a negated source or target reports only this error, and the common
            // checks are not run.
            if (isBoolProperty("Src") || isBoolProperty("Tgt")) {
                GRIFMessageLog.addLogicalError(mess, this, ResTalveVel.getString("DLG_MSG_NEG_INPUT_OUTPUT"));
                return false;
            }
        }
        // The common checks run first and their messages come first; a missing reference still
        // makes the result false even when they pass.
        boolean res = super.isCorrect(mess, opts);
        if (getRef() == null) {
            GRIFMessageLog.addLogicalError(mess, this, ResTalveVel.getString("VERIFY_BLOC_ID_WITHOUT_REF"));
            res = false;
        }
        return res;
    }

    /**
     * The state of a repeated bloc is the state of its reference: a target answers with its output
     * variable, a source has no variable, the others give the variable of their reference.
     */
    @Override
    public String getVariableName() {
        // Target is tested before source: a bloc flagged as both answers with its output variable.
        if (getBoolProperty("Tgt")) {
            return getOutVariableName();
        }
        if (getBoolProperty("Src")) {
            return null;
        }
        LogBlocRef ref = getRef();
        if (ref instanceof DagVariable) {
            return ((DagVariable) ref).getVariableName();
        }
        return null;
    }

    @Override
    public String getOutVariableName() {
        StringBuilder out = new StringBuilder();
        // The name is added after BBlocManager.OUT_PREFIX_FOR_BDD and the whole string is quoted
        // for the engine; renaming the bloc renames this variable.
        out.append(BBlocManager.OUT_PREFIX_FOR_BDD);
        out.append(getProperty("Name"));
        return AlbiziaEngineManager.quote(out.toString());
    }

    /**
     * Flags the repeated bloc, its reference, whose state it uses, and the nodes before it, whose
     * outputs it uses.
     */
    @Override
    public void flagDAGChildren(final long flag, final boolean incr, final OptionsToolsInterface opts) {
        // When changeFlag returns false, neither the reference nor the previous nodes are walked.
        if (!changeFlag(flag, incr)) {
            return;
        }
        LogBlocRef ref = getRef();
        if (ref instanceof DagVariable) {
            ((DagVariable) ref).flagDAGChildren(flag, incr, opts);
        }
        for (LogNode previous : getPreviousNodes()) {
            if (previous instanceof DagVariable) {
                ((DagVariable) previous).flagDAGChildren(flag, incr, opts);
            }
        }
    }

    /**
     * The blocs after this one depend on its output.
     */
    @Override
    public void flagDAGParent(final long flag, final boolean set, final boolean parentOnly) {
        // With parentOnly, this bloc's own flag is left as it is and only the next nodes are
        // flagged, each with parentOnly false.
        if (!parentOnly) {
            if (!changeFlag(flag, set)) {
                return;
            }
        }
        for (LogNode logNode : getNextNodes()) {
            if (logNode instanceof DagVariable) {
                ((DagVariable) logNode).flagDAGParent(flag, set, false);
            }
        }
    }

    /**
     * Only the output of a repeated bloc is its own variable: the state is indexed with the
     * reference bloc.
     */
    @Override
    public double setIndexing(final OptionsToolsInterface opts,
            final double index,
            final boolean isUserDefined) {
        // A source has no output variable: the index is handed back unchanged for the next
        // element.
        if (getBoolProperty("Src")) {
            return index;
        }
        boolean outIndexed = LogIndexingUtils.setIndexing(this, getOutVariableName(), index, isUserDefined);
        // NaN tells the caller the output index was not set; otherwise the next free index is
        // index + 1.
        return outIndexed ? index + 1 : Double.NaN;
    }
}
