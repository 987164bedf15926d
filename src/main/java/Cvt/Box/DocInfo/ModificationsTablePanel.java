/*
 * A panel that shows the modifications table with a toolbar of add and remove buttons above it.
 * doCreate wraps the panel's own model in a ModifTable, sets column widths and row-only selection,
 * and wires the buttons to the model. It then lays out the toolbar and scroll pane on rows counted
 * by the inherited _y before calling super.doCreate. setModifs forwards a list to the model. After
 * each change, row heights are recomputed, because description cells are rendered as HTML and can
 * vary in height.
 */
package Cvt.Box.DocInfo;

import Cvt.ApplFrame;
import Cvt.ModificationMadeByUser;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTablePanel;

import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.Table.Editor.DialogTxtTableCellEditor;
import Util.Swing.Table.Renderer.CvtHtmlTableCellRenderer;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ModificationsTablePanel extends CvtJXTablePanel {

    /**
     * One model for the panel's lifetime. The buttons and setModifs all act on it, and the table
     * built in doCreate displays it.
     */
    private ModificationTableModel _modifsModel = new ModificationTableModel();
    private JToolBar _buttonsPanel;

    public void doCreate() {
        ModifTable tableLog = new ModifTable(_modifsModel);
        setTable(tableLog);
        TableColumnModel colModel = tableLog.getColumnModel();

        // At creation the view order matches the model, so these widths apply to the date, user
        // and description columns, with the description given the most room.
        colModel.getColumn(0).setPreferredWidth(100);
        colModel.getColumn(1).setPreferredWidth(100);
        colModel.getColumn(2).setPreferredWidth(300);

        // Whole rows can be selected, including several separate ranges, which the remove button
        // deletes together.
        tableLog.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableLog.setCellSelectionEnabled(false);
        tableLog.setColumnSelectionAllowed(false);
        tableLog.setRowSelectionAllowed(true);

        _buttonsPanel = new JToolBar();
        _buttonsPanel.setFloatable(false);
        JButton addBut = new JButton(ResIcon.getIcon("ADD_NEW"));
        addBut.setHideActionText(true);
        addBut.setSize(ApplFrame.getIconSize(),ApplFrame.getIconSize());
        addBut.addActionListener(e -> {
            _modifsModel.addNewModif();
            // A new row needs its height computed like the others.
            tableLog.updateRowHeights();
        });
        JButton delBut = new JButton(ResIcon.getIcon("REMOVE"));
        delBut.setHideActionText(true);
        delBut.setSize(ApplFrame.getIconSize(),ApplFrame.getIconSize());
        delBut.addActionListener(e -> {
            // The model deletes by list index, so the selection is taken as model rows before it
            // is passed to removeModifs.
            int[] rows = CvtJXTable.getSelectedRowsInModel(tableLog);
            _modifsModel.removeModifs(rows);
            tableLog.updateRowHeights();
        });

        _buttonsPanel.add(addBut, new GBC(0, 0).setAnchor(GBC.EAST));
        _buttonsPanel.add(delBut, new GBC(1, 0).setAnchor(GBC.EAST));
        _buttonsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The toolbar takes the current _y row without stretching, and the scroll pane takes the
        // next row and absorbs all the extra space.
        add(_buttonsPanel, new GBC(0, _y++).setFill(GBC.NONE).setWeight(100.0, 0.0).setAnchor(GBC.EAST).setInsets(0));
        add(new CvtJScrollPane(getTable()), new GBC(0, _y++).setFill(GBC.BOTH).setWeight(100.0, 100.0).setAnchor(GBC.NORTH).setInsets(0));
        // Called last, after the table and both rows have been added.
        super.doCreate();
    }

    public void setModifs(List<ModificationMadeByUser> modifs) {
        _modifsModel.setModifs(modifs);
        getTable().updateRowHeights();
    }

    class ModifTable extends CvtJXTable {
        public ModifTable(TableModel dm) {
            super(dm);
            getTableHeader().setPreferredSize(new Dimension(0, 40));
        }

        public TableCellRenderer getColumnCellRenderer(int col) {
            // Columns can be moved in the view, so the index is mapped to the model before it is
            // compared with the model's column constants.
            col = convertColumnIndexToModel(col);
            if (col == ModificationTableModel.IDX_DATE) {
                return new DateCellRenderer();
            } else if (col == ModificationTableModel.IDX_DESC) {
                return new CvtHtmlTableCellRenderer();
            } else {
                return super.getColumnCellRenderer(col);
            }
        }

        public TableCellEditor getColumnCellEditor(int col) {
            int modelCol = convertColumnIndexToModel(col);
            if (modelCol == ModificationTableModel.IDX_DESC) {
                // Descriptions are edited through a dialog titled with the description label
                // instead of an in-cell text field.
                return new DialogTxtTableCellEditor(ResCvt.getString("GLOBAL_DESCRIPTION"));
            } else {
                return super.getColumnCellEditor(col);
            }
        }

        /**
         * After the model stores the value, the row heights are recomputed because a longer
         * description can make its row taller.
         */
        public void setValueAt(Object aValue, int row, int column) {
            super.setValueAt(aValue, row, column);
            updateRowHeights();
        }


    }

}
