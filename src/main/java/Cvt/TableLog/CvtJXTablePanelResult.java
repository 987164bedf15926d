/*
 * Shows a results table in a panel with an optional header row holding a description label and a
 * toolbar: user row filter, filter removal, chart, CSV/XLSX export and clipboard copy. The
 * constructors store the button flag and then call doCreate, which lays out the header and scroll
 * pane before super.doCreate. createActions leaves out any factory that returns null, while a null
 * entry in an overridden action list becomes glue in the toolbar. The status string at the bottom
 * is extended with the sum and mean of the selected cells.
 */
package Cvt.TableLog;

import Cvt.Action.GrifAbstractAction;
import Cvt.ApplFrame;
import Cvt.Box.BoxFilterAndSearch;
import Cvt.Courbe.BoxConfigureChartFromTable;
import Cvt.Courbe.JFreeChartBarCreator;
import Cvt.Courbe.JFreeChartDialog;
import Cvt.Courbe.JFreeChartXYCreator;
import Cvt.Export.Csv.CsvUtils;
import Cvt.Res.ResCvt;
import Cvt.Res.ResGreek;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.CvtJXTablePanel;
import Cvt.Util.Swing.table.CvtJXTableTransfertHandler;

import Util.Bean.CvtNumber;
import Util.BoxDialog.BoxDialog;
import Util.DigitsFormater;
import Util.DigitsFormaterProvider;
import Util.Export.Excel.XlsWriter;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jfree.chart.JFreeChart;

public class CvtJXTablePanelResult extends CvtJXTablePanel {

    /**
     * When false, doCreate adds neither the description label nor the toolbar, so setDescription
     * writes into a label that is never shown.
     */
    protected boolean _withButtons;
    /**
     * Last description set, with any html tags stripped and then wrapped again as a whole;
     * getDescription, the XLSX export and charts pass it through TextWrapper.unHtml.
     */
    private String _description;
    private JLabel _descLbl;
    protected JScrollPane _sp;
    /**
     * Used for the status line when the table supplies no formatter of its own.
     */
    private static final DigitsFormater DEFAULT_INFO_FORMATER = new DigitsFormater();

    public CvtJXTablePanelResult(CvtJXTableDigits table, boolean withButton) {
        super(table);
        _withButtons = withButton;
        // doCreate runs only after _withButtons is set, because the layout depends on it.
        doCreate();
    }

    public CvtJXTablePanelResult(TableModel dm, boolean withButton) {
        this(new CvtJXTableResults(dm), withButton);
    }

    public CvtJXTablePanelResult(TableModel dm) {
        this(dm, true);
    }

    /**
     * Builds nothing: neither the table nor the layout is set up here.
     */
    protected CvtJXTablePanelResult() {
    }

