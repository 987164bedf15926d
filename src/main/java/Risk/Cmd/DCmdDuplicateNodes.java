/*
 * For each selected state or barrier graphic whose logical is a LogNodeWithDelegate, clones the
 * graphic, creates the clone shifted by OFFSET on both axes, copies the state options and points
 * the clone's delegate property at the original's delegate, so the copy shows the same data. An
 * identity map from original to copy then drives the copying of links whose two ends were both
 * duplicated. Every sub-command goes into one command array that undo and redo replay, and the new
 * graphics are kept for selection and refresh.
 */
package Risk.Cmd;

import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolLink;
import Risk.Doc.DToolState;
import Risk.Doc.LogNodeWithDelegate;

import Util.Bean.CvtBool;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Duplicates the selected states and barriers of a risk model: each copy is a new node showing
 * the same state (or the same barrier law) as the original, so the copies share their data with
 * the originals. The links between two selected nodes are copied between the copies, with their
 * options. The copies are placed a little lower and more to the right, and selected.
 */
public class DCmdDuplicateNodes extends AbstractContextualCommand {

    /** Offset of the copies */
    private static final double OFFSET = 20;

    /**
     * Sub-commands in the order they were done; undo and redo replay them through this array.
     */
    private final CmdArray _cmds;
    /**
     * Every new node and link graphic, in creation order; select and redo walk this list.
     */
    private final List<ToolGraph> _created = new ArrayList<ToolGraph>();

    public DCmdDuplicateNodes(Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        populateGraphListIfEmpty();
        // Lookups match the very graphic object, not an equal one, so each original maps to
        // exactly its own copy.
        Map<ToolNode, ToolNode> copies = new IdentityHashMap<ToolNode, ToolNode>();
        for (ToolGraph tg : _graphsList) {
            // Selected links and other graphics are not cloned here; links come only from the
            // second loop.
            if (!(tg instanceof DToolState) && !(tg instanceof DToolBarrier)) {
                continue;
            }
            Logical log = _doc.getMediator().getLogical(tg);
            if (!(log instanceof LogNodeWithDelegate)) {
                continue;
            }
            LogNodeWithDelegate node = (LogNodeWithDelegate) log;
            Page page = tg.getParentPage();
            ToolNode copy = (ToolNode) tg.clone();
            copy.setParentDoc(_doc);
            copy.setParentPage(page);
            // The copy keeps the original's look and is moved down and right, e.g. an original at
            // (100, 50) gives a copy at (120, 70).
            copy.setCoord(((ToolNode) tg).getX() + OFFSET, ((ToolNode) tg).getY() + OFFSET);
            CmdCreateNode cmdNode = new CmdCreateNode(_doc, copy);
            cmdNode.setCurrentPage(page);
            cmdNode.firstdo();
            // A node that could not be created is left out of the map, so none of its links are
            // copied either.
            if (cmdNode.noEffect()) {
                continue;
            }
            _cmds.add(cmdNode);
            Logical created = cmdNode.getCreatedLog();
            if (created instanceof DLogStateNode) {
                // the node options of a state node are on the node itself
                for (String prop : new String[] { DLogStateNode.PROP_TYPE, DLogStateNode.PROP_BEHAVIOR }) {
                    // Type and behavior, then k-of-n and CCE, are copied straight onto the new
                    // logical.
                    created.setProperty(prop, node.getProperty(prop));
                }
                created.setProperty(DLogStateNode.PROP_KOFN, node.getProperty(DLogStateNode.PROP_KOFN));
                created.setProperty(DLogStateNode.PROP_CCE, node.getProperty(DLogStateNode.PROP_CCE));
            }
            // The delegate property key comes from the original, so a state copy points at the
            // same state and a barrier copy at the same barrier law.
            if (created instanceof LogNodeWithDelegate && node.getLogDelegate() != null) {
                CmdLogModifierFormatLogical cmdDeleg = new CmdLogModifierFormatLogical(_doc, created,
                        node.getLogDelegatePropKey(), node.getLogDelegate());
                cmdDeleg.firstdo();
                _cmds.add(cmdDeleg);
            }
            copy.updateRessources(null);
            // Only copies that were created are entered, which the link loop relies on to find
            // both ends.
            copies.put((ToolNode) tg, copy);
            _created.add(copy);
        }
        // the links between two duplicated nodes
        for (Map.Entry<ToolNode, ToolNode> entry : copies.entrySet()) {
            // An original's outgoing link is copied only when its destination was copied too, e.g.
            // with A and B selected and links A→B and A→C, only A'→B' is made.
            for (ToolLink link : entry.getKey().getOutGoingLinks()) {
                ToolNode dst = copies.get(link.getDestination());
                if (dst == null) {
                    continue;
                }
                copyLink(link, entry.getValue(), dst);
            }
        }
        // With nothing created, the command stops before selecting, marking the document modified
        // or refreshing.
        if (_created.isEmpty()) {
            withoutEffect = true;
            return;
        }
        select();
        _doc.setModified(true);
        refresh();
    }

