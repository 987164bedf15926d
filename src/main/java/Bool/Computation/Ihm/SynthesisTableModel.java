package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;
import Bool.Computation.DefaultQuantilisableResult;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Synthesis of the results of one kind (U(t), w(t)...): a line per target with its mean, maximum
 * and minimum over the mission time. When the uncertainties are propagated, the standard deviation
 * of the mean and the bounds of its confidence interval are added.
 */
public class SynthesisTableModel extends AbstractTableModel
{
	private static final long							serialVersionUID	= 1L;

	/**
	 * The first four columns are always shown; the last three appear only after setTries.
	 */
	private static final int							IDX_TARGET			= 0;
	private static final int							IDX_MEAN			= 1;
	private static final int							IDX_MAX				= 2;
	private static final int							IDX_MIN				= 3;
	private static final int							IDX_STD				= 4;
	private static final int							IDX_INF				= 5;
	private static final int							IDX_SUP				= 6;

	private final List<BDDCAResult<CAPoint>>			_results			= new ArrayList<>();
	private boolean										_withTries			= false;
	private long										_nbTries;
	private double										_percentIC;
	private long										_position;

	/**
	 * @param results the results, null for none
	 */
	public SynthesisTableModel(final Collection<BDDCAResult<CAPoint>> results)
	{
		if (results != null)
		{
			for (BDDCAResult<CAPoint> res : results)
			{
				if (res != null && !res.isEmpty())
					_results.add(res);
			}
		}
	}

	/**
	 * Shows the values of the propagation of the uncertainties.
	 *
	 * @param nbTries number of samples
	 * @param percentIC confidence level, in percent
	 * @param position rank of the sample bounding the confidence interval from above
	 */
	public void setTries(final long nbTries, final double percentIC, final long position)
	{
		_withTries = true;
		_nbTries = nbTries;
		_percentIC = percentIC;
		_position = position;
		// This is a structure change, not a data change, because the column count and the headers
		// depend on the tries.
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount()
	{
		return _results.size();
	}

	@Override
	public int getColumnCount()
	{
		// With the tries there are 7 columns, up to IDX_SUP; without them there are 4, up to
		// IDX_MIN. The default cases of the switches stand for IDX_SUP.
		return _withTries ? 7 : 4;
	}

	@Override
	public String getColumnName(final int column)
	{
		switch (column)
		{
			case IDX_TARGET:
				return ResCvt.getString("DLG_RESULT_COL_TARGET");
			case IDX_MEAN:
				return ResCvt.getString("DLG_COURBE_COURBEDATA_GENE_MEAN");
			case IDX_MAX:
				return ResCvt.getString("DLG_COURBE_COURBEDATA_GENE_MAX");
			case IDX_MIN:
				return ResCvt.getString("DLG_COURBE_COURBEDATA_GENE_MIN");
			case IDX_STD:
				return ResAralia.msgFormat("DLG_RESULT_SYNTHESIS_STD_MF", _nbTries);
			case IDX_INF:
				return ResAralia.msgFormat("DLG_RESULT_SYNTHESIS_IC_INF_MF", _percentIC);
			default:
				return ResAralia.msgFormat("DLG_RESULT_SYNTHESIS_IC_SUP_MF", _percentIC, _position);
		}
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex == IDX_TARGET ? CATarget.class : Double.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final BDDCAResult<CAPoint> res = _results.get(rowIndex);
		switch (columnIndex)
		{
			case IDX_TARGET:
				return res.getTarget();
			case IDX_MEAN:
				return value(res.getTimeMean());
			case IDX_MAX:
				return value(res.getTimeMax());
			case IDX_MIN:
				return value(res.getTimeMin());
			case IDX_STD:
				// Null when the result has no mean, like the other columns.
				return res.getTimeMean() == null ? null : res.getTimeMean().getStdDev();
			case IDX_INF:
				return bound(res.getTimeMean(), true);
			default:
				return bound(res.getTimeMean(), false);
		}
	}

	private static Double value(final DefaultQuantilisableResult res)
	{
		return res == null ? null : res.getValue();
	}

	private static Double bound(final DefaultQuantilisableResult res, final boolean inf)
	{
		// A result without quantiles has no bounds.
		if (res == null || !res.withQuantiles())
			return null;
		final double[] q = res.getQuantiles();
		// With nbItv intervals the quantiles run from 0 to nbItv, and 1 and nbItv-1 bound the
		// confidence interval. For 21 quantiles (90 %), inf is q[1] and sup is q[19]. With a
		// single quantile both read q[0].
		final int idx = inf ? Math.min(1, q.length - 1) : Math.max(0, q.length - 2);
		return q[idx];
	}
}
