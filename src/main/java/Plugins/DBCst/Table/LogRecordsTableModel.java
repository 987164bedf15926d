/*
 * Table model that shows, for each logical row of a base log table model, the database record the
 * db-cst plugin attached to it. Row lookup and row count are delegated to the base model, and
 * change events are forwarded to it, so both models share row indices. getRecord turns a row into
 * a BDDRecord through the logical's DBLogProps. The remaining delegate methods return fixed
 * answers: no batch-modifiable columns, no filters, no property mapping and no modification
 * commands, with every column visible, sortable and shown by default.
 */
package Plugins.DBCst.Table;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.DBLogProps;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

/**
 * TableModel for the logicals used by a database plugin<br>
 */
public class LogRecordsTableModel extends AbstractBDDRecordsTableModel implements ModelTableLogDelegateInterface {

    /**
     * Source of the rows; every row index used here is passed to it unchanged.
     */
    private ModelTableLogAbstract _baseTableModel; // asociated table model
    private DataManager _dataManager;
    private final String _propKeyPlugin;
    /**
     * Key passed to isUsedByPlugin to tell whether the logical is handled by the plugin.
     */
    private final String _propKeyDefined;
    private final String _propKeyPluginChoice;
    
    public LogRecordsTableModel(ModelTableLogAbstract baseTableModel, String propKeyPluginChoice) {
        this._baseTableModel = baseTableModel;
        this._propKeyPluginChoice = propKeyPluginChoice;
        // _propKeyDefined is derived from _propKeyPlugin, so this assignment must run before the
        // next one.
        this._propKeyPlugin = LogicalDefinePlugin.getLogPropKeyPlugin("db-cst", propKeyPluginChoice);
        this._propKeyDefined = LogicalDefinePlugin.getLogPropKeyDefined("db-cst", this._propKeyPlugin);
    }
    
// delegate
    /**
     * @param row
     * @return selected logical of the row
     */
    @Override
    public Logical getLogical(int row) {
        return _baseTableModel.getLogical(row);
    }

    /**
     * @param log
     * @return the index of the selected logical
     */
    @Override
    public int indexOf(Logical log){
        return _baseTableModel.indexOf(log);
    }
    
    @Override
    public int getRowCount() {
        return _baseTableModel.getRowCount();
    }
    
    protected ModelTableLogAbstract getBaseModel(){
        return _baseTableModel;
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        // Notifies this model's listeners first and then the base model's, so views built on
        // either model refresh.
        super.fireTableChanged(e);
        _baseTableModel.fireTableChanged(e);
    }

    /**
     * Associate the model to a data manager
     * @param mng the data manager to associate to this model
     */
    @Override
    public final void setDataManager(DataManager mng) {
        _dataManager = mng;
    }

    /**
     * @return the data manager associated to the model or null
     */
    @Override
    public final DataManager getDataManager() {
        return _dataManager;
    }

    /**
     * @return the current document associated to the model
     */
    public final Document getDoc() {
        // Returns null until setDataManager has been given a non-null manager.
        if (_dataManager == null)
            return null;
        return _dataManager.getDoc();
    }

    /**
     * return the BDDRecord for the row
     * @param rowIndex
     * @return 
     */
    @Override
    protected BDDRecord getRecord(int rowIndex) {
        Logical log = getLogical(rowIndex);
        boolean isUsed = LogicalDefinePlugin.isUsedByPlugin(log, _propKeyDefined);
        // The assert only fires when assertions are enabled; otherwise a row whose logical is not
        // used by the plugin falls back to EMPTYRECORD.
        assert(isUsed);
        if (!isUsed)
            return  BDDRecord.EMPTYRECORD;
        // Assumes any logical used by the plugin holds a DBLogProps under _propKeyPlugin; a null
        // record maps to EMPTYRECORD, so callers never receive null.
        DBLogProps prop = (DBLogProps)log.getProperty(_propKeyPlugin);
        BDDRecord rec = prop.getBDDRecord();
        return (rec==null) ? BDDRecord.EMPTYRECORD : rec;
    }

    @Override
    public boolean hideIfDisable(int row, int column) {
        return false;
    }

    @Override
    public boolean isTooltipFocusable(int row, int column) {
        return false;
    }
    
    @Override
    public Object convertStringToModelObject(String value,
            Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        return CvtJXTable.convertStringToModelObject(value, expectedClass);
    }

    @Override
    public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
        return CvtJXTable.convertModelObjectToString(value, true);
    }

    @Override
    public Object cloneValue(Object prop, Logical forLog, int modelCol) {
        // No per-column cloning; null is returned for every property.
        return null;
    }

    @Override
    public int[] getBatchMofiableColumns() {
        return new int[0];
    }

    @Override
    public String getProperty(int columnIndex) {
        return null;
    }

    @Override
    public int getColumnIdxForProp(String prop) {
        // Returns -1 for every property, matching getProperty returning null for every column.
        return -1;
    }

    @Override
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
        return true;
    }

    @Override
    public boolean isSortable(int col) {
        return true;
    }

    @Override
    public AbstractColumnFilter getFilter(int col) {
        return null;
    }

    @Override
    public TableCellRenderer getColumnHeaderCellRenderer(int column) {
        return null;
    }

    @Override
    public Object getColumnIdentifier(int column) {
        // Identifiers are taken from the column names supplied by the subclass.
        return getColumnName(column);
    }

    @Override
    public String getHeaderToolTip(int col) {
        return null;
    }

    @Override
    public boolean isFindReplaceColumn(int colIdx) {
        return false;
    }

    @Override
    public int[] getDefaultCols() {
        // Lists every column in order; for example, three columns give {0, 1, 2}.
        int colsCount  = getColumnCount();
        int[] cols  = new int[colsCount];
        for (int j=0; j< colsCount; j++) 
            cols[j] = j;
        return cols;
    }

    @Override
    public int getDefaultColSorted() {
        // Returns -1 rather than a column index.
        return -1;
    }

    @Override
    public boolean isVisible(int column) {
        return true;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException, GrifRuntimeException {
        // Returns null for every edit, so this model builds no modification command.
        return null;
    }

}
