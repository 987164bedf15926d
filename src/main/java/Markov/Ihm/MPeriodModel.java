/*
 * Table model that shows and edits the phases of one MPeriod, one row per phase, with columns for
 * phase id, model page index, duration, next phase id and chain. It keeps no row data of its own:
 * reads and writes go straight to the period. The graph manager supplies page names, and the data
 * manager supplies the chain list, which is always queried with 200 as its first argument. init
 * must run before the table shows data; until then the row count is 0. configureRenderers and
 * configureEditors attach the renderers and combo editors that turn stored indices into readable
 * text.
 */
package Markov.Ihm;

import Cvt.Appl;
import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Markov.Doc.MLogMatrix;
import Markov.Doc.MPeriod;
import Markov.Res.ResMarkov;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.combo.CvtJComboBoxIntegerCellEditor;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;

public class MPeriodModel extends AbstractTableModel {
	/**
	 * Column positions, used both by the model methods and by the renderer and editor setup.
	 */
	private final static int IDX_PHASEID = 0;
	private final static int IDX_MODELIDX = 1;
	private final static int IDX_PHASEDURATION = 2;
	private final static int IDX_NEXTPHASEID = 3;
	private final static int IDX_CHAINIDX = 4;

	private MPeriod _period;
	private GraphManager _grMng;
	private DataManager _matrixesMng;

	public void init(MPeriod period,
			GraphManager grMng, DataManager matrixMng) {
		_period = period;
		_grMng = grMng;
		_matrixesMng = matrixMng;
	}

	@Override
	public int getColumnCount() {
		// Matches the five IDX_ constants.
		return 5;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case IDX_PHASEID:
			return ResMarkov.getString("DLG_PERIOD_TABLE_HEADER_PHASEID");
		case IDX_MODELIDX:
			return ResMarkov.getString("DLG_PERIOD_TABLE_HEADER_MODELIDX");
		case IDX_PHASEDURATION:
			return ResMarkov.getString("DLG_PERIOD_TABLE_HEADER_PHASEDURATION");
		case IDX_NEXTPHASEID:
			return ResMarkov.getString("DLG_PERIOD_TABLE_HEADER_NEXTPHASEID");
		case IDX_CHAINIDX:
			return ResMarkov.getString("DLG_PERIOD_TABLE_HEADER_CHAINID");
		default:
			return "<err>";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case IDX_PHASEID:
			return Integer.class;
		case IDX_MODELIDX:
			return Integer.class;
		case IDX_PHASEDURATION:
			return Double.class;
		case IDX_NEXTPHASEID:
			return Integer.class;
		case IDX_CHAINIDX:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public int getRowCount() {
		// A null period means init has not run yet; reporting zero rows keeps the table from
		// asking for cell values.
		return _period == null ? 0 : _period.getPhaseNbr();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case IDX_PHASEID:
			return _period.getId(rowIndex);
		case IDX_MODELIDX:
			return _period.getModelIdx(rowIndex);
		case IDX_PHASEDURATION:
			return _period.getDuration(rowIndex);
		case IDX_NEXTPHASEID:
			return _period.getNextID(rowIndex);
		case IDX_CHAINIDX:
			// The chain column shows a position in the chain list, not the stored id: the id is
			// looked up and turned into its index. For example, with chains whose ids are 7 and
			// 12, a phase chain id of 12 gives 1. An id not in the list gives -1, which
			// getMatrixText shows as empty text.
			Logical matrix = _matrixesMng.findById(200, new CvtLong(_period.getChainId(rowIndex)));
			if (matrix == null) {
				return -1;
			}
			return _matrixesMng.indice(200, matrix);
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Phase ids are read-only, and setValueAt also ignores that column.
		return (columnIndex != IDX_PHASEID);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case IDX_PHASEID:
			break;
		case IDX_MODELIDX:
			_period.setModelIdx(rowIndex, (Integer) aValue);
			break;
		case IDX_PHASEDURATION:
			try {
				// A negative duration goes to the same catch as bad input, so the user sees a
				// value error dialog and the stored duration is kept.
				double duration = (Double) aValue;
				if (duration < 0) {
					throw new NumberFormatException();
				}
				_period.setDuration(rowIndex, duration);
			} catch (NumberFormatException e) {
				CvtOptionPane.showMessageDialog(Appl.getAppl().getCurrentModal(),
						ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			}
			break;
		case IDX_NEXTPHASEID:
			_period.setNextID(rowIndex, (Integer) aValue);
			break;
		case IDX_CHAINIDX:
			// Reverses getValueAt: the chosen list position is turned back into that chain's ID
			// property. A negative position falls back to the first chain, and with an empty list
			// the edit is dropped.
			int idx = (Integer) aValue;
			if (_matrixesMng.size(200) == 0) {
				return;
			}
			_period.setChainId(rowIndex, _matrixesMng.get(200, idx > 0 ? idx : 0).getLongProperty("ID").intValue());
			break;
		}
	}
	
	/**
	 * Installs one renderer per column by its index; the model-index and chain columns show names
	 * instead of raw numbers.
	 */
	public void configureRenderers(JTable table) {
		// Model index column renderer
		table.getColumnModel().getColumn(IDX_MODELIDX).setCellRenderer(
				new CvtTableCellRenderer() {
					protected String getText(JTable table, Object value,
							boolean isSelected, boolean hasFocus, int row,
							int column) {
						// A page index at or past the graph manager's child count is shown as
						// "error" instead of being looked up.
						int idx = Integer.parseInt(String.valueOf(value));
						if (idx >= _grMng.getChildCount()) {
							return "error";
						}
						return _grMng.getPages().get(idx).getName();
					}
				});

		table.getColumnModel().getColumn(IDX_CHAINIDX).setCellRenderer(
				new CvtTableCellRenderer() {
					protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						return getMatrixText(value);
					}
				});

		table.getColumnModel().getColumn(IDX_NEXTPHASEID).setCellRenderer(
				new CvtTableCellRenderer());

		table.getColumnModel().getColumn(IDX_PHASEDURATION).setCellRenderer(
				new CvtTableCellRenderer());

		table.getColumnModel().getColumn(IDX_PHASEID).setCellRenderer(
				new CvtTableCellRenderer());
	}

