package Risk.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Xml.LogXMLUtils;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.DComputeHelper;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Link of a risk graph (data type 302). Its variable is true when the scenario goes through it:
 * <ul>
 * <li>leaving a state node: the state is reached (the "Negate" option negates the link where it is
 * used);</li>
 * <li>leaving a barrier node: the barrier is solicited and fails ("Success" false) or succeeds
 * ("Success" true).</li>
 * </ul>
 * A probability other than 1 ("Proba", an expression) adds a constant law (variable
 * "&lt;link&gt;_LAW") to the conjunction.
 */
public class DLogLink extends LogLink implements DagVariable {

    static final long serialVersionUID = 1L;

    public static final int DATA_TYPE = 302;

    /** Element name of a link in the files */
    public static final String ID_XML = "link";

    public static final String PROP_SUCCESS = "Success";
    public static final String PROP_NEGATE = "Negate";
    public static final String PROP_PROBA = "Proba";

    /** Suffix of the variable of the probability of the link */
    public static final String LAW_SUFFIX = "_LAW";

    /**
     * Defaults: automatic name, failure link, not negated, probability "1". A new link therefore
     * adds no law variable.
     */
    public DLogLink() {
        setProperty(PROP_AUTONAME, new CvtBool(true));
        setProperty(PROP_SUCCESS, new CvtBool(false));
        setProperty(PROP_NEGATE, new CvtBool(false));
        setProperty(PROP_PROBA, new FormatLogicals("1"));
    }

    @Override
    public int getDataType() {
        return DATA_TYPE;
    }

