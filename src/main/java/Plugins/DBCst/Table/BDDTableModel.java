/*
 * Keeps one database per row as the options Properties stored in the row's first cell, and
 * computes all three shown columns from those options on each read, leaving the other two stored
 * cells null. Rows are added with a single Properties through addRow. setValueAt either swaps the
 * whole Properties or writes a new identifier into the existing one, and only the name column is
 * offered for editing. Rows whose first cell is not a Properties fall back to the plain behaviour
 * of CvtDefaultTableModel.
 */
package Plugins.DBCst.Table;

import Plugins.DBCst.DBPluginOptionsCreator;
import Plugins.DBCst.Res.ResDBPlugin;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The databases configured in the db-cst plug-in, one a row: the row value is the options of the
 * database (see {@link DBPluginOptionsCreator}); the columns show its identifier (editable), its
 * type and its file or URL. A Properties set on a row replaces its options.
 */
public class BDDTableModel extends CvtDefaultTableModel {

    private static final long serialVersionUID = 1L;

    public static final int COL_NAME = 0;
    public static final int COL_TYPE = 1;
    public static final int COL_URL = 2;

    public BDDTableModel() {
        super(0, 3);
    }

    @Override
    public String getColumnName(int column) {
        // Any column other than name and type, including indexes past 2, gets the file or URL
        // title.
        switch (column) {
            case COL_NAME:
                return ResDBPlugin.getString(ResDBPlugin.DB_COL_NAME);
            case COL_TYPE:
                return ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE);
            default:
                return ResDBPlugin.getString(ResDBPlugin.DB_COL_URL);
        }
    }

    @Override
    public String getHeaderToolTip(int column) {
        // The type column, like any unknown index, has no tooltip.
        switch (column) {
            case COL_NAME:
                return ResDBPlugin.getString(ResDBPlugin.DB_COL_NAME_TOOLTIP);
            case COL_URL:
                return ResDBPlugin.getString(ResDBPlugin.DB_COL_URL_TOOLTIP);
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    /**
     * Adds a database: a single Properties gives its options.
     */
    @Override
    public void addRow(Object... rowData) {
        // Only a lone Properties takes this path; any other argument list is stored cell by cell
        // by the superclass.
        if (rowData != null && rowData.length == 1 && rowData[0] instanceof Properties) {
            List<Object> row = new ArrayList<Object>();
            row.add(rowData[0]);
            row.add(null);
            row.add(null);
            _data.add(row);
            // The new row is always last, so the insert event covers just that index.
            int r = _data.size() - 1;
            fireTableRowsInserted(r, r);
            return;
        }
        super.addRow(rowData);
    }

    private Properties getOptions(int row) {
        Object opts = _data.get(row).get(0);
        // Null marks a row built through the superclass path, which getValueAt then reads as plain
        // cells and setValueAt leaves unchanged unless a Properties is given.
        return opts instanceof Properties ? (Properties) opts : null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Properties opts = getOptions(rowIndex);
        if (opts == null) {
            return super.getValueAt(rowIndex, columnIndex);
        }
        switch (columnIndex) {
            case COL_NAME:
                return opts.getProperty(DBPluginOptionsCreator.KEY_IDENTIFIER, "");
            case COL_TYPE: {
                // A missing type is read as CSV, and the comparison ignores case: "xls" and "XLS"
                // both show the XLS label, while a type text that is neither XLS nor OTHER also
                // shows the CSV label.
                String type = opts.getProperty(DBPluginOptionsCreator.KEY_TYPE, DBPluginOptionsCreator.TYPE_CSV);
                if (DBPluginOptionsCreator.TYPE_XLS.equalsIgnoreCase(type)) {
                    return ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE_XLS);
                }
                if (DBPluginOptionsCreator.TYPE_OTHER.equalsIgnoreCase(type)) {
                    return ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE_OTHER);
                }
                return ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE_CSV);
            }
            default:
                // Every column past the type, not only COL_URL, shows the URL; a missing key shows
                // an empty text.
                return opts.getProperty(DBPluginOptionsCreator.KEY_URL, "");
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == COL_NAME;
    }

    /**
     * A Properties replaces the options of the row; a text in the first column renames the
     * database.
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (aValue instanceof Properties) {
            // Checked before the column, so a Properties replaces the options whatever column it
            // was set on, even on a row built by the superclass.
            _data.get(row).set(0, aValue);
            fireTableRowsUpdated(row, row);
            return;
        }
        Properties opts = getOptions(row);
        if (opts != null && column == COL_NAME) {
            // The identifier is written, trimmed, into the stored Properties object itself, with
            // null becoming an empty text; other columns, and rows without options, ignore the
            // value.
            opts.setProperty(DBPluginOptionsCreator.KEY_IDENTIFIER, aValue == null ? "" : aValue.toString().trim());
            fireTableRowsUpdated(row, row);
        }
    }
}
