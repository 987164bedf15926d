package Computation;

import Computation.Bank.BankTree;
import Computation.Case.CaseAnalysis;

import Cvt.Document;

import Util.Action.Action;

import java.awt.Window;
import java.util.List;
import java.util.Map;

/**
 *   This interfaces is implemented by all class which displays results in Grif. There are 3 types of results : detailed results, synthesis
 * results, and compare results
 */
public interface ResultDisplayer
{
	
    /**
     *   This method displays the result of an action
     *
     * @param parent the parent window used
     * @param a the action to display
     * @return 0 if it has been correctly displayed. <br>
     *         -1 if an error occured
     */
    public long showResult(Window parent, Action a);

    /**
     *   This method returns true if an action is not null,
     * has been compute successfully, and if its compute status
     * allows its results to be displayed
     *
     * @param a the action to be tested
     * @param cs the compute status of the action <code>a</code>
     * @return true if <code>a</code> is correctly compute and is
     * not <code>null</code>.<br>false otherwise.
     */
    public boolean isDisplayable(Action a, ComputeDriver.ActionStatus cs);

    /**
     * getDocument.
     *
     * @return the document containing all the case analysis
     */
    public Document getDocument();

    /**
     *   This method gets the current and main case analysis
     *
     * @return the current case analysis
     */
    public CaseAnalysis getCA();

    /**
     *   This method gets the case analysis used in the right view
     *
     * @return the case analysis displayed on the right view
     */
    public CaseAnalysis getCADest();

    /**
     *   This method displays the results of a case analysis
     *
     * @param caDest the case analysis which contains results
     *                       to be displayed
     * @param tree the tree which triger the results
     */
    public void displayResults(Window parent, Document doc, CaseAnalysis caDest, BankTree tree);

    /**
     *   This method displays the synthesis results of a case analysis
     *
     * @param caDest the case analysis which contains results
     *                       to be displayed
     * @param tree the tree which triger the results
     */
    public void displaySynthesisResults(Window parent, Document doc, CaseAnalysis caDest, BankTree tree);

    /**
     *   This method displays the synthesis results of several case analysis
     *
     * @param caDests the case analysis which contains results
     *                       to be displayed
     * @param tree the tree which triger the results
     */
    public void displayCompareResults(Window parent, Map<Document,List<CaseAnalysis>> caDests, BankTree tree);
}
