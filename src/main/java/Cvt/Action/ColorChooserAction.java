/*
 * Shows a toolbar drop-down of named colors. Picking one builds a graph-edit command from the
 * factory, sets that color without asking the user, runs the command and records it for undo. The
 * popup is built once, on the first click, using the document current at that time, and is reused
 * after that.
 */
package Cvt.Action;

import Cvt.Cmd.CmdGraphEditCfg;
import Cvt.Cmd.CmdGraphEditCfgFactory;
import Cvt.Cmd.Command;
import Cvt.Courbe.ColorWithName;
import Cvt.Document;
import Cvt.Res.Icon.OptionArrowIcon;

import Util.Exception.GrifUIException;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class ColorChooserAction extends ContextualGrifAbstractAction {

	private JPopupMenu _popupMenu;

	CmdGraphEditCfgFactory _cmdFactory;

	public ColorChooserAction(String name, CmdGraphEditCfgFactory cmdFactory) {
		super(name, new OptionArrowIcon());
		_cmdFactory = cmdFactory;
	}

	@Override
	public Component addTo(JComponent bar) throws GrifUIException {
		final AbstractButton but = (AbstractButton) super.addTo(bar);
		// Narrows the button that super.addTo has already created and added to the bar.
		ToolBarButtonUtils.configureSizeThinSize(but);
		return but;
	}

	@Override
	public void actionPerformed(Document doc, ActionEvent ae) {
		// The menu is built lazily, so its preview icons come from the command of the first
		// document seen; later documents reuse them.
		if (_popupMenu == null) {
			_popupMenu = new JPopupMenu();
			for (int i = 0; i < ColorWithName.COLORS.length; i++) {
				final ColorWithName colorWithName = ColorWithName.COLORS[i];
				// A new command is made for each color here only to draw that color's preview
				// icon.
				_popupMenu.add(new ColorChooserActionItem(colorWithName, _cmdFactory.createCommand(doc)
						.createIcon(colorWithName.getColor())));
			}
		}

		final Component src = (Component) ae.getSource();
		// Opens the menu at the top-left corner of the component that fired the event.
		_popupMenu.show(src, 0, 0);
	}

	public class ColorChooserActionItem extends ContextualGrifAbstractAction {

		private Color _color;

		public ColorChooserActionItem(ColorWithName color, Icon icon) {
			super(color.getKeyName(), icon);
			_color = color.getColor();
		}

		@Override
		public void actionPerformed(Document doc, ActionEvent ae) {
			final CmdGraphEditCfg cmd = _cmdFactory.createCommand(doc);
			// Turns off the configuration prompt so the chosen color is applied directly.
			cmd.setAskCfgObject(false);
			cmd.setLastUsedCfgObject(_color);
			((Command) cmd).firstdo();
			doc.addCommandUndo((Command) cmd);

			// Repaints the parent container of each button bound to this item.
			for (final AbstractButton abstractButton : getButtonList()) {
				abstractButton.getParent().repaint();
			}
		}
	}
}
