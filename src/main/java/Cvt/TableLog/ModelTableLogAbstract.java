/*
 * Gives tables of logicals their shared model behaviour: it reaches the application, the data
 * manager and its document, and the parent component, keeps one cell renderer per column class,
 * and carries out edits. A single-cell edit enters through setValueAt, and a multi-row edit enters
 * through setValuesForLogs. Both turn the value into a CmdLogModifier through the
 * getModificationCommand overload that takes the Logical itself, then apply the command with
 * firstdo. A single edit is then added to the document's undo history, while multi-row edits are
 * collected into a CmdArray. Until setDataManager is called, getDoc returns null. Most of the
 * other overrides return neutral defaults (null, -1, 0, true or an empty array).
 */
package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdFailable;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableUtils;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import Util.Bean.CvtNumber;
import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Properties manipulation for the table of logicals
 */
abstract public class ModelTableLogAbstract extends AbstractTableModel implements ModelTableLogInterface, TableModelWithLogProp {

    /**
     * Owning application; getParentComponent and getDigitsFormater fall back to it when no parent
     * component or data manager has been set.
     */
    protected Appl _appl;
    protected DataManager _dataManager = null;
    protected Component _parent;

    public ModelTableLogAbstract(Appl appl) {
        _appl = appl;
    }

    /**
     *
     * @return the application to which belong this model
     */
    final public Appl getAppl() {
        return _appl;
    }

    @Override
    public void setDataManager(DataManager mng) {
        _dataManager = mng;
    }

    /**
     *
     * @return the data manager for which the model has to display properties
     */
    @Override
    final public DataManager getDataManager() {
        return _dataManager;
    }

    /**
     *
     * @return the document for which the model has to display properties
     */
    final public Document getDoc() {
        if (_dataManager == null) {
            return null;
        }
        return _dataManager.getDoc();
    }

    final public void setParentComponent(Component comp) {
        _parent = comp;
    }

    /**
     *
     * @return the window parent for the table component
     */
    final public Component getParentComponent() {
        // A component set through setParentComponent wins; otherwise the application's current
        // modal is used, and this is the owner of the confirmation dialog raised by
        // setValuesForLogs.
        return _parent == null ? _appl.getCurrentModal() : _parent;
    }

    /**
     *
     * @return the formater of the document, or of the application options if there is no doc
     */
    final public DigitsFormater getDigitsFormater() {
        if (_dataManager == null) {
            return _appl.getApplOptions().getFormater();
        }
        return _dataManager.getDoc().getDocOptions().getFormater();
    }

