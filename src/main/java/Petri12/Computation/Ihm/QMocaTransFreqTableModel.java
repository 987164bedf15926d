/*
 * Read-only three-column Swing table model over a CAResult of CAPointTargetVal entries, one row
 * per entry. The columns are the target, its ID and its value. setResult swaps the whole result
 * and fires a data-changed event so any attached table queries rows and cells again. With no
 * result set there are zero rows.
 */
package Petri12.Computation.Ihm;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPointTargetVal;

import Moca.ResMoca;

import javax.swing.table.AbstractTableModel;

public class QMocaTransFreqTableModel extends AbstractTableModel {
    /**
     * These indices drive every switch in this model, so column order and header, class and value
     * always line up.
     */
    private final static int INDEX_NAME = 0;
    private final static int INDEX_ID = 1;
    private final static int INDEX_FREQ = 2;
    private CAResult<CAPointTargetVal> _transitionFriringFreq;

    public void setResult(CAResult<CAPointTargetVal> result) {
        _transitionFriringFreq = result;
        fireTableDataChanged();
    }
    @Override
    public String getColumnName(int column) {
        switch(column) {
            case INDEX_NAME : return ResMoca.getString("DLG_TRANS_FREQ_NAME");
            case INDEX_ID : return ResMoca.getString("DLG_TRANS_FREQ_ID");
            case INDEX_FREQ : return ResMoca.getString("DLG_TRANS_FREQ_FREQ");
            // Indices outside 0..2 get an empty header, class Object and a null value.
            default : return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex) {
            case INDEX_NAME : return CATarget.class;
            // Declared classes let JTable choose numeric renderers and sorting for the ID and
            // value columns.
            case INDEX_ID : return Long.class;
            case INDEX_FREQ : return Double.class;
            default : return Object.class;
        }
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        // A null result reports zero rows, so a table never calls getValueAt while the result is
        // null.
        if (_transitionFriringFreq == null) return 0;
        return _transitionFriringFreq.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch(columnIndex) {
            // Each cell looks the entry up again by row, with rowIndex in 0..size-1 as getRowCount
            // reports.
            case INDEX_NAME : return _transitionFriringFreq.get(rowIndex).getTarget();
            case INDEX_ID : return _transitionFriringFreq.get(rowIndex).getTargetID();
            case INDEX_FREQ : return _transitionFriringFreq.get(rowIndex).getValue();
            default : return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
