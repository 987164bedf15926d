/*
 * A JSplitPane that also serves as a tabbable CVT panel. It keeps a title resource key and an icon
 * for whatever container displays it. It passes enabled state and language refreshes down to its
 * direct child components, and it reports whether either side holds data. Divider positions can be
 * read or set as a distance from any edge: right and bottom distances are converted to and from
 * the standard left/top location using the pane's size, its left or top inset and the divider
 * size.
 */
package Util.Swing;

import Util.LanguageChangeListener;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JSplitPane;

public class CvtSplitPane extends JSplitPane implements ICvtTabbedablePanel, LanguageChangeListener {
    /**
     * These are the same values as JSplitPane's own VERTICAL_SPLIT and HORIZONTAL_SPLIT, so either
     * pair can be passed to the constructors.
     */
    public static final int VERTICAL_SPLIT = 0;
    public static final int HORIZONTAL_SPLIT = 1;

    /**
     * Holds a resource key for the title, not the displayed text; it stays null until setKeyTitle
     * is called.
     */
    protected String _keyTitle;

    protected Icon _icon;

    public CvtSplitPane() {
        super();
        init();
    }

    public CvtSplitPane(int orientation) {
        super(orientation);
        init();
    }

    public CvtSplitPane(int orientation, boolean continuousLayout) {
        super(orientation);
        setContinuousLayout(continuousLayout);
        init();
    }

    /**
     * With no constraint, JSplitPane's add fills the empty left (or top) slot first, so the first
     * component becomes the left side and the second the right side.
     */
    public CvtSplitPane(int orientation, Component leftComponent, Component rightComponent) {
        super(orientation);
        add(leftComponent);
        add(rightComponent);
        init();
    }

    public CvtSplitPane(int orientation, boolean continuousLayout, Component leftComponent, Component rightComponent) {
        super(orientation);
        setContinuousLayout(continuousLayout);
        add(leftComponent);
        add(rightComponent);
        init();
    }

    /* Permet de modifier l'aspect des composants de CVT */
    protected void init() {}

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        Component[] components = getComponents();
        // Every direct child is switched, not only the two sides. Deeper descendants change only
        // if that child's own setEnabled passes the state on.
        for(Component component : components) {
            component.setEnabled(b);
        }
    }

    @Override
    public final String getKeyTitle() {
        return _keyTitle;
    }

    @Override
    public final void setKeyTitle(String keyTitle) {
        _keyTitle = keyTitle;
    }

    @Override
    final public Icon getIcon() {
        return _icon;
    }

    @Override
    final public void setIcon(Icon m_Icon) {
        _icon = m_Icon;
    }

    @Override
    public void refreshUI() {
        Component[] components = getComponents();
        for(Component component : components) {
            // Children that are not LanguageChangeListener keep their text, and the pane's own
            // title key is not re-read here.
            if(component instanceof LanguageChangeListener) {
                LanguageChangeListener lg = (LanguageChangeListener) component;
                lg.refreshUI();
            }
        }
    }

    /**
     * An empty pane returns false. The divider is skipped. Any side that is not an ICvtTabbedablePanel is taken as
     * holding data and ends the search with true; otherwise the children's answers are ORed.
     */
    @Override
    public boolean containsData() {
        boolean containsData = false;
        for(int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            // The identity comparison filters out every child that is neither side, such as the
            // divider.
            if(component != getLeftComponent() && component != getRightComponent())
                continue;
            if(!(component instanceof ICvtTabbedablePanel)) {
                return true;
            } else
                containsData |= ((ICvtTabbedablePanel) component).containsData();
        }
        return containsData;
    }

    /**
     * Shared by the left/top and right/bottom getters. Passing true reads the location the divider
     * had before its last move instead of the current one.
     */
    private int getDividerLocation(boolean retournerLastDivider) {
        int divider;
        if(retournerLastDivider)
            divider = getLastDividerLocation();
        else
            divider = getDividerLocation();
        return divider;
    }

    public int getDividerLocationFromLeft(boolean retournerLastDivider) {
        return getDividerLocation(retournerLastDivider);
    }

    public int getDividerLocationFromTop(boolean retournerLastDivider) {
        return getDividerLocation(retournerLastDivider);
    }

    public int getDividerLocationFromRight(boolean retournerLastDivider) {
        // With width 500, left inset 0, divider size 10 and location 200, this gives 500 - 0 - 10
        // - 200 = 290 pixels from the right edge. Only the left inset is subtracted.
        return getSize().width - getInsets().left - getDividerSize() - getDividerLocation(retournerLastDivider);
    }

    public int getDividerLocationFromBottom(boolean retournerLastDivider) {
        return getSize().height - getInsets().top - getDividerSize() - getDividerLocation(retournerLastDivider);
    }

    public void setDividerLocationFromLeft(int location) {
        setDividerLocation(location);
    }

    public void setDividerLocationFromTop(int location) {
        setDividerLocation(location);
    }

    public void setDividerLocationFromRight(int location) {
        // This is the inverse of getDividerLocationFromRight: with width 500, left inset 0 and
        // divider size 10, asking for 290 from the right sets location 200. The pane must already
        // have a size, otherwise a zero width yields a negative location.
        setDividerLocation(getSize().width - getInsets().left - getDividerSize() - location);
    }

    public void setDividerLocationFromBottom(int location) {
        // Same conversion as setDividerLocationFromRight, but along the height and using the top
        // inset, mirroring getDividerLocationFromBottom.
        setDividerLocation(getSize().height - getInsets().top - getDividerSize() - location);
    }
}
