/*
 * Lists the logicals that use a given logical, taken from its getParentUsers, as rows with a type
 * column and a name column. collectUsers builds and orders the rows, and getValueAt reads each
 * row's logical back through getLogical.
 */
package Cvt.TableLog;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilisateurs d'un logical : les logicals dont une propriété le référence (ses parents),
 * triés par type puis par nom ; colonnes type et nom.
 */
public class DefaultModelTableUsers extends ModelTableUsers
{
	public static final int IDX_TYPE = 0;
	public static final int IDX_NAME = 1;

	public DefaultModelTableUsers()
	{
		super();
	}

	@Override
	protected List<Logical> collectUsers(Logical source)
	{
		// The users are copied into a new list, so the sort below reorders this list only.
		List<Logical> users = new ArrayList<Logical>(source.getParentUsers());
		users.sort((a, b) -> {
			// Users are ordered first by numeric data type, then by name ignoring case. For
			// example, types 3 and 1 put type 1 first, and for the same type "Alpha" comes before
			// "beta". String.valueOf turns a null name into the text "null".
			int cmp = Integer.compare(a.getDataType(), b.getDataType());
			if (cmp != 0)
				return cmp;
			return String.valueOf(a.getUserUnderstandableName()).compareToIgnoreCase(String.valueOf(b.getUserUnderstandableName()));
		});
		return users;
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case IDX_TYPE : return ResCvt.getString("GLOBAL_TYPE");
			case IDX_NAME : return ResCvt.getString("GLOBAL_NAME");
			default : return "";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Logical log = getLogical(rowIndex);
		// A row with no logical gives an empty cell.
		if (log == null)
			return null;
		switch (columnIndex)
		{
			case IDX_TYPE :
			{
				// The type name comes from the manager of the user's document.
				DataManager mng = log.getDoc() == null ? null : log.getDoc().getLogicalManager();
				// When the user has no document or manager, the type number itself is shown as
				// text.
				return mng == null ? String.valueOf(log.getDataType()) : mng.getTypeName(log.getDataType());
			}
			case IDX_NAME : return log.getUserUnderstandableName();
			default : return null;
		}
	}
}
