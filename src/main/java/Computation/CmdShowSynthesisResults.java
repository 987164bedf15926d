/*
 * Base for commands that open a synthesis results dialog for one case analysis, the dialog itself
 * being built by a subclass through createBox. The case analysis is either passed in or taken as
 * the result bank's default one. setModal, called before firstdo, chooses between a blocking and a
 * non-blocking dialog. The command changes no data, so it reports itself as not undoable and its
 * undo and redo do nothing.
 */
package Computation;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.BoxComputationSynth;

import Cvt.Cmd.Command;
import Cvt.Document;

import java.awt.Window;

public abstract class CmdShowSynthesisResults extends Command
{
    protected final CaseAnalysis _ca;
    protected final Window _parent;
    /**
     * Defaults to false, so firstdo shows the dialog non-modally unless setModal(true) was called
     * first.
     */
    private boolean _doModal;

    public CmdShowSynthesisResults(Window parent, Document doc, CaseAnalysis ca)
    {
        super(doc);
        _parent = parent;
        _ca = ca;
    }

    public CmdShowSynthesisResults(Window parent, Document doc)
    {
        super(doc);
        _parent = parent;
        _ca = doc.getResultBank().getDefaultCaseAnalysis();
    }

    public void setModal(boolean doModal)
    {
        _doModal = doModal;
    }

    @Override
    public void firstdo()
    {
        BoxComputationSynth dlg = createBox();
        dlg.setLocationRelativeToOthers(BoxComputationSynth.class);
        if (_doModal)
            dlg.DoModal();
        else
            dlg.DoVisible();
    }

    protected abstract BoxComputationSynth createBox();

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
