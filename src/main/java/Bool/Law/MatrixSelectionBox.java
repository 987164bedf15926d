package Bool.Law;

import Bool.Res.ResAralia;

import Util.BoxDialog.BoxDialogEX;
import Util.DigitsFormater;
import Util.Exception.DialogException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Box showing a square matrix (the transition rates of a Markov graph): a row and a column by
 * state, with the headers of the states, then for each state its initial probability and whether
 * it is available. The values are texts (already formatted); each may have a tool tip (the
 * expression of the rate). The cells of the diagonal show a given text when they have no value. The
 * values can be made editable ({@link #setEditable(boolean)}, {@link #getValues()}).
 */
@SuppressWarnings("serial")
public class MatrixSelectionBox extends BoxDialogEX
{
	private List<String> _values = new ArrayList<>();
	private List<String> _tips = new ArrayList<>();
	private List<String> _colHeaders = new ArrayList<>();
	private List<String> _rowHeaders = new ArrayList<>();
	private List<Double> _initialPr = null;
	private List<Boolean> _available = null;
	private boolean _editable = true;
	private String _diagNoValue = "";
	private DigitsFormater _formater = null;
	private MatrixModel _model;
	private JTable _table;

	/**
	 * @param parent the parent window
	 */
	public MatrixSelectionBox(final Window parent)
	{
		super(parent);
		setTitle(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT"));
	}

	/** @param values the values of the matrix, row by row (n x n) */
	public void setValues(final List<String> values)
	{
		// The list is copied, so later changes to the caller's list do not reach the box.
		_values = values == null ? new ArrayList<>() : new ArrayList<>(values);
	}

	/** @return the values of the matrix, row by row, as edited */
	public List<String> getValues()
	{
		// A copy is returned, so callers cannot change the values behind the table.
		return new ArrayList<>(_values);
	}

	/** @param tips the tool tips of the cells, row by row (null for no tip) */
	public void setTips(final List<String> tips)
	{
		_tips = tips == null ? new ArrayList<>() : new ArrayList<>(tips);
	}

	/** @param headers the titles of the columns (the states) */
	public void setColHeaders(final List<String> headers)
	{
		_colHeaders = headers == null ? new ArrayList<>() : new ArrayList<>(headers);
	}

	/** @param headers the titles of the rows (the states) */
	public void setRowHeaders(final List<String> headers)
	{
		_rowHeaders = headers == null ? new ArrayList<>() : new ArrayList<>(headers);
	}

	/** @param editable true when the values may be changed */
	public void setEditable(final boolean editable)
	{
		_editable = editable;
	}

	/** @param txt the text of the cells of the diagonal without value */
	public void setDiagNoValue(final String txt)
	{
		_diagNoValue = txt == null ? "" : txt;
	}

	/** @param formater the format of the initial probabilities */
	public void setDigitFormater(final DigitsFormater formater)
	{
		_formater = formater;
	}

	/** @param pr0 the initial probability of each state (null: no column) */
	public void setInitialPr(final List<Double> pr0)
	{
		_initialPr = pr0;
	}

	/** @param available whether each state is available (null: no column) */
	public void setAvailable(final List<Boolean> available)
	{
		_available = available;
	}

	/** @return the number of states */
	private int getStateCount()
	{
		// The state count is the largest of the rounded square root of the value count and the
		// header counts. With 9 values and 4 headers there are 4 states, and the cells past the
		// ninth value show empty.
		final int n = (int) Math.round(Math.sqrt(_values.size()));
		return Math.max(n, Math.max(_colHeaders.size(), _rowHeaders.size()));
	}

	@Override
	protected void doCreate()
	{
		_model = new MatrixModel();
		final JTable table = new JTable(_model)
		{
			@Override
			public String getToolTipText(final java.awt.event.MouseEvent e)
			{
				final int row = rowAtPoint(e.getPoint());
				final int col = columnAtPoint(e.getPoint());
				// Column 0 holds the row headers, and the columns after the states are the extra
				// ones: neither has a tip.
				if (row < 0 || col < 1 || col > getStateCount())
					return null;
				// Row-major index: with 3 states, row 1 and column 3 give 1 * 3 + 2 = 5.
				final int idx = row * getStateCount() + (col - 1);
				return idx < _tips.size() ? _tips.get(idx) : null;
			}
		};
		// Every cell is rendered as plain text.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
		// Reordering is off because the model maps cells to values by column position.
		table.getTableHeader().setReorderingAllowed(false);
		_table = table;
		classicInit(new JScrollPane(table));
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// A cell still being edited is committed first; otherwise its last typed value would be
		// missing from getValues.
		if (_table != null && _table.isEditing())
			_table.getCellEditor().stopCellEditing();
		super.copyFromCtrl();
	}

	/** The matrix with the header of the rows first, then the state columns. */
	private final class MatrixModel extends AbstractTableModel
	{
		private int extraColumns()
		{
			return (_initialPr != null ? 1 : 0) + (_available != null ? 1 : 0);
		}

		@Override
		public int getRowCount()
		{
			return getStateCount();
		}

		@Override
		public int getColumnCount()
		{
			return 1 + getStateCount() + extraColumns();
		}

		@Override
		public String getColumnName(final int column)
		{
			final int n = getStateCount();
			if (column == 0)
				return "";
			if (column <= n)
				return column - 1 < _colHeaders.size() ? _colHeaders.get(column - 1) : String.valueOf(column);
			// When both extra columns exist, the initial probability column comes before the
			// availability column.
			if (column == n + 1 && _initialPr != null)
				return ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_INITIAL_PR");
			// Any other column after the states is the availability column.
			return ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT_AVAILABLE");
		}

		@Override
		public Object getValueAt(final int row, final int column)
		{
			final int n = getStateCount();
			if (column == 0)
				return row < _rowHeaders.size() ? _rowHeaders.get(row) : String.valueOf(row + 1);
			if (column <= n)
			{
				final int idx = row * n + (column - 1);
				final String value = idx < _values.size() ? _values.get(idx) : null;
				// A diagonal cell without a value shows _diagNoValue instead of an empty text.
				if ((value == null || value.isEmpty()) && row == column - 1)
					return _diagNoValue;
				return value == null ? "" : value;
			}
			if (column == n + 1 && _initialPr != null)
			{
				final Double pr = row < _initialPr.size() ? _initialPr.get(row) : null;
				if (pr == null)
					return "";
				return _formater != null ? _formater.formatValue(pr.doubleValue()) : pr.toString();
			}
			final Boolean available = _available != null && row < _available.size() ? _available.get(row) : null;
			return available == null ? "" : ResAralia.getString(available.booleanValue() ? "GLOBAL_YES" : "GLOBAL_NO");
		}

		@Override
		public boolean isCellEditable(final int row, final int column)
		{
			// Only state cells off the diagonal are editable; headers and extra columns never are.
			return _editable && column >= 1 && column <= getStateCount() && row != column - 1;
		}

		@Override
		public void setValueAt(final Object aValue, final int row, final int column)
		{
			final int n = getStateCount();
			final int idx = row * n + (column - 1);
			// The list is padded with empty texts, so a cell past the end of a short value list
			// can still be set.
			while (_values.size() <= idx)
				_values.add("");
			_values.set(idx, aValue == null ? "" : aValue.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
