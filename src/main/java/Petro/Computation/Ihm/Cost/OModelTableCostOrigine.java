package Petro.Computation.Ihm.Cost;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Res.ResPetro;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Modèle de la table des coûts par origine : une ligne par nature de coût (type des variables de
 * coût, par exemple "Local_OPEX_PM"), avec le total sur tous les composants (colonne 1) et le
 * nombre de composants concernés (colonne 2), en fin de calcul.
 */
@SuppressWarnings("serial")
public class OModelTableCostOrigine extends OModelTableCost {

	public OModelTableCostOrigine(OMocaCaseAnalysis ca) {
		super(ca);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_ORIGINE"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_TOTAL"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_COUNT"), null);
		rebuild(ca);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return String.class;
		case 2:
			return Integer.class;
		default:
			return Double.class;
		}
	}

	@Override
	protected void fillRows() {
		// The TreeMap sorts the rows by type name.
		Map<String, double[]> byType = new TreeMap<>();
		for (CATargetCompCost tgt : _ca.getTargets(CATargetCompCost.class)) {
			double[] v = byType.computeIfAbsent(tgt.getTargetType(), t -> new double[2]);
			v[0] += getFinalCost(_ca, tgt);
			// This counts cost targets of the type, not distinct components. The count is stored
			// as a double and converted to an int for display.
			v[1] += 1;
		}
		for (Map.Entry<String, double[]> e : byType.entrySet()) {
			addRow(Arrays.asList((Object) e.getKey(), e.getValue()[0], Integer.valueOf((int) e.getValue()[1])));
		}
	}
}