    @Override
    public void doCreate() {
        CvtJPanel panel = new CvtJPanel();
        _descLbl = new JLabel();
        // yPanel moves on only when the header row is added. The scroll pane therefore takes grid
        // row 0 without buttons and row 1 with them, spanning both columns.
        int yPanel = 0;
        if (_withButtons) {
            panel.add(_descLbl, new GBC(0, yPanel).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5, 2, 5, 2).setAnchor(GBC.WEST));
            panel.add(createButtonsPanel(), new GBC(1, yPanel++).setFill(GBC.NONE).setWeight(0, 0).setInsets(5, 2, 5, 2).setAnchor(GridBagConstraints.EAST));
        }
        _sp = new JScrollPane(getTable());
        _sp.setBorder(BorderFactory.createEmptyBorder());
        panel.add(_sp, new GBC(0, yPanel, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
        // _y is advanced after placing this panel, so the next component added through _y goes
        // below it.
        add(panel, new GBC(0, _y++).setFill(GBC.BOTH).setWeight(100, 100));

        super.doCreate();
    }

    /**
     * The cast holds for tables passed in as CvtJXTableDigits or built from a model as
     * CvtJXTableResults.
     */
    public void setDigitsFormater(DigitsFormater df) {
        ((CvtJXTableDigits) getTable()).setDigitsFormater(df);
    }

    public void setPercentColumn(int[] cols) {
        ((CvtJXTableDigits) getTable()).setPercentColumn(cols);
    }

    public void setPercentForAllButFirstCol() {
        // Every column except column 0 is marked as a percentage: with 4 columns the array is {1,
        // 2, 3}, and with one column it is empty.
        int percentCols[] = new int[getTable().getColumnCount() - 1];
        for (int i = 0; i < percentCols.length; i++) {
            percentCols[i] = i + 1;
        }
        setPercentColumn(percentCols);
    }

    public void setDescription(String desc) {
        // A null description leaves the previous one in place.
        if (desc == null) {
            return;
        }
        _description = desc;
        // Existing html tags are removed and a single pair wraps the whole text, so tags never
        // nest. For example, "a <html>b</html>" becomes "<html>a b</html>". The tooltip always
        // shows the same text as the label.
        if (_description.contains("<html>")) {
            _description = _description.replace("<html>", "");
            _description = _description.replace("</html>", "");
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append(_description);
            sb.append("</html>");
            _descLbl.setToolTipText(sb.toString());
            _descLbl.setText(sb.toString());
        } else {
            _descLbl.setToolTipText(_description);
            _descLbl.setText(_description);
        }
    }

    protected final java.awt.Container createButtonsPanel() {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setRollover(true);

        List<GrifAbstractAction> actions = createActions();
        for (GrifAbstractAction action : actions) {
            // Séparateur
            if (action == null) {
                // A null entry becomes horizontal glue, which pushes the buttons after it to the
                // far end of the toolbar.
                bar.add(Box.createHorizontalGlue());
                continue;
            }

            bar.add(createButton(action));
        }
        return bar;
    }

    /**
     * The order is filter, remove filter, chart, export, copy. A subclass drops a button by making
     * its factory return null.
     */
    protected List<GrifAbstractAction> createActions() {
        GrifAbstractAction activateFilterAction = createFilterAction();
        GrifAbstractAction removeFilterAction = createRemoveFilterAction();
        GrifAbstractAction showChart = createChartAction();
        GrifAbstractAction exportCsv = createExportAction();
        GrifAbstractAction copyToClipBoard = createCopyToClipBoardAction();
        List<GrifAbstractAction> actions = new ArrayList<>();
        if (activateFilterAction != null) {
            actions.add(activateFilterAction);
        }
        if (removeFilterAction != null) {
            actions.add(removeFilterAction);
        }
        if (showChart != null) {
            actions.add(showChart);
        }
        if (exportCsv != null) {
            actions.add(exportCsv);
        }
        if (copyToClipBoard != null) {
            actions.add(copyToClipBoard);
        }
        return actions;
    }

    protected GrifAbstractAction createFilterAction() {
        return new GrifAbstractAction("DLG_FILTER_NEW_FILTER", ResIcon.getIcon("filter.gif")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                BoxFilterAndSearch filterBox = getTable().getRowFilterBox();
                // The filter is applied only when the dialog is confirmed, taken from its filtre
                // field once the dialog has closed.
                if (filterBox.DoModal()) {
                    setRowFilterUser(filterBox.filtre);
                }
            }
        };
    }

