/*
 * Edits one link through a DPanelEditLink dialog: on OK the description, Success and Negate are
 * always written as property commands, and the probability only when its text changed, all
 * gathered in one command array that undo and redo replay. Each constructor finds the missing
 * graphic or logical through the document's mediator.
 */
package Risk.Cmd;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Risk.Box.DPanelEditLink;
import Risk.Doc.DLogLink;
import Risk.Res.ResRisk;

import Util.Bean.CvtBool;

/**
 * Edits a link of a risk model in a dialog: its description, its type (failure or success of the
 * barrier it leaves), its probability and its negation.
 */
public class DCmdEditLink extends Command {

    private final DLogLink _log;
    private final ToolGraph _graph;
    private final CmdArray _cmds;

    /**
     * @param doc the document
     * @param graph the graphic of the link
     */
    public DCmdEditLink(Document doc, ToolGraph graph) {
        super(doc);
        _graph = graph;
        // A graphic whose logical is not a DLogLink makes this cast throw; a null logical leaves
        // the link null, which firstdo treats as nothing to edit.
        _log = (DLogLink) doc.getMediator().getLogical(graph);
        _cmds = new CmdArray(doc);
    }

    /**
     * @param doc the document
     * @param log the link
     */
    public DCmdEditLink(Document doc, DLogLink log) {
        super(doc);
        _log = log;
        _graph = doc.getMediator().getGraph(log);
        _cmds = new CmdArray(doc);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        // Without a link the dialog is not opened.
        if (_log == null) {
            withoutEffect = true;
            return;
        }
        Appl appl = _doc.getAppl();
        DPanelEditLink panel = new DPanelEditLink();
        panel.init(_log);
        DefaultBoxDialogEx box = new DefaultBoxDialogEx(appl.getCurrentModal(), panel,
                ResRisk.getString("DLG_EDIT_LINK"));
        // Cancelling the dialog records no command and leaves the link unchanged.
        if (!box.DoModal()) {
            withoutEffect = true;
            return;
        }
        CmdLogChgDataProperty<String> cmdDesc = new CmdLogChgDataProperty<String>(_doc, _log, "Desc", panel._desc);
        cmdDesc.firstdo();
        _cmds.add(cmdDesc);
        CmdLogChgDataProperty<CvtBool> cmdSuccess = new CmdLogChgDataProperty<CvtBool>(_doc, _log,
                DLogLink.PROP_SUCCESS, new CvtBool(panel._success));
        cmdSuccess.firstdo();
        _cmds.add(cmdSuccess);
        CmdLogChgDataProperty<CvtBool> cmdNegate = new CmdLogChgDataProperty<CvtBool>(_doc, _log,
                DLogLink.PROP_NEGATE, new CvtBool(panel._negate));
        cmdNegate.firstdo();
        _cmds.add(cmdNegate);
        // A missing or blank probability becomes "1", and other text is trimmed, e.g. " 0.2 "
        // gives "0.2".
        String proba = panel._proba == null || panel._proba.trim().isEmpty() ? "1" : panel._proba.trim();
        FormatLogicals old = _log.getFLProperty(DLogLink.PROP_PROBA);
        // The new text is compared with the current formatted text; a link with no probability yet
        // always gets one.
        if (old == null || !proba.equals(old.getFormatedText())) {
            CmdLogModifierFormatLogical cmdProba = new CmdLogModifierFormatLogical(_doc, _log, DLogLink.PROP_PROBA,
                    new FormatLogicals(proba));
            cmdProba.firstdo();
            _cmds.add(cmdProba);
        }
        // The three property commands are always added, so whether anything changed is left to the
        // array's own check.
        withoutEffect = _cmds.noEffect();
        updateGraph();
    }

    /**
     * Refreshes the link graphic when there is one, then marks the document modified and refreshes
     * the view; undo and redo go through here too.
     */
    private void updateGraph() {
        if (_graph != null) {
            _graph.updateRessources(null);
        }
        _doc.setModified(true);
        refresh();
    }

    @Override
    public void undo() {
        _cmds.undo();
        updateGraph();
    }

    @Override
    public void redo() {
        _cmds.redo();
        updateGraph();
    }
}
