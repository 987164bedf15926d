/*
 * Creates a new cost entry after asking the user for a unique name, then chains a period-creation
 * step for it. `firstdo` loops on an input dialog until the name passes `verifyName` and is not
 * already used, builds the `OLogCost` with the next free ID, and adds it through `CmdLogDataAdd`.
 * It then runs `OCmdNewPeriodsCost` on the new entry's planning. Both sub-commands are collected
 * in `_cmds`, so `undo` and `redo` replay them as one group, and a cancelled or empty period step
 * rolls everything back.
 */
package Petro.Planning.Impl.Cost.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Petro.Doc.OLogCost;
import Petro.Planning.CvtPeriod;
import Petro.Res.ResPetro;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.util.List;

public class OCmdCreateLogCost extends Command {
    /**
     * Sub-commands run by `firstdo`, added in execution order; `undo` and `redo` delegate entirely
     * to this array.
     */
    private final CmdArray _cmds;
    /**
     * Null until `firstdo` runs. During the name loop it briefly holds any existing entry found by
     * name, and is replaced by the newly created entry afterwards.
     */
    private OLogCost _log;

    public OCmdCreateLogCost(Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
        _log = null;
    }

    public OLogCost getLogical() {
        return _log;
    }

    /**
     * The ID is written into the existing `CvtLong` property. `updateAutoname` is called last, so
     * it sees both the name and the ID.
     */
    protected final OLogCost createNew(String name, long id) {
        final OLogCost log = new OLogCost();
        log.setProperty("Name", name);
        final CvtLong ID = (CvtLong)log.getProperty("ID");
        ID.setValue(id);
        log.updateAutoname();
        return log;
    }

    @Override
    public void firstdo() {
        final DataManager mng = _doc.getLogicalManager();
        // The ID is fixed before the dialog opens, and the default name is built from it, e.g. a
        // last ID of 11 gives id 12 and "cost12".
        final long id = mng.getLastID(94) + 1;
        String name = "cost" + id;
        boolean loop = true;
        // The loop re-prompts after each rejected name, showing the last entry. A null result
        // (dialog dismissed) or an empty name ends the command with no effect before anything is
        // created.
        while (loop) {
            name = (String)CvtOptionPane.showInputDialog(_doc.getAppl().getCurrentModal(), ResPetro.getString("DLG_NEW_COST_NAME"), ResPetro.getString("DLG_NEW_COST"), 3, null, null, name);
            if (name == null || name.length() == 0) {
                this.withoutEffect = true;
                return;
            }
            if (!mng.verifyName(94, name)) {
                CvtOptionPane.showMessageDialog(this._doc.getAppl().getFrame(), ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
            }
            else {
                // This is a lookup only: a non-null hit means the name is taken. `_log` is
                // overwritten by `createNew` once the loop ends.
                this._log = (OLogCost)mng.findByName(94, name);
                if (this._log != null) {
                    CvtOptionPane.showMessageDialog(this._doc.getAppl().getCurrentModal(), ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
                }
                else {
                    loop = false;
                }
            }
        }
        this._log = this.createNew(name, id);
        final CmdLogDataAdd cmd = new CmdLogDataAdd(this._doc, mng, this._log);
        cmd.firstdo();
        this._cmds.add(cmd);
        // Checks, when assertions are enabled, that the add step really registered the entry with
        // the logical manager.
        assert this._doc.getLogicalManager().indice(this._log.getDataType(), this._log) >= 0;
        // The period step receives the new entry's own planning and uses the chosen name as its
        // default.
        final OCmdNewPeriodsCost cmdAdd = new OCmdNewPeriodsCost(this._doc, this._log, this._log.getPlanning());
        cmdAdd.setDefaultName(name);
        cmdAdd.firstdo();
        this._cmds.add(cmdAdd);
        // Cancelling the period step undoes the data add as well. The array is then cleared, so
        // later `undo` and `redo` calls do nothing.
        if (cmdAdd.isCanceled()) {
            this._cmds.undo();
            this._cmds.clear();
            this.withoutEffect = true;
        }
        else {
            final List<CvtPeriod> periods = cmdAdd.getPeriods();
            // Finishing with no periods is treated the same as cancelling.
            if (periods == null || periods.isEmpty()) {
                this._cmds.undo();
                this._cmds.clear();
                this.withoutEffect = true;
            }
        }
    }

    @Override
    public void undo() {
        this._cmds.undo();
    }

    @Override
    public void redo() {
        this._cmds.redo();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }
}
