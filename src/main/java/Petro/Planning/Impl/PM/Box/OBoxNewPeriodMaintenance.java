package Petro.Planning.Impl.PM.Box;

import Petro.Planning.Box.CvtBoxNewPeriods;
import Petro.Planning.Box.CvtPanelEditPeriod;

import java.awt.Window;

/**
 * Boîte de création de périodes de maintenance préventive.
 */
@SuppressWarnings("serial")
public class OBoxNewPeriodMaintenance extends CvtBoxNewPeriods {

	/**
	 * Kept so a panel created later by createPeriodPanel gets the same setting.
	 */
	private boolean _displayAgeing = false;

	public OBoxNewPeriodMaintenance(Window parent) {
		super(parent);
	}

	@Override
	protected CvtPanelEditPeriod createPeriodPanel() {
		OPanelEditPeriodMaintenance panel = new OPanelEditPeriodMaintenance();
		panel.setDisplayAgeing(_displayAgeing);
		return panel;
	}

	/** Affiche (ou non) les propriétés de vieillissement de la maintenance. */
	public void setDisplayAgeing(boolean displayAgeing) {
		// The setting is also applied to the panel that already exists.
		_displayAgeing = displayAgeing;
		((OPanelEditPeriodMaintenance) getPeriodPanel()).setDisplayAgeing(displayAgeing);
	}
}
