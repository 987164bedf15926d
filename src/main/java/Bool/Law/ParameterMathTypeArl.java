package Bool.Law;

import Cvt.Law.ParameterMathType;

import Util.Math.CvtDimension;

/**
 * The meanings of the parameters of the Aralia laws, whatever the law that carries them. The
 * neutral value is the one that leaves the result unchanged when a law does not have the
 * parameter (it is the value the simplified laws of the CCF give to the test parameters).
 */
public enum ParameterMathTypeArl implements ParameterMathType
{
	/** Failure rate. */
	LAMBDA(0.0, CvtDimension.RATE),
	/** Failure rate during the tests. */
	LAMBDA_STAR(0.0, CvtDimension.RATE),
	/** Repair rate. */
	MU(Double.POSITIVE_INFINITY, CvtDimension.RATE),
	/** Period of the tests. */
	PERIOD(Double.POSITIVE_INFINITY, CvtDimension.TIME),
	/** Date of the first test. */
	T0(0.0, CvtDimension.TIME),
	/** Probability of failure at the demand (or due to the test). */
	GAMMA(0.0, CvtDimension.PROBABILITY),
	/** Duration of a test. */
	PI(0.0, CvtDimension.TIME),
	/** Availability of the item during a test (1: available). */
	X(1.0, CvtDimension.PROBABILITY),
	/** Coverage of the test (probability that a failure is found). */
	SIGMA(1.0, CvtDimension.PROBABILITY),
	/** Probability that a failure is caused by the test. */
	OMEGA1_TEST(0.0, CvtDimension.PROBABILITY),
	/** Probability that a repair leaves the item failed. */
	OMEGA2_REP(0.0, CvtDimension.PROBABILITY),
	/** Probability (unavailability) of a constant law. */
	PROBA(0.0, CvtDimension.PROBABILITY),
	/** Failure frequency of a constant law. */
	W(0.0, CvtDimension.RATE),
	/** Number of items needed (M out of N). */
	M(1.0, CvtDimension.OTHER),
	/** Number of items (M out of N). */
	N(1.0, CvtDimension.OTHER);

	/**
	 * Infinite for MU and PERIOD, so any arithmetic on a neutral value must allow for infinity.
	 */
	private final double		_neutral;
	/**
	 * Unit family of the parameter: rate, time, probability or other.
	 */
	private final CvtDimension	_dimension;

	private ParameterMathTypeArl(final double neutral, final CvtDimension dimension)
	{
		_neutral = neutral;
		_dimension = dimension;
	}

	/**
	 * Returns the value that leaves the result unchanged when a law does not have this parameter.
	 */
	@Override
	public double getNeutralValue()
	{
		return _neutral;
	}

	@Override
	public CvtDimension getDimension()
	{
		return _dimension;
	}
}
