package Bool.Computation.Ihm;

import Bool.Computation.BDDCAResult;
import Bool.Res.ResAralia;

import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Res.ResCvt;

import Util.Bean.CvtFloat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Synthesis of the results of one target and one kind of computation in several cases (a batch):
 * a column per case. The first lines give the parameters of each case (a line per parameter,
 * named in the first column), then the mean, maximum and minimum over the mission, then the values
 * at each time of the first result.
 */
public class Analysis3DTableModel extends AbstractTableModel
{
	private static final long					serialVersionUID	= 1L;

	private final List<BDDCAResult<CAPoint>>	_results;
	private final List<String>					_paramNames			= new ArrayList<>();
	private final List<List<CvtFloat>>			_paramValues		= new ArrayList<>();
	private final List<String>					_names;
	private final List<CAPointTimeValue>		_times				= new ArrayList<>();

	/**
	 * @param results the result of each case
	 * @param parameters the values of the parameters of the cases, by parameter
	 * @param names the names of the cases
	 */
	public Analysis3DTableModel(final List<BDDCAResult<CAPoint>> results, final Map<String, List<CvtFloat>> parameters,
			final List<String> names)
	{
		_results = results;
		_names = names;
		if (parameters != null)
		{
			for (Map.Entry<String, List<CvtFloat>> entry : parameters.entrySet())
			{
				_paramNames.add(entry.getKey());
				_paramValues.add(entry.getValue());
			}
		}
		// The times come from the first case only. Each other case is looked up at those times,
		// and a case with no point at a time leaves its cell empty.
		if (!results.isEmpty())
		{
			for (CAPoint pt : results.get(0))
			{
				if (pt instanceof CAPointTimeValue)
					_times.add((CAPointTimeValue) pt);
			}
		}
	}

	private int getNbHeaderRows()
	{
		// The extra 3 rows are the mean, the maximum and the minimum.
		return _paramNames.size() + 3;
	}

	@Override
	public int getRowCount()
	{
		return getNbHeaderRows() + _times.size();
	}

	@Override
	public int getColumnCount()
	{
		// The larger of the results and the names decides the column count, plus one label column.
		// A column with no name is titled by its number.
		return Math.max(_results.size(), _names.size()) + 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		if (column == 0)
			return ResAralia.getString("DLG_RESULT_3D_PARAM_TIME");
		return column - 1 < _names.size() ? _names.get(column - 1) : String.valueOf(column);
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final int nbParams = _paramNames.size();
		final int caseIdx = columnIndex - 1;
		if (rowIndex < nbParams)
		{
			if (columnIndex == 0)
				return _paramNames.get(rowIndex);
			final List<CvtFloat> values = _paramValues.get(rowIndex);
			// A parameter with fewer values than cases leaves the remaining cells empty.
			return caseIdx < values.size() ? values.get(caseIdx) : null;
		}
		// res is null for the label column and for columns past the last result, which gives empty
		// cells.
		final BDDCAResult<CAPoint> res = caseIdx >= 0 && caseIdx < _results.size() ? _results.get(caseIdx) : null;
		final int synth = rowIndex - nbParams;
		if (synth < 3)
		{
			if (columnIndex == 0)
				return ResCvt.getString(synth == 0 ? "DLG_COURBE_COURBEDATA_GENE_MEAN"
						: synth == 1 ? "DLG_COURBE_COURBEDATA_GENE_MAX" : "DLG_COURBE_COURBEDATA_GENE_MIN");
			if (res == null)
				return null;
			return synth == 0 ? res.getTimeMean().getValue() : synth == 1 ? res.getTimeMax().getValue() : res.getTimeMin().getValue();
		}
		// Example: with 2 parameters there are 5 header rows, so row 7 shows the third time (index
		// 2).
		final CAPointTimeValue timePt = _times.get(rowIndex - getNbHeaderRows());
		if (columnIndex == 0)
			return timePt.getTime();
		if (res == null)
			return null;
		final CAPointTimeValue pt = res.getPoint(timePt.getTime());
		return pt == null ? null : pt.getValue();
	}
}
