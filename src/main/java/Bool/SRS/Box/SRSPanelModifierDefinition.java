package Bool.SRS.Box;

import Bool.Res.ResAralia;
import Bool.SRS.PropSRS;

import Cvt.Box.Modifiers.JComboEnumLogModifier;
import Cvt.Box.Modifiers.JTFLogModifierString;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Res.ResCvt;

import SIL.Doc.RequestModeType;

import Util.Math.TimeUnit;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * Tab "Definition" of the SRS editor: the demand mode of the safety function (low demand, high
 * demand, continuous) and its process safety time, required and obtained, each with its unit.
 */
public class SRSPanelModifierDefinition extends PanelLogModifierWithDelegates
{
	/** @return the title of the tab */
	public String getTitle()
	{
		return ResAralia.getString("SRS_TAB_DEFINITION");
	}

	@Override
	public void doCreate()
	{
		int y = 0;
		SRSPanelModifierDescription.addRow(this, y++, PropSRS.REQUEST,
				new JComboEnumLogModifier(PropSRS.REQUEST, RequestModeType.values()));
		// Each time row is a duration text field followed by its unit.
		addTimeRow(y++, PropSRS.EXP_PST, PropSRS.EXP_PST_TIMES);
		addTimeRow(y++, PropSRS.ACQ_PST, PropSRS.ACQ_PST_TIMES);
		// The filler after the last row keeps the rows at the top.
		SRSPanelModifierDescription.addFiller(this, y);
		super.doCreate();
	}

	/** A row with a duration and its unit. */
	private void addTimeRow(final int y, final String prop, final String unitProp)
	{
		final String key = PropSRS.getResKey(prop);
		final JLabel lbl = new JLabel(ResCvt.getString(key));
		final JTFLogModifierString value = new JTFLogModifierString(prop);
		// Only the small time units are offered.
		final JComboEnumLogModifier unit = new JComboEnumLogModifier(unitProp, TimeUnit.getSmallUnits());
		// Only the value is registered with the label and title key. The unit combo is registered
		// without them.
		addModifier(value, lbl, key, null);
		addModifier(unit);
		// Column 0 holds the label, column 1 the value, which takes the extra width, and column 2
		// the unit.
		add(lbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5).setFill(GridBagConstraints.NONE));
		add(value, new GBC(1, y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(5));
		add(unit, new GBC(2, y).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5).setFill(GridBagConstraints.NONE));
	}
}