	/**
	 * Shared by the chain column renderer and the combo renderer. It turns a list position into
	 * the chain's toString text and gives empty text for null, negative or missing entries.
	 */
	private String getMatrixText(Object value) {
		if (value == null) {
			return "";
		}
		int matrixIdx = Integer.parseInt(value.toString());
		if (matrixIdx < 0) {
			return "";
		}
		MLogMatrix matrix = (MLogMatrix) _matrixesMng.get(200, matrixIdx);
		if (matrix == null) {
			return "";
		}
		return matrix.toString();
	}

	public void configureEditors(JTable table) {
		// The matrix combo items are the integer positions 0 to n-1 in the chain list; its
		// renderer shows each one as chain text, matching the values getValueAt returns.
		JComboBox matrixCombo = new JComboBox();
		matrixCombo.setRenderer(new BasicComboBoxRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel renderedcomp = (JLabel) super
						.getListCellRendererComponent(list, value, index,
								isSelected, cellHasFocus);

				renderedcomp.setText(getMatrixText(value));
				return renderedcomp;
			}
		});
		
		int n = _matrixesMng.size(200);
		for (int i = 0; i < n; i++) {
			matrixCombo.addItem(i);
		}
		if (n > 0) {
			matrixCombo.setSelectedItem(0);
		}
		table.getColumnModel().getColumn(IDX_CHAINIDX).setCellEditor(
				new CvtJComboBoxIntegerCellEditor(matrixCombo));

		// Fills the page combo in pageAt order from index 0, with one item per graph manager
		// child.
		n = _grMng.getChildCount();
		JComboBox graphCombo = new JComboBox();
		for (int i = 0; i < n; i++) {
			graphCombo.addItem(_grMng.pageAt(i));
		}
		if (n > 0) {
			graphCombo.setSelectedItem(0);
		}
		table.getColumnModel().getColumn(IDX_MODELIDX).setCellEditor(
				new CvtJComboBoxIntegerCellEditor(graphCombo));
	}
}
