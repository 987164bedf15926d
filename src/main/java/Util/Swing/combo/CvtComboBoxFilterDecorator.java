/*
 * Adds type-ahead filtering to a JComboBox by swapping in a filtering UI and rewriting the combo's
 * DefaultComboBoxModel in place. When the list popup opens, the model contents are copied into
 * items. Each released key edits the text held by TextHandler, shows it in a small popup label
 * next to the combo, and refills the model with the copied items whose text contains it, ignoring
 * case. Closing the list or emptying the text refills the model from items and restores the
 * selection. The _bySoftware counter, raised under _lock around every refill and popup toggle done
 * here, makes the model and popup listeners ignore these self-made events.
 */
package Util.Swing.combo;

import Util.Swing.combo.ui.CvtComboBoxFilterUIFlat;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

/*
 Adds type-ahead filtering to a non editable combo whose model is a DefaultComboBoxModel.

 principle:
  when the popup opens, the items of the model are saved;
  typed characters filter these saved items and the model is refilled with the matching ones;
  when the popup closes, the model is restored from the saved items.
  The filtering UI is only used when the combo holds more than MAX_ITEMS_WITHOUT_FILTER items.
 */
public class CvtComboBoxFilterDecorator<T> 
{
  /**
   * Threshold on item count: installUI uses the filtering UI only above it, so a combo with 10
   * items or fewer keeps its normal UI.
   */
  private static final int MAX_ITEMS_WITHOUT_FILTER = 10;
  private final JComboBox<T> comboBox;
  private final ComboBoxUI comboBoxUI;
  private final ComboBoxUI comboBoxUIFilter;
  private final TextHandler textHandler = new TextHandler();
  private Popup filterPopup;
  private JLabel filterLabel;
  private Function<T,String> getStringElt;
  /**
   * Snapshot of the full model taken when the list opens; filtering always selects from it, and
   * closing refills the model from it. It stays null until the first snapshot.
   */
  private List<T> items;

  public CvtComboBoxFilterDecorator(JComboBox<T> comboBox,Function<T,String> getStringElt)
  {  
      this.comboBox = comboBox;
      // updateUI resets the UI from the current look and feel before getUI is read, so comboBoxUI
      // holds that UI; it is the one put back whenever filtering is off.
      this.comboBox.updateUI();
      comboBoxUI = comboBox.getUI();
      // The filtering UI is given action, the listener that opens the list and the filter label.
      comboBoxUIFilter = new CvtComboBoxFilterUIFlat(action);
      this.getStringElt = getStringElt;
  }

  public JLabel getFilterLabel() { return filterLabel;}
  public void install() 
  {  
      // The model property listener is added before the model check, so a combo whose model is not
      // a DefaultComboBoxModel still gets a full install once its model is replaced.
      comboBox.addPropertyChangeListener(modelChangeListener);
      ComboBoxModel<T> model = comboBox.getModel();
      // Only a DefaultComboBoxModel is handled, because restoreModelFromItems and performFilter
      // cast the model to it.
      if (!(model instanceof DefaultComboBoxModel)) return;
      model.addListDataListener(listDataListener);
      installUI();
      installFilterLabel();
      comboBox.addPopupMenuListener(popupMenuListener);
      comboBox.addKeyListener(comboKeyListener);
  }
  public void uninstall() 
  {  
      comboBox.removePropertyChangeListener(modelChangeListener);
      ComboBoxModel<T> model = comboBox.getModel();
      model.removeListDataListener(listDataListener);
      comboBox.removePopupMenuListener(popupMenuListener);
      comboBox.removeKeyListener(comboKeyListener);
      uninstallFilterLabel();
      uninstallUI();
  }

