package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Adds a node (case analysis or directory) to the result bank of a document, under a parent
 * directory. A node that was already in the bank is moved; undo puts it back where it was.
 */
public class CmdAddBankObject extends Command
{
    private final BankNode _node;
    private BankNode _parent;
    private final int _idx;

    /** Where the node was before the command. */
    private BankNode _oldParent;
    private int _oldIdx = -1;

    /**
     * Adds the node at the end of the parent.
     * @param parent parent directory; null for the bank itself
     */
    public CmdAddBankObject(Document doc, BankNode node, BankNode parent)
    {
        this(doc, node, parent, -1);
    }

    /**
     * @param parent parent directory; null for the bank itself
     * @param idx position in the parent; -1 for the end
     */
    public CmdAddBankObject(Document doc, BankNode node, BankNode parent, int idx)
    {
        super(doc);
        _node = node;
        _parent = parent;
        _idx = idx;
    }

    public BankNode getNode()
    {
        return _node;
    }

    @Override
    public void firstdo()
    {
        ResultBank bank = _doc.getResultBank();
        // The bank itself can't be added to itself.
        if (_node == null || bank == null || _node == bank)
        {
            withoutEffect = true;
            return;
        }
        if (_parent == null)
            _parent = bank;
        // A node can't be put under itself or under one of its children.
        BankNode up = _parent;
        // For example, moving D under its child E: climbing from E reaches D, so the command has
        // no effect.
        while (up != null)
        {
            if (up == _node)
            {
                withoutEffect = true;
                return;
            }
            up = up.getParent();
        }
        // The old place is recorded for undo; a parent that no longer lists the node counts as
        // none.
        _oldParent = _node.getParent();
        if (_oldParent != null)
        {
            _oldIdx = _oldParent.getIndex(_node);
            if (_oldIdx < 0)
                _oldParent = null;
        }
        redo();
    }

    @Override
    public void redo()
    {
        ResultBank bank = _doc.getResultBank();
        // The node leaves its old parent first, so a node moved within its own parent is never
        // listed twice.
        detach(bank, _oldParent, _oldIdx);
        int idx = _idx;
        // An index out of range appends: idx 7 with 3 children gives 3.
        if (idx < 0 || idx > _parent.getChildCount())
            idx = _parent.getChildCount();
        _node.setParent(_parent);
        _parent.addChild(_node, idx);
        bank.fireAddBankNode(_node, _parent);
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        ResultBank bank = _doc.getResultBank();
        // detach looks the index up again, since the position may have changed since redo.
        detach(bank, _parent, _parent.getIndex(_node));
        _node.setParent(_oldParent);
        // A node that had no parent before is left detached.
        if (_oldParent != null)
        {
            // The old index is clamped to the present children: an old index of 5 with 3 children
            // gives 3.
            int idx = Math.min(Math.max(_oldIdx, 0), _oldParent.getChildCount());
            _oldParent.addChild(_node, idx);
            bank.fireAddBankNode(_node, _oldParent);
        }
        _doc.setModified(true);
    }

    /** Takes the node out of a parent, if it is there. */
    private void detach(ResultBank bank, BankNode parent, int idx)
    {
        if (parent == null)
            return;
        // The given index is only a hint: it is used only when the node is there, otherwise the
        // node is searched for.
        if (idx < 0 || idx >= parent.getChildCount() || parent.getChildAt(idx) != _node)
            idx = parent.getIndex(_node);
        if (idx < 0)
            return;
        parent.removeChild(idx);
        bank.fireRemoveBankNode(_node, parent);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /** @return the added case analysis, null when the node is a directory */
    public CaseAnalysis getCaseAnalysis()
    {
        return _node instanceof CaseAnalysis ? (CaseAnalysis) _node : null;
    }
}
