package Util.Swing.Table;

import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.ModelTableDelegateInterface;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modèle de table composé de délégués ({@link ModelTableDelegate}) placés côte à côte : chaque délégué
 * possède un bloc de colonnes, dans l'ordre d'ajout, et les appels sur une colonne lui sont transmis avec
 * l'indice local de la colonne. Les lignes sont données par la sous-classe.
 * Après un ajout de délégué ou un changement de leurs colonnes, {@link #reconstructDelegateTable()} doit être appelé.
 */
public abstract class ModelTableWithDelegates extends AbstractTableModel implements ModelTableInterface
{
	/**
	 * Delegates in insertion order; each owns a contiguous block of columns in that same order, so
	 * the position of a delegate here sets where its columns start.
	 */
	private final List<ModelTableDelegateInterface> _delegates = new ArrayList<ModelTableDelegateInterface>();
	/** Première colonne de chaque délégué. */
	private int[] _delegateStartingIdx = new int[0];
	/** Délégué de chaque colonne. */
	private ModelTableDelegateInterface[] _delegateByCol = new ModelTableDelegateInterface[0];
	/** Indice local de chaque colonne dans son délégué. */
	private int[] _indexInDelegate = new int[0];

	/**
	 * Ajoute un délégué après les autres et recalcule les colonnes.
	 * @param deleg le délégué
	 */
	public void addDelegate(ModelTableDelegateInterface deleg)
	{
		_delegates.add(deleg);
		// Rebuilt immediately so the new delegate's columns exist before listeners hear of the
		// structure change.
		reconstructDelegateTable();
	}

	/**
	 * @param deleg un délégué
	 * @return son rang parmi les délégués, -1 s'il n'en fait pas partie
	 */
	public int getDelegateIdx(ModelTableDelegateInterface deleg)
	{
		return _delegates.indexOf(deleg);
	}

	/**
	 * @param idx rang du délégué
	 * @return le délégué, ou null hors des rangs
	 */
	public ModelTableDelegateInterface getDelegateByIdx(int idx)
	{
		if (idx < 0 || idx >= _delegates.size())
			return null;
		return _delegates.get(idx);
	}

	/**
	 * @param deleg un délégué
	 * @return la colonne du modèle où commence le délégué, -1 s'il n'en fait pas partie
	 */
	public int getDelegateStartingIdx(ModelTableDelegateInterface deleg)
	{
		final int idx = getDelegateIdx(deleg);
		// An unknown delegate returns -1 without touching the array.
		return idx < 0 ? -1 : _delegateStartingIdx[idx];
	}

	/**
	 * @param col colonne du modèle
	 * @return le délégué qui possède la colonne
	 */
	public ModelTableDelegateInterface getDelegate(int col)
	{
		// The column must be in 0..getColumnCount()-1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return _delegateByCol[col];
	}

	/**
	 * Recalcule les blocs de colonnes des délégués.
	 */
	public final void reconstructDelegateTable()
	{
		// Example: delegates with 3, 0 and 2 columns give starts 0, 3 and 3, and 5 columns in all.
		// A delegate with no column still gets a start index but owns no column.
		_delegateStartingIdx = new int[_delegates.size()];
		int count = 0;
		for (ModelTableDelegateInterface d : _delegates)
			count += d.getColumnCount();
		_delegateByCol = new ModelTableDelegateInterface[count];
		_indexInDelegate = new int[count];
		int col = 0;
		for (int i = 0; i < _delegates.size(); i++)
		{
			final ModelTableDelegateInterface d = _delegates.get(i);
			_delegateStartingIdx[i] = col;
			for (int j = 0; j < d.getColumnCount(); j++)
			{
				_delegateByCol[col + j] = d;
				_indexInDelegate[col + j] = j;
			}
			col += d.getColumnCount();
		}
		// Listeners are told the whole column set may have changed; a JTable rebuilds its columns
		// from it.
		fireTableStructureChanged();
	}

	@Override
	public int getColumnCount()
	{
		// The count from the last rebuild, not the delegates' current counts: a delegate that
		// changes its columns is not seen until reconstructDelegateTable() runs.
		return _delegateByCol.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return _delegateByCol[column].getColumnName(_indexInDelegate[column]);
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return _delegateByCol[column].getColumnClass(_indexInDelegate[column]);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Only the column is translated; the row index goes to the delegate unchanged, so every
		// delegate sees the same rows.
		return _delegateByCol[columnIndex].getValueAt(rowIndex, _indexInDelegate[columnIndex]);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return _delegateByCol[columnIndex].isCellEditable(rowIndex, _indexInDelegate[columnIndex]);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		_delegateByCol[columnIndex].setValueAt(aValue, rowIndex, _indexInDelegate[columnIndex]);
		// The event uses the model column, not the delegate's local index.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public boolean hideIfDisable(int row, int column)
	{
		return _delegateByCol[column].hideIfDisable(row, _indexInDelegate[column]);
	}

	@Override
	public int getColPreferedSize(int col)
	{
		return _delegateByCol[col].getColPreferedSize(_indexInDelegate[col]);
	}

	@Override
	public int getColMaxSize(int col)
	{
		return _delegateByCol[col].getColMaxSize(_indexInDelegate[col]);
	}

	@Override
	public int getColMinSize(int col)
	{
		return _delegateByCol[col].getColMinSize(_indexInDelegate[col]);
	}

	@Override
	public TableCellEditor getColumnCellEditor(int col)
	{
		return _delegateByCol[col].getColumnCellEditor(_indexInDelegate[col]);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int col)
	{
		return _delegateByCol[col].getCellEditor(row, _indexInDelegate[col]);
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(int col)
	{
		return _delegateByCol[col].getColumnCellRenderer(_indexInDelegate[col]);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int col)
	{
		return _delegateByCol[col].getCellRenderer(row, _indexInDelegate[col]);
	}

	@Override
	public Object getColumnIdentifier(int column)
	{
		return _delegateByCol[column].getColumnIdentifier(_indexInDelegate[column]);
	}

	@Override
	public String getHeaderToolTip(int col)
	{
		return _delegateByCol[col].getHeaderToolTip(_indexInDelegate[col]);
	}

	@Override
	public TableCellRenderer getColumnHeaderCellRenderer(int column)
	{
		return _delegateByCol[column].getColumnHeaderCellRenderer(_indexInDelegate[column]);
	}

	@Override
	public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows)
	{
		return _delegateByCol[col].isMultipleEditAllowed(_indexInDelegate[col], selectedRows);
	}

	@Override
	public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
	{
		// Unlike the other accessors, an out-of-range column falls back to the generic conversion
		// instead of throwing.
		if (modelColIdx < 0 || modelColIdx >= _delegateByCol.length)
			return CvtJXTable.convertStringToModelObject(value, expectedClass);
		return _delegateByCol[modelColIdx].convertStringToModelObject(value, expectedClass, modelRowIdx, _indexInDelegate[modelColIdx]);
	}

	@Override
	public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx)
	{
		// Same fallback for columns outside every delegate.
		if (modelColIdx < 0 || modelColIdx >= _delegateByCol.length)
			return CvtJXTable.convertModelObjectToString(value, true);
		return _delegateByCol[modelColIdx].convertModelObjectToString(value, modelRowIdx, _indexInDelegate[modelColIdx]);
	}
}
