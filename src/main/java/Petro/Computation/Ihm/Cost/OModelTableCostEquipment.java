package Petro.Computation.Ihm.Cost;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Res.ResPetro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Modèle de la table des coûts par équipement : une ligne par composant, une colonne par nature
 * de coût (achat, défaillances critiques, dégradées, additionnelles, échecs au démarrage,
 * stockage et pièces de rechange, les cinq types de maintenance préventive, équipes) et le total
 * (colonne 14), en fin de calcul.
 */
@SuppressWarnings("serial")
public class OModelTableCostEquipment extends OModelTableCost {

	/** Nature de coût de chaque colonne 1 à 13 (suffixe du type de la variable de coût). */
	private static final String[] CATEGORIES = { "_Equipment_Purchase", "_Critical_Failure", "_Degraded_Failure",
			"_Additional_Failure", "_FTS", "Storage_Cost", "_SpareParts", "Local_COST_DETAILED_PM_TYPE_1",
			"Local_COST_DETAILED_PM_TYPE_2", "Local_COST_DETAILED_PM_TYPE_3", "Local_COST_DETAILED_PM_TYPE_4",
			"Local_COST_DETAILED_PM_TYPE_5", "_CM_PM_TEAMS" };

	/** Clefs des libellés des colonnes 1 à 13. */
	private static final String[] CATEGORY_KEYS = { "DLG_COMPUTE_COSTS_EQUIPMENT_PURCHASE", "DLG_COMPUTE_COSTS_CRITICAL_FAILURE",
			"DLG_COMPUTE_COSTS_DEGRADED_FAILURE", "DLG_COMPUTE_COSTS_ADDITIONAL_FAILURE", "DLG_COMPUTE_COSTS_FTS",
			"DLG_COMPUTE_COSTS_STORAGE", "DLG_COMPUTE_COSTS_SPARE_PARTS", "DLG_COMPUTE_COSTS_PM_TYPE_1",
			"DLG_COMPUTE_COSTS_PM_TYPE_2", "DLG_COMPUTE_COSTS_PM_TYPE_3", "DLG_COMPUTE_COSTS_PM_TYPE_4",
			"DLG_COMPUTE_COSTS_PM_TYPE_5", "DLG_COMPUTE_COSTS_TEAMS" };

	/**
	 * The value is 14: the name is in column 0, the 13 categories follow, and then the total.
	 */
	public static final int COL_TOTAL = CATEGORIES.length + 1;

	public OModelTableCostEquipment(OMocaCaseAnalysis ca) {
		super(ca);
		addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		for (String key : CATEGORY_KEYS) {
			addColumn(ResPetro.getString(key), null);
		}
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_TOTAL"), null);
		rebuild(ca);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 0 ? String.class : Double.class;
	}

	/** @return la colonne (1 à 13) de la nature de coût, -1 si elle n'est pas détaillée */
	static int getCategoryColumn(String targetType) {
		for (int i = 0; i < CATEGORIES.length; i++) {
			// Categories are tested in array order, and the first one whose text ends the type
			// wins.
			if (targetType.endsWith(CATEGORIES[i]) || targetType.equals(CATEGORIES[i])) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	protected void fillRows() {
		Map<Logical, double[]> byComp = new LinkedHashMap<>();
		for (CATargetCompCost tgt : _ca.getTargets(CATargetCompCost.class)) {
			// Slot 0 is unused so that array indices match table columns.
			double[] row = byComp.computeIfAbsent(tgt.getLogical(), l -> new double[COL_TOTAL + 1]);
			double cost = getFinalCost(_ca, tgt);
			int col = getCategoryColumn(tgt.getTargetType());
			// Types matching no category still count in the total, so the total can exceed the sum
			// of columns 1 to 13.
			if (col > 0) {
				row[col] += cost;
			}
			row[COL_TOTAL] += cost;
		}
		List<Logical> comps = new ArrayList<>(byComp.keySet());
		comps.sort((l1, l2) -> getName(l1).compareTo(getName(l2)));
		for (Logical comp : comps) {
			double[] values = byComp.get(comp);
			List<Object> row = new ArrayList<>();
			row.add(getName(comp));
			// Columns 1 to COL_TOTAL are copied, and slot 0 is skipped.
			for (int i = 1; i <= COL_TOTAL; i++) {
				row.add(values[i]);
			}
			addRow(row);
		}
	}
}
