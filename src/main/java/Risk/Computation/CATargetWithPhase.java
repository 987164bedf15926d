/*
 * Computation target for a logical node that also records a risk phase, taken from the engine ID
 * suffix: "_P1" gives phase 1, anything else phase 2. Two targets of this class are equal when
 * they share the logical object, the CCF flag and the phase. The static helpers turn a phase into
 * a display suffix or label and parse a phase from a string, for use by CaseAnalysisRisk and
 * DResultProvider.
 */
package Risk.Computation;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDNodeWithDescTarget;

import Computation.Case.CATarget;

import Cvt.Logical.Logical;

import Risk.Doc.DLogState;
import Risk.Res.ResRisk;

import java.util.Collection;

/**
 * Target de calcul indiquant à quelle phase se rapporte le calcul
 * 1: risque inhérent (Pi)
 * 2: risque résiduel (Pii)
 */
public class CATargetWithPhase extends BDDNodeWithDescTarget {

    private int _phase;

    public static final int PHASE_SIL_ASSIGNEMENT = 1;
    public static final int PHASE_SIL_ACHIEVEMENT = 2;

    public CATargetWithPhase(Logical log, String engineID) {
        super(log, engineID);

        // For example, an engine ID that reads X_P1 after unquoting gives phase 1, and plain X
        // gives phase 2.
        if (AlbiziaEngineManager.unQuote(engineID).endsWith("_P1"))
            _phase = PHASE_SIL_ASSIGNEMENT;
        else
            _phase = PHASE_SIL_ACHIEVEMENT;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Within this class the logical is compared by identity, together with the CCF flag and
        // phase; for other classes only the engine ID strings are compared, and obj must then be a
        // CATarget.
        if (getClass().equals(obj.getClass())) {
            CATargetWithPhase tgt = (CATargetWithPhase) obj;
            return ((tgt._logical == _logical) && (tgt._noCCFPart == _noCCFPart) && (tgt._phase == _phase));
        } else {
            return ((CATarget) obj).getEngineID().equals(getEngineID());
        }
    }

    public CATarget clone() {
        // The clone works its phase out again from the stored engine ID.
        return new CATargetWithPhase(_logical, _engineID);
    }

    public void updateEngineID() {
        // Phase 1 gets the "_P1" suffix back, so the constructor's suffix test on the rebuilt ID
        // yields the same phase.
        if (_phase == PHASE_SIL_ASSIGNEMENT) {
            _engineID = DComputeHelper.getVariableName("_P1", _logical.getExport());
        } else {
            _engineID = DComputeHelper.getVariableName("", _logical.getExport());
        }
        _engineID = updateEngineIDNoCFFSuffix(_engineID);
    }

    @Override
    protected String getUserName(String prefix) {
        // For a connected type-44 logical with exactly one "Consequence" parent that is a
        // DLogState, that state's Name replaces the prefix.
        if (isConnected() && (_logical.getDataType() == 44)) {
            Collection<Logical> parents = _logical.getParentUsers("Consequence");
            if ((parents != null) && (parents.size() == 1)) {
                Logical parent = parents.iterator().next();
                if (parent instanceof DLogState) {
                    prefix = parent.getProperty("Name").toString();
                }
            }
        }
        // The short suffix is appended: nothing for phase 1 and "_rev" for phase 2.
        return super.getUserName(prefix) + getPhaseDisplayName(getPhase(), false);
    }

    public int getPhase() {
        return _phase;
    }

    public static final String getPhaseDisplayName(int phase, boolean fulltext) {
        // With fulltext the localized label is wrapped in brackets; any other phase number gives
        // "Phase n" in both modes.
        switch (phase) {
            case PHASE_SIL_ASSIGNEMENT:
                return (fulltext ? "[" + ResRisk.getString("DLG_RESULT_CURRENT_RISK") + "]" : "");
            case PHASE_SIL_ACHIEVEMENT:
                return (fulltext ? "[" + ResRisk.getString("DLG_RESULT_REVISED_RISK") + "]" : "_rev");
            default:
                return "Phase " + phase;
        }
    }

    public static final int getPhase(String phase) {
        // Same suffix rule as the constructor, but the string is not unquoted first.
        if (phase.endsWith("_P1"))
            return PHASE_SIL_ASSIGNEMENT;
        else
            return PHASE_SIL_ACHIEVEMENT;
    }
}
