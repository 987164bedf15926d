package Cvt.Ctrl;

import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Modèle de la liste des colonnes d'une table, pour choisir les colonnes affichées et leur ordre :
 * une ligne par colonne, dans l'ordre d'affichage, avec une case à cocher (colonne 0) et le nom de
 * la colonne (colonne 1). Certaines colonnes peuvent être verrouillées (case non modifiable).
 */
public class ColumnCheckListModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** Modèle de la table dont on choisit les colonnes. */
	private final TableModel _model;

	/** Indices (dans _model) des colonnes, dans l'ordre d'affichage. */
	private final List<Integer> _dataList = new ArrayList<>();

	/** Indices des colonnes cochées. */
	private final Set<Integer> _selected = new HashSet<>();

	/** Indices des colonnes dont la case ne peut pas changer. */
	private final Set<Integer> _unmodifiable = new HashSet<>();

	/**
	 * @param model le modèle de la table ; toutes ses colonnes sont listées, dans leur ordre
	 */
	public ColumnCheckListModel(TableModel model)
	{
		_model = model;
		// All columns are listed, in model order, until setDataList is called again.
		setDataList(null);
	}

	/**
	 * Fixe l'ordre d'affichage. Les colonnes absentes de la liste (ou toutes si elle est null)
	 * sont ajoutées à la fin dans leur ordre ; les indices hors du modèle sont ignorés.
	 */
	public void setDataList(List<Integer> order)
	{
		_dataList.clear();
		int count = _model.getColumnCount();
		if (order != null)
		{
			for (Integer col : order)
			{
				// Null, out-of-range and repeated indices are dropped; the first occurrence keeps
				// its place. With 4 columns, [2, 2, 9] gives [2, 0, 1, 3].
				if (col != null && col >= 0 && col < count && !_dataList.contains(col))
					_dataList.add(col);
			}
		}
		// Missing columns are appended, so _dataList always holds each model column exactly once.
		for (int col = 0; col < count; col++)
		{
			if (!_dataList.contains(col))
				_dataList.add(col);
		}
	}

	/**
	 * @return les indices des colonnes dans l'ordre d'affichage (copie)
	 */
	public List<Integer> getDataList()
	{
		return new ArrayList<>(_dataList);
	}

	/**
	 * @param selected les indices des colonnes cochées (null : aucune)
	 */
	public void setSelectedList(List<Integer> selected)
	{
		_selected.clear();
		if (selected != null)
			_selected.addAll(selected);
	}

	/**
	 * @return les indices des colonnes cochées, dans l'ordre d'affichage
	 */
	public List<Integer> getSelectedList()
	{
		List<Integer> list = new ArrayList<>();
		for (Integer col : _dataList)
		{
			if (_selected.contains(col))
				list.add(col);
		}
		return list;
	}

	/**
	 * @param cols les indices des colonnes dont la case est verrouillée (null : aucune)
	 */
	public void setUnmodifiableCols(List<Integer> cols)
	{
		_unmodifiable.clear();
		if (cols != null)
			_unmodifiable.addAll(cols);
	}

	/**
	 * Coche ou décoche toutes les colonnes non verrouillées.
	 */
	public void selectAll(boolean select)
	{
		for (Integer col : _dataList)
		{
			// Locked columns keep their checked state.
			if (_unmodifiable.contains(col))
				continue;
			if (select)
				_selected.add(col);
			else
				_selected.remove(col);
		}
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	/**
	 * Remonte la ligne d'un cran.
	 *
	 * @return true si la ligne a bougé
	 */
	public boolean up(int row)
	{
		// The first row cannot go up, and out-of-range rows do not move.
		if (row <= 0 || row >= _dataList.size())
			return false;
		// Removing and inserting at row - 1 swaps the row with the one above; the check mark
		// follows the column index, not the row.
		_dataList.add(row - 1, _dataList.remove(row));
		fireTableRowsUpdated(row - 1, row);
		return true;
	}

	/**
	 * Descend la ligne d'un cran.
	 *
	 * @return true si la ligne a bougé
	 */
	public boolean down(int row)
	{
		// The last row cannot go down.
		if (row < 0 || row >= _dataList.size() - 1)
			return false;
		_dataList.add(row + 1, _dataList.remove(row));
		fireTableRowsUpdated(row, row + 1);
		return true;
	}

	@Override
	public int getRowCount()
	{
		return _dataList.size();
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		// The check box column has no title.
		return column == 0 ? "" : ResCvt.getString("GLOBAL_NAME");
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Integer col = _dataList.get(row);
		if (column == 0)
			return Boolean.valueOf(_selected.contains(col));
		return _model.getColumnName(col);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column == 0 && !_unmodifiable.contains(_dataList.get(row));
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		// Name cells and locked check boxes ignore edits.
		if (!isCellEditable(row, column))
			return;
		Integer col = _dataList.get(row);
		// Any value other than Boolean.TRUE unchecks the column.
		if (Boolean.TRUE.equals(value))
			_selected.add(col);
		else
			_selected.remove(col);
		fireTableCellUpdated(row, 0);
	}
}
