package Petro.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.LineModelData;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBloc;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Equipment of the network: a bloc with utilities, a state and attributes. Its Petri12 model
 * publishes the state and the capacities Ak, Pk and Nk; the conditions of the user
 * ("UserCondStart") start it.
 * <p>
 * The capacity of the equipment may be calibrated on some flows only: "WithCapacityFlow" chooses
 * one flow ("CapacityFlow"), otherwise every flow of the kind "CapacityFlowType" counts.
 */
public abstract class OLogBlocWithAttributsAndUtilities extends OLogBlocWithUtilities
        implements OComponentWithAttributs, OComponentWithConditionsToRun, LineModelData.OModelData {

    /** Attribute values. */
    public static final String PROP_ATTS = "Atts";

    /** Condition set of the user to start the equipment. */
    public static final String PROP_USER_COND_START = "UserCondStart";

    /** The equipment stands by automatically when nothing flows (CvtBool). */
    public static final String PROP_STANDBY_AUTO = "StandByAuto";

    /** Kind of the flows of the capacity (ComponentFlowType). */
    public static final String PROP_CAPACITY_FLOW_TYPE = "CapacityFlowType";

    /** The capacity concerns one flow only (CvtBool). */
    public static final String PROP_WITH_CAPACITY_FLOW = "WithCapacityFlow";

    /** The flow of the capacity when WithCapacityFlow (FormatLogicals on one OLogFlow). */
    public static final String PROP_CAPACITY_FLOW = "CapacityFlow";

    /** Set by the export: the capacity must be calibrated on the concerned flows. */
    private transient boolean _needCalibrate = false;

    /**
     * These defaults match the read defaults in readExternalXML (false, ALL). An element without
     * these attributes therefore reads back like a new bloc.
     */
    public OLogBlocWithAttributsAndUtilities() {
        super();
        setProperty(PROP_ATTS, new AssocValues());
        setProperty(PROP_USER_COND_START, new OConditionSet());
        setProperty(PROP_STANDBY_AUTO, new CvtBool(false));
        setProperty(PROP_CAPACITY_FLOW_TYPE, OComponentWithFlow.ComponentFlowType.ALL);
        setProperty(PROP_WITH_CAPACITY_FLOW, new CvtBool(false));
        // An empty format: no capacity flow is chosen until the user picks one.
        setProperty(PROP_CAPACITY_FLOW, new FormatLogicals(""));
    }

    // Calibration

    public boolean getNeedCalibrate() {
        // The flag is transient: it is never saved with the document and only lives during an
        // export.
        return _needCalibrate;
    }

    public void setNeedCalibrate(boolean needCalibrate) {
        _needCalibrate = needCalibrate;
    }

    /**
     * The flows of the capacity: the chosen flow when "WithCapacityFlow", else the flows of the
     * kind "CapacityFlowType" (every flow when no flow is of that kind).
     */
    @Override
    public int[] getComponentConcernedFlowsIdx() {
        // Single-flow mode: only the chosen flow counts, if it still belongs to the document.
        if (getBoolProperty(PROP_WITH_CAPACITY_FLOW)) {
            FormatLogicals fl = getFLProperty(PROP_CAPACITY_FLOW);
            Logical flow = fl == null ? null : fl.getFirstLogical();
            // A missing flow, a logical that is not an OLogFlow, or a flow absent from the
            // document gives -1.
            int idx = (flow instanceof OLogFlow) ? getFlowIdx((OLogFlow) flow) : -1;
            if (idx >= 0)
                return new int[] { idx };
            // When there is no usable chosen flow, every flow counts, never an empty array.
            return super.getComponentConcernedFlowsIdx();
        }
        Object type = getProperty(PROP_CAPACITY_FLOW_TYPE);
        // A value that is not a ComponentFlowType, or ALL, means every flow.
        if (!(type instanceof OComponentWithFlow.ComponentFlowType) || type == OComponentWithFlow.ComponentFlowType.ALL)
            return super.getComponentConcernedFlowsIdx();
        List<Integer> lst = new ArrayList<>();
        for (int i = 0; i < getFlowSize(); i++) {
            OLogFlow flow = getFlow(i);
            // Null flows are skipped. For example, with 3 flows where only index 2 is accepted,
            // the result is {2}.
            if (flow != null && ((OComponentWithFlow.ComponentFlowType) type).accept(flow))
                lst.add(i);
        }
        // When no flow is of the kind, every flow counts again: {0, 1, 2} in the example above.
        if (lst.isEmpty())
            return super.getComponentConcernedFlowsIdx();
        int[] idx = new int[lst.size()];
        for (int i = 0; i < idx.length; i++)
            idx[i] = lst.get(i);
        return idx;
    }

    // Variables of the model

    @Override
    public String getVarNameState() {
        return OExportUtils.getVarNameFromRdp(this, "state");
    }

    @Override
    public String getVarNameRealState() {
        return OExportUtils.getVarNameFromRdp(this, "real_state");
    }

    @Override
    public String getVarNameAk() {
        return OExportUtils.getVarNameFromRdp(this, "Ak");
    }

    @Override
    public String getVarNamePk() {
        return OExportUtils.getVarNameFromRdp(this, "Pk");
    }

    @Override
    public String getVarNameNk() {
        return OExportUtils.getVarNameFromRdp(this, "Nk");
    }

    @Override
    public String getVarNameConditionToRun() {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_run");
    }

    @Override
    public String getVarNameConditionToStart() {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_start");
    }

    @Override
    public String getVarNameConditionToStop() {
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_stop");
    }

    /** Coefficient applied to K (share of the incoming capacity let through). */
    public String getVarNameCoeffK() {
        return OExportUtils.getVarNameFromRdp(this, "coeffK");
    }

    /** Coefficient applied to Dr (share of the demand sent upstream). */
    public String getVarNameCoeffD() {
        return OExportUtils.getVarNameFromRdp(this, "coeffD");
    }

    /** Coefficient applied to P. */
    public String getVarNameCoeffP() {
        return OExportUtils.getVarNameFromRdp(this, "coeffP");
    }

    /** Coefficient applied to N. */
    public String getVarNameCoeffN() {
        return OExportUtils.getVarNameFromRdp(this, "coeffN");
    }

    /** Coefficient of calibration of the capacity on the concerned flows. */
    public String getVarNameCoeffCalibrate() {
        return OExportUtils.getVarNameFromRdp(this, "coeffCalibrate");
    }

    // Model vars : the state and the capacities may be used by the conditions of the others

    @Override
    public boolean withModelVar() {
        return true;
    }

    @Override
    public List<OModelVar> getModelVar() {
        // Entries are added to the list returned by super, so that list must be modifiable. There
        // is one entry per ComponentVar.
        List<OModelVar> vars = super.getModelVar();
        for (OComponentWithAttributs.ComponentVar var : OComponentWithAttributs.ComponentVar.values())
            vars.add(new OModelVarBloc(var.name(), var.getDescKey()));
        return vars;
    }

    // Logical

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // The checks use &= so that every check runs and logs its messages, even after an earlier
        // one has failed.
        boolean result = super.isCorrect(mess, opts);
        AssocValues atts = (AssocValues) getProperty(PROP_ATTS);
        if (atts != null)
            result &= atts.isCorrect(mess, opts, this);
        OConditionSet cond = (OConditionSet) getProperty(PROP_USER_COND_START);
        if (cond != null)
            result &= cond.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_CONDITIONS"));
        // The chosen flow is checked only when it is in use. A stale choice with WithCapacityFlow
        // off raises no error.
        if (getBoolProperty(PROP_WITH_CAPACITY_FLOW)) {
            FormatLogicals fl = getFLProperty(PROP_CAPACITY_FLOW);
            if (fl != null)
                result &= fl.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_CAPACITY_FLOW"), false);
        }
        return result;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        AssocValues atts = (AssocValues) getProperty(PROP_ATTS);
        if (atts != null)
            ((CompilFormater) atts).compilFormat(lfc);
        OConditionSet cond = (OConditionSet) getProperty(PROP_USER_COND_START);
        if (cond != null)
            cond.compilFormat(lfc);
        // The capacity flow format is compiled whether or not WithCapacityFlow is set.
        lfc.action(getFLProperty(PROP_CAPACITY_FLOW));
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // These write defaults must stay equal to the read defaults below and to the constructor
        // values.
        writePropertyXML(out, PROP_STANDBY_AUTO, CvtBool.False);
        writePropertyXML(out, PROP_WITH_CAPACITY_FLOW, CvtBool.False);
        writeEnumPropertyXML(out, PROP_CAPACITY_FLOW_TYPE, OComponentWithFlow.ComponentFlowType.ALL);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);
        AssocValues atts = (AssocValues) getProperty(PROP_ATTS);
        if (atts != null)
            atts.writeExternalXML(out, PROP_ATTS);
        OConditionSet cond = (OConditionSet) getProperty(PROP_USER_COND_START);
        if (cond != null)
            cond.writeExternalXML(out, PROP_USER_COND_START);
        // The capacity flow is written in the content, not as an attribute.
        writeFLRessource(out, PROP_CAPACITY_FLOW, "");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_STANDBY_AUTO, false);
        readBoolPropertyXML(attMap, helper, PROP_WITH_CAPACITY_FLOW, false);
        // An absent or unknown value reads as ALL.
        readEnumPropertyXML(attMap, helper, PROP_CAPACITY_FLOW_TYPE, OComponentWithFlow.ComponentFlowType.class,
                OComponentWithFlow.ComponentFlowType.ALL);
    }
}
