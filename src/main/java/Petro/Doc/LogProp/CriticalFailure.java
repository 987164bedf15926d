package Petro.Doc.LogProp;

import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Critical failure mode of a rotating machine (an element of its list "CriticalFailures"): a
 * share "lambdaPrct" (in percent) of the critical failure rate of the machine, repaired by the
 * team "team" with the spare parts "spare", at the cost "cost".
 */
public class CriticalFailure extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef {

    public static final String ID_XML = "criticalfailure";

    private static final String[] EXPRESSIONS = { "lambdaPrct", "team", "spare", "cost" };

    public CriticalFailure() {
        super();
        setProperty("name", "");
        // By default this mode takes the whole critical failure rate of the machine (100 percent).
        setProperty("lambdaPrct", new FormatLogicals("100"));
        setProperty("team", new FormatLogicals(""));
        setProperty("spare", new FormatLogicals(""));
        setProperty("cost", new FormatLogicals("0.0"));
    }

    @Override
    public CriticalFailure clone() {
        CriticalFailure clone = new CriticalFailure();
        clone.copy(this);
        return clone;
    }

    public String getName() {
        Object name = getProperty("name");
        return name == null ? "" : name.toString();
    }

    /** The repair team (a FormatLogicals on one team, empty for the team of the machine). */
    public FormatLogicals getTeam() {
        return getFLProperty("team");
    }

    /** The stock of spare parts (a FormatLogicals on one stock, empty for the stock of the machine). */
    public FormatLogicals getSpare() {
        return getFLProperty("spare");
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        // There is no null check here: the four expressions set by the constructor must stay
        // non-null, because isCorrect and the parent updater also use them without checks.
        for (String expr : EXPRESSIONS)
            lfc.action(getFLProperty(expr));
    }

    public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
        boolean result = true;
        String desc = propertyDesc + " " + getName();
        // Every expression is checked even after one fails, so all errors are reported.
        result &= getFLProperty("lambdaPrct").isCorrect(log, mess, opts, desc, false);
        result &= getFLProperty("team").isCorrect(log, mess, opts, desc, true);
        result &= getFLProperty("spare").isCorrect(log, mess, opts, desc, true);
        result &= getFLProperty("cost").isCorrect(log, mess, opts, desc, true);
        return result;
    }

    @Override
    public Consumer<LogPropParent> getParentRefUpdater() {
        return parent -> {
            if (parent instanceof Logical)
                for (String expr : EXPRESSIONS)
                    getFLProperty(expr).setParent((Logical) parent);
        };
    }

    public void writeExternalXML(IndentWriter out, String propName) throws IOException {
        out.write("<" + ID_XML + " name=\"" + propName + "\"");
        // The attribute "name" holds the name of the owning property, and "failure" holds the name
        // of this mode.
        Util.Xml.XMLUtils.writeStringPropertyXML(out, "failure", false, getName());
        out.write(">\n");
        out.addIndent(1);
        for (String expr : EXPRESSIONS)
            LogXMLUtils.writeFLProperty(out, expr, "", getFLProperty(expr));
        out.addIndent(-1);
        out.write("</" + ID_XML + ">\n");
    }

    @Override
    public String toString() {
        return getName();
    }
}
