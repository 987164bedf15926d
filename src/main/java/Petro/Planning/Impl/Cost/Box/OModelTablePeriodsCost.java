package Petro.Planning.Impl.Cost.Box;

import Petro.Planning.Box.CvtModelTablePeriods;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Res.ResPetro;

import java.util.List;

/**
 * Modèle de la table des périodes de coût : aux colonnes des périodes s'ajoutent le type de
 * coût (4, CAPEX ou OPEX) et le montant (5). La durée (3) n'est pas utilisée par les coûts.
 */
public class OModelTablePeriodsCost extends CvtModelTablePeriods {

	public static final int COL_TYPE = 4;
	public static final int COL_COST = 5;

	public OModelTablePeriodsCost() {
		super();
		// The order of these calls fixes their indices at 4 and 5. COL_TYPE and COL_COST assume
		// the base model has exactly four columns before them.
		addColumn(ResPetro.getString("DLG_EDIT_PERIOD_COST_TYPE"), null);
		addColumn(ResPetro.getString("DLG_EDIT_PERIOD_COST"), null);
	}

	@Override
	public int[] getDefaultCols() {
		return new int[] { COL_T0, COL_TYPE, COL_COST, COL_NAME };
	}

	@Override
	public boolean isWithCompletion(int modelCol) {
		return modelCol == COL_T0 || modelCol == COL_COST;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The length column stays read-only because costs do not use it.
		return column != COL_LENGTH;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == COL_TYPE) {
			return OPeriodCost.CostType.class;
		}
		return super.getColumnClass(columnIndex);
	}

	@Override
	protected List<Object> createRow(CvtPeriod period) {
		List<Object> row = super.createRow(period);
		Object type = period.getProperty(OPeriodCost.PROP_TYPE);
		// A missing or unknown type is shown as OPEX, so this column always holds a CostType.
		row.add(type instanceof OPeriodCost.CostType ? type : OPeriodCost.CostType.OPEX);
		row.add(getText(period.getFLProperty(OPeriodCost.PROP_COST)));
		return row;
	}
}
