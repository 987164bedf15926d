/*
 * Turns a system of SIF into a computed result. The system stores, as properties, a list of SIF, a
 * way to combine them and a formula written by hand. printDAG turns these into one equation over
 * the SIF variable names. The result methods pass the system to SILComputationUtils and choose PFD
 * or PFH from the "request" property. The XML methods save the configuration and requirement as
 * attributes, and the two lists of logicals as nested resources.
 */
package SIL.Doc;

import Bool.Doc.DagVariable;
import Bool.Utils.SILUtils;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.TextFormater;
import Cvt.Logical.Logical;

import SIL.Res.ResSIL;
import SIL.Util.SILComputationUtils;
import SIL.Util.SLogSysConfigExpressionCompiler;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * System of SIF (data type 505): several SIF that protect against the same hazard, combined in
 * series (the system fails when one of them fails), in parallel (when all fail) or by a formula
 * written by hand over the identifiers of the SIF. The system is computed as a whole, like a SIF,
 * and reported with its own requirement ("request", "expvalue", "exprrf", "exppfh").
 */
public class SLogSys extends Logical implements DagVariable, WithReportProp, CvtTreeUserObject {

    /**
     * Tag name used for both the opening and the closing element in writeExternalXML.
     */
    public static final String ID_XML = "sifsys";
    /**
     * Prefix of the DAG variable name: getVariableName appends the ID, so a system with ID 7 is
     * named "SYS7".
     */
    public static final String BASE_NAME = "SYS";

    /** How the SIF of the system are combined. */
    public enum Config implements EnumWithDesc {
        SERIAL("DLG_CONF_SERIAL"),
        PARALLEL("DLG_CONF_PARALLEL"),
        MANUAL("DLG_CONF_MANUAL");

        /**
         * Resource key: getDesc looks it up as is, and getTooltip looks it up with "_TOOLTIP"
         * appended.
         */
        private final String _key;

        private Config(String key) {
            _key = key;
        }

        @Override
        public String getDesc() {
            return ResSIL.getString(_key);
        }

        /** @return the explanation of the configuration */
        public String getTooltip() {
            return ResSIL.getString(_key + "_TOOLTIP");
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String toString() {
            return getDesc();
        }
    }

    /**
     * Defaults are an auto name, empty SIF and formula lists, a series configuration and a
     * low-demand PFD request. The expected values are stored as the texts "1", "10" and "1E-5",
     * the same defaults that readExternalXML applies when an attribute is absent.
     */
    public SLogSys() {
        super();
        setProperty(PROP_AUTONAME, new CvtBool(true));
        setProperty("Sifs", new FormatLogicals(""));
        setProperty("Config", Config.SERIAL);
        setProperty("ConfigManual", new FormatLogicals(""));
        setProperty("request", RequestModeType.PFD_LOW);
        setProperty("expvalue", "1");
        setProperty("exprrf", "10");
        setProperty("exppfh", "1E-5");
    }

