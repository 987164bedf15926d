package Bool.Doc;

import Bool.WithBooleanReference;

import Cvt.Law.Law;
import Cvt.Logical.LogPropParent;

import java.util.function.Predicate;

/**
 * This interface is intended to be implemented by object that can be considered as a failure mode.
 * This is intended to allow the manipulation of both event (or component in db mode) in some
 * generic cases. This interface also provide a reference to the failure laws
 *
 *
 */
public interface FailureMode extends LogPropParent, DagVariable {

    default Law getLaw(){
        return (Law) getProperty("Law");
    }

    /**
     * An object with failure modes but no true ones cannot be a leaf of the DAG.
     */
    default boolean canBeLeafInDag() {
        if(this instanceof WithFailureMode && ((WithFailureMode) this).getTrueFailureModes().isEmpty() )
            return false;
        return true;
    }

    /**
     * A CCF is not allowed on an object with no true failure modes, nor on one that holds a
     * boolean reference.
     */
    default boolean isCCFAllowed() {
        if(this instanceof WithFailureMode && ((WithFailureMode) this).getTrueFailureModes().isEmpty())
            return false;
        else if(this instanceof WithBooleanReference && ((WithBooleanReference) this).getBooleanReference() != null )
            return false;
        return true;
    }

    /**
     * Accepts only failure modes that allow a CCF; any other object is rejected.
     */
    Predicate<Object> ALLOWED_FILTER = new Predicate<Object>() {
        @Override
        public boolean test(Object obj) {
            if(obj instanceof WithFailureMode && ((WithFailureMode) obj).getTrueFailureModes().isEmpty())
                return false;
            if (obj  instanceof FailureMode){
                return ((FailureMode) obj).isCCFAllowed();
            }
            return false;
        }
    };
}
