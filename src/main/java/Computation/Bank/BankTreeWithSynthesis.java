package Computation.Bank;

import Computation.ResultDisplayer;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.ResIcon;

import java.awt.event.ActionEvent;

/**
 *   This class represents the specialization for synthesis display of {@link BankTree }.
 */

public class BankTreeWithSynthesis extends BankTree
{
    /**
     * Constructor for BankTreeWithSynthesis.
     *
     * @param model the associated model of this tree
     * @param appli the application manager
     * @param resultDisplayer the objects that actually displays the results on the screen
     */
    public BankTreeWithSynthesis(BankTreeModel model, Appl appli, ResultDisplayer resultDisplayer)
    {
        super(model, appli, resultDisplayer);
    }

    @Override
    protected void createAction()
    {
        // The base class fills _actionsMap first; the three display actions are then put on top of
        // it.
        super.createAction();
        // Each action calls back into this tree through BankTreeWithSynthesis.this when triggered.
        // The three actions share one icon and differ only by label key and by the display method
        // called.
        _actionsMap.put("ACTION_DISPLAY_RESULT", new GrifAbstractAction("DLG_CASEANALYSIS_RESULTS_DETAILED", ResIcon.getIcon("Global.Edit"), null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                BankTreeWithSynthesis.this.displayResults();
            }
        });
        _actionsMap.put("ACTION_DISPLAY_SYNTHESIS", new GrifAbstractAction("DLG_CASEANALYSIS_RESULTS_SYNTHESIS", ResIcon.getIcon("Global.Edit"), null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                BankTreeWithSynthesis.this.displaySynthesisResults();
            }
        });
        _actionsMap.put("ACTION_DISPLAY_COMPARE_RESULTS", new GrifAbstractAction("DLG_CASEANALYSIS_RESULTS_SYNTHESIS_COMPARED", ResIcon.getIcon("Global.Edit"), null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                BankTreeWithSynthesis.this.displayCompareResults();
            }
        });
    }

    /**
     * Always true for this subclass, which is the one that registers the synthesis and compare
     * actions.
     */
    @Override
    protected boolean withActionSynthesis()
    { return true; }
}
