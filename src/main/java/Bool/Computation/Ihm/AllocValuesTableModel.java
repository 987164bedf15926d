/*
 * Builds a read-only table of allocation results. The constructor walks the ALLOC results of the
 * analysis once and stores, for each non-empty one, its target and four doubles: target value,
 * allocated value, value of the last point and margin. The accessors then index these two parallel
 * lists, with column 0 the target and columns 1 to 4 the stored doubles.
 */
package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.WithAllocation;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The allocations: for each allocation computed, its target value, its allocated value, its value
 * computed at the end of the mission and its margin (target value less computed value).
 */
public class AllocValuesTableModel extends AbstractTableModel
{
	private static final long		serialVersionUID	= 1L;

	private final List<CATarget>	_targets			= new ArrayList<>();
	private final List<double[]>	_values				= new ArrayList<>();

	public AllocValuesTableModel(final BDDDefaultCaseAnalysis ca)
	{
		// A null analysis leaves both lists empty, so the table has no rows.
		if (ca == null)
			return;
		for (BDDCAResult<CAPoint> alloc : ca.getCAResults(BDDComputeTypes.ALLOC))
		{
			if (alloc.isEmpty())
				continue;
			final CATarget tgt = alloc.getTarget();
			// Both values stay NaN when the target is not a logical, which also makes the margin
			// NaN.
			double target = Double.NaN;
			double allocated = Double.NaN;
			if (tgt instanceof CATargetLogical && ((CATargetLogical) tgt).getLogical() != null)
			{
				final Logical log = ((CATargetLogical) tgt).getLogical();
				target = log.getFloatProperty(WithAllocation.PROPERTY_TARGET_VALUE);
				allocated = log.getFloatProperty(WithAllocation.PROP_ALLOCATION);
			}
			// The last point is cast to a time-value point, so a result ending with any other
			// point class throws ClassCastException.
			final double computed = ((CAPointTimeValue) alloc.getLast()).getValue();
			_targets.add(tgt);
			// Worked margin: a target of 1e-3 and a computed 4e-4 give 6e-4, while a computed
			// value above the target gives a negative margin.
			_values.add(new double[] { target, allocated, computed, target - computed });
		}
	}

	@Override
	public int getRowCount()
	{
		return _targets.size();
	}

	@Override
	public int getColumnCount()
	{
		return 5;
	}

	@Override
	public String getColumnName(final int column)
	{
		switch (column)
		{
			case 0:
				return ResCvt.getString("DLG_RESULT_COL_TARGET");
			case 1:
				return ResAralia.getString("DLG_ALLOC_COL_TARGET_VALUE");
			case 2:
				return ResAralia.getString("DLG_ALLOC_COL_ALLOCATED");
			case 3:
				return ResAralia.getString("DLG_ALLOC_COL_COMPUTED");
			default:
				return ResAralia.getString("DLG_ALLOC_COL_MARGIN");
		}
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex == 0 ? CATarget.class : Double.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		if (columnIndex == 0)
			return _targets.get(rowIndex);
		// Columns 1 to 4 map to indexes 0 to 3 of the stored row.
		return _values.get(rowIndex)[columnIndex - 1];
	}
}
