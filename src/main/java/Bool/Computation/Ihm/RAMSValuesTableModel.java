package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.DefaultQuantilisableResult;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeWithAvgSum;

import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The RAMS values of the targets, taken from the mean (or the maximum, option "Aralia"/"RamsDefault")
 * of their unavailability U and failure frequency w over the mission: U, the availability 1-U, w,
 * the mean time between failures 1/w, the mean down time U/w, the mean up time (1-U)/w, and the
 * expected number of failures over the mission (integral of w).
 */
public class RAMSValuesTableModel extends AbstractTableModel
{
	private static final long		serialVersionUID	= 1L;

	private static final String[]	COLUMNS				= { "DLG_RESULT_COL_TARGET", "DLG_RAMS_U", "DLG_RAMS_A", "DLG_RAMS_W", "DLG_RAMS_MTBF",
			"DLG_RAMS_MDT", "DLG_RAMS_MUT", "DLG_RAMS_NB_FAILURES" };

	private final List<double[]>	_values				= new ArrayList<>();
	private final List<CATarget>	_targets			= new ArrayList<>();

	public RAMSValuesTableModel(final BDDDefaultCaseAnalysis ca)
	{
		if (ca == null)
			return;
		// Only the exact text "Max" selects the maxima. A missing option or any other text uses
		// the means.
		final boolean max = "Max".equals(String.valueOf(ca.getParams().getProperty("Aralia", "RamsDefault")));
		for (BDDCAResult<CAPoint> pr : ca.getCAResults(BDDComputeTypes.PR))
		{
			final CATarget tgt = pr.getTarget();
			final BDDCAResult<CAPoint> w = ca.getCAResult(BDDDefaultCaseAnalysis.NODE_DATA_TYPE, BDDComputeTypes.UFI, tgt);
			final double u = value(max ? pr.getTimeMax() : pr.getTimeMean());
			// A target with no w result gets NaN for w and for every value divided by w.
			final double wv = w == null ? Double.NaN : value(max ? w.getTimeMax() : w.getTimeMean());
			double nbFailures = Double.NaN;
			// The expected number of failures is the time sum carried by w's last point, and only
			// that point type carries it.
			if (w != null && !w.isEmpty() && w.getLast() instanceof CAPointTimeWithAvgSum)
				nbFailures = ((CAPointTimeWithAvgSum) w.getLast()).getTimeSum();
			_targets.add(tgt);
			// Example: U = 1e-3 and w = 1e-4 give A = 0.999, MTBF = 1e4, MDT = 10 and MUT = 9990.
			// A w of 0 gives infinite ratios, or NaN when the numerator is 0 as well.
			_values.add(new double[] { u, 1.0 - u, wv, 1.0 / wv, u / wv, (1.0 - u) / wv, nbFailures });
		}
	}

	private static double value(final DefaultQuantilisableResult res)
	{
		return res == null ? Double.NaN : res.getValue();
	}

	@Override
	public int getRowCount()
	{
		return _targets.size();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(final int column)
	{
		// Column 0 takes its title from ResCvt and the other columns from ResAralia.
		return column == 0 ? ResCvt.getString(COLUMNS[0]) : ResAralia.getString(COLUMNS[column]);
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
		return _values.get(rowIndex)[columnIndex - 1];
	}
}
