/*
 * Base for actuator components that adds a SafePRsRepair boolean, true by default, and uses it to
 * choose which failure modes make up the component. printDAG writes the component as an OR of
 * those failure modes, and flagDAGChildren flags the same modes, so the two lists mirror each
 * other. With the flag set they are DU, DU_PARTIAL_TEST and DD, plus DU_NEVER_DETECTED when
 * proof-test coverage is not perfect. Without it DU_NEVER_DETECTED and SD are also always
 * included. The flag is saved as an XML attribute and listed among the model properties, and
 * reading converts older instrument-type enums by DTD version.
 */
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

import SIL.ActuatorsType;
import SIL.Import.ActuatorsTypeBeforeGRIF2016;
import SIL.Res.ToolActuatorIcon;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

public abstract class SLogComponentActuatorPrimSec extends SLogComponentActuSensor{

    /**
     * Presets TypeInstru to VALVE_SOLENOID_DE_ENERGIZE and SafePRsRepair to true; the code may be
     * null, which is what the no-argument constructor passes.
     */
    public SLogComponentActuatorPrimSec(SComponentCode code) {
        super(code);
        setProperty("TypeInstru", ActuatorsType.VALVE_SOLENOID_DE_ENERGIZE);
        setProperty("SafePRsRepair", new CvtBool(true));
    }

    public SLogComponentActuatorPrimSec() {
        this(null);
    }

