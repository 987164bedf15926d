/*
 * Table column delegate that shows and edits a set of conditions stored under one logical
 * property. Cell values are typed as OConditionSet and drawn by a condition renderer. Edits are
 * written back through a condition modifier command. The _isUtility flag, set through the
 * chainable setIsUtility, picks the utility or the process variant for both the cell editor and
 * the text parser. A new editor is built on each call, so an editor created before the flag
 * changes keeps the variant it was built with.
 */
package Petro.Tables.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.ModelTableLogAbstract;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Tables.Editors.ConditionProcessTableCellEditor;
import Petro.Tables.Editors.ConditionUtilityTableCellEditor;
import Petro.Tables.OModelTableBlocAbstract;
import Petro.Tables.Renderers.OConditionSetTableCellRenderer;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OModelTableLogPropCondition extends ModelTableLogProp {

    /**
     * Defaults to the process variant; the choice holds for the whole column, not per row.
     */
    private boolean _isUtility = false;

    public OModelTableLogPropCondition(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey);
        setHideIfDesable(true);
    }

    @Override
    public Class getColumnClass(int column) {
        return OConditionSet.class;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
        return OModelTableBlocAbstract.createConditionModifier(getDoc(), log, item, _logPropKey);
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        return new OConditionSetTableCellRenderer();
    }

    @Override
    public TableCellEditor getColumnCellEditor(int column) {
        return _isUtility ? new ConditionUtilityTableCellEditor(this) : new ConditionProcessTableCellEditor(this, false);
    }

    @Override
    public Object convertStringToModelObject(
            String value, Class expectedClass, int modelRowIdx, int modelColIdx)
            throws GrifException {
        // Pasted or imported text goes through the parser that matches the editor choice, so the
        // column parses the same kind of conditions its editor produces.
        return _isUtility ? OConditionSet.convertStringToConditionUtility(value) : OConditionSet.convertStringToConditionProcess(value);
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public OModelTableLogPropCondition setIsUtility(boolean isUtility) {
        _isUtility = isUtility;
        return this;
    }
}
