/*
 * Opens a modal dialog to edit attribute values on the selected logicals. A selected item that
 * delegates is replaced by its delegate, and the data type of each resulting logical is collected.
 * Only attributes whose linked data types include every collected type are offered. The dialog
 * records its changes into the CmdArray, which undo and redo replay. Cancelling undoes whatever
 * was recorded and marks the command as without effect.
 */
package Cvt.Att;

import Cvt.Att.Box.BoxEditAttValues;
import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Command that edit attribute values on selected logicals (or on delegates)
 * 
 *
 */
public class CmdLogEditAttValues extends AbstractContextualCommand {

    /**
     * Receives the sub-commands the dialog creates; the same array serves undo and redo.
     */
    private final CmdArray _cmds;
    
    public CmdLogEditAttValues(Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    @Override
    public void firstdo() {
        
        List<Logical> logs = getSelectedLogs();       
        // Sets merge duplicates, so two selections that delegate to the same logical give one
        // entry.
        Set<Logical> trueLogs = new HashSet<>();
        Set<Integer> dataTypes = new HashSet<>();

        // Searching for types and actual logical pointed
        for (Logical log : logs) {
            if (log instanceof WithLogDelegate) {
                Logical deleg = ((WithLogDelegate)log).getLogDelegate();
                trueLogs.add(deleg);
                dataTypes.add(deleg.getDataType());
            } else {
                trueLogs.add(log);
                dataTypes.add(log.getDataType());
            }
        }
        
        Set<Attribut> attSet = new HashSet<>();
        DataManager mng = _doc.getLogicalManager(); 
        // searches for common attributes according to the type of each logical
        for (Iterator it=mng.iterator(108);it.hasNext();) {
            Attribut attribut = (Attribut) it.next();
            // Example: if the selection has types {A, B}, an attribute linked to {A, B, C} is kept
            // and one linked only to {A} is dropped.
            if (attribut.getLinkedDataTypes().containsAll(dataTypes)) {
                attSet.add(attribut);
            }
        }
        BoxEditAttValues dlg = getDlg();
        dlg.init(mng, _cmds, trueLogs, attSet);
        if(!dlg.DoModal()) {
            // Box cancelled
            _cmds.undo();
            withoutEffect = true;
            return;
        }
    }

    @Override
    public void undo() {
        _cmds.undo();       
    }

    @Override
    public void redo() {
        _cmds.redo();
    }

    @Override
    public boolean isUndoable() {
        return (true);
    } 
    
    /**
     * Static, so one dialog instance is shared by every command of this class.
     */
    protected static BoxEditAttValues _dlg = null;
    protected static int _codeRefresh = -1;

    /**
     * Recreates the dialog box if the application refresh code has changed
     * @return
     */
    protected BoxEditAttValues getDlg() {
        // The dialog is built on first use and rebuilt whenever the application's refresh code
        // differs from the one stored at the last build.
        if (_dlg == null || _doc.getAppl().getCodeRefresh()!=_codeRefresh) {
            _dlg = new BoxEditAttValues(_doc.getAppl().getFrame()); 
            _codeRefresh = _doc.getAppl().getCodeRefresh();
        }
        return(_dlg);
    }
}
