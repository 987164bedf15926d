package SIL.Ihm.UI;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Records the commands done in a box in the list of commands of the box, then asks for the refresh
 * of the properties they changed: those given, or else the property of the command when it
 * modifies one property. The box overrides {@link #refreshParameter(String)} to refresh its
 * controls (a box has no logical listener).
 */
public class CmdRegisterForBoxWithResfresh extends CmdRegisterForBox {

    /**
     * @param cmds the list of commands of the box
     */
    public CmdRegisterForBoxWithResfresh(CmdArray cmds) {
        super(cmds);
    }

    @Override
    public void addCommandUndo(Document doc, Command cmd, String... propKeys) {
        // This check is repeated before calling super so that a dropped command asks for no
        // refresh either.
        if (cmd == null || cmd.noEffect()) {
            return;
        }
        super.addCommandUndo(doc, cmd, propKeys);
        // Keys that are given take precedence. The property of the command is used only when no
        // key is given, and only when it is a CmdLogModifier with a non-null key.
        if (propKeys != null && propKeys.length > 0) {
            for (String key : propKeys) {
                refreshParameter(key);
            }
        } else if (cmd instanceof CmdLogModifier) {
            String key = ((CmdLogModifier) cmd).getPropertyKey();
            if (key != null) {
                refreshParameter(key);
            }
        }
    }
}
