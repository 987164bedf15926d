package Cvt.Courbe;

import Cvt.Res.ResCvt;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table des courbes d'un graphique : la légende (modifiable) et le résumé de chaque courbe, puis
 * les colonnes des options de style des courbes, données par le style du graphique
 * (CourbesStyle.getTableModel), qui changent avec lui.
 */
public class CourbeControleurTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	public static final int COL_LEGEND = 0;
	public static final int COL_RESUME = 1;

	protected final CourbeControleur _controleur;

	/** Le modèle des options de style du style courant. */
	protected CourbesStyleTableModel _styleModel;

	/**
	 * Column layout: 0 is the legend, 1 is the resume when shown, then the style columns. With the
	 * resume hidden, the style columns start at 1.
	 */
	private boolean _withResume = true;

	public CourbeControleurTableModel(CourbeControleur controleur)
	{
		_controleur = controleur;
		updateModel();
	}

	/** Le résumé des courbes n'est pas montré. */
	public void hideResume()
	{
		if (!_withResume)
			return;
		_withResume = false;
		fireTableStructureChanged();
	}

	/** Reprend le modèle des options de style du style courant et des courbes. */
	protected void updateModel()
	{
		CourbesStyle style = _controleur.getStyle();
		_styleModel = style == null ? null : style.getTableModel(_controleur.getDatas(), style.getCourbeOptions());
	}

	/** @return le nombre de colonnes propres, avant celles du style */
	protected int getBaseCount()
	{
		return _withResume ? 2 : 1;
	}

	/** @return la colonne du modèle du style, -1 pour une colonne propre */
	protected int toStyleColumn(int column)
	{
		int col = column - getBaseCount();
		// -1 makes callers fall back to defaults: an empty name, a null value, or no editor or
		// renderer.
		return col >= 0 && _styleModel != null && col < _styleModel.getColumnCount() ? col : -1;
	}

	@Override
	public void fireTableDataChanged()
	{
		// The style model is rebuilt before listeners are told, so the table reads the new rows
		// and columns.
		updateModel();
		super.fireTableDataChanged();
	}

	@Override
	public void fireTableStructureChanged()
	{
		// The style model is rebuilt first, because its column count decides the new structure.
		updateModel();
		super.fireTableStructureChanged();
	}

	@Override
	public int getRowCount()
	{
		return _controleur.dataSize();
	}

	@Override
	public int getColumnCount()
	{
		return getBaseCount() + (_styleModel == null ? 0 : _styleModel.getColumnCount());
	}

	@Override
	public String getColumnName(int column)
	{
		if (column == COL_LEGEND)
			return ResCvt.getString("DLG_COURBE_DATA_LEGENDE");
		// _withResume is checked because, with the resume hidden, COL_RESUME is a style column.
		if (_withResume && column == COL_RESUME)
			return ResCvt.getString("DLG_COURBE_DATA_RESUME");
		int col = toStyleColumn(column);
		return col < 0 ? "" : _styleModel.getColumnName(col);
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		if (column < getBaseCount())
			return String.class;
		int col = toStyleColumn(column);
		return col < 0 ? Object.class : _styleModel.getColumnClass(col);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		CourbeData data = _controleur.getDataByIndex(row);
		if (column == COL_LEGEND)
			return data.getLegende();
		if (_withResume && column == COL_RESUME)
			return data.getResume();
		int col = toStyleColumn(column);
		return col < 0 ? null : _styleModel.getValueAt(row, col);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		if (column == COL_LEGEND)
			return true;
		int col = toStyleColumn(column);
		// The resume column is never editable.
		return col >= 0 && _styleModel.isCellEditable(row, col);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		CourbeData data = _controleur.getDataByIndex(row);
		if (column == COL_LEGEND)
		{
			data.setLegend(aValue == null ? "" : aValue.toString());
		}
		else
		{
			int col = toStyleColumn(column);
			if (col < 0)
				return;
			_styleModel.setValueAt(aValue, row, col);
		}
		// Only this row is refreshed; the style model is not rebuilt.
		super.fireTableRowsUpdated(row, row);
	}

	public TableCellEditor getColumnCellEditor(int column)
	{
		int col = toStyleColumn(column);
		return col < 0 ? null : _styleModel.getColumnCellEditor(col);
	}

	public TableCellRenderer getColumnCellRenderer(int column)
	{
		int col = toStyleColumn(column);
		return col < 0 ? null : _styleModel.getColumnCellRenderer(col);
	}

	public TableCellRenderer getHeaderRenderer(int column)
	{
		int col = toStyleColumn(column);
		return col < 0 ? null : _styleModel.getHeaderRenderer(col);
	}

	public int getPreferedColumnWidth(int column)
	{
		if (column == COL_LEGEND)
			return 120;
		// With the resume hidden, this index belongs to the style model, hence the _withResume
		// check.
		if (_withResume && column == COL_RESUME)
			return 150;
		int col = toStyleColumn(column);
		return col < 0 ? -1 : _styleModel.getPreferedColumnWidth(col);
	}

	public int getMaxColumnWidth(int column)
	{
		int col = toStyleColumn(column);
		return col < 0 ? -1 : _styleModel.getMaxColumnWidth(col);
	}
}
