/*
 * Read-only three-column Swing table model listing sequence histories, one row per MocaCASeqHst.
 * The columns are the history ID (Long), the seed (Double) and the time from getERTime (Double).
 * setHsts replaces the list and fires a data-changed event so attached tables refresh. A null list
 * gives zero rows. Column indices outside 0..2 fall back to AbstractTableModel's default letter
 * headers and Object class, and to null values.
 */
package Petri12.Computation.Ihm;

import Moca.Computation.SeqGen.MocaCASeqHst;
import Moca.ResMoca;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SeqHistoDetailModel extends AbstractTableModel {
    private static final int IDX_NUM = 0;
    private static final int IDX_SEED = 1;
    private static final int IDX_TIME = 2;
    private List<MocaCASeqHst> _hsts;
    public void setHsts(List<MocaCASeqHst> hsts) {
        _hsts = hsts;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // A null list reports zero rows, so getValueAt is not reached while no list is set.
        if (_hsts == null) return 0;
        return _hsts.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The element is fetched before the column test, so rowIndex must lie within 0..size-1
        // even for unknown columns.
        MocaCASeqHst hst = _hsts.get(rowIndex);
        if (columnIndex == IDX_NUM) {
            return hst.getHstID();
        } else if (columnIndex == IDX_SEED) {
            return hst.getSeed();
        } else if (columnIndex == IDX_TIME) {
            return hst.getERTime();
        } else  return null;
    }
    @Override
    public String getColumnName(int column) {
        if (column == IDX_NUM) {
            return ResMoca.getString("DLG_CASEANALYSIS_SEQGEN_HISTORY");
        } else if (column == IDX_SEED) {
            return ResMoca.getString("DLG_CASEANALYSIS_SEQGEN_HISTORY_SEED");
        } else if (column == IDX_TIME) {
            return ResMoca.getString("DLG_CASEANALYSIS_SEQGEN_HISTORY_TIME");
        } else return super.getColumnName(column);
    }
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == IDX_NUM) {
            return Long.class;
        } else if (columnIndex == IDX_SEED) {
            return Double.class;
        } else if (columnIndex == IDX_TIME) {
            return Double.class;
        } else return super.getColumnClass(columnIndex);
    }
}
