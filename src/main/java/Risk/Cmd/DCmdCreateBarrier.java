package Risk.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import ETree.Cmd.ECmdCreateBarrierLaw;
import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolLink;

import Util.Bean.CvtBool;

import java.awt.geom.Rectangle2D;

/**
 * Creates a barrier node of a risk model, in two ways:
 * <ul>
 * <li>from the tool bar: the graphic given is placed, and gets a new barrier law of the type and
 * mode of the tool;</li>
 * <li>between two nodes: the barrier node is inserted on the link from the left node to the right
 * node (the link is replaced by a link to the barrier, which keeps its options, and a link from
 * the barrier), with the barrier law given.</li>
 * </ul>
 */
public class DCmdCreateBarrier extends Command {

    private final CmdArray _cmds;
    private DToolBarrier _barrier;
    private ToolNode _left;
    private ToolNode _right;
    private ELogBarrierLaw _law;
    private ELogBarrierLaw.BarrierType _type;
    private BarrierMode _mode;
    private boolean _updateView = true;

    /**
     * Creation from the tool bar.
     *
     * @param doc the document
     * @param barrier the graphic to place (already at its place)
     * @param type the type of the new barrier law
     * @param mode the mode of the new barrier law
     */
    public DCmdCreateBarrier(Document doc, DToolBarrier barrier, ELogBarrierLaw.BarrierType type, BarrierMode mode) {
        super(doc);
        _cmds = new CmdArray(doc);
        _barrier = barrier;
        // A null type or mode falls back to an existing barrier in barrier mode.
        _type = type == null ? ELogBarrierLaw.BarrierType.EXISTING : type;
        _mode = mode == null ? BarrierMode.BARRIER : mode;
    }

    /**
     * Insertion between two nodes.
     *
     * @param doc the document
     * @param left the node before the barrier
     * @param right the node after the barrier
     * @param law the barrier law of the new node (null for a new law)
     */
    public DCmdCreateBarrier(Document doc, ToolNode left, ToolNode right, ELogBarrierLaw law) {
        super(doc);
        _cmds = new CmdArray(doc);
        _left = left;
        _right = right;
        _law = law;
        _type = law == null ? ELogBarrierLaw.BarrierType.EXISTING : law.getBarrierType();
        _mode = law == null ? BarrierMode.BARRIER : law.getBarrierMode();
        // The page is taken from the left node when it has one. Otherwise _page is left as it is.
        if (left != null && left.getParentPage() != null) {
            _page = left.getParentPage();
        }
    }

    /**
     * @param updateView true to refresh the view when the command is done
     */
    public void setupdateView(boolean updateView) {
        _updateView = updateView;
    }

    /**
     * @return the graphic of the created barrier node
     */
    public ToolNode getCreatedBarrier() {
        return _barrier;
    }

    /**
     * @return the created barrier node, null when the command failed
     */
    public DLogBarrierNode getCreatedLog() {
        return _barrier == null ? null : (DLogBarrierNode) _doc.getMediator().getLogical(_barrier);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        if (_left != null && _right != null) {
            insert();
        } else {
            createFromTool();
        }
        // Nothing recorded means no effect. This happens with no graphic, a failed node creation,
        // or a left node without a page.
        withoutEffect = _cmds.sizeOfCmds() == 0;
        if (!withoutEffect) {
            _doc.setModified(true);
            if (_updateView) {
                refresh();
            }
        }
    }

    private void createFromTool() {
        if (_barrier == null) {
            return;
        }
        CmdCreateNode cmdNode = new CmdCreateNode(_doc, _barrier);
        cmdNode.setCurrentPage(_page);
        cmdNode.firstdo();
        // A failed node creation records nothing, and no law is created for the node.
        if (cmdNode.noEffect()) {
            return;
        }
        _cmds.add(cmdNode);
        giveLaw((DLogBarrierNode) cmdNode.getCreatedLog());
    }

    /**
     * Gives the barrier node its law: the one given, or a new one of the type and mode asked.
     */
    private void giveLaw(DLogBarrierNode node) {
        ELogBarrierLaw law = _law;
        if (law == null) {
            // With no law given, a new law is made in the asked mode. Its type is set afterwards
            // through its own recorded command, and only when it differs from _type.
            ECmdCreateBarrierLaw cmdLaw = new ECmdCreateBarrierLaw(_doc, _mode);
            cmdLaw.setOptionKey(DToolBarrier.OPTION_KEY);
            cmdLaw.firstdo();
            // If the law cannot be created, the node stays without a law, but its creation remains
            // recorded.
            if (cmdLaw.noEffect()) {
                return;
            }
            _cmds.add(cmdLaw);
            law = cmdLaw.getCreatedLog();
            if (law.getBarrierType() != _type) {
                CmdLogChgDataProperty<ELogBarrierLaw.BarrierType> cmdType = new CmdLogChgDataProperty<ELogBarrierLaw.BarrierType>(
                        _doc, law, ELogBarrierLaw.PROP_TYPE, _type);
                cmdType.firstdo();
                _cmds.add(cmdType);
            }
        }
        if (node != null) {
            CmdLogModifierFormatLogical cmdLink = new CmdLogModifierFormatLogical(_doc, node,
                    DLogBarrierNode.PROP_BARRIER_INTERN, law);
            cmdLink.firstdo();
            _cmds.add(cmdLink);
        }
    }

