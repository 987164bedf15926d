package Petro.Doc;

import Cvt.Bloc.LogConnect;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.LineModelData;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarConnect;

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
 * Base of the connectors of a Petro network. A connector joins several components: a convergence
 * (n to 1), a divergence (1 to n) or, when {@link #withN_N()}, n to m. Its output variables are
 * named by the neighbour concerned: "C1_K_B2" is the capacity sent by C1 to B2, "C1_Dr_B1" the
 * demand sent by C1 to B1.
 */
public abstract class OLogConnect extends LogConnect implements OComponentWithFlow, LineModelData.OModelData {

    public OLogConnect() {
        super();
        // Unlike OLogBloc, no AutoName property is set here.
        setProperty(PROP_UTILITY, new CvtBool(false));
    }

    @Override
    public String getBaseName() {
        return BASENAME_C;
    }

    @Override
    public boolean isUtility() {
        Boolean utility = getBoolProperty(PROP_UTILITY);
        return utility != null && utility.booleanValue();
    }

    /** True when the connector may have several inputs and several outputs. */
    protected boolean withN_N() {
        // Subclasses return true to allow n to m links. Only isCorrect uses this.
        return false;
    }

    // Flows

    @Override
    public int getFlowSize() {
        if (_doc == null)
            return 0;
        // The flows are the same document-wide list as for the blocs.
        return _doc.getLogicalManager().size(89);
    }

    @Override
    public OLogFlow getFlow(int i) {
        if (_doc == null)
            return null;
        return (OLogFlow) _doc.getLogicalManager().get(89, i);
    }

    @Override
    public String getFlowName(int i) {
        OLogFlow flow = getFlow(i);
        // A missing flow is named by its 1-based index: index 0 gives "1".
        return flow == null ? String.valueOf(i + 1) : flow.getExport();
    }

    @Override
    public int getFlowIdx(OLogFlow flow) {
        if (_doc == null || flow == null)
            return -1;
        DataManager mng = _doc.getLogicalManager();
        // Flows are matched by identity (==), so a distinct copy gives -1.
        for (int i = 0; i < mng.size(89); i++)
            if (mng.get(89, i) == flow)
                return i;
        return -1;
    }

    @Override
    public int[] getComponentConcernedFlowsIdx() {
        int n = getFlowSize();
        int[] idx = new int[n];
        for (int i = 0; i < n; i++)
            idx[i] = i;
        return idx;
    }

    /** First upstream node, null if none. */
    @Override
    public LogNode getPrevious() {
        List<LogNode> prevs = getPreviousNodes();
        // Only the first node is returned, in the order of getPreviousNodes. The other neighbours
        // are reached through getVarName with an explicit neighbour.
        return prevs.isEmpty() ? null : prevs.get(0);
    }

    /** First downstream node, null if none. */
    @Override
    public LogNode getNext() {
        // Only the first node is returned, in the order of getNextNodes.
        List<LogNode> nexts = getNextNodes();
        return nexts.isEmpty() ? null : nexts.get(0);
    }

    // Variables

    @Override
    public String getVarNameK(OComponentWithFlow aval) {
        return getVarName(OutputFlow.K, aval);
    }

    @Override
    public String getVarNameP(OComponentWithFlow aval) {
        return getVarName(OutputFlow.P, aval);
    }

    @Override
    public String getVarNameN(OComponentWithFlow aval) {
        return getVarName(OutputFlow.N, aval);
    }

    @Override
    public String getVarNameDr(OComponentWithFlow amont) {
        return getVarName(OutputFlow.Dr, amont);
    }

    @Override
    public String getVarNameDp(OComponentWithFlow amont) {
        return getVarName(OutputFlow.Dp, amont);
    }

    /**
     * The variables of a connector are named by the neighbour on the side they leave to; when the
     * neighbour is unknown (null), or when the connector has one neighbour on that side, the base
     * name is used.
     */
    @Override
    public String getVarName(OutputFlow flow, OComponentWithFlow other) {
        // The side is chosen by flow.isAval(): downstream flows count the next nodes, the others
        // count the previous nodes.
        String base = getExport() + "_" + flow.name();
        if (other == null)
            return base;
        int count = flow.isAval() ? getCountNext() : getCountPrev();
        // With a single neighbour on that side the suffix is dropped. For C1 feeding only B2,
        // getVarNameK(B2) gives "C1_K"; for C1 feeding B2 and B3 it gives "C1_K_B2". Adding a
        // second neighbour therefore renames the variables of the first.
        if (count <= 1)
            return base;
        return base + "_" + other.getExport();
    }

    @Override
    public String getVarNameQt() {
        return OExportUtils.getVarNameFromRdp(this, "Qt");
    }

    @Override
    public String getVarNameQtRef() {
        return OExportUtils.getVarNameFromRdp(this, "QtRef");
    }

    @Override
    public String getVarNameOutputFlow(int i) {
        return OExportUtils.getVarNameFromRdp(this, getFlowName(i));
    }

    // Model vars: K, P, N, Dr and Dp exchanged with a neighbour

    @Override
    public boolean withModelVar() {
        return false;
    }

    @Override
    public List<OModelVar> getModelVar() {
        return new ArrayList<>();
    }

    /**
     * Variables exchanged with a neighbour on one side: capacity (K), production (P) and
     * availability (N) sent to a downstream neighbour, demands (Dr, Dp) sent to an upstream one.
     * The destination of the variables is set when a neighbour is chosen.
     */
    public List<OModelVar> getModelVar(OComponentWithFlow.FlowDir direction) {
        List<OModelVar> vars = new ArrayList<>();
        for (OutputFlow flow : OutputFlow.values()) {
            boolean aval = flow.isAval();
            // AVAL keeps the flows with isAval true; any other direction keeps the remaining ones.
            if ((direction == OComponentWithFlow.FlowDir.AVAL) == aval)
                vars.add(new OModelVarConnect(flow.name(), null));
        }
        return vars;
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source) {
        // Only convergence/divergence connectors give an edit command; any other connector returns
        // null.
        if (this instanceof OLogConnectConvDiv)
            return ((OLogConnectConvDiv) this).getCmdEditProvider(doc, source);
        return null;
    }

    @Override
    public boolean changeToUtilityAllowed() {
        return true;
    }

    @Override
    public boolean changeToProcessAllowed() {
        return true;
    }

    // Logical

    /**
     * A connector joins several components: it needs an input and an output, and, unless n to m
     * connections are allowed, one side only may have several components.
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);
        int prev = getCountPrev();
        int next = getCountNext();
        // A side with no neighbour is reported first. The n to n check runs only when both sides
        // are connected, so at most one of these two messages is logged.
        if (prev == 0 || next == 0) {
            GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_CONNECTOR_NOT_CONNECTED"));
            result = false;
        } else if (!withN_N() && prev > 1 && next > 1) {
            GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_CONNECTOR_N_N"));
            result = false;
        }
        // Every neighbour is checked, and each one without flows logs its own message.
        for (LogNode node : getPreviousNodes())
            if (!(node instanceof OComponentWithFlow)) {
                GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_LINK_WITHOUT_FLOW"));
                result = false;
            }
        for (LogNode node : getNextNodes())
            if (!(node instanceof OComponentWithFlow)) {
                GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_LINK_WITHOUT_FLOW"));
                result = false;
            }
        return result;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
    }

    // XML

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // Same element layout as OLogBloc: an opening tag with attributes, indented content, then
        // the closing tag.
        out.write("<");
        out.write(getXMLKey());
        writeAttributXML(out);
        out.write(">\n");
        // Both addIndent calls must stay paired, or the elements written afterwards are shifted.
        out.addIndent(1);
        writeContentXML(out);
        out.addIndent(-1);
        out.write("</");
        out.write(getXMLKey());
        out.write(">");
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // The default given here (false) matches the read default below.
        writePropertyXML(out, PROP_UTILITY, CvtBool.False);
    }

    /** Writes the content of the element (formats and complex properties). */
    public void writeContentXML(IndentWriter out) throws IOException {
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // A missing attribute reads as false, the same as a new connector.
        readBoolPropertyXML(attMap, helper, PROP_UTILITY, false);
    }

    @Override
    public abstract Logical clone();

    /** Resource key of the name of this kind of component: a connector, unless the subclass says more. */
    @Override
    public String getComponentTypeKeyName() {
        return "TOOL_CONNECTOR";
    }
}
