package Cvt.TableLog;

import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Modèle de table des utilisateurs d'un logical source : une ligne par logical qui l'utilise.
 * La liste est recalculée à chaque {@link #setSource(Logical)} ; une source null vide la table.
 */
public abstract class ModelTableUsers extends AbstractTableModel implements TableModelWithLogical
{
	/** Logical dont on affiche les utilisateurs. */
	protected Logical _source;
	/** Utilisateurs de la source, dans l'ordre d'affichage. */
	protected final List<Logical> _users = new ArrayList<Logical>();

	/**
	 * Change la source et recalcule ses utilisateurs.
	 * @param source le logical, ou null
	 */
	public void setSource(Logical source)
	{
		_source = source;
		// Old users are always cleared first. A null source leaves the table empty.
		_users.clear();
		if (source != null)
			_users.addAll(collectUsers(source));
		// Fired on every call, because the row count may have changed.
		fireTableDataChanged();
	}

	/**
	 * @return le logical dont on affiche les utilisateurs, ou null
	 */
	public Logical getSource()
	{
		return _source;
	}

	/**
	 * @param source le logical source, non null
	 * @return les logicals qui utilisent la source
	 */
	protected abstract List<Logical> collectUsers(Logical source);

	@Override
	public int getRowCount()
	{
		return _users.size();
	}

	@Override
	public Logical getLogical(int row)
	{
		// An out-of-range row gives null rather than an exception.
		if (row < 0 || row >= _users.size())
			return null;
		return _users.get(row);
	}

	@Override
	public int indexOf(Logical log)
	{
		// Uses equals through List.indexOf, unlike the default lookup, which compares references.
		return _users.indexOf(log);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The table is read-only.
		return false;
	}
}
