package Cvt.Box;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Edition en masse de lignes d'une table : la boite montre une ligne par colonne modifiable de la
 * table, avec la valeur commune des lignes choisies (vide si elles different). A la validation,
 * chaque valeur modifiee est donnee a toutes les lignes choisies.
 */
public class BoxEditMultiTable extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** La table editee. */
	protected final JTable _table;
	/** Les lignes choisies (indices de la vue). */
	protected final int[] _viewRows;
	/** Toutes les colonnes du modele (vrai) ou seulement les colonnes affichees (faux). */
	protected final boolean _allCols;

	/** Les colonnes proposees (indices du modele). */
	protected final List<Integer> _modelCols = new ArrayList<Integer>();
	/** Valeur proposee pour chaque colonne. */
	protected final List<Object> _values = new ArrayList<Object>();
	/** Colonnes dont la valeur a ete modifiee. */
	protected final List<Boolean> _changed = new ArrayList<Boolean>();

	/** Table de saisie. */
	protected JTable _editTable;

	protected BoxEditMultiTable(Window parent, JTable table, int[] viewRows, boolean allCols)
	{
		super(parent);
		_table = table;
		_viewRows = viewRows;
		_allCols = allCols;
	}

	/**
	 * @param parent la fenetre parente
	 * @param table la table editee
	 * @param viewRows les lignes choisies (indices de la vue)
	 * @param allCols vrai pour proposer toutes les colonnes du modele, faux pour les seules colonnes affichees
	 * @return la boite d'edition en masse
	 */
	public static BoxEditMultiTable create(Window parent, JTable table, int[] viewRows, boolean allCols)
	{
		return new BoxEditMultiTable(parent, table, viewRows, allCols);
	}

	// === Colonnes et valeurs ===

	/**
	 * @return l'indice de vue de la colonne du modele, ou -1 si elle n'est pas affichee
	 */
	protected int viewCol(int modelCol)
	{
		// Returns -1 for a model column that is hidden.
		return _table.convertColumnIndexToView(modelCol);
	}

	/**
	 * @return vrai si la cellule de la ligne choisie (indice de vue) et de la colonne du modele est modifiable
	 */
	protected boolean isEditable(int viewRow, int modelCol)
	{
		int vc = viewCol(modelCol);
		// A shown column asks the table; a hidden column asks the model, with the row converted.
		if (vc >= 0)
			return _table.isCellEditable(viewRow, vc);
		return _table.getModel().isCellEditable(_table.convertRowIndexToModel(viewRow), modelCol);
	}

	/**
	 * @return la valeur de la cellule
	 */
	protected Object getValue(int viewRow, int modelCol)
	{
		return _table.getModel().getValueAt(_table.convertRowIndexToModel(viewRow), modelCol);
	}

	/**
	 * Cherche les colonnes modifiables dans toutes les lignes choisies, et leur valeur commune.
	 */
	protected void collectColumns()
	{
		_modelCols.clear();
		_values.clear();
		_changed.clear();
		// With no selected row, no column is offered and the edit table is empty.
		if (_viewRows == null || _viewRows.length == 0)
			return;
		TableModel model = _table.getModel();
		List<Integer> cols = new ArrayList<Integer>();
		// With _allCols set, hidden model columns are offered too.
		if (_allCols)
		{
			for (int c = 0; c < model.getColumnCount(); c++)
				cols.add(c);
		}
		else
		{
			for (int vc = 0; vc < _table.getColumnCount(); vc++)
				cols.add(_table.convertColumnIndexToModel(vc));
		}
		for (int c : cols)
		{
			boolean editable = true;
			for (int r : _viewRows)
			{
				// A column is offered only if it is editable in every selected row; any negative
				// row index excludes it.
				if (r < 0 || !isEditable(r, c))
				{
					editable = false;
					break;
				}
			}
			if (!editable)
				continue;
			// The first row's value is kept only if it equals every other row's: 3, 3, 4 gives
			// null. A null first value stays null, which the edit table shows as empty.
			Object common = getValue(_viewRows[0], c);
			for (int i = 1; i < _viewRows.length && common != null; i++)
			{
				Object v = getValue(_viewRows[i], c);
				if (!common.equals(v))
					common = null;
			}
			_modelCols.add(c);
			_values.add(common);
			// Unchanged until the user edits it, so untouched columns are never written back.
			_changed.add(Boolean.FALSE);
		}
	}

	// === Boite ===

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("DLG_MULTIEDIT"));
		collectColumns();
		_editTable = new EditTable(new EditModel());
		// Rows are at least as tall as those of the edited table, so its renderers fit.
		_editTable.setRowHeight(Math.max(_editTable.getRowHeight(), _table.getRowHeight()));
		JPanel panel = new CvtJPanel();
		panel.add(new JLabel(ResCvt.getString("DLG_MULTIEDIT") + " : " + (_viewRows == null ? 0 : _viewRows.length)),
				new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		JScrollPane scroll = new JScrollPane(_editTable);
		// The height is 40 plus one row per column, capped at 400. For 10 columns of 16 pixels
		// that is 200.
		scroll.setPreferredSize(new Dimension(450, Math.min(400, 40 + _modelCols.size() * _editTable.getRowHeight())));
		panel.add(scroll, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));
		classicInit(panel);
	}

	/**
	 * Termine la saisie en cours puis donne les valeurs modifiees a toutes les lignes choisies.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// A pending cell edit is committed first. If the editor refuses the value, the dialog
		// stays open on the error.
		if (_editTable.isEditing() && !_editTable.getCellEditor().stopCellEditing())
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _editTable);
		super.copyFromCtrl();
		for (int i = 0; i < _modelCols.size(); i++)
		{
			// Only changed columns are written. Re-entering the same value still counts as a
			// change.
			if (_changed.get(i))
				applyValue(_modelCols.get(i), _values.get(i));
		}
	}

	/**
	 * Donne une valeur a la colonne de toutes les lignes choisies, au travers de la table (qui cree
	 * les commandes de modification).
	 */
	protected void applyValue(int modelCol, Object value)
	{
		int vc = viewCol(modelCol);
		for (int r : _viewRows)
		{
			// A shown column is set through the table; a hidden one is set in the model, with the
			// row converted.
			if (vc >= 0)
				_table.setValueAt(value, r, vc);
			else
				_table.getModel().setValueAt(value, _table.convertRowIndexToModel(r), modelCol);
		}
	}

	// === Table de saisie ===

	/**
	 * Une ligne par colonne proposee : le nom de la colonne et la valeur proposee.
	 */
	private class EditModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount()
		{
			return _modelCols.size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? ResCvt.getString("GLOBAL_NAME") : ResCvt.getString("GLOBAL_VALUE");
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex == 0)
				return _table.getModel().getColumnName(_modelCols.get(rowIndex));
			return _values.get(rowIndex);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the value column can be edited; names are fixed.
			return columnIndex == 1;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if (columnIndex != 1)
				return;
			_values.set(rowIndex, aValue);
			// Marked as changed even when the new value equals the old one.
			_changed.set(rowIndex, Boolean.TRUE);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	/**
	 * Les valeurs sont editees et affichees par l'editeur et le rendu de la colonne de la table editee.
	 */
	private class EditTable extends JTable
	{
		private static final long serialVersionUID = 1L;

		EditTable(EditModel model)
		{
			super(model);
			setSurrendersFocusOnKeystroke(true);
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			if (column == 1)
			{
				int modelCol = _modelCols.get(row);
				int vc = viewCol(modelCol);
				// The editor comes from the first selected row of the edited table's column. A
				// hidden column uses the default editor for its column class.
				TableCellEditor editor = vc >= 0 ? _table.getCellEditor(_viewRows[0], vc)
						: _table.getDefaultEditor(_table.getModel().getColumnClass(modelCol));
				if (editor != null)
					return editor;
			}
			return super.getCellEditor(row, column);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if (column == 1)
			{
				int modelCol = _modelCols.get(row);
				int vc = viewCol(modelCol);
				// Same source as the editor, so values look as they do in the edited table.
				final TableCellRenderer renderer = vc >= 0 ? _table.getCellRenderer(_viewRows[0], vc)
						: _table.getDefaultRenderer(_table.getModel().getColumnClass(modelCol));
				if (renderer != null)
					return new TableCellRenderer()
					{
						@Override
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
								boolean hasFocus, int r, int c)
						{
							// une valeur non commune est affichee vide
							if (value == null)
								return new DefaultTableCellRenderer().getTableCellRendererComponent(table, "", isSelected, hasFocus, r, c);
							return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
						}
					};
			}
			return super.getCellRenderer(row, column);
		}
	}
}
