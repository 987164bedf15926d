/*
 * Checks a table of document/case-analysis pairs and turns it into one parallel compute action.
 * verifyAndCreateAction runs the case checks, then the document checks, then builds the commands.
 * Each check gathers messages, shows them, and stops the chain with UserInterruptException on an
 * error or when the user does not confirm. Subclasses supply the engine ID and build each
 * CmdCompute, and createAction groups these commands by document and hands the map to the
 * application's ComputeManager.
 */
package Computation.Ihm;

import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;

import Cvt.Appl;
import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;

import Util.Action.ActionStoppable;
import Util.Exception.UserInterruptException;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public abstract class ComputePreparePanelAction
{
    protected abstract String getEngineID();
    protected abstract CaseAnalysisTableModel getCATableModel();
    protected abstract CmdCompute getCmdCompute(Document doc, Window parentBox, CaseAnalysis caCompute, CaseAnalysis caDest);

    public ComputePreparePanelAction()
    {
    }

    /**
     * Each check can throw UserInterruptException, so later steps, and the building of commands,
     * run only when the earlier checks were accepted.
     */
    public ActionStoppable verifyAndCreateAction(Window parentBox, CaseAnalysisTableModel model) throws UserInterruptException
    {
        // Vérification des cas
        // et des documents
        verifyCases(parentBox, model);
        verifyDocs(parentBox, model);
        return createAction(parentBox, model);
    }
    /**
     * For each row it reports three cases: a case name missing from the document's result bank
     * (severe), a non-default case whose bank copy already holds a last computation (warning
     * only), and a case name repeated within the same document (severe).
     */
    private void verifyCases(Window parentBox, CaseAnalysisTableModel model) throws UserInterruptException
    {
        GRIFMessages msgs = new GRIFMessages();
        // Names seen so far for each document, so the same name under two different documents is
        // not a duplicate.
        Map<Document, List<String>> caNamesByDoc = new HashMap<Document, List<String>>();
        for (int i=0; i<model.getRowCount(); i++)
        {
            Document doc = model.getDoc(i);
            CaseAnalysis ca = model.getCA(i);
            String caName = ca.getName();

            if (doc.getResultBank().getCaseAnalysis(caName) == null)
            {
                // A missing case skips the remaining checks, so its name is not recorded for the
                // duplicate test.
                msgs.addMessage(new GRIFMessageEx(Level.SEVERE, doc.getFileName(), caName, ResCvt.msgFormat("DLG_COMPUTE_PREPARE_INVALID_CASE", caName)));
            }
            else
            {
                boolean useDefaultCA = model.isDefaultCA(doc, ca);
                if (!useDefaultCA)
                {
                    ResultBank bank = doc.getResultBank();
                    CaseAnalysis caInBank = bank.getCaseAnalysis(caName);
                    if (caInBank != null && caInBank.getLastComputing() != null)
                    {
                        msgs.addMessage(new GRIFMessageEx(Level.WARNING, doc.getFileName(), bank.getName(), ResCvt.msgFormat("DLG_COMPUTE_PREPARE_RESULT_ALREADY_EXISTS", caName)));
                    }
                }

                List<String> names = caNamesByDoc.get(doc);
                if (names == null)
                {
                    names = new ArrayList<String>();
                    caNamesByDoc.put(doc, names);
                }
                if (names.contains(caName))
                {
                    msgs.addMessage(new GRIFMessageEx(Level.SEVERE, doc.getFileName(), caName, ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS")));
                }
                else
                {
                    names.add(caName);
                }
            }
        }
        displayErrors(parentBox, msgs);
    }

    private void verifyDocs(Window parentBox, CaseAnalysisTableModel model) throws UserInterruptException
    {

        GRIFMessages msgs = new GRIFMessages();
        for (int i=0; i<model.getRowCount(); i++)
        {
            Document doc = model.getDoc(i);
            CaseAnalysis ca = model.getCA(i);

            // The document options are aligned with the case parameters before verify checks the
            // document against those same parameters.
            doc.getDocOptions().copy(ca.getParams(), false);
            doc.verify(false, ca.getParams(), msgs);
        }
        try {
            displayErrors(parentBox, msgs);
        } catch (UserInterruptException e) {
            throw e;
        }
    }

    private ActionStoppable createAction(Window parentBox, CaseAnalysisTableModel model)
    {
        Map<Document, List<CmdCompute>> cmdsByDocs = new HashMap<Document, List<CmdCompute>>();
        ComputeManager.getEngine(getEngineID());
        CaseAnalysis caDest = null;
        CaseAnalysis caCompute = null;
        for (int i=0; i<model.getRowCount(); i++)
        {
            Document doc = model.getDoc(i);
            caDest = model.getCA(i);

            // Each row computes on a clone typed as batch, while the table's case object is passed
            // as the destination, so the original case keeps its type.
            caCompute = caDest.clone();
            caCompute.setCAType("batch");

            CmdCompute cmd = getCmdCompute(doc, parentBox, caCompute, caDest);
            // The command neither refreshes options from the document nor applies a start
            // condition; option preparation and checks were done in verifyDocs.
            cmd.setUpdateOptionsFromDoc(false);
            cmd.setCondToStart(false);
            // Rows that share a document add to one list, in table order.
            List<CmdCompute> cmds = cmdsByDocs.get(doc);
            if (cmds == null)
            {
                cmds = new ArrayList<CmdCompute>();
                cmdsByDocs.put(doc, cmds);
            }
            cmds.add(cmd);
        }

        ComputeManager computeManager = Appl.getAppl().getComputeManager();
        return computeManager.createActionComputeParallelized(cmdsByDocs);
    }

    /**
     * Nothing is shown for an empty message list. Otherwise any error aborts even if the dialog
     * was accepted, and a non-zero dialog return aborts on warnings alone.
     */
    private void displayErrors(Window parentBox, GRIFMessages msgs) throws UserInterruptException
    {
        if (!msgs.isEmpty())
        {
            int ret = GRIFMessagesBox.showMessages(parentBox, msgs);
            if (msgs.containsErrors())
            {
                throw new UserInterruptException(null, null);
            }
            if (ret != 0)
            {
                throw new UserInterruptException(null, null);
            }
        }
    }
}
