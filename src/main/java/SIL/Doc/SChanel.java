package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.CCFGroupTypes;
import Bool.Doc.DagVariable;
import Bool.WithBooleanReference;

import Computation.EngineManager;

import Cvt.Cmd.Command;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Res.ResCvt;

import SIL.Res.ResSIL;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Chanel of a part of a SIF: a set of sensors (sensors part), the logic solver (solvers part) or
 * groups of actuators (actuators part), voted k out of n ("cgfk").
 * <p>
 * A chanel of sensors is configured by the way its sensors trip ("sord"):
 * <ul>
 * <li>"S": the function acts when k sensors demand it; it is lost when n-k+1 sensors fail
 * dangerously, and trips spuriously when k sensors trip spuriously;</li>
 * <li>"D": the vote is read on the failures: the function is lost when k sensors fail
 * dangerously, and trips spuriously when n-k+1 sensors trip spuriously;</li>
 * <li>"M": as "S", with the number of spurious trips that trip the chanel ("tripLimit") chosen
 * by the user.</li>
 * </ul>
 * The common cause failures between the components of the chanel are weighted by beta (beta2
 * between the secondary actuators), in %.
 */
public class SChanel extends SLogWithSons implements BooleanReference, WithBooleanReference, WithPluginDefine {

    /**
     * The same keys are passed to both the XML writer and the XML reader below, so changing one
     * changes which attribute is read from existing files.
     */
    public static final String PROP_CHANELID = "chanelid";
    public static final String PROP_CONFIG_K = "cgfk";
    public static final String PROP_SORD = "sord";
    public static final String PROP_TRIP_LIMIT = "tripLimit";
    public static final String PROP_ACTIVATE_CCF = "ccfactivate";
    public static final String PROP_BETA = "beta";
    public static final String PROP_BETA_DD = "betaDD";
    public static final String PROP_BETA2 = "beta2";
    public static final String PROP_BETA2_DD = "beta2DD";

    /** XML element of a chanel. */
    public static final String ID_XML = "CHANEL";

    /** Identity of a chanel in its part: its rank. */
    public enum ChanelID implements EnumWithDesc {
        /**
         * The ordinal is the rank of the chanel in its part and gives its code. Reordering the
         * constants renumbers the chanels; the variable names use name() and would not follow.
         */
        CHANEL1, CHANEL2, CHANEL3, CHANEL4, CHANEL5, CHANEL6, CHANEL7, CHANEL8,
        CHANEL9, CHANEL10, CHANEL11, CHANEL12, CHANEL13, CHANEL14, CHANEL15, CHANEL16,
        CHANEL17, CHANEL18, CHANEL19, CHANEL20, CHANEL21, CHANEL22, CHANEL23, CHANEL24;

        /** @return the rank of the chanel in its part, from 0 */
        public int getIdxInPart() {
            return ordinal();
        }

        /** @return the resource key of the name of the chanels */
        public String getKey() {
            return "GLOBAL_CHANNEL";
        }

        /** @return the name of the chanel, for example "Channel 2" */
        @Override
        public String getDesc() {
            return ResSIL.getString(getKey()) + " " + (getIdxInPart() + 1);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }
    }

    public SChanel() {
        // A chanel built without an identity is CHANEL1.
        this(ChanelID.CHANEL1);
    }

    public SChanel(ChanelID chanelID) {
        super();
        // These defaults (1ooN, "S", trip limit 1, CCF off, beta 2 %, beta DD 0 %) must match the
        // defaults of readExternalXML. Otherwise a file without an attribute loads differently
        // from a new chanel.
        setProperty(PROP_CHANELID, chanelID);
        setProperty(PROP_CONFIG_K, new CvtLong(1L));
        setProperty(PROP_SORD, "S");
        setProperty(PROP_TRIP_LIMIT, new CvtLong(1L));
        setProperty(PROP_ACTIVATE_CCF, new CvtBool(false));
        setProperty(PROP_BETA, new CvtFloat(2.0));
        setProperty(PROP_BETA_DD, new CvtFloat(0.0));
        setProperty(PROP_BETA2, new CvtFloat(2.0));
        setProperty(PROP_BETA2_DD, new CvtFloat(0.0));
        setProperty(PROP_BOOLREF, new FormatLogicals(""));
    }

