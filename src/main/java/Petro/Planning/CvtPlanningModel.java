package Petro.Planning;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithLogical;

import Petro.Res.ResPetro;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Modèle de la table d'un planning : une ligne par ensemble de périodes, décrite par son
 * fournisseur (nom, description), le nom de l'ensemble et le nombre de périodes.
 */
@SuppressWarnings("serial")
public class CvtPlanningModel extends AbstractTableModel implements TableModelWithLogical {

	public static final int COL_NAME = 0;
	public static final int COL_DESC = 1;
	public static final int COL_SET = 2;
	public static final int COL_COUNT = 3;

	private final List<CvtPeriodSet> _sets = new ArrayList<>();

	/** Remplace les ensembles affichés. */
	public void setPeriodSets(List<CvtPeriodSet> sets) {
		// The given list is copied, so later changes to the caller's list do not reach the table.
		// A null list empties the table.
		_sets.clear();
		if (sets != null) {
			_sets.addAll(sets);
		}
		fireTableDataChanged();
	}

	/** @return les ensembles affichés, dans l'ordre du modèle */
	public List<CvtPeriodSet> getPeriodSets() {
		// Returns a copy: adding or removing items in it never changes the rows.
		return new ArrayList<>(_sets);
	}

	/** @return l'ensemble de la ligne (indice du modèle) */
	public CvtPeriodSet getCvtPeriodSet(int row) {
		// A row outside 0..size-1 gives null instead of an exception. getLogical and getValueAt
		// rely on this.
		return row >= 0 && row < _sets.size() ? _sets.get(row) : null;
	}

	/** @return la ligne (du modèle) de l'ensemble, -1 s'il n'est pas affiché */
	public int indexOf(CvtPeriodSet set) {
		return _sets.indexOf(set);
	}

	@Override
	public Logical getLogical(int row) {
		CvtPeriodSet set = getCvtPeriodSet(row);
		// Name and description come from the provider only when it is a Logical. Otherwise those
		// two columns show empty text.
		return set != null && set.getPeriodsProvider() instanceof Logical ? (Logical) set.getPeriodsProvider() : null;
	}

	@Override
	public int getRowCount() {
		return _sets.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_NAME:
			return ResCvt.getString("GLOBAL_NAME");
		case COL_DESC:
			return ResCvt.getString("GLOBAL_DESCRIPTION");
		case COL_SET:
			return ResPetro.getString("DLG_PLANNING_PERIOD_SET");
		case COL_COUNT:
			return ResPetro.getString("DLG_PLANNING_PERIOD_COUNT");
		default:
			return "";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Only the count column is Integer, so it sorts numerically while the others sort as text.
		return columnIndex == COL_COUNT ? Integer.class : String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		CvtPeriodSet set = getCvtPeriodSet(rowIndex);
		if (set == null) {
			return null;
		}
		Logical log = getLogical(rowIndex);
		switch (columnIndex) {
		case COL_NAME:
			return log == null ? "" : log.getExport();
		case COL_DESC:
			Object desc = log == null ? null : log.getProperty("Desc");
			return desc == null ? "" : desc.toString();
		case COL_SET:
			Object name = set.getProperty(CvtPeriod.PROP_NAME);
			return name == null ? "" : name.toString();
		case COL_COUNT:
			return Integer.valueOf(set.size());
		default:
			return null;
		}
	}
}
