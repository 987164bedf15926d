/*
 * Edits a distribution parameter as a two-column table of time and value pairs held as Double
 * cells. validateParamsEx reads every row, runs the time checker on column 0 and the probability
 * checker on column 1, and requires times that never decrease. It then stores the table as
 * parameter 0 of the current law, while copyToCtrl rebuilds the rows from that parameter. Both
 * work on the table model, control, law and data manager inherited from JParamTablePanel.
 */
package Moca;

import Cvt.Check.IntervalValueChecker;
import Cvt.Cmd.CmdArray;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.JParamTablePanel;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;

/** Customisation of {@link Cvt.Law.JParamTablePanel JParamTablePanel} for LawMoKHazardRate distribution parameters.
 */
public class MoKHazardRateParamsPanel extends JParamTablePanel {
	public MoKHazardRateParamsPanel(LawManager lawManager, DataManager data, CmdArray otherCms) {
		super(lawManager, data, otherCms);
	}

	/** Creates table model.
	 *  @return data table model
	 */
	protected CvtDefaultTableModel createTableModel() {
		CvtDefaultTableModel paramsModel = new CvtDefaultTableModel() {
			// Every column is declared Double, which the casts in validateParamsEx and the Double
			// rows added in copyToCtrl depend on.
			public Class<?> getColumnClass(int columnIndex) {
				return Double.class;
			}

			public String getHeaderToolTip(int column) {
				// Only column 1 gets its own tooltip; any other column falls back to the default
				// header tooltip.
				switch (column) {
					case 1:
						return ResMoca.getString("DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT_TOOLTIP");
					default:
						return super.getHeaderToolTip(column);
				}
			}
		};
		paramsModel.addColumn(ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME"), null);         // 0
		paramsModel.addColumn(ResMoca.getString("DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT"), null);    // 1
		return paramsModel;
	}

	/** Validates the parameters.
	 *  @throws DialogException if invalid parameters
	 */
	public void validateParamsEx() throws DialogException {
		// Called before any row is read, so the values read reflect the control once editing has
		// stopped.
		_paramsCtrl.fireEditingStopped();
		int rowCount = _paramsModel.getRowCount();
		if (rowCount == 0) {
			throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_EMPTY"), _paramsCtrl);
		}
		GRIFMessages errors = new GRIFMessages();
		// Starting at negative infinity lets the first row pass the order check whatever its time.
		double prevX = Double.NEGATIVE_INFINITY;
		EvaluateHelper helper = _datamanager.getEvaluateHelper();
		double tab[][] = new double[rowCount][2];
		// Parse table:
		for (int i = 0; i < rowCount; ++i) {
			// Get data from table:
			double x = ((Double) _paramsModel.getValueAt(i, 0)).doubleValue();
			double y = ((Double) _paramsModel.getValueAt(i, 1)).doubleValue();
			// Check data:
			IntervalValueChecker.TIME_CHECKER.check(helper, new Double(x), _currentLog, errors, ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME"));
			IntervalValueChecker.PROBABILITY_CHECKER.check(helper, new Double(y), _currentLog, errors, ResMoca.getString("DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT"));
			// The test is strict, so equal times are allowed: times 0, 5, 5, 10 pass, while 0, 5,
			// 3 fails at the third row. This error is thrown at once, whereas checker errors are
			// only gathered in errors and reported after the loop.
			if (x < prevX) {
				throw new DialogException(ResMoca.getString("MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_TIME"), _paramsCtrl);
			}
			tab[i][0] = x;
			tab[i][1] = y;
			prevX = x;
		}
		if (errors.containsErrors()) {
			throw new DialogException(errors.getMessages(), _paramsCtrl);
		}
		// Set parameter:
		Param par = new ParamNamed(23, _lawManager, ParamNamed.fromTable(tab, ","));
		// Parameter 0 is replaced only after every check has passed, so any exception above leaves
		// the current law unchanged.
		_currentLaw.setParamAt(0, par);
	}

	/** Copies parameters from model to controller.
	 */
	protected void copyToCtrl() {
		Param param = _currentLaw.getParamAt(0);
		// A parameter that is not a ParamNamed is ignored, and the table rows are left as they
		// were rather than cleared.
		if (param instanceof ParamNamed) {
			_paramsModel.clearRows();
			double tab[][] = ParamNamed.getTable((ParamNamed) param, _datamanager.getEvaluateHelper(), 2, ",");
			// Copy table to controller:
			for (int i = 0; i < tab.length; ++i) {
				double x = tab[i][0];
				double y = tab[i][1];
				List<Object> row = new ArrayList<Object>();
				row.add(new Double(x));
				row.add(new Double(y));
				_paramsModel.addRow(row);
			}
		}
	}
}
