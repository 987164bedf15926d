/*
 * Presents a list of user modifications as a five-column Swing table, where each row is one list
 * entry and the columns are date, user, description, user version and software version. The model
 * holds a reference to the caller's list instead of a copy. Cell edits, addNewModif and
 * removeModifs all change that list and its objects directly, then fire the matching table events.
 * The list must therefore be mutable.
 */
package Cvt.Box.DocInfo;

import Cvt.ModificationMadeByUser;
import Cvt.Res.ResCvt;

import Util.CvtDesktop;

import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ModificationTableModel extends AbstractTableModel {

    /**
     * Model column indices, shared with the panel that picks renderers and editors for these
     * columns.
     */
    public static final int IDX_DATE = 0;
    public static final int IDX_USER = 1;
    public static final int IDX_DESC = 2;
    public static final int IDX_VERSION_USER = 3;
    public static final int IDX_VERSION_SOFTWARE = 4;

    /**
     * Null until setModifs is called, and getRowCount then reports zero rows.
     */
    private List<ModificationMadeByUser> _modifs = null;

    public int getRowCount() {
        return _modifs != null ? _modifs.size() : 0;
    }

    public int getColumnCount() {
        return 5;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ModificationMadeByUser modif = _modifs.get(rowIndex);

        switch (columnIndex) {
            case IDX_DATE:
                // The date is stored as a millisecond timestamp and is wrapped in a Date so that
                // it matches the column class reported below.
                return new Date(modif.getDate());
            case IDX_USER:
                return modif.getUserName();
            case IDX_DESC:
                return modif.getDesc();
            case IDX_VERSION_USER:
                return modif.getVersionUser();
            case IDX_VERSION_SOFTWARE:
                return modif.getVersionSoftware();
            default:
                return null;
        }
    }

    public void setModifs(List<ModificationMadeByUser> modifs) {
        _modifs = modifs;
        fireTableDataChanged();
    }

    /**
     * Declaring Date for column 0 lets the table choose a date-aware renderer and sorter, while
     * all other columns are treated as text.
     */
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == IDX_DATE) {
            return Date.class;
        }

        return String.class;
    }

    public String getColumnName(int column) {
        switch (column) {
            case IDX_DATE:
                return ResCvt.getString("DLG_MODIFICATIONS_DATE");
            case IDX_USER:
                return ResCvt.getString("GLOBAL_USER");
            case IDX_DESC:
                return ResCvt.getString("DLG_MODIFICATIONS_MODIF_DESC");
            case IDX_VERSION_USER:
                return ResCvt.getString("HEADER_MODIFICATIONS_USER_VERSION");
            case IDX_VERSION_SOFTWARE:
                return ResCvt.getString("HEADER_MODIFICATIONS_SOFTWARE_VERSION");
            default:
                return "";
        }
    }

    /**
     * Every column except the date is editable, so the timestamp set by addNewModif stays fixed.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex != IDX_DATE);
    }

    /**
     * Values are cast to String, so the editors for columns 1 to 4 must return strings, and writes
     * to the date column are ignored.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ModificationMadeByUser modif = _modifs.get(rowIndex);

        switch (columnIndex) {
            case IDX_DATE:
                break;
            case IDX_USER:
                modif.setUserName((String) aValue);
                break;
            case IDX_DESC:
                modif.setDesc((String) aValue);
                break;
            case IDX_VERSION_USER:
                modif.setVersionUser((String) aValue);
                break;
            case IDX_VERSION_SOFTWARE:
                modif.setVersionSoftware((String) aValue);
                break;
        }
    }

    /**
     * Adds an entry stamped with the current time and the desktop user name, with an empty
     * description and a fixed software version string.
     */
    public void addNewModif() {
        ModificationMadeByUser modif = new ModificationMadeByUser();
        modif.setDate(System.currentTimeMillis());
        modif.setUserName(CvtDesktop.getUserName());
        modif.setDesc("");
        modif.setVersionSoftware("GRIF2023.17");

        _modifs.add(modif);
        // Only the new last row is announced: a list of 3 grows to 4 and fires insertion of row 3
        // to row 3.
        fireTableRowsInserted(_modifs.size() - 1, _modifs.size() - 1);
    }

    /**
     * Removal runs from the last array element back to the first, so the later indices stay valid
     * only if the array is in ascending order. For rows {1, 3}, index 3 is removed first and then
     * index 1. Removing in forward order would delete the entry that moved from index 4 down to 3.
     */
    public void removeModifs(int[] modifRows) {
        for(int i=modifRows.length-1; i>=0; --i) {
            _modifs.remove(modifRows[i]);
        }
        fireTableDataChanged();
    }
}
