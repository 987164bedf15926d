/*
 * Supplies one column that shows and edits a logical's "Dimension" property as a CvtDimension,
 * chosen in a combo box listing all CvtDimension values. An edit produces a CmdLogChgDataProperty
 * on the application's document, which the base model's setValueAt or setValuesForLogs then
 * applies. Whether a cell can be edited depends on the logical's plugin lock or, for BoolLogCst
 * logicals, on the "UncertActivate" flag.
 */
package Cvt.TableLog;

import Bool.Doc.BoolLogCst;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;

import Util.Exception.GrifException;
import Util.Math.CvtDimension;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

/**
 *
 * Delegate to display and modify the dimension of a logical
 *
 */
public class ModelTableLogDelegateDimension extends ModelTableLogDelegate {

    /**
     * Index of the only column. For any other index the name comes from the parent, the class is
     * Object, and both the value and the command are null.
     */
    public static final int IDX_DIM = 0;

    public ModelTableLogDelegateDimension(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case IDX_DIM:
                return ResCvt.getString("DLG_DIM_DIMENSION");
            default:
                return super.getColumnName(column);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case IDX_DIM:
                return CvtDimension.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert (_dataManager != null);

        switch (columnIndex) {
            case IDX_DIM:
                return getLogical(rowIndex).getProperty("Dimension");
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The plugin check takes precedence: a WithPluginDefine logical is judged only by its lock
        // on "Dimension", even if it is also a BoolLogCst. A BoolLogCst is editable only while
        // "UncertActivate" is false, and every other logical is editable.
        final Logical log = getLogical(rowIndex);
        if (log instanceof WithPluginDefine) {
            return !((WithPluginDefine) log).isLockedByPlugin("Dimension");
        }

        if (log instanceof BoolLogCst) {
            return !log.getBoolProperty("UncertActivate");
        }

        return true;
    }

    @Override
    public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int c) throws GrifException {
        assert (_dataManager != null);

        // The document comes from the application, not from getDoc(). The method only builds the
        // command; applying it and registering undo are left to the callers.
        final Document doc = _appl.getDocument();
        switch (c) {
            case IDX_DIM:
                final CvtDimension dim = (CvtDimension) item;
                return new CmdLogChgDataProperty(doc, log, "Dimension", dim);
            default:
                return null;
        }
    }

    @Override
    public TableCellEditor getColumnCellEditor(final int i) {
        if (i == IDX_DIM) {
            // A new combo box and editor are built on each call, and editing starts on a double
            // click.
            JComboBoxForEnum dimCombo = new JComboBoxForEnum(CvtDimension.values());
            DefaultCellEditor dimCellEditor = new DefaultCellEditor(dimCombo);
            dimCellEditor.setClickCountToStart(2);
            return dimCellEditor;
        }
        return super.getColumnCellEditor(i);
    }

    @Override
    public int[] getDefaultCols() {
        // Unlike the base model, which lists every column index, this delegate adds no column to
        // the default set.
        return new int[]{};
    }

    @Override
    public int getColPreferedSize(int col) {
        switch (col) {
            case IDX_DIM:
                return 40;
            default:
                return super.getColPreferedSize(col);
        }
    }

}
