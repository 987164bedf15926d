/*
 * Undoable command that edits an existing LogSRS in a modal dialog built around an SRSPanel. Edits
 * the panel registers are recorded into a CmdArray through a CmdRegisterForBox. If the dialog is
 * not confirmed, the recorded edits are undone and the command is marked without effect; otherwise
 * undo and redo replay the array.
 */
package Bool.SRS;

import Bool.SRS.Box.SRSPanel;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.CmdRegisterForBox;

public class SRSCmdEditLog extends Command
{
    private final CmdArray _cmds;
    private final Logical _srs;
    /**
     * Both flags are read only in firstdo, so they must be set before it runs.
     */
    private boolean _saveOnFocusLoss;
    private boolean _nameLocked;

    public SRSCmdEditLog(Document doc, LogSRS srs)
    {
        super(doc);
        this._cmds = new CmdArray(this.getDoc());
        this._srs = srs;
    }

    public void setNameLocked(boolean nameLocked) {
        this._nameLocked = nameLocked;
    }

    public void setSaveOnFocusLoss(boolean saveOnFocusLoss) {
        this._saveOnFocusLoss = saveOnFocusLoss;
    }

    @Override
    public void firstdo()
    {
        SRSPanel panel = new SRSPanel();
        CmdRegister reg = new CmdRegisterForBox(_cmds);
        panel.setCmdRegister(reg);
        panel.setLogicalManager(this.getDoc().getLogicalManager());
        panel.setLogical(this._srs);
        panel.setLockedNameID(this._nameLocked);
        panel.setSaveOnFocusLoss(this._saveOnFocusLoss);
        
        DefaultBoxDialogEx box = new DefaultBoxDialogEx(this.getDoc().getAppl().getFrame(), panel);
        // A false DoModal result rolls back whatever the panel has already registered.
        if (!box.DoModal()) {
            this._cmds.undo();
            this.withoutEffect = true;
        }
    }

    @Override
    public void undo()
    {
        this._cmds.undo();
    }

    @Override
    public void redo()
    {
        _cmds.redo();
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

}
