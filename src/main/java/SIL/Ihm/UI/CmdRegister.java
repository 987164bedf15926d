package SIL.Ihm.UI;

import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Where an editing control records the command it has just done (its <code>firstdo</code> has
 * already run): the undo list of the document when the control edits the document directly, the
 * list of commands of a box when the control is in a box (cancelling the box undoes them).
 */
public interface CmdRegister {

    /**
     * Records a command already done.
     *
     * @param doc the document
     * @param cmd the command (without effect: nothing is recorded)
     * @param propKeys the properties of the logical changed by the command (may be empty)
     */
    void addCommandUndo(Document doc, Command cmd, String... propKeys);

    /**
     * Asks the controls that show a property to show its new value (after a command that changed
     * it). Nothing to do by default: the logical listeners of the panels do it.
     *
     * @param propKey the property changed
     */
    default void refreshParameter(String propKey) {
    }

    /** Records the commands in the undo list of their document. */
    CmdRegister DOC_REGISTER = new CmdRegister() {
        @Override
        public void addCommandUndo(Document doc, Command cmd, String... propKeys) {
            // Nothing is recorded for a null document, a null command or a command without effect.
            // The property keys are never used here: the logical listeners of the panels refresh
            // the controls.
            if (doc == null || cmd == null || cmd.noEffect()) {
                return;
            }
            doc.addCommandUndo(cmd);
        }
    };
}
