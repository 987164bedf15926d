/*
 * Holds one extra failure of a rotating machine as a property bag: a name, a rate, a repair time,
 * a quantity, and formula references to a team and a spare. Lambda, mttr, team and spare are
 * handled as a group of four in compilation, checking, parent re-linking and XML output. Name and
 * quantity are plain values. The constructor puts the properties in place, and the getters and the
 * cloning read them from there.
 */
package Petro.Doc.LogProp;

import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Other failure of a rotating machine, in serial with its critical failures (an element of its
 * list "OtherFailures"): "quantity" identical parts failing with the rate "lambda" and repaired in
 * "mttr" hours. It may be converted into additional failures.
 */
public class OtherFailure extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef {

    public static final String ID_XML = "otherfailure";

    public OtherFailure() {
        super();
        setProperty("name", "");
        setProperty("lambda", new FormatLogicals("1E-4"));
        setProperty("mttr", new FormatLogicals("10"));
        setProperty("quantity", new CvtLong(1));
        setProperty("team", new FormatLogicals(""));
        setProperty("spare", new FormatLogicals(""));
    }

    @Override
    public OtherFailure clone() {
        // Starts from the constructor defaults, then copies this object's properties over them.
        OtherFailure clone = new OtherFailure();
        clone.copy(this);
        return clone;
    }

    public String getName() {
        // An absent name reads as an empty string, so toString and the check messages never see
        // null.
        Object name = getProperty("name");
        return name == null ? "" : name.toString();
    }

    public FormatLogicals getLambda() {
        return getFLProperty("lambda");
    }

    public FormatLogicals getMttr() {
        return getFLProperty("mttr");
    }

    public int getQuantity() {
        // Returns 0 when the quantity property is absent; intValue keeps only the low 32 bits of
        // larger longs.
        Long qty = getLongProperty("quantity");
        return qty == null ? 0 : qty.intValue();
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        lfc.action(getFLProperty("lambda"));
        lfc.action(getFLProperty("mttr"));
        lfc.action(getFLProperty("team"));
        lfc.action(getFLProperty("spare"));
    }

    public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
        // Uses &= rather than && so all four properties are checked and each adds its messages
        // even after an earlier one fails; team and spare pass true as the last flag, lambda and
        // mttr pass false.
        boolean result = true;
        String desc = propertyDesc + " " + getName();
        result &= getLambda().isCorrect(log, mess, opts, desc, false);
        result &= getMttr().isCorrect(log, mess, opts, desc, false);
        result &= getFLProperty("team").isCorrect(log, mess, opts, desc, true);
        result &= getFLProperty("spare").isCorrect(log, mess, opts, desc, true);
        return result;
    }

    @Override
    public Consumer<LogPropParent> getParentRefUpdater() {
        return parent -> {
            // A parent that is not a Logical leaves the parents of the four formulas unchanged.
            if (parent instanceof Logical) {
                getLambda().setParent((Logical) parent);
                getMttr().setParent((Logical) parent);
                getFLProperty("team").setParent((Logical) parent);
                getFLProperty("spare").setParent((Logical) parent);
            }
        };
    }

    public void writeExternalXML(IndentWriter out, String propName) throws IOException {
        // propName fills the name attribute, while the failure's own name goes in the failure
        // attribute.
        out.write("<" + ID_XML + " name=\"" + propName + "\"");
        Util.Xml.XMLUtils.writeStringPropertyXML(out, "failure", false, getName());
        writePropertyXML(out, "quantity", new CvtLong(1));
        out.write(">\n");
        // The four child elements are indented one level, and the indent is restored before the
        // closing tag.
        out.addIndent(1);
        LogXMLUtils.writeFLProperty(out, "lambda", "", getLambda());
        LogXMLUtils.writeFLProperty(out, "mttr", "", getMttr());
        LogXMLUtils.writeFLProperty(out, "team", "", getFLProperty("team"));
        LogXMLUtils.writeFLProperty(out, "spare", "", getFLProperty("spare"));
        out.addIndent(-1);
        out.write("</" + ID_XML + ">\n");
    }

    @Override
    public String toString() {
        return getName();
    }
}
