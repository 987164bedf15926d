package Bool.Computation.Cuts.Old;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A cut set as the results of the older versions held it: the list of its events (with, for the
 * prime implicants, whether each one is negated), its probability and its frequency. Kept to
 * convert these results into {@link Bool.Computation.Cuts.BDDCAResultCutsBytes}.
 */
public class BDDCAPointCutOfSys implements CAPoint
{
	public static final int			ORDER_IDX	= 0;
	public static final int			CUT_IDX		= 1;
	public static final int			PROBA_IDX	= 2;
	public static final int			FREQ_IDX	= 3;

	/**
	 * Parallel to _negatives: index i of each list describes the same literal. Only addEvent keeps
	 * them aligned.
	 */
	private final List<CATarget>	_events		= new ArrayList<>();
	private final List<Boolean>		_negatives	= new ArrayList<>();
	/**
	 * Proba and frequency stay NaN until set, e.g. when the result held no frequency.
	 */
	private double					_proba		= Double.NaN;
	private double					_frequency	= Double.NaN;

	public BDDCAPointCutOfSys()
	{
	}

	/**
	 * @param event an event of the cut
	 * @param negative true when the literal is negated
	 */
	public void addEvent(final CATarget event, final boolean negative)
	{
		_events.add(event);
		_negatives.add(negative);
	}

	public Collection<CATarget> getEvents()
	{
		return _events;
	}

	/**
	 * @return for each event, in the same order, true when its literal is negated
	 */
	public List<Boolean> getNegatives()
	{
		return _negatives;
	}

	public int getOrder()
	{
		// The order is the number of literals, negated ones included.
		return _events.size();
	}

	public double getProba()
	{
		return _proba;
	}

	public void setProba(final double proba)
	{
		_proba = proba;
	}

	public double getFrequency()
	{
		return _frequency;
	}

	public void setFrequency(final double frequency)
	{
		_frequency = frequency;
	}

	private String getText()
	{
		final StringBuilder sb = new StringBuilder();
		// The text shows the literals in the order they were added, e.g. A, then B negated, gives
		// "A . -B".
		for (int i = 0; i < _events.size(); i++)
		{
			if (i > 0)
				sb.append(" . ");
			if (_negatives.get(i))
				sb.append("-");
			sb.append(_events.get(i).getTargetName());
		}
		return sb.toString();
	}

	@Override
	public int size()
	{
		// Four columns: order, cut, probability, frequency, indexed by the *_IDX constants.
		return 4;
	}

	@Override
	public Object getValue(final int idx, final OptionsToolsInterface options)
	{
		switch (idx)
		{
			case ORDER_IDX:
				return getOrder();
			case CUT_IDX:
				return getText();
			case PROBA_IDX:
				return _proba;
			case FREQ_IDX:
				return _frequency;
			default:
				// An index out of the four columns has no value.
				return null;
		}
	}

	@Override
	public String getColumnName(final int idx, final OptionsToolsInterface options)
	{
		switch (idx)
		{
			case ORDER_IDX:
				return ResCvt.getString("DLG_RESULT_CUTS_COL_ORDER");
			case CUT_IDX:
				return ResCvt.getString("DLG_RESULT_CUTS_COL_CUT");
			case PROBA_IDX:
				return ResCvt.getString("DLG_RESULT_CUTS_COL_PROBA");
			default:
				// Any index beyond PROBA_IDX, out of range ones included, takes the frequency
				// header.
				return ResCvt.getString("DLG_RESULT_CUTS_COL_FREQ");
		}
	}

	@Override
	public String getScriptName(final int idx)
	{
		switch (idx)
		{
			case ORDER_IDX:
				return "order";
			case CUT_IDX:
				return "cut";
			case PROBA_IDX:
				return "proba";
			default:
				// Any index beyond PROBA_IDX is named "freq".
				return "freq";
		}
	}

	@Override
	public Class getColumnClass(final int idx)
	{
		switch (idx)
		{
			case ORDER_IDX:
				return Integer.class;
			case CUT_IDX:
				return String.class;
			default:
				// Both probability and frequency are Double, NaN when unset.
				return Double.class;
		}
	}

	@Override
	public CvtUnit getUnit(final int idx)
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
	public boolean hasIncertitude(final int idx)
	{
		return false;
	}
}
