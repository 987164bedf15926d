/*
 * Models one part of a safety function, sensors, solvers or actuators, whose sons are chanels and
 * whose settings live in typed properties: the role, a k value or a manual boolean expression,
 * common cause factors and an optional specific standard. Validation, XML reading and writing, and
 * formula generation all read these same properties, so a value set in the constructor or read
 * from XML changes every later output. The failure and spurious formulas express the part either
 * as its single chanel, as the compiled manual expression, or as a vote over the chanels. SIL, HFT
 * and PFD/PFH figures are delegated to SILComputationUtils with the owning document.
 */
package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.CCFGroupTypes;
import Bool.Parsing.ExpressionParser;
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
import SIL.Util.SChanelExpressionCompiler;
import SIL.Util.SILComputationUtils;
import SIL.Util.StandardIEC;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Part for a source object of Type SIF
 */
public class SPart extends SLogWithSons implements BooleanReference,
        WithBooleanReference, WithPluginDefine {

    /**
     * Property related to common cause failure for sons of the part
     */
    public static final String PROP_PART_ACTIVATE_CCF = "ccfactivate";

    /**
     * Property related to common cause failure for sons of the part
     */
    public static final String PROP_PART_BETA_INTER_CHANEL = "beta";

    /**
     * Property related to common cause failure for sons of the part
     */
    public static final String PROP_PART_BETA_DD_INTER_CHANEL = "betaDD";

    /**
     * Property to tag cgf mode active ,manual otherwise assist.
     */
    public static final String PROP_PART_ACTIVATE_CONFIG_MANUAL = "cgfmanualactivate";

    /**
     * Property to tag to define k. eg "seuil" logique for voting
     */
    public static final String PROP_PART_CONFIG_K = "cgfk";

    /**
     * Property to tag cgf boolean configuration syntax
     */
    public static final String PROP_PART_CONFIG_MANUAL = "cgfmanual";

    /**
     * Property class type to know identity of the part
     */
    public static final String PROP_PART_PARTID = "partid";

    /**
     * Property to tag part->cgf ,if user activate use specific norme.
     */
    public static final String PROP_PART_ACTIVATE_SPECIFIC_NORME = "cgfspecificnormeactivate";
    /**
     * Property holding the specific norme of the part
     */
    public static final String PROP_PART_SPECIFIC_NORME = "cgfspecificnorme";

    /**
     * Son limit that getMaxSonsNumber returns for actuator parts.
     */
    public static final int MAX_NUMBER_OF_CHANEL_IN_SENSOR_PART = 16;

    /**
     * Son limit that getMaxSonsNumber returns for sensor and solver parts alike, since only
     * ACTUATORS is tested there.
     */
    public static final int MAX_NUMBER_OF_CHANEL_IN_ACTU_PART = 24;

    /**
     * Role of a part, stored as the PROP_PART_PARTID property value. It drives getCode,
     * getVariableName, the CCF groups offered and the son limit.
     */
    public enum PartID implements EnumWithDesc {
        SENSORS("DLG_SIL_SENSORS", "DLG_SIL_SENSORS_PREFIX", "S"), SOLVERS(
                "DLG_SIL_SOLVERS", "DLG_SIL_SOLVER_PREFIX", "SOLVER"), ACTUATORS(
                        "DLG_SIL_ACTUATORS", "DLG_SIL_ACTUATORS_PREFIX", "A");

        /**
         * Resource keys for the displayed title and prefix, and a short code prefix that is used
         * as is.
         */
        private String _keyTitle;
        private String _keyPrefix;
        private String _codePrefix;

        /**
         * The second constructor argument is stored as the prefix key that getDescPrefix resolves.
         */
        private PartID(String keyTitle, String keyPalette, String codePrefix) {
            _keyTitle = keyTitle;
            _keyPrefix = keyPalette;
            _codePrefix = codePrefix;
        }

        public String getKey() {
            return _keyTitle;
        }

        public String getCodePrefix() {
            return _codePrefix;
        }

        @Override
        public String getDesc() {
            // The key is resolved through ResCvt on each call, so the text follows whichever
            // resources are loaded at that time.
            return ResCvt.getString(_keyTitle);
        }

        public String getDescPrefix() {
            return ResCvt.getString(_keyPrefix);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return PartID.values();
        }
    }

    /**
     * Shown to the user in place of a SIL or HFT value of -1, meaning not computed or not
     * computable.
     */
    public static final String UNDEF = "N/A";

    /**
     * XML identifier of the part, used for cloning and xml; must not be null.
     */
    public static final String ID_XML = "PART";

    /**
     * Defaults the role to ACTUATORS; readExternalXML overwrites the role when the XML carries
     * one.
     */
    public SPart() {
        this(PartID.ACTUATORS);
    }

    /**
     * Every property the other methods cast is given a typed default here, so getTrueProperty
     * casts do not meet null on a fresh part. The betas are percentages: 2.0 becomes 0.02 in
     * getEffectiveBeta.
     */
    public SPart(PartID partNameID) {
        super();
        setProperty(PROP_PART_PARTID, partNameID);
        setProperty(PROP_PART_CONFIG_K, new CvtLong(1L));
        setProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL, new CvtBool(false));
        setProperty(PROP_PART_CONFIG_MANUAL, "");
        setProperty(PROP_PART_ACTIVATE_CCF, new CvtBool(false));
        setProperty(PROP_PART_BETA_INTER_CHANEL, new CvtFloat(2.0));
        setProperty(PROP_PART_BETA_DD_INTER_CHANEL, new CvtFloat(0.0));
        setProperty(PROP_PART_ACTIVATE_SPECIFIC_NORME, new CvtBool(false));
        setProperty(PROP_PART_SPECIFIC_NORME, StandardIEC.IEC.IEC_61511_2016);
        setProperty("ObservedCuts", new CvtBool(true));
    }

    @Override
    public int getDataType() {
        return 502;
    }

    @Override
    public String getCode() {
        // The enum constant name, for example "SENSORS", not the localized description.
        return ((PartID) getProperty(PROP_PART_PARTID)).name();
    }

    @Override
    public List<SChanel> getSons() {
        // The cast is unchecked; a son that is not an SChanel only fails when an element is read
        // as one.
        return (List<SChanel>) super.getSons();
    }

    @Override
    public SPart clone() {
        // The clone is built with the same role so that its constructor defaults match, and copy
        // then brings over this part's state.
        SPart clone = new SPart(
                (PartID) SPart.this.getProperty(PROP_PART_PARTID));
        clone.copy(this);
        return clone;
    }

    public boolean isForSensors() {
        return getProperty(PROP_PART_PARTID) == PartID.SENSORS;
    }

    public boolean isForSolver() {
        return getProperty(PROP_PART_PARTID) == PartID.SOLVERS;
    }

    public boolean isForActuators() {
        return getProperty(PROP_PART_PARTID) == PartID.ACTUATORS;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        // Beyond the inherited compilation, the optional "Boolref" formatted logical is also
        // compiled; a part without it is skipped silently.
        FormatLogicals ref = getFLProperty("Boolref");
        if (ref != null) {
            lfc.action(ref);
        }
    }

    @Override
    public SSIF getParent() {
        return (SSIF) _parent;
    }

    @Override
    public String getVariableName() {
        // Without a parent the error is logged and an empty name is returned, so any formula built
        // from it starts with an empty identifier.
        if (_parent == null) {
            Loggeur.log(Loggeur.SEVERE, "SPart with no parent");
            return "";
        }
        // Parent name plus role, for example a parent named "F1" gives "F1_SENSORS".
        return _parent.getVariableName() + "_"
                + ((PartID) getProperty(PROP_PART_PARTID)).name();
    }

    public int getMaxSILOfArchitecture() {
        return SILComputationUtils.getMaxSILOfArchitecture(_doc, this);
    }

    public String getMaxSILOfArchitectureTxt() {
        int maxArch = getMaxSILOfArchitecture();
        return getDisplayValueForUser(maxArch, false);
    }

    public int getHFT() {
        return SILComputationUtils.getHFT(_doc, this);
    }

    public String getHFTTxt() {
        int hft = getHFT();
        return getDisplayValueForUser(hft, true);
    }

    /**
     * -1 maps to "N/A" and Integer.MAX_VALUE to "4+" for HFT or "4" for SIL. Any other value is
     * printed as is, for example 2 gives "2".
     */
    private String getDisplayValueForUser(int val, boolean forHFT) {
        if (val == -1) {
            return SPart.UNDEF;
        }
        if (val == Integer.MAX_VALUE) {
            if (forHFT) {
                return "4+";
            } else {
                return "4";
            }
        }
        return String.valueOf(val);
    }

    public int getMaxSILFromPFD() {
        return SILComputationUtils.getMaxSILFromPFD(_doc, this);
    }

    public int getMaxSILFromPFH() {
        return SILComputationUtils.getMaxSILFromPFH(_doc, this);
    }

    /**
     * @return - 1 if not yet calculated or computed or with problem
     */
    public int getAchievedSILPFD() {
        // An architecture limit of -1 is treated as 4, so only the PFD value limits the result.
        // Example: architecture 3 and PFD 2 give 2, architecture -1 and PFD 3 give 3, and a PFD of
        // -1 gives -1.
        int maxArchi = getMaxSILOfArchitecture();
        return Math.min(maxArchi != -1 ? maxArchi : 4,
                getMaxSILFromPFD());
    }

    /**
     * @return - 1 if not yet calculated or computed or with problem
     */
    public int getAchievedSILPFH() {
        // Same rule as getAchievedSILPFD, using the PFH limit.
        int maxArchi = getMaxSILOfArchitecture();
        return Math.min(maxArchi != -1 ? maxArchi : 4,
                getMaxSILFromPFH());
    }

    /**
     * Display form for the graph. A manual expression is replaced by a resource text once there
     * are more than 5 sons, and otherwise padded with two spaces on each side. The vote form is k,
     * "oo", then the son count, for example k=2 with 3 sons gives "2oo3".
     */
    public String getGraphConfiguration() {
        StringBuilder sb = new StringBuilder();
        List<SChanel> chanels = getSons();
        int nbSons = chanels.size();
        if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL))
                .Bool()) {
            if (nbSons > 5) {
                sb.append(ResSIL.getString("DLG_SIF_CONFIG_MANUAL"));
            } else {
                sb.append("  ");
                sb.append(getTrueProperty(PROP_PART_CONFIG_MANUAL));
                sb.append("  ");
            }
        } else {
            sb.append(getTrueProperty(PROP_PART_CONFIG_K));
            sb.append("oo");
            sb.append(nbSons);
        }
        return sb.toString();
    }

    @Override
    public String getConfiguration() {
        // Same choice as getGraphConfiguration, but the manual expression is returned whole,
        // whatever the son count.
        List<SChanel> chanels = getSons();
        StringBuilder sb = new StringBuilder();
        int nbSons = chanels.size();

        if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL))
                .Bool()) {
            sb.append(getTrueProperty(PROP_PART_CONFIG_MANUAL));
        } else {
            sb.append(getTrueProperty(PROP_PART_CONFIG_K));
            sb.append("oo");
            sb.append(nbSons);
        }
        return sb.toString();
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // Checks run one after another without stopping, so every problem is added to mess; result
        // only turns false.
        boolean result = BooleanReferenceUtils.isCorrectReference(this, mess);
        List<SChanel> chanels = getSons();
        // A part with no chanels is reported, but the remaining checks still run on it.
        if (chanels.size() == 0) {
            GRIFMessageLog.addLogicalError(mess, this, ResCvt
                    .msgFormat("VERIFY_SONS_LIST_NOT_NULL", getVariableName()));
            result = false;
        }
        /* check cfg brute */
        if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL))
                .Bool()) {
            // A non-empty manual expression is parsed with the shared compiler, after init binds
            // it to this part. Any parser errors are copied into mess.
            String conf = (String) getTrueProperty(PROP_PART_CONFIG_MANUAL);
            if (conf.isEmpty()) {
                GRIFMessageLog.addLogicalError(mess, this,
                        ResSIL.getString("DLG_SIF_CONFIG_MANUAL_EMPTY"));
                result = false;
            } else {
                SChanelExpressionCompiler compiler = getCfgManualCompiler();
                compiler.action(new FormatLogicals(conf));
                ExpressionParser parser = compiler.getExpressionParser();
                if (parser.withError()) {
                    GRIFMessageLog.addLogicalError(mess, this,
                            parser.getErrors());
                    result = false;
                }
            }
        }
        //specific norme
        if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_SPECIFIC_NORME))
                .Bool()) {
            String conf = ((StandardIEC.IEC) getTrueProperty(PROP_PART_SPECIFIC_NORME)).name();
            if (conf.isEmpty()) {
                GRIFMessageLog.addLogicalError(mess, this,
                        ResSIL.getString("DLG_SIF_CONFIG_MANUAL_EMPTY"));
                result = false;
            }
        }
        // The CCF check receives the dangerous-undetected beta, which is 0 when CCF is off or
        // there is a single chanel.
        if (!CCFVerificationUtil.isCorrect(this, opts, mess,
                getEffectiveBeta(false))) {
            result = false;
        }

        if (!PluginLogProps.isCorrect(mess, opts, this)) {
            result = false;
        }

        // The non-short-circuit & makes each of the three checks run and log its messages even
        // after an earlier one has failed.
        if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CCF)).Bool()) {
            result = isCorrectMixedTest(mess, opts) & result;
            result = isCorrectBeta(mess, opts, PROP_PART_BETA_INTER_CHANEL,
                    "DLG_ARCH_CFG_BETA_INTER_CHANEL") & result;
            result = isCorrectBeta(mess, opts, PROP_PART_BETA_DD_INTER_CHANEL,
                    "DLG_ARCH_CFG_BETA_INTER_CHANEL") & result;
        }
        return result;
    }

    @Override
    public String getIdXML() {
        return ID_XML;
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper)
            throws SAXParseException {
        // The role, CCF flag, k and both betas are read for every file, with betaDD falling back
        // to 0.0 when absent. The manual configuration and specific standard are only read from
        // DTD version 8 on, so older files keep the constructor defaults.
        super.readExternalXML(attMap, helper);
        readEnumPropertyXML(attMap, helper, PROP_PART_PARTID, PartID.class);
        readBoolPropertyXML(attMap, helper, PROP_PART_ACTIVATE_CCF);
        readLongPropertyXML(attMap, helper, PROP_PART_CONFIG_K);
        readFloatPropertyXML(attMap, helper, PROP_PART_BETA_INTER_CHANEL);
        readFloatPropertyXML(attMap, helper, PROP_PART_BETA_DD_INTER_CHANEL,
                0.0d);
        PluginLogProps.readExternalXML(attMap, helper, this,
                PROP_PART_BETA_INTER_CHANEL);
        if (helper.getBaseDtdVersion() >= 8) {
            readBoolPropertyXML(attMap, helper,
                    PROP_PART_ACTIVATE_CONFIG_MANUAL);
            readStringPropertyXML(attMap, helper, PROP_PART_CONFIG_MANUAL,
                    false);
            readBoolPropertyXML(attMap, helper,
                    PROP_PART_ACTIVATE_SPECIFIC_NORME, false);
            readEnumPropertyXML(attMap, helper, PROP_PART_SPECIFIC_NORME,
                    StandardIEC.IEC.class, StandardIEC.IEC.IEC_61511_2016);
        }
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        // All properties are written regardless of the version they were introduced in, so a file
        // saved again carries the newer attributes.
        super.writeAttributXML(out);
        writeEnumPropertyXML(out, PROP_PART_PARTID);
        writePropertyXML(out, PROP_PART_ACTIVATE_CCF);
        writePropertyXML(out, PROP_PART_CONFIG_K);
        writePropertyXML(out, PROP_PART_BETA_INTER_CHANEL);
        writePropertyXML(out, PROP_PART_BETA_DD_INTER_CHANEL);
        writePropertyXML(out, PROP_PART_ACTIVATE_CONFIG_MANUAL);
        writeStringPropertyXML(out, PROP_PART_CONFIG_MANUAL, false);
        writePropertyXML(out, PROP_PART_ACTIVATE_SPECIFIC_NORME);
        writeEnumPropertyXML(out, PROP_PART_SPECIFIC_NORME);
        PluginLogProps.writeAttributXML(out, this,
                PROP_PART_BETA_INTER_CHANEL);
    }

    @Override
    protected void writeXMLContent(IndentWriter out) throws IOException {
        // The "Boolref" resource and the plugin content are written before the inherited content.
        writeFLRessource(out, "Boolref");
        PluginLogProps.writeContentXML(out, this);
        super.writeXMLContent(out);
    }

    /**
     * Shared by every SPart. getCfgManualCompiler re-initialises it for the calling part on each
     * call, so a returned instance is only bound to that part until the next call from any part.
     */
    private static SChanelExpressionCompiler _dataCfgManual = null;

    /**
     * Created once on first use, then rebound on each call to this part's document logical manager
     * and to this part.
     */
    public SChanelExpressionCompiler getCfgManualCompiler() {
        if (_dataCfgManual == null) {
            _dataCfgManual = new SChanelExpressionCompiler();
        }
        _dataCfgManual.init(_doc.getLogicalManager(), this);
        return _dataCfgManual;
    }

    /**
     * Writes the failure formula of the part: the single chanel, the manual
     * configuration, or a k-out-of-n vote over the chanels.
     */
    private void printDAG(Appendable wrForm, Appendable wrLaw,
            boolean modeComponent) throws IOException {
        // One son gives its name directly; manual mode gives the compiled failure formula.
        // Otherwise a vote "@( m,[c1, c2, ...] )" is written, where m is the number of failed
        // chanels. Example: k=2 with 3 sons writes "NAME := (@( 2,[c1, c2, c3] ) );\n".
        int nb = getSonsCount();
        wrForm.append(getVariableName());
        wrForm.append(" := (");
        if (nb == 1) {
            wrForm.append(getSonAt(0).getVariableName());
        } else if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL))
                .Bool()) {
            String code = (String) getTrueProperty(PROP_PART_CONFIG_MANUAL);
            String failureFormula = SChanelExpressionCompiler.getFailureFormulaFromcode(code, this);
            wrForm.append(failureFormula);
        } else {
            wrForm.append("@( ");
            wrForm.append(String.valueOf(getKDisfunctional()));
            wrForm.append(",[");
            for (int i = 0; i < nb; i++) {
                if (i > 0) {
                    wrForm.append(", ");
                }
                wrForm.append(getSonAt(i).getVariableName());
            }
            wrForm.append("] )");
        }
        wrForm.append(" );\n");
    }

    @Override
    public void printSpuriousDag(Appendable formulaWriter, EvaluateHelper evaluator) throws IOException {
        // With the "uniqueFonction" property, the spurious values of all sons are joined with " &
        // ". Otherwise it follows printDAG's structure, but the vote uses k itself rather than n -
        // k + 1; for 2oo3 this writes "@( 2,[s1, s2, s3] )".
        int nb = getSonsCount();

        formulaWriter.append(getSpuriousVarName());
        formulaWriter.append(" := (");
        if (getBoolProperty("uniqueFonction")) {
            for (int i = 0; i < nb; i++) {
                if (i > 0) {
                    formulaWriter.append(" & ");
                }
                formulaWriter.append(getSpuriousValueAt(i));
            }
        } else if (nb == 1) {
            formulaWriter.append(getSpuriousValueAt(0));
        } else if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL)).Bool()) {
            String code = (String) getTrueProperty(PROP_PART_CONFIG_MANUAL);
            String spuriousFormula = SChanelExpressionCompiler.getSpuriousFormulaFromcode(code, this);
            formulaWriter.append(spuriousFormula);
        } else {
            formulaWriter.append("@( ");
            formulaWriter.append(getTrueProperty(PROP_PART_CONFIG_K).toString());
            formulaWriter.append(",[");
            for (int i = 0; i < nb; i++) {
                if (i > 0) {
                    formulaWriter.append(", ");
                }
                formulaWriter.append(getSpuriousValueAt(i));
            }
            formulaWriter.append("] )");
        }
        formulaWriter.append(" );\n");
    }

    @Override
    public CCFGroupTypes[] getCCFGroupTypes() {
        // Solver parts offer no CCF groups; sensor and actuator parts offer the four part-level
        // DD/DU groups.
        PartID partID = (PartID) getProperty(SPart.PROP_PART_PARTID);
        if (partID == PartID.SOLVERS) {
            return new CCFGroupTypes[0];
        } else {
            return new CCFGroupTypes[]{CCFGroupTypes.CCF_PART_DD,
                CCFGroupTypes.CCF_PART_DU, CCFGroupTypes.CCF_PART_DU_PARTIAL,
                CCFGroupTypes.CCF_PART_DU_NEVER_DETECTED};
        }
    }

    @Override
    public void printDAG(Appendable wrForm, Appendable wrLaw,
            EvaluateHelper evaluator, boolean ttdb, EngineManager engine,
            OptionsToolsInterface opts) throws IOException {
        // The evaluator, engine, options and ttdb flag are not passed on; only the writers reach
        // the private printDAG.
        printDAG(wrForm, wrLaw, false);
    }

    @Override
    public void printDAGModeComponent(Appendable wrForm) throws IOException {
        // Component mode passes no law writer.
        printDAG(wrForm, null, true);
    }

    /**
     * @return number of failed chanels needed for the part to fail (n - k + 1)
     */
    private int getKDisfunctional() {
        // A part that works with k of n chanels fails once n - k + 1 have failed. Example: 2oo3
        // gives 3 - 2 + 1 = 2, and 1oo2 gives 2.
        return getTrueSonsCount() - ((CvtLong) getTrueProperty(PROP_PART_CONFIG_K)).Int() + 1;
    }

    /**
     * @param detected corresponding to the ddXX,(dd dangerous detected)
     * ,otherwise xx will be du(dangerous undetected)
     * @return beta corresponding to the Part object.Depends if user activate or
     * not the beta value.
     */
    public double getEffectiveBeta(boolean detected) {
        /* specific case : one chanel 0% */
        if (getTrueSonsCount() == 1) {
            return 0.0d;
        }
        CvtBool active = (CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CCF);
        if (!active.Bool()) {
            return 0.0d;
        }
        if (detected) {
            return ((CvtFloat) getTrueProperty(PROP_PART_BETA_DD_INTER_CHANEL)).Float()
                    / 100.0d;
        }
        return ((CvtFloat) getTrueProperty(PROP_PART_BETA_INTER_CHANEL)).Float()
                / 100.0d;
    }

    public int getMaxSonsNumber() {
        // Only actuators get the larger limit; sensors and solvers share the smaller one.
        if (getProperty(PROP_PART_PARTID) == PartID.ACTUATORS) {
            return MAX_NUMBER_OF_CHANEL_IN_ACTU_PART;
        } else {
            return MAX_NUMBER_OF_CHANEL_IN_SENSOR_PART;
        }
    }

    @Override
    public boolean canBeRef(WithBooleanReference withBoolRef) {
        // Any WithBooleanReference may refer to a part.
        return true;
    }

    @Override
    public Icon getDisplayedIcon() {
        return null;
    }

    @Override
    public String getUserUnderstandableName() {
        StringBuilder sb = new StringBuilder();
        SSIF sif = getSif();
        if (sif != null) {
            sb.append(sif.getUserUnderstandableName());
            sb.append(" - ");
        }
        sb.append(((PartID) getProperty(PROP_PART_PARTID)).getDesc());
        return sb.toString();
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

    /**
     * @return 0 when the configuration is manual, k otherwise
     */
    @Override
    protected int getK() {
        // Manual mode reports 0 because no single k applies; this value is what updateFromPlugin
        // passes on.
        if (((CvtBool) getTrueProperty(PROP_PART_ACTIVATE_CONFIG_MANUAL)).Bool()) {
            return 0;
        }
        return ((CvtLong) getTrueProperty(PROP_PART_CONFIG_K)).Int();
    }

    /**
     * @see LogicalDefinePlugin#updateValues(SLogWithSons, GRIFMessages, int, int)
     */
    @Override
    public Command updateFromPlugin(GRIFMessages msgs) {
        // The plugin receives the current k (0 in manual mode) and the true son count, and returns
        // the command it builds.
        return LogicalDefinePlugin.updateValues(this, msgs,
                getK(), getTrueSonsCount());
    }

    @Override
    public boolean isLockedByPlugin(String propKey) {
        // A property is locked when LogicalDefinePlugin reports it as used by a plugin for this
        // part.
        return LogicalDefinePlugin.isUsedByPlugin(this, propKey);
    }

    @Override
    public boolean canBeDefinedByPlugin() {
        return true;
    }
}
