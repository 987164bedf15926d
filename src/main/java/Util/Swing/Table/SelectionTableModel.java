package Util.Swing.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modèle de sélection d'objets dans une liste : une colonne de cases à cocher et une colonne
 * avec l'objet. Seules les cases sont éditables.
 * @param <T> type des objets
 */
public abstract class SelectionTableModel<T> extends AbstractTableModel implements TableModelWithColumnDefines
{
	/** Les objets, dans l'ordre des lignes. */
	protected final List<T> _objects = new ArrayList<T>();
	/** Les objets cochés. */
	protected final Set<T> _selection = new HashSet<T>();

	/**
	 * @return l'indice de la colonne des cases à cocher (0 ou 1), l'autre colonne montre l'objet
	 */
	protected abstract int getCheckBoxColumnIndex();

	/**
	 * @return l'indice de la colonne des objets
	 */
	protected int getObjectColumnIndex()
	{
		// Only 0 and 1 are meaningful since the model has two columns; any check box index other
		// than 0 puts the objects in column 0.
		return getCheckBoxColumnIndex() == 0 ? 1 : 0;
	}

	/**
	 * @param objects les objets proposés (la sélection ne garde que ceux de la liste)
	 */
	public void setObjectList(Collection<? extends T> objects)
	{
		_objects.clear();
		if (objects != null)
			_objects.addAll(objects);
		// Drops checked objects that are no longer listed, so the selection stays a subset of the
		// rows. The selection is a set, so an object listed twice shares one check state.
		_selection.retainAll(_objects);
		fireTableDataChanged();
	}

	/**
	 * @param selection les objets cochés
	 */
	public void setSelectionList(Collection<? extends T> selection)
	{
		_selection.clear();
		if (selection != null)
			for (T obj : selection)
				if (_objects.contains(obj))
					_selection.add(obj);
		fireTableDataChanged();
	}

	/**
	 * @return les objets cochés, dans l'ordre des lignes
	 */
	public List<T> getSelectedObjects()
	{
		// Walks the rows, not the set, so the result keeps row order; an object listed twice comes
		// out twice.
		final List<T> res = new ArrayList<T>();
		for (T obj : _objects)
			if (_selection.contains(obj))
				res.add(obj);
		return res;
	}

	/**
	 * @param row ligne
	 * @return l'objet de la ligne
	 */
	public T getObject(int row)
	{
		return _objects.get(row);
	}

	@Override
	public int getRowCount()
	{
		return _objects.size();
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return columnIndex == getCheckBoxColumnIndex() ? Boolean.class : Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		final T obj = _objects.get(rowIndex);
		if (columnIndex == getCheckBoxColumnIndex())
			return _selection.contains(obj);
		return obj;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex == getCheckBoxColumnIndex();
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Writes to the object column are ignored, in line with isCellEditable.
		if (columnIndex != getCheckBoxColumnIndex())
			return;
		final T obj = _objects.get(rowIndex);
		// Anything but Boolean.TRUE, null included, unchecks the row.
		if (Boolean.TRUE.equals(aValue))
			_selection.add(obj);
		else
			_selection.remove(obj);
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public int getColPreferedSize(int col)
	{
		// The check box column stays narrow.
		return col == getCheckBoxColumnIndex() ? 20 : 200;
	}

	@Override
	public int getColMaxSize(int col)
	{
		// 0 for the object column means no maximum, as TableModelWithColumnDefines defines it.
		return col == getCheckBoxColumnIndex() ? 30 : 0;
	}

	@Override
	public int getColMinSize(int col)
	{
		return 0;
	}

	@Override
	public TableCellEditor getColumnCellEditor(int col)
	{
		return null;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int col)
	{
		return null;
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(int col)
	{
		return null;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int col)
	{
		return null;
	}
}
