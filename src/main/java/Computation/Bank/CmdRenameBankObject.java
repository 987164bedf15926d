/*
 * Undoable rename of a bank node: firstdo records the node's displayed name, takes the given new
 * name or lets ResultBank.chooseNewName pick one, then applies it. Redo and undo set the new or
 * old name, fire a bank change for the node and mark the document modified.
 */
package Computation.Bank;

import Cvt.Cmd.Command;
import Cvt.Document;

/**
 *  Prepares the renaming of <code>BankNode</code>
 * @see BankNode#setName
 */
public class CmdRenameBankObject extends Command
{
    private String _newName;
    private String _oldName;
    private final BankNode _node;

    public  CmdRenameBankObject(Document doc, BankNode node) { super(doc); _node=node; }
    public  CmdRenameBankObject(Document doc, BankNode node, String newName) {super(doc); _node=node; _newName=newName; }

    @Override
    public void firstdo()
    {
        _oldName = _node.getDisplayedName();
        ResultBank bank=_doc.getResultBank();
        if (_newName==null) _newName = ResultBank.chooseNewName(bank, _oldName);
        // A null or blank name, such as "  ", ends the command with no effect.
        if (_newName==null || _newName.trim().length()==0)
        {
            withoutEffect=true;
            return;
        }
        redo();
    }

    @Override
    public boolean isUndoable() { return true; }

    @Override
    public void redo()
    {
        _node.setName(_newName);
        _doc.getResultBank().fireChangeBankNode(_node);
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        _node.setName(_oldName);
        _doc.getResultBank().fireChangeBankNode(_node);
        _doc.setModified(true);
    }
}
