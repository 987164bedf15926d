/*
 * Column delegate for a format-logical property that is shown and edited as a single logical
 * picked from a combo box. Reading takes the first logical of the row's list, so every row must be
 * an OLogRotatingMachine. Writing wraps the new value in a FormatLogicals and hands it to a
 * parameter-compiling modifier command. _dataType picks which kind of logical the combo lists and
 * which kind name lookups search. Subclasses tune _compileParser and _withNoValue through the
 * chainable setters.
 */
package Petro.Tables.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogPropFL;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Petro.Cmd.CmdLogModifierFLOParamCompiler;
import Petro.Doc.Blocs.OLogRotatingMachine;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

public class OModelTableLogPropFLOneLog extends ModelTableLogPropFL {

    private final int _dataType;
    private final Class _class;
    /**
     * Parsing mode handed to the command on every edit; it defaults to 2 and subclasses may
     * replace it.
     */
    private int _compileParser = 2;
    private boolean _withNoValue = false;

    public OModelTableLogPropFLOneLog(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey,
            Class logClass,
            int dataType) {
        super(baseTableModel, columnKeyName, logPropKey);
        _dataType = dataType;
        _class = logClass;
        setHideIfDesable(true);
    }

    @Override
    public Class getColumnClass(int column) {
        return _class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        OLogRotatingMachine log = (OLogRotatingMachine) getLogical(rowIndex);
        // Only the first logical is shown; any further entries in the property's list are not
        // displayed.
        return log.getFLProperty(_logPropKey).getFirstLogical();
    }

    @Override
    public CmdLogModifier getModificationCommand(Object value, Logical log, int c) {
        FormatLogicals nFL = null;
        // A FormatLogicals is passed through as it is. Anything else, such as a logical picked in
        // the combo, is rebuilt from its toString text, and null becomes the empty string.
        if (value != null && value instanceof FormatLogicals) {
            nFL = (FormatLogicals) value;
        } else {
            nFL = new FormatLogicals(value == null ? "" : value.toString());
        }
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(getDoc(), log, _logPropKey, nFL);
        cmd.setParsingType(_compileParser);
        cmd.setTargetType(1);
        return cmd;
    }

    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        // Pasted text is matched by name only among logicals of this column's data type.
        return _dataManager.findByName(_dataType, value);
    }

    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        return ModelTableLogUtils.createLogComboEditor(_dataManager, _dataType, _withNoValue);
    }

    public OModelTableLogPropFLOneLog setWithNoValue(boolean withNoValue) {
        _withNoValue = withNoValue;
        return this;
    }

    public OModelTableLogPropFLOneLog setCompileParser(int mode) {
        _compileParser = mode;
        return this;
    }

}
