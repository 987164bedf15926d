/*
 * Supplies the planning options panel with one appearance entry per maintenance type. Keys and
 * labels both come from MaintenanceType.values() in ordinal order, so label index idx always
 * matches keys[idx].
 */
package Petro.Planning.Impl.PM.Box;

import Petro.Planning.Box.CvtPanelEditPlanningOptions;
import Petro.Planning.Impl.PM.OPeriodMaintenance;

/**
 * Options du planning des maintenances : l'apparence de chaque type de maintenance.
 */
@SuppressWarnings("serial")
public class OPanelEditOptionsPM extends CvtPanelEditPlanningOptions {

	public OPanelEditOptionsPM() {
		super();
	}

	@Override
	protected String[] getDisplayKeys() {
		OPeriodMaintenance.MaintenanceType[] types = OPeriodMaintenance.MaintenanceType.values();
		String[] keys = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			keys[i] = types[i].getOptionKey();
		}
		return keys;
	}

	@Override
	protected String getDisplayLabel(int idx) {
		return OPeriodMaintenance.MaintenanceType.values()[idx].getDesc();
	}
}
