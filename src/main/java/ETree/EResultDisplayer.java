package ETree;

import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;

import Computation.Bank.BankTree;
import Computation.Case.CaseAnalysis;
import Computation.CmdShowSynthesisResults;
import Computation.DefaultResultDisplayer;
import Computation.Ihm.BoxComputationSynth;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Document;

import ETree.Box.Result.EBoxComputationResults;

import Util.Action.Action;

import java.awt.Window;

/**
 * Displays the results of the event tree computations: the synthesis box (consequence frequencies
 * and risk matrices) for the cases holding risk-matrix results, the default result box otherwise.
 */
public class EResultDisplayer extends DefaultResultDisplayer
{
	public EResultDisplayer(Document doc, CaseAnalysis ca, CaseAnalysis defaultDest)
	{
		super(doc, ca, defaultDest);
	}

	public EResultDisplayer()
	{
		super();
	}

	/**
	 * @param ca a case analysis
	 * @return true when the synthesis box has something to show for the case
	 */
	protected static boolean hasSynthesis(CaseAnalysis ca)
	{
		// False for null and for any case that is not a CaseAnalysisRiskMatrix, so those cases go
		// to the default result box.
		return ca instanceof CaseAnalysisRiskMatrix && ((CaseAnalysisRiskMatrix) ca).containsETreeRiskMatrixResult();
	}

	/**
	 * Opens the synthesis box of the case, not modal.
	 */
	protected static void showSynthesis(Window parent, Document doc, CaseAnalysis ca)
	{
		// The anonymous subclass only swaps the box class, so the command shows the event tree
		// result box.
		CmdShowSynthesisResults cmd = new CmdShowSynthesisResults(parent, doc, ca)
		{
			@Override
			protected BoxComputationSynth createBox()
			{
				return new EBoxComputationResults(_parent, _doc, _ca);
			}
		};
		// Set before firstdo so the box opens non-modal.
		cmd.setModal(false);
		cmd.firstdo();
	}

	@Override
	public long showResult(Window parent, Action action)
	{
		// The destination case is used when the compute manager allows it, and the synthesis test
		// below checks that same case.
		CaseAnalysis ca = canDisplayCADestFromComputeManager(action) ? getCADest() : getCA();
		if (hasSynthesis(ca))
		{
			showSynthesis(parent, getDocument(), ca);
			return 0L;
		}
		return super.showResult(parent, action);
	}

	@Override
	public void displaySynthesisResults(Window parent, Document doc, CaseAnalysis ca, BankTree tree)
	{
		// An unloaded case is loaded first through a modal waiting box, because hasSynthesis reads
		// the case's results.
		if (!ca.isLoaded())
		{
			LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(doc, ca, tree);
			box.DoModal();
		}
		if (hasSynthesis(ca))
			showSynthesis(parent, doc, ca);
		else
			displayResults(parent, doc, ca, tree);
	}
}
