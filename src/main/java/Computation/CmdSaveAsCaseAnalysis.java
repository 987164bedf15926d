/*
 * Lets the user pick a place in the result bank for a case analysis, then either overwrites an
 * existing case analysis or adds a renamed clone under the chosen node. firstdo shows a modal tree
 * dialog built over the document's result bank, and the selected node's object type decides which
 * branch runs. The inner command that performs the save is kept in _saveCmd, so undo and redo
 * simply forward to it. The dialog accepts only one selected node and a non-blank name that no
 * case analysis in the chosen folder already uses.
 */
package Computation;

import Computation.Bank.BankNode;
import Computation.Bank.BankTree;
import Computation.Bank.BankTreeModel;
import Computation.Bank.CmdAddBankObject;
import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Cmd.Command;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CmdSaveAsCaseAnalysis extends Command
{
    private Window _parent;
    private CaseAnalysis _ca;
    /**
     * Inner command that did the real work, either a CmdSaveCaseAnalysis or a CmdAddBankObject;
     * stays null when firstdo ended without effect, which turns undo and redo into no-ops.
     */
    private Command _saveCmd;

    public CmdSaveAsCaseAnalysis(Document doc, Window parent, CaseAnalysis ca)
    {
        super(doc);
        _parent = parent;
        _ca = ca;
    }

    @Override
    public void firstdo()
    {
        BankNodeNodeSelectionBox selectBox = new BankNodeNodeSelectionBox(
                _doc.getResultBank(), _doc.getAppl(), _parent);
        // A false result from DoModal means the dialog was not confirmed, so nothing is saved and
        // the command is flagged as having no effect.
        if (!selectBox.DoModal())
        {
            withoutEffect = true;
            return;
        }
        BankNode node = selectBox.getSelectedNode();
        if (node == null)
        {
            withoutEffect = true;
            return;
        }
        // object type 3 is a case analysis: overwrite it, otherwise add a copy into the folder
        if (node.getObjectType() == 3)
        {
            // The selected node is cast to CaseAnalysis, which holds only because its object type
            // is 3; the source case analysis keeps its own identity and its content is copied into
            // the bank entry.
            CmdSaveCaseAnalysis save = new CmdSaveCaseAnalysis(_doc, _parent,
                    _ca, (CaseAnalysis) node);
            save.firstdo();
            _saveCmd = save;
        }
        else
        {
            // The clone, not _ca itself, goes into the bank, so the edited case analysis stays
            // separate from the stored one; the name is the raw, untrimmed text from the dialog.
            CaseAnalysis clone = _ca.clone();
            clone.setName(selectBox.getNewName());
            CmdAddBankObject add = new CmdAddBankObject(_doc, clone, node);
            add.firstdo();
            _saveCmd = add;
        }

    }

    @Override
    public void undo()
    {
        if (_saveCmd != null)
            _saveCmd.undo();
    }

    @Override
    public void redo()
    {
        if (_saveCmd != null)
            _saveCmd.redo();
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Modal picker over a read-only view of the bank tree, with a name field below it.
     */
    class BankNodeNodeSelectionBox extends BoxDialogEX
    {
        BankTreeModel _model;
        BankTree _tree;
        JTextField _nameJtf = new CvtJTextField();

        public BankNodeNodeSelectionBox(ResultBank bank, Appl appl,
                Window parent)
        {
            super(parent);
            _model = new BankTreeModel(bank);
            _tree = new BankTree(_model, appl);
            // Modifications are turned off and single selection is enforced, so getSelectedNode
            // and copyFromCtrl see at most one node.
            _tree.setAllowModifications(false);
            _tree.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
            _tree.addTreeSelectionListener(new TreeSelectionListener()
            {

                public void valueChanged(TreeSelectionEvent e)
                {
                    // Only newly added selections are handled, so a deselection event never
                    // touches the name field.
                    if (e.isAddedPath() && _tree.getSelectionCount() > 0)
                    {
                        BankNode node = (BankNode) _tree
                                .getSelectedNodes().get(0);
                        // Clicking an existing case analysis copies its name into the field and
                        // keeps it selected, so a later save goes through the overwrite branch.
                        if (node.getObjectType() == 3)
                        {
                            _nameJtf.setText(node.getDisplayedName());
                        }
                    }
                }
            });
        }

        @Override
        protected void doCreate()
        {
            CvtJPanel panel = new CvtJPanel();
            panel.add(new JScrollPane(_tree),
                    new GBC(0, 0, 2, 1).setFill(GridBagConstraints.BOTH));
            CvtJLabel nameLbl = new CvtJLabel(
                    ResCvt.getString("GLOBAL_NAME"));
            panel.add(
                    nameLbl,
                    new GBC(0, 1, 1, 1).setAnchor(GridBagConstraints.WEST).setWeight(0, 100)
                            .setInsets(5));
            panel.add(
                    _nameJtf,
                    new GBC(1, 1, 1, 1).setAnchor(GridBagConstraints.WEST)
                            .setFill(GridBagConstraints.BOTH).setInsets(5));
            classicInit(panel);
        }

        @Override
        protected void copyFromCtrl() throws DialogException
        {
            // Each check throws a DialogException naming the control at fault: the tree when not
            // exactly one node is selected, the name field otherwise.
            List<CvtTreeNode> selectedDir = _tree.getSelectedNodes();
            if (selectedDir.size() != 1)
                throw new DialogException(
                        ResCvt.getString("GLOBAL_ERROR"),
                        _tree);
            String newName = _nameJtf.getText();
            // A name made only of spaces counts as blank, for example "  " trims to length 0 and
            // is refused.
            if (newName == null || newName.trim().length() == 0)
                throw new DialogException(
                        ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"),
                        _nameJtf);
            BankNode dir = (BankNode) selectedDir.get(0);
            // Refuses a name already used by a case analysis in the chosen folder, comparing it
            // against both the stored and the displayed name. A selected case analysis is
            // overwritten, so no name check applies to it.
            for (int i = 0; dir.getObjectType() != 3 && i < dir.getChildCount(); i++)
            {
                BankNode child = (dir.getChildAt(i));
                if (child.getObjectType() == 3)
                {
                    CaseAnalysis ca = (CaseAnalysis) child;
                    // Comparison uses equals and is case-sensitive: "Run1" clashes with an
                    // existing "Run1" but not with "run1".
                    if (ca.getName().equals(newName)
                            || ca.getDisplayedName().equals(newName))
                        throw new DialogException(
                                ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"),
                                _nameJtf);
                }
            }
            super.copyFromCtrl();
        }

        /**
         * Returns null unless exactly one node is selected; firstdo treats null as no effect.
         */
        public BankNode getSelectedNode()
        {
            List<CvtTreeNode> selectedDir = _tree.getSelectedNodes();
            if (selectedDir.size() != 1)
                return null;
            return (BankNode) selectedDir.get(0);
        }

        public String getNewName()
        {
            return _nameJtf.getText();
        }

        @Override
        protected void copyToCtrl()
        {
            // Selects the first row before showing, so the dialog opens with a node already
            // chosen.
            _tree.setSelectionRow(0);
            super.copyToCtrl();
        }
    }

}
