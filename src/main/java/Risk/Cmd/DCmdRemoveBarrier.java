/*
 * Removes a barrier node from its page through sub-commands kept in one command array, and
 * reconnects the path it interrupted. firstdo reads the single incoming and outgoing links before
 * deleting, since the deletion removes them, then deletes the barrier and, when a predecessor and
 * a distinct successor are not yet linked, creates a link between them with the success, negate
 * and probability options of the old incoming link. undo and redo replay that array, which only
 * firstdo fills.
 */
package Risk.Cmd;

import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.ContextualCommand;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolLink;

import java.util.List;

/**
 * Removes a barrier node and its links. When the barrier stood on a path (one incoming link and
 * one outgoing link), the path is joined again: its predecessor is linked to its successor, the new
 * link keeping the options of the incoming one. The barrier law stays in the data.
 */
public class DCmdRemoveBarrier extends AbstractContextualCommand implements ContextualCommand {

    /**
     * When null, firstdo has no effect.
     */
    private final DToolBarrier _tool;
    private final CmdArray _cmds;

    public DCmdRemoveBarrier(Document doc, DToolBarrier barrier) {
        super(doc);
        _tool = barrier;
        _cmds = new CmdArray(doc);
        if (barrier != null && barrier.getParentPage() != null) {
            _page = barrier.getParentPage();
        }
    }

    public DCmdRemoveBarrier(Document doc, DLogBarrierNode barrier) {
        // The graphic of the logical barrier is found through the mediator and cast to a barrier
        // graphic.
        this(doc, (DToolBarrier) doc.getMediator().getGraph(barrier));
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        if (_tool == null || _tool.getParentPage() == null) {
            withoutEffect = true;
            return;
        }
        Page page = _tool.getParentPage();
        List<ToolLink> ins = _tool.getArrivingLinks();
        List<ToolLink> outs = _tool.getOutGoingLinks();
        ToolNode prev = null;
        ToolNode next = null;
        Logical inLog = null;
        // Example: one link from A in and one to B out give prev A and next B; with two incoming
        // links, prev, next and inLog stay null, so no link is created.
        if (ins.size() == 1 && outs.size() == 1) {
            prev = ins.get(0).getSource();
            next = outs.get(0).getDestination();
            inLog = _doc.getMediator().getLogical(ins.get(0));
        }
        boolean success = inLog != null && inLog.getBoolProperty(DLogLink.PROP_SUCCESS);
        boolean negate = inLog != null && inLog.getBoolProperty(DLogLink.PROP_NEGATE);
        FormatLogicals proba = inLog == null ? null : inLog.getFLProperty(DLogLink.PROP_PROBA);

        _doc.getGraphicManager().clearPage(page);
        CmdClipboardDeleteTools cmdDel = new CmdClipboardDeleteTools(_doc, _tool);
        cmdDel.setCurrentPage(page);
        cmdDel.firstdo();
        // A deletion without effect records nothing and no link is created.
        if (cmdDel.noEffect()) {
            withoutEffect = true;
            return;
        }
        _cmds.add(cmdDel);

        // A self loop (prev equal to next) and an existing link from prev to next both skip the
        // new link, which avoids a duplicate.
        if (prev != null && next != null && prev != next && !isLinked(prev, next)) {
            DToolLink link = new DToolLink();
            link.setParentDoc(_doc);
            link.setParentPage(page);
            link.setConnectAndAttach(prev, next);
            link.initialize();
            CmdCreateLink cmdLink = new CmdCreateLink(_doc, link);
            cmdLink.setCurrentPage(page);
            cmdLink.firstdo();
            _cmds.add(cmdLink);
            Logical log = _doc.getMediator().getLogical(link);
            if (log != null) {
                // Success and negate are set directly on the new logical; the probability goes
                // through a command holding a clone of the old one.
                log.setProperty(DLogLink.PROP_SUCCESS, new Util.Bean.CvtBool(success));
                log.setProperty(DLogLink.PROP_NEGATE, new Util.Bean.CvtBool(negate));
                if (proba != null) {
                    CmdLogModifierFormatLogical cmdProba = new CmdLogModifierFormatLogical(_doc, log,
                            DLogLink.PROP_PROBA, proba.clone());
                    cmdProba.firstdo();
                    _cmds.add(cmdProba);
                }
                link.updateRessources(null);
            }
        }
        _doc.setModified(true);
        refresh();
    }

    private static boolean isLinked(ToolNode src, ToolNode dst) {
        // Only links leaving src are checked, so a link from dst back to src does not count.
        for (ToolLink link : src.getOutGoingLinks()) {
            if (link.getDestination() == dst) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void undo() {
        _cmds.undo();
        // The restored barrier's resources are updated before the repaint.
        _tool.updateRessources(null);
        refresh();
    }

    @Override
    public void redo() {
        _cmds.redo();
        refresh();
    }
}
