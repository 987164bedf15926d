/*
 * Edits a table cell holding one BDDRecord through a dialog that wraps a DBRecordSelectorPanel.
 * createBox builds that dialog around a new panel. Before the dialog is shown, initialiseDialogBox
 * fills the panel from the logical's plugin properties. Afterwards, retrieveObjectFromDialogBox
 * reads the first selected record back as the cell value.
 */
package Plugins.DBCst.Table;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Logical.Logical;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableModelWithDataManager;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.Box.DBRecordSelectorPanel;
import Plugins.DBCst.DBLogProps;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * Logical parameter base update table cell editor<br>
 */
public class DBRecordSelectorTableCellEditorForLog extends DialogLogTableCellEditor {

    /**
     * Key under which the logical stores its DBLogProps; initialiseDialogBox reads it to find
     * which database the panel should browse.
     */
    private final String _propKeyPlugin;
    
    /**
     * Creates a new TableCellEditor
     * @param tablemodel associated TableModel
     * @param propKeyPlugin
     */
    public DBRecordSelectorTableCellEditorForLog(TableModelWithDataManager tablemodel, String propKeyPlugin) {
        super(tablemodel);
        this._propKeyPlugin = propKeyPlugin;
    }

    @Override
    protected void initialiseDialogBox(Object value, Logical log) {
        DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
        DBRecordSelectorPanel panel = (DBRecordSelectorPanel) box.getPanel();
        DBLogProps oldProps = (DBLogProps) log.getProperty(_propKeyPlugin);
        // The panel's bdd is set even when editing is about to be cancelled, so it may be left
        // null.
        panel.bdd = oldProps == null ? null : oldProps.getBDD();
        // Editing is cancelled when the logical has no plugin properties, those properties hold no
        // database, or the database is not ready.
        if (panel.bdd == null || !panel.bdd.isReady()) {
             fireEditionCanceled();
        } else {
            // A fresh list for each edit, so no selection from a previous cell carries over; a
            // null cell value leaves it empty.
            panel.selectedRecords = new ArrayList<>();
            if (value!=null) {
                panel.selectedRecords.add((BDDRecord)value);
            }
        }
    }

    @Override
    protected Object retrieveObjectFromDialogBox() {
        DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
        DBRecordSelectorPanel panel = (DBRecordSelectorPanel) box.getPanel();
        // Only the first selection becomes the cell value; a null or empty selection list yields
        // null.
        return (panel.selectedRecords==null || panel.selectedRecords.size()<1) ? null : panel.selectedRecords.get(0);
    }
    
    @Override
    protected JDialog createBox(Window win) {
        return new DefaultBoxDialogExEditor(win, new DBRecordSelectorPanel(false, false), this);
    }

}
