package Petro.Doc.LogProp;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Petro.Doc.Blocs.OLogRotatingMachine;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Additional failure of a rotating machine (an element of its list "AdditionalFailures"). The
 * failure occurs with the law "lawFailure" and is repaired with the law "lawRep"; during the
 * failure the capacity is "nkRelFailure" times the nominal capacity (0: the machine stops; more
 * than 0: degraded failure), "nkRelRep" times during the repair. The failure uses a repair team
 * ("team"), spare parts ("spare") and may be a common cause failure ("ccf").
 */
public class AdditionalFailure extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef {

    public static final String ID_XML = "additionalfailure";

    /** Expressions of the failure. */
    private static final String[] EXPRESSIONS = { "nkRelFailure", "nkRelRep", "team", "spare", "ccf", "repairPriority",
        "CoeffDC", "FailInhibCond", "FailAssign", "RepairAssign", "RepairCond", "MemCond", "FailureCost" };

    /** Flags of the failure. */
    private static final String[] FLAGS = { "failureMem", "simops", "teething", "occurEvenIfSBCCF", "FailureDyn",
        "RepairDyn", "SeqGen" };

    /** Laws of the failure. */
    private static final String[] LAWS = { "lawFailure", "lawRep" };

    public AdditionalFailure() {
        super();
        // The name starts empty, and getName also returns "" when it is missing, so callers never
        // get null.
        setProperty("name", "");
        for (String expr : EXPRESSIONS)
            setProperty(expr, new FormatLogicals(""));
        // These defaults must follow the loop, which first sets every expression to an empty text.
        // In the other order they would be overwritten with empty texts.
        setProperty("nkRelFailure", new FormatLogicals("0.0"));
        setProperty("nkRelRep", new FormatLogicals("0.0"));
        setProperty("CoeffDC", new FormatLogicals("1.0"));
        setProperty("FailureCost", new FormatLogicals("0.0"));
        // Every flag starts false. isProperty also reads a missing or non-boolean flag as false.
        for (String flag : FLAGS)
            setProperty(flag, new CvtBool(false));
        // When the manager "Delay12" is not available, both laws stay unset. compilFormat and
        // writeExternalXML then skip them through their type checks.
        LawManager lawManager = LawManager.getManager("Delay12");
        if (lawManager != null) {
            setProperty("lawFailure", lawManager.createLaw(0));
            setProperty("lawRep", lawManager.createLaw(0));
        }
    }

    @Override
    public AdditionalFailure clone() {
        // The clone starts from a new instance, so its defaults are in place before copy(this) is
        // applied.
        AdditionalFailure clone = new AdditionalFailure();
        clone.copy(this);
        return clone;
    }

    public String getName() {
        Object name = getProperty("name");
        return name == null ? "" : name.toString();
    }

    /** True when the boolean property is set. */
    public boolean isProperty(String key) {
        Object value = getProperty(key);
        return (value instanceof CvtBool) && ((CvtBool) value).Bool();
    }

    /** Expression of the capacity of the machine during the failure. */
    public String getNkFailure(OLogRotatingMachine log) {
        return getNk(log, "nkRelFailure");
    }

    /** Expression of the capacity of the machine during the repair. */
    public String getNkRep(OLogRotatingMachine log) {
        return getNk(log, "nkRelRep");
    }

