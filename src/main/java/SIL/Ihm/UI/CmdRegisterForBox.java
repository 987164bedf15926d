package SIL.Ihm.UI;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Records the commands done in a box in the list of commands of the box: the box undoes them when
 * it is cancelled, and registers them as one command in the undo list of the document when it is
 * validated.
 */
public class CmdRegisterForBox implements CmdRegister {

    private final CmdArray _cmds;

    /**
     * @param cmds the list of commands of the box
     */
    public CmdRegisterForBox(CmdArray cmds) {
        _cmds = cmds;
    }

    /**
     * @return the list of commands of the box
     */
    public CmdArray getCmdArray() {
        return _cmds;
    }

    @Override
    public void addCommandUndo(Document doc, Command cmd, String... propKeys) {
        // Unlike the document register, a null document is accepted, because the command goes to
        // the list of the box and not to a document.
        if (cmd == null || cmd.noEffect()) {
            return;
        }
        _cmds.add(cmd);
    }
}
