package Bool.Computation.Riskmatrix;

import Bool.Computation.BDDCAResult;

import Computation.Case.Point.CAPoint;

/**
 * A result of the risk matrices for one phase of the risk analysis (phase 1: current risk, phase
 * 2: residual risk).
 */
public class CAResultWithPhase extends BDDCAResult<CAPoint>
{
	/**
	 * 0 until setPhase is called; it is shown after the result in toString.
	 */
	private int _phase;

	public CAResultWithPhase()
	{
		super();
	}

	public int getPhase()
	{
		return _phase;
	}

	public void setPhase(final int phase)
	{
		_phase = phase;
	}

	@Override
	public String toString()
	{
		return super.toString() + " (" + _phase + ")";
	}
}
