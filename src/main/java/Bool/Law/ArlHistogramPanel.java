/*
 * Edits a two-column table of strictly increasing bounds and values, stored as one named parameter
 * at index 0 of the current law. Row 0 is a fixed range whose value cell holds NaN: the model
 * locks that cell, the renderer shows NaN as blank, and deletion refuses to remove that row.
 * copyToCtrl parses the stored string into rows. validateParamsEx checks the rows and writes them
 * back as a new parameter, so table edits reach the law only through validation.
 */
package Bool.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Law.JParamTablePanel;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Util.Exception.DialogException;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Panel for a histogram law (type 40) with an additional unique range.
 */
public class ArlHistogramPanel extends JParamTablePanel {
	
	
	public ArlHistogramPanel(LawManager lawManager, DataManager datamanager, CmdArray cmds) {
		super(lawManager, datamanager, cmds);
	}
	
	@Override
	protected CvtDefaultTableModel createTableModel() {
		// Every column reports Double, so cells are edited and read back as Double values;
		// validateParamsEx relies on this when it casts each cell.
		CvtDefaultTableModel paramsModel = new CvtDefaultTableModel() {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return Double.class;
			}
			
			@Override
			public boolean isCellEditable(final int row, final int column) {
				//row == 0 and column == 1 -> NaN is part of the ranges
				//This value must not be modifiable
				return row != 0 || column != 1;
			}
		};
		paramsModel.addColumn(ResCvt.getString("GLOBAL_BOUNDS"), null);
		paramsModel.addColumn(ResCvt.getString("GLOBAL_VALUE"), null);
		
		//add the first row containing the NaN range
		paramsModel.addRow(Arrays.asList(0d, Double.NaN));
		
		return paramsModel;
	}
	
	@Override
	protected CvtJXTableDigits createTable() {
		return new CvtJXTableDigits(_paramsModel) {
			@Override
			public TableCellRenderer getCellRenderer(final int row, final int col) {
				// A new renderer is built on every lookup; it keeps the base renderer's formatting
				// and only blanks cells whose Double is NaN.
				return new CvtTableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
						final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						//hide the NaN item
						if (Double.isNaN(((Double) value).doubleValue())) {
							label.setText("");
						}
						
						return label;
					}
				};
			}
			
			@Override
			public String getColumnToolTipHeader(final int col) {
				final String[] tooltips = {ResCvt.getString("DLG_MSG_LAW_PARAM_HISTOGRAM_BOUNDS_TOOLTIP"), ResCvt.getString("DLG_MSG_LAW_PARAM_HISTOGRAM_VALUES_TOOLTIP")};
				// Indexed by column, with one entry for each of the two model columns.
				return tooltips[col];
			}
		};
	}
	
	@Override
	protected void copyToCtrl() {
		final Param param = _currentLaw.getParamAt(0);
		if (param instanceof ParamNamed) {
			// Only a ParamNamed parameter is loaded; for any other kind the existing rows are left
			// as they are.
			_paramsModel.clearRows();
			//get the values from the given String
			final double[][] values = ParamNamed.getTable((ParamNamed) param, _datamanager.getEvaluateHelper(), 2, ",");
			//add the values to the table
			for (int i = 0; i < values.length; i++) {
				final double bound = values[i][0];
				// The stored value of the first row is discarded and replaced by NaN, so row 0
				// keeps its locked, blank value whatever the string held.
				final double value = 0 == i ? Double.NaN : values[i][1];
				
				final List<Object> row = new ArrayList<>();
				row.add(bound);
				row.add(value);
				
				_paramsModel.addRow(row);
			}
		}
	}
	
	@Override
	public void validateParamsEx() throws DialogException {
		// Commits any cell still being edited so that its value is in the model before the rows
		// are read.
		_paramsCtrl.fireEditingStopped();
		
		final int rowCount = _paramsModel.getRowCount();
		// The locked first row on its own counts as empty, so at least one more row is needed.
		if (rowCount <= 1) {
			throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_EMPTY"), _paramsCtrl);
		}
		
		// NaN means no earlier bound exists yet, which skips the comparison for row 0. Example:
		// bounds 0, 10, 5 pass at 10 and fail at 5 because 5 <= 10; equal bounds fail too.
		double boundInf = Double.NaN;
		final double[][] values = new double[rowCount][2];
		for (int i = 0; i < rowCount; i++) {
			final double bound = (Double) _paramsModel.getValueAt(i, 0);
			final double value = (Double) _paramsModel.getValueAt(i, 1);
			//values must be increasing
			if (!Double.isNaN(boundInf) && bound <= boundInf) {
				throw new DialogException(
				    ResCvt.getString("DLG_MSG_LAW_PARAM_NO_INCREASE_VALUES"),
				    _paramsCtrl);
			}
			boundInf = bound;
			values[i][0] = bound;
			// NaN values, including row 0's, are written as 0 so that the stored string holds only
			// numbers.
			values[i][1] = Double.isNaN(value) ? 0 : value;
		}
		final Param par = new ParamNamed(124, _lawManager, ParamNamed.fromTable(values, ","));
		_currentLaw.setParamAt(0, par);
	}
	
	@Override
	protected void doDelete() {
		//disallow deletion of the protected first row containing the first range
		final int[] selectedRows = _paramsCtrl.getSelectedRows();
		//check if the first row is selected
		if (Arrays.stream(selectedRows).anyMatch(i -> _paramsCtrl.convertRowIndexToModel(i) == 0)) {
			CvtOptionPane.showMessageDialog(getParentFrame(), ResCvt.getString("DLG_MSG_LAW_PARAM_HISTOGRAM_ERR_REM_FIRST_LINE"));
			return;
		}
		
		super.doDelete();
	}
}
