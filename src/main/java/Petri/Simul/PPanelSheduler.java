/*
 * Shows the simulation scheduler as a table inside a scroll pane. The TableModelSheduler listens
 * to the centralized simulation and is filled once with the current simulation before the table
 * exists, so it holds data without waiting for an event. The model then receives the table and the
 * time formatter and supplies tooltips, the popup menu and preferred column widths. refreshUI
 * rebuilds the column structure and reapplies the widths.
 */
package Petri.Simul;

import Cvt.Util.Swing.table.CvtJXTable;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

 /**
 * <p>Description : panneau pour voir l'echeancier</p>
 */
public class PPanelSheduler extends PPanelSimul {

        CvtJXTable _ctrlTable;
        TableModelSheduler _model;

        public PPanelSheduler(CentralizedSimul simul) {
                super(new BorderLayout());

				_model = new TableModelSheduler();
                simul.addSimulListener(_model);
				_model.simulChange(simul.getSimul());

                // cree la TableView associee
                _ctrlTable = new CvtJXTable(_model) {
                        // Tooltip text comes from the model cell under the mouse; rowAtPoint or
                        // columnAtPoint give -1 off the cells, and that value is passed on
                        // unchanged.
                        public String getToolTipText(MouseEvent e) {
                                int row = rowAtPoint(e.getPoint());
                                int col = columnAtPoint(e.getPoint());
                                return _model.getToolTipText(row, col);
                        }
                };

                _model.connectTable(_ctrlTable, simul.getTimeFormatter());

                // Widths are applied only after connectTable has bound the model to the table.
                setColumWidth();
                JPopupMenu menu = _model.getPopupMenu();
                _ctrlTable.setComponentPopupMenu(menu);
                JScrollPane scroll = new JScrollPane(_ctrlTable);
                add(scroll, BorderLayout.CENTER);
        }

        /**
         * Loops over the model's column count, so the table's column model must contain at least
         * that many columns.
         */
        private void setColumWidth(){
                TableColumnModel tabColModel = _ctrlTable.getColumnModel();
                for (int i = 0; i < _model.getColumnCount(); i++)
                        tabColModel.getColumn(i).setPreferredWidth(_model.getColumnWidth(i));
        }

        public void refreshUI(){
            super.refreshUI();
                // A structure change can make the table recreate its columns, which drops their
                // preferred widths, so setColumWidth must follow it.
                _model.fireTableStructureChanged();
                setColumWidth();
        }

}
