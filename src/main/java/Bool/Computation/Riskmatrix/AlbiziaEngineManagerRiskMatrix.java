package Bool.Computation.Riskmatrix;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BoolComputeHelper;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Risk.Computation.CATargetWithPhase;
import Risk.Computation.CaseAnalysisRisk;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The boolean engine for the models with risk matrices (event trees, risk analyses): after the
 * results of the boolean computation are read, the consequences are placed in each risk matrix
 * model. The frequency of a consequence in a matrix is its frequency w(t) (its mean over the
 * mission) times its values of the frequency coefficients of the matrix; its risk is given by its
 * value of the risk key (times its risk coefficients). The frequency coefficients are kept as
 * parameters of the case ("consequence::matrix::FREQUENCE"), and the risk as
 * "consequence::matrix::RISK".
 */
public class AlbiziaEngineManagerRiskMatrix extends AlbiziaEngineManager
{
	public AlbiziaEngineManagerRiskMatrix()
	{
		super();
	}

	@Override
	public CaseAnalysis createEmptyCaseAnalysis(final String type)
	{
		final CaseAnalysisRiskMatrix ca = new CaseAnalysisRiskMatrix(ENGINE_ID, type);
		ca.setName("default-Albizia");
		return ca;
	}

	@Override
	protected void parseResult(final CaseAnalysis ca, final EngineComputeHelper helper)
			throws WrongResultsComputationException
	{
		// The UFI results read by super must exist before the consequences can be placed.
		super.parseResult(ca, helper);
		// Other cases or helpers get only the boolean results.
		if (ca instanceof CaseAnalysisRiskMatrix && helper instanceof BoolComputeHelper)
			computeRiskMatrices((CaseAnalysisRiskMatrix) ca, (BoolComputeHelper) helper);
	}

