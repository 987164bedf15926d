package Computation.Bank;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;

/**
 *   Commande that duplicates the selected case analysis
 * @see Command
 */
public class CmdDuplicateBankNode extends Command
{
	private BankNode _bankNode;
	private BankNode _newBankNode;	
	private CmdArray _cmds;
	private BankTree _tree;
	private String _newName;

	/**
	 *   Creates a new command with a receiver and the case to copy
	 *  The name of copy is generated when the command is done.
	 * @param doc document containing the new case analysis
	 * @param banknode node to be copied
	 * @param tree the bank tree
	 */
	public CmdDuplicateBankNode(Document doc, BankNode banknode, BankTree tree)
	{
		super(doc);
		_bankNode = banknode;
		_tree = tree;
		_cmds=new CmdArray(doc);
                _newName = null;
	}
        
	/**
	 *   Creates a new command with a receiver and the case to copy
	 * @param doc document containing the new case analysis
	 * @param banknode node to be copied
	 * @param newName the name of the new bank node
	 */
	public CmdDuplicateBankNode(Document doc, BankNode banknode, String newName)
	{
		super(doc);
		_bankNode = banknode;
		_tree = null;
		_cmds = new CmdArray(doc);
                _newName = newName;
	}
	

	@Override
	public void firstdo()
	{
		// An unloaded case is loaded first, through a modal box, so the clone copies its contents.
		// _tree is null when the name-taking constructor was used.
		if( (_bankNode instanceof CaseAnalysis) && !((CaseAnalysis)_bankNode).isLoaded())
		{
			LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(getDoc(),(CaseAnalysis)_bankNode,_tree);
			box.DoModal();
		}

                // A name given to the second constructor is used as is, without the blank check
                // below; only a null name is generated.
                if (_newName==null)
                {
                    _newName=ResultBank.generateNewName(_doc.getResultBank(), _bankNode);
                    // A null or blank generated name ends the command without effect. Nothing is
                    // cloned, though the case may already have been loaded.
                    if (_newName==null || _newName.trim().length()==0)
                    {
                        withoutEffect=true;
                        return;
                    }
                }

				
                BankNode parent=_bankNode.getParent();
                // A node with no parent gets the result bank itself as the parent of its copy.
                if (parent==null) parent=_doc.getResultBank();

                _newBankNode=_bankNode.clone();
                _newBankNode.setName(_newName);
                _newBankNode.setParent(parent);
                
		// adding the new case
                Document doc=getDoc();
		// The add is always kept in _cmds, even if it had no effect, so undo and redo replay it.
		CmdAddBankObject cmd = new CmdAddBankObject(doc, _newBankNode, parent, -1);
		cmd.firstdo();
		_cmds.add(cmd);
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
        
    	public BankNode getDuplicate() { return _newBankNode; }
}
