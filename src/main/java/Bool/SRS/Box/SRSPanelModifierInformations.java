package Bool.SRS.Box;

import Bool.Res.ResAralia;

import Cvt.Box.Modifiers.JTALogModifier;
import Cvt.Box.Modifiers.JTFLogModifierString;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;

/**
 * Tab "Informations" of the SRS editor: where the safety function is (location, unit), what it
 * does, its P&amp;ID, the source of the specification, the source of the demand and a comment.
 */
public class SRSPanelModifierInformations extends PanelLogModifierWithDelegates
{
	private static final String[] PROPS = { "loc", "unit", "func", "pid", "source", "srcDemand" };

	/** @return the title of the tab */
	public String getTitle()
	{
		return ResAralia.getString("SRS_TAB_INFORMATIONS");
	}

	@Override
	public void doCreate()
	{
		int y = 0;
		for (final String prop : PROPS)
			SRSPanelModifierDescription.addRow(this, y++, prop, new JTFLogModifierString(prop));
		// The comment is last, as a four-row area that takes the extra height, so no filler is
		// needed.
		SRSPanelModifierDescription.addRow(this, y++, "cmt", new JTALogModifier("cmt", 4));
		super.doCreate();
	}
}
