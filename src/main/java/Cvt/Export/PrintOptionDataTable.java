package Cvt.Export;

import Cvt.Export.Pdf.ExportableTableType;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.EnumWithDesc;
import Util.Filters;
import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.RowSorter;

/**
 * Une table de données imprimée dans le rapport : la table (type de données ou table spéciale)
 * et son titre, avec le filtre des lignes, le choix des colonnes et le tri choisis pour
 * l'impression. Le filtre, les colonnes et le tri valent pour la session ; seuls la table et le
 * titre sont sauvegardés (élément &lt;print-table datatype="..." spec="..." title="..."/&gt;).
 */
public class PrintOptionDataTable extends ExportableTableType implements Cloneable
{
	public static final String XML_ELEMENT = "print-table";

	private Filters _filterRow = null;
	private CvtJXTableColumnFilter _filterCol = null;
	private List<RowSorter.SortKey> _sortKeys = null;

	public PrintOptionDataTable(int dataType, String title)
	{
		super(dataType, title);
	}

	public PrintOptionDataTable(EnumWithDesc specTable, String title)
	{
		super(specTable, title);
	}

	/** @return le filtre des lignes, null sans filtre */
	public Filters getFilterRow()
	{
		return _filterRow;
	}

	public void setFilterRow(Filters filterRow)
	{
		_filterRow = filterRow;
	}

	/** @return le choix des colonnes, null pour celles par défaut */
	public CvtJXTableColumnFilter getFilterCol()
	{
		return _filterCol;
	}

	public void setFilterCol(CvtJXTableColumnFilter filterCol)
	{
		_filterCol = filterCol;
	}

	/** @return la première clé de tri, null sans tri */
	public RowSorter.SortKey getSortKey()
	{
		// Only the first key. Secondary keys are available from getSortKeys.
		return _sortKeys == null || _sortKeys.isEmpty() ? null : _sortKeys.get(0);
	}

	/** @return les clés de tri, vide sans tri */
	public List<RowSorter.SortKey> getSortKeys()
	{
		// When keys are set, this returns the internal list, not a copy.
		return _sortKeys == null ? Collections.<RowSorter.SortKey>emptyList() : _sortKeys;
	}

	public void setSortKeys(List<? extends RowSorter.SortKey> sortKeys)
	{
		// Copied so that later changes to the caller's list do not alter these options.
		_sortKeys = sortKeys == null ? null : new ArrayList<RowSorter.SortKey>(sortKeys);
	}

	@Override
	public PrintOptionDataTable clone()
	{
		// The copy keeps the same form: a special table stays a special table, a data type stays a
		// data type.
		PrintOptionDataTable clone = getSpecTable() != null ? new PrintOptionDataTable(getSpecTable(), getTitle())
				: new PrintOptionDataTable(getDataType(), getTitle());
		// The filters are shared with the copy; only the sort keys get a new list.
		clone._filterRow = _filterRow;
		clone._filterCol = _filterCol;
		clone.setSortKeys(_sortKeys);
		return clone;
	}

	public void writeExternalXML(IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(XML_ELEMENT);
		// A special table is written by its constant name and takes precedence over the data type.
		// Only one of the two attributes is written.
		if (getSpecTable() != null)
		{
			out.write(" spec=\"");
			out.write(XMLEscape.toXML(getSpecTable().name()));
			out.write("\"");
		}
		else
		{
			out.write(" datatype=\"");
			out.write(String.valueOf(getDataType()));
			out.write("\"");
		}
		out.write(" title=\"");
		out.write(XMLEscape.toXML(getTitle()));
		out.write("\"/>");
	}

	/**
	 * @param specTables les tables spéciales du module (pour retrouver celle nommée dans
	 *            l'attribut "spec"), peut être null
	 * @return la table décrite par les attributs d'un élément &lt;print-table&gt;, null si elle
	 *         n'est pas reconnue
	 */
	public static PrintOptionDataTable readExternalXML(Map attribMap, EnumWithDesc[] specTables)
	{
		Object title = attribMap.get("title");
		// A missing title reads as an empty string.
		String t = title == null ? "" : title.toString();
		Object spec = attribMap.get("spec");
		// When "spec" is present it decides alone. An unknown name gives null and does not fall
		// back to "datatype".
		if (spec != null)
		{
			if (specTables != null)
				for (EnumWithDesc s : specTables)
					if (s.name().equals(spec.toString()))
						return new PrintOptionDataTable(s, t);
			return null;
		}
		Object type = attribMap.get("datatype");
		if (type == null)
			return null;
		try
		{
			// Surrounding spaces are allowed, so " 3 " reads as 3. A non-numeric value gives null.
			return new PrintOptionDataTable(Integer.parseInt(type.toString().trim()), t);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
