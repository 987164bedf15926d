package Petro.Planning.Impl.Cost.Box;

import Petro.Planning.Box.CvtBoxNewPeriods;
import Petro.Planning.Box.CvtPanelEditPeriod;

import java.awt.Window;

/**
 * Boîte de création de périodes de coût (dépenses ponctuelles, éventuellement répétées).
 */
@SuppressWarnings("serial")
public class OBoxNewPeriodCost extends CvtBoxNewPeriods {

	public OBoxNewPeriodCost(Window parent) {
		super(parent);
		// Costs may repeat and use the exploitation setting, but they have no operating time.
		setDisplayPeriodic(true);
		setDisplayExploitation(true);
		setDisplayOpTime(false);
	}

	@Override
	protected CvtPanelEditPeriod createPeriodPanel() {
		return new OPanelEditPeriodCost();
	}
}
