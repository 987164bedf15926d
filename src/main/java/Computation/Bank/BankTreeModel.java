package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Document;

import java.awt.EventQueue;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model of a result bank: its root is the ResultBank of a document (none without document),
 * and it follows the changes of the bank (added, removed and changed nodes, displayed case) as a
 * bank listener. The events of the bank may come from compute threads; the tree is told of them
 * on the event dispatch thread.
 */
public class BankTreeModel extends DefaultTreeModel implements BankListenner
{
    private static final long serialVersionUID = 1L;

    /** The bank shown, null without document. */
    private ResultBank _bank;

    /**
     * Empty model; refreshDoc gives it the bank of a document.
     */
    public BankTreeModel()
    {
        // No root until a bank is set.
        super(null);
    }

    /**
     * Model of the bank given.
     */
    public BankTreeModel(ResultBank bank)
    {
        super(null);
        setBank(bank);
    }

    /**
     * Shows the bank of another document, or nothing when doc is null.
     */
    public void refreshDoc(Document doc)
    {
        setBank(doc == null ? null : doc.getResultBank());
    }

    /** @return the bank shown, null without document */
    public ResultBank getBank()
    {
        return _bank;
    }

    private void setBank(ResultBank bank)
    {
        // With the same bank, the listener stays registered once and the tree is only reloaded.
        if (_bank == bank)
        {
            reload();
            return;
        }
        // The listener moves from the old bank to the new one, so the old bank stops notifying
        // this model.
        if (_bank != null)
            _bank.removeListenner(this);
        _bank = bank;
        if (_bank != null)
            _bank.addListenner(this);
        // A null bank gives an empty tree.
        setRoot(_bank);
    }

    // ----------------------------------------------------------------------------------------
    // BankListenner
    // ----------------------------------------------------------------------------------------

    @Override
    public void addBankNode(final BankNode parent, final BankNode child)
    {
        // Bank events may come from compute threads; the tree is changed only on the event
        // dispatch thread.
        runOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                structureChanged(parent);
            }
        });
    }

    @Override
    public void removeBankNode(final BankNode parent, final BankNode child)
    {
        // The node is already out of its parent (or about to be, when the whole bank is cleared):
        // the branch of the parent is built again.
        runOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                structureChanged(parent);
            }
        });
    }

    @Override
    public void changeBankNode(final BankNode node)
    {
        runOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The checks run on the event thread, because the bank may have changed since the
                // event; a node removed meanwhile is not repainted.
                if (node == null || getRoot() == null)
                    return;
                if (node == getRoot() || isInTree(node))
                    nodeChanged(node);
            }
        });
    }

    @Override
    public void changeDefaultDisplayedCase(final CaseAnalysis oldCa, final CaseAnalysis ca)
    {
        runOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both the old and the new displayed case are repainted, so the mark of the
                // displayed case moves.
                if (oldCa != null && isInTree(oldCa))
                    nodeChanged(oldCa);
                if (ca != null && isInTree(ca))
                    nodeChanged(ca);
            }
        });
    }

    /**
     * Rebuilds the branch of a node (the whole tree for the root or an unknown node).
     */
    private void structureChanged(BankNode node)
    {
        if (getRoot() == null)
            return;
        // A node that can no longer be reached from the root reloads the whole tree rather than
        // just its branch.
        if (node == null || node == getRoot() || !isInTree(node))
            reload();
        else
            nodeStructureChanged(node);
    }

    /** @return true when the node is reached from the root of this model */
    private boolean isInTree(TreeNode node)
    {
        // Climbs the parents up to the root; a null parent before the root means the node is out
        // of the tree.
        TreeNode parent = node;
        while (parent != null)
        {
            if (parent == getRoot())
                return true;
            TreeNode up = parent.getParent();
            // A node whose parent no longer lists it is out of the tree.
            if (up != null && up.getIndex(parent) < 0)
                return false;
            parent = up;
        }
        return false;
    }

    private static void runOnEventThread(Runnable r)
    {
        // On the event thread the change runs at once; from other threads it is queued, and the
        // queue keeps the order of the events.
        if (EventQueue.isDispatchThread())
            r.run();
        else
            EventQueue.invokeLater(r);
    }
}
