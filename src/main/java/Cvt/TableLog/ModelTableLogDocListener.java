package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * Base class for model which needs to listening about all logicals
 * 
 * this class can block the model while logicals are being edited: during the block the
 * notifications only mark the model as changed, and a full refresh is fired when the block ends
 */
abstract public class ModelTableLogDocListener extends ModelTableLogAbstract implements LogListener {

    public ModelTableLogDocListener(Appl appl) {
        super(appl);
    }

    /*
     * hook for subclasses, does nothing by default
     */
    public void init() {

    }

    /**
     * Switches to another document. This is ignored while edits are blocked, because the indices
     * saved in the block would then point into the old data manager.
     */
    final public void refreshDoc(final Document doc) {
        assert (_blockModel == null);

        if (_blockModel != null) {
            return;
        }

        DataManager oldDataManager = _dataManager;
        changeDoc(doc);

        // A table structure event is sent only when the data manager really changes; calling this
        // again with the same document sends nothing.
        if (oldDataManager != _dataManager) {
            // the structure of the object's table is not the same, so we need to refresh
            fireTableStructureChanged();
        }
    }

    /**
     * The listener is removed from the old manager before the new one is set, so events from the
     * previous document no longer reach this model.
     */
    public void changeDoc(final Document doc) {
        if (_dataManager != null) {
            _dataManager.removeLogicalListener(this);
        }

        setDataManager((doc == null) ? null : doc.getLogicalManager());
        if (_dataManager != null) {
            _dataManager.addLogicalListener(this);
        }
    }

    protected ArrayList<Logical> _blockModel = null;
    protected boolean _changeRealModel = false;

    /**
     * disable the change of model since the cvt is under edition
     *
     * @param block: when false => calculation and fire
     */
    public void setBlockModel(final boolean block) {
        if (_dataManager == null) {
            return;
        }
        // Nested calls with true keep the first snapshot. The flag is reset only when a new block
        // starts.
        if (block && _blockModel == null) {
            _blockModel = getAllLogicals();
            _changeRealModel = false;
        } else if (!block && _blockModel != null) {
            _blockModel = null;

            // force a full refresh if the model has been changed during the block
            if (_changeRealModel) {
                fireTableDataChanged();
            }
        }
    }

    /**
     *
     * @return logical list used to compute indexes
     */
    protected ArrayList<Logical> getAllLogicals() {
        return new ArrayList();
    }

