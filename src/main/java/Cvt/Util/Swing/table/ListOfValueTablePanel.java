/*
 * Shows a small editable table of string values with paste, add-row and delete-row buttons.
 * doCreate must run before init, because init sets the model on the table that doCreate creates.
 * All three button actions read the table's model and cast it to CvtDefaultTableModel. Paste reads
 * an HTML table from the system clipboard, clears every row, and feeds each parsed row through
 * pasteNewRow, which converts strings when the model is a TableModelWithStringConverter. makeRows
 * separately cuts a flat list of values into rows of fixed width.
 */
package Cvt.Util.Swing.table;

import Cvt.Action.GrifAbstractAction;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.Exception.GrifException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.TableModelWithStringConverter;
import Util.Xml.AppendingHtmlTableHandler;
import Util.Xml.HtmlTableUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.xml.sax.SAXException;

/**
 * A compact table (and its tools button) to show and edit one parameters value for one Algorithm
 */
@SuppressWarnings("serial")
public class ListOfValueTablePanel extends CvtJPanel {

    /**
     * Null until doCreate runs; _model stays null until init.
     */
    protected CvtJXTable _table;
    protected CvtDefaultTableModel _model;
    /**
     * Value written into every cell of a row added by the add button; changed through
     * setDefaultValue.
     */
    private String _defaultValue = "0.0";

    public ListOfValueTablePanel() {
        super();
    }

    /**
     * A row whose width differs from the model's column count is skipped without error. Otherwise
     * a defaulted row is appended and only its editable cells are overwritten, so read-only cells
     * keep their default. Each value is cast to String before conversion.
     */
    public void pasteNewRow(ArrayList<String> row) throws GrifException {
        if (row.size() != _model.getColumnCount())
            return;
        _model.addRowWithDefaultValue();
        int r = _model.getRowCount() - 1;
        for (int i = 0; i < row.size(); i++) {
            if (_model.isCellEditable(r, i)) {
                Object o = row.get(i);
                if (_model instanceof TableModelWithStringConverter) {
                    o = ((TableModelWithStringConverter) _model).convertStringToModelObject((String) o, _model.getColumnClass(i), r, i);
                }
                _model.setValueAt(o, r, i);
            }
        }
    }

    /**
     * Uses _table, so doCreate must have run. The table's column filter is replaced by one built
     * from the new model, with sorting switched off.
     */
    public void init(CvtDefaultTableModel model) {
        _model = model;
        _table.setModel(_model);
        CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(_model);
        colFilter.setSortActivated(false);
        _table.setColumnFilter(colFilter);
    }

    /**
     * cols must be above zero, since it is used in a modulo. Example: five values a to e with cols
     * 2 give rest 1 and rows 3. The loop fills [a,b] and [c,d], and the last row becomes [e,""],
     * padded with empty strings. An empty args list gives an empty result.
     */
    public static List<List<Object>> makeRows(List<String> args, int cols) {
        int values = args.size();
        int rest = (values % cols);
        int rows = rest == 0 ? values / cols : values / cols + 1 ;
        List<List<Object>> datas = new ArrayList<List<Object>>();

        // complete lines
        for (int i = 0; i < rows - 1; i++) {
            List<Object> row = new ArrayList<Object>();
            for (int j = 0; j < cols; j++) {
                row.add(args.get(i * cols + j));
            }
            datas.add(row);
        }

        // last line
        if (values != 0) {
            List<Object> row = new ArrayList<Object>();

            if (rest == 0) {
                for (int j = 0; j < cols; j++) {
                    row.add(args.get((rows - 1) * cols + j));
                }
            } else {
                for (int j = 0; j < rest; j++) {
                    row.add(args.get((rows - 1) * cols + j));
                }
                for (int j = rest; j < cols; j++) {
                    row.add("");
                }
            }

            datas.add(row);
        }

        return datas;
    }


