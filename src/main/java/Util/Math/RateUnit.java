package Util.Math;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * A bean facet for handle rate units (occurrences per unit of time). The standard unit is the
 * rate per hour ({@link #HOUR_1}); a FIT is one occurrence per 10^9 hours. Each rate unit is the
 * inverse of a {@link TimeUnit} ({@link #getInverseUnit()}).
 */
public enum RateUnit implements CvtUnit {
	/**
	 * The third argument is the period whose inverse this unit is. Declaration order is the order
	 * scanned by getUnit.
	 */
	SECOND_1("GLOBAL_RATE_SECOND_1", "GLOBAL_RATE_SECOND_1_SYMBOL", TimeUnit.SECOND),
	MINUTE_1("GLOBAL_RATE_MINUTE_1", "GLOBAL_RATE_MINUTE_1_SYMBOL", TimeUnit.MINUTE),
	HOUR_1("GLOBAL_RATE_HOUR_1", "GLOBAL_RATE_HOUR_1_SYMBOL", TimeUnit.HOUR),
	DAY_1("GLOBAL_RATE_DAY_1", "GLOBAL_RATE_DAY_1_SYMBOL", TimeUnit.DAY),
	WEEK_1("GLOBAL_RATE_WEEK_1", "GLOBAL_RATE_WEEK_1_SYMBOL", TimeUnit.WEEK),
	MONTH_1("GLOBAL_RATE_MONTH_1", "GLOBAL_RATE_MONTH_1_SYMBOL", TimeUnit.MONTH),
	QUARTER_1("GLOBAL_RATE_QUARTER_1", "GLOBAL_RATE_QUARTER_1_SYMBOL", TimeUnit.QUARTER),
	YEAR_1("GLOBAL_RATE_YEAR_1", "GLOBAL_RATE_YEAR_1_SYMBOL", TimeUnit.YEAR),
	FIT("GLOBAL_RATE_FIT", "GLOBAL_RATE_FIT_SYMBOL", TimeUnit.BILLION_HOURS);

	private final String _desc;
	private final String _symbol;
	private final TimeUnit _period;

	private RateUnit(String desc, String symbol, TimeUnit period) {
		_desc = desc;
		_symbol = symbol;
		_period = period;
	}

	@Override
	public String toString() {
		return getDesc();
	}

	@Override
	public String getDesc() {
		return ResCvt.getString(_desc);
	}

	@Override
	public String getSymbol() {
		return ResCvt.getString(_symbol);
	}

	@Override
	public EnumWithDesc[] getValues() {
		// Only the usual units are offered for selection, as for TimeUnit.
		return getUsualUnits();
	}

	/**
	 * Get the usual used units of rate.
	 */
	public static RateUnit[] getUsualUnits() {
		// A new array on each call, so callers cannot change what others receive.
		return new RateUnit[]{FIT, HOUR_1, DAY_1, MONTH_1, YEAR_1};
	}

	/**
	 * Find the facet of the given unit name
	 * @param rateunit a unit name to find
	 * @return the found facet or HOUR_1 if not found
	 */
	public static RateUnit getUnit(String rateunit) {
		// Matches the exact constant name, case included. A null, unknown or misspelt name
		// silently gives HOUR_1.
		for (RateUnit unit : values())
			if (unit.name().equals(rateunit))
				return unit;
		return HOUR_1;
	}

	/**
	 * @return the time unit whose inverse this rate unit is (HOUR for HOUR_1, BILLION_HOURS for FIT)
	 */
	public TimeUnit getInverseUnit() {
		return _period;
	}

	@Override
	public boolean isStandardUnit() {
		return this == HOUR_1;
	}

	@Override
	public CvtUnit getStandardUnit() {
		return HOUR_1;
	}

	/**
	 * A rate per period is divided by the length of the period in hours: 24 per day gives 1 per
	 * hour.
	 */
	@Override
	public double toStandardValue(double val) {
		// The period length in hours comes from TimeUnit. 24 per DAY gives 24 / 24 = 1 per hour.
		return val / _period.toStandardValue(1.);
	}

	@Override
	public double fromStandardValue(double stdval) {
		// Inverse of toStandardValue: 1 per hour times 24 gives 24 per day.
		return stdval * _period.toStandardValue(1.);
	}

	@Override
	public double fromValue(double val, CvtUnit valUnit) {
		// A different dimension yields NaN rather than an exception.
		if (valUnit.getDimension() != getDimension())
			return Double.NaN;
		// The same unit skips the round trip through per-hour and its rounding.
		if (valUnit == this)
			return val;
		// Any other rate unit is converted through the standard unit, per hour.
		return fromStandardValue(valUnit.toStandardValue(val));
	}

	@Override
	public CvtDimension getDimension() {
		return CvtDimension.RATE;
	}

	/**
	 * @return true: a rate is the inverse of a duration
	 */
	@Override
	public boolean isInverseUnit() {
		return true;
	}

	/**
	 * @return the time unit of which this rate is the inverse
	 */
	@Override
	public CvtUnit getNonInverseUnit() {
		// Same period as getInverseUnit.
		return _period;
	}
}
