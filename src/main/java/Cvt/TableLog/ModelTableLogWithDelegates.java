/*
 * A table model that lays several delegate table models side by side as one run of columns. Each
 * column-indexed call is forwarded to the delegate that owns that column, using the delegate's own
 * local column index. Subclasses register delegates in addDelegates. init then drops the previous
 * delegates, adds the new ones and rebuilds three lookup arrays: the owning delegate and local
 * index of each global column, and the first global column of each delegate. Every per-column
 * forwarder reads those arrays, so they must be rebuilt whenever delegates are added or their
 * column counts change. A document change is passed to each delegate either as the whole document
 * or as its data manager.
 */
package Cvt.TableLog;

import Bool.Tables.ModelTableWithScriptItemResult;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.table.ModelTableDelegateInterface;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import SIL.BDD.BDDTableModel;

import Util.Collection.CvtCollections;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ModelTableLogWithDelegates extends ModelTableLog implements ModelTableWithDelegatesInterface {
    /**
     * List order fixes the left-to-right order of the delegates' columns in the combined table.
     */
    private List<ModelTableLogDelegateInterface> _deleguates = new ArrayList<>();
    /**
     * Holds only delegates added through addDelegate(String, ...). Each of them is also in the
     * list above.
     */
    private Map<String, ModelTableLogDelegateInterface> _deleguatesWithKey = new HashMap<>();
    // Il s'agit d'un tableau qui indique à partir de quel colonne le delegué commence
    // _deleguateStartingIdx(idxDelegue) =  ième colonne du delegué
    private int[] _deleguateStartingIdx = new int[0];
    /**
     * Owning delegate for each global column. Its length equals _columnCount after a rebuild.
     */
    private ModelTableLogDelegateInterface[] _deleguateByIdx = new ModelTableLogDelegateInterface[0];
    /**
     * Local column index inside the owning delegate, for each global column.
     */
    private int[] _indexInDeleguate = new int[0];
    /**
     * Sum of all delegate column counts at the last rebuild. It is zero after clearDelegates.
     */
    private int _columnCount = 0;

    public ModelTableLogWithDelegates(Appl appl, int type) {
        super(appl, type);

    }

    @Override
    public void init() {
        // Clearing first detaches the old delegates from the document and result bank so they do
        // not pile up. The rebuild must come last so the arrays cover the newly added delegates.
        clearDelegates();
        addDelegates();
        reconstructDeleguateTable();
    }

    /**
     * Si la table utilise des delegues, la méthode de délégue doit etre réimplémenté dans cette méthode.
     */
    protected void addDelegates() {}
    
    /**
     * Only appends to the list. Column arrays are not updated until reconstructDeleguateTable
     * runs.
     */
    protected void addDelegate(ModelTableLogDelegateInterface deleg) {
        _deleguates.add(deleg);
    }
    
    /**
     * Each delegate is detached (document and result bank set to null) before being dropped. All
     * mappings then reset to empty, so getColumnCount returns 0 until the next rebuild.
     */
    protected void clearDelegates() {
        for (ModelTableLogDelegateInterface tableModel : _deleguates) {
            if (tableModel instanceof ModelTableLogDocListener) {
                ((ModelTableLogDocListener) tableModel).changeDoc(null);
            }
            if (tableModel instanceof ModelTableWithScriptItemResult) {
                ((ModelTableWithScriptItemResult) tableModel).changeResultBank(null);
            }
        }
        _deleguates.clear();
        _deleguatesWithKey.clear();
        _deleguateStartingIdx = new int[0];
        _deleguateByIdx = new ModelTableLogDelegateInterface[0];
        _indexInDeleguate = new int[0];
        _columnCount = 0;
    }
    
    protected List<ModelTableLogDelegateInterface> getDelegates(){
        return _deleguates;
    }

    @Override
    public void addDelegate(String key, ModelTableDelegateInterface deleg) {
        // Only log delegates can be placed in the column arrays, so other kinds are rejected
        // before anything is stored.
        if (!(deleg instanceof ModelTableLogDelegateInterface)) {
            throw new IllegalArgumentException("deleg must be ModelTableLogDelegateInterface");
        }
        addDelegate((ModelTableLogDelegateInterface) deleg);
        // A repeated key replaces the map entry, but the earlier delegate stays in the list and
        // keeps its columns.
        _deleguatesWithKey.put(key, (ModelTableLogDelegateInterface) deleg);
    }

    @Override
    public ModelTableLogDelegateInterface getDelegate(String key) {
        return _deleguatesWithKey.get(key);
    }
    
    /**
     * Reverse lookup by identity through a linear scan. Returns null for a delegate added without
     * a key.
     */
    public String getDelegateKey(ModelTableLogDelegateInterface deleg) {
        for(Map.Entry<String, ModelTableLogDelegateInterface> entry: _deleguatesWithKey.entrySet()){
            if (entry.getValue() == deleg) return entry.getKey();
        }
        return null;
    }

    @Override
    public ModelTableLogDelegateInterface getDelegate(int col) {
        // col must lie in 0.._columnCount-1, otherwise the array access throws. The same holds for
        // every per-column forwarder below.
        return _deleguateByIdx[col];
    }

    public int getIndexInDelegate(int col) {
        return _indexInDeleguate[col];
    }
    
    public int getDelegateStartingIdx(ModelTableLogDelegateInterface deleg) {
        // Valid only for delegates present at the last rebuild, since the position from
        // getDelegateIdx indexes the array built then.
        return _deleguateStartingIdx[getDelegateIdx(deleg)];
    }
    
    public int getDelegateIdx(ModelTableLogDelegateInterface deleg) {
        // Position in list order, found with equals. Returns -1 when the delegate is absent.
        return _deleguates.indexOf(deleg);
    }

    public ModelTableLogDelegateInterface getDelegateByIdx(int idx) {
        // Out-of-range positions return null rather than throwing.
        if (idx < 0 || idx >= _deleguates.size()) {
            return null;
        }
        return _deleguates.get(idx);
    }
    
    public int getSizeDelegates() {
        return _deleguates.size();
    }
    

    /**
     * Two passes: the first sums column counts to size the arrays, the second fills them. Example:
     * delegate A with 2 columns and B with 3 give _columnCount 5, starting indices {0,2}, owners
     * {A,A,B,B,B} and local indices {0,1,0,1,2}. A delegate with zero columns gets the same
     * starting index as the next one and no slots. Each delegate's getColumnCount must return the
     * same value in both passes.
     */
    public final void reconstructDeleguateTable() {
        _deleguateStartingIdx = new int[_deleguates.size()];
        _columnCount = 0;
        for (int delgIdx = 0; delgIdx < _deleguates.size(); delgIdx++) {
            ModelTableLogDelegateInterface tableModel = _deleguates.get(delgIdx);
            _columnCount += tableModel.getColumnCount();
        }
        _deleguateByIdx = new ModelTableLogDelegateInterface[_columnCount];
        _indexInDeleguate = new int[_columnCount];
        int colNb = 0;
        for (int delgIdx = 0; delgIdx < _deleguates.size(); delgIdx++) {
            ModelTableLogDelegateInterface tableModel = _deleguates.get(delgIdx);
            int deleguateColCount = tableModel.getColumnCount();
            _deleguateStartingIdx[delgIdx] = colNb;
            for (int colIdxInDeleg = 0; colIdxInDeleg < deleguateColCount; colIdxInDeleg++) {
                _deleguateByIdx[colNb + colIdxInDeleg] = tableModel;
                _indexInDeleguate[colNb + colIdxInDeleg] = colIdxInDeleg;
            }
            colNb += deleguateColCount;
        }
    }

    public void changeResultBank(Document doc) {
        for (ModelTableLogDelegateInterface tableModel : _deleguates) {
            if (tableModel instanceof ModelTableWithScriptItemResult) {
                ((ModelTableWithScriptItemResult) tableModel).changeResultBank(doc);
            }
        }
    }

    @Override
    public void changeDoc(Document doc) {
        // The old manager stops notifying this table before the manager is replaced.
        if (_dataManager != null) {
            _dataManager.removeLogicalListener(this);
        }
        // A null document clears the data manager here and in every delegate that is not a
        // document listener.
        DataManager mng = doc == null ? null : doc.getLogicalManager();
        setDataManager(mng);
        for (ModelTableLogDelegateInterface tableModel : _deleguates) {
            // Document-listening delegates receive the whole document; the others receive only its
            // data manager.
            if (tableModel instanceof ModelTableLogDocListener) {
                ((ModelTableLogDocListener) tableModel).changeDoc(doc);
            } else {
                tableModel.setDataManager(mng);
            }
        }
        if (_dataManager != null) {
            _dataManager.addLogicalListener(this);
        }
        // The result bank is switched after the data managers, using the same document.
        changeResultBank(doc);
    }

    /**
     * Lorsque l'utilisation de la table change, on doit reconstruire la table des delegues.
     * On redéfini la méthode comme final et onTableStructureChanged qui peut être redéfinie
     * indique qu'il s'agit d'une structure de changée
     */
    @Override
    public final void fireTableChanged(TableModelEvent e) {
        // First and last rows both equal to HEADER_ROW signal a structure change. The arrays are
        // rebuilt before super notifies listeners, so the listeners already see the new columns.
        if (e != null && e.getFirstRow() == TableModelEvent.HEADER_ROW && e.getLastRow() == TableModelEvent.HEADER_ROW) {
            onTableStructureChanged();
        }
        super.fireTableChanged(e);
    }

    protected void onTableStructureChanged() {
        reconstructDeleguateTable();
    }

    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        // Translates the global column into the owning delegate and its local index. Every
        // forwarder below does the same.
        return _deleguateByIdx[i].getColumnCellEditor(_indexInDeleguate[i]);
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        return _deleguateByIdx[column].getColumnCellRenderer(_indexInDeleguate[column]);
    }

    @Override
    public int getColumnCount() {
        return _columnCount;
    }

    @Override
    public String getColumnName(int column) {
        return _deleguateByIdx[column].getColumnName(_indexInDeleguate[column]);
    }

    @Override
    public String getHeaderToolTip(int col) {
        return _deleguateByIdx[col].getHeaderToolTip(_indexInDeleguate[col]);
    }

    @Override
    public Class getColumnClass(int column) {
        return _deleguateByIdx[column].getColumnClass(_indexInDeleguate[column]);
    }

    @Override
    public int getColPreferedSize(int col) {
        return _deleguateByIdx[col].getColPreferedSize(_indexInDeleguate[col]);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return _deleguateByIdx[columnIndex].getValueAt(rowIndex, _indexInDeleguate[columnIndex]);
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return _deleguateByIdx[c].isCellEditable(r, _indexInDeleguate[c]);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log,
            int c) throws GrifException {
        return _deleguateByIdx[c].getModificationCommand(item, log, _indexInDeleguate[c]);

    }

    /**
     * The row's logical is resolved through the owning delegate, then the Logical overload
     * translates the column index.
     */
    @Override
    public CmdLogModifier getModificationCommand(Object item, int rowIndex,
            int columnIndex) throws GrifException {
        ModelTableLogDelegateInterface model = getDelegate(columnIndex);
        return getModificationCommand(item, model.getLogical(rowIndex), columnIndex);
    }


    @Override
    public Object convertStringToModelObject(String value, Class expectedClass,
            int modelRowIdx, int modelColIdx) throws GrifException {        
        return _deleguateByIdx[modelColIdx].convertStringToModelObject(value, expectedClass, modelRowIdx, _indexInDeleguate[modelColIdx]);
    }

    @Override
    public int[] getBatchMofiableColumns() {
        // Builds global indices by adding each delegate's starting column to its local
        // batch-modifiable columns. Example: a delegate starting at 4 that reports {0,2} adds 4
        // and 6.
        ArrayList<Integer> modifiables = new ArrayList<>();
        for (ModelTableLogDelegateInterface deleg : _deleguates) {
            int indexOfDeleg = getDelegateStartingIdx(deleg);
            // Skips a delegate whose starting index reads -1.
            if (indexOfDeleg == -1) {
                continue;
            }
            int[] batchModifiable = deleg.getBatchMofiableColumns();
            if (batchModifiable.length > 0) {
                for (int i = 0; i < batchModifiable.length; i++) {
                    modifiables.add(indexOfDeleg + batchModifiable[i]);
                }
            }
        }
        return CvtCollections.toIntTable(modifiables);
    }

    @Override
    public String getProperty(int columnIndex) {
        ModelTableLogDelegateInterface deleg = getDelegate(columnIndex);
        // A non-null property from the delegate wins. Null falls back to the base class lookup for
        // the global column.
        String prop = deleg.getProperty(_indexInDeleguate[columnIndex]);
        if (prop != null) {
            return prop;
        }
        return super.getProperty(columnIndex);
    }

    @Override
    public int getColumnIdxForProp(String prop) {
        // The first delegate in list order that knows the property wins. Example: local index 1 in
        // a delegate starting at 3 returns 4. When no delegate knows it, the base class answers.
        for (ModelTableLogDelegateInterface deleg : _deleguates) {
            int indexOfDeleg = getDelegateStartingIdx(deleg);
            if (indexOfDeleg == -1) {
                continue;
            }
            int colIdx = deleg.getColumnIdxForProp(prop);
            if (colIdx >= 0) {
                return indexOfDeleg + colIdx;
            }
        }
        return super.getColumnIdxForProp(prop);
    }

    @Override
    protected final boolean isDataForMe(Logical log) {
        // A logical concerns this table based on its data type alone.
        return isTypeForMe(log.getDataType());
    }   

    @Override
    public boolean hideIfDisable(int row, int column) {
        return _deleguateByIdx[column].hideIfDisable(row, _indexInDeleguate[column]);
    }

    @Override
    public boolean isTooltipFocusable(int row, int column) {
        return _deleguateByIdx[column].isTooltipFocusable(row, _indexInDeleguate[column]);
    }
    
    @Override
    public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
        return _deleguateByIdx[modelColIdx].convertModelObjectToString(value, modelRowIdx, _indexInDeleguate[modelColIdx]);
    }

    @Override
    public Object cloneValue(Object prop, Logical forLog, int modelCol) {
        return _deleguateByIdx[modelCol].cloneValue(prop, forLog, _indexInDeleguate[modelCol]);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        return _deleguateByIdx[col].getCellEditor(row, _indexInDeleguate[col]);
    }
    
    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        return _deleguateByIdx[col].getCellRenderer(row, _indexInDeleguate[col]);
    }

    @Override
    public boolean isMultipleEditAllowed(int col,List<Integer> selectedRows) {
        return _deleguateByIdx[col].isMultipleEditAllowed(_indexInDeleguate[col], selectedRows);
    }

    @Override
    public boolean isSortable(int col) {
        return _deleguateByIdx[col].isSortable(_indexInDeleguate[col]);
    }

    @Override
    public AbstractColumnFilter getFilter(int col) {
        return _deleguateByIdx[col].getFilter(_indexInDeleguate[col]);
    }

    @Override
    public TableCellRenderer getColumnHeaderCellRenderer(int column) {
        return _deleguateByIdx[column].getColumnHeaderCellRenderer(_indexInDeleguate[column]);
    }

    @Override
    public Object getColumnIdentifier(int column) {
        return _deleguateByIdx[column].getColumnIdentifier(_indexInDeleguate[column]);
    }

    @Override
    public int getColMaxSize(int col) {
        return _deleguateByIdx[col].getColMaxSize(_indexInDeleguate[col]);
    }

    @Override
    public int getColMinSize(int col) {
        return _deleguateByIdx[col].getColMinSize(_indexInDeleguate[col]);
    }

    @Override
    public boolean isColumnSearchable(int modelCol) {
        return _deleguateByIdx[modelCol].isColumnSearchable(_indexInDeleguate[modelCol]);
    }

    @Override
    public boolean isFindReplaceColumn(int modelCol) {
        return _deleguateByIdx[modelCol].isFindReplaceColumn(_indexInDeleguate[modelCol]);
    }

    @Override
    public final boolean isVisible(int col) {
        return _deleguateByIdx[col].isVisible(_indexInDeleguate[col]);
    }

    @Override
    public final int[] getDefaultCols() {
        // Collects each delegate's default columns, shifted to global indices by getColumns.
        return getColumns(m -> m.getDefaultCols());
    }
    
    @Override
    public int[] getUnmodifiableSelColumns() {
        return getColumns(m -> m.getUnmodifiableSelColumns());
    }
    
    @Override
    public int[] getUnmodifiableUnselColumns() {
        return getColumns(m -> m.getUnmodifiableUnselColumns());
    }
    
    /**
     * Concatenates each delegate's local columns, shifted by that delegate's starting index, in
     * delegate order. Delegates with no columns, or with a null or empty answer, are skipped.
     * Example: starting indices {0,2}, A answering {1} and B answering {0,2} give {1,2,4}.
     */
    private int[] getColumns(Function<ModelTableLogDelegateInterface, int[]> getter){
        int[] cols = new int[0];
        for (int i = 0; i < _deleguates.size(); i++) {
            ModelTableLogDelegateInterface model = _deleguates.get(i);
            if (model.getColumnCount() > 0) {
                int[] modelCols = getter.apply(model);
                if (modelCols == null || modelCols.length == 0) {
                    continue;
                }
                // Grows the result by copying for each contributing delegate.
                int[] newCols = Arrays.copyOf(cols, cols.length + modelCols.length);
                for (int j = 0; j < modelCols.length; j++) {
                    newCols[cols.length + j] = _deleguateStartingIdx[i] + modelCols[j];
                }
                cols = newCols;
            }
        }
        return cols;
    }

    /**
     * Attribute-values delegate also exposed as a BDD table model. Every row and column counts as
     * BDD, and a column's code is its name.
     */
    public static class SModelTableAttValuesBDD extends ModelTableAttValuesDelegate implements BDDTableModel {

        public SModelTableAttValuesBDD(ModelTableLogWithDelegates baseTableModel) {
            super(baseTableModel);
        }

        @Override
        public boolean isColumnBDD(int modelcol) {
            return true;
        }

        @Override
        public boolean isRowBDD(int modelrow) {
            return true;
        }

        @Override
        public String getColumnCode(int modelcol) {
            return getColumnName(modelcol);
        }

        @Override
        public int getColumnIndex(String code) {
            // Linear search for the first column whose name equals the code. Returns -1 when none
            // matches.
            for (int i = 0; i < getColumnCount(); i++) {
                String colName = getColumnName(i);
                if (colName.equals(code)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public String[] getColumnSetOrder() {
            // Column names in local column order, one entry per column.
            String[] columnSetOrder = new String[getColumnCount()];
            for (int i = 0; i < getColumnCount(); i++) {
                columnSetOrder[i] = getColumnName(i);

            }
            return columnSetOrder;
        }
    }
}
