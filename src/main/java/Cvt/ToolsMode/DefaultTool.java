package Cvt.ToolsMode;

import Cvt.Graphic.ToolGraph;
import Cvt.Help.CvtHelp;
import Cvt.Res.ResCvt;

import Util.Swing.ToolBarButtonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Outil simple d'un mode : un graphe prototype, un nom, une aide, une icône et un raccourci.
 */
public class DefaultTool extends Tool {

	/** Mode auquel appartient l'outil */
	private final ToolsMode _mode;
	private final String _id;
	private final ToolGraph _toolGraph;
	/** Clé de traduction du nom */
	private final String _name;
	/** Identifiant de l'aide */
	private final String _helpID;
	/** Clé de traduction de l'info-bulle, le nom si <code>null</code> */
	private final String _toolTipKey;
	private final Icon _icon;
	private final KeyStroke _keyStroke;

	public DefaultTool(ToolsMode mode, String id, ToolGraph tool, String name, String helpID, String toolTipKey, Icon icon,
			KeyStroke keyStroke) {
		_mode = mode;
		_id = id;
		_toolGraph = tool;
		_name = name;
		_helpID = helpID;
		_toolTipKey = toolTipKey;
		_icon = icon;
		_keyStroke = keyStroke;
	}

	@Override
	public String getToolId() {
		return _id;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public Icon getIcon() {
		return _icon;
	}

	@Override
	public KeyStroke getKeyStroke() {
		return _keyStroke;
	}

	@Override
	public ToolGraph getToolGraph() {
		return _toolGraph;
	}

	public String getHelpID() {
		return _helpID;
	}

	public ToolsMode getMode() {
		return _mode;
	}

	/**
	 * Clé de traduction de l'info-bulle : la clé donnée, sinon le nom de l'outil. Elle sert aussi de
	 * nom au bouton, ce qui permet à {@link ToolsMode#refreshUI()} de retraduire l'info-bulle.
	 */
	public String getToolTipKey() {
		// A null tooltip key falls back to the name key.
		return _toolTipKey != null ? _toolTipKey : _name;
	}

	@Override
	public JToggleButton createToogleButton(boolean withText, boolean thinSize) {
		JToggleButton button = new JToggleButton(_icon);
		configureButton(button, withText, thinSize);
		return button;
	}

	/**
	 * Configure un bouton de cet outil : nom, textes, aide, taille ; le bouton est mémorisé et
	 * écouté par l'outil.
	 */
	void configureButton(AbstractButton button, boolean withText, boolean thinSize) {
		// The name holds the translation key, so the tooltip can be translated again later.
		button.setName(getToolTipKey());
		button.setToolTipText(getToolTipText());
		button.setFocusable(false);
		// Without a help ID, no help is attached.
		if (_helpID != null)
			CvtHelp.setHelpID(button, _helpID);
		// Sizing applies only to icon-only buttons. A button with text keeps its natural size.
		if (withText) {
			button.setText(ResCvt.getString(_name));
		} else if (thinSize) {
			ToolBarButtonUtils.configureSizeThinSize(button);
		} else {
			ToolBarButtonUtils.configureSize(button);
		}
		button.addActionListener(this);
		// Registering the button lets setSelected reach it and lets group buttons track this tool.
		_buttonsOfTool.add(button);
	}

	/**
	 * Info-bulle traduite, suivie du raccourci clavier s'il y en a un.
	 */
	String getToolTipText() {
		String txt = ResCvt.getString(getToolTipKey());
		if (_keyStroke == null)
			return txt;
		return txt + " (" + keyStrokeText(_keyStroke) + ")";
	}

	private static String keyStrokeText(KeyStroke ks) {
		String mod = InputEvent.getModifiersExText(ks.getModifiers());
		String key = java.awt.event.KeyEvent.getKeyText(ks.getKeyCode());
		// With no modifier, only the key text is given. Otherwise the result is "modifiers+key".
		return mod.length() > 0 ? mod + "+" + key : key;
	}

	/**
	 * Un widget de l'outil a été activé : l'outil devient l'outil courant de son mode et le mode
	 * devient le mode courant.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		select();
	}

	/**
	 * Rend cet outil courant dans son mode, et son mode courant dans l'application.
	 */
	void select() {
		_mode.setCurrentTool(_id);
		// The central mode is switched only when it is not already this mode. Without a central
		// mode, only the tool changes.
		if (_mode._centralMode != null && _mode._centralMode.getMode() != _mode)
			_mode._centralMode.setValue(_mode);
		// A toggle button clicked while its tool is already current unselects itself: the
		// selection is forced back on every widget of the tool.
		setSelected(true);
	}

	@Override
	public void setSelected(boolean select) {
		super.setSelected(select);
		// Group buttons registered with this tool are told of the change, so they show this tool.
		for (AbstractButton but : _buttonsOfTool) {
			if (but instanceof MultiTool.MultiToolButton)
				((MultiTool.MultiToolButton) but).toolSelected(this, select);
		}
	}
}
