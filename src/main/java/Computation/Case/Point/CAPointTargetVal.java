/*
 * Holds one value per computation target, as a two-column row: index 0 is the target and index 1
 * is the value. Column methods switch on these indices and answer null, "" or Object.class for any
 * other index. getTargetID passes through to the target, so a point on a target linked to a
 * logical reports that logical's ID. Neither column has a unit or confidence bounds.
 */
package Computation.Case.Point;

import Computation.Case.CATarget;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

/**
 * Point (cible, valeur) : une valeur par cible du calcul (fréquence de tir d'une transition...).
 */
public class CAPointTargetVal implements CAPoint
{
	public static final int TARGET_IDX = 0;
	public static final int VALUE_IDX = 1;

	public static final String SCRIPT_TARGET = "target";
	public static final String SCRIPT_VALUE = "value";

	protected CATarget _target;
	protected double _value;

	public CAPointTargetVal(CATarget target, double value)
	{
		_target = target;
		_value = value;
	}

	public CATarget getTarget()
	{
		return _target;
	}

	public void setTarget(CATarget target)
	{
		_target = target;
	}

	/** @return le numéro de la cible, null sans cible */
	public CvtLong getTargetID()
	{
		// A point without a target gives null instead of throwing. Otherwise the target's own rule
		// applies: a linked logical's ID property first, else the engineID read as a number.
		return _target == null ? null : _target.getTargetID();
	}

	public double getValue()
	{
		return _value;
	}

	public void setValue(double value)
	{
		_value = value;
	}

	@Override
	public int size()
	{
		return 2;
	}

	@Override
	public Object getValue(int idx, OptionsToolsInterface options)
	{
		switch (idx)
		{
			case TARGET_IDX:
				// The target object itself is returned, not its name, so a table shows it through
				// CATarget.toString, which is its export name.
				return _target;
			case VALUE_IDX:
				return _value;
			default:
				return null;
		}
	}

	@Override
	public String getColumnName(int idx, OptionsToolsInterface options)
	{
		switch (idx)
		{
			case TARGET_IDX:
				return ResCvt.getString("DLG_CAPOINT_TARGET");
			case VALUE_IDX:
				return ResCvt.getString("DLG_CAPOINT_VALUE");
			default:
				return "";
		}
	}

	@Override
	public String getScriptName(int idx)
	{
		switch (idx)
		{
			case TARGET_IDX:
				return SCRIPT_TARGET;
			case VALUE_IDX:
				return SCRIPT_VALUE;
			default:
				return "";
		}
	}

	@Override
	public Class getColumnClass(int idx)
	{
		switch (idx)
		{
			case TARGET_IDX:
				// This stays CATarget.class whatever the target's subclass is, even when the
				// target is null, so every point of a result reports the same class.
				return CATarget.class;
			case VALUE_IDX:
				return Double.class;
			default:
				return Object.class;
		}
	}

	@Override
	public CvtUnit getUnit(int idx)
	{
		return NoUnit.NO_UNIT;
	}

	@Override
	public int getBorneInfIdx()
	{
		return -1;
	}

	@Override
	public int getBorneSupIdx()
	{
		return -1;
	}

	@Override
	public boolean hasIncertitude(int idx)
	{
		return false;
	}

	@Override
	public String toString()
	{
		// The target prints through its toString, so a target exported as T1 with value 0.25 gives
		// "T1=0.25".
		return _target + "=" + _value;
	}
}