    /**
     * Buttons sit on grid row 0, aligned top-right and not stretched, while the scroll pane fills
     * row 1. The 200x100 viewport keeps the table compact.
     */
    public void doCreate() {
        // table

        _table = new CvtJXTable();
        // activate paste
        _table.activateClipboardPaste();
        _table.setStringAlphaNumeric(true);

        JScrollPane scrolPane = new CvtJScrollPane(_table);
        _table.setPreferredScrollableViewportSize(new Dimension(200, 100));

        // buttons paste / add / delete
        JPanel buttonsPanel = createButtonsPanel();
        add(buttonsPanel, new GBC(0, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0).setAnchor(GridBagConstraints.NORTHEAST));
        add(scrolPane, new GBC(0, 1).setFill(GridBagConstraints.BOTH));
    }

    protected JPanel createButtonsPanel() {
        JPanel buttonsPanel = SwingUtils.createButtonsPanel(
                createPasteAction(_table),
                createAddRowAction(_table),
                createDelRowAction(_table));

        return buttonsPanel;
    }

    /**
     * Reuses the first row below the last row holding any non-empty value before appending a new
     * one. Example: in five rows where only rows 0 and 1 hold text, maxRowNoEmpty is 1, so every
     * column of row 2 is set to the default and no row is added. If row 4 holds text, a new row is
     * appended.
     */
    protected GrifAbstractAction createAddRowAction(final JTable table) {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                int rowCount = model.getRowCount();
                int colCount = model.getColumnCount();
                // find highest row no empty
                int maxRowNoEmpty = -1;
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < colCount; col++) {
                        Object value = model.getValueAt(row, col);
                        if ((value != null) && !value.toString().isEmpty()) {
                            maxRowNoEmpty = Math.max(maxRowNoEmpty, row);
                        }
                    }
                }
                if (maxRowNoEmpty + 1 < rowCount) {
                    for (int col = 0; col < colCount; col++) {
                        model.setValueAt(_defaultValue, maxRowNoEmpty + 1, col);
                    }
                } else {
                    model.addRow(CvtDefaultTableModel.makeNewRow(_defaultValue, colCount));
                }
            }
        };
        return add;
    }

    /**
     * The table's selected rows are passed directly to the model. With no selection the action
     * beeps and changes nothing.
     */
    protected GrifAbstractAction createDelRowAction(final JTable table) {
        GrifAbstractAction del = new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                int[] rows = table.getSelectedRows();
                if (rows.length == 0) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                model.removeRows(rows);
            }
        };
        return del;
    }


    /**
     * Content that is not an HTML table leaves the table untouched. A GrifException from a pasted
     * row is wrapped in SAXException so it can pass through the parser's handler method.
     */
    protected GrifAbstractAction createPasteAction(final JTable table) {
        GrifAbstractAction paste = new GrifAbstractAction("GLOBAL_TABLE_PASTE", ResIcon.getIcon("paste.gif")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                StringBuilder clipboard = new StringBuilder();
                boolean html = HtmlTableUtilities.getSystemClipboardHTMLTable(clipboard);

                if (!html) {
                    return;
                }

                AppendingHtmlTableHandler handler = new AppendingHtmlTableHandler(model) {

                    @Override
                    protected void addRow(ArrayList<String> row) throws SAXException {
                        try {
                            pasteNewRow(row);
                        } catch (GrifException e) {
                            throw new SAXException(e);
                        }

                    }
                };

                // Clearing happens only after the HTML check has passed, so a paste replaces the
                // rows instead of appending to them.
                resetModel();

                handler.process(new StringReader(clipboard.toString()));
            }
        };

        return paste;
    }

    /**
     * Clears the table's current model, which is not necessarily _model if the table's model was
     * set directly.
     */
    protected void resetModel() {
        CvtDefaultTableModel model = (CvtDefaultTableModel) _table.getModel();
        model.clearRows();
    }

    public CvtJXTable getTable() {
        return _table;
    }

    public void setDefaultValue(String defaultVal) {
        _defaultValue = defaultVal;
    }

}
