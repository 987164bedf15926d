package Bool.Computation.Riskmatrix;

import Bool.Computation.Ihm.BDDResultBox;

import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;

import java.awt.Window;

/**
 * Box of the results of a computation with risk matrices: the results of the boolean computation
 * plus the positions of the consequences in the risk matrices and their frequencies.
 */
public class ResultBoxRiskMatrix extends BDDResultBox
{
	public ResultBoxRiskMatrix(final Window parent, final Document doc, final CaseAnalysisRiskMatrix ca)
	{
		super(parent, doc, ca);
	}

	@Override
	public CAResultTabsPanel createPanelResults()
	{
		// The constructor takes only a CaseAnalysisRiskMatrix, which this cast relies on.
		return new RiskMatrixResultTabsPanel(_doc, (CaseAnalysisRiskMatrix) _ca);
	}
}
