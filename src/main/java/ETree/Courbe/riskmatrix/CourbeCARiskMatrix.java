package ETree.Courbe.riskmatrix;

import Bool.Computation.BDDComputeTypes;
import Bool.Computation.Riskmatrix.CAPointRiskMatrix;
import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;
import Bool.Doc.LogMatrixModel;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.Courbe.CourbeCA;

import ETree.Res.ResETree;

import Util.Swing.CvtOptionPane;

import java.util.Collection;

import javax.swing.JDialog;

/**
 * Curve of a risk matrix chart: the consequences of one matrix in the risk result of a case
 * analysis, i.e. the result found at the path {100, RISK, matrix target} (with a phase as fifth
 * element for the phased results). The risk is shown in x and the frequency in y.
 * <p>
 * Its XML type stays the one of CourbeCA ("ca"), the only one CourbeData knows how to read back:
 * once read, the curve is a CourbeCA with the same result path, which CourbesStyleRiskMatrix draws
 * the same way.
 */
public class CourbeCARiskMatrix extends CourbeCA
{
	public CourbeCARiskMatrix()
	{
		super();
		// Risk goes on x and frequency on y, the axes the risk matrix style draws.
		_xIdx = CAPointRiskMatrix.RISK_IDX;
		_yIdx = CAPointRiskMatrix.FREQUENCY_IDX;
	}

	@Override
	public CourbeCARiskMatrix clone()
	{
		CourbeCARiskMatrix clone = new CourbeCARiskMatrix();
		clone.copy(this);
		return clone;
	}

	/**
	 * @param ca a case analysis
	 * @param matrix a matrix model of its computed document
	 * @return the path of the risk result of that matrix, null if the matrix is not a target of ca
	 */
	public static Object[] getMatrixResultPath(CaseAnalysis ca, LogMatrixModel matrix)
	{
		if (ca == null || matrix == null || ca.getComputedDoc() == null)
			return null;
		try
		{
			// Getting the target may throw; any such failure is reported as no path.
			CATarget tgt = ca.getTarget(ca.getComputedDoc().getLogicalManager().getComputeHelper(), matrix.getExport());
			// The path has three elements. A phase may be added after them for phased results.
			return tgt == null ? null : new Object[] { 100, BDDComputeTypes.RISK, tgt };
		}
		catch (WrongResultsComputationException e)
		{
			return null;
		}
	}

	/**
	 * @return true when the result of the curve exists and holds risk-matrix points
	 */
	public boolean isRiskMatrixResult()
	{
		CAResult res = getCAResult();
		if (res == null)
			return false;
		// An empty result counts as a risk-matrix result. Only the first point is checked.
		return res.isEmpty() || res.get(0) instanceof CAPointRiskMatrix;
	}

	@Override
	public boolean verify()
	{
		return isRiskMatrixResult();
	}

	/**
	 * Chooses the case analysis and the result. When the chosen result is not a risk-matrix one but
	 * the case holds risk-matrix results, the first matrix of the case is taken instead; otherwise
	 * the choice is refused.
	 */
	@Override
	public boolean edit(JDialog parent)
	{
		if (!super.edit(parent))
			return false;
		// The axes are set again after the base editor, whatever it chose, and the sojourn time is
		// turned off.
		_xIdx = CAPointRiskMatrix.RISK_IDX;
		_yIdx = CAPointRiskMatrix.FREQUENCY_IDX;
		_sojournTime = false;
		if (isRiskMatrixResult())
			return true;
		CaseAnalysis ca = getCA();
		if (ca instanceof CaseAnalysisRiskMatrix)
		{
			// The fallback is the first matrix in the order the collection gives.
			Collection<LogMatrixModel> matrices = JFreeChartRiskMatrixCreator.getMatModels((CaseAnalysisRiskMatrix) ca);
			if (!matrices.isEmpty())
			{
				Object[] path = getMatrixResultPath(ca, matrices.iterator().next());
				if (path != null)
				{
					setResultPath(path);
					if (isRiskMatrixResult())
						return true;
				}
			}
		}
		// The choice is refused when neither the chosen result nor any matrix of the case gives
		// risk-matrix points.
		CvtOptionPane.showErrorDialog(parent, ResETree.getString("DLG_COURBE_CA_NO_MATRIX"));
		return false;
	}
}
