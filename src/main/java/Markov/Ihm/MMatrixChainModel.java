package Markov.Ihm;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Markov.Doc.MLogMatrix;
import Markov.Res.ResMarkov;

import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the entries of a matrix of a multi-phase Markov computation: one line per entry,
 * with the state the probability comes from, the state it goes to (both by their number) and the
 * share of probability carried (an expression, which may use the constants).
 * @see MLogMatrix
 * @see MMatrixChainPanel
 */
public class MMatrixChainModel extends AbstractTableModel {

	static final long serialVersionUID = 1L;

	private static final int IDX_FROM = 0;
	private static final int IDX_TO = 1;
	private static final int IDX_VALUE = 2;

	/** Tolerance on the sum of the shares leaving a state */
	private static final double SUM_TOLERANCE = 1e-9;

	/** The lines: from, to, value, as typed */
	private final List<String[]> _lines = new ArrayList<String[]>();

	/**
	 * Fills the table with the entries of a matrix.
	 * @param chain the text of the entries (see {@link MLogMatrix#PROP_CHAIN})
	 */
	public void initWithMatrix(String chain) {
		_lines.clear();
		if (chain != null) {
			// One entry per line. Blank lines are skipped.
			for (String line : chain.split("\n")) {
				if (line.trim().isEmpty())
					continue;
				// The limit of 3 keeps any further separator inside the value. Lines with fewer
				// fields leave the remaining cells empty.
				String[] fields = line.split(MLogMatrix.FIELD_SEPARATOR, 3);
				String[] row = { "", "", "" };
				for (int i = 0; i < fields.length; i++)
					row[i] = fields[i].trim();
				_lines.add(row);
			}
		}
		fireTableDataChanged();
	}

	/** Adds an empty line at the end */
	public void addLine() {
		// A new line carries the whole share, 1, with both states left empty.
		_lines.add(new String[] { "", "", "1" });
	}

	/**
	 * @param row the line to remove (index in the model)
	 */
	public void removeLine(int row) {
		if (row >= 0 && row < _lines.size())
			_lines.remove(row);
	}

	/**
	 * Checks the lines and gives the text of the matrix: each line names two existing states and a
	 * share between 0 and 1, and the shares leaving a state sum to 1 at most. Empty lines are
	 * skipped.
	 * @param doc the document (its states and constants)
	 * @param cmds the commands of the edition in progress
	 * @param table the table edited, whose wrong cell is selected on error
	 * @return the text of the entries
	 * @throws DialogException if a line is not correct
	 */
	public String getMatrixText(Document doc, CmdArray cmds, CvtJXTable table) throws DialogException {
		DataManager mng = doc == null ? null : doc.getLogicalManager();
		EvaluateHelper evaluator = mng == null ? null : mng.getEvaluateHelper();
		Map<Long, Double> sums = new HashMap<Long, Double>();
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < _lines.size(); row++) {
			String[] line = _lines.get(row);
			// Only fully empty lines are skipped; a partly empty line fails in readState.
			if (line[IDX_FROM].isEmpty() && line[IDX_TO].isEmpty() && line[IDX_VALUE].isEmpty())
				continue;
			long from = readState(mng, line[IDX_FROM], table, row, IDX_FROM);
			long to = readState(mng, line[IDX_TO], table, row, IDX_TO);
			double value;
			try {
				// Without an evaluator only plain numbers are read; with one, expressions using
				// the constants are too.
				value = evaluator == null ? Double.parseDouble(line[IDX_VALUE]) : evaluator.evaluate(line[IDX_VALUE]);
			} catch (GrifException | NumberFormatException e) {
				value = Double.NaN;
			}
			if (Double.isNaN(value) || value < 0 || value > 1)
				throw error(table, row, IDX_VALUE, line[IDX_VALUE]);
			// The shares are summed per source state. For example, 0.6 then 0.5 from state 2 give
			// 1.1, and the second line is refused.
			Double sum = sums.get(from);
			double newSum = (sum == null ? 0 : sum) + value;
			// The tolerance lets sums rounded just above 1, such as 0.1 + 0.2 + 0.7, pass.
			if (newSum > 1 + SUM_TOLERANCE)
				throw error(table, row, IDX_VALUE, line[IDX_VALUE]);
			sums.put(from, newSum);
			if (sb.length() > 0)
				sb.append('\n');
			// States are written as parsed numbers, so " 03" becomes "3". The value is kept as
			// typed, so an expression stays an expression.
			sb.append(from).append(MLogMatrix.FIELD_SEPARATOR).append(to).append(MLogMatrix.FIELD_SEPARATOR).append(line[IDX_VALUE]);
		}
		return sb.toString();
	}

	private long readState(DataManager mng, String txt, CvtJXTable table, int row, int col) throws DialogException {
		long id;
		try {
			id = Long.parseLong(txt.trim());
		} catch (NumberFormatException e) {
			throw error(table, row, col, txt);
		}
		// Without a manager, any integer is accepted as a state.
		if (mng != null && mng.findById(30, new CvtLong(id)) == null)
			throw error(table, row, col, txt);
		return id;
	}

	private DialogException error(CvtJXTable table, int row, int col, String txt) {
		if (table != null) {
			// The error row is a model index. If the row is not shown (-1), the selection is left
			// unchanged.
			int viewRow = table.convertRowIndexToView(row);
			if (viewRow >= 0)
				table.changeSelection(viewRow, col, false, false);
		}
		return new DialogException(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_MATRIX_ERROR_MF, txt), table);
	}

	@Override
	public int getRowCount() {
		return _lines.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case IDX_FROM:
			return ResMarkov.getString("DLG_MATRIX_HEADER_FROM");
		case IDX_TO:
			return ResMarkov.getString("DLG_MATRIX_HEADER_TO");
		case IDX_VALUE:
			return ResCvt.getString("GLOBAL_VALUE");
		default:
			return "";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return _lines.get(rowIndex)[columnIndex];
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Values are stored trimmed, and null is stored as an empty text.
		_lines.get(rowIndex)[columnIndex] = aValue == null ? "" : aValue.toString().trim();
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
