/*
 * Chooses how to show case-analysis results. A non-modal Boolean synthesis command is opened when
 * the analysis holds risk results, event-tree risk-matrix results or engine 501 ids; otherwise the
 * default displayer is used. showResult works on either the destination or the source analysis.
 * displaySynthesisResults first loads unloaded cases and sends Moca-engine analyses to their own
 * result box.
 */
package Bool.Computation;

import Bool.Cmd.BoolMultiCmdShowSynthesisResults;

import Computation.Bank.BankTree;
import Computation.Case.CaseAnalysis;
import Computation.DefaultResultDisplayer;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Document;

import Risk.Computation.CaseAnalysisRisk;

import Util.Action.Action;

import java.awt.Window;

public class BoolMultiResultDisplayer extends DefaultResultDisplayer
{
	public BoolMultiResultDisplayer(Document doc, CaseAnalysis ca, CaseAnalysis defaultDest)
	{
		super(doc,ca,defaultDest);
	}

	public BoolMultiResultDisplayer()
	{
		super();
	}

	@Override
	public long showResult(Window parent, Action action)
	{
		// Whichever analysis is chosen is cast to CaseAnalysisRisk, so it must be one, or a
		// ClassCastException follows.
		CaseAnalysisRisk ca = (CaseAnalysisRisk) (canDisplayCADestFromComputeManager(action)? getCADest(): getCA());
		// The logical-manager check with 55 appears only here; displaySynthesisResults does not
		// test it.
		if ( ca.containsRiskResult() || ca.containsETreeRiskMatrixResult() || !ca.getEngineIds(501).isEmpty() ||
			 !getDocument().getLogicalManager().isEmpty(55) )
		{
			BoolMultiCmdShowSynthesisResults cmd = new BoolMultiCmdShowSynthesisResults(parent,getDocument(), ca);
			cmd.setModal(false);
			cmd.firstdo();
		} else {
			super.showResult(parent, action);
		}
		// The result is 0 in both branches.
		return 0;
	}
		
	@Override
	public void displaySynthesisResults(Window parent, Document doc, CaseAnalysis ca, BankTree tree)
	{
		if ( ! ca.isLoaded() ) {
			// The modal waiting box blocks until loading ends, so the checks below see loaded
			// results.
			LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(doc, ca, tree);
			box.DoModal();
		}
		// Moca-engine analyses return here, before the cast below, so they need not be
		// CaseAnalysisRisk.
		if ( ca.getEngineID().equals("moca") ) {
			CAResultBox box = ca.getResultBox(parent,doc);
			box.setType(0);
			box.DoVisible();
			return;
		}
		
		CaseAnalysisRisk caRisk = (CaseAnalysisRisk) ca;
		
		if ( caRisk.containsRiskResult() || caRisk.containsETreeRiskMatrixResult() || !caRisk.getEngineIds(501).isEmpty() ) {
			BoolMultiCmdShowSynthesisResults cmd = new BoolMultiCmdShowSynthesisResults(parent, doc, (CaseAnalysisRisk)ca);
			cmd.setModal(false);
			cmd.firstdo();
		} else {
			displayResults(parent, doc, caRisk, tree);
		}
	}

}
