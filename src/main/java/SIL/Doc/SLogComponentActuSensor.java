package SIL.Doc;

import Bool.AraliaOptions;
import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.FailureModeType;
import Bool.Law.PeriodicTestUtils;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Cmd.SCmdLogModifierInstrumentParameter;
import SIL.Res.ResSIL;
import SIL.SApplOptionsCreator;
import SIL.Util.StandardIEC;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.DigitsFormater;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtMath;
import Util.Math.TimeUnit;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.xml.sax.SAXParseException;

/**
 * 
 * Sensor and actuator superclass.
 * 
 */
public abstract class SLogComponentActuSensor extends SLogComponent {

    /** Name of property -> Dangerous failure fraction */
    public final static String PROPERTY_DFF = "Dff";

    /** Name of property -> Diagnostic coverage for dangerous */
    public final static String PROPERTY_DC_D = "DC";

    /** Name of property -> Diagnostic coverage for safe */
    public final static String PROPERTY_DC_S = "DCs";

    public final static String PROPERTY_PARAMS_MODE = "ParamsMode";

    /** Name of property -> Lambda DU */
    public final static String PROPERTY_LAMBDA_DU = "LambdaDU";

    /** Name of property -> Lambda DD */
    public final static String PROPERTY_LAMBDA_DD = "LambdaDD";

    /** Name of property -> Lambda SU */
    public final static String PROPERTY_LAMBDA_SU = "LambdaSU";

    /** Name of property -> Lambda SD */
    public final static String PROPERTY_LAMBDA_SD = "LambdaSD";

    /** Name of property -> Test by partial strke */
    public final static String PROPERTY_PARTIAL_STROKING = "PartialStroking";

    /** Name of property -> khi of partial strke */
    public final static String PROPERTY_X_PARTIAL_STROKING = "KhiPartialStroking";

    /** Name of property -> period test of partial strke */
    public final static String PROPERTY_PI_PARTIAL_STROKING = "PiPartialStroking";

    /** Name of property -> unit of period test of partial strke */
    public final static String PROPERTY_PI_UNIT_PARTIAL_STROKING = "PiUnitPartialStroking";

    /** Name of property -> Efficiency of partial strke (in %) */
    public final static String PROPERTY_EFF_PARTIAL_STROKING = "EffPartialStroking";

    /** Name of property -> Number of partial strke tests between two proof tests */
    public final static String PROPERTY_NB_TESTS_PARTIAL_STROKING = "nbTestsPartialStroking";

    public final static String PROPERTY_REPAIR_PRS = "SafePRsRepair";

    public final static String PROPERTY_COMP_BEHAVIOR = "CompBehavior";

    public final static String PROPERTY_COVERAGE_TEST = "CoverageTest";

    public final static String PROPERTY_LIFETIME_COMPONENT = "LifetimeComponent";

    public final static String PROPERTY_LIFETIME_COMPONENT_UNIT = "LifetimeComponentUnit";

    public final static String PROPERTY_MANUAL_HFT = "ManualHFT";

    // ==========================================================================
    // Variables and Constants
    // ==========================================================================

    protected static DigitsFormater _DIGITS_FORMATTER;
    static {
        // This formatter is shared by both update methods to turn computed rates into property
        // text. It keeps up to 14 optional decimals, so small failure rates written back as
        // constants keep their precision.
        _DIGITS_FORMATTER = new DigitsFormater(0.01, 1000);
        _DIGITS_FORMATTER.setDigitsAfterSeparator(14);
        _DIGITS_FORMATTER.setDigitsAfterSeparatorOptional(true);
        _DIGITS_FORMATTER.reconstructDF();
        _DIGITS_FORMATTER.setZeroLimit(0.0);
    }

    /** Default value of Dff */
    protected static final double DEFAULT_DFF_VALUE = 50.0;

    /** Default value of DC d */
    protected static final double DEFAULT_DC_D_VALUE = 0.0;

    /** Default value of DC s */
    protected static final double DEFAULT_DC_S_VALUE = 100.0;

    // ==========================================================================
    // Constructructor
    // ==========================================================================

    /**
     * Creates a new instance
     * 
     * @param componentCode Component Code
     */
    public SLogComponentActuSensor(SComponentCode componentCode) {
        super(componentCode);
        // Type of law : stop by detection
        setProperty("LawType", LawType.TESTUNITSTOP);
        // Set the constant value of Dff
        setProperty(PROPERTY_DFF, new FormatLogicals(String.valueOf(DEFAULT_DFF_VALUE)));
        // Set the constant value of DC d
        setProperty(PROPERTY_DC_D, new FormatLogicals(String.valueOf(DEFAULT_DC_D_VALUE)));
        // Set the constant value of DC s
        setProperty(PROPERTY_DC_S, new FormatLogicals(String.valueOf(DEFAULT_DC_S_VALUE)));
        // Sets the default value of the declaration of DetCar
        setProperty("DetCar", SifComponentDeterminatedChar.F);
        // Parameters given in factorised mode
        setProperty(PROPERTY_PARAMS_MODE, ParamsMode.FACTORISED);
        // By default behavior
        setProperty(PROPERTY_COMP_BEHAVIOR, SifComponentBehavior.DEFAULT);
        // The partial stroking defaults are off, with one partial test between proof tests and 50
        // % efficiency.
        setProperty(PROPERTY_PARTIAL_STROKING, new CvtBool(false));
        setProperty(PROPERTY_X_PARTIAL_STROKING, new CvtBool(true));
        setProperty(PROPERTY_PI_PARTIAL_STROKING, new FormatLogicals("0"));
        setProperty(PROPERTY_PI_UNIT_PARTIAL_STROKING, TimeUnit.HOUR);
        setProperty(PROPERTY_EFF_PARTIAL_STROKING, new FormatLogicals("50"));
        setProperty(PROPERTY_NB_TESTS_PARTIAL_STROKING, new FormatLogicals("1"));
        setProperty(PROPERTY_COVERAGE_TEST, new FormatLogicals("100.0"));
        setProperty(PROPERTY_LIFETIME_COMPONENT, new FormatLogicals(""));
        setProperty(PROPERTY_LIFETIME_COMPONENT_UNIT, SApplOptionsCreator.DEFAULT_TIME_UNIT);
        setProperty(PROPERTY_MANUAL_HFT, new FormatLogicals("0"));
    }

    /**
     * Builds a new empty instance
     */
    public SLogComponentActuSensor() {
        // The null component code is passed straight to the superclass.
        this(null);
    }

