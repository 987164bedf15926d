package Bool.SRS.Box;

import Bool.Res.ResAralia;

import Cvt.Box.Modifiers.JTALogModifier;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;

/**
 * Tab "Cyber security" of the SRS editor: the threats identified on the safety function, their
 * potential consequences, the phases of life considered, the additional risk reduction needed and
 * the measures taken.
 */
public class SRSPanelModifierCyber extends PanelLogModifierWithDelegates
{
	/**
	 * One row per property, in this order, each a three-row text area. No filler is added, since
	 * the areas take the extra height.
	 */
	private static final String[] PROPS = { "cyberThreatId", "cyberPotentialConseq", "cyberConsiderVarPhases",
			"cyberAddRiskReduction", "cyberTakenMeasured" };

	/** @return the title of the tab */
	public String getTitle()
	{
		return ResAralia.getString("SRS_TAB_CYBER");
	}

	@Override
	public void doCreate()
	{
		int y = 0;
		for (final String prop : PROPS)
			SRSPanelModifierDescription.addRow(this, y++, prop, new JTALogModifier(prop, 3));
		super.doCreate();
	}
}
