/*
 * Builds the set of cases to compute for a batch, starting either from an existing batch node or
 * from a dialog, and records every bank change it makes as a command. When a node is given, each
 * of its cases is loaded if needed and cloned, and `_caComputesToDest` maps each clone to its bank
 * original. When the dialog is shown, the user edits the case list and the name. The differences
 * are then applied right away through remove, add and rename commands, each kept in `_cmds`.
 * Without a node, a new batch directory is created under the root, but only when at least one case
 * was chosen.
 */
package Computation.Batch;

import Computation.Bank.BankNode;
import Computation.Bank.CmdAddBankObject;
import Computation.Bank.CmdRemoveBankObject;
import Computation.Bank.CmdRenameBankObject;
import Computation.Bank.ResultBank;
import Computation.Bank.ResultBankDir;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Collection.IdentityHashSet;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lancement d'un batch à partir de cas sélectionné dans l'arbre.
 *
 */
public class CmdManualBatchLaunch extends CmdComputeBatch {
    protected boolean  _showDialog = true;

    public CmdManualBatchLaunch(Document doc, BankNode node, boolean showDialog) {
        super(doc, node);
        setShowDialog(showDialog);
        // A null node with no dialog would leave no cases to build, so a null node requires the
        // dialog.
        assert _batchNode != null || _showDialog; // cas ou lançement à partir d'un batch
    }

    public CmdManualBatchLaunch(Document doc, ResultBankDir existingBatch) {
        this(doc, existingBatch, true);
    }

    public CmdManualBatchLaunch(Document doc) {
        this(doc, null, true);
    }

    public void setShowDialog(boolean showDlg) {
        _showDialog = showDlg;
    }


    @Override
    protected void createCases(ResultBank root) {
        if (_batchNode != null) {
            List <CaseAnalysis> originalcases= new ArrayList<CaseAnalysis>();
            // Collects the batch's cases into the list.
            _batchNode.fillAllCA_Rec(originalcases);
            for (CaseAnalysis caDest : originalcases) {
                if (!caDest.isLoaded()) {
                    // A case that is not yet loaded is loaded through a modal waiting box before
                    // it is cloned.
                    LoadCasesBoxWaiting boxLadCase = new LoadCasesBoxWaiting (_doc, caDest, null);
                    boxLadCase.DoModal();
                }
                // on calcule sur les cas utilisés dans le paramétrage IHM. Les modifs seront répercutées sur les cas de la banque.
                 CaseAnalysis caCompute = caDest.clone();
                // Key is the clone that is computed and edited; value is the original case kept in
                // the bank.
                _caComputesToDest.put(caCompute, caDest);
            }
            _batchName = _batchNode.getDisplayedName();
        }
        if (_showDialog) {
            ManualBatchBox box = new ManualBatchBox (_doc.getAppl().getFrame(), _doc);
            if (_batchNode != null) {
                // The dialog gets the clones themselves, so the cases it returns can later be
                // matched by reference against the map keys.
                box.setInitialCases (new ArrayList<CaseAnalysis>(_caComputesToDest.keySet()));
                box.setBatchName(_batchNode.getDisplayedName());
            }
            while (true) {
                if (box.DoModal()) {
                    String newNAme = box.getBatchName();
                    // The name is accepted if no node under the root has it, or if the node with
                    // that name is the batch being edited; otherwise a message is shown and the
                    // dialog opens again.
                    if (   root.getNode (newNAme) == null
                        ||  (_batchNode != null && root.getNode (newNAme) == _batchNode))
                        break;

                    CvtOptionPane.showMessageDialog(_appl.getCurrentModal(), ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
                }
                else {
                    // Cancel empties the mapping, so nothing is computed and no command is
                    // recorded.
                    _caComputesToDest.clear();
                    return;
                }
            }
            // Jobs are started only when the dialog's save option is not chosen.
            setStartJobs(!box.isSave());
            _batchName = box.getBatchName();
            List <CaseAnalysis> newCases = box.getCases();
            if (_batchNode != null) {
                // An identity set compares cases by reference, so only the clones the user removed
                // in the dialog are left after `removeAll`.
                Set <CaseAnalysis> toRemove = new IdentityHashSet <CaseAnalysis> ();
                toRemove.addAll(_caComputesToDest.keySet());
                toRemove.removeAll(newCases);
                for (CaseAnalysis caToRemove : toRemove) {
                    // Dropping the mapping also yields the bank original, which is the object
                    // actually deleted.
                    CaseAnalysis caDest = _caComputesToDest.remove(caToRemove);
                    CmdRemoveBankObject remove = new CmdRemoveBankObject(_doc, caDest);
                    remove.firstdo();
                    _cmds.add (remove);
                }
                for (CaseAnalysis caCompute : newCases) {
                    // A case with no mapping was added in the dialog, so it is added to the batch
                    // node and maps to itself, because it becomes the bank object.
                    if (_caComputesToDest.get(caCompute) == null) {
                        CmdAddBankObject add = new CmdAddBankObject (_doc, caCompute, _batchNode);
                        add.firstdo();
                        _cmds.add (add);
                        _caComputesToDest.put (caCompute, caCompute);
                    }
                }
                // A new name chosen in the dialog renames the batch.
                if (!_batchName.equals(_batchNode.getDisplayedName())) {
                    CmdRenameBankObject rename = new CmdRenameBankObject(_doc, _batchNode, _batchName);
                    rename.firstdo();
                    _cmds.add (rename);
                }
                // Returning here keeps the existing batch from being created again below.
                return;
            }
            if (!newCases.isEmpty()) {
                _batchNode = new ResultBankDir();
                ((ResultBankDir)_batchNode).setType(1);
                _batchNode.setName(_batchName);
                // The parent is set before the add command runs.
                _batchNode.setParent(root);
                CmdAddBankObject cmdAddBatchDir = new CmdAddBankObject (_doc, _batchNode, root);
                cmdAddBatchDir.firstdo();
                _cmds.add (cmdAddBatchDir);
                for (CaseAnalysis caCompute : newCases) {
                    CmdAddBankObject add = new CmdAddBankObject (_doc, caCompute, _batchNode);
                    add.firstdo();
                    _cmds.add(add);
                    _caComputesToDest.put (caCompute, caCompute);
                }
            }
        }
    }


}
