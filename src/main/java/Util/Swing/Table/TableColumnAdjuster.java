package Util.Swing.Table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Ajuste la largeur des colonnes d'une table à leur contenu (cellules et, au choix, entête).
 * Par défaut une colonne est seulement élargie ; avec l'ajustement initialisé elle prend la largeur
 * de son contenu, même plus petite.
 */
public class TableColumnAdjuster
{
	/** Marge ajoutée à la largeur du contenu. */
	private static final int SPACING = 6;

	private final JTable _table;
	private boolean _columnHeaderIncluded = true;
	private boolean _initialisedAdjustment = false;

	/**
	 * @param table la table
	 */
	public TableColumnAdjuster(JTable table)
	{
		_table = table;
	}

	/**
	 * @param included vrai pour tenir compte de la largeur des entêtes
	 */
	public void setColumnHeaderIncluded(boolean included)
	{
		_columnHeaderIncluded = included;
	}

	/**
	 * @param initialised vrai pour calculer les largeurs depuis le contenu seul (une colonne peut rétrécir),
	 *        faux pour seulement élargir les colonnes
	 */
	public void setInitialisedAdjustment(boolean initialised)
	{
		_initialisedAdjustment = initialised;
	}

	/**
	 * Ajuste toutes les colonnes affichées.
	 */
	public void adjustColumns()
	{
		final TableColumnModel tcm = _table.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++)
			adjustColumn(i);
	}

	/**
	 * Ajuste une colonne.
	 * @param column colonne de la vue
	 */
	public void adjustColumn(int column)
	{
		final TableColumn tableColumn = _table.getColumnModel().getColumn(column);
		if (!tableColumn.getResizable())
			return;
		// Content width plus the margin: a header 50 wide and a widest cell 80 wide give 86.
		int width = Math.max(getColumnHeaderWidth(column), getColumnDataWidth(column)) + SPACING;
		// Without initialised adjustment a column only grows, because its current preferred width
		// is the floor.
		if (!_initialisedAdjustment)
			width = Math.max(width, tableColumn.getPreferredWidth());
		// The column's own min and max bounds win over the content width, and the max is applied
		// last.
		width = Math.max(width, tableColumn.getMinWidth());
		width = Math.min(width, tableColumn.getMaxWidth());
		tableColumn.setPreferredWidth(width);
		// The header drives the layout from the preferred width; the current width follows it.
		final JTableHeader header = _table.getTableHeader();
		// The column is the header's resizing column only while its width is set, then cleared.
		if (header != null)
			header.setResizingColumn(tableColumn);
		tableColumn.setWidth(width);
		if (header != null)
			header.setResizingColumn(null);
	}

	private int getColumnHeaderWidth(int column)
	{
		if (!_columnHeaderIncluded || _table.getTableHeader() == null)
			return 0;
		final TableColumn tableColumn = _table.getColumnModel().getColumn(column);
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		if (renderer == null)
			renderer = _table.getTableHeader().getDefaultRenderer();
		// Row -1 marks a header cell for the renderer.
		final Component c = renderer.getTableCellRendererComponent(_table, tableColumn.getHeaderValue(), false, false, -1, column);
		return c.getPreferredSize().width;
	}

	private int getColumnDataWidth(int column)
	{
		int width = 0;
		for (int row = 0; row < _table.getRowCount(); row++)
		{
			final TableCellRenderer renderer = _table.getCellRenderer(row, column);
			final Component c = _table.prepareRenderer(renderer, row, column);
			// Each cell's width includes the intercell spacing. With no rows the result is 0,
			// which leaves the header width.
			width = Math.max(width, c.getPreferredSize().width + _table.getIntercellSpacing().width);
		}
		return width;
	}
}