  private void restoreItemsFromModel()
  {  
      DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) comboBox.getModel();
      // Copies the current model into a fresh items list; this is the snapshot that filtering
      // later reads.
      items = new ArrayList<>();
      for (int i=0;i<model.getSize();i++){
          T item = model.getElementAt(i);
          items.add(item);
      }
  }
  private void restoreModelFromItems()
  {  
      DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) comboBox.getModel();
      // Refilling fires model events; raising _bySoftware makes listDataListener skip installUI
      // for them.
      synchronized (_lock){
          _bySoftware ++;
          try {
              model.removeAllElements();
              model.addAll(items);
          } finally {
              _bySoftware --;
          }
      }
  }

  private final ActionListener action = new ActionListener()
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Opens the list, shows the label even with empty text, and marks editing so the next
        // close runs resetFilterPopup; focus is requested so later key releases reach
        // comboKeyListener.
        comboBox.setPopupVisible(true);
        showFilterPopup(true);
        textHandler.setEditing(true);
        comboBox.requestFocus();
    }
  };

  private final PropertyChangeListener modelChangeListener = new PropertyChangeListener() 
  {
    @Override
    public void propertyChange(PropertyChangeEvent e) 
    {
        synchronized (_lock){
            // A new model needs the list data listener moved to it, hence a full uninstall and
            // then install.
            if (e.getPropertyName().equals("model")) {
                uninstall();
                install();
            }
        }
    }
  };

  private final ListDataListener listDataListener = new ListDataListener()
  {
    @Override
    public void intervalAdded(ListDataEvent e)
    {  
        synchronized (_lock){
            // Only outside changes to the model re-check the item count; refills made here run
            // with _bySoftware above zero and are skipped.
            if (_bySoftware==0) installUI();
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent e)
    {  
        synchronized (_lock){
            if (_bySoftware==0) installUI();
        }
    }

    @Override
    public void contentsChanged(ListDataEvent e)
    {  
        synchronized (_lock){
            if (_bySoftware==0) installUI();
        }
    }
  };

  private final KeyAdapter comboKeyListener = new KeyAdapter()
  {
    @Override
    public void keyReleased(KeyEvent e)
    { char keyChar = e.getKeyChar(); // e.getKeyChar() normalement ramene un unicode
      // Keys with no character, such as arrows whose key char is KeyEvent.CHAR_UNDEFINED, are
      // ignored.
      if (! Character.isDefined(keyChar)) return;
      int keyCode = e.getKeyCode();
      switch (keyCode)
      { case KeyEvent.VK_BACK_SPACE: textHandler.removeCharAtEnd(); break;
        // Enter, Escape and Delete leave the text unchanged and the event unconsumed, so the combo
        // handles them as usual.
        case KeyEvent.VK_ENTER : return;
        case KeyEvent.VK_ESCAPE : return;
        case KeyEvent.VK_DELETE : return;
        default: textHandler.add(keyChar); break;
      }
      if (!comboBox.isPopupVisible()) // pour rendre prioritaire Filtre sur popup
          comboBox.showPopup();
      // Example: typing a then b gives text ab and filters on it; two backspaces empty the text,
      // and resetFilterPopup hides the label and brings back all items.
      if ( ! textHandler.getText().isEmpty())
      {
          showFilterPopup(false);
          performFilter();
      }
      else
      {
          // si le text est  vide, on retire le filtre
          resetFilterPopup();
      }
      e.consume();
    }
  };

  private void installUI()
  { boolean visible = Math.max(items == null ? 0 : items.size(), comboBox.getModel().getSize()) > MAX_ITEMS_WITHOUT_FILTER;
    if (!visible) {
        // The UI swap is queued on the event thread and runs after the current event, such as the
        // model event that called this; the identity check avoids setting the same UI again.
        EventQueue.invokeLater(new Runnable() 
        {
          @Override
          public void run() 
          {  
              if (comboBox.getUI() != comboBoxUI) 
                  comboBox.setUI(comboBoxUI);
          }
        });
    } else {
    EventQueue.invokeLater(new Runnable() 
    {
      @Override
      public void run() 
      {  
          if (comboBox.getUI() != comboBoxUIFilter) 
              comboBox.setUI(comboBoxUIFilter);
      }
    });
    }
  }

  private void uninstallUI()
  {
    EventQueue.invokeLater(new Runnable() 
    {  
      @Override
      public void run() 
      {  
          if (comboBox.getUI() != comboBoxUI) 
              comboBox.setUI(comboBoxUI);
      }
    });
  }

  private void installFilterLabel()
  {  
      filterLabel = new JLabel();
      // A JLabel is not opaque by default, so without this its background colour would not be
      // painted.
      filterLabel.setOpaque(true);
      filterLabel.setBackground(new Color(0xFF, 0xF8, 0xDC)); // coul de fond jaune
      filterLabel.setFont(filterLabel.getFont().deriveFont(Font.PLAIN));
      filterLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
  }
  private void uninstallFilterLabel() {  filterLabel = null; }

  private final PopupMenuListener popupMenuListener = new PopupMenuListener()
  {
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {  
        synchronized (_lock){
            // The snapshot is skipped when adjustListSizePopUp reopens the list, which would
            // otherwise copy the filtered model over the full list.
            if (_bySoftware == 0){
                restoreItemsFromModel();
            }
        }
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {  
        synchronized (_lock){
            // Closing or cancelling the list also ends the filter, except for the close done
            // inside adjustListSizePopUp.
            if (_bySoftware == 0) resetFilterPopup();
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {  
        synchronized (_lock){
            if (_bySoftware == 0) resetFilterPopup();
        }
    }
  };

  private int popUpDisplayOld = -1;
  private void showFilterPopup(boolean forceDisplay) {
  // Without forceDisplay, an empty filter text shows nothing.
  if (!forceDisplay && textHandler.getText().isEmpty()) return;
      int x = 0;
      int y = 0;
      int popUpDisplay = 1; 
      Point p = new Point(0, 0);
    SwingUtilities.convertPointToScreen(p, comboBox);
    Dimension comboSize = comboBox.getPreferredSize();
    x = p.x;
    // By default the label is placed just above the combo, one preferred height above its top
    // edge.
    y = p.y - comboSize.height;
    Accessible accessible = comboBox.getAccessibleContext().getAccessibleChild(0);

    // list popup shown above the combo: the filter label goes below it
    if (accessible instanceof BasicComboPopup popup) {if (popup.isVisible() && popup.getLocationOnScreen().getY() < p.y)
    {
        // If the list is open and starts above the combo, the label goes just below the combo
        // instead, and placement mode 2 is used.
        y = p.y + comboBox.getHeight();
        popUpDisplay = 2;
    }}

    // When the placement mode differs from the recorded one, the existing popup is hidden and
    // rebuilt at the new place; otherwise an existing popup is kept and only its label text
    // changes.
    if (filterPopup != null && popUpDisplayOld != popUpDisplay){
        popUpDisplayOld = popUpDisplay;
        filterPopup.hide();
        filterPopup = null;
    }
    if (filterPopup == null) {
        // The label is given the combo's preferred size.
        filterLabel.setPreferredSize(comboBox.getPreferredSize());
        filterPopup = PopupFactory.getSharedInstance().getPopup(comboBox, filterLabel, x, y);
        filterPopup.show(); }
   }

    private void resetFilterPopup()
    {  
        // Does nothing unless the user typed or action ran, since otherwise no filter was applied
        // and the model still holds all items.
        if (!textHandler.isEditing()) return;
        if (filterPopup != null) {
            filterPopup.hide();
            filterPopup = null;
            filterLabel.setText("");
            textHandler.reset();
            // The selection is saved before the refill, as removeAllElements on a
            // DefaultComboBoxModel clears it, and set back afterwards.
            Object selectedItem = comboBox.getSelectedItem();
            restoreModelFromItems();
            comboBox.setSelectedItem(selectedItem);
            adjustListSize();
        }
    }

    private void performFilter() 
    {  
        String txtFilter = textHandler.getText();
        // Text unchanged since the last filter means there is nothing to do.
        if (filterLabel.getText().equals(txtFilter)) return;

        filterLabel.setText(txtFilter);
        DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) comboBox.getModel();

        String txtFilterLower = txtFilter == null ? null : txtFilter.toLowerCase();
            // Case-insensitive substring match on the string from getStringElt; null items never
            // match. Example: filter Me keeps meter and Metre and drops km.
            Predicate<T> userFilter = t ->
            { 
                if(t==null) return false;
                return getStringElt.apply(t).toLowerCase().contains(txtFilterLower);
            };
        synchronized(_lock){
                _bySoftware++;
            try {
                model.removeAllElements();
                // Blank text brings back all saved items.
                if (txtFilterLower==null || txtFilterLower.isBlank()) {
                    model.addAll(items); // case where filtered has just been deleted in filter zone
                }
                else {
                    List<T> subset = new ArrayList<T>();
                    for (T e : items){
                        if (userFilter.test(e)) subset.add(e);
                    }
                    model.addAll(subset);
                }
            } finally {
                _bySoftware--;
            }
        }
        // The label turns red when nothing matches; otherwise the first match is selected and the
        // label turns blue.
        if (model.getSize() == 0) filterLabel.setForeground(Color.red);
        else{
            comboBox.setSelectedIndex(0);
            filterLabel.setForeground(Color.blue);
        }
        adjustListSize();
    }

    private final Object _lock = new Object();
    private int _bySoftware = 0;

    /**
     * The list toggle runs with _bySoftware raised so the popup listener neither snapshots nor
     * resets; the label is then placed again, since the reshown list may now sit above or below
     * the combo.
     */
    private void adjustListSize() {
        synchronized (_lock){
            _bySoftware++;
            try {
                adjustListSizePopUp();
            } finally {
                _bySoftware--;
            }
        }
        showFilterPopup(false);
    }

    /**
     * Number of rows the list's scroll pane shows at its height, computed once on first use; -1
     * means not yet known.
     */
    private int nbDisplayableElts = -1;
    /**
     * Model size left by the previous call.
     */
    private int nbDisplayableEltsPrev = 0;
    private void adjustListSizePopUp() {
        // force la mise à jour de la taille du popup
        if (nbDisplayableElts <0){
            Accessible accessible = comboBox.getAccessibleContext().getAccessibleChild(0);
            if (accessible instanceof BasicComboPopup popup) {
                JList list = popup.getList();
                Container c = SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
                JScrollPane scrollPane = (JScrollPane)c;
                Dimension size = scrollPane.getSize();

                int defaultPopupHeigth = size.height;
                DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) comboBox.getModel();
                // Row height is 20 pixels when the model is empty, otherwise the preferred height
                // of the renderer's label for the first item. Example: a 200 pixel scroll pane
                // with 20 pixel rows gives 10 rows.
                int popupEltHeight = 20;
                if (model.getSize() > 0) {
                    JList tmp = new JList();
                    ListCellRenderer comboRenderer = comboBox.getRenderer();
                    JLabel lbl = (JLabel) comboRenderer.getListCellRendererComponent(tmp, model.getElementAt(0), 0, false, false);
                    Dimension eltSize = lbl.getPreferredSize();
                    popupEltHeight = eltSize.height;
                }
                nbDisplayableElts = defaultPopupHeigth / popupEltHeight;
            }
        }

        // masque puis reaffiche le popup pour qu'il reprenne la taille de la liste
        DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) comboBox.getModel();
        // Hiding and showing again makes the list fit the new item count. This is skipped only
        // when both the previous and the new counts exceed the capacity, since the list then keeps
        // its full height: with capacity 10, going from 30 to 25 skips, from 30 to 5 toggles.
        if (nbDisplayableElts <0 || model.getSize() <= nbDisplayableElts || nbDisplayableEltsPrev <=nbDisplayableElts ) {
            comboBox.setPopupVisible(false);
            comboBox.setPopupVisible(true);
        }
        nbDisplayableEltsPrev = model.getSize();
    }

    /**
     * Holds the typed filter text and whether filtering is in progress; editing becomes true when
     * a character is added or removed or setEditing is called, and only reset clears it.
     */
    private static class TextHandler 
   {
    private String text = "";
    private boolean editing;

    public void add(char c) 
    {  
        text += c;
        editing = true;
    }

    /**
     * On empty text nothing changes, the editing flag included.
     */
    public void removeCharAtEnd()
    {  if (text.length() > 0) 
        { text = text.substring(0, text.length() - 1);
          editing = true;
        }
    }

    public void reset() 
   {  
       text = "";
       editing = false;
   }

    public String getText() {   return text; }

    public boolean isEditing() { return editing; }

   public void setEditing(boolean more) { editing = more; }
  }
}
