package Cvt.Util.Swing.table.editor;

import Cvt.Ctrl.ComboBoxCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/** A combobox editor that provides a dynamic list of CvtComboAction, and a renderer that shows these actions in blue color.
 * <br>The actionPerformed of the action is called when value is validated by the user. */
public class CvtComboBoxEditorWithActions extends ComboBoxCellEditor
{
    private Object _value;
    private int _modelRow;
    private int _modelCol;

    public CvtComboBoxEditorWithActions(JComboBox combo)
    {
        super(combo);

        // we need a minimal renderer to display the actions in blue letters.
        combo.setRenderer(new BasicComboBoxRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus)
            {
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // A null entry keeps the default rendering.
                if (value == null) return lbl;

                if (value instanceof CvtComboAction)
                {
                    // A null color leaves the action in the normal foreground.
                    Color col = getActionForeground();
                    if (col != null) lbl.setForeground(col);
                }

                return lbl;
            }

        });

    }



    /** @return the color to use for actions */
    protected Color getActionForeground()
    {
        return Color.BLUE;
    }



    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Editing position and value are kept so that a chosen action can be told which model cell
        // it acts on.
        _value = value;

        // Row and column are stored as model indices so they stay valid when the view is sorted or
        // columns are moved.
        _modelRow=table.convertRowIndexToModel(row);
        _modelCol= table.convertColumnIndexToModel(column);

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }




    /**
     * Choosing an action runs it here, each time the editor value is read, and the action's own
     * value is returned in place of the action itself.
     */
    @Override
    public Object  getCellEditorValue()
    {
        Object o = _editor.getSelectedItem();
        if (o instanceof CvtComboAction)
        {
            CvtComboAction action = (CvtComboAction) o;
            // The action gets the value the cell had when editing began, plus its model position,
            // before it runs.
            action.setCellEditorValue(_value);
            action.setModelRow(_modelRow);
            action.setModelCol(_modelCol);
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));

            return action.getCellEditorValue(); // value to change (maybe).
        }

        return o;
    }



}
