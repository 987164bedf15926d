package Petro.Computation.Ihm.Cost;

import Cvt.Att.Attribut;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Res.ResPetro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Modèle de la table des coûts des composants qui ont une valeur donnée d'un attribut : une ligne
 * par composant, avec son coût total (colonne 1), en fin de calcul.
 */
@SuppressWarnings("serial")
public class OModelTableCostAttributes extends OModelTableCost {

	private final Attribut _attr;
	private final Object _value;

	public OModelTableCostAttributes(OMocaCaseAnalysis ca, Attribut attr, Object value) {
		super(ca);
		_attr = attr;
		_value = value;
		// super(ca) creates no columns, so they must exist before rebuild fills the rows.
		addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_TOTAL"), null);
		rebuild(ca);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 0 ? String.class : Double.class;
	}

	/** @return true si le composant a la valeur cherchée de l'attribut */
	private boolean matches(Logical comp) {
		if (_attr == null || comp == null) {
			return false;
		}
		Object val = comp.getAttValue(_attr);
		// The values are compared as text, so values of different types with the same text match.
		// A null attribute value never matches.
		return val != null && Objects.equals(val.toString(), String.valueOf(_value));
	}

	@Override
	protected void fillRows() {
		if (_attr == null) {
			return;
		}
		Map<Logical, Double> byComp = new LinkedHashMap<>();
		for (CATargetCompCost tgt : _ca.getTargets(CATargetCompCost.class)) {
			Logical comp = tgt.getLogical();
			if (matches(comp)) {
				// A component with several cost targets gets the sum of their costs.
				byComp.merge(comp, getFinalCost(_ca, tgt), Double::sum);
			}
		}
		List<Logical> comps = new ArrayList<>(byComp.keySet());
		// Rows are sorted by name. List.sort is stable, so equal names keep their first-seen
		// order.
		comps.sort((l1, l2) -> getName(l1).compareTo(getName(l2)));
		for (Logical comp : comps) {
			addRow(Arrays.asList((Object) getName(comp), byComp.get(comp)));
		}
	}
}