    private void insert() {
        Page page = _left.getParentPage();
        if (page == null) {
            return;
        }
        // the link replaced, whose options go to the link before the barrier
        ToolLink old = null;
        // Only the first link from left to right is replaced. With no such link, the barrier is
        // still inserted and both new links keep their default options.
        for (ToolLink link : _left.getOutGoingLinks()) {
            if (link.getDestination() == _right) {
                old = link;
                break;
            }
        }
        // The options are read before the delete command below removes the old link.
        Logical oldLog = old == null ? null : _doc.getMediator().getLogical(old);
        boolean success = oldLog != null && oldLog.getBoolProperty(DLogLink.PROP_SUCCESS);
        boolean negate = oldLog != null && oldLog.getBoolProperty(DLogLink.PROP_NEGATE);
        FormatLogicals proba = oldLog == null ? null : oldLog.getFLProperty(DLogLink.PROP_PROBA);
        if (old != null) {
            CmdClipboardDeleteTools cmdDel = new CmdClipboardDeleteTools(_doc, old);
            cmdDel.setCurrentPage(page);
            cmdDel.firstdo();
            _cmds.add(cmdDel);
        }

        // the barrier, half way
        _barrier = new DToolBarrier(_mode);
        _barrier.setParentDoc(_doc);
        _barrier.setParentPage(page);
        // x is half way between the right edge of the left node and the left edge of the right
        // node, and y between their centres. For example, maxX 100 and x 200 give 150, and centres
        // 40 and 80 give 60.
        Rectangle2D l = _left.getAlignBounds();
        Rectangle2D r = _right.getAlignBounds();
        _barrier.setCoord((l.getMaxX() + r.getX()) / 2.0, (l.getCenterY() + r.getCenterY()) / 2.0);
        CmdCreateNode cmdNode = new CmdCreateNode(_doc, _barrier);
        cmdNode.setCurrentPage(page);
        cmdNode.firstdo();
        _cmds.add(cmdNode);
        giveLaw((DLogBarrierNode) cmdNode.getCreatedLog());
        // The graphic is refreshed once the law is attached, since it shows the barrier law.
        _barrier.updateRessources(null);

        Logical before = createLink(page, _left, _barrier);
        createLink(page, _barrier, _right);
        // The old options go to the link into the barrier only; the link out of the barrier keeps
        // the defaults. The probability is cloned so the new link does not share it with the
        // deleted one.
        if (before != null && oldLog != null) {
            setOption(before, DLogLink.PROP_SUCCESS, success);
            setOption(before, DLogLink.PROP_NEGATE, negate);
            if (proba != null) {
                CmdLogModifierFormatLogical cmdProba = new CmdLogModifierFormatLogical(_doc, before,
                        DLogLink.PROP_PROBA, proba.clone());
                cmdProba.firstdo();
                _cmds.add(cmdProba);
            }
        }
    }

    private void setOption(Logical link, String prop, boolean value) {
        // A command is recorded only when the value actually changes.
        if (link.getBoolProperty(prop) == value) {
            return;
        }
        CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<CvtBool>(_doc, link, prop, new CvtBool(value));
        cmd.firstdo();
        _cmds.add(cmd);
    }

    private Logical createLink(Page page, ToolNode src, ToolNode dst) {
        DToolLink link = new DToolLink();
        link.setParentDoc(_doc);
        link.setParentPage(page);
        link.setConnectAndAttach(src, dst);
        link.initialize();
        CmdCreateLink cmd = new CmdCreateLink(_doc, link);
        cmd.setCurrentPage(page);
        cmd.firstdo();
        _cmds.add(cmd);
        return _doc.getMediator().getLogical(link);
    }

    @Override
    public void undo() {
        _cmds.undo();
        if (_updateView) {
            refresh();
        }
    }

    @Override
    public void redo() {
        _cmds.redo();
        // After redo, the barrier graphic is brought up to date with its restored law.
        if (_barrier != null) {
            _barrier.updateRessources(null);
        }
        if (_updateView) {
            refresh();
        }
    }
}
