package SIL.Ihm.UI;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

/**
 * A control of a panel of a component of a SIF ({@link SILPanel}): it shows a value of the
 * logical, checks the value entered and saves it through the register of commands.
 */
public interface SComponentForSILPanel extends WithUpdateLog {

    /** @param log the logical shown (may be null) */
    void setLogical(Logical log);

    /** @param mng the manager of the logical (may be null) */
    void setLogicalManager(DataManager mng);

    /** @param cmdRegister where the commands done are recorded */
    void setCmdRegister(CmdRegister cmdRegister);

    /**
     * Checks the value entered.
     *
     * @param fullCheck true for a full check (before saving)
     * @param msgs receives the errors
     * @param cmds receives the commands needed by the check (undone when a check fails)
     * @return true when the value is correct
     */
    boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds);

    /** Saves the value entered into the logical (nothing when it is unchanged). */
    void saveToLogical();

    /** Sets again the texts after a change of language. */
    void refreshUI();
}
