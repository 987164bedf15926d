/*
 * Default way to show computation results for a case analysis, given a document, the computed case
 * analysis and a default destination for saving. Results are hidden for case analyses of type
 * "temp" and for failed actions. showResult opens a modal result box offering the destination as
 * save location, and subclasses can extend continueAction to act on the confirmed box.
 */
package Computation;

import Computation.Bank.BankTree;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Document;

import Util.Action.Action;

import java.awt.Window;
import java.util.List;
import java.util.Map;

public class DefaultResultDisplayer implements ResultDisplayer
{

    private Document _doc;
    private CaseAnalysis _ca;
    private CaseAnalysis _defaultDest;

    public DefaultResultDisplayer(Document doc, CaseAnalysis ca,
            CaseAnalysis defaultDest)
    {
        init(doc, ca, defaultDest);
    }

    public DefaultResultDisplayer()
    {
    }

    /**
     * Used directly after the no-argument constructor, which leaves all fields null until it is
     * called.
     */
    public void init(Document doc, CaseAnalysis ca, CaseAnalysis defaultDest)
    {
        _doc = doc;
        _ca = ca;
        _defaultDest = defaultDest;
    }

    public boolean isDisplayable(Action action, ComputeDriver.ActionStatus status)
    {
        return !"temp".equals(_ca.getCAType())
                && !status.equals(ComputeDriver.ActionStatus.FAILED);
    }

    /**
     * A destination never computed cannot show results; a source never computed falls back to the
     * action's success; otherwise both last-computing values must compare equal, meaning the
     * destination holds this very computation.
     */
    protected boolean canDisplayCADestFromComputeManager(Action action)
    {
        if (getCADest().getLastComputing() == null)
            return false;
        if (getCA().getLastComputing() == null)
            return action.isResultOK();
        return getCA().getLastComputing().compareTo(
                getCADest().getLastComputing()) == 0;
    }

    /**
     * Box type 2 is used here and type 0 in displayResults; the extra button appears only once the
     * action has finished. Returns -1 when the box is not confirmed, otherwise continueAction's
     * value.
     */
    public long showResult(Window parent, Action action)
    {
        CAResultBox box = _ca.getResultBox(parent, _doc);
        box.setType(2);
        box.setSaveLocation(_defaultDest);
        box.showOtherButton(action.isFinished());
        box.setLocationRelativeToOthers(CAResultBox.class);
        if (!box.DoModal())
            return -1;
        return continueAction(box);
    }

    /**
     * Returns 0 here; subclasses override it to use the confirmed box.
     */
    protected long continueAction(CAResultBox box)
    {
        return 0l;
    }

    public Document getDocument()
    {
        return _doc;
    }

    public CaseAnalysis getCA()
    {
        return _ca;
    }

    public CaseAnalysis getCADest()
    {
        return _defaultDest;
    }

    public void displayResults(Window parent, Document doc, CaseAnalysis ca,
            BankTree tree)
    {
        // An unloaded case analysis is first loaded behind a modal waiting box, so the result box
        // always opens on loaded data.
        if (!ca.isLoaded())
        {
            LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(doc, ca, tree);
            box.DoModal();
        }
        CAResultBox box = ca.getResultBox(parent, doc);
        box.setType(0);
        box.DoVisible();
    }

    public void displaySynthesisResults(Window parent, Document doc,
            CaseAnalysis ca, BankTree tree)
    {
        displayResults(parent, doc, ca, tree);
    }

    @Override
    public void displayCompareResults(
            Window parent,
            Map<Document, List<CaseAnalysis>> ca,
            BankTree tree)
    {
        
    }
	 
}
