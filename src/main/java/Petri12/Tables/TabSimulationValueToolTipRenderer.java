/*
 * Shows a simulation table cell as a short comma-joined list, and builds from the row's
 * "ArgsSimul" values a two-column table (1-based index, value) for an HTML tooltip or for PDF
 * export. createDisplayModel serves both uses and differs only by its row limit: 25 for the
 * tooltip, none for export. It returns null, and the caller then gives "" or null, when the table
 * model is not a TableModelWithLogical, the row has no logical, or the values are missing or
 * empty.
 */
package Petri12.Tables;

import Cvt.TableLog.TableModelWithLogical;

import Petri12.Doc.QLogTab;

import Util.Bean.CvtNumber;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Xml.HtmlTableUtilities;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** Cette classe permet d'afficher une table html comme tooltip. Chaque cellule contient l'affectation des variables et places
 * a l'etat donne de la simulation.
 */
public class TabSimulationValueToolTipRenderer extends CvtTableCellRenderer {

	/** {@inheritDoc}. */
	@Override
	protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow,
			int tableColumn) {
		if (value == null) {
			return "";
		}
		if (value instanceof List<?>) {
			// Only the first 25 elements are shown, the same cap as the tooltip rows; a 40-element
			// list yields 25 comma-separated strings.
			return ((List<?>) value).stream().limit(25).map(Object::toString).collect(Collectors.joining(",")); //$NON-NLS-1$
		}
		return value.toString();
	}

	/**
	 * Creation de la model de la table affiche dans le tooltip
	 */
	private TableModel createDisplayModel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column, final int limit) {
		if (!(table.getModel() instanceof TableModelWithLogical)) {
			return null;
		}
		// Sorting or filtering can reorder view rows, so the view row is converted before the
		// logical is fetched.
		int modelIdx = table.convertRowIndexToModel(row);
		TableModelWithLogical model = (TableModelWithLogical) table.getModel();
		QLogTab tab = (QLogTab) model.getLogical(modelIdx);
		if (tab == null) {
			return null;
		}
		// The values come from the row's logical, not from the cell value passed in.
		final List<CvtNumber> values = (List<CvtNumber>) tab.getProperty("ArgsSimul"); //$NON-NLS-1$

		if (values == null || values.isEmpty()) {
			return null;
		}

		TableModel tablemodel = new AbstractTableModel() {

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column 0 numbers the rows from 1, so row index 0 shows 1.
				if (columnIndex == 0) {
					return Integer.valueOf(rowIndex + 1);
				}
				return values.get(rowIndex);
			}

			@Override
			public int getRowCount() {
				// A negative limit removes the cap; limit 25 gives 25 rows for 40 values but 10
				// rows for 10 values.
				return limit < 0 ? values.size() : Math.min(limit, values.size());
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int col) {
				return null;
			}

		};
		return tablemodel;
	}

	/** {@inheritDoc}. */
	@Override
	protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		TableModel tablemodel = createDisplayModel(table, value, isSelected, hasFocus, row, column, 25);
		return tablemodel == null ? "" : HtmlTableUtilities.toHtmlTable(tablemodel, true);
	}

	/**
	 * {@inheritDoc}.
	 *
	 */
	@Override
	public Object getTextExportPdf(JTable table, Object value, int row, int column) {
		TableModel tablemodel = createDisplayModel(table, value, false, false, row, column, -1);
		return tablemodel == null ? null : new JTable(tablemodel);
	}

}
