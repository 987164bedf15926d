/*
 * Stores a document cost as a logical that adds a period set, created in the constructor with this
 * cost registered as its provider. Cloning builds a fresh cost and copies this one's properties
 * into it. Compiling, checking and XML writing each call the inherited step first, then pass the
 * period set along when it is present, so a missing set is skipped rather than failing.
 */
package Petro.Doc;

import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Planning.CvtPeriod;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Cost of the document (data type 94): a named set of cost periods (property "Periods"), each one
 * giving a capital or operating cost over a time interval.
 */
public class OLogCost extends Logical implements CvtPeriodsProvider {

    public static final String PROP_PERIODS = "Periods";

    public static final String ID_XML = "cost";

    public OLogCost() {
        super();
        CvtPeriodSet periods = new CvtPeriodSet();
        periods.setPeriodsProvider(this);
        setProperty(PROP_PERIODS, periods);
    }

    @Override
    public Logical clone() {
        OLogCost clone = new OLogCost();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType() {
        return 94;
    }

    @Override
    public String getBaseName() {
        return "cost";
    }

    @Override
    public Object getKey() {
        // The key is the name property itself, so two costs with the same name have equal keys.
        return getProperty(PROP_NAME);
    }

    /** The set of cost periods. */
    public CvtPeriodSet getPlanning() {
        return (CvtPeriodSet) getProperty(PROP_PERIODS);
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        CvtPeriodSet periods = getPlanning();
        if (periods != null)
            periods.compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // Each period is checked with a non-short-circuit and, so every period reports its
        // messages even after an earlier one fails, each labelled with this cost's export name.
        boolean result = super.isCorrect(mess, opts);
        CvtPeriodSet periods = getPlanning();
        if (periods != null)
            for (CvtPeriod period : periods.getPeriods())
                result &= period.isCorrect(this, mess, opts, getExport());
        return result;
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<");
        out.write(ID_XML);
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        // Without a period set the element is still written with its opening and closing tags, but
        // with no content.
        CvtPeriodSet periods = getPlanning();
        if (periods != null)
            periods.writeExternalXML(out, PROP_PERIODS);
        out.addIndent(-1);
        out.write("</");
        out.write(ID_XML);
        out.write(">");
    }
}
