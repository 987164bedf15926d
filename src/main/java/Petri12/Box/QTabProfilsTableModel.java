/*
 * Edits a tabulated profile as a table, either as plain time/value pairs or as a loop profile
 * whose rows are phases with a duration, a value and a next-phase jump. init hands a flat list of
 * strings to buildModel, which splits it into rows. For loop profiles buildModel then puts a
 * read-only phase index column in front and turns the last column into integer jump indices.
 * getDatas flattens the rows back to strings and checks them, while the renderers, the combo
 * editor and the two converters turn the 0-based indices into 1-based text. init must run first,
 * because every other method reads _log.
 */
package Petri12.Box;

import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.DataManager;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.ListOfValueTablePanel;

import Petri12.Doc.QLogTabProfils;
import Petri12.Res.ResPetri12;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.TableModelWithColumnDefines;
import Util.Swing.Table.TableModelWithStringConverter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Loop layout is phase index, duration, value and next phase, where the first and last columns
 * hold Integer indices counted from 0. Plain layout has two String columns, time and value.
 */
public class QTabProfilsTableModel extends CvtDefaultTableModel implements TableModelWithColumnDefines, TableModelWithStringConverter {

    protected DataManager                     _mng;
    /**
     * Read on nearly every call to choose between the loop layout and the plain layout, so it must
     * not change after init.
     */
    protected QLogTabProfils                  _log;

    /**
     * Created only for loop profiles and null otherwise; getColumnCellEditor returns before
     * reaching it when the profile is not a loop.
     */
    private ComboBoxModelPhases               _comboNextPhaseModel;

    /**
     * In the next-phase column this value means "continue with the following row"; the literal -1
     * used in buildModel and addNewRow carries the same meaning.
     */
    public static final int                   NO_VALUE = -1;

    /**
     * Init the model
     *
     * @param toShowInTooltip TRUE if callfrom table tooltip, false if from the dialog
     */
    public void init (DataManager mng, QLogTabProfils log, List<String> args, boolean toShowInTooltip) {

        _mng = mng;
        _log = log;

        // Pre-fill with empty rows for a new, non-loop profile
        if (toShowInTooltip == false && args.isEmpty() && _log.isLoopProfile() == false) {
            // Gives a new plain profile 50 blank entries by adding them to the caller's list, so
            // addNewRow has trailing blank rows to reuse.
            for (int i = 0; i < 50; ++i) {
                args.add("");
            }
        }
        // Must come before the combo model is built, since that model reads the phase column that
        // buildModel creates.
        buildModel(args, toShowInTooltip);

        if (_log.isLoopProfile()) {
            // The constructor registers the combo model as a listener on this table, so its phase
            // list follows row changes.
            _comboNextPhaseModel = new ComboBoxModelPhases(this);
        }
    }

    @SuppressWarnings ({ "null", "static-access" })
    protected List<Object> getColumns (QLogTabProfils log, QLogTabProfils.ProfilsType type) {

        // Headers are localized. Any type other than the two handled gives an empty list, and the
        // loop phase column is not added here but by buildModel.
        List<Object> columns = new ArrayList<Object>();

        switch (type) {
            case TIME_VALUE:
                columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_TIMES"));
                columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_VALUES"));
                break;

            case TIME_VALUE_LOOP:
                // @formatter:off
                columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_DURATION"));
                columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_VALUES"));
                columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT"));
                // @formatter:on
                break;

            default:
                break;
        }
        return columns;
    }

    @Override
    public Class<?> getColumnClass (int columnIndex) {

        // Integer is reported for the phase column and the next-phase column so that
        // convertStringToModelObject receives Integer as the expected class; every other column is
        // String.
        if (_log.isLoopProfile()) {
            if (columnIndex == 0) {
                return Integer.class; // phases
            } else {
                int colCount = getColumnCount();
                if (columnIndex == colCount - 1) {
                    // columnIndex = colIdx = next phase
                    return Integer.class;
                }
            }
        }
        return String.class;
    }

