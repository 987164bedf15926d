package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDScaleInterval;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Sojourn times of the results of one kind in the intervals of their scale: a line per target, a
 * column per interval (the part of the mission time, from 0 to 1, shown as a percentage).
 */
public class SoujourTimeTableModel extends AbstractTableModel
{
	private static final long					serialVersionUID	= 1L;

	private final List<BDDCAResult<CAPoint>>	_results			= new ArrayList<>();
	/** The intervals of the first result with a scale, which give the columns. */
	private final List<BDDScaleInterval>		_columns			= new ArrayList<>();

	/**
	 * @param results the results, null for none (only the ones with a scale are shown)
	 */
	public SoujourTimeTableModel(final Collection<BDDCAResult<CAPoint>> results)
	{
		if (results == null)
			return;
		for (BDDCAResult<CAPoint> res : results)
		{
			// Results without intervals are left out, so every row has at least one interval to
			// show.
			if (res == null || res.getIntervalSize() == 0)
				continue;
			// Only the first kept result sets the columns; the intervals of the later results are
			// read by index against them.
			if (_columns.isEmpty())
				_columns.addAll(res.getIntervals());
			_results.add(res);
		}
	}

	@Override
	public int getRowCount()
	{
		return _results.size();
	}

	@Override
	public int getColumnCount()
	{
		// Column 0 is the target, so interval i is in column i+1.
		return _columns.size() + 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		if (column == 0)
			return ResCvt.getString("DLG_RESULT_COL_TARGET");
		return _columns.get(column - 1).getName();
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex == 0 ? CATarget.class : Double.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final BDDCAResult<CAPoint> res = _results.get(rowIndex);
		if (columnIndex == 0)
			return res.getTarget();
		final int idx = columnIndex - 1;
		// A result with fewer intervals than columns leaves the extra cells null, and intervals
		// beyond the last column are not shown.
		return idx < res.getIntervalSize() ? res.getInterval(idx).getDuration() : null;
	}
}
