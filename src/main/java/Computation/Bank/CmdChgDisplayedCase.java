/*
 * Undoable command that switches the result bank's displayed case; firstdo saves the current one
 * before applying the new case, and undo restores it.
 */
package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;

/** This class changes the default case displayed in the mesh */
public class CmdChgDisplayedCase extends Command
{
    private CaseAnalysis _oldCase;
    private CaseAnalysis _newCase;

    public CmdChgDisplayedCase(Document doc, CaseAnalysis ca)
    {
        super(doc);
        _newCase = ca;
    }

    @Override
    public void firstdo()
    {
        // Captured once here, so later redo and undo calls swap between the same two cases.
        _oldCase = getDoc().getResultBank().getDisplayedCase();
        redo();
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void redo()
    {
        getDoc().getResultBank().setCaseToDisplay(_newCase);
    }

    @Override
    public void undo()
    {
        getDoc().getResultBank().setCaseToDisplay(_oldCase);
    }
}
