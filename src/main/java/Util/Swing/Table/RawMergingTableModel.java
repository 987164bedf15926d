package Util.Swing.Table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Modèle en lecture seule qui met bout à bout les lignes de plusieurs modèles, colonne par colonne
 * (sans correspondance des noms) : il a autant de colonnes que le plus large des modèles, et un modèle
 * plus étroit laisse ses dernières colonnes vides. Les noms et classes des colonnes sont ceux du premier
 * modèle qui a la colonne.
 */
public class RawMergingTableModel extends AbstractTableModel
{
	private final List<TableModel> _models;

	/**
	 * @param models les modèles, dans l'ordre de leurs lignes
	 */
	public RawMergingTableModel(List<? extends TableModel> models)
	{
		// The list is copied: adding or removing models in the caller's list later has no effect
		// here, though changes inside the models themselves do.
		_models = new ArrayList<TableModel>(models);
	}

	@Override
	public int getRowCount()
	{
		int count = 0;
		for (TableModel m : _models)
			count += m.getRowCount();
		return count;
	}

	@Override
	public int getColumnCount()
	{
		int count = 0;
		for (TableModel m : _models)
			count = Math.max(count, m.getColumnCount());
		return count;
	}

	private TableModel getFirstModelWithColumn(int column)
	{
		for (TableModel m : _models)
			if (column < m.getColumnCount())
				return m;
		return null;
	}

	@Override
	public String getColumnName(int column)
	{
		final TableModel m = getFirstModelWithColumn(column);
		// Past every model's width, AbstractTableModel's default name is used (A, B, C…).
		return m == null ? super.getColumnName(column) : m.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		final TableModel m = getFirstModelWithColumn(columnIndex);
		return m == null ? Object.class : m.getColumnClass(columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Example: models of 3 and 4 rows: row 5 is beyond the first, so it becomes row 2 of the
		// second.
		int row = rowIndex;
		for (TableModel m : _models)
		{
			if (row < m.getRowCount())
				return columnIndex < m.getColumnCount() ? m.getValueAt(row, columnIndex) : null;
			row -= m.getRowCount();
		}
		// A row past the total of all models gives null rather than an exception.
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
}
