/*
 * A dialog that edits an ordered list of value expressions shown as a table, with an optional
 * name/description header and an optional read-only "simul" column. Callers must call setArgs, and
 * setArgsSimul when simulation is on, before the dialog fills its controls. copyToCtrl builds one
 * table row per index and pads the shorter list with "0". copyFromCtrl checks that no cells are
 * left empty before filled ones, checks the syntax of each value, and only then replaces the
 * argument list. headerPanelVisible must be called before createPanel, because createPanel reads
 * that flag.
 */
package Petri12.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.ListOfValueTablePanel;

import Petri12.Res.ResPetri12;

import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import com.total.moca.MoK12HelpVerifySyntax;
import com.total.moca.MoKSimulator;
import com.total.moca.MocaException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class QBoxEditOneTab extends BoxEditLogNameIDDesc {

    protected ListOfValueTablePanel _listOfValuesTablePanel;
    private boolean _withSimul = false;
    private boolean _headerPanelVisible = true;
    private List<FormatLogicals> _args;
    private List<CvtNumber> _argsSimul;

    public QBoxEditOneTab(Window parent) {
        super(parent);
        setPreferredSize(new Dimension(350, 450));
    }

    public static QBoxEditOneTab create(Window win) {
        return new QBoxEditOneTab(win);
    }

    public void headerPanelVisible(boolean visible) {
        _headerPanelVisible = visible;
    }

    public void setWithSimul(boolean withSimul) {
        this._withSimul = withSimul;
    }

    @Override
    protected JComponent createPanel() {
        // A pasted row holding one value gets the next row number put in front, plus a "0" simul
        // cell when simulation is on: pasting "5" into a 3-row table adds ["4","5"] or
        // ["4","5","0"]. Rows with more than one cell are passed through unchanged.
        _listOfValuesTablePanel = new ListOfValueTablePanel() {
            @Override
            public void pasteNewRow(ArrayList<String> row) throws GrifException {
                if (row.size() == 1) {
                    String i = String.valueOf(_table.getRowCount() + 1);
                    String simulVal = "0";
                    ArrayList<String> row2 = new ArrayList<String>();
                    row2.add(i);
                    row2.add(row.get(0));
                    if (_withSimul) {
                        row2.add(simulVal);
                    }
                    super.pasteNewRow(row2);
                } else {
                    super.pasteNewRow(row);
                }
            }
        };
        _listOfValuesTablePanel.doCreate();

        CvtJPanel panel = new CvtJPanel();
        int y = 0;
        // With the header hidden, only the table is added, at row 0; copyToCtrl and copyFromCtrl
        // then also skip the inherited header fields.
        if (_headerPanelVisible) {
            panel.add(super.createPanel(),
                    new GBC(0, y++).setInsets(5, 5, 0, 5).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100, 0));
            panel.add(createDescPanel(),
                    new GBC(0, y++).setInsets(0, 5, 5, 5).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100, 15));
        }
        panel.add(_listOfValuesTablePanel,
                new GBC(0, y).setFill(GridBagConstraints.BOTH));
        return panel;
    }

    public void setArgs(List<FormatLogicals> args) {
        _args = args;
    }

    public List<FormatLogicals> getArgs() {
        return _args;
    }


    public void setArgsSimul(List<CvtNumber> args) {
        _argsSimul = args;
    }

    @Override
    protected void copyToCtrl() {
        if (_headerPanelVisible) {
            super.copyToCtrl();
        }

        // The row count is the longer of the two lists. For example, two args and three simul
        // values give three rows, and row 2 has init "0". _args must not be null here.
        int initSize = _args.size();
        int simulSize = _withSimul ? _argsSimul.size() : 0;
        int max = Math.max(initSize, simulSize);
        String init;
        String simulVal;
        List<List<Object>> datas = new ArrayList<List<Object>>();
        for (int i = 0; i < max; i++) {
            if (i < initSize) {
                init = _args.get(i).toString();
            } else {
                init = "0";
            }
            if (i < simulSize) {
                simulVal = _argsSimul.get(i).toString();
            } else {
                simulVal = "0";
            }
            List<Object> row = new ArrayList<Object>();
            // The stored index starts at 0, but the model's getValueAt always shows row + 1, so
            // this value is never displayed.
            row.add(String.valueOf(i));
            row.add(init);
            if (_withSimul) {
                row.add(simulVal);
            }
            datas.add(row);
        }
        List<Object> columnNames = new ArrayList<Object>();
        columnNames.add(" ");
        columnNames.add("init");
        if (_withSimul) {
            columnNames.add("simul");
        }
        QModelTableEditOneTab model = new QModelTableEditOneTab(datas, columnNames);
        _listOfValuesTablePanel.init(model);

        TableColumn column = _listOfValuesTablePanel.getTable().getColumnModel().getColumn(0);
        column.setMaxWidth(100);
        column.setPreferredWidth(50);
        column.setResizable(true);
        column.setCellRenderer(new CvtTableCellRenderer() {
            @Override
            protected void setPersonalisedComponent(JTable table,
                                                    Component comp, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, column);
                ((JLabel) comp).setHorizontalAlignment(JLabel.CENTER);
            }
        });
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        // Ends any edit in progress so that the value being typed reaches the model before it is
        // checked.
        _listOfValuesTablePanel.getTable().fireEditingStopped();
        if (_headerPanelVisible) {
            super.copyFromCtrl();
        }

        // Et on vérifie que les données entrées ne sont pas buggées
        CvtDefaultTableModel model = (CvtDefaultTableModel) _listOfValuesTablePanel.getTable().getModel();

        Point firstEmptyDetected = null;
        // Cells are scanned row by row, and an error is raised once a non-empty cell follows an
        // empty one. Column 0 always shows a row number, so only empty cells at the very end of
        // the last row can pass.
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                String var = model.getValueAt(i, j).toString();
                if (firstEmptyDetected == null && var.length() == 0) {
                    firstEmptyDetected = new Point(j, i);
                } else if (firstEmptyDetected != null && var.length() > 0) {
                    _listOfValuesTablePanel.getTable().setRowSelectionInterval(firstEmptyDetected.y, firstEmptyDetected.y);
                    throw new DialogException(ResPetri12.getString("DLG_TABS_EMPTY_CELL"), _listOfValuesTablePanel.getTable());
                }
            }
        }
        MoK12HelpVerifySyntax vSyntax = new MoK12HelpVerifySyntax();
        // Each value in column 1 is checked with the syntax checker; on failure, that cell is
        // opened for editing and its editor field is passed to the exception so the dialog can
        // point at it.
        vSyntax.setTarget(1);
        Object value;
        JTextField jtf;
        List<FormatLogicals> list = new ArrayList<FormatLogicals>();
        for (int i = 0; i < model.getRowCount(); i++) {
            value = model.getValueAt(i, 1);
            vSyntax.setCode(value.toString());
            try {
                MoKSimulator.verifyCode(vSyntax);
            } catch (MocaException me) {
                jtf = (JTextField) _listOfValuesTablePanel.getTable().getColumnModel().getColumn(1).getCellEditor().
                        getTableCellEditorComponent(_listOfValuesTablePanel.getTable(), value, true, i, 1);
                _listOfValuesTablePanel.getTable().editCellAt(i, 1);
                _listOfValuesTablePanel.getTable().transferFocus();
                throw new DialogException(ResCvt.getString("GLOBAL_SYNTAX_ERROR") + "\n" + me.getMessage(), jtf);
            }
            // An unchanged text at the same index keeps its existing FormatLogicals object; any
            // edited or extra row gets a new one. _args is replaced only after every row passes,
            // so a thrown error leaves it unchanged.
            if (i < _args.size() && value.toString().equals(_args.get(i).toString())) {
                list.add(_args.get(i));
            } else {
                list.add(new FormatLogicals(value.toString()));
            }
        }
        _args = list;
    }

    @Override
    protected void onCancel() {
        // Throws away an edit in progress so that it is not committed into the model while the
        // dialog closes.
        _listOfValuesTablePanel.getTable().fireEditingCanceled();
        super.onCancel();
    }

    class QModelTableEditOneTab extends CvtDefaultTableModel {
        protected static final int IDX_CELL_IDX = 0;
        protected static final int IDX_CELL_INIT_VAL = 1;
        protected static final int IDX_CELL_SIMUL = 2;

        public QModelTableEditOneTab(List<List<Object>> data, List<Object> columnNames) {
            super(data, columnNames);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the init column can be edited, and only when there is no simul column; with
            // simulation on, the whole table is read-only.
            return !_withSimul && column == IDX_CELL_INIT_VAL;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Values are trimmed on entry, so a cell holding only spaces becomes empty and fails
            // the empty-cell check in copyFromCtrl.
            super.setValueAt(value.toString().trim(), row, column);
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (column == IDX_CELL_IDX) {
                return String.valueOf(row + 1);
            } else {
                return super.getValueAt(row, column);
            }
        }
    }
}
