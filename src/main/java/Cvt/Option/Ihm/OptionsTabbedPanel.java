/*
 * Wraps each tabbable panel in its own scroll pane when it is added as a tab, and keeps the
 * panel-to-pane pairing so that later removal, insertion and index lookups act on the scroll pane
 * the tabbed pane actually holds. Add, insert and remove do nothing for components that are not
 * ICvtTabbedablePanel, while indexOfComponent passes them through unchanged.
 */
package Cvt.Option.Ihm;

import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.Swing.ICvtTabbedablePanel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JScrollPane;

public class OptionsTabbedPanel extends CvtJTabbedPanelEX
{
	
	Map<ICvtTabbedablePanel, JScrollPane> _mapPanelToJSP = new HashMap<>();

	@Override
	protected void removeFromContainer(Component component)
	{
		if (component instanceof ICvtTabbedablePanel) {
			JScrollPane pane = this._mapPanelToJSP.get((ICvtTabbedablePanel) component);
			// The map entry is kept, so a removed panel can be inserted again later with the same
			// scroll pane.
			super.remove(pane);
		}
	}

	@Override
	protected void insertTabSimple(String title, Icon icon, Component component, String tip, int index)
	{
		if (component instanceof ICvtTabbedablePanel) {
			// Reuses the scroll pane created in addTabSimple, so a panel must have been added
			// before it can be inserted.
			super.insertTabSimple(title, icon, this._mapPanelToJSP.get((ICvtTabbedablePanel) component), tip, index);
		}
	}

	@Override
	protected void addTabSimple(String title, Icon icon, Component component, String tip)
	{
		if (component instanceof ICvtTabbedablePanel) {
			JScrollPane pane = new JScrollPane(component);
			this._mapPanelToJSP.put((ICvtTabbedablePanel) component, pane);
			super.addTabSimple(title, icon, pane, tip);
		}
	}

	@Override
	public int indexOfComponent(Component component)
	{
		if (component instanceof ICvtTabbedablePanel) {
			return super.indexOfComponent(this._mapPanelToJSP.get((ICvtTabbedablePanel) component));
		}
		return super.indexOfComponent(component);
	}
}
