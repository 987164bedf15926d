/*
 * Shows, for each target that has a total-cost result, the last value of four cost results. The
 * rows are fixed once in the constructor, while each cell is looked up again in the analysis on
 * every call.
 */
package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The costs of the nodes at the end of the mission: cost of the occurrences, hourly cost, cost of
 * the tests and their total, a line per node (and the total of all the nodes).
 */
public class CostResultTableModel extends AbstractTableModel
{
	private static final long				serialVersionUID	= 1L;

	private static final BDDComputeTypes[]	TYPES				= { BDDComputeTypes.COST_OCCURENCE, BDDComputeTypes.COST_HOURLY,
			BDDComputeTypes.COST_TEST, BDDComputeTypes.COST_ALL };

	private final BDDDefaultCaseAnalysis	_ca;
	private final List<CATarget>			_targets			= new ArrayList<>();

	public CostResultTableModel(final BDDDefaultCaseAnalysis ca)
	{
		_ca = ca;
		// Only targets with a COST_ALL result get a row, in the iteration order of that map's key
		// set.
		if (ca != null)
			_targets.addAll(ca.getCAResultsMap(BDDComputeTypes.COST_ALL).keySet());
	}

	@Override
	public int getRowCount()
	{
		return _targets.size();
	}

	@Override
	public int getColumnCount()
	{
		return TYPES.length + 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		if (column == 0)
			return ResCvt.getString("DLG_RESULT_COL_TARGET");
		// Column j shows compute type TYPES[j-1], headed by that type's tooltip.
		return TYPES[column - 1].getToolTip();
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex == 0 ? CATarget.class : Double.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final CATarget tgt = _targets.get(rowIndex);
		if (columnIndex == 0)
			return tgt;
		// With a null analysis there are no rows, so _ca is never reached as null here.
		final BDDCAResult<CAPoint> res = _ca.getCAResult(BDDDefaultCaseAnalysis.NODE_DATA_TYPE, TYPES[columnIndex - 1], tgt);
		// A missing or empty result gives an empty cell rather than NaN.
		if (res == null || res.isEmpty())
			return null;
		return ((CAPointTimeValue) res.getLast()).getValue();
	}
}