    @Override
    public SComponentGroup getParent() {
        // Unchecked narrowing of _parent; a parent of any other type throws ClassCastException
        // here.
        return (SComponentGroup)_parent;
    }
    
    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Written after the inherited attributes and read back in readExternalXML.
        writePropertyXML(out, "SafePRsRepair");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // Version gates. Below 5 nothing in this block is read. From 5 to 10 the
        // nbTestsPartialStroking count is also imported. Below 12 TypeInstru uses the old enum and
        // is converted; from 12 it is read as ActuatorsType. Example: version 11 skips the count
        // but still converts TypeInstru.
        if (helper.getBaseDtdVersion() >= 5) {
            if (helper.getBaseDtdVersion() < 11) {
                // The attribute is looked up by its lower-case name and its long value stored as a
                // FormatLogicals expression; when it is absent the property is left untouched.
                final Long nb = helper.getLongAttribut(attMap, "nbTestsPartialStroking".toLowerCase());
                if (nb != null)
                    setProperty("nbTestsPartialStroking", new FormatLogicals(nb.toString()));
            }
            if (helper.getBaseDtdVersion() < 12) {
                readEnumPropertyXML(attMap, helper, "TypeInstru",
                        ActuatorsTypeBeforeGRIF2016.class);
                // readEnumPropertyXML has just stored an ActuatorsTypeBeforeGRIF2016 under
                // TypeInstru, which is replaced at once by its converted ActuatorsType.
                final ActuatorsTypeBeforeGRIF2016 old =
                        (ActuatorsTypeBeforeGRIF2016)getProperty("TypeInstru");
                setProperty("TypeInstru", ActuatorsTypeBeforeGRIF2016.convertToActuatorsType(old));
            } else {
                readEnumPropertyXML(attMap, helper, "TypeInstru", ActuatorsType.class);
            }
        }
        // Outside the version checks, so it is read for files of every DTD version.
        readBoolPropertyXML(attMap, helper, "SafePRsRepair", true);
    }
    
    @Override
    public String[] getPropertiesForModel() {
        final String[] propsSuper = super.getPropertiesForModel();
        // Copies the inherited names with one extra slot; for example 6 inherited names give 7,
        // with SafePRsRepair at index 6.
        final String[] props = Arrays.copyOf(propsSuper, propsSuper.length+1);
        props[propsSuper.length] = "SafePRsRepair";
        return props;
    }
    
    @Override
    public void printDAG(final Appendable wrForm, final Appendable wrLaw,
            final EvaluateHelper evaluator, final boolean evaluate,
            final EngineManager engine, final OptionsToolsInterface opts)
            throws IOException {
        // The OR is built with an evaluator obtained from the document's logical manager through
        // ArlLawManager, not with the evaluator argument.
        final EvaluateHelper utilEvaluator =
                ArlLawManager
                  .getEvaluator(getDoc().getLogicalManager());
        
        // The SafePRsRepair value selects the failure-mode list; flagDAGChildren walks the same
        // lists, so a change to one branch needs the matching change there.
        if (getSafeRepairPRs())
            // DU + DU_PT + DU_NEVER_DETECTED (can be null) + DD
            SComponentFMUtils.printOR(wrForm, utilEvaluator, getVariableName(),
                    new SLogFailureMode[] {
                    getFailureMode(FailureModeType.DU),
                    getFailureMode(FailureModeType.DU_PARTIAL_TEST),
                    withProofTestCoverageNotPerfect() ? getFailureMode(FailureModeType.DU_NEVER_DETECTED) : null,
                    getFailureMode(FailureModeType.DD)});
        else
            // DU + DU_NEVER_DETECTED + DU_PT + DU_NEVER_DETECTED (can be null) + DD + SD 
            SComponentFMUtils.printOR(wrForm, utilEvaluator, getVariableName(),
                    new SLogFailureMode[] {
                    getFailureMode(FailureModeType.DU),
                    getFailureMode(FailureModeType.DU_NEVER_DETECTED),
                    getFailureMode(FailureModeType.DU_PARTIAL_TEST),
                    withProofTestCoverageNotPerfect() ? getFailureMode(FailureModeType.DU_NEVER_DETECTED) : null,
                    getFailureMode(FailureModeType.DD),
                    getFailureMode(FailureModeType.SD)});
    }
    
    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // Returns at once when changeFlag returns false, so children are visited only after this
        // component's own flag changed.
        if (!changeFlag(flag, incr)) return;
        final BooleanReference ref =
                BooleanReferenceUtils.getBooleanReference(this);
        // A component bound to a BooleanReference hands flagging to that reference and skips its
        // own failure modes, the spurious ones included.
        if (ref != null) {
            ((DagVariable)ref).flagDAGChildren(flag,incr, opts);
            return;
        }
        if (getSafeRepairPRs()) {
            // DU + DU_PT + DU_NEVER_DETECTED (can be null) + DD
            getFailureMode(FailureModeType.DU).flagDAGChildren(flag,incr, opts);
            getFailureMode(FailureModeType.DU_PARTIAL_TEST).flagDAGChildren(flag,incr, opts);
            // Uses the same withProofTestCoverageNotPerfect condition that puts DU_NEVER_DETECTED
            // into the OR in printDAG.
            if (withProofTestCoverageNotPerfect())
                getFailureMode(FailureModeType.DU_NEVER_DETECTED).flagDAGChildren(flag, incr, opts);
            getFailureMode(FailureModeType.DD).flagDAGChildren(flag,incr, opts);
        } else {
            // DU + DU_NEVER_DETECTED + DU_PT + DU_NEVER_DETECTED (can be null) + DD + SD 
            getFailureMode(FailureModeType.DU).flagDAGChildren(flag,incr, opts);
            getFailureMode(FailureModeType.DU_NEVER_DETECTED).flagDAGChildren(flag,incr, opts);
            getFailureMode(FailureModeType.DU_PARTIAL_TEST).flagDAGChildren(flag,incr, opts);
            if (withProofTestCoverageNotPerfect())
                getFailureMode(FailureModeType.DU_NEVER_DETECTED).flagDAGChildren(flag, incr, opts);
            getFailureMode(FailureModeType.DD).flagDAGChildren(flag,incr, opts);
            getFailureMode(FailureModeType.SD).flagDAGChildren(flag,incr, opts);
        }
        // With the Bool SpuriousComp option, SU and SD are flagged as well, on top of either
        // branch.
        if (opts.isProperty("Bool", "SpuriousComp"))
        {
            getFailureMode(FailureModeType.SU).flagDAGChildren(flag,incr, opts);
            getFailureMode(FailureModeType.SD).flagDAGChildren(flag,incr, opts);
        }
    }

    // **************************************
    // * CA N'INTERVIENT PAS DANS LE CALCULE
    // **************************************

    public static final Icon componentIcon =
            new ToolActuatorIcon();

    @Override
    public Icon getDisplayedIcon() {
        return componentIcon;
    }

    /**
     * Returns the first character of the ActuatorsType description, or "A" when TypeInstru holds
     * anything else, null included.
     */
    public String getInstrumTypeCode() {
        Object typeProp = this.getTrueProperty("TypeInstru");

        if (!(typeProp instanceof ActuatorsType)) {
            return "A";
        } else {
            return ((ActuatorsType)typeProp).getDesc().substring(0, 1);
        }
    }
}
