/*
 * Lets the user edit a risk matrix model through three tabs (classes, coefficients, acceptability
 * matrix), using the public fields as the exchange area with the command. copyToCtrl loads those
 * fields into the controls. copyFromCtrl stops any cell edit, checks the texts, and only when
 * every check passes writes the fields back in normalized form. The coefficients are edited in
 * MatrixCoeffPanel on a clone of the model and are copied back with the edited model as their
 * parent. The matrix table has one row per frequency name and one column per risk name, and its
 * cells travel as a flat list.
 */
package Bool.Ihm;

import Bool.Doc.LogAcceptability;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Res.ResAralia;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.RateUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edit box of a risk matrix model ({@link LogMatrixModel}): besides its name, identifier and
 * description, the classes of frequency (rows: names, codes, bounds and unit) and of risk (columns:
 * names, codes, bounds and unit, or ranks only in the simplified risk mode), the key of risk and
 * the coefficients of frequency and of risk of the consequences, and the acceptability level of
 * each cell of the matrix.
 * <p>
 * The box is shared by the commands ({@link ETree.Cmd.ECmdEditMatrixModel}), which fill the public
 * fields before the display and read them after. The lists of names, codes and bounds are texts
 * whose items are separated by commas; the first row of the matrix is the highest frequency.
 */
@SuppressWarnings("serial")
public class BoxEditMatrixModel extends BoxEditLogNameIDDesc
{
	public LogMatrixModel.MatrixIcon _icon;
	public String _riskUnit;
	/**
	 * Comma-separated risk class names; copyFromCtrl rewrites them trimmed and without empty
	 * items, so " Low, ,High" comes back as "Low,High".
	 */
	public String _riskNames;
	public String _riskNamesCodes;
	/**
	 * Comma-separated bounds, one fewer than the risk names and strictly increasing; they are only
	 * checked when the simplified mode is off, but are saved in either mode.
	 */
	public String _riskIntervals;
	public String _frequenceNames;
	public String _frequenceNamesCodes;
	public String _frequenceIntervals;
	/**
	 * A null unit is shown as RateUnit.YEAR_1, so after confirmation the field is never null.
	 */
	public RateUnit _frequenceUnit;
	/** The acceptability level of each cell, row by row (null for an empty cell). */
	public List<Logical> _matrix;
	/**
	 * When true, the risk unit and bounds are disabled and the risk coefficients are hidden in the
	 * coefficients tab.
	 */
	public boolean _riskModeSimplified;
	/**
	 * Name of the key of risk; it is put on the clone's risk key for editing and read back trimmed
	 * from the coefficients panel.
	 */
	public String _riskKey;
	/**
	 * Replaced on confirmation by fresh copies whose parent is the edited model, so these objects
	 * are never the ones the panel edited.
	 */
	public List<MatrixCoeff> _coeffRisk;
	public List<MatrixCoeff> _coeffFreq;
	public boolean _hideForReport;

	private JComboBoxForEnum _ctrlIcon;
	private JCheckBox _ctrlHide;
	private JComboBoxForEnum _ctrlFreqUnit;
	private CvtJTextField _ctrlFreqNames;
	private CvtJTextField _ctrlFreqCodes;
	private CvtJTextField _ctrlFreqIntervals;
	private JCheckBox _ctrlSimplified;
	private CvtJTextField _ctrlRiskUnit;
	private CvtJTextField _ctrlRiskNames;
	private CvtJTextField _ctrlRiskCodes;
	private CvtJTextField _ctrlRiskIntervals;
	/**
	 * Edits a clone of the model, filled anew by each copyToCtrl.
	 */
	private MatrixCoeffPanel _coeffPanel;
	private MatrixTableModel _matrixModel;
	private JTable _matrixTable;

	public BoxEditMatrixModel(final Window parent)
	{
		super(parent);
	}

	/**
	 * @param win the parent window
	 * @return a new box
	 */
	public static BoxEditMatrixModel create(final Window win)
	{
		return new BoxEditMatrixModel(win);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Risque.Matrice";
	}

