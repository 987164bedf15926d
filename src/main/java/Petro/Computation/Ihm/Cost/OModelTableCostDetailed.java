package Petro.Computation.Ihm.Cost;

import Cvt.Res.ResCvt;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Res.ResPetro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Modèle de la table détaillée des coûts : une ligne par variable de coût d'un composant, avec
 * le composant (0), la nature du coût (1), sa part d'investissement (2), sa part d'exploitation
 * (3) et le total (4), en fin de calcul.
 */
@SuppressWarnings("serial")
public class OModelTableCostDetailed extends OModelTableCost {

	public OModelTableCostDetailed(OMocaCaseAnalysis ca) {
		super(ca);
		addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_TYPE"), null);
		addColumn(OPeriodCost.CostType.CAPEX.getDesc(), null);
		addColumn(OPeriodCost.CostType.OPEX.getDesc(), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_TOTAL"), null);
		rebuild(ca);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Columns 0 (component) and 1 (cost type) are text.
		return columnIndex <= 1 ? String.class : Double.class;
	}

	@Override
	protected void fillRows() {
		List<CATargetCompCost> targets = new ArrayList<>(_ca.getTargets(CATargetCompCost.class));
		// Sorting by name and then by type keeps all of a component's variables together.
		targets.sort((t1, t2) -> {
			int ret = getName(t1.getLogical()).compareTo(getName(t2.getLogical()));
			return ret != 0 ? ret : t1.getTargetType().compareTo(t2.getTargetType());
		});
		for (CATargetCompCost tgt : targets) {
			double cost = getFinalCost(_ca, tgt);
			boolean capex = tgt.getCostType() == OPeriodCost.CostType.CAPEX;
			// Each cost goes into exactly one of the CAPEX and OPEX columns, and the total repeats
			// it.
			addRow(Arrays.asList((Object) getName(tgt.getLogical()), tgt.getTargetType(),
					capex ? cost : 0., capex ? 0. : cost, cost));
		}
	}
}
