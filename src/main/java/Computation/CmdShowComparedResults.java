package Computation;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.BoxComputationCompared;

import Cvt.Cmd.Command;
import Cvt.Document;

import java.awt.Window;
import java.util.List;
import java.util.Map;

/**
 * Base command that opens the box comparing the results of several case analyses, possibly of
 * several documents; the box is built by the subclass. It changes nothing and so is not undoable.
 *
 * @param <CA> type of the compared case analyses
 */
public abstract class CmdShowComparedResults<CA extends CaseAnalysis> extends Command
{
    /** The compared case analyses, by document. */
    protected final Map<Document, List<CA>> _caseAnalysis;
    protected final Window _parent;
    /**
     * Non-modal by default: firstdo returns as soon as the box is shown.
     */
    private boolean _doModal = false;

    public CmdShowComparedResults(Window parent, Document doc, Map<Document, List<CA>> caseAnalysis)
    {
        super(doc);
        _parent = parent;
        // The map is kept as given, not copied.
        _caseAnalysis = caseAnalysis;
    }

    public void setModal(boolean doModal)
    {
        _doModal = doModal;
    }

    @Override
    public void firstdo()
    {
        BoxComputationCompared dlg = createBox();
        // A subclass that builds no box leaves the command without effect.
        if (dlg == null)
        {
            withoutEffect = true;
            return;
        }
        // Placed relative to the other open boxes of this class.
        dlg.setLocationRelativeToOthers(BoxComputationCompared.class);
        // Modal display blocks until the dialog closes; otherwise firstdo returns at once.
        if (_doModal)
            dlg.DoModal();
        else
            dlg.DoVisible();
    }

    protected abstract BoxComputationCompared createBox();

    /**
     * Nothing to undo or redo: the command changes nothing and isUndoable returns false.
     */
    @Override
    public void undo()
    {
    }

    @Override
    public void redo()
    {
    }

    @Override
    public boolean isUndoable()
    {
        return false;
    }
}