    protected GrifAbstractAction createRemoveFilterAction() {
        return new GrifAbstractAction("DLG_FILTER_REMOVE_FILTER", ResIcon.getIcon("filterremove.gif")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passing null clears the user row filter.
                setRowFilterUser(null);
            }
        };
    }

    protected GrifAbstractAction createChartAction() {
        return new GrifAbstractAction("MENU_NET_COURBE", ResIcon.getIcon("CURVE16")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                displayChart();
            }
        };
    }

    protected GrifAbstractAction createExportAction() {
        return new GrifAbstractAction("GLOBAL_SAVE", ResIcon.getIcon("EXPORT_XLS")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                JPopupMenu optMenu = new JPopupMenu();

                optMenu.add(new GrifAbstractAction("DLG_PANEL_SAVE_AS_CSV", null) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        CsvUtils.exportCsv(getTable(), CvtJXTablePanelResult.this);
                    }
                });

                optMenu.add(new GrifAbstractAction("DLG_PANEL_SAVE_AS_XLSX", null) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        exportXLSX(false);
                    }
                });

                optMenu.add(new GrifAbstractAction("DLG_PANEL_SAVE_AS_XLSX_FULL", null) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        exportXLSX(true);
                    }
                });

                // The popup opens at the right edge of the clicked button; the event source is
                // assumed to be a Component.
                Component src = (Component) e.getSource();
                optMenu.show(src, src.getWidth(), 0);
            }

        };
    }

    private void exportXLSX(boolean fullTable) {
        setCursor(Cursor.WAIT_CURSOR);

        // export xls
        String sheetTitle = null;
        // _keyTitle is a resource key for the sheet name; without it the sheet is named "Sheet1".
        if (_keyTitle == null) {
            sheetTitle = "Sheet1";
        } else {
            sheetTitle = ResCvt.getString(_keyTitle);
        }
        String additionalDesc = TextWrapper.unHtml(_description);
        // A full export wraps the model in a plain JTable, so it writes every model row and column
        // in model order, without the view's filter or sort. Otherwise the table is written as
        // displayed.
        JTable toToExport = fullTable ? new JTable(getTable().getModel()) : getTable();
        XlsWriter.exportTable(toToExport, CvtJXTablePanelResult.this, sheetTitle, additionalDesc);

        setCursor(Cursor.DEFAULT_CURSOR);
    }

    protected GrifAbstractAction createCopyToClipBoardAction() {
        return new GrifAbstractAction("MENU_EDIT_COPY_TABLE_CONTENT", ResIcon.getIcon("COPY_FONT")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // When no transferable is produced, the action beeps and leaves the clipboard
                // untouched.
                Transferable contents = new CvtJXTableTransfertHandler().createTransferableFromTable(getTable(), true);
                if (contents == null) {
                    getToolkit().beep();
                } else {
                    getToolkit().getSystemClipboard().setContents(contents, null);
                }
            }
        };
    }

    protected AbstractButton createButton(GrifAbstractAction action) {
        if (action == null) {
            return null;
        }
        AbstractButton but = action.createButton();
        // The buttons show only their icons and are sized to a square of the application icon
        // size.
        but.setHideActionText(true);
        but.setSize(ApplFrame.getIconSize(), ApplFrame.getIconSize());
        return but;
    }

    protected void displayChart() {
        // A chart needs at least one X column and one Y column.
        if (getTable().getColumnCount() < 2) {
            CvtOptionPane.showMessageDialog(this, ResCvt.getString("DLG_MSG_COURBE_CONFIG_AT_LEAST_TWO_COLUMS"));
            return;
        }
        // The parent is the enclosing BoxDialog, or null when the panel is not inside one.
        JDialog parent = (JDialog) SwingUtilities.getAncestorOfClass(BoxDialog.class, CvtJXTablePanelResult.this);
        BoxConfigureChartFromTable box = new BoxConfigureChartFromTable(parent, getTable());
        if (!box.DoModal()) {
            return;
        }
        JFreeChart chart = null;
        // Style 0 gives an XY chart, using the IC variant when getICCol is not -1; any other style
        // gives a bar chart.
        if (box.getStyle() == 0) {
            if (box.getICCol() == -1) {
                chart = JFreeChartXYCreator.createJFreeChart(getTable(),
                        box.getXCol(), box.getYCol(),
                        TextWrapper.unHtml(_description));
            } else {
                chart = JFreeChartXYCreator.createJFreeChartIC(getTable(),
                        box.getXCol(), box.getYCol(),
                        box.getICCol(), TextWrapper.unHtml(_description));
            }
        } else {
            chart = JFreeChartBarCreator.createJFreeChart(getTable(),
                    box.getXCol(), box.getYCol(),
                    _description != null ? TextWrapper.unHtml(_description) : "");
        }

        JFreeChartDialog chartDial = new JFreeChartDialog(parent, chart, true);
        chartDial.DoVisible();
    }

    @Override
    protected String getBottomString() {
        JTable table = getTable();
        String superInfo = super.getBottomString();

        int[] selectedCol = table.getSelectedColumns();

        /*
         * Vérification des types de colonnes de la sélection. Si toutes les
         * colonnes sont de type Number, on pourra calculer la somme et la
         * moyenne des valeurs numériques. Le nombre de cellules est toujours
         * calculé même si une colonne n'est pas une colonne numérique.
         */
        boolean allColumnAreNumber = true;
        // One non-numeric selected column turns off summing for the whole selection, but cells are
        // still counted.
        for (int i = 0; i < selectedCol.length; i++) {
            int colIdx = selectedCol[i];
            if (!CvtNumber.isNumberClass(table.getColumnClass(colIdx))) {
                allColumnAreNumber = false;
                break;
            }
        }

        int[] selectedRow = table.getSelectedRows();

        int[] selectedCols = table.getSelectedColumns();

        double sum = 0;
        long nb = 0;
        // Walks every pair of a selected row and a selected column and counts only the cells
        // isCellSelected confirms. For example, rows {0, 2} and column {1}, all selected, give nb
        // = 2 and sum = value(0,1) + value(2,1).
        for (int colIdx = 0; colIdx < selectedCols.length; colIdx++) {
            int col = selectedCols[colIdx];
            for (int rowIdx = 0; rowIdx < selectedRow.length; rowIdx++) {
                int row = selectedRow[rowIdx];
                if (table.isCellSelected(row, col)) {
                    nb++;
                    if (allColumnAreNumber) {
                        sum += CvtNumber.getDoubleValue(table.getValueAt(row, col));
                    }
                }
            }
        }
        StringBuilder info = new StringBuilder();
        info.append(superInfo);
        info.append("     ");
        info.append(ResGreek.getString("SYMBOL_SIGMA_MAJ"));
        info.append(" = ");
        // The table's own formatter is preferred when it provides a non-null one.
        DigitsFormater formater = DEFAULT_INFO_FORMATER;
        if (table instanceof DigitsFormaterProvider) {
            DigitsFormater tf = ((DigitsFormaterProvider) table).getFormater();
            if (tf != null) {
                formater = tf;
            }
        }
        info.append(formater.format(sum));
        // X with a combining overline labels the mean, which is sum divided by nb. For example,
        // values 3 and 5 show Σ = 8 and X̄ = 4.
        info.append("     X\u0305 = ");// x\u0305
        info.append(formater.format(sum / (double) nb));
        return info.toString();
    }

    public String getDescription() {
        // Returns the stored description with html markup removed.
        return TextWrapper.unHtml(_description);
    }
}
