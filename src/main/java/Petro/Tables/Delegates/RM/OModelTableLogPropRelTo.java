/*
 * Column delegate for the capacity reference of a rotating machine, stored in the long property
 * NkRelTo. The cell shows not the number but the group it maps to in the row's graph.
 * CapacityRelativeToUtils turns the level into a group, either a FlowDir direction or a Page, and
 * turns it back when a command is built. Both the editor choices and the rendered label depend on
 * the graph of the row in question, so view rows are converted to model rows first. Cells are
 * editable only for non-utility machines with WithNkRel set, and only one row at a time.
 */
package Petro.Tables.Delegates.RM;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.Util.Swing.CvtComboBoxStatic;

import Petro.Box.OPanelEditCapacityForProcess;
import Petro.Cmd.CmdLogModifierNkRelTo;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OComponentWithFlow;
import Petro.Util.CapacityRelativeToUtils;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OModelTableLogPropRelTo extends ModelTableLogProp {

    public OModelTableLogPropRelTo(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey);
        setHideIfDesable(true);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Object.class; // Une page ou un FlowDir...
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        OLogRotatingMachine log = (OLogRotatingMachine) getLogical(rowIndex);
        ToolGraph tg = getDoc().getMediator().getGraph(log);
        // The long property is narrowed to int before getGroupForLvl maps it to the group shown in
        // the cell.
        int nkRelTo = log.getLongProperty("NkRelTo").intValue();
        return CapacityRelativeToUtils.getGroupForLvl(tg, nkRelTo);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object v, Logical log, int c) throws GrifException, GrifRuntimeException {
        ToolGraph tg = getDoc().getMediator().getGraph(log);
        // Reverse of getValueAt: the chosen group is turned back into a level within the same
        // row's graph and stored as a CvtLong.
        int nkRelTo = CapacityRelativeToUtils.getLvlForGroup(tg, v);
        return new CmdLogModifierNkRelTo(getDoc(), (OLogRotatingMachine) log, new CvtLong(nkRelTo));
    }

    /**
     * Combo editor whose choices depend on the graph of the edited row.
     */
    private class MyEditor extends ComboBoxCellEditor {

        /**
         * Starts with an empty model; the real choices are filled in each time editing begins.
         */
        public MyEditor() {
            super(new CvtComboBoxStatic(new DefaultComboBoxModel()));
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Without a data manager, the editor keeps whatever model and renderer it had before.
            if (_dataManager != null) {
                // The view may be sorted or filtered, so the row is mapped to its model index
                // before the logical is fetched.
                int modelIdx = table.convertRowIndexToModel(row);
                final ToolGraph tg = _dataManager.getMediator().getGraph(getLogical(modelIdx));
                // Model and renderer are rebuilt on every edit because each row may belong to a
                // different graph.
                _editor.setModel(new DefaultComboBoxModel<>(OPanelEditCapacityForProcess.createCapaRelToModel(tg)));
                _editor.setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        Component renderedcomp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        // The captured graph lets each item be labelled against the edited row's
                        // graph, not another row's.
                        OPanelEditCapacityForProcess.adaptRenderer(renderedcomp, value, tg);
                        return renderedcomp;
                    }
                });
                // A non-editable combo allows only the listed choices to be picked.
                _editor.setEditable(false);
            }
            // Called after the model is replaced, so the base editor works with the current row's
            // choices.
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        return new MyEditor();
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        return new CvtTableCellRendererDisableable() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowInTable, int columnInTable) {
                JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
                // The graph is looked up per rendered row, so the same group value can be labelled
                // differently on different rows.
                int modelIdx = table.convertRowIndexToModel(rowInTable);
                final ToolGraph tg = _dataManager.getMediator().getGraph(getLogical(modelIdx));
                OPanelEditCapacityForProcess.adaptRenderer(comp, value, tg);
                return comp;
            }
        };
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        OLogRotatingMachine log = (OLogRotatingMachine) getLogical(r);
        // Utility machines never edit this column; other machines also need the WithNkRel flag set
        // to true.
        return !log.isUtility() && log.getBoolProperty("WithNkRel");
    }

    @Override
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
        // Multi-row edits are refused because the choices are built from one row's graph and may
        // not fit another row.
        return false;
    }

    // Les objets ne sont pas des string...
    @Override
    public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
        // Directions are matched by identity against the enum constants. Any other value is cast
        // to Page, so null throws NullPointerException and any other type throws
        // ClassCastException.
        if (value == OComponentWithFlow.FlowDir.AMONT) {
            return OComponentWithFlow.FlowDir.AMONT.name();
        } else if (value == OComponentWithFlow.FlowDir.AVAL) {
            return OComponentWithFlow.FlowDir.AVAL.name();
        } else {
            Page page = (Page) value;
            return page.getName();
        }
    }

    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        if (OComponentWithFlow.FlowDir.AMONT.name().equals(value)) {
            return OComponentWithFlow.FlowDir.AMONT;
        } else if (OComponentWithFlow.FlowDir.AVAL.name().equals(value)) {
            return OComponentWithFlow.FlowDir.AVAL;
        } else {
            // Direction names are checked first, so a page whose name equals a direction name is
            // read as that direction.
            return getDoc().getGraphicManager().findPageByName(null, value);
        }
    }

}