    @Override
    public SChanel clone() {
        // The identity is set first, then copy brings over all the properties of this chanel.
        SChanel clone = new SChanel((ChanelID) getProperty(PROP_CHANELID));
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType() {
        return 503;
    }

    @Override
    public String getIdXML() {
        return ID_XML;
    }

    @Override
    public SPart getParent() {
        return (SPart) _parent;
    }

    /** @return the part of the chanel, SENSORS when it has no part yet */
    public SPart.PartID getPartID() {
        SPart part = getParent();
        // A chanel not yet placed in a part counts as a sensors chanel, so isForSensors is true
        // for it.
        return (part == null) ? SPart.PartID.SENSORS : (SPart.PartID) part.getProperty(SPart.PROP_PART_PARTID);
    }

    public boolean isForSensors() {
        return getPartID() == SPart.PartID.SENSORS;
    }

    public boolean isForSolver() {
        return getPartID() == SPart.PartID.SOLVERS;
    }

    public boolean isForActuators() {
        return getPartID() == SPart.PartID.ACTUATORS;
    }

    /**
     * @return the code of the chanel: the prefix of its part followed by its rank ("S2", "A1")
     */
    @Override
    public String getCode() {
        ChanelID id = (ChanelID) getProperty(PROP_CHANELID);
        return getPartID().getCodePrefix() + (id.getIdxInPart() + 1);
    }

    @Override
    public String getVariableName() {
        // The name is built from the parent's, so a chanel not yet placed has an empty name.
        if (_parent == null) {
            return "";
        }
        // For example, the second chanel of a part named "P" is "P_CHANEL2". It is built from
        // name(), not from the rank.
        return _parent.getVariableName() + "_" + ((ChanelID) getProperty(PROP_CHANELID)).name();
    }

    @Override
    public String getUserUnderstandableName() {
        StringBuilder sb = new StringBuilder();
        if (getParent() != null) {
            sb.append(getParent().getUserUnderstandableName()).append(" - ");
        }
        sb.append(((ChanelID) getProperty(PROP_CHANELID)).getDesc());
        return sb.toString();
    }

    @Override
    public int getMaxSonsNumber() {
        // The solvers chanel holds a single son.
        if (isForSolver()) {
            return 1;
        }
        // a sensors chanel holds the sensors, an actuators chanel the groups of actuators
        return isForSensors() ? SPart.MAX_NUMBER_OF_CHANEL_IN_ACTU_PART : SComponentGroup.GroupID.values().length;
    }

    // ==========================================================================
    // Configuration and trip limit
    // ==========================================================================

    @Override
    protected int getK() {
        Object k = getTrueProperty(PROP_CONFIG_K);
        // A missing or non-numeric k counts as 1.
        return (k instanceof CvtNumber) ? ((CvtNumber) k).Int() : 1;
    }

    /**
     * @return the configuration of the chanel ("2oo3")
     */
    @Override
    public String getConfiguration() {
        // For example, k = 2 with three sons gives "2oo3".
        return getK() + "oo" + getTrueSonsCount();
    }

    /**
     * @return the configuration, followed by the trip mode for a chanel of sensors ("2oo3 S")
     */
    public String getFullConfiguration() {
        StringBuilder sb = new StringBuilder(getConfiguration());
        if (isForSensors()) {
            sb.append(' ').append(getDisplayableConfigType((String) getTrueProperty(PROP_SORD)));
        }
        return sb.toString();
    }

    /**
     * @param sord the trip mode of a chanel of sensors ("S", "D" or "M")
     * @return its text in the configurations shown to the user
     */
    public static String getDisplayableConfigType(String sord) {
        // A null trip mode gives an empty text.
        return (sord == null) ? "" : sord;
    }

    /**
     * Gives the number of sensors whose spurious trips trip the chanel.
     *
     * @param n number of sensors
     * @param k vote of the chanel (k out of n)
     * @param sord trip mode ("S" or "D")
     * @param isUniqueFunction true when the sensors take part in one single function
     * @return k for "S", n-k+1 for "D", 1 for a single function
     */
    public static int getExpectedTripLimit(int n, int k, String sord, boolean isUniqueFunction) {
        // With a single function, the trip limit is 1 whatever n and k are.
        if (isUniqueFunction) {
            return 1;
        }
        // For example, with n = 3 and k = 2, "S" and "D" both give 2. With n = 4 and k = 1, "S"
        // gives 1 and "D" gives 4. The result is clamped to [0, n], so k > n gives n.
        int limit = "D".equals(sord) ? (n - k + 1) : k;
        return Math.max(0, Math.min(limit, n));
    }

    /**
     * @return the trip limit expected by the configuration of the chanel (the one chosen by the
     *         user for "M")
     */
    public int getExpectedTripLimit() {
        String sord = (String) getTrueProperty(PROP_SORD);
        // The limit chosen by the user is not clamped to the number of sons; a non-numeric value
        // counts as 1.
        if ("M".equals(sord)) {
            Object limit = getTrueProperty(PROP_TRIP_LIMIT);
            return (limit instanceof CvtNumber) ? ((CvtNumber) limit).Int() : 1;
        }
        return getExpectedTripLimit(getTrueSonsCount(), getK(), sord, isTrueProperty(PROP_UNIQUE_FUNCTION));
    }

    // ==========================================================================
    // CCF
    // ==========================================================================

    @Override
    public CCFGroupTypes[] getCCFGroupTypes() {
        // The solvers part has no CCF groups. The actuators part adds the SUB groups, which are
        // those between the secondary actuators.
        switch (getPartID()) {
        case SENSORS:
            return new CCFGroupTypes[] { CCFGroupTypes.CCF_CHAN_DD, CCFGroupTypes.CCF_CHAN_DU, CCFGroupTypes.CCF_CHAN_DU_PARTIAL,
                    CCFGroupTypes.CCF_CHAN_DU_NEVER_DETECTED };
        case ACTUATORS:
            return new CCFGroupTypes[] { CCFGroupTypes.CCF_CHAN_DD, CCFGroupTypes.CCF_CHAN_DU, CCFGroupTypes.CCF_CHAN_DU_PARTIAL,
                    CCFGroupTypes.CCF_CHAN_DU_NEVER_DETECTED, CCFGroupTypes.CCF_CHAN_DD_SUB, CCFGroupTypes.CCF_CHAN_DU_SUB,
                    CCFGroupTypes.CCF_CHAN_DU_SUB_PARTIAL, CCFGroupTypes.CCF_CHAN_DU_SUB_NEVER_DETECTED };
        default:
            return new CCFGroupTypes[0];
        }
    }

    /**
     * @param detected true for the factor of the detected dangerous failures
     * @return the beta factor (ratio) between the components of the chanel (between the primary
     *         actuators of the groups for an actuators chanel), 0 when the CCF are not activated
     *         or the chanel has a single son
     */
    public double getEffectiveBeta1(boolean detected) {
        // Beta is given in % and returned as a ratio: 2.0 gives 0.02.
        if (getTrueSonsCount() < 2 || !isTrueProperty(PROP_ACTIVATE_CCF)) {
            return 0.0;
        }
        return getPercent(detected ? PROP_BETA_DD : PROP_BETA) / 100.0;
    }

    /**
     * @param detected true for the factor of the detected dangerous failures
     * @return the beta factor (ratio) between the secondary actuators of the chanel, 0 when the
     *         CCF are not activated or there are less than two secondary actuators
     */
    public double getEffectiveBeta2(boolean detected) {
        if (!isTrueProperty(PROP_ACTIVATE_CCF)) {
            return 0.0;
        }
        int nbSec = 0;
        // The secondary actuators are counted among all the components under the chanel, not among
        // its direct sons.
        for (SLogComponent comp : getAllComponentsRec(true)) {
            if (comp instanceof SLogComponentSecActuator) {
                nbSec++;
            }
        }
        if (nbSec < 2) {
            return 0.0;
        }
        return getPercent(detected ? PROP_BETA2_DD : PROP_BETA2) / 100.0;
    }

    private double getPercent(String key) {
        Object val = getTrueProperty(key);
        // A missing or non-numeric value counts as 0.
        return (val instanceof CvtNumber) ? ((CvtNumber) val).Float() : 0.0;
    }

    // ==========================================================================
    // DAG
    // ==========================================================================

    private void printVote(Appendable wr, int k, List<String> operands) throws IOException {
        int n = operands.size();
        // An unreachable vote (no operand, k <= 0 or k > n) is written as the constant 0, so it is
        // never true.
        if (n == 0 || k <= 0 || k > n) {
            wr.append("0");
        } else if (n == 1) {
            wr.append(operands.get(0));
        } else if (k == 1) {
            wr.append("(").append(String.join(" | ", operands)).append(")");
        } else if (k == n) {
            wr.append("(").append(String.join(" & ", operands)).append(")");
        } else {
            wr.append("@(").append(String.valueOf(k)).append(",[").append(String.join(", ", operands)).append("])");
        }
    }

    /**
     * @return the number of failed sons that makes the chanel fail
     */
    private int getKDisfunctional() {
        int n = getTrueSonsCount();
        // With "D", k dangerous failures make the chanel fail. "S", "M" and the other parts need
        // n-k+1: a 2oo3 fails on 2 failures, a 1oo3 on 3.
        if (isForSensors() && "D".equals(getTrueProperty(PROP_SORD))) {
            return getK();
        }
        return n - getK() + 1;
    }

    private void printDAG(Appendable wrForm) throws IOException {
        List<String> sons = new java.util.ArrayList<>();
        // The operands follow the order of the sons.
        for (int i = 0; i < getTrueSonsCount(); i++) {
            sons.add(getDagVariableAt(i).getVariableName());
        }
        wrForm.append(getVariableName()).append(" := ");
        printVote(wrForm, getKDisfunctional(), sons);
        wrForm.append(";\n");
    }

    @Override
    public void printDAG(Appendable wrForm, Appendable wrLaw, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
            OptionsToolsInterface opts) throws IOException {
        // The chanel's equation is built only from the votes of its sons, so the evaluation
        // arguments are not used.
        printDAG(wrForm);
    }

    @Override
    public void printDAGModeComponent(Appendable wrForm) throws IOException {
        printDAG(wrForm);
    }

    /**
     * The chanel trips spuriously when the expected trip limit of its sons trip spuriously (a
     * sensors chanel), when one of its sons trips (other chanels), when all do for a single function.
     */
    @Override
    public void printSpuriousDag(Appendable wrForm, EvaluateHelper evaluator) throws IOException {
        List<String> sons = new java.util.ArrayList<>();
        int n = getTrueSonsCount();
        for (int i = 0; i < n; i++) {
            sons.add(getSpuriousValueAt(i));
        }
        wrForm.append(getSpuriousVarName()).append(" := ");
        // A single function trips only when all n sons trip. A sensors chanel trips on its
        // expected trip limit, and other chanels on any one son. A trip limit of 0 or above n
        // gives 0, so the chanel never trips spuriously.
        if (isTrueProperty(PROP_UNIQUE_FUNCTION)) {
            printVote(wrForm, n, sons);
        } else if (isForSensors()) {
            printVote(wrForm, getExpectedTripLimit(), sons);
        } else {
            printVote(wrForm, 1, sons);
        }
        wrForm.append(";\n");
    }

    // ==========================================================================
    // References
    // ==========================================================================

    @Override
    public boolean canBeRef(WithBooleanReference withBoolRef) {
        // A chanel may not reference itself.
        return withBoolRef != this;
    }

    @Override
    public Icon getDisplayedIcon() {
        return null;
    }

    @Override
    public BooleanReference getBooleanReference() {
        return BooleanReferenceUtils.getBooleanReference(this);
    }

    @Override
    public boolean isReferenceAllowed(StringBuffer msg) {
        return isReferenceAllowed(this, msg);
    }

    @Override
    public boolean isReferenceSameTypeAllowed(BooleanReference ref) {
        return true;
    }

    @Override
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        // The chanel is added to chain before any test, so chain holds the path walked even when
        // the result is false.
        chain.add(this);
        if (this == possibleParent) {
            return true;
        }
        return BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain);
    }

    /* Implementation WithPluginDefine */
    @Override
    public Command updateFromPlugin(GRIFMessages msgs) {
        // The plugin is given the current k and number of sons.
        return LogicalDefinePlugin.updateValues(this, msgs, getK(), getTrueSonsCount());
    }

    @Override
    public boolean isLockedByPlugin(String propKey) {
        return LogicalDefinePlugin.isUsedByPlugin(this, propKey);
    }

    @Override
    public boolean canBeDefinedByPlugin() {
        return true;
    }

    // ==========================================================================
    // Checks
    // ==========================================================================

    /**
     * As for the parts and the groups, a chanel is checked on its reference, its sons and its
     * parameters: it has no name of its own to check (it is named after its rank in its part).
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = BooleanReferenceUtils.isCorrectReference(this, mess);
        int n = getTrueSonsCount();
        if (n == 0) {
            GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_SONS_LIST_NOT_NULL", getVariableName()));
            result = false;
        }
        int k = getK();
        // k is only checked when there are sons, so an empty chanel gets a single error.
        if (n > 0 && (k < 1 || k > n)) {
            GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString("DLG_ARCH_CFG_CONFIG_OF_SENSORS") + " : "
                    + ResSIL.getString("VERIFY_GLOBAL_VALUE_ERROR") + " " + k + "oo" + n);
            result = false;
        }
        // The CCF check gets the effective ratio, which is 0 when the CCF are off or there is a
        // single son.
        if (!CCFVerificationUtil.isCorrect(this, opts, mess, getEffectiveBeta1(false))) {
            result = false;
        }
        if (!PluginLogProps.isCorrect(mess, opts, this)) {
            result = false;
        }
        if (isTrueProperty(PROP_ACTIVATE_CCF)) {
            // The non short-circuit & runs every check, so all messages are logged even after a
            // failure.
            result = isCorrectMixedTest(mess, opts) & result;
            result = isCorrectBeta(mess, opts, PROP_BETA, "DLG_ARCH_CFG_BETA_SENSORS") & result;
            result = isCorrectBeta(mess, opts, PROP_BETA_DD, "DLG_ARCH_CFG_BETA_SENSORS") & result;
            if (isForActuators()) {
                result = isCorrectBeta(mess, opts, PROP_BETA2, "DLG_ARCH_CFG_BETA_ACTUS_SEC") & result;
                result = isCorrectBeta(mess, opts, PROP_BETA2_DD, "DLG_ARCH_CFG_BETA_ACTUS_SEC") & result;
            }
            // This is only a warning and does not change the result.
            if (isForSensors() && "S".equals(getTrueProperty(PROP_SORD)) && getPercent(PROP_BETA_DD) != 0.0) {
                GRIFMessageLog.addLogicalWarning(mess, this, ResSIL.getString("VERIFY_CHANEL_S_SENSORS_WITH_BETA_DD"));
            }
        }
        return result;
    }

    // ==========================================================================
    // Formulas and XML
    // ==========================================================================

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        FormatLogicals ref = getFLProperty(PROP_BOOLREF);
        // A chanel without a reference formula adds nothing to the compiler.
        if (ref != null) {
            lfc.action(ref);
        }
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        writeEnumPropertyXML(out, PROP_CHANELID);
        writePropertyXML(out, PROP_CONFIG_K);
        writeStringPropertyXML(out, PROP_SORD, false);
        writePropertyXML(out, PROP_TRIP_LIMIT);
        writePropertyXML(out, PROP_ACTIVATE_CCF);
        writePropertyXML(out, PROP_BETA);
        writePropertyXML(out, PROP_BETA_DD);
        writePropertyXML(out, PROP_BETA2);
        writePropertyXML(out, PROP_BETA2_DD);
        // The plugin attributes are tied to the beta property.
        PluginLogProps.writeAttributXML(out, this, PROP_BETA);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readEnumPropertyXML(attMap, helper, PROP_CHANELID, ChanelID.class);
        // The defaults must stay the same as those of the constructor.
        readLongPropertyXML(attMap, helper, PROP_CONFIG_K, 1L);
        readStringPropertyXML(attMap, helper, PROP_SORD, false, "S");
        readLongPropertyXML(attMap, helper, PROP_TRIP_LIMIT, 1L);
        readBoolPropertyXML(attMap, helper, PROP_ACTIVATE_CCF, false);
        readFloatPropertyXML(attMap, helper, PROP_BETA, 2.0);
        readFloatPropertyXML(attMap, helper, PROP_BETA_DD, 0.0);
        readFloatPropertyXML(attMap, helper, PROP_BETA2, 2.0);
        readFloatPropertyXML(attMap, helper, PROP_BETA2_DD, 0.0);
        PluginLogProps.readExternalXML(attMap, helper, this, PROP_BETA);
    }

    @Override
    protected void writeXMLContent(IndentWriter out) throws IOException {
        writeFLRessource(out, PROP_BOOLREF);
        PluginLogProps.writeContentXML(out, this);
        super.writeXMLContent(out);
    }
}
