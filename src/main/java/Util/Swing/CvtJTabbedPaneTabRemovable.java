package Util.Swing;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tabbed pane whose tabs carry a small remove button. A click on that button selects its tab
 * and then runs the remove action given at construction; the action removes the selected tab
 * (it may refuse, e.g. for the last tab).
 */
public class CvtJTabbedPaneTabRemovable extends CvtJTabbedPane {

    private static final long serialVersionUID = 1L;

    /** Action run by the remove button of a tab. */
    protected final Action _removeAction;

    /**
     * @param removeAction action that removes the selected tab; its icon and name dress the button
     */
    public CvtJTabbedPaneTabRemovable(Action removeAction) {
        super();
        // This may be null; tabs then get no remove button.
        _removeAction = removeAction;
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        // The index is looked up again because the superclass first removes a component that is
        // already a tab, which can shift the index that was passed.
        int idx = indexOfComponent(component);
        if (idx >= 0 && _removeAction != null) {
            setTabComponentAt(idx, new TabRemovableComponent());
        }
    }

    /**
     * Tab header: the title of the tab (read from the pane, so renaming the tab renames the
     * header) followed by the remove button.
     */
    private class TabRemovableComponent extends JPanel {

        private static final long serialVersionUID = 1L;

        TabRemovableComponent() {
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            setOpaque(false);

            JLabel title = new JLabel() {
                private static final long serialVersionUID = 1L;

                @Override
                public String getText() {
                    // Title and icon are read from the pane at each paint, so setTitleAt and
                    // setIconAt show without rebuilding the header. Both are null while the header
                    // is not attached.
                    int idx = indexOfTabComponent(TabRemovableComponent.this);
                    return idx >= 0 ? getTitleAt(idx) : null;
                }

                @Override
                public Icon getIcon() {
                    int idx = indexOfTabComponent(TabRemovableComponent.this);
                    return idx >= 0 ? getIconAt(idx) : null;
                }
            };
            title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            add(title);

            JButton remove = new JButton();
            // The button shows the action's small icon, else the letter x.
            Object icon = _removeAction.getValue(Action.SMALL_ICON);
            if (icon instanceof Icon) {
                remove.setIcon((Icon) icon);
            }
            else {
                remove.setText("x");
            }
            // The tooltip falls back from the short description to the name; there is none when
            // both are null.
            Object tip = _removeAction.getValue(Action.SHORT_DESCRIPTION);
            if (tip == null) {
                tip = _removeAction.getValue(Action.NAME);
            }
            remove.setToolTipText(tip == null ? null : tip.toString());
            remove.setBorder(BorderFactory.createEmptyBorder());
            remove.setContentAreaFilled(false);
            // Not focusable, so a click does not take the focus from the tab content.
            remove.setFocusable(false);
            remove.addActionListener(e -> {
                int idx = indexOfTabComponent(TabRemovableComponent.this);
                // With the action disabled, a click does nothing, not even select the tab.
                if (idx < 0 || !_removeAction.isEnabled()) {
                    return;
                }
                // The tab must be selected first, because the action removes the selected tab, not
                // the one whose button was clicked.
                setSelectedIndex(idx);
                _removeAction.actionPerformed(
                        new ActionEvent(CvtJTabbedPaneTabRemovable.this, ActionEvent.ACTION_PERFORMED, "REMOVE"));
            });
            add(remove);
        }
    }
}