    // ==========================================================================
    // Overwrite
    // ==========================================================================

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);

        // Every formula property must be passed to the compiler. A formula property added to the
        // component and missing here is not compiled.
        lfc.action(getFLProperty(PROPERTY_DFF));

        lfc.action(getFLProperty(PROPERTY_DC_D));

        lfc.action(getFLProperty(PROPERTY_DC_S));

        lfc.action(getFLProperty(PROPERTY_LAMBDA_DD));

        lfc.action(getFLProperty(PROPERTY_LAMBDA_DU));

        lfc.action(getFLProperty(PROPERTY_LAMBDA_SD));

        lfc.action(getFLProperty(PROPERTY_LAMBDA_SU));

        // These properties are always constructed as FormatLogicals, so the casts hold unless a
        // property is replaced with another type.
        lfc.action((FormatLogicals) getProperty(PROPERTY_PI_PARTIAL_STROKING));

        lfc.action((FormatLogicals) getProperty(PROPERTY_EFF_PARTIAL_STROKING));

        lfc.action((FormatLogicals) getProperty(PROPERTY_NB_TESTS_PARTIAL_STROKING));

        lfc.action((FormatLogicals) getProperty(PROPERTY_COVERAGE_TEST));

        lfc.action((FormatLogicals) getProperty(PROPERTY_LIFETIME_COMPONENT));

        lfc.action((FormatLogicals) getProperty(PROPERTY_MANUAL_HFT));
    }

    @Override
    public boolean updateData(Logical logChg) {
        if (logChg instanceof LogCst) {
            Set<String> propertiesImpacted = getKeysUsingLogical(logChg);
            // retainAll narrows the set in place to the lambda properties. Only a change that
            // reaches a lambda triggers the parameter update command.
            propertiesImpacted.retainAll(SCmdLogModifierInstrumentParameter.LAMBDA_PROPS);

            if (!propertiesImpacted.isEmpty()) {
                SCmdLogModifierInstrumentParameter update = new SCmdLogModifierInstrumentParameter(
                        getDoc(), this, "PROP_NON_PROP", null);
                update.firstdo();
            }
        }

        // The superclass update always runs, whether or not the command was run.
        return super.updateData(logChg);
    }

    /** Properties of the component */
    private static final String[] __ownProperties = { "IdenticalTo", "Name",
            PROPERTY_COMP_BEHAVIOR };

    @Override
    protected String[] getOwnProperties() {
        // The same static array is returned to every instance, so writing into it changes every
        // component.
        return __ownProperties;
    }

    // ==========================================================================
    // Methods from XFlxPersistent
    // ==========================================================================

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        writeEnumPropertyXML(out, PROPERTY_PARAMS_MODE, ParamsMode.FACTORISED);
        writeEnumPropertyXML(out, PROPERTY_COMP_BEHAVIOR, SifComponentBehavior.DEFAULT);
        writePropertyXML(out, PROPERTY_PARTIAL_STROKING, CvtBool.False);
        writePropertyXML(out, PROPERTY_X_PARTIAL_STROKING, CvtBool.False);// valeur par defaut de khi
        writeEnumPropertyXML(out, PROPERTY_PI_UNIT_PARTIAL_STROKING, TimeUnit.HOUR);
        writeEnumPropertyXML(out, PROPERTY_LIFETIME_COMPONENT_UNIT,
                SApplOptionsCreator.DEFAULT_TIME_UNIT);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);

        // Files before DTD version 12 held the identical-to code as an attribute. A non-blank
        // value other than the literal "null" is kept in a temporary property.
        if (helper.getBaseDtdVersion() < 12) {
            String idcode = (String) attMap.get("IdenticalTo".toLowerCase());
            if (idcode != null && idcode.trim().length() > 0 && !idcode.trim().equals("null")) {
                setProperty("IdenticalTo_TMP", idcode);
            }
        }
        readEnumPropertyXML(attMap, helper, PROPERTY_PARAMS_MODE, ParamsMode.class,
                ParamsMode.FACTORISED);
        // Up to DTD version 15 the behavior attribute was named "Behavior".
        if (helper.getBaseDtdVersion() <= 15) {
            Enum enumVal = XMLUtils.readEnumPropertyXML(attMap, helper, "Behavior",
                    SifComponentBehavior.class, SifComponentBehavior.DEFAULT);
            setProperty(PROPERTY_COMP_BEHAVIOR, enumVal);
        } else {
            readEnumPropertyXML(attMap, helper, PROPERTY_COMP_BEHAVIOR, SifComponentBehavior.class,
                    SifComponentBehavior.DEFAULT);
        }

        readBoolPropertyXML(attMap, helper, PROPERTY_PARTIAL_STROKING, false);
        readBoolPropertyXML(attMap, helper, PROPERTY_X_PARTIAL_STROKING, false);
        readEnumPropertyXML(attMap, helper, PROPERTY_PI_UNIT_PARTIAL_STROKING, TimeUnit.class,
                TimeUnit.HOUR);

        // Files without the lifetime unit attribute get YEAR.
        readEnumPropertyXML(attMap, helper, PROPERTY_LIFETIME_COMPONENT_UNIT, TimeUnit.class,
                TimeUnit.YEAR);
    }

    @Override
    public void readExternalXML2010(Map attMap, XMLHelperReader helper) throws SAXParseException {
        // Converts the old identical-to code to the current code format
        String oldIdenticalToCode = (String) attMap.get("IdenticalTo".toLowerCase());
        // The attribute is rewritten in the map before delegating, so readExternalXML sees only
        // the current code format. Blank values are left as they are.
        if (oldIdenticalToCode != null && oldIdenticalToCode.trim().length() > 0) {
            SComponentCode newCode = SComponentCode.convert2010Code(oldIdenticalToCode);
            attMap.put("IdenticalTo".toLowerCase(), newCode.getCode());
        }
        readExternalXML(attMap, helper);
    }

    /**
     * {@inheritDoc}
     * @exception IOException
     */
    @Override
    protected void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);

        // Formula properties with their default values
        writeFLRessource(out, PROPERTY_DFF, "-1");
        writeFLRessource(out, PROPERTY_DC_D, "-1");
        writeFLRessource(out, PROPERTY_DC_S, "-1");
        writeFLRessource(out, PROPERTY_LAMBDA_DD, "-1");
        writeFLRessource(out, PROPERTY_LAMBDA_DU, "-1");
        writeFLRessource(out, PROPERTY_LAMBDA_SD, "-1");
        writeFLRessource(out, PROPERTY_LAMBDA_SU, "-1");
        writeFLRessource(out, PROPERTY_EFF_PARTIAL_STROKING, "0");
        writeFLRessource(out, PROPERTY_PI_PARTIAL_STROKING, "0");
        writeFLRessource(out, PROPERTY_NB_TESTS_PARTIAL_STROKING, "0");
        writeFLRessource(out, PROPERTY_COVERAGE_TEST, "100");
        writeFLRessource(out, PROPERTY_LIFETIME_COMPONENT, String.valueOf(30.0));
        writeFLRessource(out, PROPERTY_MANUAL_HFT, "0");
    }

    /**
     * {@inheritDoc} Adds the Dff, DC, parameters mode, lambdas, component nature, partial stroking,
     * coverage test, lifetime and manual HFT properties.
     */
    @Override
    public String[] getPropertiesForModel() {
        String[] propsSuper = super.getPropertiesForModel();

        // The 19 extra slots must match the assignments below. Adding a property means raising
        // this count, or the array will hold a null or overflow.
        String[] props = Arrays.copyOf(propsSuper, propsSuper.length + 19);
        props[propsSuper.length] = PROPERTY_DFF;
        props[propsSuper.length + 1] = PROPERTY_DC_D;
        props[propsSuper.length + 2] = PROPERTY_DC_S;
        props[propsSuper.length + 3] = PROPERTY_PARAMS_MODE;
        props[propsSuper.length + 4] = PROPERTY_LAMBDA_DD;
        props[propsSuper.length + 5] = PROPERTY_LAMBDA_DU;
        props[propsSuper.length + 6] = PROPERTY_LAMBDA_SD;
        props[propsSuper.length + 7] = PROPERTY_LAMBDA_SU;
        props[propsSuper.length + 8] = "CompNature";
        props[propsSuper.length + 9] = PROPERTY_EFF_PARTIAL_STROKING;
        props[propsSuper.length + 10] = PROPERTY_NB_TESTS_PARTIAL_STROKING;
        props[propsSuper.length + 11] = PROPERTY_PARTIAL_STROKING;
        props[propsSuper.length + 12] = PROPERTY_X_PARTIAL_STROKING;
        props[propsSuper.length + 13] = PROPERTY_PI_PARTIAL_STROKING;
        props[propsSuper.length + 14] = PROPERTY_PI_UNIT_PARTIAL_STROKING;
        props[propsSuper.length + 15] = PROPERTY_COVERAGE_TEST;
        props[propsSuper.length + 16] = PROPERTY_LIFETIME_COMPONENT;
        props[propsSuper.length + 17] = PROPERTY_LIFETIME_COMPONENT_UNIT;
        props[propsSuper.length + 18] = PROPERTY_MANUAL_HFT;

        return props;
    }

    /**
     * {@inheritDoc} Also verifies the identical-to reference, the compatibility with the standard,
     * the lambdas, the partial stroking and the lifetime.
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean isCorrect = super.isCorrect(mess, opts);

        // Checks are combined with &= so that every check runs and all messages are collected.
        isCorrect &= FormatLogicals.isCorrect(this, mess, opts,
                getFLProperty("IdenticalTo"), ResSIL.getString("DLG_SIF_EQUAL_TO"), true,
                false);

        SLogComponent ref = getIdenticalTo();
        if (ref != null) {
            // The referenced component must still exist in its own SIF.
            if (ref.getSif() == null || ref.getSif().getComponent(ref.getCompCode()) == null) {
                GRIFMessageLog.addLogicalError(
                        mess,
                        this,
                        ResCvt.msgFormat(ResSIL.getString("DLG_SIF_IDENTICAL_TO_REF_ERROR_MF"),
                                ref.getSif() + " : " + ref.getCompCode().getCode()));
                isCorrect = false;
            }
        }

        // vérification de compatibilité norme metier avec composant./
        String normKey = _doc.getDocOptions().getProperty("Aralia", "StandardIEC").toString();
        // Enum.valueOf throws IllegalArgumentException when the option names no IEC constant.
        StandardIEC.IEC norm = StandardIEC.IEC.valueOf(normKey);

        if (!norm.isCorrect(this, mess)) {
            isCorrect = false;
        }

        // Vérification des paramètres entres eux
        if (((ParamsMode) getProperty(PROPERTY_PARAMS_MODE)) == ParamsMode.DEVELOPED) {
            // In developed mode a zero total dangerous rate is rejected.
            if (Double.compare(getNumericValue(PROPERTY_LAMBDA_DU)
                    + getNumericValue(PROPERTY_LAMBDA_DD), 0.0) == 0) {
                isCorrect = false;
                GRIFMessageLog.addLogicalError(mess, this, ResSIL
                        .getString("VERIFY_GLOBAL_VALUE_ERROR")
                        + " " + PROPERTY_LAMBDA_DD + " + " + PROPERTY_LAMBDA_DU + " == 0.0");
            }
        }

        boolean partial = ((CvtBool) getTrueProperty(PROPERTY_PARTIAL_STROKING)).Bool();
        // Partial stroking needs periodic tests, which the EXP law does not have.
        boolean partialAndNoTest = partial && (LawType) getTrueProperty("LawType") == LawType.EXP;
        if (partialAndNoTest) {
            GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString("VERIFY_PARTIAL_NEED_TEST"));
            isCorrect = false;
        }

        EvaluateHelper helper = getEvaluator();
        // The lifetime checks run only for a lifetime strictly between 0 and the maximum
        // computation time. Their messages are logged without changing the returned result.
        if (withLifeTime()) {
            try {
                double lifeTime = helper.evaluate(getLifeTime());
                double maxTime = AraliaOptions.getMaxProbaTime(opts);

                double[] testPts = PeriodicTestUtils.getTestPoints(helper.evaluate(getTau()),
                        helper.evaluate(getTeta()), maxTime);
                double[] changePts = PeriodicTestUtils.getTestPoints(lifeTime, lifeTime, maxTime);

                List<Double> testsList = Arrays.stream(testPts).boxed().collect(Collectors.toList());
                List<Double> changesList = Arrays.stream(changePts).boxed().collect(Collectors.toList());

                // Every lifetime renewal point up to maxTime must also be a test point. Doubles
                // are compared by exact equality, so the lifetime must be an exact multiple on the
                // test grid.
                if (!(testsList.containsAll(changesList))) {
                    GRIFMessageLog.addLogicalError(mess, this,
                            ResSIL.msgFormat("VERIFY_LIFETIME_MULTIPLE_TAU", lifeTime, getTau()));
                }

                // A lifetime is only meaningful with imperfect proof-test coverage. The message is
                // logged when coverage is 100, empty or unevaluable.
                if (!withProofTestCoverageNotPerfect()) {
                    GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString("VERIFY_LIFETIME_PTC_NOT_PERFECT"));
                }

            } catch (GrifException error) {
                // An evaluation failure becomes a message rather than an exception.
                GRIFMessageLog.addLogicalError(mess, this, error.getMessage());
            }
        }

        return isCorrect;
    }

    /**
     * Indicates if this component can be declared identical to the component of the given code in
     * the same SIF.
     * 
     * @param code Code of the tested component.
     * @return <code>true</code> if the link can be built; <code>false</code> otherwise.
     */
    public boolean canBeIdenticalTo(SComponentCode code) {
        SSIF sif = getSif();
        SLogComponent comp = sif.getComponent(code);
        // The candidate is asked whether it could link back to this component, starting with an
        // empty chain.
        return (comp.canBeLinkedTo(this, new ArrayList<SLogComponent>()));
    }

    @Override
    public boolean canBeLinkedTo(SLogComponent comp, List<SLogComponent> chain) {
        assert (comp != null);
        assert (chain != null);

        // This walks the chain of boolean references and identical-to links and refuses a link
        // that would come back to comp, which would be a cycle. The boolean reference is followed
        // in preference to identical-to. The visited path stays in chain unless the walk ends here
        // with true.
        chain.add(this);
        if (this == comp) {
            return false;
        }
        BooleanReference compRef = BooleanReferenceUtils.getBooleanReference(this);
        if (compRef != null) {
            assert (compRef instanceof SLogComponent);
            return ((SLogComponent) compRef).canBeLinkedTo(comp, chain);
        }
        
        SLogComponent compIdem = getIdenticalTo();
        if (compIdem != null)
            return compIdem.canBeLinkedTo(comp, chain);

        chain.remove(this);
        return true;
    }

    /**
     * This method isn't the property getter, but it's "true" property which is independant of
     * sameness.
     * 
     * @return Gets the safe PRs repair property
     */
    protected final boolean getSafeRepairPRs() {
        return ((CvtBool) getTrueProperty(PROPERTY_REPAIR_PRS)).Bool();
    }

    /**
     * Returns lambda DU for this component depending of parameters mode.
     * 
     * @param forTestPartial indicates if the result is for partial test or not
     * @param forCovered indicates if the result is for the part not covered by the proof test
     * @return value
     */
    public final String getLambdaDU(boolean forTestPartial, boolean forCovered) {
        assert (!forTestPartial || (withTestPartials()));

        String lambdaDU = getRawLambdaDU();
        if (lambdaDU == null) {
            return "0.0";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(AlbiziaEngineManager.parenthesis(lambdaDU));

        // The proof-test coverage is a percentage applied as a fraction. With coverage 90, the
        // covered part is multiplied by (90 / 100) and the forCovered part by (1 - (90 / 100)) =
        // 0.1.
        if (withProofTestCoverageNotPerfect()) {
            sb.append(" * ");
            String fl = getTrueExpr(PROPERTY_COVERAGE_TEST, true);
            fl = "(" + fl + " / 100)";
            sb.append(forCovered ? "(1 - " + fl + ")" : fl);
        }

        // The split by partial test only applies to the part reached by the proof test. The
        // forCovered part is never divided by partial detection.
        if (withTestPartials() & !forCovered) {
            sb.append(" * ");
            sb.append(forTestPartial ? this.getPCDetectedByPartial() : this.getPCNotDetectedByPartial());
        }

        return sb.toString();
    }

    /**
     * Returns lambda SU for this component depending of parameters mode.
     * 
     * @return value
     */
    public final String getLambdaSU() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // En mode developpe, le lambda SU est une propriete
            return getTrueExpr(PROPERTY_LAMBDA_SU, false);
        case FACTORISED:
            // En mode fatorise, le lambda est a x%
            String lambda = getTrueExpr("Lambda");
            String dff = getTrueExpr(PROPERTY_DFF);
            String dcs = getTrueExpr(PROPERTY_DC_S);

            StringBuilder sb = new StringBuilder();
            sb.append(lambda);

            if (!SComponentFMUtils.applyDffAndDcFactor(sb, dff, dcs, false, false, getEvaluator())) {
                return "0.0";
            }

            return sb.toString();
        default:
            assert (false);
            return null;
        }

    }

    /**
     * Returns lambda DD for this component depending of parameters mode.
     * 
     * @return value
     */
    public final String getLambdaDD() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // En mode developpe, le lambda DD est une propriete
            return getTrueExpr(PROPERTY_LAMBDA_DD, false);
        case FACTORISED:
            // En mode fatorise, le lambda est a x%
            String lambda = getTrueExpr("Lambda", true);
            String dff = getTrueExpr(PROPERTY_DFF, true);
            String dcd = getTrueExpr(PROPERTY_DC_D, true);

            StringBuilder sb = new StringBuilder();
            sb.append(lambda);

            if (!SComponentFMUtils.applyDffAndDcFactor(sb, dff, dcd, true, true, getEvaluator())) {
                return "0.0";
            }

            return sb.toString();
        default:
            assert (false);
            return null;
        }
    }

    /**
     * @return Returns lambda SD for this component depending of parameters mode
     */
    public final String getLambdaSD() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // En mode developpe, le lambda SD est une propriete
            return getTrueExpr(PROPERTY_LAMBDA_SD, false);
        case FACTORISED:
            // En mode fatorise, le lambda est a x%
            String lambda = getTrueExpr("Lambda", true);
            String dff = getTrueExpr(PROPERTY_DFF, true);
            String dcs = getTrueExpr(PROPERTY_DC_S, true);

            StringBuilder sb = new StringBuilder();
            sb.append(lambda);

            if (!SComponentFMUtils.applyDffAndDcFactor(sb, dff, dcs, false, true, getEvaluator())) {
                return "0.0";
            }

            return sb.toString();
        default:
            assert (false);
            return null;
        }
    }

    /**
     * Returns lambda DU* for this component.
     * 
     * @param forTestPartial indicates if the result is for partial test or not
     * @return value
     */
    public final String getLambdaStarDU(boolean forTestPartial) {
        assert (!forTestPartial || (withTestPartials()));

        // When the star rate equals the rate, the DU value with forCovered false is reused, so the
        // proof-test coverage factor is included. The LambdaStar path below never applies that
        // factor.
        if (isTrueProperty("LambdaStarEqualToLambda")) {
            return getLambdaDU(forTestPartial, false);
        }

        // A numerically zero LambdaStar yields "0.0" before any factor is applied.
        if (CvtMath.equalsDouble(getNumericValue("LambdaStar"), 0.0)) {
            return "0.0";
        }

        String lambdaStar = getTrueExpr("LambdaStar", true);
        String dff = getTrueExpr(PROPERTY_DFF, true);
        String dcd = getTrueExpr(PROPERTY_DC_D, true);

        StringBuilder sb = new StringBuilder();
        sb.append(lambdaStar);

        if (!SComponentFMUtils.applyDffAndDcFactor(sb, dff, dcd, true, false, getEvaluator())) {
            return "0.0";
        }

        if (withTestPartials()) {
            sb.append(" * ");
            sb.append(forTestPartial ? this.getPCDetectedByPartial() : this.getPCNotDetectedByPartial());
        }

        return sb.toString();
    }

    /**
     * @return Returns lambda SU* for this component
     */
    public final String getLambdaStarSU() {
        if (isTrueProperty("LambdaStarEqualToLambda")) {
            return getLambdaSU();
        }

        if (CvtMath.equalsDouble(getNumericValue("LambdaStar"), 0.0)) {
            return "0.0";
        }

        String lambdaStar = getTrueExpr("LambdaStar", true);
        String dff = getTrueExpr(PROPERTY_DFF, true);
        String dcs = getTrueExpr(PROPERTY_DC_S, true);

        StringBuilder sb = new StringBuilder();
        sb.append(lambdaStar);

        if (!SComponentFMUtils.applyDffAndDcFactor(sb, dff, dcs, false, false, getEvaluator())) {
            return "0.0";
        }

        return sb.toString();
    }

    // ==========================================================================
    // Implementation of computation specific methods
    // ==========================================================================

    /**
     * @return Get Lambda value
     */
    @Override
    protected String getLambda() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // Get Lambda Values

            double lambdaDD = getNumericValue(PROPERTY_LAMBDA_DD);
            double lambdaDU = getNumericValue(PROPERTY_LAMBDA_DU);
            double lambdaSD = getNumericValue(PROPERTY_LAMBDA_SD);
            double lambdaSU = getNumericValue(PROPERTY_LAMBDA_SU);
            double lambdaD = lambdaDD + lambdaDU;
            double lambdaS = lambdaSD + lambdaSU;
            // In developed mode the overall rate is the sum of the four partial rates. For
            // example, 1e-6 + 2e-6 + 3e-6 + 4e-6 = 1e-5.
            double lambda = lambdaD + lambdaS;

            return String.valueOf(lambda);
        case FACTORISED:
            return super.getLambda();
        default:
            assert (false);
            return null;
        }
    }

    /**
     * @return Get DC d value
     */
    public String getDCd() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // Get DCd compute from lambda (in %)
            double lambdaDD = getNumericValue(PROPERTY_LAMBDA_DD);
            double lambdaDU = getNumericValue(PROPERTY_LAMBDA_DU);
            double lambdaD = lambdaDD + lambdaDU;

            // Developed mode returns a percentage, while the factorised branch returns a fraction
            // expression. For example, DD = 3e-7 and DU = 1e-7 give 3e-7 / 4e-7 * 100 = 75. When
            // there is no dangerous rate at all, DCd is 100.
            double DCd = (lambdaD > 0) ? lambdaDD / lambdaD * 100 : 100;

            if (DCd == 0) {
                return "0";
            }

            return String.valueOf(DCd);
        case FACTORISED:
            // A zero DC returns "0" instead of building "0 / 100".
            if (getNumericValue(PROPERTY_DC_D) == 0) {
                return "0";
            }
            
            return getTrueExpr(PROPERTY_DC_D) + " / 100";
        default:
            assert (false);
            return null;
        }
    }

    /**
     * @return Get DC s value
     */
    public String getDCs() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // Get DCs compute from lambda (in %)
            double lambdaSD = getNumericValue(PROPERTY_LAMBDA_SD);
            double lambdaSU = getNumericValue(PROPERTY_LAMBDA_SU);
            double lambdaS = lambdaSD + lambdaSU;

            double DCs = (lambdaS > 0) ? lambdaSD / lambdaS * 100 : 100;

            if (DCs == 0) {
                return "0";
            }

            return String.valueOf(DCs);
        case FACTORISED:
            if (getNumericValue(PROPERTY_DC_S) == 0) {
                return "0";
            }
            
            return getTrueExpr(PROPERTY_DC_S) + " / 100";
        default:
            assert (false);
            return null;
        }
    }

    /**
     * @return Get Dff value
     */
    public String getDangerousFailureFraction() {
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // Get Dff compute from lambda (in %)
            double lambdaDD = getNumericValue(PROPERTY_LAMBDA_DD);
            double lambdaDU = getNumericValue(PROPERTY_LAMBDA_DU);
            double lambdaSD = getNumericValue(PROPERTY_LAMBDA_SD);
            double lambdaSU = getNumericValue(PROPERTY_LAMBDA_SU);

            double lambdaD = lambdaDD + lambdaDU;
            double lambdaS = lambdaSD + lambdaSU;
            double lambda = lambdaD + lambdaS;

            // Dff is the dangerous share of the total rate, in percent. For example, DD + DU =
            // 4e-7 and a total of 1e-6 give 40. A zero total rate gives 100.
            double dff = (lambda > 0) ? (lambdaD / lambda) * 100.0 : 100.0;

            return String.valueOf(dff);
        case FACTORISED:
            return getTrueExpr(PROPERTY_DFF) + " / 100";
        default:
            assert (false);
            return null;
        }
    }

    /**
     * @return Get the safe failure fraction (between 0 and 1)
     */
    public double getSafeFailureFraction() {
        // 1 - (1 - DC) * Dff

        // calcul de la valeur
        return 1.0 - ((1.0 - (getNumericValue(PROPERTY_DC_D) / 100.0)) * (getNumericValue(PROPERTY_DFF) / 100.0));
    }

    /**
     * Returns a String reprsenting the value of the Gamma rate. In case of LawType EXP, return an
     * string with a NaN.
     * 
     * @return a String representing the gamma rate; possible NaN.
     */
    @Override
    public String getGamma() {
        // The EXP law has no test, so gamma has no meaning and is reported as NaN.
        boolean gammaActif = getTrueProperty("LawType") != LawType.EXP;
        if (gammaActif) {
            return super.getGamma();
        } else {
            return String.valueOf(Double.NaN);
        }
    }

    /**
     * Returns the correct gamma value for component. In case of LawType of the component which is
     * setted to EXP the Gamma rate is inactive and return NaN.
     * 
     * @return the gamma rate.
     */
    @Override
    public double getGammaVal() {
        boolean gammaActif = getTrueProperty("LawType") != LawType.EXP;
        if (gammaActif) {
            return super.getGammaVal();
        } else {
            return Double.NaN;
        }
    }

    /**
     * Indicates if the Gamma rate is used in computing or not.
     * 
     * @return <code>true</code> if the Gamma rate is used, <code>false</code> if not.
     */
    public boolean isGammaUsed() {
        return (getTrueProperty("LawType") != LawType.EXP);
    }

    /**
     * Indicates if MTTR is active and is used in computation regarding the value of DC d and the
     * Type of law.
     * 
     * @return <code>true</code> if MTTR is active; <code>false</code> if not.
     */
    public boolean isMTTRActif() {
        LawType lawType = (LawType) getTrueProperty("LawType");
        double dcd = getNumericValue(PROPERTY_DC_D);
        // MTTR is used when there is a detected dangerous share or when the law is TESTUNITWORK.
        // Otherwise getMTTR returns NaN.
        return (dcd != 0.0) || (lawType == LawType.TESTUNITWORK);
    }

    /**
     * Returns the value of MTTR if the MTTR is active regarding the value of DC d and the Type of
     * law.
     * 
     * @return value of MTTR or NaN.
     */
    public final double getMTTR() {
        if (isMTTRActif()) {
            return getNumericValue("MTTR");
        } else {
            return Double.NaN;
        }
    }

    /**
     * Indicates if MTTR2 is active, based on Dff.
     * 
     * @return <code>true</code> if Dff is not 100 %; <code>false</code> otherwise.
     */
    public boolean isMTTR2Actif() {
        double dff = getNumericValue(PROPERTY_DFF);
        // The comparison is exact, so only a Dff of exactly 100 disables MTTR2.
        return (dff != 100.0);
    }

    /**
     * Returns the value of MTTR2 if the MTTR2 is active regarding the value of Dff.
     * 
     * @return value of MTTR2 or NaN.
     */
    public final double getMTTR2() {
        if (isMTTR2Actif()) {
            return getNumericValue("MTTR2");
        } else {
            return Double.NaN;
        }
    }

    /**
     * @return the repair rate associated to MTTR2
     */
    public double getMu2() {
        // The MTTR2 value is converted with its unit. A zero MTTR2 gives positive infinity by
        // double division.
        return 1.0 / getValuePropertyWithUnit("MTTR2", "MTTR2Unit");
    }

    /**
     * Get tau_partial_stroking ( tau / (nbPartialBetween + 1) )
     * @return tau_partial_stroking
     */
    public String getTauPartialStroking() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getTau());
        String nbPartialBetween = getTrueExpr(PROPERTY_NB_TESTS_PARTIAL_STROKING, true);
        // A blank count leaves tau undivided.
        if ((nbPartialBetween == null) || nbPartialBetween.isBlank())
            return sb.toString();

        sb.append(" / ");
        
        try {
            // A numeric count is folded into the divisor. For example, tau 8760 with 3 partial
            // tests gives "8760 / 4.0". A count given as an expression gives "8760 / (expr + 1)".
            double nb = Double.parseDouble(nbPartialBetween);
            sb.append(String.valueOf(nb+1)); // 1/(nb+1)
        } catch (Exception e) {
            sb.append("(");
            sb.append(nbPartialBetween);
            sb.append(" + 1)");
        }
        
        return sb.toString();
    }

    /**
     * Get tetaPartialStroking tetaPartialStroking = t0 - k * tauPartialStroking k = floor(t0 /
     * tauPartialStroking) t0 = teta
     */
    public String getTetaPartialStroking() {
        String t0Full = getTeta();
        double t0FullValue = SLawUtils.evaluate(getEvaluator(), t0Full);

        //if t0 = 0 no partial test is possible
        if (Double.compare(t0FullValue, 0) == 0)
            return "0";

        String tauFull = getTau();
        double tauFullValue = SLawUtils.evaluate(getEvaluator(), tauFull);

        String tauPartial = getTauPartialStroking();

        // When the first full test falls at tau, the first partial test falls at one partial
        // period.
        if (Double.compare(tauFullValue, t0FullValue) == 0)
            return tauPartial;

        // Full: t0 = teta
        // Partial: t0 = tauPartialStroking

        double tauPartialVal = SLawUtils.evaluate(getEvaluator(), tauPartial);
        String teta = getTeta();
        // k counts the whole partial periods that fit in teta. For example, teta = 1000 and
        // tauPartial = 300 give k = 3 and the expression "1000 - 3 * (300)", which evaluates to
        // 100.
        int k = (int) Math.floor(SLawUtils.evaluate(getEvaluator(), teta) / tauPartialVal);
        // When teta is shorter than one partial period, teta is returned as it is.
        if (k == 0)
            return t0Full;

        StringBuilder sb = new StringBuilder();
        sb.append(t0Full);
        sb.append(" - ");
        if (k != 1) {
            sb.append(String.valueOf(k));
            sb.append(" * ");
        }
        sb.append("(");
        sb.append(tauPartial);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns "khi" constant for this component.
     * 
     * @return the param representing khi
     */
    public String getXPartialStroking() {
        // The khi flag is rendered as the text "1" or "0" for use in formulas.
        return ((CvtBool) getTrueProperty(PROPERTY_X_PARTIAL_STROKING)).Bool() ? "1" : "0";
    }

    /**
     * Returns the period for the partial stroking test in standard time unit.
     * 
     * @return the period for the partial stroking test
     */
    public String getPiPartialStroking() {
        String pi = getTrueExpr(PROPERTY_PI_PARTIAL_STROKING, true);
        TimeUnit unit = (TimeUnit) getTrueProperty(PROPERTY_PI_UNIT_PARTIAL_STROKING);
        // The period is converted from its own unit to the standard time unit.
        return unit.toStandardValue(pi);
    }

    /**
     * Returns the fraction of coverage for the partial stroking test in fact.
     * 
     * @return the fraction of coverage for the partial stroking test
     */
    private String getPCDetectedByPartial() {
        boolean withPartialStoking = isTrueProperty(PROPERTY_PARTIAL_STROKING);
        if (!withPartialStoking) {
            // Without the partial-stroking flag nothing is detected by partial tests, so the
            // not-detected fraction becomes 1.0.
            return "0";
        }

        String trueProp = getTrueExpr(PROPERTY_EFF_PARTIAL_STROKING, true);
        // A numeric efficiency is divided now, so 50 becomes "0.5". An expression efficiency is
        // kept as text with "/100" appended.
        if (CvtFloat.NUMBER_PATTERN.matcher(trueProp).matches()) {
            return String.valueOf(Double.parseDouble(trueProp) / 100);
        }
        
        return trueProp + "/100";
    }

    /**
     * Returns the fraction of noncoverage for the partial stroking test in fact.
     * 
     * @return the fraction of noncoverage for the partial stroking test
     */
    private String getPCNotDetectedByPartial() {
        String detectedByPartial = getPCDetectedByPartial();
        // A numeric detected fraction is complemented now, so 0.5 gives "0.5" and 0.3 gives "0.7".
        // Otherwise the text "(1.0 - expr)" is built.
        if (CvtFloat.NUMBER_PATTERN.matcher(detectedByPartial).matches()) {
            return String.valueOf(1.0 - Double.parseDouble(detectedByPartial));
        }

        StringBuffer sb = new StringBuffer();
        sb.append("(1.0 - ");
        sb.append(detectedByPartial);
        sb.append(")");

        return sb.toString();
    }

    // ==========================================================================
    // Computation methods
    // ==========================================================================

    /**
     * Gets and sets new values for lambdas according to the factorised parameters mode.
     * @param setProperties <code>true</code> if the new values should be affected to properties , 
     * <code>false</code> if the property shouldn't modified. 
     * @return [0]->lambdaDD, [1]->lambdaDU, [2]->lambdaSD, [3]->lambdaSU
     */
    public String[] updateFromFactorisedMode(boolean setProperties) {
        // Returns null when the component has no document, and also when any of the four rates
        // fails to evaluate. Callers must handle null. All four values are evaluated before any
        // property is written, so a failure leaves every lambda property unchanged.
        if (getDoc() == null) {
            return null;
        }

        double lambdaDD = Double.NaN;
        double lambdaDU = Double.NaN;
        double lambdaSD = Double.NaN;
        double lambdaSU = Double.NaN;

        try {
            // Prépare les nouvelles valeurs
            lambdaDD = getEvaluator().evaluate(getLambdaDD());
            // DU is the raw dangerous undetected rate, without the proof-test coverage factor or
            // the partial-test factor, which getLambdaDU applies on top of the stored value.
            String rawLambdaDU = getRawLambdaDU();
            lambdaDU = rawLambdaDU == null ? 0.0 : getEvaluator().evaluate(rawLambdaDU);
            lambdaSD = getEvaluator().evaluate(getLambdaSD());
            lambdaSU = getEvaluator().evaluate(getLambdaSU());
        } catch (GrifException error) {
            Loggeur.log(Level.SEVERE, error.getMessage());
            return null;
        }
        
        String lambdaDD_ = _DIGITS_FORMATTER.format(lambdaDD);
        String lambdaDU_ = _DIGITS_FORMATTER.format(lambdaDU);
        String lambdaSD_ = _DIGITS_FORMATTER.format(lambdaSD);
        String lambdaSU_ = _DIGITS_FORMATTER.format(lambdaSU);

        if (setProperties) {
            // Sauvegarde les nouvelles valeurs dans les propriétés
            setProperty(PROPERTY_LAMBDA_DD, new FormatLogicals(lambdaDD_));
            setProperty(PROPERTY_LAMBDA_DU, new FormatLogicals(lambdaDU_));
            setProperty(PROPERTY_LAMBDA_SD, new FormatLogicals(lambdaSD_));
            setProperty(PROPERTY_LAMBDA_SU, new FormatLogicals(lambdaSU_));
        }

        return new String[] { lambdaDD_, lambdaDU_, lambdaSD_, lambdaSU_ };
    }

    /**
     * @return the dangerous undetected rate without proof-test coverage or partial-test factors,
     * or <code>null</code> when the factorised rate has no dangerous undetected part
     */
    private String getRawLambdaDU() {
        String lambdaDU = null;
        ParamsMode paramsMode = (ParamsMode) getProperty(PROPERTY_PARAMS_MODE);
        switch (paramsMode) {
        case DEVELOPED:
            // En mode developpe, le lambda DU est une propriete
            lambdaDU = getTrueExpr(PROPERTY_LAMBDA_DU, false);
            break;
        case FACTORISED:
            // En mode factorise, le lambda est a x%
            String lambda = getTrueExpr("Lambda", true);
            String dff = getTrueExpr(PROPERTY_DFF, true);
            String dcd = getTrueExpr(PROPERTY_DC_D, true);

            StringBuilder sb = new StringBuilder();
            sb.append(lambda);

            // The two flags pick dangerous or safe and undetected or detected, as the four getters
            // pair them. When the helper returns false, there is no rate and no coverage or
            // partial factor is appended.
            if (!SComponentFMUtils.applyDffAndDcFactor(sb, dff, dcd, true, false, getEvaluator())) {
                return null;
            }

            lambdaDU = sb.toString();
            break;
        }
        return lambdaDU;
    }

    /**
     * Récupere les valeurs du developpe (depuis les lambdas)
     * @param setProperties <code>true</code> if the new values should be affected to properties , 
     * <code>false</code> if the property shouldn't modified. 
     * @return [0] -> lambda, [1] -> Dff, [2] -> DCd, [3] -> DCs
     */
    public String[] updateFromDeveloppedMode(boolean setProperties) {
        if (getDoc() == null) {
            return null;
        }

        double lambda = Double.NaN;
        double dff = Double.NaN;
        double DCd = Double.NaN;
        double DCs = Double.NaN;

        try {
            // Prépare les nouvelles valeurs
            lambda = getEvaluator().evaluate(getLambda());
            dff = getEvaluator().evaluate(getDangerousFailureFraction());
            DCd = getEvaluator().evaluate(getDCd());
            DCs = getEvaluator().evaluate(getDCs());
        } catch (GrifException error) {
            Loggeur.log(Level.SEVERE, error.getMessage());
            return null;
        }
        
        String lambda_ = _DIGITS_FORMATTER.format(lambda);
        String dff_ = _DIGITS_FORMATTER.format(dff);
        String DCd_ = _DIGITS_FORMATTER.format(DCd);
        String DCs_ = _DIGITS_FORMATTER.format(DCs);

        if (setProperties) {
            // Sauvegarde les nouvelles valeurs dans les propriétés
            setProperty("Lambda", new FormatLogicals(lambda_));
            setProperty(PROPERTY_DFF, new FormatLogicals(dff_));
            setProperty(PROPERTY_DC_D, new FormatLogicals(DCd_));
            setProperty(PROPERTY_DC_S, new FormatLogicals(DCs_));
        }

        return new String[] { lambda_, dff_, DCd_, DCs_ };
    }

    // ==========================================================================
    // Defines Enum of this class
    // ==========================================================================

    /**
     * Enum to represent the different behavior of components. "Déclaré dangereux détecté" et
     * "Déclaré dangereux non détecté"
     */
    public enum SifComponentBehavior implements EnumWithDesc {
        /**
         * The two non-default behaviors are declared dangerous detected and declared dangerous
         * undetected. Anything other than DEFAULT disables partial tests.
         */
        DEFAULT("DLG_SIFCOMP_BEHAVIOR_DEFAULT"), FAILURE_DD("DLG_SIFCOMP_BEHAVIOR_DD"), FAILURE_DU("DLG_SIFCOMP_BEHAVIOR_DU");

        /** Resource description of the behavior */
        private String _desc;

        /**
         * Creates a new instance of SifComponentBehavior
         * @param desc String resource corresponding to the type of label.
         */
        SifComponentBehavior(String desc) {
            _desc = desc;// resource
        }

        @Override
        public String getDesc() {
            // The stored value is a resource key, resolved on each call.
            return ResCvt.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return SifComponentBehavior.values();
        }
    }

    @Override
    public FailureModeType[] getFailureModeTypes() {
        // The fixed failure modes of sensors and actuators. DU is split into its partial-test and
        // never-detected parts.
        FailureModeType[] result = { FailureModeType.DU, FailureModeType.DU_PARTIAL_TEST,
                FailureModeType.DU_NEVER_DETECTED, FailureModeType.DD, FailureModeType.SU,
                FailureModeType.SD };
        return result;
    }

    /**
     * Verifies if the component can support partial strokes test or not, according to :
     * <ul>
     * <li>the check box "partial stroking" is setted, the nb test partial strokes is setted and is
     * > 0</li>
     * <li>the component MUST be a component named INSTRUMENT</li>
     * <li>the component behavior MUST be default</li>
     * <li>LawType of the component must be different of EXP</li>
     * </ul>
     * 
     * @return <code>true</code> if the component support partial strokes; <code>false</code>
     *         otherwise.
     */
    public final boolean withTestPartials() {
        if (!isTrueProperty(PROPERTY_PARTIAL_STROKING)) {
            return false;
        }

        String nbPartialBetween = getTrueExpr(PROPERTY_NB_TESTS_PARTIAL_STROKING);
        if ((nbPartialBetween == null) || nbPartialBetween.isBlank()) {
            return false;
        }

        try {
            // A count that is zero, negative or unevaluable disables partial tests. All the
            // following conditions must also hold.
            if (getEvaluator().evaluate(nbPartialBetween) <= 0.0) {
                return false;
            }
        } catch (Exception e) {
            // le nombre de tests n'est pas evaluable
            return false;
        }

        SCompNature nature = (SCompNature) getTrueProperty("CompNature");
        if (nature != SCompNature.INSTRUM) {
            return false;
        }

        SifComponentBehavior behavior = (SifComponentBehavior) getTrueProperty(PROPERTY_COMP_BEHAVIOR);
        if (behavior != SifComponentBehavior.DEFAULT) {
            return false;
        }

        LawType type = (LawType) getTrueProperty("LawType");
        if (type == LawType.EXP) {
            return false;
        }

        return true;
    }

    public final boolean withProofTestCoverageNotPerfect() {
        try {
            String coverage = getTrueExpr(PROPERTY_COVERAGE_TEST);
            // Empty coverage counts as perfect. The comparison with 100.0 is exact, so 99.9999 is
            // imperfect.
            return (coverage != null) && !coverage.isEmpty()
                    && (getEvaluator().evaluate(coverage) != 100.0);
        } catch (GrifException e) {
            Loggeur.log(Level.SEVERE, e.getMessage());
            return false;
        }
    }

    public boolean withLifeTime() {
        Document doc = getDoc();
        if (doc == null) {
            return false;
        }

        String lifeTimeProp = getTrueExpr(PROPERTY_LIFETIME_COMPONENT);
        if ((lifeTimeProp == null) || lifeTimeProp.isBlank()) {
            return false;
        }

        double maxTime = AraliaOptions.getMaxProbaTime(doc.getDocOptions());
        double lifeTime;
        try {
            // A plain number is converted from its unit to the standard unit. An expression is
            // evaluated as it is, without unit conversion. Only a value strictly between 0 and
            // maxTime counts as a lifetime.
            lifeTime = Double.parseDouble(lifeTimeProp);
            TimeUnit unit = (TimeUnit) getTrueProperty(PROPERTY_LIFETIME_COMPONENT_UNIT);
            lifeTime = unit.toStandardValue(lifeTime);

        } catch (NumberFormatException error) {
            try {
                lifeTime = getEvaluator().evaluate(lifeTimeProp);
            } catch (GrifException error2) {
                Loggeur.log(Level.SEVERE, error2.getMessage());
                return false;
            }
        }

        return ((lifeTime > 0.0) && (lifeTime < maxTime));
    }

    /**
     * Returns the lifetime of the component in standard unit when it is a number, otherwise the
     * lifetime expression as is.
     * 
     * @return the lifetime of the component.
     */
    public String getLifeTime() {
        String lifeTimeProp = getTrueExpr(PROPERTY_LIFETIME_COMPONENT);
        try {
            // This mirrors withLifeTime: a number is converted to the standard unit, and any other
            // text is returned unchanged.
            double lifeTime = Double.parseDouble(lifeTimeProp);
            TimeUnit unit = (TimeUnit) getTrueProperty(PROPERTY_LIFETIME_COMPONENT_UNIT);
            return String.valueOf(unit.toStandardValue(lifeTime));
        } catch (NumberFormatException error) {
            return lifeTimeProp;
        }
    }

    /**
     * @param i
     * @return Obtention du nom de la variable de i-ieme HFT
     */
    public String getHFTVariableName(long i) {
        // The variable name plus the index, so V with i = 2 gives "V_HFT2".
        StringBuilder sb = new StringBuilder();
        sb.append(getVariableName());
        sb.append("_HFT");
        sb.append(i);
        return sb.toString();
    }

    /**
     * @return HFT
     */
    public long getHFT() {
        if (getDoc() == null) {
            return 0;
        }

        EvaluateHelper helper = getDoc().getLogicalManager().getEvaluateHelper();
        try {
            // The evaluated value is truncated toward zero, so 1.9 gives 1. Failures give 0.
            return (long) helper.evaluate(getTrueExpr(PROPERTY_MANUAL_HFT));
        } catch (GrifException error) {
            Loggeur.log(Level.SEVERE, error.getMessage());
            return 0;
        }
    }

    // ==========================================================================
    // DAG printing methods
    // ==========================================================================

    /**
     * To print component in DAG mode
     * 
     * @param wrForm Stream of output
     * @throws IOException
     */
    @Override
    public void printDAGModeComponent(Appendable wrForm) throws IOException {
        super.printDAGModeComponent(wrForm);

        long hft = getHFT();
        // With hft > 0 the component variable becomes the conjunction of hft + 1 redundant
        // variables. For example, hft 1 on V gives "V := (V_HFT0 & V_HFT1);".
        if (hft > 0) {
            wrForm.append(this.getVariableName());
            wrForm.append(" := ");
            wrForm.append('(');
            for (long j = 0; j <= hft; j++) {
                wrForm.append(getHFTVariableName(j));
                if (j != hft) {
                    wrForm.append(" & ");
                }
            }
            wrForm.append(')');
            wrForm.append(";\n");
        }
    }
}
