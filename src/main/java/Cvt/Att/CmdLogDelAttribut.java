package Cvt.Att;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Command that allows the removal of an attribute
 *
 */
public class CmdLogDelAttribut extends Command {

    private Attribut _log;
    private CmdArray _cmds;
    private boolean _forceRemove = false;
    
    public CmdLogDelAttribut(Document doc, Attribut log) {
        super(doc);
        _log = log;
        _cmds = new CmdArray(doc);
    }
    
    /**
     * Forces the deletion of defined values, cancels the display
     * of a warning message
     * 
     * @param forceRemove
     */
    public void setForceRemoveDefines(boolean forceRemove) {
        _forceRemove = forceRemove;
    }    

    
    @Override
    public void firstdo() {

        // Copied before the loop because the sub-commands below change the attribute's users while
        // it runs.
        Collection<Logical> parentsUser = new ArrayList<>(_log.getParentUsers());
        if (!_forceRemove && !parentsUser.isEmpty()) {
            // The deletion of one or more defined values entails an intervention of the user
            int ret = CmdLogModifierAttLinkedDataTypes.showMessage(null, _log, parentsUser );
            // Any answer other than 0 from the confirmation dialog cancels the whole deletion with
            // no change made.
            if (ret != 0) {
                withoutEffect = true;
                return;
            }
        }
        for (Logical log : parentsUser) {
            //  Creates command that allows the removal of an Assoc
            CmdLogChgAttVal cmdRemoveDefine = new CmdLogChgAttVal(_doc, log, _log, (FormatLogicals) null);
            // Each value removal runs before the attribute is deleted, so no logical still refers
            // to it afterwards.
            cmdRemoveDefine.firstdo();  // Force the construction of commands
            _cmds.add(cmdRemoveDefine);
        }
        // Finally, add the command that deletes the attribute
        CmdLogDataDel cmd = new CmdLogDataDel(_doc, _doc.getLogicalManager(), _log);
        cmd.firstdo();
        _cmds.add(cmd);        
    }

    public void undo() {
        _cmds.undo();
    }

    public void redo() {
        _cmds.redo();
    }

    public boolean isUndoable() {
        return (true);
    }

}
