package Util.Swing.Breadcrumb;

import Cvt.Appl;
import Cvt.Util.Swing.CvtDefaultListCellRenderer;

import Util.CvtDesktop;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.combo.CvtComboBox;
import Util.Swing.combo.ui.WideComboBoxUIFlat;

import com.formdev.flatlaf.ui.FlatComboBoxUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Combo-box used in breadcrumb component for selecting elements
 */
public class CvtBreadcrumbComboBox extends CvtComboBox<CvtBreadcrumbItem> {

  private static final long serialVersionUID = 7708090048587119068L;

  /** Breadcrumb depth */
  private final int _breadcrumbDepth;

  /** Last element that has been selected */
  private CvtBreadcrumbItem _lastSelectedItem;

  /** Popup list width */
  private int _popupListWidth = -1;

  /** Perform an effective selection */
  private boolean _performSelection = true;

  /**
   * Constructor
   * 
   * @param breadcrumb
   *          Parent breadcrumb
   * @param breadcrumbDepth
   *          Breadcrumb depth (position in the path)
   */
  public CvtBreadcrumbComboBox(final CvtBreadcrumb breadcrumb, final int breadcrumbDepth) {

    super(new CvtBreadcrumbComboboxModel(breadcrumb));

    this._breadcrumbDepth = breadcrumbDepth;

    setEditable(false);

    setupStyle();

    // Action listener
    addUserActionListener(e -> {

      // Off during key-char matching, so typing moves the highlight without rebuilding the deeper
      // levels.
      if (this._performSelection) {
        CvtBreadcrumbItem selectedItem = (CvtBreadcrumbItem) getSelectedItem();

        // Reselecting the same item does not rebuild the levels after it.
        if ((this._lastSelectedItem == null)
            || !this._lastSelectedItem.equals(selectedItem)) {
          breadcrumb.refresh(selectedItem, this._breadcrumbDepth, false, true);
          this._lastSelectedItem = selectedItem;
        }

        if ((selectedItem != null)
            && selectedItem.getType().equals("null")) {
          setForeground(Color.GRAY);
        } else {
          setForeground(UIManager.getColor("ComboBox.foreground"));
        }
        
        // Resizes to the caption even when the selection is unchanged.
        setupSize(selectedItem);
      }
    });
  }
  
  @Override
  protected boolean withFilter() {
    // Filtering is off; items are only chosen, not searched.
    return false;
  }

  protected class BreadcrumbComboUI extends WideComboBoxUIFlat {

    /**
     * Arrow button whose direction depends on whether the selected item is
     * a leaf.
     */
    @Override
    protected JButton createArrowButton() {
      return new BreadcrumbComboButton();
    }

    protected class BreadcrumbComboButton extends FlatComboBoxUI.FlatComboBoxButton {

      protected BreadcrumbComboButton() {
        super(
          EAST,
          BreadcrumbComboUI.this.arrowType,
          BreadcrumbComboUI.this.buttonArrowColor,
          BreadcrumbComboUI.this.buttonDisabledArrowColor,
          BreadcrumbComboUI.this.buttonHoverArrowColor,
          null,
          BreadcrumbComboUI.this.buttonPressedArrowColor,
          null );      
      }
      
      @Override
      public void paint(Graphics g) {
        // Final node : arrow points down, otherwise to the right
        if (_lastSelectedItem != null && _lastSelectedItem.getType() == "leaf")
          direction = SOUTH;
        else
          direction = EAST;

        super.paint(g);
      }
    }
  }

  /** Set style of combo-box and customize renderer */
  private void setupStyle() {

    // Replaces the default UI so that the arrow direction follows the selected item.
    setUI(new BreadcrumbComboUI());

    // Customize rendering
    setRenderer(new CvtDefaultListCellRenderer() {

      private static final long serialVersionUID = -9048743081158531587L;

      @Override
      public Component getListCellRendererComponent(
          final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {

        String caption = "";
        if (value != null) {
          caption = ((CvtBreadcrumbItem) value).getCaption();
        }

        // The caption, not the item, is passed to the default renderer, so the item's toString is
        // never used for display.
        JLabel lbl = (JLabel) super.getListCellRendererComponent(list, caption, index, isSelected, cellHasFocus);
        lbl.setToolTipText(caption);

        if ((value != null)
            && ((CvtBreadcrumbItem) value).getType().equals("null")) {
          lbl.setForeground(Color.GRAY);
        }

        if (isSelected) {
          lbl.setBackground(list.getSelectionBackground());
        } else {
          // Unselected rows alternate background colors, starting with the first.
          lbl.setBackground((index % 2) == 0 ? CvtTableCellRenderer.WHITELINE
              : CvtTableCellRenderer.GRAYLINE);
        }

        return lbl;
      }
    });

    // Remove combo-box border
    LookAndFeel.uninstallBorder(this);
  }

  /**
   * Update graphic component width with contain size
   * 
   * @param selectedItem
   *          Selected item (May be null)
   */
  private void setupSize(final CvtBreadcrumbItem selectedItem) {

    int width = 35;
    if (selectedItem != null) {
      String caption = selectedItem.getCaption();
      // Width is 35 plus the caption width measured with the main frame's font, not this
      // combo-box's font; that frame must be shown so its Graphics is not null.
      width += Appl.getAppl().getFrame().getGraphics().getFontMetrics().stringWidth(caption);
    }

    Dimension dimension = new Dimension(width, CvtDesktop.getDpiScaledValue(25));
    setMaximumSize(dimension);
    setMinimumSize(dimension);
    setPreferredSize(dimension);

    Container parent = getParent();
    if (parent != null) {
      parent.revalidate();
    }
  }

  /**
   * Set items in combo-box
   * 
   * @param items
   *          List of items
   */
  public void setItems(final List<CvtBreadcrumbItem> items) {
    ((CvtBreadcrumbComboboxModel) getModel()).setItems(items);
  }

  /** Selected default elements (index == 1) */
  public void selectDefault() {
    // Index 0 is always the null item, so 1 is the first real child.
    setSelectedIndexCvt(1);
    fireActionEvent();
  }

  /** Selected null elements (index == 0) */
  public void selectNull() {
    // Set before selecting so the action listener sees no change and does not call refresh again.
    this._lastSelectedItem = getModel().getElementAt(0);
    setSelectedIndexCvt(0);
    fireActionEvent();
  }

  /**
   * Select combo-box according to the provided item
   * 
   * @param item
   *          Item to select
   */
  public void selectItem(final CvtBreadcrumbItem item) {

    // Updated before the event fires, so the listener sees no change and does not rebuild.
    this._lastSelectedItem = item;

    setSelectedItemCvt(this._lastSelectedItem);
    fireActionEvent();
  }

  /**
   * Select the entry according to the input key char, without
   * refreshing the breadcrumb.
   * 
   * @param keyChar
   *          Character to match
   * @return True if selected
   */
  @Override
  public boolean selectWithKeyChar(final char keyChar) {

    boolean isSelected;

    // The flag is restored after the call, but an exception would leave it false.
    this._performSelection = false;
    isSelected = super.selectWithKeyChar(keyChar);
    this._performSelection = true;

    return isSelected;
  }
}
