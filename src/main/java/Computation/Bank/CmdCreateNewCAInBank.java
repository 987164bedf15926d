package Computation.Bank;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;

import java.util.Date;

/** This class is used to command the creation of a new case analysis and all modifications in bank encountered */
public class CmdCreateNewCAInBank extends Command
{
    private CmdArray _cmds;
    private String _engineID;
    private CaseAnalysis _newCA;
    private String _caName;

    
    public CmdCreateNewCAInBank(Document doc, String engineID)
    {
        super(doc);
        _cmds = new CmdArray(doc);
        _engineID = engineID;
        // A null name makes firstdo generate one; setName can replace it beforehand.
        _caName = null;
    }
    
    /** Used to define the output name of the new case. By default it will be find itself an unused label (after a controled process to confirm it) 
     * @param caName The name
     */
    public void setName(String caName) { _caName= caName; }

    @Override
    public void firstdo()
    {
        ResultBank bank = _doc.getResultBank();
        
        // compute a name
        if (_caName==null)
        {
            // select the most recent case
            long   lastCompute=0;
            // The most recently computed non-default case is passed to generateNewName. It stays
            // null when no such case has a computing date.
            CaseAnalysis lastCA=null;
            for(CaseAnalysis ca:bank.getAllCases())
            {
                if (bank.isDefault(ca)) continue;
                Date lastComputing = ca.getLastComputing();
                // The comparison is strict, so on equal times the first case met is kept. Cases
                // with no computing date are skipped.
                if (lastComputing!=null && lastComputing.getTime()>lastCompute)
                {
                    lastCA = ca;
                    lastCompute = lastComputing.getTime();
                }
            }

            _caName = ResultBank.generateNewName( bank, lastCA);
        }
        
        // With no name, nothing is created and the command is marked without effect.
        if ( _caName==null) { withoutEffect=true; return;}

        // create the new cas
        EngineManager engine = ComputeManager.getEngine( _engineID);
        // The name given at creation is replaced by _caName on the next line.
        CaseAnalysis newCA = engine.createEmptyCaseAnalysis( "compute");
        newCA.setName( _caName);
            
        CmdAddBankObject add = new CmdAddBankObject(_doc, newCA, bank);
        // The add runs here and is kept in _cmds only if it had an effect. Otherwise the command
        // is marked without effect and _newCA stays null.
        add.firstdo();
        if ( add.noEffect()) { withoutEffect = true; return; }
        
        _cmds.add( add);
        _newCA = newCA;
    }
    
    public CaseAnalysis getCaseAnalysis() { return _newCA; }

    @Override
    public void undo() { _cmds.undo(); }
    @Override
    public void redo() { _cmds.redo(); }
    @Override
    public boolean isUndoable() { return true; }
}
