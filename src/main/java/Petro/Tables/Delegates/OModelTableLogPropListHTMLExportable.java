/*
 * List column whose items are HTMLExportable objects of one expected class. After an edit, the
 * editor helper supplies the commands recorded for the edited value. The list is then copied into
 * a CvtList and given to a virtual-collections command, which receives those commands as external
 * commands. Text conversion in both directions goes through HTMLExportableUtils, so copy and paste
 * share one format, and the renderer marks the collection as exportable.
 */
package Petro.Tables.Delegates;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierVirtualCollections;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableCellEditorHelper;

import Petro.Cmd.CmdLogModifierVirtualCollectionsOParamCompiler;

import Util.Bean.CvtList;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CollectionTableCellRenderer;
import Util.Xml.HTMLExportable;
import Util.Xml.HTMLExportableUtils;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public abstract class OModelTableLogPropListHTMLExportable extends OModelTableLogPropList {

    /**
     * Item class used when parsing text; the expectedClass argument of the conversion is not used.
     */
    final private Class<? extends HTMLExportable> _expectedClass;

    public OModelTableLogPropListHTMLExportable(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey, Class<? extends HTMLExportable> clazz) {
        super(baseTableModel, columnKeyName, logPropKey);
        _expectedClass = clazz;
        setHideIfDesable(true);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object v, Logical log, int c) throws GrifException, GrifRuntimeException {
        CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(v);
        // The value is cast to List without a check, so a value of any other type throws
        // ClassCastException here.
        CvtList failures = new CvtList<>(((List) v));
        CmdLogModifierVirtualCollections cmd = new CmdLogModifierVirtualCollectionsOParamCompiler(getDoc(), log, _logPropKey, failures);
        cmd.setExternalCommands(cmds);
        return cmd;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        // The anonymous subclass only switches the collection renderer into exportable mode.
        return new CollectionTableCellRenderer() {
            @Override
            protected boolean isCollectionExportable() {
                return true;
            }
        };
    }

    // string to object and object to string
    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
        return HTMLExportableUtils.convertStringToList(value, _expectedClass);
    }

    @Override
    public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
        return HTMLExportableUtils.convertListToString((List) value);
    }
}