	@Override
	protected JComponent createPanel()
	{
		final JComponent nameAndID = createNameIDPanel(new GridLayout(2, 2));
		final JPanel desc = createDescPanel();

		final JTabbedPane tabs = new JTabbedPane();
		// The tabs are built in this order, so the classes tab exists before _coeffPanel does.
		tabs.add(ResAralia.getString("DLG_MATRIX_MODEL_CLASSES"), createClassesPanel());
		tabs.add(ResAralia.getString("DLG_MATRIX_MODEL_COEFFS"), createCoeffsPanel());
		tabs.add(ResAralia.getString("DLG_MATRIX_MODEL_ACCEPTABILITY"), createMatrixPanel());

		final CvtJPanel panel = new CvtJPanel();
		int y = 0;
		panel.add(nameAndID, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(desc, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 20).setInsets(5));
		panel.add(tabs, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));
		panel.setPreferredSize(new Dimension(650, 600));
		return panel;
	}

	private JPanel createClassesPanel()
	{
		_ctrlIcon = new JComboBoxForEnum(LogMatrixModel.MatrixIcon.values());
		_ctrlHide = new JCheckBox(ResAralia.getString("DLG_MATRIX_MODEL_HIDE_FOR_REPORT"));
		_ctrlFreqUnit = new JComboBoxForEnum(RateUnit.values());
		_ctrlFreqNames = new CvtJTextField();
		_ctrlFreqCodes = new CvtJTextField();
		_ctrlFreqIntervals = new CvtJTextField();
		_ctrlSimplified = new JCheckBox(ResAralia.getString("DLG_MATRIX_MODEL_RISK_SIMPLIFIED"));
		// Toggling the mode enables or disables the risk controls at once, not only when the box
		// is loaded.
		_ctrlSimplified.addActionListener(e -> updateEnabled());
		_ctrlRiskUnit = new CvtJTextField();
		_ctrlRiskNames = new CvtJTextField();
		_ctrlRiskCodes = new CvtJTextField();
		_ctrlRiskIntervals = new CvtJTextField();

		final CvtJPanel freq = new CvtJPanel();
		freq.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_MATRIX_MODEL_FREQUENCIES")));
		int y = 0;
		addRow(freq, y++, "DLG_MATRIX_MODEL_UNIT", _ctrlFreqUnit);
		addRow(freq, y++, "DLG_MATRIX_MODEL_NAMES", _ctrlFreqNames);
		addRow(freq, y++, "DLG_MATRIX_MODEL_CODES", _ctrlFreqCodes);
		addRow(freq, y++, "DLG_MATRIX_MODEL_INTERVALS", _ctrlFreqIntervals);

		final CvtJPanel risk = new CvtJPanel();
		risk.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_MATRIX_MODEL_RISKS")));
		y = 0;
		risk.add(_ctrlSimplified, new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		addRow(risk, y++, "DLG_MATRIX_MODEL_UNIT", _ctrlRiskUnit);
		addRow(risk, y++, "DLG_MATRIX_MODEL_NAMES", _ctrlRiskNames);
		addRow(risk, y++, "DLG_MATRIX_MODEL_CODES", _ctrlRiskCodes);
		addRow(risk, y++, "DLG_MATRIX_MODEL_INTERVALS", _ctrlRiskIntervals);

		final CvtJPanel panel = new CvtJPanel();
		y = 0;
		addRow(panel, y++, "DLG_MATRIX_MODEL_ICON", _ctrlIcon);
		panel.add(_ctrlHide, new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		final GBC gFreq = new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3);
		// Spans both columns, so the titled sub-panel is as wide as the label and control columns
		// together.
		gFreq.gridwidth = 2;
		panel.add(freq, gFreq);
		final GBC gRisk = new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3);
		gRisk.gridwidth = 2;
		panel.add(risk, gRisk);
		// An empty label with all the vertical weight takes the spare height and keeps the rows at
		// the top.
		panel.add(new JLabel(), new GBC(0, y).setFill(GridBagConstraints.BOTH).setWeight(0, 100));
		return panel;
	}

	private static void addRow(final JPanel panel, final int y, final String key, final JComponent ctrl)
	{
		// The label sits in column 0 with no weight; the control in column 1 takes all the
		// horizontal growth.
		panel.add(new JLabel(ResAralia.getString(key)), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(ctrl, new GBC(1, y).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
	}

	/** The key of risk and the coefficients of frequency and of risk of the consequences. */
	private JComponent createCoeffsPanel()
	{
		_coeffPanel = new MatrixCoeffPanel();
		return _coeffPanel;
	}

	private JPanel createMatrixPanel()
	{
		_matrixModel = new MatrixTableModel();
		_matrixTable = new JTable(_matrixModel);
		_matrixTable.setRowHeight(22);
		final JButton resize = new JButton(ResAralia.getString("DLG_MATRIX_MODEL_RESIZE"));
		// Reads the current texts, not the public fields, so the table follows unconfirmed edits
		// of the names; cells at indices both sizes share are kept.
		resize.addActionListener(e -> _matrixModel.resize(split(_ctrlFreqNames.getText()), split(_ctrlRiskNames.getText())));
		final CvtJPanel panel = new CvtJPanel();
		panel.add(new JScrollPane(_matrixTable), new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(3));
		panel.add(resize, new GBC(0, 1).setAnchor(GridBagConstraints.EAST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		return panel;
	}

	private void updateEnabled()
	{
		final boolean full = !_ctrlSimplified.isSelected();
		_ctrlRiskUnit.setEnabled(full);
		_ctrlRiskIntervals.setEnabled(full);
		// the coefficients of risk multiply the key of risk, unused by the simplified mode
		if (_coeffPanel != null)
			_coeffPanel.setRiskVisible(full);
	}

	@Override
	protected void copyToCtrl()
	{
		// The base class handles name, identifier and description.
		super.copyToCtrl();
		_ctrlIcon.setSelectedItemCvt(_icon);
		_ctrlHide.setSelected(_hideForReport);
		_ctrlFreqUnit.setSelectedItemCvt(_frequenceUnit == null ? RateUnit.YEAR_1 : _frequenceUnit);
		_ctrlFreqNames.setText(nonNull(_frequenceNames));
		_ctrlFreqCodes.setText(nonNull(_frequenceNamesCodes));
		_ctrlFreqIntervals.setText(nonNull(_frequenceIntervals));
		_ctrlSimplified.setSelected(_riskModeSimplified);
		_ctrlRiskUnit.setText(nonNull(_riskUnit));
		_ctrlRiskNames.setText(nonNull(_riskNames));
		_ctrlRiskCodes.setText(nonNull(_riskNamesCodes));
		_ctrlRiskIntervals.setText(nonNull(_riskIntervals));
		// the coefficients are edited on a copy of the model: the model changes only through the
		// command, when the box is confirmed
		final LogMatrixModel copy = (LogMatrixModel) _log.clone();
		// The risk key and both coefficient lists go on the clone; each coefficient is copied with
		// the clone as its parent, so panel edits do not touch _coeffRisk or _coeffFreq.
		copy.getRiskKey().setName(nonNull(_riskKey));
		copy.setRiskCoeffs(copyCoeffs(copy, _coeffRisk));
		copy.setFreqCoeffs(copyCoeffs(copy, _coeffFreq));
		// The panel gets its model before copyToCtrl, which displays that model.
		_coeffPanel.initModel(_mng, copy);
		_coeffPanel.copyToCtrl();

		final List<LogAcceptability> levels = new ArrayList<>();
		// Levels are gathered only when a manager exists and has acceptability data; otherwise the
		// combo offers just the empty choice.
		if (_mng != null && _mng.collect(LogAcceptability.DATA_TYPE) != null)
		{
			for (final Iterator<? extends Logical> it = _mng.iterator(LogAcceptability.DATA_TYPE); it.hasNext();)
				levels.add((LogAcceptability) it.next());
		}
		final JComboBox<Object> levelsCombo = new JComboBox<>();
		// The empty item lets the user clear a cell: setValueAt stores null for anything that is
		// not a LogAcceptability.
		levelsCombo.addItem("");
		for (final LogAcceptability level : levels)
			levelsCombo.addItem(level);
		// A single combo editor serves every cell, since the table model gives no column class
		// other than Object.
		_matrixTable.setDefaultEditor(Object.class, new DefaultCellEditor(levelsCombo));
		// The table is laid out from the stored names, not from the text fields.
		_matrixModel.setCells(split(_frequenceNames), split(_riskNames), _matrix);
		// Needed because setSelected does not fire the checkbox's action listener.
		updateEnabled();
	}

	private static List<MatrixCoeff> copyCoeffs(final LogMatrixModel parent, final List<MatrixCoeff> coeffs)
	{
		// A null list gives an empty one.
		final List<MatrixCoeff> res = new ArrayList<>();
		if (coeffs != null)
		{
			for (final MatrixCoeff coeff : coeffs)
				res.add(coeff.copyFor(parent));
		}
		return res;
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// Commits the value still in the cell editor; without it, getCells would miss the last
		// choice.
		if (_matrixTable.isEditing())
			_matrixTable.getCellEditor().stopCellEditing();
		_coeffPanel.copyFromCtrl();
		final String[] freqNames = split(_ctrlFreqNames.getText());
		final String[] riskNames = split(_ctrlRiskNames.getText());
		// The public fields of this class are assigned only after every check below has passed.
		if (freqNames.length == 0)
			throw new DialogException(ResAralia.getString("DLG_MATRIX_MODEL_ERROR_NO_FREQUENCY"), _ctrlFreqNames);
		if (riskNames.length == 0)
			throw new DialogException(ResAralia.getString("DLG_MATRIX_MODEL_ERROR_NO_RISK"), _ctrlRiskNames);
		checkCodes(_ctrlFreqCodes, freqNames.length);
		checkCodes(_ctrlRiskCodes, riskNames.length);
		checkIntervals(_ctrlFreqIntervals, freqNames.length);
		if (!_ctrlSimplified.isSelected())
			checkIntervals(_ctrlRiskIntervals, riskNames.length);
		// For example, a 3×4 table with 4 frequency names becomes 4×4: the first 3 rows are kept
		// and the new row is empty.
		if (_matrixModel.getRowCount() != freqNames.length || _matrixModel.getColumnCount() != riskNames.length)
			_matrixModel.resize(freqNames, riskNames);

		_icon = (LogMatrixModel.MatrixIcon) _ctrlIcon.getSelectedItem();
		_hideForReport = _ctrlHide.isSelected();
		_frequenceUnit = (RateUnit) _ctrlFreqUnit.getSelectedItem();
		_frequenceNames = join(freqNames);
		_frequenceNamesCodes = join(split(_ctrlFreqCodes.getText()));
		_frequenceIntervals = join(split(_ctrlFreqIntervals.getText()));
		_riskModeSimplified = _ctrlSimplified.isSelected();
		_riskUnit = _ctrlRiskUnit.getText().trim();
		_riskNames = join(riskNames);
		_riskNamesCodes = join(split(_ctrlRiskCodes.getText()));
		_riskIntervals = join(split(_ctrlRiskIntervals.getText()));
		_riskKey = nonNull(_coeffPanel.getRiskKey()).trim();
		// These copies take the edited model as parent, so they share no object with the panel's
		// clone.
		_coeffFreq = copyCoeffs((LogMatrixModel) _log, _coeffPanel.getCoeffFreq());
		_coeffRisk = copyCoeffs((LogMatrixModel) _log, _coeffPanel.getCoeffRisk());
		// Flattened row by row, the layout setCells reads back.
		_matrix = _matrixModel.getCells();
	}

	/** The codes are optional; when given, there is one by class. */
	private static void checkCodes(final CvtJTextField ctrl, final int nb) throws DialogException
	{
		final String[] codes = split(ctrl.getText());
		// An empty list of codes is allowed; otherwise there must be exactly one code per class.
		if (codes.length != 0 && codes.length != nb)
			throw new DialogException(ResAralia.msgFormat("DLG_MATRIX_MODEL_ERROR_CODES_MF", nb), ctrl);
	}

	/** The bounds between the classes: one less than the classes, increasing numbers. */
	private static void checkIntervals(final CvtJTextField ctrl, final int nb) throws DialogException
	{
		final String[] bounds = split(ctrl.getText());
		// With 4 classes, 3 bounds are needed, as in "1e-4,1e-3,1e-2"; a single class needs none.
		if (bounds.length != nb - 1)
			throw new DialogException(ResAralia.msgFormat("DLG_MATRIX_MODEL_ERROR_INTERVALS_MF", nb - 1), ctrl);
		// Negative infinity lets any first number pass; each later one must be strictly greater,
		// so "1,1" is refused.
		double last = Double.NEGATIVE_INFINITY;
		for (final String bound : bounds)
		{
			final double value;
			try
			{
				value = Double.parseDouble(bound);
			}
			catch (NumberFormatException e)
			{
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + bound, ctrl);
			}
			if (value <= last)
				throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_NO_INCREASE_VALUES"), ctrl);
			last = value;
		}
	}

	private static String nonNull(final String txt)
	{
		return txt == null ? "" : txt;
	}

	/** @return the items of a list separated by commas, trimmed, without the empty ones */
	private static String[] split(final String txt)
	{
		// Null or blank text gives an empty array.
		if (txt == null || txt.trim().isEmpty())
			return new String[0];
		final List<String> res = new ArrayList<>();
		// For example, "a,,b ," gives ["a","b"]: String.split drops trailing empty items and the
		// check drops the rest.
		for (final String item : txt.split(","))
		{
			if (!item.trim().isEmpty())
				res.add(item.trim());
		}
		return res.toArray(new String[0]);
	}

	private static String join(final String[] items)
	{
		// Items are joined without spaces, matching what split expects.
		return String.join(",", items);
	}

	/** The cells of the matrix: a row by frequency class (highest first), a column by risk class. */
	private static final class MatrixTableModel extends AbstractTableModel
	{
		private String[] _rows = new String[0];
		private String[] _cols = new String[0];
		private Object[][] _cells = new Object[0][0];

		void setCells(final String[] rows, final String[] cols, final List<Logical> cells)
		{
			_rows = rows;
			_cols = cols;
			// Starts with null cells; without a list, every cell stays empty.
			_cells = new Object[rows.length][cols.length];
			if (cells != null)
			{
				for (int r = 0; r < rows.length; r++)
				{
					for (int c = 0; c < cols.length; c++)
					{
						// Flat index of the row-major list: with 3 columns, cell (1,2) is item 5;
						// a shorter list leaves the remaining cells null.
						final int idx = r * cols.length + c;
						_cells[r][c] = idx < cells.size() ? cells.get(idx) : null;
					}
				}
			}
			// A structure change is fired because the column count and headers may differ.
			fireTableStructureChanged();
		}

		/** New classes: the cells of the classes kept stay. */
		void resize(final String[] rows, final String[] cols)
		{
			final Object[][] cells = new Object[rows.length][cols.length];
			// Only the overlap is copied: going from 3×4 to 2×5 keeps rows 0–1 and columns 0–3,
			// and the rest is null.
			for (int r = 0; r < Math.min(rows.length, _cells.length); r++)
			{
				for (int c = 0; c < Math.min(cols.length, _cells[r].length); c++)
					cells[r][c] = _cells[r][c];
			}
			_rows = rows;
			_cols = cols;
			_cells = cells;
			fireTableStructureChanged();
		}

		List<Logical> getCells()
		{
			final List<Logical> res = new ArrayList<>();
			for (final Object[] row : _cells)
			{
				for (final Object cell : row)
					res.add(cell instanceof Logical ? (Logical) cell : null);
			}
			return res;
		}

		@Override
		public int getRowCount()
		{
			return _rows.length;
		}

		@Override
		public int getColumnCount()
		{
			return _cols.length;
		}

		@Override
		public String getColumnName(final int column)
		{
			// Column headers are the risk class names.
			return _cols[column];
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			return _cells[rowIndex][columnIndex];
		}

		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex)
		{
			return true;
		}

		@Override
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
		{
			// The empty string from the combo becomes null, clearing the cell.
			_cells[rowIndex][columnIndex] = aValue instanceof LogAcceptability ? aValue : null;
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
}
