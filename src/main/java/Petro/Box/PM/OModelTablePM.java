/*
 * Adds four maintenance columns to the period table model, at indices 4 to 7. createRow fills them
 * from an OPeriodMaintenance, or with fixed defaults for any other period, so every row has the
 * same width. The four addColumn calls must keep the order of the constants, because each appended
 * column takes the next index.
 */
package Petro.Box.PM;

import Petro.Doc.EfficiencyModel;
import Petro.Planning.Box.CvtModelTablePeriods;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Res.ResPetro;

import java.util.List;

/**
 * Modèle de la table des périodes de maintenance : aux colonnes des périodes s'ajoutent le type
 * de maintenance (4), le coût (5), le modèle d'efficacité (6) et l'efficacité de la maintenance
 * (7).
 */
public class OModelTablePM extends CvtModelTablePeriods {

	public static final int COL_TYPE = 4;
	public static final int COL_COST = 5;
	public static final int COL_EFFICIENCY_MODEL = 6;
	public static final int COL_AGAN = 7;

	public OModelTablePM() {
		super();
		addColumn(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_TYPE"), null);
		addColumn(ResPetro.getString("DLG_EDIT_TAB_PM_COST"), null);
		addColumn(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_MODE"), null);
		addColumn(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF"), null);
	}

	@Override
	public int[] getDefaultCols() {
		// Default visible order; the type column comes before the name.
		return new int[] { COL_T0, COL_LENGTH, COL_TYPE, COL_NAME, COL_COST, COL_EFFICIENCY_MODEL, COL_AGAN };
	}

	@Override
	public boolean isWithCompletion(int modelCol) {
		// Cost and efficiency are added to the base class's completion columns.
		return super.isWithCompletion(modelCol) || modelCol == COL_COST || modelCol == COL_AGAN;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The type and efficiency-model columns report their own value classes; every other column
		// uses the base class.
		switch (columnIndex) {
		case COL_TYPE:
			return OPeriodMaintenance.MaintenanceType.class;
		case COL_EFFICIENCY_MODEL:
			return EfficiencyModel.class;
		default:
			return super.getColumnClass(columnIndex);
		}
	}

	@Override
	protected List<Object> createRow(CvtPeriod period) {
		List<Object> row = super.createRow(period);
		if (period instanceof OPeriodMaintenance) {
			OPeriodMaintenance pm = (OPeriodMaintenance) period;
			// The four adds must follow the column order 4 to 7.
			row.add(pm.getType());
			row.add(getText(pm.getFLProperty(OPeriodMaintenance.PROP_COST)));
			row.add(pm.getEfficiencyModel());
			row.add(getText(pm.getFLProperty(OPeriodMaintenance.PROP_AGAN_PM)));
		} else {
			// Defaults for other periods: TYPE_0, cost "0.0", the default model and efficiency
			// "1.0".
			row.add(OPeriodMaintenance.MaintenanceType.TYPE_0);
			row.add("0.0");
			row.add(EfficiencyModel.DEFAULT_MODEL);
			row.add("1.0");
		}
		return row;
	}
}