    @Override
    public Logical clone() {
        DLogLink clone = new DLogLink();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getBaseName() {
        return "L";
    }

    @Override
    public boolean verifyName() {
        // Any name is accepted for a link.
        return true;
    }

    @Override
    public String getExport() {
        Object name = getProperty(PROP_NAME);
        // A blank name falls back to the export ID, so the variable name is never empty.
        return name == null || name.toString().trim().isEmpty() ? getExportID() : name.toString();
    }

    // ---------------------------------------------------------------------------
    // Probability
    // ---------------------------------------------------------------------------

    /**
     * @return the evaluated probability of the link, 1 when it has none, NaN when the expression
     *         cannot be evaluated
     */
    public double getProba() {
        FormatLogicals fl = getFLProperty(PROP_PROBA);
        // An empty expression means probability 1.
        if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty()) {
            return 1.0;
        }
        EvaluateHelper helper = getDoc() == null ? null : getDoc().getLogicalManager().getEvaluateHelper();
        // Without a document there is no evaluator, so only a plain number is understood. Anything
        // else gives NaN.
        if (helper == null) {
            try {
                return Double.parseDouble(fl.getText().trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        try {
            return helper.evaluate(fl);
        } catch (GrifException e) {
            // An evaluation failure is logged at FINE level only. The caller sees NaN.
            Loggeur.log(Loggeur.FINE, "proba of " + getExport() + ": " + e.getMessage());
            return Double.NaN;
        }
    }

    /**
     * @return true when the link carries a probability other than 1
     */
    public boolean hasProba() {
        // This is an exact comparison, so NaN counts as carrying a probability. Its law is then
        // written with 0 (see printEquation).
        return getProba() != 1.0;
    }

    /**
     * @return the variable of the probability of the link (quoted)
     */
    public String getLawVariableName() {
        // Example: a link exported as L3 uses the variable L3_LAW, quoted by the engine manager.
        return AlbiziaEngineManager.quote(getExport() + LAW_SUFFIX);
    }

    /**
     * @return the barrier law of the source when it is a barrier node, null otherwise
     */
    public ELogBarrierLaw getSrcBarrierLaw() {
        LogNode src = getSrc();
        return src instanceof DLogBarrierNode ? ((DLogBarrierNode) src).getBarrierLaw() : null;
    }

    // ---------------------------------------------------------------------------
    // DAG
    // ---------------------------------------------------------------------------

    @Override
    public String getVariableName() {
        return DComputeHelper.getVariableName(this, getExport());
    }

    /**
     * @return the variable the link starts from: the state of a state node (shared by all its
     *         nodes), the source node otherwise
     */
    private String getSrcVariableName() {
        LogNode src = getSrc();
        // All nodes of one state share the state's variable, so they give the same source term.
        if (src instanceof DLogStateNode && ((DLogStateNode) src).getState() != null) {
            return ((DLogStateNode) src).getState().getVariableName();
        }
        if (src instanceof DagVariable) {
            return ((DagVariable) src).getVariableName();
        }
        // A source without a variable gives "0", which makes the whole conjunction false.
        return "0";
    }

    /**
     * Writes the variable of the link: the conjunction of its source, of the failure (or success)
     * of the barrier it leaves and of its probability. In the first phase (current risk) a barrier
     * still to be studied is not in place yet: its failure link is always taken and its success
     * link never.
     */
    public void printEquation(Appendable formulaWriter, Appendable lawsAndParamsWriter, EvaluateHelper evaluator,
            boolean evaluate, EngineManager engine, OptionsToolsInterface opts) throws IOException {
        List<String> terms = new ArrayList<String>();
        terms.add(getSrcVariableName());
        boolean never = false;
        ELogBarrierLaw law = getSrcBarrierLaw();
        if (law != null) {
            boolean success = getBoolProperty(PROP_SUCCESS);
            // While flag 8L is set, a TOSTUDY barrier adds no term. Its failure link keeps only
            // the source, and its success link is written as 0.
            boolean absent = matchFlag(8L) && law.getBarrierType() == ELogBarrierLaw.BarrierType.TOSTUDY;
            if (absent) {
                never = success;
            } else {
                // A success link uses the negated barrier variable ("-"), a failure link the
                // variable itself.
                terms.add((success ? "-" : "") + law.getVariableName());
            }
        }
        boolean withProba = hasProba();
        if (withProba) {
            terms.add(getLawVariableName());
        }
        formulaWriter.append(getVariableName()).append(" := ");
        if (never) {
            formulaWriter.append("0");
        } else if (terms.size() == 1) {
            formulaWriter.append(terms.get(0));
        } else {
            formulaWriter.append("(").append(String.join(" & ", terms)).append(")");
        }
        formulaWriter.append(";\n");
        // the law of the probability is written once, in the last phase
        if (withProba && !matchFlag(8L)) {
            double p = getProba();
            Law cst = LawManager.getManager("Aralia").createLaw(ArlLawManager.CONSTANT_LAW);
            // An expression that cannot be evaluated is written as a constant law of probability
            // 0.
            cst.setParamValue(ParameterMathTypeArl.PROBA, Double.isNaN(p) ? 0.0 : p);
            BooleanManagerUtils.printLaw(cst, getLawVariableName(), lawsAndParamsWriter, evaluator, evaluate, engine,
                    opts);
        }
    }

    /**
     * The link depends on its source (the state of a state node) and on the barrier law it leaves.
     */
    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // The walk goes on only when changeFlag returns true. This stops repeated visits through
        // shared states and laws.
        if (!changeFlag(flag, incr)) {
            return;
        }
        LogNode src = getSrc();
        // A state node with a state delegates to the state, matching the source term used in
        // printEquation.
        if (src instanceof DLogStateNode && ((DLogStateNode) src).getState() != null) {
            ((DLogStateNode) src).getState().flagDAGChildren(flag, incr, opts);
        } else if (src instanceof DagVariable) {
            ((DagVariable) src).flagDAGChildren(flag, incr, opts);
        }
        ELogBarrierLaw law = getSrcBarrierLaw();
        if (law != null) {
            law.flagDAGChildren(flag, incr, opts);
        }
    }

    /**
     * What depends on the link: its destination and, upward, what depends on it.
     */
    public void flagDAGParent(long flag, boolean incr, boolean parentOnly) {
        // With parentOnly, the link's own flag is left unchanged and only its destination is
        // walked.
        if (!parentOnly && !changeFlag(flag, incr)) {
            return;
        }
        LogNode dst = getDest();
        if (dst instanceof DLogStateNode) {
            ((DLogStateNode) dst).flagDAGParent(flag, incr, false);
        } else if (dst instanceof DLogBarrierNode) {
            ((DLogBarrierNode) dst).flagDAGParent(flag, incr, false);
        }
    }

    @Override
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        // The chain holds the current path. A link already on it returns false, which stops
        // cycles.
        if (chain.contains(this)) {
            return false;
        }
        chain.add(this);
        if (this == possibleParent) {
            return true;
        }
        LogNode dst = getDest();
        if (dst instanceof DagVariable && ((DagVariable) dst).isBooleanSonOfRef(possibleParent, chain)) {
            return true;
        }
        // Removed on the way back, so another path may still go through this link.
        chain.remove(this);
        return false;
    }

    // ---------------------------------------------------------------------------
    // Verification, compilation, XML
    // ---------------------------------------------------------------------------

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);
        double p = getProba();
        // NaN, below 0, and above 1 are rejected. A blank expression counts as 1 and passes.
        if (Double.isNaN(p) || p < 0.0 || p > 1.0) {
            GRIFMessageLog.addLogicalError(mess, this,
                    ResCvt.msgFormat("VERIFY_VALUE_PROBABILITY_MF", getFLProperty(PROP_PROBA).toString()));
            result = false;
        }
        return result;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        FormatLogicals fl = getFLProperty(PROP_PROBA);
        if (fl != null) {
            // The probability expression is compiled along with the other formats of the link.
            lfc.action(fl);
        }
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Success and Negate are written with false as their default value.
        writePropertyXML(out, PROP_SUCCESS, CvtBool.False);
        writePropertyXML(out, PROP_NEGATE, CvtBool.False);
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<" + ID_XML);
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        // "1" is given as the default of the probability.
        LogXMLUtils.writeFLProperty(out, PROP_PROBA, "1", getFLProperty(PROP_PROBA));
        out.addIndent(-1);
        out.write("</" + ID_XML + ">");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // Missing attributes read as false, the same as the constructor defaults.
        readBoolPropertyXML(attMap, helper, PROP_SUCCESS, false);
        readBoolPropertyXML(attMap, helper, PROP_NEGATE, false);
    }
}
