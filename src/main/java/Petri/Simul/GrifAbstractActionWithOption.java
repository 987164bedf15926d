/*
 * Gives an action an optional companion action that appears as a small extra button right after
 * its own toolbar button. defineOption stores the companion and its kind, gives it a reduced icon
 * chosen by that kind, and copies this action's short and long descriptions onto it. setEnabled
 * keeps both actions enabled or disabled together, and addTo inserts the companion button only
 * when one has been defined, so defineOption must run before addTo for the button to appear.
 */
package Petri.Simul;

import Cvt.Action.GrifAbstractAction;
import Cvt.ApplFrame;
import Cvt.Res.ResIcon;

import Util.Exception.GrifUIException;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public abstract class GrifAbstractActionWithOption extends GrifAbstractAction {
    public static enum TypeOption {
        MENU, ADD
    }

    /**
     * Read only by the switch in defineOption to pick the companion icon.
     */
    TypeOption _typeOpt;
    AbstractAction _actionOpt;

    public GrifAbstractActionWithOption(String keyName, Icon icon, KeyStroke keyStroke) {
        super(keyName, icon, keyStroke);
    }

    public GrifAbstractActionWithOption(String name, Icon icon) {
        super(name, icon);
    }

    public GrifAbstractActionWithOption(String name) {
        super(name);
    }

    /**
     * Descriptions are copied once, at call time, so later changes to this action's tooltips do
     * not reach the companion.
     */
    public void defineOption(TypeOption type, AbstractAction action) {
        _typeOpt = type;
        _actionOpt = action;

        Icon icon = null;
        // Icon edge is the application icon size times 0.65/1.4, truncated; for example a size of
        // 24 gives 11.14, so 11 pixels.
        switch (_typeOpt) {
                                case ADD:
                                        icon = ResIcon.getIcon("EXPAND_SIMPLE", (int)(ApplFrame.getIconSize()*(0.65/1.4)));
                                        break;
                                case MENU:
                                        icon = ResIcon.getIcon("ActionOptMenu", (int)(ApplFrame.getIconSize()*(0.65/1.4)));
                                        break;
                                }

                                if (icon != null)
                                        action.putValue(Action.SMALL_ICON, icon);
        action.putValue(Action.SHORT_DESCRIPTION, getValue(Action.SHORT_DESCRIPTION));
        action.putValue(Action.LONG_DESCRIPTION, getValue(Action.LONG_DESCRIPTION));
    }

    /**
     * Overrides the base so the companion button never stays clickable while the main action is
     * disabled; it is a no-op for the companion until defineOption has been called.
     */
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
        if (_actionOpt != null)
            _actionOpt.setEnabled(newValue);
    }

    /**
     * Returns the main component from the base class, not the companion button; the 2x2 separator
     * is added only when the target is a JToolBar.
     */
    public Component addTo(JComponent bar) throws GrifUIException {
        Component ret = super.addTo(bar);

        if (_actionOpt != null) {
            JButton but = new JButton(_actionOpt);
            ToolBarButtonUtils.configureSizeThinSize(but);
            bar.add(but);
            if (bar instanceof JToolBar)
                ((JToolBar)bar).addSeparator(new Dimension(2, 2));
        }
        return ret;
    }

}
