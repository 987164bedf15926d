/*
 * A delegate column for a logical property that holds a list of logicals. getValueAt turns the
 * list into bracketed text of the logicals' names. The renderer instead hands the list itself to a
 * collection renderer, and an edit turns the edited list into a format-logical modification
 * command for the same property. The cell editor is supplied by the caller and can be replaced
 * later.
 */
package Cvt.TableLog;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogProp;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CollectionTableCellRenderer;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Affiche une liste de logikalinks.
 */
public class ModelTableLogicals extends ModelTableLogProp {

    /**
     * Returned for every column of this delegate. It is stored as given, including null.
     */
    private TableCellEditor _cellEditor;

    public ModelTableLogicals(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey, TableCellEditor cellEditor) {        
        super(baseTableModel, columnKeyName, logPropKey);
        _cellEditor = cellEditor;
    }   

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declared as List for every column, whatever columnIndex is.
        return List.class;
    }

    public void setColumnCellEditor(TableCellEditor editor) {
        _cellEditor = editor;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int col) {
        return _cellEditor;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException, GrifRuntimeException {
        // item must be a List, otherwise the cast throws. The command targets _logPropKey whatever
        // c is.
        List listOfLogs = (List) item;
        return new CmdLogModifierFormatLogical(getDoc(), log, _logPropKey, listOfLogs);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Logical log = getLogical(rowIndex);
        FormatLogicals fl = log.getFLProperty(_logPropKey);
        // "..." stands for both a missing property and an empty list.
        if (fl == null) {
            return "...";
        }
        List<Logical> logs = fl.getLogicals();
        if (logs == null || logs.isEmpty()) {
            return "...";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Logical logInFL : logs) {
            sb.append(logInFL.getUserUnderstandableName());
            sb.append(", ");
        }
        // Drops the trailing ", " after the last name. Example: names X and Y give "[X, Y]".
        sb.setLength(sb.length() - 2);
        sb.append(']');
        return sb.toString();
    }
    
    @Override
    public int getColPreferedSize(int col) {
        // The same preferred width for any column.
        return 25;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        // A new renderer is built on each call.
        return new CollectionTableCellRenderer() {
            @Override
            protected List getCollection(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                // Converts the view row to a model row, so sorting or filtering in the view does
                // not pick the wrong logical.
                int modelIdx = table.convertRowIndexToModel(row);
                if (modelIdx < 0) {
                    return null;
                }
                // The table's model is cast to TableModelWithLogical to reach the row's logical.
                TableModelWithLogical model = (TableModelWithLogical) table.getModel();
                Logical logSet = model.getLogical(modelIdx);
                if (logSet == null) {
                    return null;
                }
                // Uses the outer instance's property key. It returns null in the same cases where
                // getValueAt shows "...".
                FormatLogicals fl = logSet.getFLProperty(ModelTableLogicals.this._logPropKey);
                if (fl == null || fl.getLogicals() == null || fl.getLogicals().isEmpty()) {
                    return null;
                }
                return fl.getLogicals();
            }
        };
    }
}
