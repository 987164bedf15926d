package Util.Swing.Breadcrumb;

import Util.Swing.CvtFocusAdapter;
import Util.Swing.CvtJTextField;

import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Text field used by a breadcrumb to type a whole path: Enter applies the path, Escape or the loss
 * of the focus goes back to the combo-boxes without change.
 */
public class CvtBreadcrumbTextField extends CvtJTextField {

  private static final long serialVersionUID = 1L;

  private final CvtBreadcrumb _breadcrumb;

  /**
   * @param breadcrumb the breadcrumb edited
   */
  public CvtBreadcrumbTextField(final CvtBreadcrumb breadcrumb) {
    super();
    this._breadcrumb = breadcrumb;
    setBorder(null);
    setBackground(CvtBreadcrumb.BACKGROUND_COLOR);

    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          // Consumed so that no other handler acts on the same key.
          e.consume();
          apply();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          e.consume();
          CvtBreadcrumbTextField.this._breadcrumb.switchMode(CvtBreadcrumb.MODE_COMBOBOX);
        }
      }
    });

    // CvtFocusAdapter ignores temporary losses, so a menu or another window opened for a while
    // does not leave the text field.
    addFocusListener(new CvtFocusAdapter() {
      @Override
      public void focusReallyLost(final FocusEvent e) {
        CvtBreadcrumbTextField.this._breadcrumb.switchMode(CvtBreadcrumb.MODE_COMBOBOX);
      }
    });
  }

  /**
   * Shows the current path of the breadcrumb, selected, and takes the focus.
   */
  public void refresh() {
    setText(this._breadcrumb.getBreadcrumbPath());
    // The whole path is selected so that typing replaces it.
    selectAll();
    requestFocusInWindow();
  }

  /**
   * Applies the typed path (an unknown segment is reported by the breadcrumb, which keeps the
   * known beginning) and goes back to the combo-boxes.
   */
  private void apply() {
    this._breadcrumb.switchMode(CvtBreadcrumb.MODE_COMBOBOX);
    this._breadcrumb.setBreadcrumbPath(getText());
  }
}
