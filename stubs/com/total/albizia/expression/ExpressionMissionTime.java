/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

/**
 * The mission time (in hours): the time at which the laws that use it are computed. It is set
 * from outside ({@link #setTime(double)}); the values kept by the expressions that use it must
 * then be forgotten ({@link #clearValue()} on them).
 */
public class ExpressionMissionTime extends Expression
{
	private double _time = 0.0;

	public ExpressionMissionTime()
	{
	}

	/**
	 * @param time the mission time, in hours
	 */
	public void setTime(final double time)
	{
		_time = time;
		clearOwnValue();
	}

	@Override
	protected double compute()
	{
		return _time;
	}

	@Override
	public void print(final StringBuilder sb)
	{
		sb.append("mission-time");
	}
}
