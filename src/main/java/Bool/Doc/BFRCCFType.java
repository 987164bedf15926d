package Bool.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Algorithms of expansion of the CCF of the binomial failure rate (BFR) model, chosen in the
 * computation options ("Aralia"/"BFRAlgo") and handed to the boolean engine when it expands the
 * CCF.
 */
public enum BFRCCFType implements EnumWithDesc
{
	/** Every combination of the impacted events gets its own event (exact, costly). */
	EXACT("DLG_LAW_BFR_ALGO_EXACT", "exact"),
	/** The combinations of the same size share one event (rare event approximation). */
	BY_ORDER("DLG_LAW_BFR_ALGO_BY_ORDER", "by-order");

	private final String _descKey;
	private final String _albiziaType;

	private BFRCCFType(final String descKey, final String albiziaType)
	{
		_descKey = descKey;
		_albiziaType = albiziaType;
	}

	/**
	 * @return the name of the algorithm for the boolean engine
	 */
	public String getAlbiziaType()
	{
		// The name handed to the boolean engine. It is not the localized text, which comes from
		// getDesc.
		return _albiziaType;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	@Override
	public String toString()
	{
		// A list or combo shows the localized description. Code that builds the engine input must
		// call getAlbiziaType, not toString.
		return getDesc();
	}
}
