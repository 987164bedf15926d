package ETree.Box;

import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import ETree.Tables.Delegates.EModelTableConsequenceMatCoeff;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Panel editing the coefficients of a consequence in every risk matrix of the document: one row a
 * coefficient (matrix, coefficient, value). The values are the texts stored in the properties of
 * the consequence ({@link LogConsequence#getPropName(MatrixCoeff)}).
 */
public class EPanelEditCoeff extends CvtJPanel {

	static final long serialVersionUID = 1L;

	/**
	 * The row order is the key order of the map at setCoeffs. Keys added to the map afterwards get
	 * no row.
	 */
	private final List<MatrixCoeff> _rows = new ArrayList<MatrixCoeff>();
	private Map<MatrixCoeff, String> _coeffs = new LinkedHashMap<MatrixCoeff, String>();
	private final CoeffTableModel _model = new CoeffTableModel();
	private final JTable _table;

	public EPanelEditCoeff() {
		super();
		_table = new JTable(_model) {
			static final long serialVersionUID = 1L;

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// The value editor depends on the coefficient of the row. The size test falls back
				// to the default editor for rows past the list.
				if (column == 2 && row < _rows.size())
					return EModelTableConsequenceMatCoeff.getCoeffValueEditor(_rows.get(row));
				return super.getCellEditor(row, column);
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == 2 && row < _rows.size())
					return EModelTableConsequenceMatCoeff.getCoeffValueRenderer(_rows.get(row));
				return super.getCellRenderer(row, column);
			}
		};
		JScrollPane scroll = new JScrollPane(_table);
		scroll.setPreferredSize(new Dimension(350, 150));
		add(scroll, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
	}

	/**
	 * @param coeffs the values of the coefficients, by coefficient (the map is edited in place)
	 */
	public void setCoeffs(Map<MatrixCoeff, String> coeffs) {
		// The given map is kept, not copied, so cell edits write straight into the caller's map.
		_coeffs = coeffs == null ? new LinkedHashMap<MatrixCoeff, String>() : coeffs;
		_rows.clear();
		// With a LinkedHashMap, the rows keep the order of the matrices and their coefficients
		// from getMapCoeffs.
		_rows.addAll(_coeffs.keySet());
		_model.fireTableDataChanged();
	}

	/**
	 * @return the values of the coefficients, by coefficient
	 */
	public Map<MatrixCoeff, String> getCoeffs() {
		// Editing is stopped first, so a value typed but not yet confirmed is in the map that is
		// returned.
		stopEditing();
		return _coeffs;
	}

	/**
	 * Validates the value being edited.
	 */
	public void stopEditing() {
		// The editor may be null even while editing, so it is checked before stopping.
		if (_table.isEditing() && _table.getCellEditor() != null)
			_table.getCellEditor().stopCellEditing();
	}

	private class CoeffTableModel extends AbstractTableModel {
		static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return _rows.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return ResCvt.getString("MENU_MATRIX_MODEL");
			case 1:
				return ResCvt.getString("GLOBAL_NAME");
			default:
				return ResCvt.getString("GLOBAL_VALUE");
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			MatrixCoeff coeff = _rows.get(row);
			switch (column) {
			case 0:
				// A coefficient without a matrix shows an empty matrix name.
				return coeff.getParent() == null ? "" : coeff.getParent().getProperty("Name");
			case 1:
				return coeff.getName();
			default:
				return _coeffs.get(coeff);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 2;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			if (column != 2)
				return;
			// A null value is stored as an empty string, which getModificationCmd treats as no
			// value.
			_coeffs.put(_rows.get(row), value == null ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Values of a consequence
	// ---------------------------------------------------------------------------------------

	/**
	 * @param doc the document
	 * @param csq a consequence (may be null: every value is then empty)
	 * @return the values of the coefficients of the consequence in every matrix model of the
	 *         document, by coefficient, in the order of the matrices and of their coefficients
	 */
	public static Map<MatrixCoeff, String> getMapCoeffs(Document doc, Logical csq) {
		Map<MatrixCoeff, String> map = new LinkedHashMap<MatrixCoeff, String>();
		for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(LogMatrixModel.DATA_TYPE); it.hasNext();) {
			Logical log = it.next();
			// Objects of that data type that are not matrix models are skipped.
			if (!(log instanceof LogMatrixModel))
				continue;
			for (MatrixCoeff coeff : ((LogMatrixModel) log).getAllCoeffs()) {
				String value = "";
				if (csq != null) {
					FormatLogicals fl = csq.getFLProperty(LogConsequence.getPropName(coeff));
					// A missing property leaves the value empty.
					if (fl != null)
						value = fl.toString();
				}
				map.put(coeff, value);
			}
		}
		return map;
	}

	/**
	 * Changes the values of the coefficients of a consequence.
	 * @param doc the document
	 * @param csq the consequence
	 * @param oldCoeffs the values before the edition
	 * @param newCoeffs the values after the edition
	 * @return the commands done (one a changed value)
	 */
	public static CmdArray getModificationCmd(Document doc, Logical csq, Map<MatrixCoeff, String> oldCoeffs,
			Map<MatrixCoeff, String> newCoeffs) {
		CmdArray cmds = new CmdArray(doc);
		// With no consequence or no new values, an empty array is returned and nothing changes.
		if (csq == null || newCoeffs == null)
			return cmds;
		for (Map.Entry<MatrixCoeff, String> entry : newCoeffs.entrySet()) {
			String newVal = entry.getValue() == null ? "" : entry.getValue().trim();
			String oldVal = oldCoeffs == null ? null : oldCoeffs.get(entry.getKey());
			// Values are compared trimmed, and a missing old value counts as "". For example, old
			// " 2" and new "2 " give no command.
			if (Objects.equals(oldVal == null ? "" : oldVal.trim(), newVal))
				continue;
			String propName = LogConsequence.getPropName(entry.getKey());
			Command cmd;
			// An empty value removes the property by setting it to null.
			if (newVal.isEmpty()) {
				cmd = new CmdLogChgDataProperty<Object>(doc, csq, propName, null);
			} else {
				FormatLogicals fl = new FormatLogicals(newVal);
				// The parent is set before the command stores the formula.
				fl.setParent(csq);
				cmd = new CmdLogModifierFormatLogical(doc, csq, propName, fl);
			}
			// Each command is run here, so the consequence has already changed when the array is
			// returned.
			cmd.firstdo();
			cmds.add(cmd);
		}
		return cmds;
	}
}
