/*
 * Undoable command that deletes a state's graphic object from its page and then, when the logical
 * state behind it has no "State" parent user left, also deletes that state and possibly its
 * consequence. Each sub-command runs once inside firstdo and is stored in a CmdArray, so undo and
 * redo replay the whole group. Either constructor resolves the graphic/logical pair through the
 * document mediator, so both fields are set before firstdo runs.
 */
package Risk.Cmd;

import Bool.Doc.LogConsequence;

import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.ContextualCommand;
import Cvt.Cmd.CopyPaste.CmdClipboardDelete;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolState;

import java.util.Collection;

public class DCmdRemoveState extends AbstractContextualCommand implements ContextualCommand {

    /**
     * Graphic and logical views of the same state; whichever one the constructor does not receive
     * is looked up through the mediator.
     */
    private DToolState _srcToolState;
    private DLogStateNode _srcLogStateNode;

    /**
     * Sub-commands in the order firstdo ran them; undo and redo act on them as one unit.
     */
    private CmdArray _cmds;

    public DCmdRemoveState(Document doc, DToolState stateNode) {
        super(doc);

        _cmds = new CmdArray(_doc);

        _srcToolState = stateNode;
        _srcLogStateNode = (DLogStateNode) _doc.getMediator().getLogical(stateNode);
    }
    public DCmdRemoveState(Document doc, DLogStateNode stateNode) {
        super(doc);

        _cmds = new CmdArray(_doc);

        _srcToolState = (DToolState) _doc.getMediator().getGraph(stateNode);
        _srcLogStateNode = stateNode;
    }

    @Override
    public void firstdo() {

        //supprime l'objet graphique
        CmdClipboardDelete cmd = new CmdClipboardDelete(_doc);
        cmd.setCurrentPage(_srcToolState.getParentPage());

        // The page is cleared and only this state is marked selected right before cmd.firstdo, so
        // the clipboard delete works on that selection.
        _doc.getGraphicManager().clearPage(_srcToolState.getParentPage());
        _doc.getGraphicManager().setSelected(_srcToolState, true);

        cmd.firstdo();
        _cmds.add(cmd);

        DataManager mng = _doc.getLogicalManager();

        DLogState state = _srcLogStateNode.getState();

        if ((state != null)) {
            Collection<Logical> users = state.getParentUsers("State");

            // Only an orphaned state, with no remaining "State" user, is deleted; a state still
            // used elsewhere is kept.
            if (users.size() == 0) {
                LogConsequence csq = (state == null) ? null : state.getConsequence();

                if (csq != null) {
                    users = csq.getParentUsers("Consequence");
                    // The consequence is deleted only when this state is its single "Consequence"
                    // user; the assert checks that this user is the state.
                    if (users.size() == 1) {
                        assert users.iterator().next() == state;

                        CmdLogDataDel cmdDelCsq;
                        cmdDelCsq = new CmdLogDataDel(_doc, mng, csq);
                        cmdDelCsq.firstdo();
                        _cmds.add(cmdDelCsq);
                    }
                }

                //supprime aussi l'état s'il n'a plus aucun parent
                CmdLogDataDel cmdDelState;
                // The consequence delete, when present, is added to the array before the state
                // delete, so the two are recorded in that order.
                cmdDelState = new CmdLogDataDel(_doc, mng, state);
                cmdDelState.firstdo();
                _cmds.add(cmdDelState);
            }
        }
        refresh();
    }

    @Override
    public void undo() {
        _cmds.undo();
        // After the group is undone, the restored graphic state's resources are updated with a
        // null argument before the refresh.
        _srcToolState.updateRessources(null);
        refresh();
    }

    @Override
    public void redo() {
        _cmds.redo();
        refresh();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }
}
