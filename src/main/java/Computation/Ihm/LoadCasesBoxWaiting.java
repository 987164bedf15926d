/*
 * Shows a waiting dialog while case analyses of one document are loaded, then refreshes the views.
 * copyToCtrl installs the background process that imports and loads each case, collecting problems
 * into _errors. copyFromCtrl then signals a bank-node change for each case, shows the messages
 * when they hold errors, and reloads the bank tree if one was given. Both steps use getCAsToLoad,
 * so they cover the same cases.
 */
package Computation.Ihm;

import Computation.Bank.BankTree;
import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Box.BoxWaiting;
import Cvt.Document;
import Cvt.Import.DocumentEntityImporter;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;

import Util.Action.ActionAdapter;
import Util.Exception.DialogException;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.compress.utils.Sets;

public class LoadCasesBoxWaiting extends BoxWaiting
{
    private Document _doc;
    private Collection<CaseAnalysis> _setCA;
    private  BankTree _bankTree;

    public LoadCasesBoxWaiting(Document doc, BankTree bankTree)
    {
        this(doc, new HashSet<CaseAnalysis>(), bankTree);
        assert(doc != null);
    }
    public LoadCasesBoxWaiting(Document doc, CaseAnalysis ca, BankTree bankTree)
    {
        // A null case gives an empty set, which means every case of the bank gets loaded.
        this(doc, (ca == null) ? new HashSet<CaseAnalysis>() : Sets.newHashSet(ca), bankTree);
    }
    public LoadCasesBoxWaiting(Document doc, Collection<CaseAnalysis> setCAs, BankTree bankTree)
    {
        super(Appl.getAppl().getCurrentWindowFocusOwner(), ResCvt.getString("DLG_WAITING_PLEASE"), ResCvt.getString("GLOBAL_LOADING"), false);
        _doc = doc;
        _setCA = setCAs;
        _bankTree = bankTree;
    }

    @Override
    protected void copyToCtrl()
    {
        super.copyToCtrl();
        _process = new ActionAdapter("LoadCases")
        {
            @Override
            protected boolean doAction()
            {
                Collection<CaseAnalysis> casToLoad = getCAsToLoad();
                for (CaseAnalysis ca : casToLoad)
                {
                    // Null entries are skipped, and the entity import runs before loadEntity for
                    // the same case.
                    if (ca == null) continue;

                    new DocumentEntityImporter(_doc, ca).run();

                    ca.loadEntity(null, _doc, _errors);
                }
                return true;
            }
        };
    }
    @Override
    protected void copyFromCtrl() throws DialogException
    {
        super.copyFromCtrl();
        Collection<CaseAnalysis> casToLoad = getCAsToLoad();
        ResultBank bank = _doc.getResultBank();
        for (CaseAnalysis ca : casToLoad)
        {
            if (ca == null) continue;
            bank.fireChangeBankNode(ca);
        }
        // The message box opens only when errors are present, so warnings alone are not shown
        // here.
        if (_errors.containsErrors())
            GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentWindowFocusOwner(), _errors);

        if (_bankTree != null)
        {
            _bankTree.getModel().reload();
        }
    }

    private final Collection<CaseAnalysis> getCAsToLoad()
    {
        ResultBank bank = _doc.getResultBank();
        // A null or empty selection falls back to all cases of the document's result bank;
        // otherwise the given collection is used as is.
        Collection<CaseAnalysis> casToLoad = (_setCA == null || _setCA.isEmpty()) ? bank.getAllCases()
                                                                                  : _setCA;
        return casToLoad;
    }
}
