/*
 * Lists, for each MIN_ORDER result, its event points of type CAPointTargetVal as table rows: the
 * constructor flattens every result into two index-aligned lists, and each row shows the system of
 * the result, the event of the point and the point's value as an integer order.
 */
package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTargetVal;

import Cvt.Res.ResCvt;

import Bool.Res.ResAralia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * For each system and each event of its cut sets, the order of the shortest cut set the event
 * belongs to (results MIN_ORDER).
 */
public class TargetCutsOrderTableModel extends AbstractTableModel
{
	private static final long			serialVersionUID	= 1L;

	/**
	 * Row i is made of entry i of both lists, so they are only ever added to together to stay
	 * aligned.
	 */
	private final List<CATarget>		_systems			= new ArrayList<>();
	private final List<CAPointTargetVal>	_points			= new ArrayList<>();

	public TargetCutsOrderTableModel()
	{
	}

	/**
	 * @param results the MIN_ORDER results, one per system
	 */
	public TargetCutsOrderTableModel(final Collection<BDDCAResult<CAPoint>> results)
	{
		if (results == null)
			return;
		for (BDDCAResult<CAPoint> res : results)
		{
			for (CAPoint pt : res)
			{
				// Points of other types are skipped, so a result holding none of them adds no row.
				if (pt instanceof CAPointTargetVal)
				{
					_systems.add(res.getTarget());
					_points.add((CAPointTargetVal) pt);
				}
			}
		}
	}

	@Override
	public int getRowCount()
	{
		return _points.size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(final int column)
	{
		switch (column)
		{
			case 0:
				return ResCvt.getString("DLG_RESULT_COL_TARGET");
			case 1:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_EVENT");
			default:
				return ResAralia.getString("DLG_RESULT_CUTS_SHORTEST_ORDER");
		}
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex == 2 ? Integer.class : CATarget.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return _systems.get(rowIndex);
			case 1:
				return _points.get(rowIndex).getTarget();
			default:
				// The value is cut to an int to match the Integer class of this column.
				return (int) _points.get(rowIndex).getValue();
		}
	}
}
