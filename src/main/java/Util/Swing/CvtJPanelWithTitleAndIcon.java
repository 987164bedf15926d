package Util.Swing;

import Util.LanguageChangeListener;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.Icon;

/**
 * Panel that can be a tab of a CvtJTabbedPanelEX: it keeps the resource key of its title and its
 * icon. Subclasses may set _keyTitle and _icon directly in their constructor.
 */
public class CvtJPanelWithTitleAndIcon extends CvtJPanel implements ICvtTabbedablePanel {

    private static final long serialVersionUID = 1L;

    /** Resource key of the title. */
    protected String _keyTitle;

    /** Icon of the tab. */
    protected Icon _icon;

    public CvtJPanelWithTitleAndIcon() {
        super();
    }

    public CvtJPanelWithTitleAndIcon(LayoutManager layout) {
        super(layout);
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
     * Passes the language change to the direct children that listen for it.
     */
    @Override
    public void refreshUI() {
        // Only direct children are reached; a child that is both a LanguageChangeListener and an
        // ICvtTabbedablePanel is refreshed once, through the first branch.
        for (Component component : getComponents()) {
            if (component instanceof LanguageChangeListener) {
                ((LanguageChangeListener) component).refreshUI();
            }
            else if (component instanceof ICvtTabbedablePanel) {
                ((ICvtTabbedablePanel) component).refreshUI();
            }
        }
    }

    /**
     * An empty panel holds no data. A child that is not an ICvtTabbedablePanel counts as data;
     * otherwise the children's answers are ORed.
     */
    @Override
    public boolean containsData() {
        boolean containsData = false;
        for (Component component : getComponents()) {
            // The first child that is not an ICvtTabbedablePanel ends the loop at once, so the
            // children after it are not asked.
            if (!(component instanceof ICvtTabbedablePanel)) {
                return true;
            }
            // The |= always evaluates its right side, so every tabbed child is asked even after
            // one has answered true.
            containsData |= ((ICvtTabbedablePanel) component).containsData();
        }
        return containsData;
    }
}
