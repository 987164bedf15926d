package Bool.Computation;

import Computation.Case.CAResult;

import Util.Math.WithNamedIntervals;

import java.util.ArrayList;
import java.util.List;

/**
 * A result of the boolean engine for one target and one kind of computation (U(t), w(t)...): its
 * points over the time and, over the whole mission, its mean, maximum and minimum values, and the
 * part of the time it spent in each interval of a scale (when scales are asked).
 *
 * @param <E> the type of the points
 */
public class BDDCAResult<E> extends CAResult<E> implements WithNamedIntervals
{
	/**
	 * The summaries start non-null but the setters accept null; copySynthesis copes with both.
	 */
	protected DefaultQuantilisableResult	_timeMean	= new DefaultQuantilisableResult();
	protected DefaultQuantilisableResult	_timeMax	= new DefaultQuantilisableResult();
	protected DefaultQuantilisableResult	_timeMin	= new DefaultQuantilisableResult();

	/** Sojourn times in the intervals of the scale, from the lowest values to the highest. */
	protected final List<BDDScaleInterval>	_intervals	= new ArrayList<>();

	/** Name of the scale of the intervals, null without scale. */
	protected String						_scaleName;

	public BDDCAResult()
	{
		super();
	}

	/**
	 * @return the mean of the values over the mission time
	 */
	public DefaultQuantilisableResult getTimeMean()
	{
		return _timeMean;
	}

	public void setTimeMean(final DefaultQuantilisableResult timeMean)
	{
		_timeMean = timeMean;
	}

	/**
	 * @return the greatest value over the mission time
	 */
	public DefaultQuantilisableResult getTimeMax()
	{
		return _timeMax;
	}

	public void setTimeMax(final DefaultQuantilisableResult timeMax)
	{
		_timeMax = timeMax;
	}

	/**
	 * @return the smallest value over the mission time
	 */
	public DefaultQuantilisableResult getTimeMin()
	{
		return _timeMin;
	}

	public void setTimeMin(final DefaultQuantilisableResult timeMin)
	{
		_timeMin = timeMin;
	}

	//------------------------------------------------------------------ scale

	@Override
	public BDDScaleInterval getInterval(final int idx)
	{
		// Index from 0 to getIntervalSize()-1, lowest interval first.
		return _intervals.get(idx);
	}

	@Override
	public int getIntervalSize()
	{
		return _intervals.size();
	}

	public void addInterval(final BDDScaleInterval interval)
	{
		_intervals.add(interval);
	}

	public List<BDDScaleInterval> getIntervals()
	{
		// The live list: applyScale clears and refills it through this getter.
		return _intervals;
	}

	public String getScaleName()
	{
		return _scaleName;
	}

	public void setScaleName(final String scaleName)
	{
		_scaleName = scaleName;
	}

	/**
	 * Copies the summary values and the scale of another result (the points are not copied).
	 *
	 * @param src the result
	 */
	public void copySynthesis(final BDDCAResult<?> src)
	{
		// The summaries are copied, so changing them on one result leaves the other as it is.
		_timeMean = src._timeMean == null ? null : src._timeMean.copy();
		_timeMax = src._timeMax == null ? null : src._timeMax.copy();
		_timeMin = src._timeMin == null ? null : src._timeMin.copy();
		_scaleName = src._scaleName;
		// Cleared first: the intervals of the source replace those of this result, they are not
		// appended.
		_intervals.clear();
		for (BDDScaleInterval itv : src._intervals)
			_intervals.add(new BDDScaleInterval(itv.getName(), itv.getMin(), itv.getMax(), itv.getDuration()));
	}
}