	/**
	 * Places the consequences computed in the risk matrix models of the document.
	 */
	private void computeRiskMatrices(final CaseAnalysisRiskMatrix ca, final BoolComputeHelper helper)
	{
		final Document doc = helper.getDoc();
		// Without a document there are no matrix models to fill.
		if (doc == null)
			return;
		final DataManager mng = doc.getLogicalManager();
		final EvaluateHelper evaluator = mng.getEvaluateHelper();
		final List<CATarget> matrixTgts = new ArrayList<>();
		for (final Iterator<? extends Logical> itMat = mng.iterator(LogMatrixModel.DATA_TYPE); itMat.hasNext();)
		{
			final LogMatrixModel matrix = (LogMatrixModel) itMat.next();
			final CATarget matTgt;
			try
			{
				matTgt = ca.getTarget(helper, matrix.getVariableName());
			}
			catch (WrongResultsComputationException e)
			{
				// A matrix whose target cannot be found is logged and skipped; the other matrices
				// are still processed.
				Loggeur.log(Loggeur.WARNING, e.getMessage());
				continue;
			}
			// A matrix with no target in this case gets no result.
			if (matTgt == null)
				continue;
			matrixTgts.add(matTgt);
			// the coefficients of the consequences, as parameters of the case
			for (BDDCAResult<CAPoint> ufi : ca.getCAResults(BDDComputeTypes.UFI))
			{
				final CATarget csqTgt = ufi.getTarget();
				// Only the UFI results of consequences carry matrix coefficients.
				if (!(csqTgt instanceof CATargetLogical)
						|| !(((CATargetLogical) csqTgt).getLogical() instanceof LogConsequence))
					continue;
				final LogConsequence csq = (LogConsequence) ((CATargetLogical) csqTgt).getLogical();
				ca.addParameter(CaseAnalysisRiskMatrix.getTypeParameterName(csqTgt.getTargetName(), matTgt.getTargetName(),
						MatrixCoeff.CoeffType.FREQUENCE.name()), csq.getFrequenceFactor(matrix, evaluator));
				// The frequency factor is always stored, the risk only when defined. A consequence
				// without a RISK parameter gets no point below.
				final double risk = csq.getRisk(matrix, evaluator);
				if (!Double.isNaN(risk))
					ca.addParameter(CaseAnalysisRiskMatrix.getTypeParameterName(csqTgt.getTargetName(),
							matTgt.getTargetName(), MatrixCoeff.CoeffType.RISK.name()), risk);
			}
		}
		// Without a matrix target nothing is processed, not even the frequencies.
		if (matrixTgts.isEmpty())
			return;
		ca.processResultToRiskFreq(matrixTgts, BDDComputeTypes.UFI);
		// OMEGA25 is processed only when the case holds such results.
		if (!ca.getCAResults(BDDComputeTypes.OMEGA25).isEmpty())
			ca.processResultToRiskFreq(matrixTgts, BDDComputeTypes.OMEGA25);

		// the points of the consequences in the matrices
		for (Map.Entry<CATarget, Map<CATarget, BDDCAResult<CAPoint>>> byMatrix : ca.getRiskFreqMap().entrySet())
		{
			final CATarget matTgt = byMatrix.getKey();
			for (Map.Entry<CATarget, BDDCAResult<CAPoint>> byCsq : byMatrix.getValue().entrySet())
			{
				final CATarget csqTgt = byCsq.getKey();
				final Double risk = ca.getParameterValue(CaseAnalysisRiskMatrix.getTypeParameterName(csqTgt.getTargetName(),
						matTgt.getTargetName(), MatrixCoeff.CoeffType.RISK.name()));
				// Consequences whose risk was NaN have no RISK parameter and stay out of the
				// matrix.
				if (risk == null)
					continue;
				final double freq = getFrequency(byCsq.getValue());
				if (Double.isNaN(freq))
					continue;
				// in a risk analysis, the point of a consequence carries the phase of its variable
				// (current risk "_P1", revised risk): one risk result per matrix and phase
				final CATarget ptTgt = ca instanceof CaseAnalysisRisk
						? new CATargetWithPhase(((CATargetLogical) csqTgt).getLogical(), csqTgt.getEngineID()) : csqTgt;
				// No interval here: both bounds are the frequency itself.
				addCAResult(ca, matTgt, new CAPointRiskMatrix(ptTgt, risk, freq, freq, freq));
			}
		}
	}

	/**
	 * @return the frequency of a consequence in a matrix: its mean over the mission, or its last
	 *         value without mean
	 */
	private static double getFrequency(final BDDCAResult<CAPoint> freq)
	{
		if (freq == null || freq.isEmpty())
			return Double.NaN;
		// Only the last point is read, and its mean over the mission is used when it carries one.
		final CAPoint last = freq.getLast();
		if (last instanceof CAPointTimeWithAvgSum)
			return ((CAPointTimeWithAvgSum) last).getTimeMean();
		if (last instanceof CAPointTimeValue)
			return ((CAPointTimeValue) last).getValue();
		// NaN makes the caller skip the consequence.
		return Double.NaN;
	}

	/**
	 * Adds a point of a consequence to the risk result of its matrix.
	 *
	 * @param ca the case analysis
	 * @param matTarget the target of the matrix
	 * @param pt the point of the consequence
	 */
	@SuppressWarnings("unchecked")
	protected void addCAResult(final CaseAnalysis ca, final CATarget matTarget, final CAPointRiskMatrix pt)
	{
		// The matrix of the point is set before the point is stored.
		pt.setMatrixTgt(matTarget);
		// There is one RISK result per matrix target, created with its first point.
		BDDCAResult<CAPoint> result = (BDDCAResult<CAPoint>) ca.getCAResult(LogMatrixModel.DATA_TYPE, BDDComputeTypes.RISK,
				matTarget);
		if (result == null)
		{
			result = new BDDCAResult<>();
			result.setComputeType(BDDComputeTypes.RISK);
			result.setTarget(matTarget);
			ca.addResult(result);
		}
		result.add(pt);
	}
}
