package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes a node (case analysis or directory, with all it holds) from the result bank. The bank
 * itself and the default case analyses can't be removed. When the removed node holds the case
 * displayed in the mesh, the default case is displayed instead.
 */
public class CmdRemoveBankObject extends Command
{
    private final BankNode _node;
    private BankNode _parent;
    private int _idx = -1;
    private CaseAnalysis _oldDisplayed;
    private boolean _displayedRemoved = false;

    public CmdRemoveBankObject(Document doc, BankNode node)
    {
        super(doc);
        _node = node;
    }

    public BankNode getNode()
    {
        return _node;
    }

    /** @return the removed case analysis, null when the node is a directory */
    public CaseAnalysis getCaseAnalysis()
    {
        return _node instanceof CaseAnalysis ? (CaseAnalysis) _node : null;
    }

    @Override
    public void firstdo()
    {
        ResultBank bank = _doc.getResultBank();
        // The bank and its root directories can never be removed.
        if (_node == null || bank == null || _node == bank || _node.getObjectType() == BankNode.TYPE_DIR_BANK_ROOT)
        {
            withoutEffect = true;
            return;
        }
        _parent = _node.getParent();
        // A node without a parent, or not listed by its parent, is not in the bank: the command
        // has no effect.
        if (_parent == null)
        {
            withoutEffect = true;
            return;
        }
        _idx = _parent.getIndex(_node);
        if (_idx < 0)
        {
            withoutEffect = true;
            return;
        }
        // The default cases of the bank stay.
        List<CaseAnalysis> cases = new ArrayList<CaseAnalysis>();
        // All the cases under the node, at any depth; a single default case among them stops the
        // whole removal.
        _node.fillAllCA_Rec(cases);
        for (CaseAnalysis ca : cases)
        {
            if (bank.isDefault(ca))
            {
                withoutEffect = true;
                return;
            }
        }
        // The displayed case is recorded before redo, so undo can display it again.
        _oldDisplayed = bank.isDisplayedCaseDefined() ? bank.getDisplayedCase() : null;
        // Only a displayed case under the removed node is replaced.
        _displayedRemoved = _oldDisplayed != null && cases.contains(_oldDisplayed);
        redo();
    }

    @Override
    public void redo()
    {
        ResultBank bank = _doc.getResultBank();
        // The index is looked up again, since positions may have changed since firstdo; a node
        // already gone is left alone.
        int idx = _parent.getIndex(_node);
        if (idx < 0)
            return;
        // The displayed case is changed while its path can still be read.
        if (_displayedRemoved)
            bank.setCaseToDisplay(bank.getDefaultCaseAnalysis());
        _parent.removeChild(idx);
        bank.fireRemoveBankNode(_node, _parent);
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        ResultBank bank = _doc.getResultBank();
        // A node already back in its parent is not added twice.
        if (_parent.getIndex(_node) >= 0)
            return;
        // The old index is clamped to the present children: an old index of 4 with 2 children
        // gives 2.
        int idx = Math.min(Math.max(_idx, 0), _parent.getChildCount());
        _node.setParent(_parent);
        _parent.addChild(_node, idx);
        bank.fireAddBankNode(_node, _parent);
        // The displayed case is set back only once its node is in the tree again.
        if (_displayedRemoved)
            bank.setCaseToDisplay(_oldDisplayed);
        _doc.setModified(true);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }
}
