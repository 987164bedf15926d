/*
 * Wraps a JMenu as a GrifUIAction so that a menu can be enabled, hidden, retitled and asked for
 * its documentation key like any other action. Every addTo overload throws, so this object can't
 * insert itself into a bar or menu and works only on the JMenu it was given.
 */
package Cvt.Action;

import Cvt.Res.ResCvt;

import Util.Exception.GrifUIException;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Wrapper of a {@link  javax.swing.JMenu} that implements {@link Cvt.Action.GrifUIAction}
 */
public class GrifUIMenu implements GrifUIAction
{
    private JMenu _menu;
    private String _key;
    private String _docKey;
    private boolean _docSubMenu;

    /**
     * Constructor
     */
    public GrifUIMenu(JMenu menu, String key,String docKey,boolean subMenuDoc)
    {
        _menu = menu;
        _key = key;
        _docKey=docKey;
        _docSubMenu=subMenuDoc;
    }

    /**
     * All three addTo overloads throw "Internal menu action", so placing the menu has to be done
     * through getMenu.
     */
    public Component addTo(JComponent bar) throws GrifUIException
    {
        throw new GrifUIException("Internal menu action");
    }

    public Component addTo(JMenu menu) throws GrifUIException
    {
        throw new GrifUIException("Internal menu action");
    }

    public Component addTo(JPopupMenu menu) throws GrifUIException
    {
        throw new GrifUIException("Internal menu action");
    }

    public void setEnabled(boolean enable)
    {
        _menu.setEnabled(enable);
    }

    public void refreshUI()
    {
        // Resets the menu text from ResCvt using the menu's key, so the text follows the current
        // resource strings.
        _menu.setText(ResCvt.getString(_key));
    }

    public JMenu getMenu()
    {
        return _menu;
    }

    public String getDocKeyDetailled() {
        return _docKey;
    }

    public boolean getDocSubMenu()
    {
        return _docSubMenu;
    }

    public String getKey() {return _key;}

    public void setVisible(boolean visible)
    {
        // Guards against a null menu here, so hiding does nothing when no menu was given.
        if (_menu != null)
        {
            _menu.setVisible(visible);
        }
    }

}
