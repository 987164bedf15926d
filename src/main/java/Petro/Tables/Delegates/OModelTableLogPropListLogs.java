/*
 * Abstract list column whose value is the list of logicals held in a format-logical property of
 * each row. Reading returns that list directly. Writing removes the row's own logical from the
 * edited list, then stores the list with a format-logical modifier command. Pasted text is parsed
 * back into logicals of _dataType by name, and subclasses supply the editor.
 */
package Petro.Tables.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

public abstract class OModelTableLogPropListLogs extends OModelTableLogPropList {

    private final int _dataType;

    public OModelTableLogPropListLogs(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey, int type) {
        super(baseTableModel, columnKeyName, logPropKey);
        _dataType = type;
        setHideIfDesable(true);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Logical log = getLogical(rowIndex);
        return log.getFLProperty(_logPropKey).getLogicals();
    }

    @Override
    public CmdLogModifier getModificationCommand(Object v, Logical log, int c) throws GrifException, GrifRuntimeException {
        List<Logical> logs = (List) v;
        if (logs != null) {
            // Removing the edited logical keeps a row from listing itself. This changes the passed
            // list in place and removes only its first occurrence.
            logs.remove(log);
        }
        return new CmdLogModifierFormatLogical(getDoc(), log, _logPropKey, logs);
    }

    @Override
    public abstract TableCellEditor getColumnCellEditor(int column);

    // string to object: "[a, b, c]" -> logicals found by name
    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        if (value != null && !value.isEmpty()) {
            List<Logical> lst = new ArrayList<Logical>();
            // The first and last characters are dropped as brackets, then the text is split on
            // comma plus space. For example, "[P1, P2]" gives the names P1 and P2. A name that is
            // not found is skipped, so the result may be shorter than the input or empty.
            String[] strs = value.substring(1, value.length() - 1).split(", ");
            for (String s : strs) {
                Logical log = _dataManager.findByName(_dataType, s);
                if (log != null) {
                    lst.add(log);
                }
            }
            return lst;
        }
        // Null or empty text gives null rather than an empty list.
        return null;
    }
}
