/*
 * Maps each row's record, as given by a subclass through getRecord, to six read-only columns in
 * the order of the COL_ constants, with titles looked up from the resource keys in TITLES. A null
 * record from a subclass is shown as the empty record. Columns have no editor or renderer of their
 * own, and only the description has a preferred width; the sizing, editor and renderer methods are
 * there for subclasses to override.
 */
package Plugins.DBCst.Table;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.Res.ResDBPlugin;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of records of a database of constants: identifier, name, value, description, dimension
 * and unit. The subclasses give the record of each row.
 */
public abstract class AbstractBDDRecordsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    public static final int COL_ID = 0;
    public static final int COL_NAME = 1;
    public static final int COL_VALUE = 2;
    public static final int COL_DESC = 3;
    public static final int COL_DIM = 4;
    public static final int COL_UNIT = 5;

    /**
     * Indexed by the COL_ values, so its order must follow them; getColumnCount takes the column
     * count from its length.
     */
    private static final String[] TITLES = { ResDBPlugin.DLG_BDD_ID, ResDBPlugin.DLG_BDD_NAME, ResDBPlugin.DLG_BDD_VALUE,
            ResDBPlugin.DLG_BDD_DESC, ResDBPlugin.DLG_BDD_DIM, ResDBPlugin.DLG_BDD_UNIT };

    /**
     * @param rowIndex a row
     * @return the record of the row (never null: {@link BDDRecord#EMPTYRECORD} when there is none)
     */
    protected abstract BDDRecord getRecord(int rowIndex);

    @Override
    public int getColumnCount() {
        return TITLES.length;
    }

    @Override
    public String getColumnName(int column) {
        // An index outside 0..5 gets an empty title instead of an array exception.
        return column >= 0 && column < TITLES.length ? ResDBPlugin.getString(TITLES[column]) : "";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The value column is typed Double so a table can sort and render it as a number; the
        // identifier column is left as Object.
        switch (column) {
            case COL_VALUE:
                return Double.class;
            case COL_ID:
                return Object.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        BDDRecord rec = getRecord(rowIndex);
        // Falls back to the empty record, so a subclass that returns null still yields cells.
        if (rec == null) {
            rec = BDDRecord.EMPTYRECORD;
        }
        switch (columnIndex) {
            case COL_ID:
                return rec.getID();
            case COL_NAME:
                return rec.getName();
            case COL_VALUE:
                return rec.getValue();
            case COL_DESC:
                return rec.getDesc();
            case COL_DIM:
                // The empty record shows an empty dimension without its dimension being read; any
                // other record must have a non-null dimension here.
                return rec == BDDRecord.EMPTYRECORD ? "" : rec.getDim().getDesc();
            case COL_UNIT:
                return rec.getUnit();
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public int getColPreferedSize(int col) {
        // The description column gets 150 and every other column gets -1, the same value the max
        // and min sizes below give for all columns.
        return col == COL_DESC ? 150 : -1;
    }

    public int getColMaxSize(int col) {
        return -1;
    }

    public int getColMinSize(int col) {
        return -1;
    }

    public TableCellEditor getColumnCellEditor(int col) {
        return null;
    }

    /**
     * Per-cell lookups ignore the row and use the column method, so a subclass changes a whole
     * column by overriding getColumnCellEditor; the base returns null for every column.
     */
    public TableCellEditor getCellEditor(int row, int col) {
        return getColumnCellEditor(col);
    }

    public TableCellRenderer getColumnCellRenderer(int col) {
        return null;
    }

    /**
     * Like getCellEditor, this ignores the row and defers to the per-column renderer.
     */
    public TableCellRenderer getCellRenderer(int row, int col) {
        return getColumnCellRenderer(col);
    }
}
