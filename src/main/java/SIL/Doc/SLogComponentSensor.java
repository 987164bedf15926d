package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureModeType;
import Bool.Law.ArlLawManager;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Res.Icon.TxtIcon;

import SIL.SensorsType;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Sensor of a SIF: a component of a chanel of the sensors part. Its dangerous failures are its
 * undetected failures (DU, with the parts revealed by the partial tests and never revealed by the
 * proof tests) and its detected failures (DD). In a chanel whose detected failures trip the
 * function ("S"), only the part of the detected failures that is only alarmed ("DCAlarmedOnly",
 * in % of the detected ones) stays dangerous; the other part makes a spurious trip.
 */
public class SLogComponentSensor extends SLogComponentActuSensor {

    /** Property: part of the detected dangerous failures that is only alarmed (in %). */
    public static final String PROPERTY_DC_ALARMED_ONLY = "DCAlarmedOnly";

    public SLogComponentSensor(SComponentCode code) {
        super(code);
        // With DCAlarmedOnly at 0 %, a sensor in an "S" chanel turns all its detected failures
        // into spurious trips and none stays dangerous.
        setProperty("TypeInstru", SensorsType.TYPE1);
        setProperty(PROPERTY_DC_ALARMED_ONLY, new FormatLogicals("0"));
    }

    public SLogComponentSensor() {
        this(null);
    }

    @Override
    public SLogComponentSensor clone() {
        SLogComponentSensor clone = new SLogComponentSensor();
        clone.copy(this);
        return clone;
    }

    @Override
    public SChanel getParent() {
        return (SChanel) _parent;
    }

    @Override
    public String getDefaultModelName() {
        return "model-sensor.xml";
    }

    /**
     * @return true when the chanel of the sensor is configured by hand ("M"): its trip limit is
     *         then chosen by the user
     */
    public boolean isInMModeChanel() {
        SChanel chanel = getParent();
        return (chanel != null) && "M".equals(chanel.getTrueProperty(SChanel.PROP_SORD));
    }

    /**
     * @return true when the detected failures of the sensor trip the function (chanel "S")
     */
    public boolean isInSModeChanel() {
        SChanel chanel = getParent();
        return (chanel != null) && "S".equals(chanel.getTrueProperty(SChanel.PROP_SORD));
    }

    /**
     * @return the letter of the type of the sensor, drawn in its symbol
     */
    public String getInstrumTypeCode() {
        Object typeProp = getTrueProperty("TypeInstru");
        // A missing type, or a value of another kind, draws "S", and so does a type with no
        // description.
        if (!(typeProp instanceof SensorsType)) {
            return "S";
        }
        String desc = ((SensorsType) typeProp).getDesc();
        // The first letter of the description is drawn, so a type described as "Level" draws "L".
        return ((desc == null) || desc.isEmpty()) ? "S" : desc.substring(0, 1);
    }

    @Override
    public String[] getPropertiesForModel() {
        final String[] propsSuper = super.getPropertiesForModel();
        // The parent's properties keep their order, and DCAlarmedOnly is added in one extra slot
        // at the end.
        final String[] props = Arrays.copyOf(propsSuper, propsSuper.length + 1);
        props[propsSuper.length] = PROPERTY_DC_ALARMED_ONLY;
        return props;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        Object fl = getProperty(PROPERTY_DC_ALARMED_ONLY);
        // Only a formula value is compiled; any other value of the property is skipped.
        if (fl instanceof FormatLogicals) {
            lfc.action((FormatLogicals) fl);
        }
    }

    @Override
    protected void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);
        // The written default "0" matches the value set by the constructor.
        writeFLRessource(out, PROPERTY_DC_ALARMED_ONLY, "0");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // A missing or unknown type falls back to TYPE1, the same value the constructor sets.
        readEnumPropertyXML(attMap, helper, "TypeInstru", SensorsType.class, SensorsType.TYPE1);
    }

    /**
     * The sensor fails dangerously on its undetected failures (DU, partial tests, never detected
     * part) and on its detected failures that stay dangerous (DD).
     */
    @Override
    public void printDAG(Appendable wrForm, Appendable wrLaw, EvaluateHelper evaluator, boolean evaluate,
            EngineManager engine, OptionsToolsInterface opts) throws IOException {
        // Values are evaluated with the evaluator of the document's logical manager, not with the
        // evaluator passed in.
        final EvaluateHelper utilEvaluator = ArlLawManager.getEvaluator(getDoc().getLogicalManager());
        SComponentFMUtils.printOR(wrForm, utilEvaluator, getVariableName(),
                new SLogFailureMode[] { getFailureMode(FailureModeType.DU), getFailureMode(FailureModeType.DU_PARTIAL_TEST),
                        withProofTestCoverageNotPerfect() ? getFailureMode(FailureModeType.DU_NEVER_DETECTED) : null,
                        getFailureMode(FailureModeType.DD) });
    }

    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // When changeFlag returns false, nothing below this sensor is flagged.
        if (!changeFlag(flag, incr)) {
            return;
        }
        final BooleanReference ref = BooleanReferenceUtils.getBooleanReference(this);
        // A sensor with a reference hands the flag to the referenced variable and flags none of
        // its own failure modes.
        if (ref != null) {
            ((DagVariable) ref).flagDAGChildren(flag, incr, opts);
            return;
        }
        flagFM(FailureModeType.DU, flag, incr, opts);
        flagFM(FailureModeType.DU_PARTIAL_TEST, flag, incr, opts);
        // This uses the same condition as printDAG, so the failure modes flagged are those written
        // in the equation.
        if (withProofTestCoverageNotPerfect()) {
            flagFM(FailureModeType.DU_NEVER_DETECTED, flag, incr, opts);
        }
        flagFM(FailureModeType.DD, flag, incr, opts);
        // The safe failure modes (SU, SD) are not in the dangerous equation and are flagged only
        // when the SpuriousComp option is set.
        if (opts.isProperty("Bool", "SpuriousComp")) {
            flagFM(FailureModeType.SU, flag, incr, opts);
            flagFM(FailureModeType.SD, flag, incr, opts);
        }
    }

    private void flagFM(FailureModeType type, long flag, boolean incr, OptionsToolsInterface opts) {
        SLogFailureMode fm = getFailureMode(type);
        // A failure mode the sensor does not have is skipped.
        if (fm != null) {
            fm.flagDAGChildren(flag, incr, opts);
        }
    }

    public static final Icon componentIcon = new TxtIcon("S");

    @Override
    public Icon getDisplayedIcon() {
        return componentIcon;
    }
}
