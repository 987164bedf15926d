/*
 * Flips one boolean option on each link among the command's graphs: the Success option when the
 * link leaves a barrier node, the Negate option otherwise. Each flip is a property command done at
 * once and kept in one command array, which undo and redo replay as a whole; the link graphics are
 * refreshed after every step so they show the new option.
 */
package Risk.Cmd;

import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;

import Util.Bean.CvtBool;

/**
 * Switches the type of the selected links: a link leaving a barrier goes from failure to success
 * or back ("Success"); a link leaving a state is negated or not ("Negate").
 */
public class DCmdChgLinkType extends AbstractContextualCommand {

    private final CmdArray _cmds;

    public DCmdChgLinkType(Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    @Override
    public void firstdo() {
        populateGraphListIfEmpty();
        for (ToolGraph tg : _graphsList) {
            Logical log = _doc.getMediator().getLogical(tg);
            if (!(log instanceof DLogLink)) {
                continue;
            }
            DLogLink link = (DLogLink) log;
            // Only one option changes per link: a link from a barrier with Success off gets
            // Success on, and its Negate stays as it was.
            String prop = link.getSrc() instanceof DLogBarrierNode ? DLogLink.PROP_SUCCESS : DLogLink.PROP_NEGATE;
            CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<CvtBool>(_doc, link, prop,
                    new CvtBool(!link.getBoolProperty(prop)));
            cmd.firstdo();
            _cmds.add(cmd);
            tg.updateRessources(null);
        }
        // The command counts as without effect when the array reports none, for example when no
        // link was among the graphs.
        withoutEffect = _cmds.noEffect();
        refresh();
    }

    @Override
    public void undo() {
        _cmds.undo();
        // The graph list kept from firstdo is reused, so undo and redo refresh the same link
        // graphics that were flipped.
        updateGraphs();
        refresh();
    }

    @Override
    public void redo() {
        _cmds.redo();
        updateGraphs();
        refresh();
    }

    private void updateGraphs() {
        for (ToolGraph tg : _graphsList) {
            tg.updateRessources(null);
        }
    }

    @Override
    public boolean isUndoable() {
        return true;
    }
}
