package Cvt.Box.Group;

import Cvt.Graphic.Page;
import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table des pages (groupes) d'un document : la page elle-meme (colonne 0) et son chemin complet
 * (colonne 1).
 */
public class ListOfGroupTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	public static final int IDX_PAGE = 0;
	public static final int IDX_PATH = 1;

	private List<Page> _pages = new ArrayList<Page>();

	public ListOfGroupTableModel()
	{
		super();
	}

	/**
	 * @param pages les pages listees (la liste est gardee telle quelle)
	 */
	public void setPages(List<Page> pages)
	{
		// The caller's list is kept, not copied, and no table event is fired here; the caller must
		// notify the table. A null list gives an empty table.
		_pages = pages == null ? new ArrayList<Page>() : pages;
	}

	@Override
	public int getRowCount()
	{
		return _pages.size();
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		return column == IDX_PAGE ? ResCvt.getString("GLOBAL_PAGE") : ResCvt.getString("GLOBAL_PATH");
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Declaring Page for column 0 lets a renderer registered for Page draw that column.
		return columnIndex == IDX_PAGE ? Page.class : String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Page page = _pages.get(rowIndex);
		// Every column other than IDX_PAGE shows the full path.
		return columnIndex == IDX_PAGE ? page : page.getFullName();
	}
}
