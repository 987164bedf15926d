package Util.Swing;

import Util.LanguageChangeListener;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * Scroll pane that can be a tab of a CvtJTabbedPanelEX. It gives access to its view and lets
 * a view forward its mouse wheel events to it.
 */
public class CvtJScrollPane extends JScrollPane implements ICvtTabbedablePanel {

    private static final long serialVersionUID = 1L;

    /** Scrolling step of the wheel and of the arrows, in pixels. */
    private static final int UNIT_INCREMENT = 16;

    protected String _keyTitle;

    protected Icon _icon;

    /**
     * @param view the component to scroll
     */
    public CvtJScrollPane(Component view) {
        super(view);
        // Both bars get the same step, so the wheel and the arrows move 16 pixels per unit in
        // either direction.
        getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
        getHorizontalScrollBar().setUnitIncrement(UNIT_INCREMENT);
    }

    /**
     * @return the scrolled component (the view of the viewport), or null
     */
    public Component getComponent() {
        return getViewport().getView();
    }

    /**
     * Public so that the scrolled view can hand over the wheel events it does not use itself.
     */
    @Override
    public void processMouseWheelEvent(MouseWheelEvent e) {
        // The override only widens the access from protected to public; the behaviour is the
        // superclass's.
        super.processMouseWheelEvent(e);
    }

    @Override
    public String getKeyTitle() {
        return _keyTitle;
    }

    @Override
    public void setKeyTitle(String keyTitle) {
        _keyTitle = keyTitle;
    }

    @Override
    public Icon getIcon() {
        return _icon;
    }

    @Override
    public void setIcon(Icon icon) {
        _icon = icon;
    }

    /**
     * Passes the language change to the view when it listens for it.
     */
    @Override
    public void refreshUI() {
        Component view = getComponent();
        // The order matches the panel: a view that is both kinds of listener is refreshed once, as
        // a LanguageChangeListener.
        if (view instanceof LanguageChangeListener) {
            ((LanguageChangeListener) view).refreshUI();
        }
        else if (view instanceof ICvtTabbedablePanel) {
            ((ICvtTabbedablePanel) view).refreshUI();
        }
    }

    /**
     * A text view holds data when its text is not empty; a tabbed view answers for itself; no
     * view means no data, and any other view counts as data.
     */
    @Override
    public boolean containsData() {
        Component view = getComponent();
        if (view == null) {
            return false;
        }
        // The tabbed test comes before the text test, so a text component that is also a tabbed
        // panel answers for itself.
        if (view instanceof ICvtTabbedablePanel) {
            return ((ICvtTabbedablePanel) view).containsData();
        }
        if (view instanceof JTextComponent) {
            String text = ((JTextComponent) view).getText();
            // The text is not trimmed, so text made only of spaces counts as data.
            return text != null && !text.isEmpty();
        }
        return true;
    }
}
