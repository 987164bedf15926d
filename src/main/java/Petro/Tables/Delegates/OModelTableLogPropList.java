/*
 * Abstract base for columns whose cell value is a list stored under one logical property. The
 * column class is List and cells are drawn with a collection renderer. By redeclaring them as
 * abstract, it requires every subclass to supply the command that writes an edited list back and
 * the editor used to build that list.
 */
package Petro.Tables.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CollectionTableCellRenderer;

import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class OModelTableLogPropList extends ModelTableLogProp {

    public OModelTableLogPropList(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey);
        setHideIfDesable(true);
    }

    @Override
    public Class getColumnClass(int column) {
        return List.class;
    }

    @Override
    public abstract CmdLogModifier getModificationCommand(Object v, Logical log, int c) throws GrifException, GrifRuntimeException;

    @Override
    public abstract TableCellEditor getColumnCellEditor(int column);

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        return new CollectionTableCellRenderer();
    }
}