    @Override
    final public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        try {
            super.setValueAt(aValue, rowIndex, columnIndex);
        } finally {
            // An edit of a single cell ends any block, so events swallowed during the edit still
            // lead to a refresh.
            setBlockModel(false); // reset the block even in case of Exception, the exception is then rethrown
        }
    }

    @Override
    final public boolean setValuesForLogs(final List<Logical> toBeModified, final List<Object> newValues, int columnIndex, CmdArray cmds) {
        boolean ret = false;
        try {
            setBlockModel(true);
            ret = super.setValuesForLogs(toBeModified, newValues, columnIndex, cmds);
        } finally {
            setBlockModel(false);
        }
        return ret;
    }

    /**
     * reset the model
     */
    final public void refreshUI() {
        // Uses HEADER_ROW as the row range, which JTable treats as a structure change, so the
        // columns and header are rebuilt.
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW, TableModelEvent.HEADER_ROW, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
    }

    /**
     *
     * @return the property which allow to know if the cells properties is
     * requested
     */
    public String getFullSavingProperty() {
        return null;
    }

    /**
     * check is the logical passed has some properties in interest for the model
     *
     * @param log the logical to check
     * @return true if the model is interested in the logical
     */
    @SuppressWarnings("unchecked")
    protected abstract boolean isDataForMe(Logical log);

    /**
     * check if the data type passed is in interest for the model
     *
     * @param dataType the data type to check
     * @return false by default
     */
    @SuppressWarnings("unchecked")
    public boolean isTypeForMe(int dataType) {
        return false;
    }

    /**
     * compute the new model indice according to a dataManager indice
     *
     * @param dataType the data type of the logical
     * @param logIndice the index in the data manager
     * @return the index in the model, the same by default
     */
    protected int convertDataManagerIndexToModel(int dataType, int logIndice) {
        return logIndice;
    }

    protected boolean forceFireTableDataChanged() {
        return false; // by default try using the event to compute new index
    }

    /**
     * is the logical in the model parameter
     *
     * @param log the logical to look for
     * @return false by default
     */
    public boolean contains(Logical log) {
        return false;
    }

    @Override
    final public void willBeAdded(LogEvent... evts) {
    }

    @Override
    public void added(LogEvent... evts) {
        // While blocked, events only mark the model as changed, because row indices may move
        // during the edit.
        if (_blockModel != null) {
            _changeRealModel = true;
        } else {
            List<LogEvent> filteredEvts = new ArrayList();
            for (LogEvent evt : evts) {
                Logical log = evt.getLogical();
                if (isDataForMe(log)) {
                    int idx = evt.getIndex();
                    if (idx != -1) {
                        idx = convertDataManagerIndexToModel(log.getDataType(), evt.getIndex());
                        assert (idx != -1);
                        if (idx != -1) {
                            filteredEvts.add(evt);
                        }
                    }
                }
            }
            final int size = filteredEvts.size();
            if (size > 0) {
                // A single row event is sent only for one matching logical. The event uses the
                // index converted to the model.
                if (size == 1 && !forceFireTableDataChanged()) {
                    int idx = convertDataManagerIndexToModel(filteredEvts.get(0).getLogical().getDataType(), filteredEvts.get(0).getIndex());
                    fireTableRowsInserted(idx, idx);
                } else {
                    // Redraw full table
                    fireTableDataChanged();
                }
            }
        }
    }

    @Override
    final public void willBeRemoved(LogEvent... evt
    ) {
    }

    @Override
    public void removed(LogEvent... evts) {
        if (_blockModel != null) {
            _changeRealModel = true;
        } else {
            List<LogEvent> filteredEvts = new ArrayList();
            for (int i = 0; i < evts.length; i++) {
                LogEvent evt = evts[i];
                Logical log = evt.getLogical();
                if (isDataForMe(log)) {
                    int idx = evt.getIndex();
                    if (idx != -1) {
                        idx = convertDataManagerIndexToModel(log.getDataType(), evt.getIndex());
                        assert (idx != -1);
                        if (idx != -1) {
                            filteredEvts.add(evt);
                        }
                    }
                }
            }
            final int size = filteredEvts.size();
            if (size > 0) {
                if (size == 1 && !forceFireTableDataChanged()) {
                    int idx = convertDataManagerIndexToModel(filteredEvts.get(0).getLogical().getDataType(), filteredEvts.get(0).getIndex());
                    fireTableRowsDeleted(idx, idx);
                } else {
                    // Redraw full table
                    fireTableDataChanged();
                }
            }
        }
    }

    @Override
    final public void willBeModified(LogEvent... evt) {
    }

    @Override
    public void modified(LogEvent... evts) {
        if (_blockModel != null) {
            _changeRealModel = true;
        } else {
            // Starting values of MAX and MIN mean that when no logical matched, min stays above
            // max and nothing is sent.
            int minIdx = Integer.MAX_VALUE;
            int maxIdx = Integer.MIN_VALUE;

            for (LogEvent evt : evts) {
                Logical log = evt.getLogical();
                if (isDataForMe(log)) {
                    int idx = evt.getIndex();
                    if (idx != -1) {
                        idx = convertDataManagerIndexToModel(log.getDataType(), evt.getIndex());
                        assert (idx != -1);
                        if (idx != -1) {
                            minIdx = Math.min(minIdx, idx);
                            maxIdx = Math.max(maxIdx, idx);
                        }
                    }
                }
            }
            if (minIdx <= maxIdx) {
                if (forceFireTableDataChanged()) {
                    fireTableDataChanged();
                } else {
                    // A single update covers every row from min to max, including rows that were
                    // not changed between them.
                    fireTableRowsUpdated(minIdx, maxIdx);
                }
            }
        }
    }

    @Override
    public void modified(int type) {
        if (_blockModel != null) {
            _changeRealModel = true;
        } else {
            if (isTypeForMe(type)) {
                // Redraw full table
                fireTableDataChanged();
            }
        }
    }

    @Override
    public void structureChange(int type) {
        if (_blockModel != null) {
            _changeRealModel = true;
        } else {
            if (isTypeForMe(type)) {
                // the structure of the object's table is not the same, so we need to refresh
                fireTableStructureChanged();
            }
        }
    }

}
