/*
 * Represents a target for the output of one bloc on one flow, named as "<bloc>_<flow>".
 * createTarget and createTargetWithSuffix split such names at underscores and look the bloc and
 * the flow up in the case analysis. getTargetEngineId builds the same form from the objects'
 * "Name" properties, and updateEngineID uses it after a rename. Connection checks and equality
 * take both the bloc and the flow into account.
 */
package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Doc.OLogBloc;
import Petro.Doc.OLogFlow;

public class CATargetOutput extends CATargetLogical {

    protected OLogFlow _flow;

    public CATargetOutput(Logical output, OLogFlow flow, String engineID) {
        super(output, engineID);
        _flow = flow;
    }

    /**
     * Once the suffix check passes, the text after the last underscore is cut, whatever the suffix
     * length. The rest is then split at its own last underscore. For example, "Sep1_Gas_Rate" with
     * suffix "_Rate" gives bloc "Sep1" and flow "Gas". The method returns the found pair, not a
     * target, or null.
     */
    public static Logical[] createTargetWithSuffix(CaseAnalysis ca, String nameInGRIF, String suffix) {
        if (nameInGRIF.endsWith(suffix)) {
            int lastSepIdx = nameInGRIF.lastIndexOf("_");
            if (lastSepIdx == -1) {
                return null;
            }
            String pref = nameInGRIF.substring(0, lastSepIdx);
            lastSepIdx = pref.lastIndexOf("_");
            if (lastSepIdx == -1) {
                return null;
            }
            String bloc = pref.substring(0, lastSepIdx);
            String flow = pref.substring(lastSepIdx + 1);
            OLogBloc logBloc = (OLogBloc) ca.getLogical(20, bloc);
            OLogFlow logFlow = (OLogFlow) ca.getLogical(89, flow);
            if (logBloc != null && logFlow != null) {
                return new Logical[]{logBloc, logFlow};
            }
        }
        return null;
    }

    public static CATargetOutput createTarget(CaseAnalysis ca, String nameInGRIF) {
        // Because the split is at the last underscore, a bloc name may contain underscores but a
        // flow name cannot, e.g. "Well_A_Oil" gives bloc "Well_A" and flow "Oil".
        int lastSepIdx = nameInGRIF.lastIndexOf("_");
        if (lastSepIdx == -1) {
            return null;
        }
        String bloc = nameInGRIF.substring(0, lastSepIdx);
        String flow = nameInGRIF.substring(lastSepIdx + 1);
        OLogBloc logBloc = (OLogBloc) ca.getLogical(20, bloc);
        OLogFlow logFlow = (OLogFlow) ca.getLogical(89, flow);
        if (logBloc != null && logFlow != null) {
            return new CATargetOutput(logBloc, logFlow, MocaEngineManager.quote(nameInGRIF));
        }
        return null;
    }

    public static String getTargetEngineId(OLogBloc logBloc, OLogFlow logFlow) {
        // Unlike the ID set in createTarget, the result is not passed through
        // MocaEngineManager.quote.
        StringBuilder sb = new StringBuilder();
        sb.append(logBloc.getProperty("Name"));
        sb.append("_");
        sb.append(logFlow.getProperty("Name"));
        return sb.toString();
    }

    public OLogFlow getFlow() {
        return _flow;
    }

    @Override
    public Logical getLogical() {
        return super.getLogical();
    }

    @Override
    public void updateEngineID() {
        // The cast requires the target's logical to be an OLogBloc, although the constructor
        // accepts any Logical.
        _engineID = getTargetEngineId((OLogBloc) _logical, _flow);
    }

    @Override
    public CATarget clone() {
        return new CATargetOutput(_logical, _flow, _engineID);
    }

    @Override
    public String getUserFriendlyExport() {
        StringBuffer sb = new StringBuffer();
        sb.append(getTargetName());
        sb.append(" ( ");
        sb.append(_flow.getProperty("Name"));
        sb.append(" )");
        return sb.toString();
    }

    @Override
    public boolean isConnected() {
        // A target counts as connected only while its document's logical manager holds both the
        // bloc and the flow.
        Document doc = _logical.getDoc();
        if (doc == null) {
            return false;
        }
        DataManager mng = doc.getLogicalManager();
        return mng.containsData(_logical) && mng.containsData(_flow);
    }

    @Override
    public String toString() {
        return getUserFriendlyExport();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (getClass().equals(obj.getClass())) {
            return ((CATargetOutput) obj)._logical == this._logical && ((CATargetOutput) obj)._flow == this._flow;
        }
        return ((CATarget) obj).getEngineID().equals(this.getEngineID());
    }
}