    private String getNk(OLogRotatingMachine log, String key) {
        FormatLogicals fl = getFLProperty(key);
        // An empty capacity is written "0.0", which means the machine stops. Otherwise the
        // relative capacity multiplies the variable named by log.getVarNameNk(), so "0.5" gives
        // "(0.5) * " followed by that name. The parentheses keep an expression such as "a + b"
        // whole.
        if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty())
            return "0.0";
        return "(" + fl.getFormatedText() + ") * " + log.getVarNameNk();
    }

    /** Relative capacity during the failure (0 when it cannot be evaluated). */
    public double getNkRelFailure(OLogRotatingMachine log) {
        return evaluate(log.getDoc(), getFLProperty("nkRelFailure"));
    }

    /** Relative capacity during the repair (0 when it cannot be evaluated). */
    public double getNkRelRep(OLogRotatingMachine log) {
        return evaluate(log.getDoc(), getFLProperty("nkRelRep"));
    }

    /**
     * A degraded failure (the machine keeps a part of its capacity) occurs once until its repair:
     * its transition is limited.
     */
    public boolean getFailureLimit(OLogRotatingMachine log) {
        // The test is strictly more than 0. A capacity of 0, or one that cannot be evaluated and
        // so counts as 0, is not a degraded failure and its transition is not limited.
        return getNkRelFailure(log) > 0;
    }

    /** True when the relative capacity of the failure is more than 0. */
    public static boolean isDegradedFailure(Document doc, String nkFailure) {
        if (nkFailure == null || nkFailure.trim().isEmpty())
            return false;
        return evaluate(doc, new FormatLogicals(nkFailure)) > 0;
    }

    /**
     * True when the machine keeps a part of its capacity during this failure (relative capacity
     * "nkRelFailure" more than 0).
     * @throws GrifException when the relative capacity cannot be evaluated
     */
    public boolean isDegradedFailure(OLogRotatingMachine log) throws GrifException {
        // Unlike the static variant, an evaluation error is thrown here, not read as 0. An empty
        // text or a NaN result still counts as not degraded.
        FormatLogicals fl = getFLProperty("nkRelFailure");
        if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty())
            return false;
        EvaluateHelper helper = log.getDoc().getLogicalManager().getEvaluateHelper();
        double value = helper.evaluate(fl);
        return !Double.isNaN(value) && value > 0;
    }

    private static double evaluate(Document doc, FormatLogicals fl) {
        // A missing document or expression gives 0, and so do a NaN result and an evaluation
        // error.
        if (fl == null || doc == null)
            return 0;
        try {
            EvaluateHelper helper = doc.getLogicalManager().getEvaluateHelper();
            double value = helper.evaluate(fl);
            return Double.isNaN(value) ? 0 : value;
        } catch (GrifException e) {
            return 0;
        } catch (RuntimeException e) {
            // On a runtime failure of the evaluator, the formatted text is read as a plain number:
            // "0.5" gives 0.5, and anything else gives 0.
            try {
                return Double.parseDouble(fl.getFormatedText());
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        for (String expr : EXPRESSIONS) {
            FormatLogicals fl = getFLProperty(expr);
            if (fl != null)
                lfc.action(fl);
        }
        for (String lawKey : LAWS) {
            Object law = getProperty(lawKey);
            if (law instanceof CompilFormater)
                ((CompilFormater) law).compilFormat(lfc);
        }
    }

    /** The expressions of the failure must be correct. */
    public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
        boolean result = true;
        String desc = propertyDesc + " " + getName();
        // Every expression is checked even after one fails, so all errors reach mess. Null
        // expressions and the laws are not checked.
        for (String expr : EXPRESSIONS) {
            FormatLogicals fl = getFLProperty(expr);
            if (fl != null)
                result &= fl.isCorrect(log, mess, opts, desc, true);
        }
        return result;
    }

    @Override
    public Consumer<LogPropParent> getParentRefUpdater() {
        return parent -> {
            if (parent instanceof Logical)
                for (String expr : EXPRESSIONS) {
                    FormatLogicals fl = getFLProperty(expr);
                    if (fl != null)
                        fl.setParent((Logical) parent);
                }
        };
    }

    /** Writes the failure in the content of its machine. */
    public void writeExternalXML(IndentWriter out, String propName) throws IOException {
        out.write("<" + ID_XML + " name=\"" + propName + "\"");
        // The attribute "name" holds the name of the owning property, and "failure" holds the name
        // of this failure.
        Util.Xml.XMLUtils.writeStringPropertyXML(out, "failure", false, getName());
        // The flags are written as attributes, so this must come before the ">" that closes the
        // start tag.
        for (String flag : FLAGS)
            writePropertyXML(out, flag, CvtBool.False);
        out.write(">\n");
        out.addIndent(1);
        for (String expr : EXPRESSIONS)
            LogXMLUtils.writeFLProperty(out, expr, "", getFLProperty(expr));
        for (String lawKey : LAWS) {
            Object law = getProperty(lawKey);
            if (law instanceof Law)
                LogXMLUtils.writeLawProperty(out, lawKey, (Law) law);
        }
        out.addIndent(-1);
        out.write("</" + ID_XML + ">\n");
    }

    @Override
    public String toString() {
        return getName();
    }
}
