/*
 * Overwrites a case analysis stored in the result bank with the content of another one, as an
 * undoable command. firstdo keeps a clone of the bank entry in _oldCA and then runs redo; redo and
 * undo each clear the entry's files, results and connection map and copy in either the new content
 * or the saved clone. The entry keeps its own CA type through both, and every change notifies the
 * bank and marks the document modified.
 */
package Computation;

import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.Component;

public class CmdSaveCaseAnalysis extends Command
{
    private Component _parent;
    private CaseAnalysis _newCA;
    private CaseAnalysis _oldCA;
    private CaseAnalysis _currentCAInBank;

    public CmdSaveCaseAnalysis(Document doc, Component parent, CaseAnalysis ca, CaseAnalysis dest)
    {
        super(doc);
        _parent = parent;
        _newCA = ca;
        _currentCAInBank = dest;
    }

    @Override
    public void firstdo()
    {
        if (_currentCAInBank == null)
        {
            assert false;
            CvtOptionPane.showMessageDialog(_parent, ResCvt.getString("GLOBAL_ERROR"));
            withoutEffect = true;
            return;
        }
        // Saving a case analysis onto itself leaves nothing to copy; the bank is only told the
        // node changed and the command is flagged as having no effect.
        if (_newCA == _currentCAInBank)
        {
            ResultBank bank = _doc.getResultBank();
            bank.fireChangeBankNode(_currentCAInBank);
            withoutEffect = true;
            return;
        }
        // The snapshot is taken once, before the first overwrite, and undo restores from it every
        // time.
        _oldCA = _currentCAInBank.clone();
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
        ResultBank bank = _doc.getResultBank();
        // The CA type is read before clearing and written back after copy, so copying from another
        // case analysis never changes the bank entry's type.
        String caType = _currentCAInBank.getCAType();
        
        _currentCAInBank.clearFiles();
        _currentCAInBank.clearResults(); 
        
        _currentCAInBank.clearConnectionMap();
        
        _currentCAInBank.copy(_newCA); 
        
        _currentCAInBank.setCAType(caType);
        
        bank.fireChangeBankNode(_currentCAInBank);
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        ResultBank bank = _doc.getResultBank();
        String caType = _currentCAInBank.getCAType();
        
        _currentCAInBank.clearFiles();
        _currentCAInBank.clearResults();
        
        _currentCAInBank.clearConnectionMap();

        _currentCAInBank.copy(_oldCA);
        
        _currentCAInBank.setCAType(caType);
        
        bank.fireChangeBankNode(_currentCAInBank);
        _doc.setModified(true);
    }

}
