package Cvt.ToolsMode;

import Cvt.Graphic.ToolGraph;
import Cvt.Res.ResCvt;

import Util.Swing.ToolBarButtonUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Outil utilisateur regroupant plusieurs outils d'un mode sous un seul bouton. Le bouton montre
 * l'outil courant du groupe ; un clic le sélectionne, un clic droit (ou un clic sur la petite
 * flèche du coin) ouvre la liste des outils du groupe pour en choisir un autre.
 */
public class MultiTool extends Tool {

	/** Taille de la zone de la flèche, en bas à droite du bouton */
	private static final int ARROW_ZONE = 8;

	private final List<Tool> _tools;
	/** Outil affiché et activé par un simple clic */
	private Tool _current;

	public MultiTool(List<Tool> tools) {
		// A copy, so later changes to the caller's list do not affect the group.
		_tools = new ArrayList<>(tools);
		// The first tool is shown by default. An empty group has no current tool, and every getter
		// then returns null.
		_current = _tools.isEmpty() ? null : _tools.get(0);
	}

	/**
	 * @return les outils du groupe.
	 */
	public List<Tool> getTools() {
		return _tools;
	}

	/**
	 * @return l'outil affiché par le groupe (peut être <code>null</code> si le groupe est vide).
	 */
	public Tool getCurrent() {
		return _current;
	}

	@Override
	public String getToolId() {
		return _current != null ? _current.getToolId() : null;
	}

	@Override
	public String getName() {
		return _current != null ? _current.getName() : null;
	}

	@Override
	public Icon getIcon() {
		return _current != null ? _current.getIcon() : null;
	}

	@Override
	public KeyStroke getKeyStroke() {
		return _current != null ? _current.getKeyStroke() : null;
	}

	@Override
	public ToolGraph getToolGraph() {
		return _current != null ? _current.getToolGraph() : null;
	}

