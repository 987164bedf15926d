/*
 * Table model with one row per logical of data type 307, each read as a DLogLopaSimplBarStudy. Its
 * columns are the studied barrier, feared event and initiating cause names, the scenario, group
 * and target frequencies, the required RRF and the SIL derived from it, and the retained SIL. Only
 * the retained SIL can be edited. setValueAt writes the parsed integer to every LOPA that
 * getGroupedLopas returns for the row, then refreshes the whole table. Computed cells are read
 * from the computed document on each getValueAt call.
 */
package Risk.Tables;

import Bool.Computation.BDDComputeTypes;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Doc.ILopa;
import Risk.Res.ResRisk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SIL assignment of the barriers to be studied (current risk): for each scenario through a
 * barrier studied, the frequency of the scenario, the frequency of the group of the barrier and
 * its feared event, the objective, the risk reduction required and its SIL, and the SIL retained
 * (editable, kept with the case analysis).
 */
public class DModelTableSilAssignement2 extends DModelTableRes2 {

    private static final long serialVersionUID = 1L;

    /**
     * Column indexes 0 to 8. getColumnCount returns 9, and getColumnClass, isCellEditable and
     * setValueAt all key on COL_REQ_SIL.
     */
    protected static final int COL_BARRIER = 0;
    protected static final int COL_ER = 1;
    protected static final int COL_CI = 2;
    protected static final int COL_SCENARIO = 3;
    protected static final int COL_GROUP = 4;
    protected static final int COL_TARGET = 5;
    protected static final int COL_RRF = 6;
    protected static final int COL_SIL = 7;
    protected static final int COL_REQ_SIL = 8;

    public DModelTableSilAssignement2(Appl appl, CaseAnalysisRisk ca) {
        super(appl, ca);
    }

    @Override
    protected List<Logical> createRows(DataManager mng) {
        List<Logical> rows = new ArrayList<Logical>();
        // Every logical of type 307 is kept without filtering, in the manager's order. getValueAt
        // casts each row to DLogLopaSimplBarStudy, so a row of any other class would make that
        // cast throw.
        for (Iterator<? extends Logical> it = mng.iterator(307); it.hasNext();) {
            rows.add(it.next());
        }
        return rows;
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COL_BARRIER:
                return ResRisk.getString("DLG_LOPA_RES_BARRIER");
            case COL_ER:
                return ResRisk.getString("DLG_LOPA_ER");
            case COL_CI:
                return ResRisk.getString("DLG_LOPA_CI");
            case COL_SCENARIO:
                return getFreqTitle("DLG_LOPA_RES_SCENARIO_MF");
            case COL_GROUP:
                return getFreqTitle("DLG_LOPA_RES_FREQ_MF");
            case COL_TARGET:
                return getFreqTitle("DLG_LOPA_RES_TARGET_MF");
            case COL_RRF:
                return ResRisk.getString("DLG_LOPA_RES_RRF");
            case COL_SIL:
                return ResRisk.getString("DLG_LOPA_RES_SIL_REQUIRED");
            case COL_REQ_SIL:
                return ResRisk.getString("DLG_LOPA_RES_SIL_RETAINED");
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Integer for the retained SIL column, so the table treats it as a number; every other
        // column is Object.
        return columnIndex == COL_REQ_SIL ? Integer.class : Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DLogLopaSimplBarStudy lopa = (DLogLopaSimplBarStudy) getLogical(rowIndex);
        if (lopa == null) {
            return null;
        }
        Document doc = getComputedDoc();
        switch (columnIndex) {
            case COL_BARRIER:
                // Falls back to the LOPA's own name when no studied barrier is set.
                return lopa.getStudiedBarrier() == null ? lopa.getProperty(Logical.PROP_NAME)
                        : lopa.getStudiedBarrier().getProperty(Logical.PROP_NAME);
            case COL_ER:
                return lopa.getERState() == null ? "" : lopa.getERState().getProperty(Logical.PROP_NAME);
            case COL_CI:
                return lopa.getCIState() == null ? "" : lopa.getCIState().getProperty(Logical.PROP_NAME);
            case COL_SCENARIO:
                // The scenario frequency is the UFI value of a variable named from the
                // simplified-LOPA prefix, this LOPA, and the scenario name suffixed with the
                // phase-1 tag. This column therefore always shows phase 1.
                return formatFreq(DRequirementsDefineUtils.getValue(_ca, doc,
                        DComputeHelper.getVariableName(DComputeHelper.VARNAME_LOPA_SIMPLIFIED, lopa,
                                DComputeHelper.VARNAME_SCENARIO + DComputeHelper.DAGVAR_PHASE1),
                        BDDComputeTypes.UFI));
            case COL_GROUP:
                return formatFreq(DRequirementsDefineUtils.getGroupFrequency(lopa, _ca, doc));
            case COL_TARGET:
                return formatFreq(DRequirementsDefineUtils.getTargetFrequency(lopa.getERState(), doc));
            case COL_RRF:
                // The RRF and SIL columns both call getRequiredRRF. The SIL column maps that same
                // factor through getSILFromRRF, so the two columns agree.
                return format(DRequirementsDefineUtils.getRequiredRRF(lopa, _ca, doc));
            case COL_SIL:
                return formatSIL(DRequirementsDefineUtils.getSILFromRRF(
                        DRequirementsDefineUtils.getRequiredRRF(lopa, _ca, doc)));
            case COL_REQ_SIL:
                // Boxed as an Integer to match getColumnClass for this column.
                return Integer.valueOf(lopa.getRequiredSIL());
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the retained SIL is editable, and setValueAt also ignores every other column.
        return columnIndex == COL_REQ_SIL;
    }

    /**
     * The SIL retained is the one of the whole group of the row.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex != COL_REQ_SIL) {
            return;
        }
        int sil;
        try {
            // Numbers are truncated by intValue, so 2.7 gives 2. Any other value goes through its
            // string form and trim, so " 3 " gives 3. Null becomes "null", which, like any
            // non-integer text, throws NumberFormatException and leaves the data unchanged.
            sil = aValue instanceof Number ? ((Number) aValue).intValue() : Integer.parseInt(String.valueOf(aValue).trim());
        } catch (NumberFormatException e) {
            return;
        }
        // The same SIL is set on every LOPA that getGroupedLopas returns for the row with true as
        // its flag. The value therefore applies to the whole group, not only the edited row.
        for (ILopa lopa : getGroupedLopas(rowIndex, true)) {
            ((DLogLopaSimplBarStudy) lopa).setRequiredSIL(sil);
        }
        // Fires a full data-changed event rather than a single-cell update, because several LOPAs
        // may have changed.
        fireTableDataChanged();
    }
}
