/*
 * Shows an editable table of other failing components (name, lambda, MTTR and quantity) with add
 * and remove buttons, and turns the rows back into OtherFailure objects. doCreate builds the
 * model, the table and the layout, so it must run before init, setList or getNewList use those
 * fields. init stores the data manager and command array and empties the table. setList then
 * appends one row per failure. getNewList commits any pending cell edit, checks every row and
 * builds a new list. The data manager set by init is shared with the table's auto-completion.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Doc.LogProp.OtherFailure;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OPanelEditCriticalFailureOF extends CvtJPanel {
    private DataManager _mng;
    private CmdArray _otherCmds;

    protected CvtDefaultTableModel _otherComponentsModel;
    protected CvtJXTable           _otherComponentsCtrl;

    /**
     * Cancels any cell edit still in progress so that no stale editor value is written into the
     * cleared model. It also drops every row, so a following setList starts from an empty table.
     */
    public void init(DataManager mng, CmdArray otherCmds) {
        _mng = mng;
        _otherCmds = otherCmds;
        _otherComponentsCtrl.fireEditingCanceled();
        _otherComponentsModel.clearRows();
        _otherComponentsCtrl.updateRenderer();
    }

    /**
     * Appends rows without clearing, so calling it twice without init in between duplicates the
     * entries. The column order here must match the indexes that getNewList and getColumnClass
     * use.
     */
    public void setList(List<OtherFailure> lst) {
        for (OtherFailure of : lst) {
            List <Object>row = new ArrayList<>();
            row.add(of.getName());
            row.add(of.getLambda().getFormatedText());
            row.add(of.getMttr().getFormatedText());
            row.add(of.getQuantity());
            _otherComponentsModel.addRow(row);
        }
    }

    /**
     * Rows are read in model order, so the returned list keeps the table's insertion order
     * whatever sorting the view shows.
     */
    public List<OtherFailure> getNewList() throws DialogException {
        List<OtherFailure> otherFailures = new ArrayList<>();

        // Collect the data.
        _otherComponentsCtrl.fireEditingStopped();
        // The editing stop above has to come first; otherwise the value still in an open cell
        // editor would not yet be in the model and would not be read.
        int size = _otherComponentsModel.getRowCount();
        for (int i = 0; i < size; i++) {
            // Name
            String name = (String) _otherComponentsModel.getValueAt(i, 0);
            // Each check receives the row and column index so that a reported problem can point at
            // the offending cell.
            ComponentCheck.checkNotNull(_mng, _otherComponentsCtrl, i, 0);
            if (!(_mng.verifyName(100, name)))
                CvtJXTable.throwError(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"),
                        _otherComponentsCtrl, name, i, 0);
            // Lambda
            String lambda = (String) _otherComponentsModel.getValueAt(i, 1);
            ComponentCheck.checkVariable(_mng, _otherCmds, _otherComponentsCtrl, i, 1);
            // Mttr
            String mttr = (String) _otherComponentsModel.getValueAt(i, 2);
            ComponentCheck.checkVariable(_mng, _otherCmds, _otherComponentsCtrl, i, 2);
            // Quantity
            Integer qte = (Integer) _otherComponentsModel.getValueAt(i, 3);
            ComponentCheck.checkPositiveLong(_mng, _otherComponentsCtrl, i, 3);

            OtherFailure of = new OtherFailure();
            of.setProperty("name", name);
            // A null cell is stored as an empty expression rather than passing null to
            // FormatLogicals; the same happens for MTTR below.
            of.setProperty("lambda", new FormatLogicals(lambda==null?"":lambda));
            of.setProperty("mttr", new FormatLogicals(mttr==null?"":mttr));
            // The integer quantity from column 3 is widened into a CvtLong for the property.
            of.setProperty("quantity", new CvtLong(qte));
            otherFailures.add(of);
        }
        return otherFailures;
    }

    public void doCreate() {
        this.setBorder(BorderFactory.createTitledBorder(ResPetro.getString(
            "DLG_EDIT_TAB_FAILURE_OTHER_COMPONENTS")));

        // Other components list -------------------------------------------
        _otherComponentsModel = new CvtDefaultTableModel() {
            // Column 3 reports Integer, so the table can choose a numeric renderer and editor for
            // quantities. The other columns are plain text, and any index past 3 yields null.
            public Class getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0: return String.class;
                    case 1: return String.class;
                    case 2: return String.class;
                    case 3: return Integer.class;
                    default: return null;
                }
            }

            // Every cell is editable, including the component name.
            public boolean isCellEditable(int row, int column) {
                return true;
            }
        };
        _otherComponentsModel.addColumn(ResPetro.getString(
                "DLG_EDIT_TAB_FAILURE_COMPONENT"), null);
        _otherComponentsModel.addColumn(ResPetro.getString(
                "DLG_EDIT_TAB_FAILURE_COMPONENT_LAMBDA"), null);
        _otherComponentsModel.addColumn(ResPetro.getString(
                "DLG_EDIT_TAB_FAILURE_COMPONENT_MTTR"), null);
        _otherComponentsModel.addColumn(ResPetro.getString(
                "DLG_EDIT_TAB_FAILURE_QUANTITY"), null);

        _otherComponentsCtrl = new CvtJXTable(_otherComponentsModel) {
            // Offers the manager's completion list only for the lambda and MTTR columns, and only
            // after init has set the manager. Before that, or for any other column, no completion
            // is offered.
            protected Collection getAutoCompletionList(int col) {
                if (_mng != null && (col == 1 || col == 2))
                    return _mng.getCompletionList();
                else
                    return null;
            }
        };
        _otherComponentsCtrl.setAllowCompletion(true);
        _otherComponentsCtrl.activateClipboardPaste();
        JScrollPane scrolPane = new JScrollPane(_otherComponentsCtrl);
        _otherComponentsCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));

        JPanel buttonsPanel = SwingUtils.createButtonsPanel(
                createAddAction(_otherComponentsCtrl),
                createDelAction(_otherComponentsCtrl));
        // The buttons sit alone in row 0, anchored top-right, and take no vertical weight, so only
        // the table grows when the panel is resized.
        add(buttonsPanel, new GBC(0, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.NORTHEAST).setInsets(0));

        add(scrolPane, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));
    }

    private Action createAddAction(final JTable table) {
        Action add = new AbstractAction(null, ResIcon.getIcon("ADD_NEW")) {
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                List<Object> newRow = new ArrayList<>();
                // The default name numbers from the current row count: with two rows the new row
                // is Comp3. After a deletion a number can repeat: with Comp1 and Comp2, deleting
                // Comp1 leaves one row, so the next row is again Comp2.
                newRow.add("Comp" + (model.getRowCount()+1));
                newRow.add("1E-3");
                newRow.add("24");
                newRow.add(new Integer(1));
                model.addRow(newRow);
            }
        };
        return add;
    }

    private Action createDelAction(final JTable table) {
        Action del = new AbstractAction(null, ResIcon.getIcon("REMOVE")) {
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                // Selected indexes are view indexes. Under sorting or filtering they can differ
                // from model rows, hence the conversion below.
                int rows[] = table.getSelectedRows();
                if (rows.length == 0) {
                    // With no row selected the action only beeps and removes nothing.
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    int modelRows[] = new int[rows.length];
                    for (int i = 0; i < rows.length; i++)
                        modelRows[i] = table.convertRowIndexToModel(rows[i]);
                    model.removeRows(modelRows);
                }
            }
        };
        return del;
    }



}