	@Override
	public JToggleButton createToogleButton(boolean withText, boolean thinSize) {
		final MultiToolButton button = new MultiToolButton(withText);
		button.setFocusable(false);
		// Sizing applies only to icon-only buttons.
		if (!withText) {
			if (thinSize)
				ToolBarButtonUtils.configureSizeThinSize(button);
			else
				ToolBarButtonUtils.configureSize(button);
		}
		// Sets the icon and texts of the current tool before the button is used.
		button.refresh();
		button.addActionListener(this);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (!button.isEnabled())
					return;
				// A right press opens the list even where isPopupTrigger is false on press.
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					// A right click fires no action, so nothing needs to be swallowed.
					button.showToolsPopup(false);
				} else if (SwingUtilities.isLeftMouseButton(e)
						&& e.getX() >= button.getWidth() - ARROW_ZONE && e.getY() >= button.getHeight() - ARROW_ZONE) {
					// The left click on the arrow also fires the button action on release: that
					// action is swallowed.
					button.showToolsPopup(true);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// The popup trigger is on release on some platforms.
				if (button.isEnabled() && e.isPopupTrigger())
					button.showToolsPopup(false);
			}
		});
		// The button is registered under the group and under every tool of it, so toolSelected
		// keeps it in step. clearButtonsOfTool removes both registrations.
		_buttonsOfTool.add(button);
		// The group button follows the selection of each of its tools.
		for (Tool tool : _tools)
			tool.getButtonsOfTool().add(button);
		return button;
	}

	/**
	 * Un clic sur le bouton du groupe sélectionne l'outil affiché.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks on the arrow only open the list, they do not change the tool.
		Object src = e.getSource();
		// The flag is cleared so only one action is ignored. The toggle state the click changed is
		// reset to whether a tool of the group is current.
		if (src instanceof MultiToolButton && ((MultiToolButton) src)._popupShown) {
			((MultiToolButton) src)._popupShown = false;
			((MultiToolButton) src).setSelected(isCurrentToolOfMode());
			return;
		}
		selectTool(_current);
	}

	private boolean isCurrentToolOfMode() {
		for (Tool tool : _tools) {
			for (Object b : tool.getButtonsOfTool()) {
				// Group buttons are skipped, otherwise a group button could count itself as
				// selected.
				if (!(b instanceof MultiToolButton) && ((javax.swing.AbstractButton) b).isSelected())
					return true;
			}
		}
		return false;
	}

	private void selectTool(Tool tool) {
		// A null tool comes from an empty group.
		if (tool == null)
			return;
		_current = tool;
		// A DefaultTool is selected directly so that its mode becomes current too. Any other tool
		// receives a synthetic action event.
		if (tool instanceof DefaultTool)
			((DefaultTool) tool).select();
		else
			tool.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, tool.getToolId()));
		// Every button of the group is refreshed, so all copies show the new tool.
		for (Object b : _buttonsOfTool) {
			if (b instanceof MultiToolButton)
				((MultiToolButton) b).refresh();
		}
	}

	@Override
	public void clearButtonsOfTool() {
		// The buttons are removed from each tool's list before super clears _buttonsOfTool.
		for (Tool tool : _tools)
			tool.getButtonsOfTool().removeAll(_buttonsOfTool);
		super.clearButtonsOfTool();
	}

	/**
	 * Bouton d'un groupe d'outils : il montre l'icône de l'outil affiché et une petite flèche.
	 */
	class MultiToolButton extends JToggleButton {
		private final boolean _withText;
		/** Vrai quand le dernier appui a ouvert la liste au lieu de choisir l'outil */
		boolean _popupShown = false;

		MultiToolButton(boolean withText) {
			_withText = withText;
		}

		/**
		 * Appelé quand l'un des outils du groupe est (dé)sélectionné.
		 */
		void toolSelected(Tool tool, boolean select) {
			// Deselections and tools outside the group are ignored, and nothing is redone when the
			// tool is already shown.
			if (select && _tools.contains(tool) && _current != tool) {
				_current = tool;
				refresh();
			}
		}

		/** Met à jour icône, textes et nom d'après l'outil affiché */
		void refresh() {
			// An empty group leaves the button unchanged.
			if (_current == null)
				return;
			setIcon(_current.getIcon());
			String key = _current instanceof DefaultTool ? ((DefaultTool) _current).getToolTipKey() : _current.getName();
			setName(key);
			setToolTipText(_current instanceof DefaultTool ? ((DefaultTool) _current).getToolTipText() : ResCvt.getString(key));
			if (_withText)
				setText(ResCvt.getString(_current.getName()));
			repaint();
		}

		void showToolsPopup(boolean swallowAction) {
			// Only arrow clicks swallow the following action.
			_popupShown = swallowAction;
			JPopupMenu popup = new JPopupMenu();
			for (final Tool tool : _tools) {
				JMenuItem item = new JMenuItem(ResCvt.getString(tool.getName()), tool.getIcon());
				item.addActionListener(e -> {
					// Choosing from the list clears the flag, so the next click selects normally.
					_popupShown = false;
					selectTool(tool);
				});
				popup.add(item);
			}
			// The list opens just below the button.
			popup.show(this, 0, getHeight());
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The arrow is drawn only when there are at least two tools to choose from.
			if (_tools.size() < 2)
				return;
			// Small filled triangle in the bottom right corner: the button holds several tools.
			int w = getWidth();
			int h = getHeight();
			Polygon p = new Polygon();
			// The triangle sits 2 px inside the corner zone. On a 24×24 button, the points are
			// (22,18), (22,22) and (18,22).
			p.addPoint(w - 2, h - ARROW_ZONE + 2);
			p.addPoint(w - 2, h - 2);
			p.addPoint(w - ARROW_ZONE + 2, h - 2);
			Color old = g.getColor();
			// A lighter colour marks a disabled button. The previous colour is restored
			// afterwards.
			g.setColor(isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
			g.fillPolygon(p);
			g.setColor(old);
		}
	}
}
