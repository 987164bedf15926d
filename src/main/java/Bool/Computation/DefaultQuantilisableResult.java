package Bool.Computation;

/**
 * A value of a result (mean, maximum or minimum over the mission time...) that may come with the
 * spread given by the propagation of the uncertainties: standard deviation and quantiles.
 */
public class DefaultQuantilisableResult
{
	/**
	 * NaN marks a value that is not set. _stdDev stays NaN and _quantiles stays null unless the
	 * uncertainties are propagated.
	 */
	private double		_value		= Double.NaN;
	private double		_stdDev		= Double.NaN;
	private double[]	_quantiles	= null;

	public DefaultQuantilisableResult()
	{
	}

	public DefaultQuantilisableResult(final double value)
	{
		_value = value;
	}

	/**
	 * @return the value (the mean of the samples when the uncertainties are propagated)
	 */
	public double getValue()
	{
		return _value;
	}

	public void setValue(final double value)
	{
		_value = value;
	}

	/**
	 * @return the standard deviation of the samples, NaN without propagation
	 */
	public double getStdDev()
	{
		return _stdDev;
	}

	public void setStdDev(final double stdDev)
	{
		_stdDev = stdDev;
	}

	/**
	 * @return the quantiles of the samples (from the minimum to the maximum), null without
	 *         propagation
	 */
	public double[] getQuantiles()
	{
		return _quantiles;
	}

	public void setQuantiles(final double[] quantiles)
	{
		_quantiles = quantiles;
	}

	/**
	 * @return true when the value comes with quantiles
	 */
	public boolean withQuantiles()
	{
		// An empty array counts as no quantiles, just like null.
		return _quantiles != null && _quantiles.length > 0;
	}

	/**
	 * @return a copy
	 */
	public DefaultQuantilisableResult copy()
	{
		final DefaultQuantilisableResult copy = new DefaultQuantilisableResult(_value);
		copy._stdDev = _stdDev;
		// The quantiles are cloned, so changing the copy's array leaves this one untouched. The
		// getter and setter share the array itself.
		copy._quantiles = _quantiles == null ? null : _quantiles.clone();
		return copy;
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
