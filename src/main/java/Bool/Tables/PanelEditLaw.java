/*
 * Table editor for the law behaviour of basic events, restricted to the data types given at
 * construction. The model, the row filter and the table built here all work on ModelTableLaw. The
 * row filter drops events that carry no true failure modes. Editing of model column 2 is blocked,
 * and when only one data type is allowed that column is hidden. The panel never claims a data type
 * for itself, and it offers no delete action.
 */
package Bool.Tables;

import Bool.Doc.WithFailureMode;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Xml.HtmlTableHandlerForTableModelLog;

import Util.Swing.Table.JTableHTMLImportable;
import Util.Xml.HtmlTableHandlerForTableModel;

import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/**
 * Editor of law behavior for basic basic events
 * 
 *
 */
public class PanelEditLaw extends PanelEditLog {
    /**
     * Data type codes passed to ModelTableLaw; a single code also triggers hiding column 2 in
     * doCreate.
     */
    private int[] _dataTypes;

    /**
     * Constructor
     * 
     * @param appl
     *            Application container
     * @param dataTypes
     *            Allowed data types
     */
    public PanelEditLaw(Appl appl, int... dataTypes) {
        // The field is assigned after super returns, so createModelLog must not run inside the
        // superclass constructor or it would see a null _dataTypes.
        super(appl, true, true, true);
        _dataTypes = dataTypes;
    }

    /**
     * Returning false here and in isTypeForOnlyMe means the panel never claims a data type,
     * whatever the code.
     */
    @Override
    public boolean isTypeForMe(int dataType) {
        return false;
    }

    @Override
    public boolean isTypeForOnlyMe(int dataType) {
        return false;
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new ModelTableLaw(Appl.getAppl(), true, _dataTypes);
    }

    @Override
    protected void createCtrlLog() {
        super.createCtrlLog();
        // Rows are filtered on the Logical behind each model row, so hidden rows stay in the model
        // and only the view changes.
        getTable().setDevRowFilter(new RowFilter<ModelTableLaw, Integer>() {
            @Override
            public boolean include(RowFilter.Entry<? extends ModelTableLaw, ? extends Integer> entry) {
                Logical log = entry.getModel().getLogical(entry.getIdentifier());
                // An event with failure modes is kept only if getTrueFailureModes is non-empty;
                // any other Logical passes.
                if (log instanceof WithFailureMode) {
                    // Keep only BE with failure modes
                    return !((WithFailureMode) log).getTrueFailureModes().isEmpty();
                }
                // Keep other BE
                return true;
            }
        });
    }

    @Override
    protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
        return new CvtJXTableLog(model) {
            @Override
            public HtmlTableHandlerForTableModel getHtmlTableHandlerForTableModel(
                    JTableHTMLImportable table, TableModel tableModel, int startingRow, int startingCol) {
                // Only log models get the log-specific HTML import handler; other models fall back
                // to the default handler.
                if (tableModel instanceof ModelTableLogDocListener) {
                    HtmlTableHandlerForTableModelLog handler
                            = new HtmlTableHandlerForTableModelLog(table, (ModelTableLogDocListener) tableModel, startingRow, startingCol);
                    handler.setFirstDoGlobal(false);
                    return handler;
                }
                return super.getHtmlTableHandlerForTableModel(table, tableModel, startingRow, startingCol);
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                ModelTableLaw model = (ModelTableLaw) getModelTableLog();
                Logical log = model.getLogical(convertRowIndexToModel(rowIndex));
                // A null row or a row of data type 53 is never editable; other rows are editable
                // only outside model column 2, and then only if the superclass allows it.
                if (log != null && log.getDataType() != 53) {
                    // View indexes are mapped to model indexes first, so reordered or hidden
                    // columns and sorted rows still hit the right cell.
                    if (convertColumnIndexToModel(columnIndex) == 2) {
                        return false;
                    } else {
                        return super.isCellEditable(rowIndex, columnIndex);
                    }
                }
                return false;
            }
        };
    }

    @Override
    public void doCreate() {
        super.doCreate();
        // A null array or one with several codes keeps every column visible; for example a
        // single-code array hides column 2.
        if (_dataTypes != null && _dataTypes.length == 1) {
            // Hide column 2 if the table uses only one type
            CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(m_modelLog);
            Collection<Integer> cols = colFilter.getSelectedColumns();
            // Collection only has remove(Object), so 2 is boxed and the entry for model column 2
            // is removed, not the third element.
            cols.remove(2);
            colFilter.setSelectedColums(cols);
            getTable().setColumnFilter(colFilter);
        }
    }

    @Override
    protected void addLeftActions(JToolBar but) {
        super.addLeftActions(but);
        AbstractButton autoColumn = createButton("ACTION_AUTO_HIDE_COLUMN");
        but.add(autoColumn);
    }

    @Override
    protected boolean withDelAction() {
        // No delete action is offered in this table.
        return false;
    }

}
