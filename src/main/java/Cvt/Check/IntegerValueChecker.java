package Cvt.Check;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Res.ResCvt;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;

/**
 * Verification of integer value.
 * Work with number into a Object or with something who can be evaluated.
 */
public class IntegerValueChecker extends ValueCheckerAbstract
{
	private boolean _positiv = true;
	private boolean _zeroAllowed = false;

	/**
	 * Flag for enable zero value. With <code>false</code>, 0 value will raise user error message. False by default.
	 * @param zeroAllowed
	 */
	public void setZeroAllowed(boolean zeroAllowed)
	{
		_zeroAllowed = zeroAllowed;
	}

	/**
	 * Flag for positive verification. With <code>true</code>, negative value will raise user error message. True by default.
	 * @param positiv
	 */
	public void setPositiv(boolean positiv)
	{
		_positiv = positiv;
	}

	@Override
	public boolean check(EvaluateHelper evaluateHelper, Object value,
			String propKeyForUser) throws GrifException
	{
		double val = getValue(evaluateHelper, value, propKeyForUser);

		// Zero is tested before sign and fraction, so 0 with zero disallowed reports "== 0" even
		// when positivity is also required.
		if (!_zeroAllowed && val == 0)
		{
			StringBuilder msg = new StringBuilder();
			msg.append(getErrCommunMsg(propKeyForUser));
			msg.append(String.valueOf(value));
			msg.append(" == 0");
			
			throw new GrifException(msg.toString());
		}
		
		// Runs after the zero test, so with zero allowed a value of 0 passes here because 0 < 0 is
		// false.
		if (_positiv && val < 0)
		{
			StringBuilder msg = new StringBuilder();
			msg.append(getErrCommunMsg(propKeyForUser));
			msg.append(String.valueOf(value));
			msg.append(" < 0");
			
			throw new GrifException(msg.toString());
		}
		
		// A fractional part leaves a non-zero remainder: 2.5 % 1 is 0.5 and is rejected, while
		// -3.0 % 1 is -0.0 and is accepted when negatives are allowed.
		if (val % 1 != 0)
		{
			StringBuilder msg = new StringBuilder();
			msg.append(getErrCommunMsg(propKeyForUser));
			msg.append(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR"));
			msg.append(" (");
			msg.append(String.valueOf(value));
			msg.append(")");
			
			throw new GrifException(msg.toString());
		}

		return true;
	}
	
	/**
	 * Get interal double value.
	 * A GrifException is thrown if <code>value</code> is not a Number and cannot be evaluated.
	 * @param value a Double
	 */
	@Override
	public double getValue(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		// Values of a number class are converted directly; anything else goes to the parent, which
		// accepts only FormatLogicals or String and evaluates it. A null value fails here on
		// getClass().
		if (!CvtNumber.isNumberClass(value.getClass()))
		{
			return super.getValue(evaluateHelper, value, propKeyForUser);
		}
			
		return CvtNumber.getDoubleValue(value);
	}
}
