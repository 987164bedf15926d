/*
 * Builds a risk-frequency result by copying a time-series result or a single-point result and
 * multiplying its values by a frequency coefficient. copyUFI walks every point of the source and
 * scales each point's value, mean and sum. It then scales the source's overall mean, max and min.
 * copyOmega25 reads only the first point's NP value, and that scaled number fills the single point
 * and the mean, max and min alike. The matrix target set with setMatrixTgt tells the owning case
 * analysis which matrix to file the result under, and toString shows it.
 */
package Bool.Computation.Riskmatrix;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.DefaultQuantilisableResult;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPointTimeWithAvgSum;

import Risk.Computation.Omega25.CAPointOmega25;

/**
 * Ce résultat contient les fréquences d'occurence provenant de UFI ou de OMEGA25, multipliées par un facteur sur la fréquence.
 *
 */
public class CAResultRiskFreq extends BDDCAResult {

	/** Les données de la matrice de risque utilisé pour ce calcul.*/
	private CATarget _matrixTgt;

	//==============================================================================================================================
	public CAResultRiskFreq() {
		super();
		// Tags the result as RISKFRQ, so the case analysis's addResult files it in its own
		// risk-frequency map and not in the base storage.
		_computeType = BDDComputeTypes.RISKFRQ;
	}

	//==============================================================================================================================
	public CATarget getMatrixTgt() {
		return _matrixTgt;
	}

	//==============================================================================================================================
	public void setMatrixTgt(CATarget matrixTgt) {
		_matrixTgt = matrixTgt;
	}

	//==============================================================================================================================
	public void copyUFI(BDDCAResult bddcaResult, double coefFreq) {
		// The copy takes the source's consequence target, so it is keyed by the same target.
		// Points are appended to whatever this result already holds.
		_target = bddcaResult.getTarget();
		int resSize = bddcaResult.size();
		for(int i = 0; i < resSize; ++i) {
			// Every source point must be a CAPointTimeWithAvgSum, or the cast throws
			// ClassCastException. Time is kept as is; for example, value 2e-3 with coefFreq 0.5
			// becomes 1e-3.
			CAPointTimeWithAvgSum pt = (CAPointTimeWithAvgSum) bddcaResult.get(i);
			CAPointTimeWithAvgSum newPt = new CAPointTimeWithAvgSum();
			newPt.setTime(pt.getTime());
			newPt.setValue(pt.getValue() * coefFreq);
			newPt.setTimeMean(pt.getTimeMean() * coefFreq);
			newPt.setTimeSum(pt.getTimeSum() * coefFreq);
			add(newPt);
		}
		// Mean, max and min are new objects holding only the scaled source statistic; they are not
		// recomputed from the new points.
		DefaultQuantilisableResult avg = new DefaultQuantilisableResult();
		avg.setValue(bddcaResult.getTimeMean().getValue() * coefFreq);
		setTimeMean(avg);
		DefaultQuantilisableResult max = new DefaultQuantilisableResult();
		max.setValue(bddcaResult.getTimeMax().getValue() * coefFreq);
		setTimeMax(max);
		DefaultQuantilisableResult min = new DefaultQuantilisableResult();
		min.setValue(bddcaResult.getTimeMin().getValue() * coefFreq);
		setTimeMin(min);
	}

	//==============================================================================================================================
	public void copyOmega25(BDDCAResult bddcaResult, double coefFreq) {
		_target = bddcaResult.getTarget();
		// Only the first point is read, so an empty source throws. Its NP value times coefFreq
		// fills value, mean and sum of one point and the overall mean, max and min; for example,
		// 4e-4 × 10 gives 4e-3 everywhere.
		CAPointOmega25 pt = (CAPointOmega25) bddcaResult.get(0);
		CAPointTimeWithAvgSum newPt = new CAPointTimeWithAvgSum();
		newPt.setTime(pt.getTime());
		double val = pt.getNP().getValue();
		newPt.setValue(val * coefFreq);
		newPt.setTimeMean(val * coefFreq);
		newPt.setTimeSum(val * coefFreq);
		add(newPt);
		DefaultQuantilisableResult avg = new DefaultQuantilisableResult();
		avg.setValue(val * coefFreq);
		setTimeMean(avg);
		DefaultQuantilisableResult max = new DefaultQuantilisableResult();
		max.setValue(val * coefFreq);
		setTimeMax(max);
		DefaultQuantilisableResult min = new DefaultQuantilisableResult();
		min.setValue(val * coefFreq);
		setTimeMin(min);
	}

	@Override
	public String toString() {
		// Shows the compute type, then the target and the matrix target, each preceded by a space
		// and only when set.
		StringBuffer sb = new StringBuffer();
		sb.append(_computeType);
		if (_target != null) {
			sb.append(" ");
			sb.append(String.valueOf(_target));
		}
		if (_matrixTgt != null) {
			sb.append(" ");
			sb.append(String.valueOf(_matrixTgt));
		}
		return sb.toString();
	}

}
