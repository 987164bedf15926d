package Util.Swing.Table;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Modèle en lecture seule, pour les exports, qui étale horizontalement les colonnes à valeurs multiples
 * d'un autre modèle : chaque valeur d'une collection (ou d'un tableau) d'une de ces colonnes prend sa
 * propre colonne, autant que la plus longue des collections de la colonne ; les autres colonnes sont
 * reprises telles quelles. Une valeur simple dans une colonne étalée occupe la première de ses colonnes.
 */
public class TableModelMultiHorizontal extends AbstractTableModel
{
	private final TableModel _model;
	/** Colonnes du modèle à étaler. */
	private final int[] _multiCols;
	/** Pour chaque colonne de ce modèle : la colonne du modèle d'origine. */
	private int[] _srcCol;
	/** Pour chaque colonne de ce modèle : le rang dans la valeur multiple, -1 pour une colonne reprise telle quelle. */
	private int[] _srcIdx;

	/**
	 * @param model le modèle d'origine
	 * @param multiCols les colonnes du modèle d'origine à étaler
	 */
	public TableModelMultiHorizontal(TableModel model, int[] multiCols)
	{
		_model = model;
		// Cloned so that later changes to the caller's array do not change which columns are
		// spread.
		_multiCols = multiCols == null ? new int[0] : multiCols.clone();
		// The column layout is computed once. A collection that later grows past the computed
		// count has its extra values hidden.
		computeColumns();
	}

	private boolean isMultiCol(int col)
	{
		for (int c : _multiCols)
			if (c == col)
				return true;
		return false;
	}

	/**
	 * @param value une valeur
	 * @return ses valeurs : les éléments d'une collection ou d'un tableau, sinon la valeur seule
	 */
	private static List<Object> toList(Object value)
	{
		if (value instanceof Collection)
			return new ArrayList<Object>((Collection<?>) value);
		if (value != null && value.getClass().isArray())
		{
			final List<Object> res = new ArrayList<Object>();
			for (int i = 0; i < Array.getLength(value); i++)
				res.add(Array.get(value, i));
			return res;
		}
		// A single value, null included, becomes a one-element list, so it fills the first spread
		// column.
		return new ArrayList<Object>(Arrays.asList(value));
	}

	private void computeColumns()
	{
		final List<Integer> srcCol = new ArrayList<Integer>();
		final List<Integer> srcIdx = new ArrayList<Integer>();
		for (int col = 0; col < _model.getColumnCount(); col++)
		{
			if (isMultiCol(col))
			{
				// At least one column even with no rows or only empty collections. Collection
				// sizes 2, 0 and 3 give 3 columns.
				int max = 1;
				for (int row = 0; row < _model.getRowCount(); row++)
					max = Math.max(max, toList(_model.getValueAt(row, col)).size());
				for (int i = 0; i < max; i++)
				{
					srcCol.add(col);
					srcIdx.add(i);
				}
			}
			else
			{
				srcCol.add(col);
				srcIdx.add(-1);
			}
		}
		_srcCol = new int[srcCol.size()];
		_srcIdx = new int[srcIdx.size()];
		for (int i = 0; i < _srcCol.length; i++)
		{
			_srcCol[i] = srcCol.get(i);
			_srcIdx[i] = srcIdx.get(i);
		}
	}

	@Override
	public int getRowCount()
	{
		return _model.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		return _srcCol.length;
	}

	@Override
	public String getColumnName(int column)
	{
		final String name = _model.getColumnName(_srcCol[column]);
		// The spread columns keep the name on the first one only.
		return _srcIdx[column] > 0 ? "" : name;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Spread columns can mix element types, so they are typed Object.
		return _srcIdx[columnIndex] < 0 ? _model.getColumnClass(_srcCol[columnIndex]) : Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		final Object value = _model.getValueAt(rowIndex, _srcCol[columnIndex]);
		final int idx = _srcIdx[columnIndex];
		if (idx < 0)
			return value;
		final List<Object> values = toList(value);
		// Rows with shorter collections give null in their trailing columns.
		return idx < values.size() ? values.get(idx) : null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
}
