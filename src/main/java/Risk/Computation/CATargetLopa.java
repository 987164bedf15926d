package Risk.Computation;

import Bool.Computation.AlbiziaEngineManager;

import Computation.Case.CATarget;

import Cvt.Logical.Logical;

/**
 * Target of a variable of a LOPA: its scenario, its barriers ("_BARS", "_BARS_EXISTING",
 * "_BARS_TOSTUDY"), in the current risk (suffix "_P1", phase 1) or in the revised risk. A LOPA has
 * several variables, so the engine ID is the one given (it is not rebuilt from the LOPA) and the
 * name shown is the variable.
 */
public class CATargetLopa extends CATargetWithPhase {

    /**
     * @param log the LOPA
     * @param engineID the variable of the LOPA
     */
    public CATargetLopa(Logical log, String engineID) {
        super(log, engineID);
    }

    @Override
    public CATarget clone() {
        // The clone keeps the given variable rather than rebuilding it from the LOPA.
        return new CATargetLopa(_logical, _engineID);
    }

    /**
     * The variable is kept: it is not the name of the LOPA.
     */
    @Override
    public void updateEngineID() {
        // the engine ID is the variable of the LOPA
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CATarget)) {
            return false;
        }
        // Equal to any target, of any class, with the same variable; hashCode uses the same key.
        return ((CATarget) obj).getEngineID().equals(getEngineID());
    }

    @Override
    public int hashCode() {
        return getEngineID().hashCode();
    }

    @Override
    protected String getUserName(String prefix) {
        // The prefix is not used: the name shown is the variable without its quotes.
        return AlbiziaEngineManager.unQuote(getEngineID());
    }
}
