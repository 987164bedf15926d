/*
 * Base for the application's Swing actions. The label, tooltip and optional help text are looked
 * up from a resource key. Every button or menu item created for the action is remembered, so a
 * visibility change can be pushed to all of them. Each created component goes through add, which
 * copies the current visibility and registers the component with the application publisher.
 * refreshUI re-reads the resources and can be called again after a language change.
 */
package Cvt.Action;

import Cvt.Events.ApplPublisher;
import Cvt.Help.CvtHelp;
import Cvt.Res.ResCvt;

import Util.CvtDesktop;
import Util.Exception.GrifUIException;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public abstract class GrifAbstractAction extends AbstractAction implements GrifUIAction {

	/**
	 * Resource key for the texts. It is null after setTitle, which stops refreshUI from
	 * overwriting a literal title.
	 */
	protected String _keyName;

	public static List<GrifAbstractAction> getInstances() {
		return null;
	}

	private List<AbstractButton> _listButton = new ArrayList<AbstractButton>();

	public GrifAbstractAction(String keyName, Icon icon, KeyStroke keyStroke) {
		_keyName = keyName;
		// Called before the icon and accelerator are set; it touches only the text values.
		refreshUI();
		if (icon != null) {
			putValue(SMALL_ICON, icon);
		}
		if (keyStroke != null) {
			putValue(ACCELERATOR_KEY, keyStroke);
		}
	}

	public GrifAbstractAction(String name, Icon icon) {
		this(name, icon, null);
	}

	public GrifAbstractAction(String name) {
		this(name, null, null);
	}

	@Override
	public void refreshUI() {
		if (_keyName != null) {
			final String name = ResCvt.getString(_keyName);
			putValue(NAME, name);
			final String tooltip = ResCvt.findString(_keyName + "_TOOLTIP");
			// Falls back to the name when no "_TOOLTIP" entry exists. The "_HELP" entry below uses
			// the same fallback and is set only in doc mode.
			putValue(SHORT_DESCRIPTION, tooltip != null ? tooltip : name);
			if (CvtDesktop.isDocMode()) {
				final String help = ResCvt.findString(_keyName + "_HELP");
				putValue(LONG_DESCRIPTION, (help != null ? help : name));
			}
		}
	}

	/** défini un titre */
	public void setTitle(String name) {
		_keyName = null;
		putValue(NAME, name);
	}

	public void setKeyName(String keyName) {
		_keyName = keyName;
		final String name = ResCvt.getString(_keyName);
		putValue(NAME, name);
	}

	public void visit(GrifUIActionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Component addTo(JComponent bar) throws GrifUIException {
		AbstractButton but = createButton();

		// Toolbar buttons show only the icon; the text stays on the action for menus and tooltips.
		but.setHideActionText(true);
		ToolBarButtonUtils.configureSize(but);

		bar.add(but);
		return but;
	}

	@Override
	public Component addTo(JMenu menu) throws GrifUIException {
		final JMenuItem item = createMenuItem();
		menu.add(item);
		CvtHelp.setHelpID(item, getHelpId());
		return item;
	}

	@Override
	public Component addTo(JPopupMenu menu) {
		final JMenuItem item = createMenuItem();
		menu.add(item);
		CvtHelp.setHelpID(item, getHelpId());
		return item;
	}

	public String getHelpId() {
		return "Presentation.Menus";
	}

	public AbstractButton createButton() {
		// Every factory method goes through add, so each created component is tracked and
		// registered.
		return add(new JButton(this));
	}

	public AbstractButton createButton(boolean withIcon, boolean withText) {
		final JButton btn = new JButton();
		btn.setAction(this);
		if (!withIcon) {
			btn.setIcon(null);
		}
		if (!withText) {
			btn.setText(null);
		}
		// The tooltip is the plain resource name and replaces any tooltip that setAction took from
		// the action.
		btn.setToolTipText(ResCvt.getString(_keyName));
		return add(btn);
	}

	public JMenuItem createMenuItem() {
		return add(new JMenuItem(this));
	}

	public JToggleButton createToggleButton() {
		return add(new JToggleButton(this));
	}

	/** mémorise le bouton et l'enregistre auprès du publisher de l'application */
	protected final <T extends AbstractButton> T add(T but) {
		// New components take the last setVisible value, so a component created while the action
		// is hidden starts hidden.
		but.setVisible(isVisible());
		_listButton.add(but);
		ApplPublisher.getInstance().register(but, this);
		return but;
	}

	protected final Collection<AbstractButton> getButtonList() {
		return _listButton;
	}

	public void deleteTextButtons() {
		for (final AbstractButton but : _listButton) {
			// Menu items keep their labels; only the other buttons lose their text.
			if (but instanceof JMenuItem)
				continue;
			but.setText(null);
		}
	}

	protected boolean isCtrlPressed(ActionEvent ae) {
		// Tests the CTRL_MASK bit of the event's modifiers.
		return (ae.getModifiers() & InputEvent.CTRL_MASK) != 0;
	}

	@Override
	public String getKey() {
		return _keyName;
	}

	/**
	 * Remembered here so that components created later match the current visibility.
	 */
	private boolean _visible = true;

	@Override
	public void setVisible(boolean visible) {
		_visible = visible;
		for (AbstractButton but : _listButton) {
			but.setVisible(visible);
		}
	}

	public boolean isVisible() {
		return _visible;
	}
}
