/*
 * Adds a toggleable row-reordering toolbar under a table. The action from createOrderAction builds
 * the panel on first use, then shows or hides it depending on whether its toggle button is
 * selected. Each move button reads the selected view row, converts it to a model index and moves
 * that row in the CvtDefaultTableModel. It then reselects the row. Subclasses supply the table and
 * the GridBagLayout container, and may override the two hooks that run when the panel opens and
 * when it closes.
 */
package Util.Swing.Table;

import Cvt.Action.GrifAbstractAction;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.table.TableModel;

/** Utilitaire pour les JTableWithRowOrder */
public abstract class JTableWithRowOrderUtils {
    /**
     * Null until the action first fires; after that the same panel and buttons are reused for
     * every show and hide.
     */
    private JPanel _orderPanel;
    private JButton _topCtrl;
    private JButton _upCtrl;
    private JButton _downCtrl;
    private JButton _bottomCtrl;
    private JButton _validateCtrl;

    /**
     * The move handlers cast this to CvtJXTable, and cast its model to CvtDefaultTableModel.
     */
    protected abstract JTableWithRowOrder getTable();

    /**
     * Must use a GridBagLayout: the action casts its layout to find the next free grid row.
     */
    protected abstract Container getPanelContainer();

    /** What to do when the order will be changed */
    protected void orderWillBeChanged() {
    }

    /** What to do when the order was changed */
    protected void orderChanged() {
    }

    /**
     * Une table à l'ordre de affichage des champs modifiable
     */
    public static interface JTableWithRowOrder {
        /**
         * Renvoyer le modèle réellement stocké (qui comprend l'ordre des champs)
         */
        TableModel getModel();
    }

    /**
     * Returns null until the order action has been triggered at least once.
     */
    public JPanel getOrderPanel() {
        return _orderPanel;
    }

    /**
     * Construit l'action de changement d'ordre des lignes
     */
    public GrifAbstractAction createOrderAction() {
        GrifAbstractAction filter =
                new GrifAbstractAction("DLG_COMPUTE_CHANGE_ORDER", ResIcon.getIcon("SORT")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The source's selected state chooses between showing and hiding, so the
                        // action is meant for a toggle-style button.
                        assert e.getSource() instanceof AbstractButton;
                        final AbstractButton button = (AbstractButton) e.getSource();
                        // The first button to trigger this is captured by the OK handler, which
                        // later deselects that same button.
                        if (_orderPanel == null)
                            createOrderPanel(button);
                        boolean select = button.isSelected();
                        final Container parent = getPanelContainer();
                        if (select) {
                            // Removing the panel first keeps it from being counted as the last
                            // component and from being added twice. With the others at gridy 0, 1
                            // and 2, y becomes 2 + 1 = 3. This reads the last remaining component,
                            // so the container must hold at least one other component.
                            parent.remove(_orderPanel);
                            int y = parent.getComponentCount();
                            y = ((GridBagLayout) parent.getLayout()).getConstraints(parent.getComponent(y - 1)).gridy;
                            y++;
                            parent.add(_orderPanel, new GBC(0, y).setFill(GridBagConstraints.HORIZONTAL)
                                    .setAnchor(GridBagConstraints.WEST));
                            parent.revalidate();
                            // Runs only after the panel has been laid out and shown.
                            orderWillBeChanged();
                        } else {
                            hideOrderPanel(button);
                        }
                    }
                };
        return filter;
    }

    /**
     * Deselects the button so its state stays in step with the panel. Both the OK button and a
     * deselect lead here, so orderChanged runs on either path.
     */
    private void hideOrderPanel(final AbstractButton button) {
        button.setSelected(false);
        final Container parent = getPanelContainer();
        parent.remove(_orderPanel);
        parent.revalidate();
        orderChanged();
    }

    /**
     * Wraps the single index in a list because the table's selection setter takes a list.
     */
    private void selectRow(final CvtJXTable table, final int row) {
        final List<Integer> idxs = new ArrayList<Integer>();
        idxs.add(row);
        table.setSelectedIdx(idxs);
    }

    private JPanel createOrderPanel(final AbstractButton button) {
    /* creation du bouton de tri top*/
        _topCtrl = new JButton(ResIcon.getIcon("SORT_FAST_UP"));
        _topCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final CvtJXTable table = (CvtJXTable) getTable();
                final int i = table.getSelectedRow();
                if (i < 0) return;
                final CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                // The selection is in view order but the model is reordered, so the index is
                // converted first.
                final int row = table.convertRowIndexToModel(i);
                // moveRow removes the row and reinserts it at index 0, shifting the rows above it
                // down by one.
                model.moveRow(row, 0);
                selectRow(table, 0);
            }
        });

    /* creation du bouton de tri up*/
        _upCtrl = new JButton(ResIcon.getIcon("SORT_UP"));
        _upCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final CvtJXTable table = (CvtJXTable) getTable();
                final int i = table.getSelectedRow();
                if (i < 0) return;
                final CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                final int row = table.convertRowIndexToModel(i);
                // The first row cannot go up; stopping here avoids moving to index -1.
                if (row == 0) return;
                model.moveRow(row, row - 1);
                selectRow(table, row - 1);
            }
        });

    /* creation du bouton de tri down*/
        _downCtrl = new JButton(ResIcon.getIcon("SORT_DOWN"));
        _downCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final CvtJXTable table = (CvtJXTable) getTable();
                final int i = table.getSelectedRow();
                if (i < 0) return;
                final CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                final int row = table.convertRowIndexToModel(i);
                // The last row cannot go down, so nothing changes.
                if (row == model.getRowCount() - 1) return;
                model.moveRow(row, row + 1);
                selectRow(table, row + 1);
            }
        });

    /* creation du bouton de tri bottom*/
        _bottomCtrl = new JButton(ResIcon.getIcon("SORT_FAST_DOWN"));
        _bottomCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final CvtJXTable table = (CvtJXTable) getTable();
                final int i = table.getSelectedRow();
                if (i < 0) return;
                final CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                final int row = table.convertRowIndexToModel(i);
                // The target is computed before removal: with 5 rows, row 2 is removed, leaving 4,
                // then reinserted at index 4, which is the new end.
                model.moveRow(row, model.getRowCount() - 1);
                selectRow(table, model.getRowCount() - 1);
            }
        });
        // Moves nothing itself; it only closes the panel and fires orderChanged.
        _validateCtrl = new JButton("OK");
        _validateCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideOrderPanel(button);
            }
        });

    /* assemblage */
        final JToolBar but = new JToolBar();
        but.setFloatable(false); // ne peut pas etre détaché et glissé
        // Fixed 10 by 35 pixel spacers separate the move buttons; the wider 50 pixel gap sets OK
        // apart.
        but.add(Box.createRigidArea(new Dimension(10, 35)));
        but.add(_topCtrl);
        but.add(Box.createRigidArea(new Dimension(10, 35)));
        but.add(_upCtrl);
        but.add(Box.createRigidArea(new Dimension(10, 35)));
        but.add(_downCtrl);
        but.add(Box.createRigidArea(new Dimension(10, 35)));
        but.add(_bottomCtrl);
        but.add(Box.createRigidArea(new Dimension(50, 35)));
        but.add(_validateCtrl);

        _orderPanel = new CvtJPanel();
        _orderPanel.setBorder(BorderFactory.createEtchedBorder());
        // A horizontal weight of 100 lets the toolbar stretch across the panel width.
        _orderPanel.add(but, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL)
                .setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(0));
        return _orderPanel;
    }
}
