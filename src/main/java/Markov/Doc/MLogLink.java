package Markov.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Xml.LogXMLUtils;

import Markov.Res.ResMarkov;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Logical Markov transition, data type 31: it goes from a state to another one with a rate (the
 * expression of the property "Trans", in 1/hour). The transitions have no name of their own.
 * @see MLogNode
 */
public class MLogLink extends LogLink {

    static final long serialVersionUID = 1L;

    /** Property of the rate of the transition (an expression) */
    public static final String PROP_TRANS = "Trans";
    /** Name of the rate in the scripts */
    public static final String SCRIPT_RATE = "rate";

    public MLogLink() {
        super();
        // A new transition starts with the rate "0", so getRate has an expression to return, and a
        // zero rate passes isCorrect.
        setProperty(PROP_TRANS, new FormatLogicals("0"));
    }

    @Override
    public int getDataType() {
        // data type of the Markov transitions
        return 31;
    }

    @Override
    public Logical clone() {
        // The clone gets its properties, the rate among them, through copy.
        MLogLink clone = new MLogLink();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getBaseName() {
        return "T";
    }

    /** A transition has no name to check (its type defines none) */
    @Override
    public boolean verifyName() {
        return false;
    }

    @Override
    public MLogNode getSrc() {
        // The ends are cast to MLogNode, so a transition whose end is of another type throws
        // ClassCastException here.
        return (MLogNode) super.getSrc();
    }

    @Override
    public MLogNode getDest() {
        return (MLogNode) super.getDest();
    }

    /**
     * @return the expression of the rate
     */
    public FormatLogicals getRate() {
        return getFLProperty(PROP_TRANS);
    }

    /**
     * @return the value of the rate, evaluated with the constants of the document
     * @throws GrifException if the rate cannot be evaluated
     */
    public double evaluateRate() throws GrifException {
        FormatLogicals rate = getRate();
        // With no rate or no document, the rate counts as 0 instead of failing.
        if (rate == null || getDoc() == null)
            return 0;
        return getDoc().getLogicalManager().getEvaluateHelper().evaluate(rate);
    }

    /**
     * The rate must be a correct expression whose value is a positive number.
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);
        FormatLogicals rate = getRate();
        // An incorrect expression stops the check before evaluation, whatever the parent check
        // found.
        if (rate == null || !rate.isCorrect(this, mess, opts, ResMarkov.getString(ResMarkov.DLG_MARKOV_RATE), false))
            return false;
        try {
            double value = evaluateRate();
            // NaN is tested on its own because NaN < 0 is false; a rate of exactly 0 is accepted.
            if (Double.isNaN(value) || value < 0) {
                GRIFMessageLog.addLogicalError(mess, this, ResMarkov.getString(ResMarkov.VERIFY_MARKOV_NEGATIVE_RATE));
                result = false;
            }
        } catch (GrifException e) {
            // An evaluation failure is logged as an error of this transition rather than thrown.
            GRIFMessageLog.addLogicalError(mess, this, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " " + e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        FormatLogicals rate = getRate();
        // The rate expression goes through the same compiler pass as the inherited formats.
        if (rate != null)
            lfc.action(rate);
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<link");
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        // The rate is written as a nested property, one indent level deeper than the link element.
        LogXMLUtils.writeFLProperty(out, PROP_TRANS, getRate());
        out.addIndent(-1);
        out.write("</link>");
    }

    /**
     * @return the GlobalAction applied to the transitions (data type 31)
     */
    public static GlobalActionType getGlobalAction() {
        return _globalAction;
    }

    /**
     * One action object is shared by every transition.
     */
    protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(31);
}
