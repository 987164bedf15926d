/*
 * Displays a log table model in a JXTable and hands cell edits, string conversions, tooltip focus
 * and column searchability to ModelTableLogDocListener, after turning view indices into model
 * indices. Cells can be edited only in the application's create mode, and only when the document
 * exists and is not read-only. When both a property key and document options are present, the
 * column filter, sort keys and user row filter are read from the document options rather than
 * carried over from the previous sorter. Selection changes can push the selected Logicals to the
 * application display. actionKeepingSelection runs an action and then reselects the same Logicals
 * wherever they now sit.
 */
package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableWithOptionsTools;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithCompletion;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Xml.HtmlTableHandlerForTableModelLog;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Filters;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.JTableHTMLImportable;
import Util.Xml.HtmlTableHandlerForTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CvtJXTableLog extends CvtJXTable
        implements CvtJXTableWithOptionsTools {

    /**
     * When true, every changeSelection call goes on to selectionChanged, which sends the selected
     * rows' Logicals to the application display.
     */
    private boolean _displaySelection;
    /**
     * Key that locates this table's filter and sort state in the document options; while it is
     * null, optionsDefined is false and the superclass update hooks are used.
     */
    private String _tableOptionsPropertyKey;

    public CvtJXTableLog(ModelTableLogDocListener model) {
        super(model);
        setStringAlphaNumeric(true);
    }

    @Override
    protected void copy(CvtJXTable src) {
        // The cast assumes src is a CvtJXTableLog. This class's two fields are copied before the
        // superclass copies its own state.
        CvtJXTableLog Src = (CvtJXTableLog) src;
        _displaySelection = Src._displaySelection;
        _tableOptionsPropertyKey = Src._tableOptionsPropertyKey;
        super.copy(src);
    }

    @Override
    public CvtJXTable clone() {
        // The clone is built with a null model and gets its state only through copy.
        CvtJXTableLog clone = new CvtJXTableLog(null);
        clone.copy(this);
        return clone;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Model errors arrive as GrifRuntimeException. A GrifException cause is shown in the
        // message box, and any other cause gives an error dialog with the exception's message.
        // Other exceptions are only logged, so a failed edit never escapes setValueAt.
        try {
            super.setValueAt(aValue, row, column);
        } catch (GrifRuntimeException e) {
            Throwable cause = e.getCause();
            if (cause instanceof GrifException) {
                GRIFMessagesBox.showMessages(this, cause);
            } else {
                CvtOptionPane.showMessageDialog(this, e.getMessage(),
                        ResCvt.getString("GLOBAL_ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            Loggeur.log(e);
        }
    }

    public void setDisplaySelection(boolean display) {
        _displaySelection = display;
    }

    public ModelTableLogDocListener getModelTableLog() {
        return (ModelTableLogDocListener) dataModel;
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // The selection is updated first so that selectionChanged reads the new selected rows.
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
        if (_displaySelection) {
            selectionChanged(rowIndex, columnIndex);
        }
    }

    /**
     * The arguments are not used; every currently selected row is read instead. Each view row is
     * converted to a model row because sorting and filtering reorder the view. The reset flag is
     * true only for the first non-null Logical and false for the rest, and rows with no Logical do
     * not use it up.
     */
    public void selectionChanged(int rowIndex, int columnIndex) {
        int[] rows = getSelectedRows();
        boolean reset = true;
        for (int row : rows) {
            Logical log = getModelTableLog().getLogical(convertRowIndexToModel(row));
            if (log != null) {
                Appl.getAppl().displayLogical(log, true, false, true, reset);
                reset = false;
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Document doc = getModelTableLog().getDoc();
        // Outside create mode no cell is editable, whatever the document. In create mode the
        // document must be present and not read-only, and then the superclass decides.
        if (!Appl.getAppl().getCurrentMode().isCreateMode()) {
            return false;
        }

        boolean docModifiable = doc != null && !doc.isReadOnly();
        return docModifiable && super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public HtmlTableHandlerForTableModel getHtmlTableHandlerForTableModel(JTableHTMLImportable table, TableModel tableModel, int startingRow, int startingCol) {
        // HTML import into a log model uses the log-specific handler; any other model falls back
        // to the superclass handler.
        if (tableModel instanceof ModelTableLogDocListener) {
            return new HtmlTableHandlerForTableModelLog(table, (ModelTableLogDocListener) tableModel, startingRow, startingCol);
        } else {
            return super.getHtmlTableHandlerForTableModel(table, tableModel, startingRow, startingCol);
        }
    }

    /**
     * @param tableRowIdx row in the table
     * @param tableColIdx col in the table
     */
    @Override
    public Object convertFromString(String value, int tableRowIdx, int tableColIdx) throws GrifException {
        // The column class comes from the view column, while the model receives model row and
        // column indices. Conversion therefore follows the model layout even after rows are sorted
        // or columns moved.
        return getModelTableLog().convertStringToModelObject(value, getColumnClass(tableColIdx), convertRowIndexToModel(tableRowIdx), convertColumnIndexToModel(tableColIdx));
    }

    /**
     * @param value value at the correct row an col in the table model
     * @param tableRowIdx row in the table
     * @param tableColIdx col in the table
     */
    @Override
    public String convertToString(Object value, int tableRowIdx, int tableColIdx, boolean importable) {
        // Only importable text goes through the model's conversion, the counterpart of
        // convertFromString; display text keeps the superclass formatting.
        if (importable) {
            return getModelTableLog().convertModelObjectToString(value, convertRowIndexToModel(tableRowIdx), convertColumnIndexToModel(tableColIdx));
        } else {
            return super.convertToString(value, tableRowIdx, tableColIdx, importable);
        }
    }

    @Override
    protected boolean isTooltipFocusable(int tableRowIdx, int tableColIdx) {
        javax.swing.table.TableCellEditor editor = getCellEditor(tableRowIdx, tableColIdx);
        // Cells edited with the completion editor always get a focusable tooltip; for other cells
        // the model decides, using model indices.
        if (editor != null && editor instanceof CvtStringCellEditorWithCompletion) {
            return true;
        }
        return getModelTableLog().isTooltipFocusable(convertRowIndexToModel(tableRowIdx), convertColumnIndexToModel(tableColIdx));
    }

    @Override
    public boolean isColumnSearchable(int tableCol) {
        return getModelTableLog().isColumnSearchable(convertColumnIndexToModel(tableCol));
    }

    @Override
    public OptionsToolsInterface getOptions() {
        // With no document there are no options, which makes optionsDefined false.
        Document doc = getModelTableLog().getDoc();
        if (doc == null) {
            return null;
        }
        return doc.getDocOptions();
    }

    @Override
    public boolean optionsDefined() {
        // Options count as defined only when the document options and the property key are both
        // non-null.
        OptionsToolsInterface opts = getOptions();
        if (opts == null) {
            return false;
        }
        String propKey = getKeyPropertyString();
        if (propKey == null) {
            return false;
        }
        return true;
    }

    @Override
    public void setKeyPropertyString(String prop) {
        _tableOptionsPropertyKey = prop;
    }

    @Override
    public String getKeyPropertyString() {
        return _tableOptionsPropertyKey;
    }

    /**
     * Réécriture des méthodes pour lire les filtres et tris dans les options
     * du document lorsqu'elles sont définies
     */
    @Override
    protected CvtJXTableColumnFilter updateColumnFilter(TableModel newModel, CvtJXTableColumnFilter oldColFilter) {
        // Without options, the superclass works from the old filter. With options, the filter read
        // from the options, seeded with oldColFilter, is handed to the superclass for the new
        // model.
        if (!optionsDefined()) {
            return super.updateColumnFilter(newModel, oldColFilter);
        }

        /* read options */
        CvtJXTableColumnFilter filter = readOptionColsFilter(oldColFilter);

        return super.updateColumnFilter(newModel, filter);
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    protected List<RowSorter.SortKey> updateSortKeys(TableModel newModel, TableRowSorter oldSorter) {
        // With options, the old sorter is ignored and the sort keys come only from the document
        // options; the two user-row-filter hooks below follow the same pattern.
        if (!optionsDefined()) {
            return super.updateSortKeys(newModel, oldSorter);
        }

        /* read options */
        return readOptionSort();
    }

    @Override
    protected Filters updateUserRowFilter(TableModel newModel, Filters oldUserRowFilters) {
        if (!optionsDefined()) {
            return super.updateUserRowFilter(newModel, oldUserRowFilters);
        }

        /* read options */
        return readOptionUserRowFilter();
    }

    @Override
    protected boolean updateUserRowFilterActivated(TableModel newModel, boolean oldUserRowFilterActivated) {
        if (!optionsDefined()) {
            return super.updateUserRowFilterActivated(newModel, oldUserRowFilterActivated);
        }

        /* read options */
        return readOptionUserRowFilterActivate();
    }

    /**
     * Holds one entry per selected model row, in the order getSelectedRowsInModel returns them,
     * each looked up in the log model.
     */
    public List<Logical> getSelectedLogs() {
        List<Logical> logs = new ArrayList<>();
        int[] idxs = getSelectedRowsInModel(this);
        for (int i = 0; i < idxs.length; i++) {
            logs.add(getModelTableLog().getLogical(idxs[i]));
        }
        return logs;
    }

    /**
     * Exécute l'action puis garde la sélection dans la table.
     *
     * Pour qu'un Logical soit sélectionnable, il doit exister dans le modèle de
     * table et être visible dans la vue de la table.
     */
    public void actionKeepingSelection(Runnable action) {

        // Conservation des logs sélectionnés
        List<Logical> selectedLog = getSelectedLogs();

        // Actions
        action.run();

        // If nothing was selected before the action, the selection left by the action is kept as
        // it is.
        if (selectedLog.isEmpty()) {
            return;
        }

        // reselection des logs s'il existe toujours dans la table
        List<Integer> newIdxsInModel = selectedLog.stream()
                .map(log -> getModelTableLog().indexOf(log))
                .filter(idx -> idx != -1)
                .collect(Collectors.toList());
        // A model row filtered out of the view converts to -1 and is dropped as well, so only
        // visible rows are reselected.
        List<Integer> newIdxsInTable = newIdxsInModel.stream()
                .map(modelIdx -> convertRowIndexToView(modelIdx))
                .filter(idx -> idx != -1)
                .collect(Collectors.toList());

        setSelectedIdx(newIdxsInTable);
    }
}
