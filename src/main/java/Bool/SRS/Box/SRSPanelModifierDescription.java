package Bool.SRS.Box;

import Bool.Res.ResAralia;
import Bool.SRS.PropSRS;

import Cvt.Box.Modifiers.ILogModifierBox;
import Cvt.Box.Modifiers.JTALogModifier;
import Cvt.Box.Modifiers.JTFLogModifierString;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Res.ResCvt;

import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Tab "Description" of the SRS editor: the description of the safety function and the location of
 * its sensors, logic solver and actuators, its safe state and the indication of the safe state.
 * <p>
 * It also gives the layout used by the other tabs: one row per property, its title on the left
 * ({@link #addRow(PanelLogModifierWithDelegates, int, String, ILogModifierBox)}).
 */
public class SRSPanelModifierDescription extends PanelLogModifierWithDelegates
{
	private static final String[] PROPS = { "sensorsloc", "solverloc", "actuloc", "defState", "defStateInd" };

	/** @return the title of the tab */
	public String getTitle()
	{
		return ResAralia.getString("SRS_TAB_DESCRIPTION");
	}

	@Override
	public void doCreate()
	{
		int y = 0;
		// The description comes first, as a four-row text area.
		addRow(this, y++, "Desc", new JTALogModifier("Desc", 4));
		for (final String prop : PROPS)
			addRow(this, y++, prop, new JTFLogModifierString(prop));
		addFiller(this, y);
		super.doCreate();
	}

	/**
	 * Adds a row: the title of the property and its editor, registered as modifier of the panel.
	 * A text area is put in a scroll pane and takes the extra height.
	 * @param panel the tab
	 * @param y the row
	 * @param prop the property (its title comes from {@link PropSRS#getResKey(String)})
	 * @param modifier the editor of the property, a component
	 */
	static void addRow(final PanelLogModifierWithDelegates panel, final int y, final String prop,
			final ILogModifierBox modifier)
	{
		final String key = PropSRS.getResKey(prop);
		final JLabel lbl = new JLabel(ResCvt.getString(key));
		panel.addModifier(modifier, lbl, key, null);
		// The modifier must be a Swing component, or this cast fails.
		final JComponent comp = (JComponent) modifier;
		// For a text area the title sits at the top-left so it lines up with the first line. The
		// area is put in a scroll pane, fills both ways and takes vertical weight 100.
		final boolean area = modifier instanceof JTALogModifier;
		panel.add(lbl, new GBC(0, y).setAnchor(area ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST)
				.setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(5));
		panel.add(area ? new JScrollPane(comp) : comp, new GBC(1, y).setAnchor(GridBagConstraints.WEST)
				.setFill(area ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL)
				.setWeight(100, area ? 100 : 0).setInsets(5));
	}

	/**
	 * Adds an empty row that takes the extra height, so the rows stay at the top.
	 * @param panel the tab
	 * @param y the row
	 */
	static void addFiller(final PanelLogModifierWithDelegates panel, final int y)
	{
		// Vertical weight 1 takes the extra height only when no row has more weight. A text area
		// row with weight 100 takes nearly all of it.
		panel.add(new JLabel(), new GBC(0, y).setGridX(0).setFill(GridBagConstraints.BOTH).setWeight(0, 1));
	}
}
