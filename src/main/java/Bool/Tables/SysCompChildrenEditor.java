package Bool.Tables;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectComponentOrSystem;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.LogicalSelectEditor;
import Cvt.TableLog.TableModelWithDataManager;

import Util.Filter;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Specific editor for system components and agregators
 * 
 */
public class SysCompChildrenEditor extends LogicalSelectEditor {

    /**
     * Constructor
     * 
     * @param tablemodel
     *            Table model
     * @param propName
     *            Dynamic property name (or column name in the table)
     * @param allowedFilter
     *            Filter for allowed elements
     */
    public SysCompChildrenEditor(final TableModelWithDataManager tablemodel, String propName, Filter allowedFilter) {
        super(tablemodel, propName, allowedFilter);
    }

    @Override
    protected void initialiseDialogBox(Object value, Logical logical) {
        super.initialiseDialogBox(value, logical);
        // The casts rely on createBox having built a DefaultBoxDialogEx holding a
        // PanelSelectComponentOrSystem.
        DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
        box.setTitle(ResCvt.msgFormat("DLG_SYS_COMP_CHILDREN_TITLE_MF", logical.getUserUnderstandableName()));
        // Propagate current data to panel
        PanelSelectComponentOrSystem panel = (PanelSelectComponentOrSystem) box.getPanel();
        // The panel receives the edited element, so it is set after the base class has initialised
        // the dialog.
        panel.setLogical(logical);
    }

    @Override
    protected JDialog createBox(Window win) {
        return new DefaultBoxDialogExEditor(win, new PanelSelectComponentOrSystem(), this);
    }

}