    @Override
    public SLogSys clone() {
        // A fresh system starts with the constructor defaults, then copy overwrites them with this
        // system's properties.
        SLogSys clone = new SLogSys();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType() {
        return 505;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public String getVariableName() {
        // The ID property is joined to the prefix by string concatenation, so its toString form
        // becomes part of the name.
        return BASE_NAME + getProperty(PROP_ID);
    }

    /**
     * @return the SIF of the system
     */
    public List<SSIF> getSifs() {
        // A new list is built on each call. It is empty, never null, when the property is missing
        // or not a FormatLogicals, and logicals that are not SSIF are dropped.
        List<SSIF> sifs = new ArrayList<>();
        Object fl = getProperty("Sifs");
        if ((fl instanceof FormatLogicals) && ((FormatLogicals) fl).getLogicals() != null) {
            for (Logical log : ((FormatLogicals) fl).getLogicals()) {
                if (log instanceof SSIF) {
                    sifs.add((SSIF) log);
                }
            }
        }
        return sifs;
    }

    /**
     * A single compiler shared by every system; it is re-initialised on the calling system.
     */
    private static SLogSysConfigExpressionCompiler __cfgManualCompiler = null;

    /**
     * @return the compiler of the formula written by hand, initialised on this system and its SIF
     */
    public SLogSysConfigExpressionCompiler getCfgManualCompiler() {
        // The compiler is created lazily, once for the whole class, because the field is static.
        if (__cfgManualCompiler == null) {
            __cfgManualCompiler = new SLogSysConfigExpressionCompiler();
        }
        // Re-initialised on every call, so a compiler obtained earlier is retargeted at whichever
        // system called last. A system without a document passes a null logical manager.
        __cfgManualCompiler.init(getDoc() == null ? null : getDoc().getLogicalManager(), this);
        // The formula may name only these SIF. A copy of the list is handed over.
        __cfgManualCompiler.setLogicals(new ArrayList<Logical>(getSifs()));
        return __cfgManualCompiler;
    }

    // ==========================================================================
    // DAG
    // ==========================================================================

    /**
     * Writes the equation of the system: the SIF ORed (series), ANDed (parallel), or the formula
     * written by hand.
     */
    public void printDAG(Appendable wrForm) throws IOException {
        List<SSIF> sifs = getSifs();
        wrForm.append(getVariableName()).append(" := ");
        // With no SIF the system is the constant 0 whatever its configuration, for example "SYS2
        // := 0;".
        if (sifs.isEmpty()) {
            wrForm.append("0");
        } else if (getProperty("Config") == Config.MANUAL) {
            FormatLogicals fl = getFLProperty("ConfigManual");
            // Each logical in the formula is written as its DAG variable name, so every logical
            // there must implement DagVariable or the cast fails.
            String formula = (fl == null) ? "" : fl.getFormatedText(new TextFormater() {
                @Override
                public void apprendLog(StringBuffer sb, Logical log) {
                    sb.append(((DagVariable) log).getVariableName());
                }
            });
            // '+' is rewritten as the OR operator, so "A + B" becomes "(A | B)". A blank formula
            // after trimming gives the constant 0.
            formula = formula.replace('+', '|').trim();
            wrForm.append(formula.isEmpty() ? "0" : "(" + formula + ")");
        } else {
            // A parallel system fails only when all its SIF fail, so it uses AND. Series, and any
            // non-manual configuration, uses OR. For SIF named A and B, parallel gives "(A & B)"
            // and series gives "(A | B)".
            String op = (getProperty("Config") == Config.PARALLEL) ? " & " : " | ";
            List<String> names = new ArrayList<>();
            for (SSIF sif : sifs) {
                names.add(sif.getVariableName());
            }
            wrForm.append("(").append(String.join(op, names)).append(")");
        }
        // Every branch ends the equation the same way.
        wrForm.append(";\n");
    }

    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // When changeFlag returns false, the SIF are not flagged again from this system.
        if (!changeFlag(flag, incr)) {
            return;
        }
        // The same flag is passed to each SIF, because the system's equation names their
        // variables.
        for (SSIF sif : getSifs()) {
            sif.flagDAGChildren(flag, incr, opts);
        }
    }

    // ==========================================================================
    // Results
    // ==========================================================================

    @Override
    public boolean isPFD() {
        // A missing request, or one that is not the enum, counts as PFD. This includes the plain
        // text that readExternalXML keeps for unknown values.
        Object request = getProperty("request");
        return !(request instanceof RequestModeType) || ((RequestModeType) request) == RequestModeType.PFD_LOW;
    }

    @Override
    public boolean isInvalidate() {
        // One invalidated SIF invalidates the whole system. A system without SIF is not
        // invalidated.
        for (SSIF sif : getSifs()) {
            if (sif.isInvalidate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getComputedSil() {
        return isPFD() ? SILUtils.getSILfromPFD(SILComputationUtils.getPFD(getDoc(), this))
                : SILUtils.getSILfromPFH(SILComputationUtils.getPFH(getDoc(), this));
    }

    @Override
    public double getComputedRRF() {
        // RRF is the reciprocal of the PFD, so a PFD of 1E-3 gives 1000. A PFD of 0 yields
        // infinity by double division.
        return 1.0 / SILComputationUtils.getPFD(getDoc(), this);
    }

    /**
     * The architecture of a series of SIF allows the lowest SIL of its SIF, that of a parallel
     * set the highest one; a formula written by hand is judged like a series.
     */
    @Override
    public int getMaxSILOfArchitecture() {
        List<SSIF> sifs = getSifs();
        // With no SIF the architecture allows SIL 0.
        if (sifs.isEmpty()) {
            return 0;
        }
        // A manual formula falls into the series branch: the minimum, starting from 4. Parallel
        // takes the maximum, starting from 0. SIF allowing 2 and 3 give 2 in series and 3 in
        // parallel.
        boolean parallel = getProperty("Config") == Config.PARALLEL;
        int result = parallel ? 0 : 4;
        for (SSIF sif : sifs) {
            int sil = sif.getMaxSILOfArchitecture();
            result = parallel ? Math.max(result, sil) : Math.min(result, sil);
        }
        return result;
    }

    @Override
    public int getAchievedSIL() {
        // The lower of the two limits wins: an architecture allowing 2 with a computed SIL of 3
        // achieves 2.
        return Math.min(getMaxSILOfArchitecture(), getComputedSil());
    }

    @Override
    public double getPFDorPFH(DagVariable var) {
        // This system's request mode decides the measure, even when the variable passed in is
        // another one.
        return isPFD() ? SILComputationUtils.getPFD(getDoc(), var) : SILComputationUtils.getPFH(getDoc(), var);
    }

    @Override
    public double getPFDorPFH() {
        return getPFDorPFH(this);
    }

    @Override
    public String getConclusion() {
        return SILComputationUtils.createConclusion(this);
    }

    @Override
    public String getRemark() {
        return SILComputationUtils.createComment(this);
    }

    // ==========================================================================
    // Checks, formulas and XML
    // ==========================================================================

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // The empty-system error is added on top of the inherited checks, which still run first.
        boolean result = super.isCorrect(mess, opts);
        if (getSifs().isEmpty()) {
            GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString("VERIFY_EMPTY_SYS"));
            result = false;
        }
        return result;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        // Both lists of logicals go through the compiler, so references in the SIF list and in the
        // formula are resolved.
        super.compilFormat(lfc);
        lfc.action(getFLProperty("Sifs"));
        lfc.action(getFLProperty("ConfigManual"));
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<");
        out.write(ID_XML);
        writeAttributXML(out);
        out.write(">\n");
        // The two lists are nested one indent level inside the element.
        out.addIndent(+1);
        writeFLRessource(out, "Sifs");
        writeFLRessource(out, "ConfigManual");
        out.addIndent(-1);
        out.write("</");
        out.write(ID_XML);
        out.write(">\n");
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Config is written with SERIAL as its default, matching the default used when reading.
        writeEnumPropertyXML(out, "Config", Config.SERIAL);
        writeEnumPropertyXML(out, "request");
        writeStringPropertyXML(out, "expvalue", false);
        writeStringPropertyXML(out, "exprrf", false);
        writeStringPropertyXML(out, "exppfh", false);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readEnumPropertyXML(attMap, helper, "Config", Config.class, Config.SERIAL);
        // The request is read raw rather than as an enum, so that text which is not an enum name
        // can still be kept.
        Object request = attMap.get("request");
        // the files before DTD 17 hold a text, converted after the reading (FFT-2915)
        if ((request != null) && !"".equals(request)) {
            try {
                // An enum name is restored as RequestModeType. Any other text is stored as a plain
                // String.
                setProperty("request", RequestModeType.valueOf(request.toString()));
            } catch (IllegalArgumentException e) {
                setProperty("request", request.toString());
            }
        }
        // These defaults are the same texts the constructor sets.
        readStringPropertyXML(attMap, helper, "expvalue", false, "1");
        readStringPropertyXML(attMap, helper, "exprrf", false, "10");
        readStringPropertyXML(attMap, helper, "exppfh", false, "1E-5");
    }
}