    /**
     * Renderers keyed by column class, so columns with the same class share one renderer built on
     * the first request for that class.
     */
    private Map<Class, TableCellRenderer> _class2rendererCache = new HashMap<>();

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        Class colClass = getColumnClass(column);
        // Example: with two Double columns, the first call builds the renderer through
        // CvtJXTableUtils and the second returns the cached one.
        return _class2rendererCache.computeIfAbsent(colClass, keyClass -> CvtJXTableUtils.getColumnCellRenderer(this, keyClass));
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        // the cell renderer is for the complete column
        return null;
    }

    @Override
    public boolean hideIfDisable(int row, int column) {
        return false;
    }

    @Override
    public boolean isTooltipFocusable(int row, int column) {
        return false;
    }

    /**
     * Text typed or pasted into a column whose class is not String is converted first; null
     * values, non-String values and String columns pass through unchanged. Failures while
     * converting or building the command are logged and rethrown as GrifRuntimeException.
     */
    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        CmdLogModifier modifier = null;
        try {
            Object modelObject = aValue;
            final Class columnClass = getColumnClass(columnIndex);
            if (aValue != null && aValue instanceof String && columnClass != String.class) {
                modelObject = convertStringToModelObject((String) aValue, columnClass, rowIndex, columnIndex);
            }

            modifier = getModificationCommand(modelObject, rowIndex, columnIndex);
        } catch (GrifException e) {
            Loggeur.log(Loggeur.SEVERE, e.getMessage());
            throw new GrifRuntimeException(e);
        }

        // A null modifier or a modifier without a command means nothing to apply, and nothing is
        // added to the undo history.
        final Command cmd = modifier == null ? null : modifier.getCommand();
        if (cmd != null) {
            try {
                // The command is applied before it is registered for undo, and a CmdFailable that
                // reports failure never reaches the history. The GrifException thrown here is
                // caught by the generic clause below, which undoes the command and wraps the
                // exception.
                cmd.firstdo();
                if (cmd instanceof CmdFailable && ((CmdFailable) cmd).isFailed()) {
                    throw new GrifException("Command failed");
                }
                getDoc().addCommandUndo(cmd);
            } catch (GrifRuntimeException e) {
                Loggeur.log(e);
                if (!cmd.noEffect() && cmd.isUndoable()) {
                    cmd.undo();
                }
                throw e;
            } catch (Exception e) {
                Loggeur.log(e);
                if (!cmd.noEffect() && cmd.isUndoable()) {
                    cmd.undo();
                }
                throw new GrifRuntimeException(e);
            }
        }
    }

    /**
     * Maps the model row to its Logical and hands over to the overload that works on the Logical.
     */
    public CmdLogModifier getModificationCommand(Object item, int rowIndex, int columnIndex) throws GrifException, GrifRuntimeException {

        return getModificationCommand(item, getLogical(rowIndex), columnIndex);
    }

    /**
     * Multi-edit entry point. Commands pending from the document's stopCmdShortCicuit and from the
     * shared TableCellEditorHelper are put into cmds first, so they come before the per-row
     * commands; empty or no-effect arrays are skipped. Each selected row then gets its own value
     * from cloneValue.
     */
    public final boolean setValuesForLogs(CmdArray cmds, Object aValue, final List<Integer> modelRowsIdx, int columnIndex) {
        Document doc = getDoc();
        CmdArray otherCmds = doc.stopCmdShortCicuit();
        if (null != otherCmds && !otherCmds.noEffect()) {
            cmds.addAll(otherCmds);
        }

        otherCmds = TableCellEditorHelper.getInstance().getCommand(aValue);
        if (null != otherCmds && !otherCmds.noEffect()) {
            cmds.addAll(otherCmds);
        }

        final List<Logical> toBeModified = new ArrayList();
        final List<Object> newValues = new ArrayList();
        for (Integer modelRowIdx : modelRowsIdx) {
            Logical log = getLogical(modelRowIdx);
            toBeModified.add(log);
            newValues.add(cloneValue(aValue, log, columnIndex));
        }
        return setValuesForLogs(toBeModified, newValues, columnIndex, cmds);
    }

    /**
     * Applies newValues at index i to toBeModified at index i, so both lists must have the same
     * size. Each successful command is collected in cmds. Returns false if any command could not
     * be built or applied.
     */
    public boolean setValuesForLogs(final List<Logical> toBeModified, final List<Object> newValues, int columnIndex, CmdArray cmds) {
        boolean error = false;
        // Stays true when every logical has the first one's data type and every value equals the
        // first value, and always with zero or one logical. Example: values 3, 3, 4 turn it false
        // at index 2, and the loop stops there.
        boolean sameTypeAndSameValue = true;
        for (int i = 1; i < toBeModified.size(); i++) {
            sameTypeAndSameValue &= toBeModified.get(i).getDataType() == toBeModified.get(0).getDataType();
            // A null value compares equal only to another null value.
            sameTypeAndSameValue &= Objects.equals(newValues.get(i), newValues.get(0));
            if (!sameTypeAndSameValue) {
                break;
            }
        }

        for (int i = 0; i < toBeModified.size(); i++) {
            Logical log = toBeModified.get(i);
            Object newValue = newValues.get(i);

            CmdLogModifier modifier = null;
            String errorMsg = null;
            boolean errorI = false;
            try {
                modifier = getModificationCommand(newValue, log, columnIndex);
            } catch (Exception e) {
                Loggeur.log(e);
                errorMsg = e.getMessage();
                error = true;
                errorI = true;
            }

            Command cmd = modifier == null ? null : modifier.getCommand();
            if (cmd != null) {
                try {
                    cmd.firstdo();
                } catch (Exception e) {
                    Loggeur.log(e);
                    errorMsg = e.getMessage();
                    error = true;
                    errorI = true;
                }
            }
            // On an error the user chooses. Yes keeps this row's command, if any, and continues.
            // No keeps it and stops. Cancel undoes it together with everything already in cmds,
            // then empties cmds. Closing the dialog stops without undoing anything.
            if (errorI) {
                int res = CvtOptionPane.showConfirmDialog(getParentComponent(),
                        MessageFormat.format(errorMsg + " :\n" + ResCvt.getString("DLG_MSG_MULTIEDIT_CMD_ERROR"), log.toString()),
                        ResCvt.getString("DLG_MULTIEDIT"), JOptionPane.YES_NO_CANCEL_OPTION);
                if (res == JOptionPane.YES_OPTION) { // keep the cmd and go on with the remaining
                    if (cmd != null) {
                        cmds.add(cmd);
                    }
                } else if (res == JOptionPane.NO_OPTION) { // keep the cmd, no remaining
                    if (cmd != null) {
                        cmds.add(cmd);
                    }
                    break;
                } else if (res == JOptionPane.CANCEL_OPTION) { // undo every cmd
                    if (cmd != null) {
                        cmd.undo();
                    }
                    cmds.undo();
                    cmds.clear();
                    break;
                } else {
                    break;
                }

            } else if (cmd != null) {
                // A command that reports failure after firstdo, when all rows share type and
                // value, makes the method return false at once without adding it; commands already
                // in cmds are kept. With mixed types or values, the failed command is added like
                // any other.
                boolean cmdWithError = cmd instanceof CmdFailable && ((CmdFailable) cmd).isFailed();
                if (cmdWithError && sameTypeAndSameValue) {
                    return false;
                }
                cmds.add(cmd);
            }
        }

        // Errors handled through the dialog still make the result false, even when the user chose
        // to continue.
        return !error;
    }

    /**
     * returns by default the Logical stored in the cell for reference
     * properties or a logical defined by it name
     *
     * @param value the text to convert
     * @param expectedClass the class of the column
     * @param modelRowIdx the model row
     * @param modelColIdx the model column
     * @return the converted object
     * @throws GrifException if no matching logical is found
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        // Only columns whose class is Logical or a subclass of it, with a data manager set, are
        // resolved by name. Everything else, including a null value, goes to the generic
        // CvtJXTable conversion.
        if (null != value && null != _dataManager
                && (expectedClass == Logical.class || Logical.class.isAssignableFrom(expectedClass))) {
            // An empty text clears the reference instead of searching for a name.
            if (value.isEmpty()) {
                return null;
            }

            Logical foundLog = _dataManager.findByName(0, value);
            if (foundLog == null) {
                throw new GrifException(ResCvt.msgFormat("MSG_TABLE_PASTE_NO_DATA_WITH_NAME_MF", value, expectedClass.getSimpleName()));
            }

            // A name that exists but belongs to a logical whose class is not the column class or a
            // subclass of it is rejected with the wrong-type message, not the not-found one.
            final Class foundClass = foundLog.getClass();
            if (!expectedClass.isAssignableFrom(foundClass)) {
                throw new GrifException(ResCvt.msgFormat("MSG_TABLE_PASTE_WRONG_TYPE_LOG_MF", value, foundClass.getSimpleName(), expectedClass.getSimpleName()));
            }

            return foundLog;
        }

        return CvtJXTable.convertStringToModelObject(value, expectedClass);
    }

    @Override
    public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
        return CvtJXTable.convertModelObjectToString(value, true);
    }

    // used when copy a property for serveral logicals on a multi edit
    @Override
    public Object cloneValue(Object prop, Logical forLog, int modelCol) {
        // Null stays null. A value accepted by CvtNumber.createNumber is rebuilt as a number of
        // its own class; when that call throws, the target logical's copyProperty produces the
        // value instead.
        if (prop == null) {
            return null;
        }
        try {
            return CvtNumber.createNumber(prop, prop.getClass());
        } catch (Exception e) {
            return forLog.copyProperty(prop, forLog);
        }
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
        // -1 means that no column is bound to the given property.
        return -1;
    }

    @Override
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) { // by default, allowed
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
        // use the default
        return null;
    }

    @Override
    public Object getColumnIdentifier(int column) {
        return getColumnName(column);
    }

    @Override
    public String getHeaderToolTip(int col) {
        return null;
    }

    @Override
    public int getColPreferedSize(int col) {
        // small by default
        return 30;
    }

    @Override
    public int getColMaxSize(int col) {
        return 0;
    }

    @Override
    public int getColMinSize(int col) {
        return 0;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        return null;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        // the cell editor is for the complete column
        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex
    ) {
        return null;
    }

    @Override
    public int[] getDefaultCols() {
        // Lists every column index in order; with four columns the result is {0, 1, 2, 3}.
        final int colsCount = getColumnCount();
        final int[] cols = new int[colsCount];
        for (int j = 0; j < colsCount; j++) {
            cols[j] = j;
        }
        return cols;
    }

    @Override
    public int getDefaultColSorted() {
        return -1;
    }

    @Override
    public boolean isVisible(int column) {
        return true;
    }

}
