package SIL.Doc;

import Cvt.Evaluator.EvaluateHelper;

import Util.Exception.GrifException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the failure modes of the components: the share of a failure rate that goes to one
 * type of failure, and the equation of a component as the union of its failure modes.
 */
public abstract class SComponentFMUtils {

    /**
     * Appends to the expression of a rate the factors that give the share of one type of failure:
     * Dff/100 for the dangerous failures (1 - Dff/100 for the safe ones), then DC/100 for the
     * detected ones (1 - DC/100 for the undetected ones). Factors known as numbers are folded in one
     * number; a factor of 1 is not written.
     *
     * @param sb the expression of the rate, completed
     * @param dff the dangerous failure fraction (in %)
     * @param dc the diagnostic coverage (in %)
     * @param dangerous true for the dangerous failures
     * @param detected true for the detected failures
     * @param evaluator evaluator of the expressions
     * @return false when the share is zero (the rate of this type of failure is then 0)
     */
    public static boolean applyDffAndDcFactor(StringBuilder sb, String dff, String dc, boolean dangerous, boolean detected,
            EvaluateHelper evaluator) {
        // An empty, blank or unevaluable value gives NaN and leads to the expression form below.
        double dffVal = evaluate(evaluator, dff);
        double dcVal = evaluate(evaluator, dc);
        if (!Double.isNaN(dffVal) && !Double.isNaN(dcVal)) {
            // For example, Dff = 50 and DC = 50 give 0.5 * 0.5 = 0.25, appended as " * 0.25". Dff
            // = 100 with DC = 0 for dangerous undetected failures gives 1, and nothing is
            // appended.
            double fraction = dangerous ? dffVal / 100.0 : 1.0 - dffVal / 100.0;
            double coverage = detected ? dcVal / 100.0 : 1.0 - dcVal / 100.0;
            double factor = fraction * coverage;
            // An exact zero, such as Dff = 100 for the safe failures or DC = 100 for the
            // undetected ones, means this type of failure has no rate.
            if (factor == 0.0) {
                return false;
            }
            if (factor != 1.0) {
                sb.append(" * ").append(factor);
            }
            return true;
        }
        // an expression: the factors are written out
        String dffExpr = (dff == null || dff.isEmpty()) ? "0" : dff;
        String dcExpr = (dc == null || dc.isEmpty()) ? "0" : dc;
        sb.append(" * ").append(dangerous ? "(" + dffExpr + " / 100)" : "(1 - " + dffExpr + " / 100)");
        sb.append(" * ").append(detected ? "(" + dcExpr + " / 100)" : "(1 - " + dcExpr + " / 100)");
        return true;
    }

    private static double evaluate(EvaluateHelper evaluator, String expr) {
        if ((expr == null) || expr.trim().isEmpty()) {
            return Double.NaN;
        }
        try {
            return evaluator.evaluate(expr);
        } catch (GrifException e) {
            return Double.NaN;
        }
    }

    /**
     * Writes the equation of a variable as the union of failure modes: "var := (fm1 | fm2);". The
     * null failure modes and those forced to false are left out, each failure mode is written once;
     * with none left the variable is 0. The failure modes written are marked as used.
     *
     * @param wrForm the formulas part of the DAG
     * @param evaluator evaluator of the expressions
     * @param varName the name of the variable
     * @param fms the failure modes (may hold null)
     */
    public static void printOR(Appendable wrForm, EvaluateHelper evaluator, String varName, SLogFailureMode[] fms)
            throws IOException {
        List<String> names = new ArrayList<>();
        for (SLogFailureMode fm : fms) {
            if ((fm == null) || fm.isForcedToFalse()) {
                continue;
            }
            String name = fm.getVariableName();
            // The failure modes are compared by variable name, so the first of the same name wins.
            // Only the failure modes written are marked as used.
            if ((name == null) || names.contains(name)) {
                continue;
            }
            fm.markAsUsed();
            names.add(name);
        }
        wrForm.append(varName).append(" := ");
        // With no failure mode, the variable is the constant 0; with one, it is that failure mode
        // alone, without parentheses.
        if (names.isEmpty()) {
            wrForm.append("0");
        } else if (names.size() == 1) {
            wrForm.append(names.get(0));
        } else {
            wrForm.append("(").append(String.join(" | ", names)).append(")");
        }
        wrForm.append(";\n");
    }
}
