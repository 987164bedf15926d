package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.FailureModeType;
import Bool.Doc.WithFailureMode;
import Bool.Law.ArlLawManager;
import Bool.WithBooleanReference;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Util.File.GrifDirectories;

import SIL.Res.ResSIL;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtUnit;
import Util.Math.TimeUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/**
 * Component of a SIF: a sensor, a primary or secondary actuator, or a logic solver.
 * <p>
 * A component is placed by its code ({@link SComponentCode}, "Code" property) and carries the
 * parameters of its failures: the rate lambda, the periodic tests (interval T1 and first test T0,
 * each with its unit), the repair time (MTTR), and the advanced parameters of the test law
 * (lambda*, gamma, pi, khi, sigma, omega). These give the laws of its failure modes
 * ({@link SLogFailureMode}, held in the "Logicals" list), which are the leaves of the DAG.
 * <p>
 * A component may be declared identical to another one ("IdenticalTo"): it then takes all the
 * parameters of that component, except its own ones ({@link #getOwnProperties()}); see
 * {@link #getTrueProperty(String)}. A component may also refer to a variable of another model
 * ("Boolref"), which then stands for it in the DAG.
 */
public abstract class SLogComponent extends LogSILBDDVariable
        implements BooleanReference, WithBooleanReference, WithFailureMode, WithSpuriousTrip {

    /** XML element of a component. */
    public static final String ID_XML = "sifcomp";

    /** Property holding the code of the component. */
    public static final String PROP_CODE = "Code";

    /** Property holding the failure modes of the component. */
    public static final String PROP_FAILURE_MODES = "Logicals";

    /**
     * Declared behaviour of a component on a failure it detects: S (the safety function acts, the
     * component goes to its safe state), F (the failure is only reported), NS (not specified).
     */
    public enum SifComponentDeterminatedChar implements EnumWithDesc {
        /**
         * The short key gives the one-letter form.
         */
        NS("DLG_SIFCOMP_DETCHAR_TYPE_NS", "DLG_SIFCOMP_DETCHAR_TYPE_NS_SHORT"),
        S("DLG_SIFCOMP_DETCHAR_TYPE_S", "DLG_SIFCOMP_DETCHAR_TYPE_S_SHORT"),
        F("DLG_SIFCOMP_DETCHAR_TYPE_F", "DLG_SIFCOMP_DETCHAR_TYPE_F_SHORT");

        private final String _key;
        private final String _keyShort;

        private SifComponentDeterminatedChar(String key, String keyShort) {
            _key = key;
            _keyShort = keyShort;
        }

        @Override
        public String getDesc() {
            return ResSIL.getString(_key);
        }

        /** @return the short description (one letter) */
        public String getShortDesc() {
            return ResSIL.getString(_keyShort);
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
     * Creates a component.
     *
     * @param componentCode its place in the SIF, null for a component out of a SIF (database)
     */
    public SLogComponent(SComponentCode componentCode) {
        super();
        setProperty(PROP_CODE, componentCode);
        setProperty("CompNature", SCompNature.INSTRUM);
        // The operator probability is only checked for components whose nature is not INSTRUM. It
        // must lie in [0, 1].
        setProperty("OperatorProba", new FormatLogicals("0.1"));
        setProperty("Lambda", new FormatLogicals("1E-6"));
        setProperty("LambdaStar", new FormatLogicals("0"));
        setProperty("LambdaStarEqualToLambda", new CvtBool(true));
        // 8760 h is 365 × 24, one year between proof tests. The first test (T0) is by default one
        // period later.
        setProperty("T1", new FormatLogicals("8760"));
        setProperty("T1Unit", TimeUnit.HOUR);
        setProperty("T0", new FormatLogicals("8760"));
        setProperty("T0Unit", TimeUnit.HOUR);
        setProperty("MTTR", new FormatLogicals("8"));
        setProperty("MTTRUnit", TimeUnit.HOUR);
        setProperty("MTTR2", new FormatLogicals("8"));
        setProperty("MTTR2Unit", TimeUnit.HOUR);
        setProperty("Gamma", new FormatLogicals("0"));
        setProperty("Pi", new FormatLogicals("0"));
        setProperty("PiUnit", TimeUnit.HOUR);
        setProperty("Khi", new CvtBool(true));
        setProperty("Sigma", new FormatLogicals("1"));
        setProperty("Omega", new FormatLogicals("0"));
        setProperty("OmegaTest", new FormatLogicals("0"));
        setProperty("Manufacturer", "");
        setProperty("DataSource", "");
        setProperty("Nickname", "");
        setProperty("Lock", new CvtBool(false));
        setProperty("LockedFile", "");
        // "IdenticalTo" stays unset (null) while the component is identical to no other one: the
        // checks of the components accept null, but take an empty formula for an undefined one.
        setProperty(PROP_BOOLREF, new FormatLogicals(""));
        setProperty(PROP_FAILURE_MODES, new FormatLogicals(""));
    }

    @Override
    public void copy(Logical src) {
        super.copy(src);
        if (src instanceof LogSILBDDVariable) {
            // The copy keeps the parent of the source besides its properties.
            _parent = ((LogSILBDDVariable) src).getParent();
        }
    }

    @Override
    public int getDataType() {
        // Components are type 500 (the SIF are 501).
        return 500;
    }

    /**
     * A component placed in a SIF without a name takes its default name, the name of its variable
     * ("SIF1_S1.2"): a name that begins with the name of the SIF follows the SIF when it is copied,
     * and a name holding the code follows the renumbering of the chanels.
     */
    @Override
    public void setParent(SLogWithSons parent, boolean notify) {
        super.setParent(parent, notify);
        Object name = getProperty(PROP_NAME);
        // The name is only filled when it is null or empty and the component has both a SIF and a
        // code. A name already set is kept.
        if (((name == null) || name.toString().isEmpty()) && (getSif() != null) && (getCompCode() != null)) {
            setProperty(PROP_NAME, getVariableName());
        }
    }

    @Override
    public String getBaseName() {
        return "COMP";
    }

    @Override
    public String getIdXML() {
        return ID_XML;
    }

    // ==========================================================================
    // Place in the SIF
    // ==========================================================================

    /**
     * @return the code of the component in its SIF, null for a component out of a SIF
     */
    public SComponentCode getCompCode() {
        Object code = getProperty(PROP_CODE);
        return (code instanceof SComponentCode) ? (SComponentCode) code : null;
    }

    @Override
    public String getCode() {
        SComponentCode code = getCompCode();
        return (code == null) ? "" : code.getCode();
    }

    /**
     * The name of the variable of a component placed in a SIF is the name of the SIF followed by
     * its code ("SIF1_S1.2"); a component out of a SIF is named after its name.
     */
    @Override
    public String getVariableName() {
        SSIF sif = getSif();
        SComponentCode code = getCompCode();
        if ((sif == null) || (code == null)) {
            // Out of a SIF, or without a code, the variable name is the plain name, which may be
            // null.
            return (String) getProperty(PROP_NAME);
        }
        // SIF "SIF1" and code "S1.2" give "SIF1_S1.2".
        return sif.getVariableName() + "_" + code.getCode();
    }

    /**
     * @return the name of the component in the exports: its name, followed by its nickname when
     *         it has one
     */
    public String getExportName() {
        String name = (String) getProperty(PROP_NAME);
        Object nickname = getProperty("Nickname");
        // A blank nickname is left out: "PT1" with nickname "inlet" gives "PT1 (inlet)", and with
        // "  " gives "PT1".
        if ((nickname instanceof String) && !((String) nickname).trim().isEmpty()) {
            return name + " (" + nickname + ")";
        }
        return name;
    }

    @Override
    public String getUserUnderstandableName() {
        SSIF sif = getSif();
        StringBuilder sb = new StringBuilder();
        if (sif != null) {
            sb.append(sif.getUserUnderstandableName()).append(" - ");
        }
        sb.append(getProperty(PROP_NAME));
        return sb.toString();
    }

    /**
     * @return the SIF holding this component and the SIF whose components refer to it (as their
     *         boolean reference or by declaring themselves identical to it)
     */
    public Set<SSIF> getParentSIFs() {
        Set<SSIF> sifs = new LinkedHashSet<>();
        SSIF sif = getSif();
        if (sif != null) {
            sifs.add(sif);
        }
        // A change to this component must also invalidate the SIF whose components copy its
        // parameters or stand on it in the DAG.
        addParentSIFs(sifs, getParentUsers(SLogComponent.class, "IdenticalTo"));
        addParentSIFs(sifs, getParentUsers(SLogComponent.class, PROP_BOOLREF));
        return sifs;
    }

    private static void addParentSIFs(Set<SSIF> sifs, Collection<SLogComponent> comps) {
        if (comps == null) {
            return;
        }
        for (SLogComponent comp : comps) {
            SSIF sif = comp.getSif();
            if (sif != null) {
                sifs.add(sif);
            }
        }
    }

    // ==========================================================================
    // Identical components
    // ==========================================================================

    /**
     * @return the component this one is declared identical to, null when none
     */
    public SLogComponent getIdenticalTo() {
        Object fl = getProperty("IdenticalTo");
        if (!(fl instanceof FormatLogicals)) {
            return null;
        }
        Logical log = ((FormatLogicals) fl).getFirstLogical();
        // A component that names itself counts as identical to none.
        return (log instanceof SLogComponent && log != this) ? (SLogComponent) log : null;
    }

    @Override
    public LogSILBDDVariable getReference() {
        return getIdenticalTo();
    }

    /**
     * Tells whether this component may take the given one as reference (identical to, or boolean
     * reference) without making a loop.
     *
     * @param comp the component that would refer to this one
     * @param chain filled with the components walked through
     * @return false when the link would make a loop
     */
    public boolean canBeLinkedTo(SLogComponent comp, List<SLogComponent> chain) {
        // The chain grows by one component at each step. On success this component is taken out
        // again, so only a looping path stays in it.
        chain.add(this);
        if (this == comp) {
            return false;
        }
        BooleanReference compRef = BooleanReferenceUtils.getBooleanReference(this);
        // The boolean reference is followed before the identical component. A component with a
        // reference is not checked through its identical one.
        if (compRef instanceof SLogComponent) {
            return ((SLogComponent) compRef).canBeLinkedTo(comp, chain);
        }
        SLogComponent compIdem = getIdenticalTo();
        if (compIdem != null) {
            return compIdem.canBeLinkedTo(comp, chain);
        }
        chain.remove(this);
        return true;
    }

    // ==========================================================================
    // Boolean reference
    // ==========================================================================

    /**
     * A component may refer to another component or to a variable of another model, as long as
     * the link makes no loop.
     */
    @Override
    public boolean canBeRef(WithBooleanReference withBoolRef) {
        // Referring to itself is always refused.
        if (withBoolRef == this) {
            return false;
        }
        if (withBoolRef instanceof SLogComponent) {
            return canBeLinkedTo((SLogComponent) withBoolRef, new ArrayList<SLogComponent>());
        }
        return true;
    }

    @Override
    public boolean isReferenceSameTypeAllowed(BooleanReference ref) {
        return true;
    }

    @Override
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        chain.add(this);
        if (this == possibleParent) {
            return true;
        }
        return BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain);
    }

    // ==========================================================================
    // Locks to models and databases
    // ==========================================================================

    /**
     * @return true when the parameters of the component are locked to a record of the component
     *         database (a locked component whose "LockedFile" is not a model file)
     */
    public boolean isLockedToBdd() {
        if (!isBoolProperty("Lock")) {
            return false;
        }
        Object file = getProperty("LockedFile");
        // A locked component with a null or blank file is not locked to the database.
        if (!(file instanceof String) || ((String) file).trim().isEmpty()) {
            return false;
        }
        // A file ending in ".xml", in any case, is a model of component; any other file is a
        // database record.
        return !((String) file).toLowerCase().endsWith(".xml");
    }

    /**
     * @return the folder of the models of components of the user
     */
    public File getDefaultModelDir() {
        // Without a document or an application, the folder of the "SIL" module is used.
        String applID = ((getDoc() != null) && (getDoc().getAppl() != null)) ? getDoc().getAppl().getID() : "SIL";
        File dir = new File(GrifDirectories.getModuleHomeForUser(applID), "Models");
        // The folder is created when missing, so callers get a folder that can be listed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the name of the file of the default model of this kind of component
     */
    public String getDefaultModelName() {
        return "model-component.xml";
    }

    /**
     * @return the file of the default model of this kind of component (it may not exist)
     */
    public File getDefaultModelFile() {
        return new File(getDefaultModelDir(), getDefaultModelName());
    }

    /**
     * @return the properties written in a model of component, and copied from a model or another
     *         component
     */
    public String[] getPropertiesForModel() {
        // These names list the parameters that a model carries. The code, the name, the references
        // and the locks are not among them.
        return new String[] { PROP_DESC, "TypeInstru", "CompNature", "OperatorProba", "Manufacturer", "DataSource",
                "LawType", "Lambda", "LambdaStar", "LambdaStarEqualToLambda", "T1", "T1Unit", "T0", "T0Unit", "MTTR",
                "MTTRUnit", "MTTR2", "MTTR2Unit", "Gamma", "Pi", "PiUnit", "Khi", "Sigma", "Omega", "OmegaTest" };
    }

    // ==========================================================================
    // Failure modes
    // ==========================================================================

    /**
     * @return the types of the failure modes of this kind of component
     */
    public abstract FailureModeType[] getFailureModeTypes();

    @Override
    public Collection<FailureMode> getFailureModes() {
        List<FailureMode> fms = new ArrayList<>();
        Object fl = getProperty(PROP_FAILURE_MODES);
        // Logicals of the list that are not failure modes are skipped. Each call builds a new
        // list.
        if ((fl instanceof FormatLogicals) && ((FormatLogicals) fl).getLogicals() != null) {
            for (Logical log : ((FormatLogicals) fl).getLogicals()) {
                if (log instanceof FailureMode) {
                    fms.add((FailureMode) log);
                }
            }
        }
        return fms;
    }

    /**
     * @param type a type of failure
     * @return the failure mode of this type, null when the component has none
     */
    public SLogFailureMode getFailureMode(FailureModeType type) {
        for (FailureMode fm : getFailureModes()) {
            // The first failure mode of the type is returned when the list holds several.
            if ((fm instanceof SLogFailureMode) && ((SLogFailureMode) fm).getFMType() == type) {
                return (SLogFailureMode) fm;
            }
        }
        return null;
    }

    // ==========================================================================
    // Parameters
    // ==========================================================================

    /**
     * @return the evaluator of the expressions of the document of the component
     */
    public EvaluateHelper getEvaluator() {
        if (getDoc() != null) {
            return getDoc().getLogicalManager().getEvaluateHelper();
        }
        // Out of a document, the expressions are evaluated by the law manager's evaluator, with no
        // document variables.
        return ArlLawManager.getEvaluator(null);
    }

    /**
     * @param key a property holding a number or an expression
     * @return its value in effect, NaN when it is empty or can not be evaluated
     */
    public double getNumericValue(String key) {
        String expr = getTrueExpr(key);
        // The value in effect may come from the identical component. Callers test the result with
        // isNaN.
        if ((expr == null) || expr.isEmpty()) {
            return Double.NaN;
        }
        try {
            return getEvaluator().evaluate(expr);
        } catch (GrifException e) {
            return Double.NaN;
        }
    }

    /**
     * @param valueKey a property holding a duration
     * @param unitKey the property holding its unit
     * @return the duration in the standard unit (hours)
     */
    public double getValuePropertyWithUnit(String valueKey, String unitKey) {
        double val = getNumericValue(valueKey);
        Object unit = getTrueProperty(unitKey);
        if (unit instanceof CvtUnit) {
            // Only a CvtUnit converts. A unit of any other kind leaves the value as it was read.
            return ((CvtUnit) unit).toStandardValue(val);
        }
        return val;
    }

    /**
     * @return the expression of a duration in the standard unit
     */
    protected final String getExprWithUnit(String valueKey, String unitKey) {
        String expr = getTrueExpr(valueKey, true);
        // An empty duration counts as "0", so the formulas built from it stay valid.
        if ((expr == null) || expr.isEmpty()) {
            return "0";
        }
        Object unit = getTrueProperty(unitKey);
        // Only a TimeUnit converts the expression here.
        if (unit instanceof TimeUnit) {
            return ((TimeUnit) unit).toStandardValue(expr);
        }
        return expr;
    }

    /**
     * @return the failure rate (total rate of the component)
     */
    protected String getLambda() {
        return getTrueExpr("Lambda", true);
    }

    /**
     * @return the failure rate during the tests (lambda*), the rate itself when it is declared
     *         equal to it
     */
    public String getLambdaStar() {
        // When lambda* is declared equal to lambda, the LambdaStar property is ignored.
        if (isTrueProperty("LambdaStarEqualToLambda")) {
            return getLambda();
        }
        String expr = getTrueExpr("LambdaStar", true);
        return ((expr == null) || expr.isEmpty()) ? "0" : expr;
    }

    /**
     * @return the value of lambda*, NaN when it can not be evaluated
     */
    public double getLambdaStarVal() {
        try {
            return getEvaluator().evaluate(getLambdaStar());
        } catch (GrifException e) {
            return Double.NaN;
        }
    }

    /**
     * @return the repair rate 1/MTTR ("Infinity" for a repair time of zero)
     */
    public String getMu() {
        // An MTTR of 8 h gives "0.125". An MTTR of zero gives "Infinity", not a division by zero.
        double mttr = getValuePropertyWithUnit("MTTR", "MTTRUnit");
        if (!Double.isNaN(mttr)) {
            return (mttr == 0.0) ? "Infinity" : String.valueOf(1.0 / mttr);
        }
        // When the MTTR does not evaluate, the expression is passed on, for example "1 / "
        // followed by the MTTR expression in hours.
        return "1 / " + getExprWithUnit("MTTR", "MTTRUnit");
    }

    /**
     * @return the interval between two proof tests (T1), in the standard unit
     */
    public String getTau() {
        return getExprWithUnit("T1", "T1Unit");
    }

    /**
     * @return the date of the first proof test (T0), in the standard unit
     */
    public String getTeta() {
        return getExprWithUnit("T0", "T0Unit");
    }

    /**
     * @return the probability of failure due to the test (gamma)
     */
    public String getGamma() {
        String expr = getTrueExpr("Gamma", true);
        return ((expr == null) || expr.isEmpty()) ? "0" : expr;
    }

    /**
     * @return the value of gamma
     */
    public double getGammaVal() {
        return getNumericValue("Gamma");
    }

    /**
     * @return the duration of the test (pi), in the standard unit
     */
    public String getPi() {
        return getExprWithUnit("Pi", "PiUnit");
    }

    /**
     * @return "1" when the component keeps its function during the test (khi), "0" otherwise
     */
    public String getX() {
        // The boolean khi is written as a number, so that it can take part in the formulas.
        return isTrueProperty("Khi") ? "1" : "0";
    }

    /**
     * @return the probability that the test detects the failure (sigma)
     */
    public String getSigma() {
        String expr = getTrueExpr("Sigma", true);
        // An empty sigma means the test detects every failure ("1"), unlike the other parameters,
        // which default to "0".
        return ((expr == null) || expr.isEmpty()) ? "1" : expr;
    }

    /**
     * @return the probability of leaving the component unavailable after a test (omega 1)
     */
    public String getOmegaTest() {
        String expr = getTrueExpr("OmegaTest", true);
        return ((expr == null) || expr.isEmpty()) ? "0" : expr;
    }

    /**
     * @return the probability of leaving the component unavailable after a repair (omega 2)
     */
    public String getOmegaReparation() {
        String expr = getTrueExpr("Omega", true);
        return ((expr == null) || expr.isEmpty()) ? "0" : expr;
    }

    // ==========================================================================
    // DAG
    // ==========================================================================

    /**
     * In the mode of components a component is a basic event (the leaf of the cut sets), unless it
     * refers to another variable, which then stands for it.
     */
    @Override
    public void printDAGModeComponent(Appendable wrForm) throws IOException {
        // A component without a reference writes nothing, and stays a basic event under its own
        // variable.
        BooleanReference ref = getBooleanReference();
        if (ref != null) {
            wrForm.append(getVariableName()).append(" := ").append(ref.getVariableName()).append(";\n");
        }
    }

    /**
     * The spurious trip of a component is the occurrence of one of its safe failures (SU or SD).
     */
    @Override
    public void printSpuriousDag(Appendable wrForm, EvaluateHelper evaluator) throws IOException {
        wrForm.append(getSpuriousVarName()).append(" := ");
        BooleanReference ref = getBooleanReference();
        // A reference that has a spurious trip stands for this one. A reference without one falls
        // back to the failure modes of this component.
        if (ref instanceof WithSpuriousTrip) {
            wrForm.append(((WithSpuriousTrip) ref).getSpuriousVarName()).append(";\n");
            return;
        }
        List<String> fms = new ArrayList<>();
        for (FailureModeType type : new FailureModeType[] { FailureModeType.SU, FailureModeType.SD }) {
            SLogFailureMode fm = getFailureMode(type);
            // Failure modes forced to false cannot occur, so they are left out.
            if ((fm != null) && !fm.isForcedToFalse()) {
                fms.add(fm.getVariableName());
            }
        }
        // With no safe failure mode the variable is "0": the component never trips spuriously.
        // With two of them it is "(A | B)".
        if (fms.isEmpty()) {
            wrForm.append("0");
        } else {
            wrForm.append("(").append(String.join(" | ", fms)).append(")");
        }
        wrForm.append(";\n");
    }

    @Override
    public String getSpuriousValue() {
        return getSpuriousVarName();
    }

    // ==========================================================================
    // Checks
    // ==========================================================================

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);
        // The comparison is by identity, which is enough for an enum constant. An unset nature is
        // not INSTRUM, so it is checked.
        if (SCompNature.INSTRUM != getTrueProperty("CompNature")) {
            double proba = getNumericValue("OperatorProba");
            // NaN covers both an empty expression and one that fails to evaluate.
            if (Double.isNaN(proba) || (proba < 0.0) || (proba > 1.0)) {
                GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString("DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA") + " : "
                        + ResSIL.getString("VERIFY_GLOBAL_VALUE_ERROR"));
                result = false;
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
        // Every property holding a formula must be listed here, or its references are not
        // compiled. The same names are written by writeContentXML.
        for (String key : new String[] { "OperatorProba", "Lambda", "LambdaStar", "T1", "T0", "MTTR", "MTTR2", "Gamma", "Pi",
                "Sigma", "Omega", "OmegaTest", "IdenticalTo", PROP_BOOLREF, PROP_FAILURE_MODES }) {
            Object fl = getProperty(key);
            if (fl instanceof FormatLogicals) {
                lfc.action((FormatLogicals) fl);
            }
        }
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        SComponentCode code = getCompCode();
        if (code != null) {
            out.write(" code=\"");
            out.write(code.getCode());
            out.write("\"");
        }
        writeEnumPropertyXML(out, "TypeInstru");
        // The defaults given to the writes are the same as those used when reading, so a written
        // file reads back to the same values.
        writeEnumPropertyXML(out, "CompNature", SCompNature.INSTRUM);
        writeEnumPropertyXML(out, "LawType");
        writeEnumPropertyXML(out, "DetCar");
        writeEnumPropertyXML(out, "T1Unit", TimeUnit.HOUR);
        writeEnumPropertyXML(out, "T0Unit", TimeUnit.HOUR);
        writeEnumPropertyXML(out, "MTTRUnit", TimeUnit.HOUR);
        writeEnumPropertyXML(out, "MTTR2Unit", TimeUnit.HOUR);
        writeEnumPropertyXML(out, "PiUnit", TimeUnit.HOUR);
        writePropertyXML(out, "Khi", CvtBool.True);
        writePropertyXML(out, "LambdaStarEqualToLambda", CvtBool.True);
        writePropertyXML(out, "Lock", CvtBool.False);
        writeStringPropertyXML(out, "LockedFile", false, "");
        writeStringPropertyXML(out, "Manufacturer", false, "");
        writeStringPropertyXML(out, "DataSource", false, "");
        writeStringPropertyXML(out, "Nickname", false, "");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        String code = (String) attMap.get("code");
        // A missing or blank code leaves the code set at creation. The trimmed code is stored.
        if ((code != null) && !code.trim().isEmpty()) {
            setProperty(PROP_CODE, new SComponentCode(code.trim()));
        }
        readEnumPropertyXML(attMap, helper, "CompNature", SCompNature.class, SCompNature.INSTRUM);
        // LawType and DetCar default to their current values, so a file without them keeps what
        // the component holds.
        readEnumPropertyXML(attMap, helper, "LawType", LawType.class, (LawType) getProperty("LawType"));
        readEnumPropertyXML(attMap, helper, "DetCar", SifComponentDeterminatedChar.class,
                (SifComponentDeterminatedChar) getProperty("DetCar"));
        readEnumPropertyXML(attMap, helper, "T1Unit", TimeUnit.class, TimeUnit.HOUR);
        readEnumPropertyXML(attMap, helper, "T0Unit", TimeUnit.class, TimeUnit.HOUR);
        readEnumPropertyXML(attMap, helper, "MTTRUnit", TimeUnit.class, TimeUnit.HOUR);
        readEnumPropertyXML(attMap, helper, "MTTR2Unit", TimeUnit.class, TimeUnit.HOUR);
        readEnumPropertyXML(attMap, helper, "PiUnit", TimeUnit.class, TimeUnit.HOUR);
        readBoolPropertyXML(attMap, helper, "Khi", true);
        readBoolPropertyXML(attMap, helper, "LambdaStarEqualToLambda", true);
        readBoolPropertyXML(attMap, helper, "Lock", false);
        readStringPropertyXML(attMap, helper, "LockedFile", false, "");
        readStringPropertyXML(attMap, helper, "Manufacturer", false, "");
        readStringPropertyXML(attMap, helper, "DataSource", false, "");
        readStringPropertyXML(attMap, helper, "Nickname", false, "");
    }

    /**
     * Reads a component of the files of the 2010 versions, whose codes were written otherwise.
     */
    public void readExternalXML2010(Map attMap, XMLHelperReader helper) throws SAXParseException {
        String code = (String) attMap.get("code");
        // Only codes with no dot, other than the solvers prefix, are in the 2010 form. The map is
        // rewritten before the normal read, so the code is read once.
        if ((code != null) && !code.trim().isEmpty() && !code.contains(".")
                && !code.equals(SPart.PartID.SOLVERS.getCodePrefix())) {
            attMap.put("code", SComponentCode.convert2010Code(code.trim()).getCode());
        }
        readExternalXML(attMap, helper);
    }

    /**
     * Writes the content of the element: the formulas of the parameters, the references and the
     * list of the failure modes.
     */
    @Override
    protected final void writeXMLContent(IndentWriter out) throws IOException {
        // This method is final; subclasses add their formulas by overriding writeContentXML.
        writeContentXML(out);
    }

    /**
     * Writes the formulas of the component; subclasses add theirs after those of their parent.
     */
    protected void writeContentXML(IndentWriter out) throws IOException {
        // Subclasses call this first and then write theirs, so these formulas always come first in
        // the element.
        writeFLRessource(out, "OperatorProba", "0.1");
        writeFLRessource(out, "Lambda", "0");
        writeFLRessource(out, "LambdaStar", "0");
        writeFLRessource(out, "T1", "0");
        writeFLRessource(out, "T0", "0");
        writeFLRessource(out, "MTTR", "0");
        writeFLRessource(out, "MTTR2", "0");
        writeFLRessource(out, "Gamma", "0");
        writeFLRessource(out, "Pi", "0");
        writeFLRessource(out, "Sigma", "1");
        writeFLRessource(out, "Omega", "0");
        writeFLRessource(out, "OmegaTest", "0");
        writeFLRessource(out, "IdenticalTo");
        writeFLRessource(out, PROP_BOOLREF);
        writeFLRessource(out, PROP_FAILURE_MODES);
    }
}
