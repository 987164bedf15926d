package Bool.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Ways of computing the failure rate of a CCF from the failure rates of the events it impacts
 * (option "Bool"/"LambdaDCCComputation").
 */
public enum LambdaComputationMethod implements EnumWithDesc
{
	/** The smallest rate. */
	MIN("DLG_LAMBDA_DCC_MIN"),
	/** The greatest rate (conservative, the default). */
	MAX("DLG_LAMBDA_DCC_MAX"),
	/** The arithmetic mean of the rates. */
	AVG("DLG_LAMBDA_DCC_AVG"),
	/** The geometric mean of the rates. */
	AVGGEOM("DLG_LAMBDA_DCC_AVGGEOM"),
	/** The quadratic mean of the rates. */
	AVGQUAD("DLG_LAMBDA_DCC_AVGQUAD");

	private final String _key;

	private LambdaComputationMethod(final String key)
	{
		_key = key;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_key);
	}

	/**
	 * @return the explanation of the method
	 */
	public String getToolTip()
	{
		// The tooltip key is the description key with "_TOOLTIP" appended, so both resources must
		// be renamed together.
		return ResCvt.getString(_key + "_TOOLTIP");
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	@Override
	public String toString()
	{
		return getDesc();
	}
}
