/*
 * Cell editor for choosing failure modes that keeps LogicalSelectEditor's handling of the given
 * property and only replaces the dialog, which wraps a PanelSelectFailureModes panel and receives
 * this editor.
 */
package Bool.Tables;

import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.LogicalSelectEditor;
import Cvt.TableLog.TableModelWithDataManager;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * class to select failure modes
 */
public class FailureModesSelectEditor extends LogicalSelectEditor {

    public FailureModesSelectEditor(TableModelWithDataManager tablemodel, String propName) {
        super(tablemodel, propName);
    }

    @Override
    protected JDialog createBox(Window win) {
        // A new dialog and a new panel are built on each call.
        return new DefaultBoxDialogExEditor(win, new PanelSelectFailureModes(), this);
    }
}
