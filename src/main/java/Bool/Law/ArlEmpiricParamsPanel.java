/*
 * Edits the empirical law's single table parameter as a two-column grid of times and
 * probabilities. copyToCtrl fills the grid from the law's first parameter, read as rows of two
 * comma-separated numbers. validateParamsEx checks the grid and writes it back into that slot as a
 * named parameter with id 80.
 */
package Bool.Law;

import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Law.JParamTablePanel;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel of the empirical law (law 25): a table of times and of the probabilities (unavailability)
 * at these times; the law takes the values linearly between the times.
 */
public class ArlEmpiricParamsPanel extends JParamTablePanel
{
	private static final long serialVersionUID = 1L;

	/** The parameter of the table of the empirical law. */
	private static final int PARAM_TABLE = 80;

	public ArlEmpiricParamsPanel(final LawManager lawManager, final DataManager datamanager, final CmdArray cmds)
	{
		super(lawManager, datamanager, cmds);
	}

	@Override
	protected CvtDefaultTableModel createTableModel()
	{
		// Every column reports Double, so the table edits and shows numeric cells.
		final CvtDefaultTableModel paramsModel = new CvtDefaultTableModel()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(final int columnIndex)
			{
				return Double.class;
			}
		};
		paramsModel.addColumn(ResAralia.getString("DLG_LAW_ARALIA_EMPIRIC_TIME"), null);
		paramsModel.addColumn(ResAralia.getString("DLG_LAW_ARALIA_EMPIRIC_PROBA"), null);
		return paramsModel;
	}

	@Override
	protected void copyToCtrl()
	{
		final Param param = _currentLaw.getParamAt(0);
		// When the first parameter is not a named table, the grid keeps its current rows.
		if (!(param instanceof ParamNamed))
			return;
		// Clearing first keeps repeated calls from appending duplicate rows.
		_paramsModel.clearRows();
		final double[][] values = ParamNamed.getTable((ParamNamed) param, _datamanager.getEvaluateHelper(), 2, ",");
		for (double[] value : values)
		{
			final List<Object> row = new ArrayList<>();
			row.add(value[0]);
			row.add(value[1]);
			_paramsModel.addRow(row);
		}
	}

	/**
	 * The times must increase strictly and the probabilities lie in [0, 1].
	 */
	@Override
	public void validateParamsEx() throws DialogException
	{
		// Commits any cell still being edited, so its value is in the model before it is read.
		_paramsCtrl.fireEditingStopped();
		final int rows = _paramsModel.getRowCount();
		if (rows == 0)
			throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_EMPTY"), _paramsCtrl);
		final double[][] values = new double[rows][2];
		// Negative infinity lets the first row pass the increase check; with times 0, 10, 10 the
		// third row fails because 10 <= 10.
		double lastTime = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < rows; i++)
		{
			final Object t = _paramsModel.getValueAt(i, 0);
			final Object p = _paramsModel.getValueAt(i, 1);
			if (!(t instanceof Number) || !(p instanceof Number))
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _paramsCtrl);
			final double time = ((Number) t).doubleValue();
			final double proba = ((Number) p).doubleValue();
			if (time < 0 || time <= lastTime)
				throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_NO_INCREASE_VALUES"), _paramsCtrl);
			// The negated range also rejects NaN, since every comparison with NaN is false.
			if (!(proba >= 0 && proba <= 1))
				throw new DialogException(ResAralia.msgFormat("DLG_LAW_ARALIA_EMPIRIC_PROBA_ERROR_MF", proba), _paramsCtrl);
			values[i][0] = time;
			values[i][1] = proba;
			lastTime = time;
		}
		// The law is changed only after every row passes, so a thrown error leaves it as it was.
		_currentLaw.setParamAt(0, new ParamNamed(PARAM_TABLE, _lawManager, ParamNamed.fromTable(values, ",")));
	}
}
