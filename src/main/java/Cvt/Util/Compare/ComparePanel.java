/*
 * Shows one table row per CvtDifferences, with columns for type, left object, right object, status
 * and the difference itself, in the top half of a vertical split. Selecting a MODIFIED row fills a
 * tabbed details pane in the bottom half. Subclasses supply names, type labels and document titles
 * through the abstract methods. A comparison is loaded by calling init(), then addRow() for each
 * difference, then refresh(), which computes the overall status and redraws the header and rows.
 * Composed properties open nested ComparePanel instances inside the details tabs, so the same
 * structure repeats at each level.
 */
package Cvt.Util.Compare;

import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.Bean.CvtComparable;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public abstract class ComparePanel extends CvtJPanel implements ComparablePanel {

	/**
	 * Reset to EQUAL by init() and recomputed by refresh() from the row count alone, so any row
	 * makes the panel MODIFIED, even a row whose own status is EQUAL.
	 */
	protected ComparablePanel.CompareStatus _status = ComparablePanel.CompareStatus.EQUAL;
	private CvtJXTable _logsTable;
	/**
	 * Cells are never editable; the table is a read-only view of the comparison.
	 */
	private CvtDefaultTableModel _logsModel = new CvtDefaultTableModel() {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	/**
	 * Model column indices; addRow() fills a five-slot array using them, so they must stay within
	 * 0 to 4 and in step with setColumn() in the constructor.
	 */
	private static final int IDX_LOG_TYPE = 0;
	private static final int IDX_LOG_LEFT = 1;
	private static final int IDX_LOG_RIGHT = 2;
	private static final int IDX_STATUS = 3;
	private static final int IDX_DIFF = 4;

	private JSplitPane _splitPane;
	private JTabbedPane _detailsTabbedPane;

	public ComparePanel(boolean showColType) {
		_logsModel.setColumn(IDX_LOG_TYPE, ResCvt.getString("DLG_COMPARE_TYPE_DATA"), null);
		_logsModel.setColumn(IDX_LOG_LEFT, "", null);
		_logsModel.setColumn(IDX_LOG_RIGHT, "", null);
		_logsModel.setColumn(IDX_STATUS, ResCvt.getString("DLG_COMPARE_STATUS"), null);
		_logsModel.setColumn(IDX_DIFF, ResCvt.getString("DLG_COMPARE_DIFFERENCES"), null);

		_logsTable = new CvtJXTable(_logsModel) {
			@Override
			public TableCellRenderer getColumnCellRenderer(int col) {
				// The view column is converted to the model column because the column filter can
				// hide or reorder columns.
				int modelCol = convertColumnIndexToModel(col);
				if (modelCol == IDX_LOG_LEFT || modelCol == IDX_LOG_RIGHT) {
					// Left and right cells hold the compared objects themselves, shown through
					// getUserUnderstandableNameForCell(); the missing side of an added or removed
					// row is null and renders no text.
					return new CvtTableCellRenderer() {
						@Override
						protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus,
								int row, int column) {
							if (value == null)
								return null;
							return getUserUnderstandableNameForCell((CvtComparable) value);
						}
					};
				} else {
					if (modelCol == IDX_STATUS)
						return new StatusIconRender();
					else
						return super.getColumnCellRenderer(col);
				}
			}
		};

		_logsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate selection events are ignored until the selection settles.
				if (e.getValueIsAdjusting()) {
					return;
				}
				int row = _logsTable.getSelectedRow();
				if (row < 0) {
					return;
				}
				// The row is converted to the model index because the table view may be sorted or
				// filtered.
				int modelRow = _logsTable.convertRowIndexToModel(row);
				CvtComparable l1 = (CvtComparable) _logsModel.getValueAt(modelRow, IDX_LOG_LEFT);
				CvtComparable l2 = (CvtComparable) _logsModel.getValueAt(modelRow, IDX_LOG_RIGHT);
				CompareStatus status = (CompareStatus) (_logsModel.getValueAt(modelRow, IDX_STATUS));
				// The details are cleared on every selection but refilled only for MODIFIED rows,
				// so picking an ADDED, REMOVED or EQUAL row leaves an empty pane that stays
				// visible if it was already shown.
				_detailsTabbedPane.removeAll();
				if (status == CompareStatus.MODIFIED) {
					CvtDifferences diffs = (CvtDifferences) (_logsModel.getValueAt(modelRow, IDX_DIFF));
					showDetails(l1, l2, status, diffs);
					// On the first detailed row the pane is shown and the divider is placed at
					// half height.
					if (_detailsTabbedPane.isVisible() == false) {
						_detailsTabbedPane.setVisible(true);
						_detailsTabbedPane.revalidate();
						_splitPane.setDividerLocation(0.5);
					}
				}
			}
		});

		CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(_logsModel);
		if (showColType == false) {
			// Hide the type column
			Collection<Integer> cols = colFilter.getSelectedColumns();
			// Collection has no remove(int), so 0 is boxed and removed as a value, dropping column
			// IDX_LOG_TYPE from the visible set.
			cols.remove(0);
			colFilter.setSelectedColums(cols);
			_logsTable.setColumnFilter(colFilter);
		}

		// A small preferred viewport lets the split pane give the table little space when the
		// details are shown.
		_logsTable.setPreferredScrollableViewportSize(new Dimension(100, 100));

		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		_splitPane.add(new JScrollPane(_logsTable));

		_detailsTabbedPane = new JTabbedPane();

		_splitPane.add(_detailsTabbedPane);
		// Stays hidden until a MODIFIED row is first selected; init() hides it again.
		_detailsTabbedPane.setVisible(false);
		add(_splitPane, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100.0d, 100.0d));
	}

	protected void showDetails(CvtComparable l1, CvtComparable l2, CompareStatus status, CvtDifferences diffs) {
		assert l1 != null || l2 != null;

		// The first tab summarises the whole difference; each composed property then gets its own
		// tab.
		String title = getTitle(l1, l2);
		CompareDetailsPanel panel = new CompareDetailsPanel(title, getLeftTitleForDoc(), getRightTitleForDoc(), diffs);
		_detailsTabbedPane.addTab(panel.getKeyTitle(), panel);

		if (diffs == null)
			return;

		String leftTitle = getLeftTitleForDoc();
		String rightTitle = getRightTitleForDoc();

		// One tab per composed property, listing its sub-differences
		Map<String, List<CvtDifferences>> diffsCompo = diffs._composedPropDiffs;
		for (Map.Entry<String, List<CvtDifferences>> entry : diffsCompo.entrySet()) {
			String desc = diffs.getDescProperty(entry.getKey());
			List<CvtDifferences> subdiffs = entry.getValue();
			// The nested panel hides its type column, names objects directly, and reuses this
			// panel's document titles captured above. Its rows get the same selection handling, so
			// nested differences can be explored level by level.
			ComparePanel panelsub = new ComparePanel(false) {
				@Override
				protected String getUserUnderstandableNameForTabbedPane(CvtComparable comparable) {
					return comparable.getUserUnderstandableName();
				}

				@Override
				protected String getUserUnderstandableNameForCell(CvtComparable comparable) {
					return comparable.getUserUnderstandableName();
				}

				@Override
				protected String getRightTitleForDoc() {
					return rightTitle;
				}

				@Override
				protected String getLeftTitleForDoc() {
					return leftTitle;
				}

				@Override
				protected String getLabelType(CvtComparable comparable) {
					return "";
				}

			};
			// The nested panel follows the same init, addRow, refresh order as the outer one.
			panelsub.init();
			for (int i = 0; i < subdiffs.size(); i++) {
				CvtDifferences subdiff_i = subdiffs.get(i);
				panelsub.addRow(subdiff_i);
			}
			panelsub.refresh();
			_detailsTabbedPane.addTab(desc, panelsub);
		}

	}

	protected abstract String getUserUnderstandableNameForTabbedPane(CvtComparable comparable);

	protected abstract String getUserUnderstandableNameForCell(CvtComparable comparable);

	protected abstract String getLabelType(CvtComparable comparable);

	protected abstract String getLeftTitleForDoc();

	protected abstract String getRightTitleForDoc();

	/**
	 * Must run before rows are added for a new comparison; it also copies the current document
	 * titles into the left and right column identifiers.
	 */
	public void init() {
		_status = ComparablePanel.CompareStatus.EQUAL;
		_logsModel.clearRows();
		_detailsTabbedPane.removeAll();
		_detailsTabbedPane.setVisible(false);
		_logsModel.setColumnIdentifier(IDX_LOG_LEFT, getLeftTitleForDoc());
		_logsModel.setColumnIdentifier(IDX_LOG_RIGHT, getRightTitleForDoc());
	}

	public void refresh() {
		_status = _logsModel.getRowCount() == 0 ? ComparablePanel.CompareStatus.EQUAL : ComparablePanel.CompareStatus.MODIFIED;
		// A structure change, rather than a data change, is fired so that the column titles set in
		// init() reach the header.
		_logsModel.fireTableStructureChanged();
	}
	
	public void addRow(CvtDifferences diff) {
		CvtComparable l1 = diff.getLogicalLeft();
		CvtComparable l2 = diff.getLogicalRight();
		assert l1 != null || l2 != null;

		Object[] row = new Object[5];

		// The type label comes from the left object, or from the right one when the left is
		// absent.
		row[IDX_LOG_TYPE] = l1 != null ? getLabelType(l1) : getLabelType(l2);
		row[IDX_LOG_LEFT] = l1;
		row[IDX_LOG_RIGHT] = l2;

		// Status rules: no left object gives ADDED, no right object gives REMOVED, and with both
		// present an empty difference gives EQUAL, otherwise MODIFIED. The difference is stored
		// only when both sides exist, so the selection handler passes a non-null value to
		// showDetails().
		if (l1 == null) {
			row[IDX_STATUS] = ComparablePanel.CompareStatus.ADDED;
			row[IDX_DIFF] = null;
		} else if (l2 == null) {
			row[IDX_STATUS] = ComparablePanel.CompareStatus.REMOVED;
			row[IDX_DIFF] = null;
		} else {
			row[IDX_STATUS] = diff.isEmpty() ? ComparablePanel.CompareStatus.EQUAL : ComparablePanel.CompareStatus.MODIFIED;
			row[IDX_DIFF] = diff;
		}

		_logsModel.addRow(row);
	}

	@Override
	public CompareStatus getStatus() {
		return _status;
	}

	/**
	 * Example: names "Pump" and "Pump" give "Pump"; names "Pump" and "Valve" give "Pump<->Valve".
	 * When one side is null, only the other side's name is used.
	 */
	public String getTitle(CvtComparable l1, CvtComparable l2) {
		StringBuffer title = new StringBuffer();

		if (l1 == null) {
			title.append(getUserUnderstandableNameForTabbedPane(l2));
		} else if (l2 == null) {
			title.append(getUserUnderstandableNameForTabbedPane(l1));
		} else {
			String s1 = getUserUnderstandableNameForTabbedPane(l1);
			String s2 = getUserUnderstandableNameForTabbedPane(l2);
			if (s1.equals(s2)) {
				title.append(s1);
			} else {
				title.append(s1);
				title.append("<->");
				title.append(s2);
			}
		}
		return title.toString();
	}


	/**
	 * The status column shows only the centred icon of the status; its description appears as the
	 * tooltip.
	 */
	private class StatusIconRender extends CvtTableCellRenderer {
		@Override
		protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			return null;
		}

		// Plain text in the tooltip
		@Override
		protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			assert value instanceof ComparablePanel.CompareStatus;
			ComparablePanel.CompareStatus status = (ComparablePanel.CompareStatus) value;
			return status.getDesc();
		}

		@Override
		protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, column);

			assert value instanceof ComparablePanel.CompareStatus;
			ComparablePanel.CompareStatus status = (ComparablePanel.CompareStatus) value;
			JLabel lbl = (JLabel) comp;
			lbl.setText(null);

			Icon icon = status.getIcon();
			lbl.setIcon(icon);
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

}
