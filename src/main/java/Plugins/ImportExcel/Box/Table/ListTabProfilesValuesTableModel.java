package Plugins.ImportExcel.Box.Table;

import Cvt.Document;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The values of a profile: one column for the times then one a flow, one row a time step.
 */
public class ListTabProfilesValuesTableModel extends CvtDefaultTableModel {

    private static final long serialVersionUID = 1L;

    private final Document _doc;

    /**
     * @param values the values by column, times first (null for none)
     * @param doc the document the profile is for
     */
    public ListTabProfilesValuesTableModel(Map<String, List<String>> values, Document doc) {
        super(0, values == null ? 0 : values.size());
        _doc = doc;
        if (values == null || values.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<String>(values.keySet());
        for (int c = 0; c < names.size(); c++) {
            setColumnIdentifier(c, names.get(c));
        }
        int rows = 0;
        for (List<String> col : values.values()) {
            rows = Math.max(rows, col == null ? 0 : col.size());
        }
        for (int r = 0; r < rows; r++) {
            List<Object> row = new ArrayList<Object>();
            for (String name : names) {
                List<String> col = values.get(name);
                row.add(col != null && r < col.size() ? col.get(r) : "");
            }
            addRow(row);
        }
    }

    /**
     * @return the document the profile is for
     */
    public Document getDoc() {
        return _doc;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
