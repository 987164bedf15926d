package Cvt.Export.Pdf;

import Util.EnumWithDesc;

import java.util.Objects;

/**
 * Une table d'un document que le rapport PDF peut imprimer : la table des objets d'un type de
 * données, ou une table spéciale du module (énumération), avec son titre. Deux descriptions sont
 * égales quand elles désignent la même table sous le même titre.
 */
public class ExportableTableType
{
	/** Type des données de la table, -1 pour une table spéciale. */
	private final int _dataType;

	/** Table spéciale, null pour une table de type de données. */
	private final EnumWithDesc _specTable;

	private final String _title;

	public ExportableTableType(int dataType, String title)
	{
		_dataType = dataType;
		_specTable = null;
		_title = title;
	}

	public ExportableTableType(EnumWithDesc specTable, String title)
	{
		// -1 marks a special table; the data type is not used for it.
		_dataType = -1;
		_specTable = specTable;
		_title = title;
	}

	public int getDataType()
	{
		return _dataType;
	}

	public EnumWithDesc getSpecTable()
	{
		return _specTable;
	}

	public String getTitle()
	{
		// A null title reads as "", so equals and hashCode treat a null title and an empty one as
		// the same.
		return _title == null ? "" : _title;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof ExportableTableType))
			return false;
		ExportableTableType other = (ExportableTableType) obj;
		return _dataType == other._dataType && Objects.equals(_specTable, other._specTable)
				&& getTitle().equals(other.getTitle());
	}

	@Override
	public int hashCode()
	{
		// Uses the same three values as equals, the title through getTitle, to keep both
		// consistent.
		return Objects.hash(Integer.valueOf(_dataType), _specTable, getTitle());
	}

	@Override
	public String toString()
	{
		return getTitle();
	}
}
