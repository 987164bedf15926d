/*
 * Variant of the base action for on/off options. Toolbar entries are toggle buttons and menu
 * entries are check-box items. refreshSelect pushes one selected state to every registered
 * component. The state starts as selected.
 */
package Cvt.Action;

import Cvt.Help.CvtHelp;

import Util.Exception.GrifUIException;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public abstract class GrifAbstractCheckAction extends GrifAbstractAction {

	private boolean _withText = true;

	public GrifAbstractCheckAction(String keyName, Icon icon, KeyStroke keyStroke, boolean withText) {
		super(keyName, icon, keyStroke);
		// When false, refreshUI strips the text from non-menu buttons after each resource reload.
		_withText = withText;
	}

	public GrifAbstractCheckAction(String keyName, Icon icon, KeyStroke keyStroke) {
		super(keyName, icon, keyStroke);
	}

	public GrifAbstractCheckAction(String name, Icon icon) {
		super(name, icon);
	}

	public GrifAbstractCheckAction(String name) {
		super(name);
	}

	public void refreshSelect(boolean select) {
		for (AbstractButton but : getButtonList()) {
			but.setSelected(select);
		}
		// Stored so that components created later start in the same state.
		_selected = select;
	}

	boolean _selected = true;

	public boolean isSelected() {
		return _selected;
	}

	@Override
	public Component addTo(JComponent bar) throws GrifUIException {
		final JToggleButton item = createToggleButton();
		// Toolbar toggles show only their icon.
		item.setHideActionText(true);
		item.setSelected(_selected);
		add(item);

		bar.add(item);
		return item;
	}

	@Override
	public Component addTo(JMenu menu) throws GrifUIException {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(this);
		item.setSelected(_selected);
		add(item);

		menu.add(item);
		CvtHelp.setHelpID(item, getHelpId());
		return item;
	}

	@Override
	public Component addTo(JPopupMenu menu) {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(this);
		item.setSelected(_selected);
		add(item);

		menu.add(item);
		CvtHelp.setHelpID(item, getHelpId());
		return item;
	}

	@Override
	public AbstractButton createButton() {
		return createToggleButton();
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// Must run after super.refreshUI, because resetting NAME puts the text back on buttons
		// bound to the action.
		if (!_withText)
			deleteTextButtons();
	}
}
