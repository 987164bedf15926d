package Risk.Tables.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Risk.Doc.DLogLopaDetailed;
import Risk.Res.ResRisk;

/**
 * Columns of the barriers of the detailed LOPAs: column i holds the i-th barrier met on the
 * scenario of the row (a barrier node and the link that leaves it), empty past the last one.
 * There are as many columns as barriers on the longest scenario. The cells are read only here.
 */
public class DModelTableDelegateLopaBarriersAll extends ModelTableLogDelegate {

    public DModelTableDelegateLopaBarriersAll(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
    }

    /**
     * @return the table that holds this delegate
     */
    protected ModelTableLogWithDelegates getBaseModel() {
        return (ModelTableLogWithDelegates) getBaseTableModel();
    }

    /**
     * @param rowIndex a row
     * @param columnIndex a column of this delegate
     * @return the barrier of the cell, null when there is none
     */
    public Object getBarrier(int rowIndex, int columnIndex) {
        Logical log = getLogical(rowIndex);
        // Rows that hold another kind of object than a detailed LOPA give an empty cell rather
        // than an error.
        return log instanceof DLogLopaDetailed ? getBarrier((DLogLopaDetailed) log, columnIndex) : null;
    }

    /**
     * @param lopa a detailed LOPA
     * @param columnIndex a column of this delegate
     * @return the barrier of the LOPA in this column, null when there is none
     */
    public Object getBarrier(DLogLopaDetailed lopa, int columnIndex) {
        return lopa == null ? null : lopa.getBarrier(columnIndex);
    }

    /**
     * @return the number of barriers of the longest scenario
     */
    @Override
    public int getColumnCount() {
        // Scans every row on each call, so the cost grows with the table. With no detailed LOPA in
        // the table the result is 0 and the table has no barrier column.
        int max = 0;
        int rows = getRowCount();
        for (int row = 0; row < rows; row++) {
            Logical log = getLogical(row);
            if (log instanceof DLogLopaDetailed) {
                max = Math.max(max, ((DLogLopaDetailed) log).getBarrierCount());
            }
        }
        return max;
    }

    @Override
    public String getColumnName(int column) {
        // Titles count from 1: column 0 is titled with 1, column 2 with 3.
        return ResRisk.msgFormat("DLG_LOPA_COL_BARRIER_MF", Integer.valueOf(column + 1));
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getBarrier(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return false;
    }

    @Override
    public boolean isSortable(int col) {
        return false;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int col) {
        // No command for any cell, matching isCellEditable, which always returns false.
        return null;
    }
}