    /**
     * In tooltip mode the loop indices end up shifted by +1 in the data itself; in dialog mode
     * they stay 0-based, with jumps to the following row replaced by NO_VALUE.
     */
    protected final void buildModel (List<String> args, boolean toShowInTooltip) {

        QLogTabProfils.ProfilsType type = (QLogTabProfils.ProfilsType) _log.getProperty("Type");

        _columnIdentifiers = getColumns(_log, type);

        // With an empty list, _data is left as the base class holds it, so the loop steps below
        // run over whatever rows already exist.
        if ( ! args.isEmpty()) {
            _data = ListOfValueTablePanel.makeRows(args, _columnIdentifiers.size());
        }

        if (_log.isLoopProfile()) {
            //
            // Create phase column
            //
            List<Object> columnData = new ArrayList<Object>();
            // Each row's phase equals its row index: 0, 1, 2, and so on.
            for (int i = 0; i < _data.size(); i++) {
                columnData.add(i);
            }
            // Inserting at index 0 shifts the loaded columns right, so the last column is still
            // the next-phase text taken from args.
            addColumn(0, ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_PHASE"), columnData);

            int rowCount = getRowCount();
            int colCount = getColumnCount();

            //
            // Finaly set a correct value for next jump
            //
            for (int row = 0; row < rowCount; row++) {
                // The cell still holds the raw String from args here. Text that does not parse
                // falls back to a self jump, so row 2 holding "5" gets 5, and row 2 holding ""
                // gets 2.
                String value = (String) getValueAt(row, colCount - 1);
                int idx = row; // set self jump by default
                try {
                    idx = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    idx = row;
                }
                _data.get(row).set(colCount - 1, idx);
            }

            if (toShowInTooltip) {
                //
                // Shift phases so that they are shown starting at 1
                //
                for (int row = 0; row < rowCount; row++) {
                    Integer value = (Integer) getValueAt(row, 0);
                    // These asserts are checked only when assertions are enabled; otherwise a null
                    // here fails on unboxing.
                    assert (value != null && value != NO_VALUE);
                    int phase = value;
                    value = (Integer) getValueAt(row, colCount - 1);
                    assert (value != null && value != NO_VALUE);
                    int nextPhase = value;
                    _data.get(row).set(0, phase + 1); // showed at 1
                    _data.get(row).set(colCount - 1, nextPhase + 1); // showed at 1
                }
            } else {
                //
                // Set to UNDEFINED when the next phase is simply the following row.
                // phase index start at 0 (see java programing convention), here, we
                // want that the second phase have the index 1.
                //
                for (int row = 0; row < rowCount; row++) {
                    Integer value = (Integer) getValueAt(row, colCount - 1);
                    assert (value != null && value != NO_VALUE);
                    int nextPhase = value;
                    // Example: row 3 storing 4 jumps to the following row and becomes NO_VALUE.
                    // The last row keeps an explicit self index, because no following row exists
                    // for it.
                    if (nextPhase == row + 1) {
                        _data.get(row).set(colCount - 1, -1); // nextphase = undefined
                    }
                }
            }

        }
    }

    /**
     * Returns the index of the last row that has any non-empty cell, plus one, and 0 when every
     * row is blank. Blank rows before that last filled row still count, so rows 0 and 2 filled out
     * of 50 gives 3.
     */
    private int getRowCountNotEmpty () {
        int rowCount = getRowCount();
        int colCount = getColumnCount();

        int maxRowNoEmpty = -1;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                Object value = getValueAt(row, col);
                if (value != null && value.toString().isEmpty() == false) {
                    maxRowNoEmpty = Math.max(maxRowNoEmpty, row);
                    break;
                }
            }
        }
        ++maxRowNoEmpty;
        return maxRowNoEmpty;
    }

    /**
     * Writes the values row by row, each row left to right, as strings. Empty cells are passed to
     * CvtJXTable.throwError along with the row and the column.
     */
    public List<String> getDatas (CvtJXTable table) throws DialogException {

        List<String> list = new ArrayList<String>();

        int rowCount = getRowCount();
        int colCount = getColumnCount();

        if (_log.isLoopProfile()) {
            //
            // we don't care of column 0 which is a index columns (not editable)
            //
            for (int row = 0; row < rowCount; row++) {
                // Column 0 is skipped because it can always be rebuilt from the row order.
                for (int col = 1; col < colCount; col++) {
                    Object value = getValueAt(row, col);
                    if (col == colCount - 1 && (value == null || value.equals(NO_VALUE))) {
                        // A missing jump is written as row + 1, which is the 0-based index of the
                        // following row, so buildModel restores it as NO_VALUE.
                        list.add(String.valueOf(row + 1)); // Self linker
                    } else {
                        if (value == null || value.toString().isEmpty()) {
                            CvtJXTable.throwError(ResPetri12.getString("DLG_TABS_EMPTY_CELL"), table, value, row, col);
                        }
                        list.add(value.toString());
                    }
                }
            }
        } else {
            // Trailing blank rows, such as the 50 pre-filled ones, are dropped, but a blank row
            // lying between filled rows is still reported as empty.
            int rowCountNotEmpty = getRowCountNotEmpty();
            for (int row = 0; row < rowCountNotEmpty; row++) {
                for (int col = 0; col < colCount; col++) {
                    Object value = getValueAt(row, col);
                    if (value == null || value.toString().isEmpty()) {
                        CvtJXTable.throwError(ResPetri12.getString("DLG_TABS_EMPTY_CELL"), table, value, row, col);
                    }
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    public void addNewRow () {

        final String defValue = "0.0";

        int rowCount = getRowCount();
        int colCount = getColumnCount();

        if (_log.isLoopProfile()) {

            List<Object> data = new ArrayList<Object>(colCount);
            // The new phase is the last row's phase plus one, or 0 for an empty table. The middle
            // columns get "0.0" and the jump gets NO_VALUE.
            int lastPhase = (rowCount == 0) ? -1 : (Integer) getValueAt(rowCount - 1, 0);
            data.add(lastPhase + 1);
            /**
             * Initialize time and values with default value
             */
            for (int i = 1; i < colCount - 1; i++) {
                data.add(defValue);
            }
            // by default : no jump (- 1)
            data.add(-1);

            addRow(data);
        } else {
            int rowCountNotEmpty = getRowCountNotEmpty();
            // Fills the first trailing blank row when one exists. With 50 rows of which rows 0 to
            // 2 are filled, row 3 receives "0.0" in every column; only when no blank row remains
            // is a new row appended.
            if (rowCountNotEmpty < rowCount) {
                for (int col = 0; col < colCount; col++) {
                    setValueAt(defValue, rowCountNotEmpty, col);
                }
            } else {
                // no row available at this point
                addRow(makeNewRow(defValue, colCount));
            }
        }
    }

    @Override
    public boolean isCellEditable (int row, int column) {

        // The phase index follows the row order, so the user cannot type into it.
        if (column == 0 && _log.isLoopProfile()) {
            return false;
        }
        return super.isCellEditable(row, column);
    }

    @Override
    public int getColPreferedSize (int col) {
        return 0;
    }

    @Override
    public int getColMaxSize (int col) {
        return 0;
    }

    @Override
    public int getColMinSize (int col) {
        return 0;
    }

    @Override
    public TableCellEditor getColumnCellEditor (int col) {

        if ( ! _log.isLoopProfile()) {
            return null;
        }

        int colCount = getColumnCount();
        // Only the next-phase column of a loop profile gets an editor. Each call builds a new
        // combo, and all of them share _comboNextPhaseModel.
        if (col == colCount - 1) {
            //
            // next phase
            //
            JComboBox combo = new JComboBox(_comboNextPhaseModel);
            combo.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent (JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    JLabel renderedcomp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // Combo items are Integer phase indices. NO_VALUE shows as a blank with an
                    // explanatory tooltip, and any other index shows as its phase name.
                    int v = (Integer) value;
                    if (QTabProfilsTableModel.NO_VALUE == v) {
                        renderedcomp.setText(" ");
                        renderedcomp.setToolTipText(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT_BLANK_TOOLTIP"));
                    } else {
                        renderedcomp.setText(getPhaseName(v));
                        renderedcomp.setToolTipText(null);
                    }
                    return renderedcomp;
                }
            });
            return new ComboBoxCellEditor(combo);
        }
        return null;
    }

    @Override
    public TableCellEditor getCellEditor (int row, int col) {
        return null;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer (int col) {

        if ( ! _log.isLoopProfile()) {
            return null;
        }

        int colCount = getColumnCount();
        // The same custom renderer serves both Integer columns; the other columns get null.
        if (col == 0 || col == colCount - 1) {

            return new CvtTableCellRenderer() {

                @Override
                protected String getText (JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn) {

                    int v = (Integer) value;
                    // A missing jump on the last row shows nothing. On any other row it shows the
                    // phase after the row's own, so a row with phase 2 shows "Phase 4".
                    if (NO_VALUE == v) {
                        if (tableRow == table.getRowCount() - 1)
                            return "";
                        int currentPhaseIdx = (Integer) table.getValueAt(tableRow, 0);
                        return getPhaseName(currentPhaseIdx + 1);
                    }
                    return getPhaseName(v);
                }

                @Override
                protected String getToolTipText (JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn) {
                    int v = (Integer) value;
                    if (NO_VALUE == v) {
                        return ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT_BLANK_TOOLTIP");
                    }
                    return null;
                }

                @Override
                public String getTextExportTxt (JTable table, Object value, int tableRow, int tableColumn) {
                    int v = (Integer) value;
                    if (NO_VALUE == v) {
                        // Export gives plain 1-based numbers: NO_VALUE on row 0 becomes "2", and a
                        // stored 4 becomes "5".
                        return String.valueOf(tableRow + 2/*next row, shown at 1*/);
                    }
                    // header has its index at 0, but nextphase edited in dialog at 1
                    return String.valueOf(v + 1);
                }

                @Override
                public Object getTextExportXls (JTable table, Object value, int tableRow, int tableColumn) {
                    return getTextExportTxt(table, value, tableRow, tableColumn);
                }
            };

        } else
            return null;
    }

    @Override
    public TableCellRenderer getCellRenderer (int row, int col) {
        return null;
    }

    @Override
    public Object createDefaultObject (int colIdx) {
        // Loop phase cells default to the current row count, which is the index the row about to
        // be appended will have.
        if (_log.isLoopProfile() && colIdx == 0) {
            return getRowCount();
        }
        return super.createDefaultObject(colIdx);
    }

    @Override
    public Object convertStringToModelObject (String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        // The cast to Integer below relies on getColumnClass reporting Integer for the next-phase
        // column.
        Object ret = CvtJXTable.convertStringToModelObject(value, expectedClass);
        if (_log.isLoopProfile()) {
            int colCount = getColumnCount();
            // Column 0 is read-only, so no text should ever reach this method for it.
            assert (modelColIdx != 0);
            if (modelColIdx == colCount - 1) {
                // column next phase
                int v = (Integer) ret;
                // Example: on row 1, typing "3" gives 2, which equals row + 1 and is stored as
                // NO_VALUE. Typing "1" gives 0, an explicit jump back to the first phase.
                v--; // value is showed at 1, but we construct the index at 0 (java programing convention).
                if (v == modelRowIdx + 1) {
                    // For a normal ascending table, when no jump, the jump index is not set (snake phase, the value is equals to current phase + 1)
                    return -1; // (NO_VALUE)
                }
                return v;
            }
        }
        return ret;
    }

    /**
     * Converts phase and jump values to text shown at 1. In the jump column, {@link #NO_VALUE} gives the
     * following row.
     */
    @Override
    public String convertModelObjectToString (Object value, int modelRowIdx, int modelColIdx) {
        if (_log.isLoopProfile() == false) {
            // A plain profile already stores text, so the value is returned as it stands.
            return (String) value;
        }
        int colCount = getColumnCount();
        if (modelColIdx == 0 || modelColIdx == colCount - 1) {
            int v = (Integer) value;
            if (NO_VALUE == v)
                return String.valueOf(modelRowIdx + 2/*next row, shown at 1*/);
            // header has its index at 0, but nextphase edited in dialog at 1
            return String.valueOf(v + 1);
        }
        // Loop duration and value columns get null from this converter.
        return null;
    }

    /**
     * Lists every row's phase value, followed by one trailing NO_VALUE entry that stands for "no
     * explicit jump".
     */
    private class ComboBoxModelPhases implements ComboBoxModel<Integer>, TableModelListener {
        private List<ListDataListener> listDataListeners = new ArrayList<ListDataListener>();
        private Object                 selectedItem;

        public ComboBoxModelPhases(TableModel model) {
            model.addTableModelListener(this);
        }

        @Override
        public int getSize () {
            // With 4 rows the combo has 5 items: phases 0 to 3, then NO_VALUE.
            return getRowCount() + 1; // + 1 to define that the edges start jump to nothing
        }

        @Override
        public Integer getElementAt (int index) {
            if (index >= getRowCount())
                return NO_VALUE;
            return ((Integer) getValueAt(index, 0));
        }

        @Override
        public void addListDataListener (ListDataListener l) {
            listDataListeners.add(l);
        }

        @Override
        public void removeListDataListener (ListDataListener l) {
            listDataListeners.remove(l);
        }

        @Override
        public void setSelectedItem (Object anItem) {
            // The selection is only stored; no ListDataListener is notified when it changes.
            selectedItem = anItem;
        }

        @Override
        public Object getSelectedItem () {
            return selectedItem;
        }

        @Override
        public void tableChanged (TableModelEvent e) {
            for (ListDataListener l : listDataListeners) {
                // Every table change, of any kind, is announced as a change over the whole list,
                // so combos reread every item.
                l.contentsChanged(new ListDataEvent(this, 0, 0, getRowCount() + 1));
            }
        }
    }

    /**
     * phaseIdx start a 0 at the model level
     */
    private String getPhaseName (int phaseIdx) {
        StringBuilder sb = new StringBuilder();
        // The label text is fixed and not localized. For example, index 0 gives "Phase 1".
        sb.append("Phase "); // NON-NLS
        sb.append(String.valueOf(phaseIdx + 1)); // model start at 0, shown at 1
        return sb.toString();
    }
}
