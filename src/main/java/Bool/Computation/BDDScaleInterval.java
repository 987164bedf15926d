package Bool.Computation;

import Util.Math.NamedInterval;

/**
 * An interval of a scale of values (a SIL band of the PFD or PFH scale, for example), with the part
 * of the mission time the result spent in it.
 */
public class BDDScaleInterval implements NamedInterval
{
	private final String	_name;
	private final double	_min;
	private final double	_max;
	private double			_duration;

	/**
	 * @param name name of the interval (SIL4, SIL3...)
	 * @param min lower bound, included
	 * @param max upper bound, excluded (Infinity for the last one)
	 * @param duration part of the mission time spent in the interval, from 0 to 1
	 */
	public BDDScaleInterval(final String name, final double min, final double max, final double duration)
	{
		_name = name;
		_min = min;
		_max = max;
		_duration = duration;
	}

	public String getName()
	{
		return _name;
	}

	public double getMin()
	{
		return _min;
	}

	public double getMax()
	{
		return _max;
	}

	/**
	 * @return the part of the mission time spent in the interval, from 0 to 1
	 */
	@Override
	public double getDuration()
	{
		return _duration;
	}

	/**
	 * The range from 0 to 1 is not checked here.
	 */
	public void setDuration(final double duration)
	{
		_duration = duration;
	}

	/**
	 * @param value a value
	 * @return true when the value lies in the interval
	 */
	public boolean contains(final double value)
	{
		// Half-open range: a value equal to the max falls in the next interval, so two bands
		// sharing a bound never both contain it. NaN lies in no interval.
		return value >= _min && value < _max;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
