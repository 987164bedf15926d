package Util.Swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.border.EmptyBorder;

/**
 * Static helpers for building button bars and syncing menu enable states.
 */
public class SwingUtils {
  
  /**
   * A null action becomes a null slot, which the Component overload turns into glue, so nulls act
   * as flexible spacers.
   */
  public static JPanel createButtonsPanel(Action... actions) {

    JButton[] buts = new JButton[actions.length];

    for (int i=0; i<buts.length; i++) {
      Action action = actions[i];
      if (action == null) {
        buts[i] = null;
      }
      else {
        JButton actionBut = new JButton(action);
        // Buttons show only the action icon; the text is hidden.
        actionBut.setHideActionText(true);
        actionBut.setBorder(BorderFactory.createEtchedBorder());
        buts[i] = actionBut;
      }
    }

    return createButtonsPanel(buts);
  }

  /**
   *  Create a panel with buttons
   */
  public static JPanel createButtonsPanel(Component... buts) {

   JPanel buttons;

   Box toolBar = new CvtBox(BoxLayout.X_AXIS);

   // Each real button is followed by a 10-pixel rigid gap; glue entries take up spare width and
   // push later buttons right.
   for (int i=0; i<buts.length; i++) {
     Component but = buts[i];

     if (but == null) {
       toolBar.add(Box.createGlue());
     }
     else {
       toolBar.add(but);
       toolBar.add(Box.createRigidArea(new Dimension(10, 35)));
     }
   }

   buttons = new CvtJPanel();
   buttons.setBorder(new EmptyBorder(0,0,0,0));
   buttons.add(toolBar, new GBC(0,0).setAnchor(GBC.NORTHEAST).setFill(GBC.HORIZONTAL));

   return buttons;
  }
  
  /**
   * Disable a menu if all its sub elements are disabled.
   * @param menu Main menu to update regarding state of sub elements.
   */
  public static void updateParentsMenuStates(MenuElement menu) 
  {
    // Top-level call: the root menu has no parent.
    updateParentsMenuStates(null, menu);
  }

  /**
   * Disable a menu if all its sub elements are disabled.
   * @param parent Parent menu.
   * @param menu Main menu to update regarding state of sub elements.
   */
  public static void updateParentsMenuStates(MenuElement parent, MenuElement menu) 
  {
    boolean visibleState = false;
    boolean enableState = false;

    // A null menu is ignored.
    if (menu == null)
      return;

    // For all sub element
    for (MenuElement sub : menu.getSubElements()) 
    {
      int n = sub.getSubElements().length;

      // If they are not a leaf
      if (n > 0) 
        updateParentsMenuStates(menu, sub);


      // Every sub element is cast to Component; a MenuElement that is not a Component throws
      // ClassCastException. The visible state is gathered but not applied.
      visibleState |= ((Component) sub).isVisible();
      enableState  |= ((Component) sub).isEnabled();
    }

    // if no subElement are enable disable the parent menu
    ((Component) menu).setEnabled(enableState);
  }

}
