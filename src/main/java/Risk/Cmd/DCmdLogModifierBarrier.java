package Risk.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.DefaultCmdLogModifier;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DToolBarrier;

/**
 * Modification of a barrier of a LOPA scenario from the LOPA table ("BarrierIntern" of a barrier
 * node):
 * <ul>
 * <li>a barrier law in an empty cell inserts a new barrier node with this law between two nodes
 * of the scenario;</li>
 * <li>a barrier law in a filled cell gives this law to the barrier node;</li>
 * <li>an emptied cell removes the barrier node from the scenario (its neighbours are linked
 * again).</li>
 * </ul>
 * Commands done beforehand (the creation of a new law from the cell editor) may be attached: they
 * are undone and redone with this one.
 */
public class DCmdLogModifierBarrier extends DefaultCmdLogModifier {

    private Logical _log;
    private String _key = DLogBarrierNode.PROP_BARRIER_INTERN;
    private ELogBarrierLaw _newVal;
    private LogNode _left;
    private LogNode _right;
    private CmdArray _otherCmds;
    private final CmdArray _cmds;

    /**
     * Empty command, read from a file.
     */
    public DCmdLogModifierBarrier(Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    /**
     * Insertion of a new barrier node between two nodes.
     *
     * @param doc the document
     * @param left the node before the new barrier
     * @param right the node after the new barrier
     * @param law the law of the new barrier
     */
    public DCmdLogModifierBarrier(Document doc, LogNode left, LogNode right, ELogBarrierLaw law) {
        this(doc);
        // For an insertion the command reports the node before the new barrier as its logical, so
        // it is the one passed to getLogical().
        _log = left;
        _left = left;
        _right = right;
        _newVal = law;
    }

    /**
     * Change of the law of a barrier node, or its removal.
     *
     * @param doc the document
     * @param barrier the barrier node
     * @param law its new law, null to remove the barrier node
     */
    public DCmdLogModifierBarrier(Document doc, DLogBarrierNode barrier, ELogBarrierLaw law) {
        this(doc);
        _log = barrier;
        _newVal = law;
    }

    /**
     * @param otherCmds commands already done that go with this one (may be null)
     */
    public void setOtherCmds(CmdArray otherCmds) {
        _otherCmds = otherCmds;
    }

    @Override
    public Logical getLogical() {
        return _log;
    }

    @Override
    public void setLogical(Logical log) {
        _log = log;
    }

    @Override
    public String getPropertyKey() {
        return _key;
    }

    @Override
    public void setPropertyKey(String propkey) {
        _key = propkey;
    }

    @Override
    public Object getNewProperty() {
        return _newVal;
    }

    @Override
    public void setNewProperty(Object p) {
        // Anything that is not a barrier law, null included, becomes null, which firstdo reads as
        // the removal of the barrier node.
        _newVal = p instanceof ELogBarrierLaw ? (ELogBarrierLaw) p : null;
    }

    @Override
    public String getXMLID() {
        return getClass().getName();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        // Both neighbours set means an insertion, whatever _log holds; only the other constructor
        // leaves them null.
        if (_left != null && _right != null) {
            ToolGraph left = _doc.getMediator().getGraph(_left);
            ToolGraph right = _doc.getMediator().getGraph(_right);
            // An empty cell left empty (no law), or neighbours without a graphic node, inserts
            // nothing.
            if (!(left instanceof ToolNode) || !(right instanceof ToolNode) || _newVal == null) {
                withoutEffect = true;
                return;
            }
            DCmdCreateBarrier cmd = new DCmdCreateBarrier(_doc, (ToolNode) left, (ToolNode) right, _newVal);
            // Each sub-command is done at once and kept in _cmds, so undo and redo replay exactly
            // what was done here.
            cmd.firstdo();
            _cmds.add(cmd);
        } else if (_log instanceof DLogBarrierNode) {
            DLogBarrierNode node = (DLogBarrierNode) _log;
            if (_newVal == null) {
                ToolGraph tg = _doc.getMediator().getGraph(node);
                if (!(tg instanceof DToolBarrier)) {
                    withoutEffect = true;
                    return;
                }
                DCmdRemoveBarrier cmd = new DCmdRemoveBarrier(_doc, (DToolBarrier) tg);
                cmd.firstdo();
                _cmds.add(cmd);
            } else if (node.getBarrierLaw() != _newVal) {
                CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, node,
                        DLogBarrierNode.PROP_BARRIER_INTERN, _newVal);
                cmd.firstdo();
                _cmds.add(cmd);
                ToolGraph tg = _doc.getMediator().getGraph(node);
                if (tg != null) {
                    // The graphic shows the law, so its resources are rebuilt after the change.
                    tg.updateRessources(null);
                }
            }
        }
        // The command still counts as done when only the attached commands had an effect, so their
        // undo stays reachable.
        withoutEffect = _cmds.noEffect() && (_otherCmds == null || _otherCmds.noEffect());
        refresh();
    }

    @Override
    public void undo() {
        // Undo in reverse order of doing: this command's work first, then the attached commands
        // that were done before it.
        _cmds.undo();
        if (_otherCmds != null) {
            _otherCmds.undo();
        }
        refresh();
    }

    @Override
    public void redo() {
        // Redo in the order of doing: the attached commands (the new law) come back before the
        // barrier that uses them.
        if (_otherCmds != null) {
            _otherCmds.redo();
        }
        _cmds.redo();
        refresh();
    }

    @Override
    public DCmdLogModifierBarrier clone() {
        // The clone gets the parameters only; its done commands start empty and no attached
        // commands are set.
        DCmdLogModifierBarrier clone = new DCmdLogModifierBarrier(_doc);
        clone._log = _log;
        clone._key = _key;
        clone._newVal = _newVal;
        clone._left = _left;
        clone._right = _right;
        return clone;
    }
}
