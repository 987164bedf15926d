/*
 * Flattens one SRS into title/value rows, fixed at construction: name, identifier, referenced
 * element, requirement, required SIL, description, then every PropSRS property in display order.
 * Unlike the tree summary, empty values keep their row, so every SRS gives the same number of
 * rows.
 */
package Bool.SRS.TableModel;

import Bool.Res.ResAralia;
import Bool.SRS.LogSRS;
import Bool.SRS.PropSRS;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * One safety requirement specification as a two column table (title, value), one row per
 * property given: the sheet of the specification in the Excel export of the SRS.
 */
@SuppressWarnings("serial")
public class SRSExportTableModel extends AbstractTableModel
{
	/**
	 * Parallel lists: index i of both holds row i.
	 */
	private final List<String> _titles = new ArrayList<>();
	private final List<String> _values = new ArrayList<>();

	/**
	 * @param srs the specification
	 */
	public SRSExportTableModel(final LogSRS srs)
	{
		add(ResCvt.getString("GLOBAL_NAME"), srs.getProperty(Logical.PROP_NAME));
		add(ResCvt.getString("GLOBAL_ID"), srs.getProperty(Logical.PROP_ID));
		final Logical ref = srs.getRefLogical();
		add(ResAralia.getString("SRS_RES_REF_MODEL"), ref == null ? null : ref.getUserUnderstandableName());
		add(ResAralia.getString("SRS_REQUIREMENT"), srs.getRequirement());
		final int sil = srs.getRequieredSIL();
		// An unknown SIL (-1) gives an empty value rather than -1.
		add(ResAralia.getString("SRS_RESULT_REQUIRED_SIL"), sil < 0 ? null : Integer.valueOf(sil));
		add(ResCvt.getString(PropSRS.getResKey("Desc")), srs.getProperty(Logical.PROP_DESC));
		for (final String prop : PropSRS.getProperties())
			add(ResCvt.getString(PropSRS.getResKey(prop)), srs.getProperty(prop));
	}

	private void add(final String title, final Object value)
	{
		_titles.add(title);
		// Values are turned into text once, with null stored as an empty string.
		_values.add(value == null ? "" : value.toString());
	}

	@Override
	public int getRowCount()
	{
		return _titles.size();
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(final int column)
	{
		return column == 0 ? ResAralia.getString("SRS_EXPORT_PROPERTY") : ResAralia.getString("SRS_EXPORT_VALUE");
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		// Column 0 gives the title; any other column gives the value.
		return columnIndex == 0 ? _titles.get(rowIndex) : _values.get(rowIndex);
	}
}
