package Util.Swing.combo;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for integer values edited as the selected index of a JComboBox.
 * The selected index is used rather than the selected item, because filtering may change
 * the relation between selected index and selected item.
 */
public class CvtJComboBoxIntegerCellEditor extends AbstractCellEditor implements TableCellEditor
{
    JComboBox _comboBox;
    /**
     * One combo is shared by every cell this editor edits.
     */
    public CvtJComboBoxIntegerCellEditor(JComboBox cbx) { _comboBox = cbx;}
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column)

   { if (value instanceof Number) {
        int idx = ((Number) value).intValue();
        // Non-numbers and out-of-range values keep whatever selection the combo already has. The
        // plain setSelectedIndex is used, so a CvtComboBox notifies its user listeners.
        if (idx< _comboBox.getItemCount() && idx >=0) _comboBox.setSelectedIndex(idx);
    }
          return _comboBox;
    }

    @Override
    public Object getCellEditorValue()
    {  return _comboBox.getSelectedIndex();
    }
}
