package Petro.Doc;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logging.GRIFMessageLog;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Bloc crossed by the flows: it has at most one previous and one next component, so its output
 * variables do not depend on the neighbour (the neighbour given to getVarNameK... is ignored).
 * The names are the export name followed by the kind of flow: "B1_K", "B1_P", "B1_N", "B1_Dr" and
 * "B1_Dp".
 */
public abstract class OLogBlocWithFlow extends OLogBloc implements OComponentWithFlow {

    public OLogBlocWithFlow() {
        super();
    }

    // Flows

    /** Number of flows of the document (data type 89). */
    @Override
    public int getFlowSize() {
        // Outside a document there are no flows, so getComponentConcernedFlowsIdx returns an empty
        // array.
        if (_doc == null)
            return 0;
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
        // Flows are matched by identity (==). An equal but distinct object is not found and gives
        // -1.
        for (int i = 0; i < mng.size(89); i++)
            if (mng.get(89, i) == flow)
                return i;
        return -1;
    }

    /** All the flows by default. */
    @Override
    public int[] getComponentConcernedFlowsIdx() {
        int n = getFlowSize();
        // Every index in order: 3 flows give {0, 1, 2}.
        int[] idx = new int[n];
        for (int i = 0; i < n; i++)
            idx[i] = i;
        return idx;
    }

    // Profiles

    /**
     * The profiles of the bloc (property "Profiles"), null if it has none or no table is chosen:
     * the export then takes the bloc as one without profiles.
     */
    public OTabProfile getTabProfils() {
        OTabProfile tab = getTabProfils(OComponentWithProfile.PROP_PROFILES);
        // An empty table is treated like no table.
        return tab == null || tab.isEmpty() ? null : tab;
    }

    /** The profiles held by the property, null if none. */
    public OTabProfile getTabProfils(String prop) {
        Object tab = getProperty(prop);
        return (tab instanceof OTabProfile) ? (OTabProfile) tab : null;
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

    /** A bloc has one neighbour on each side: the name does not depend on it. */
    @Override
    public String getVarName(OutputFlow flow, OComponentWithFlow other) {
        // The neighbour is ignored. Export "B1" with OutputFlow.K gives "B1_K". Renaming the bloc
        // renames all its variables.
        return getExport() + "_" + flow.name();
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
        // The variable is suffixed with the flow's export name, or with its 1-based index when the
        // flow is missing.
        return OExportUtils.getVarNameFromRdp(this, getFlowName(i));
    }

    // Logical

    /**
     * A bloc with flows must be linked to components with flows.
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);
        LogNode prev = getPrevious();
        // A missing neighbour is accepted; only a neighbour without flows is an error. Each side
        // is checked separately, so up to two messages may be logged.
        if (prev != null && !(prev instanceof OComponentWithFlow)) {
            GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_LINK_WITHOUT_FLOW"));
            result = false;
        }
        LogNode next = getNext();
        if (next != null && !(next instanceof OComponentWithFlow)) {
            GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_LINK_WITHOUT_FLOW"));
            result = false;
        }
        return result;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);
    }
}