    /**
     * Builds a new link between the two copies on the source copy's page; if its creation has no
     * effect, nothing more is recorded for it.
     */
    private void copyLink(ToolLink link, ToolNode src, ToolNode dst) {
        Page page = src.getParentPage();
        DToolLink copy = new DToolLink();
        copy.setParentDoc(_doc);
        copy.setParentPage(page);
        copy.setConnectAndAttach(src, dst);
        copy.initialize();
        CmdCreateLink cmd = new CmdCreateLink(_doc, copy);
        cmd.setCurrentPage(page);
        cmd.firstdo();
        if (cmd.noEffect()) {
            return;
        }
        _cmds.add(cmd);
        _created.add(copy);
        Logical old = _doc.getMediator().getLogical(link);
        Logical log = _doc.getMediator().getLogical(copy);
        if (old == null || log == null) {
            return;
        }
        // Each option is set only when it is non-null and differs from the new link's own value; a
        // boolean is put in a fresh CvtBool rather than passing the original's object.
        for (String prop : new String[] { DLogLink.PROP_SUCCESS, DLogLink.PROP_NEGATE, "Desc" }) {
            Object value = old.getProperty(prop);
            if (value != null && !value.equals(log.getProperty(prop))) {
                CmdLogChgDataProperty<Object> cmdProp = new CmdLogChgDataProperty<Object>(_doc, log, prop,
                        value instanceof CvtBool ? new CvtBool(((CvtBool) value).Bool()) : value);
                cmdProp.firstdo();
                _cmds.add(cmdProp);
            }
        }
        // The probability is cloned, so the copied link gets its own formula object rather than
        // the original's.
        FormatLogicals proba = old.getFLProperty(DLogLink.PROP_PROBA);
        if (proba != null) {
            CmdLogModifierFormatLogical cmdProba = new CmdLogModifierFormatLogical(_doc, log, DLogLink.PROP_PROBA,
                    proba.clone());
            cmdProba.firstdo();
            _cmds.add(cmdProba);
        }
        copy.updateRessources(null);
    }

    private void select() {
        // The page selection is cleared first when a page is known, so only the copies end up
        // selected.
        if (_page != null) {
            _doc.getGraphicManager().clearPage(_page);
        }
        for (ToolGraph tg : _created) {
            _doc.getGraphicManager().setSelected(tg, true);
        }
    }

    @Override
    public void undo() {
        _cmds.undo();
        refresh();
    }

    @Override
    public void redo() {
        _cmds.redo();
        // Redo recreates the graphics, so their resources are refreshed and the copies selected
        // again as in firstdo.
        for (ToolGraph tg : _created) {
            tg.updateRessources(null);
        }
        select();
        refresh();
    }
}
