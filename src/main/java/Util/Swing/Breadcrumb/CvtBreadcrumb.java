package Util.Swing.Breadcrumb;

import Cvt.Res.ResCvt;

import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Breadcrumb graphic component built on top of a combo box bar with an embedded text
 * field allowing to edit the path directly
 */
public class CvtBreadcrumb extends CvtJPanel {

  private static final long serialVersionUID = -3432078783124210316L;

  /** Background color */
  public static final Color BACKGROUND_COLOR = Color.WHITE;

  /** Path separator */
  public static final String PATH_SEPARATOR = "/";

  /** Combo-box display code */
  final static int MODE_COMBOBOX = 0;

  /** Text display code */
  final static int MODE_TEXT = 1;

  /** Associated model */
  private final CvtBreadcrumbModel _breadcrumbModel;

  /** Listener list */
  private final List<CvtBreadcrumbListener> _listeners;

  /** Empty item caption */
  private String _nullItemCaption;

  /** Combo-box panel */
  private CvtJPanel _comboBoxPanel;

  /** Text panel (for text edit) */
  private CvtJPanel _textPanel;

  /** Text field */
  private CvtBreadcrumbTextField _textField;

  /** Combo-box list */
  private final List<CvtBreadcrumbComboBox> _comboBoxes;

  /** Component used by layout to push combo-boxes left */
  private JPanel _spaceComponent;

  /**
   * Current display mode. Values : MODE_COMBOBOX : Display combo-box.
   * MODE_TEXT : Display text field.
   */
  private int _displayMode = -1;

  /** Current max index of displayed combo-box */
  private int _comboBoxIndex;

  /** Does event come from user or from the system */
  private boolean _isUserAction = true;

  /**
   * Is path the final one. Value : true if there is no child item at the end
   * of the path.
   */
  private boolean _isFinalPath = false;

  /**
   * Constructor
   * 
   * @param breadcrumbModel
   *          Model
   */
  public CvtBreadcrumb(final CvtBreadcrumbModel breadcrumbModel) {

    this._breadcrumbModel = breadcrumbModel;
    // -1 means no combo-box is selected yet; getBreadcrumbPath(-1) then gives just the separator.
    this._comboBoxIndex = -1;
    this._comboBoxes = new ArrayList<>();
    this._listeners = new ArrayList<>();

    init();
  }

  /**
   * Set custom caption for null (empty) item
   * 
   * @param emptyItemCaption
   *          New caption
   */
  public void setNullItemCaption(final String emptyItemCaption) {
    this._nullItemCaption = emptyItemCaption;
  }

  /**
   * Get caption for null (empty) item
   * 
   * @return Caption
   */
  public String getNullItemCaption() {

    // Resolved lazily and cached; setNullItemCaption(null) brings back the resource default.
    if (this._nullItemCaption == null) {
      this._nullItemCaption = ResCvt.getString("BREADCRUMB_NULL_ITEM");
    }

    return this._nullItemCaption;
  }

  /**
   * Get model
   * 
   * @return Breadcrumb model
   */
  public CvtBreadcrumbModel getModel() {
    return this._breadcrumbModel;
  }

  /**
   * Get breadcrumb path to currently selected item
   * 
   * @return Path
   */
  public String getBreadcrumbPath() {
    return getBreadcrumbPath(this._comboBoxIndex);
  }

  /**
   * Get breadcrumb path for the specified combo-box depth
   * 
   * @param breadcrumbDepth
   *          Combo-box depth
   * @return Path
   */
  public String getBreadcrumbPath(final int breadcrumbDepth) {

    // The result always starts and ends with the separator, e.g. "/a/b/" for depth 1, or "/" when
    // nothing is selected.
    final StringBuilder sb = new StringBuilder();

    sb.append(PATH_SEPARATOR);
    // limit(depth + 1) keeps combo-boxes 0..depth; null and "null"-type selections add nothing.
    this._comboBoxes.stream().limit(breadcrumbDepth + 1L).forEach(comboBox -> {

      CvtBreadcrumbItem item = (CvtBreadcrumbItem) comboBox.getSelectedItem();
      if ((item != null) && !item.getType().equals("null")) {
        sb.append(item.getValue()).append(PATH_SEPARATOR);
      }
    });

    return sb.toString();
  }

  /**
   * Set breadcrumb path, showing errors in a dialog
   * 
   * @param breadcrumbPath
   *          New path
   * @return Updated path, or its longest valid leading part if error.
   */
  public String setBreadcrumbPath(final String breadcrumbPath) {
    return setBreadcrumbPath(breadcrumbPath, null);
  }

  /**
   * Set breadcrumb path
   * 
   * @param breadcrumbPath
   *          New path to apply
   * @param msgs
   *          Message collector
   * @return Updated path, or its longest valid leading part if error.
   */
  public String setBreadcrumbPath(final String breadcrumbPath, GRIFMessages msgs) {

    // Turn per-level notification off; one event is fired at the end instead.
    this._isUserAction = false;

    String errorSubPath = null;
    int depth = 0;
    CvtBreadcrumbItem parentItem = null;

    if (breadcrumbPath != null) {

      List<String> paths = splitPath(breadcrumbPath);

      for (int i = 0; i < paths.size(); i++) {
        String path = paths.get(i);

        // Empty segments are skipped and do not advance depth.
        if (!path.isEmpty()) {
          // Each segment is looked up under the previous match at the current depth; a miss stops
          // the walk at that segment.
          CvtBreadcrumbItem selectedItem = this._breadcrumbModel.getItem(parentItem, path, depth);
          if (selectedItem == null) {
            errorSubPath = path;
            break;
          }

          // Only the last segment lets refresh select a default child or the null item.
          refresh(selectedItem, depth, true, i == paths.size() - 1);

          parentItem = selectedItem;
          depth++;
        }
      }
    }

    if (errorSubPath != null) {

      // Complete the partial path as if its last matched segment were the final one.
      if (depth > 0) {
        refresh(parentItem, depth - 1, false, true);
      }

      // depth is the number of matched segments, so depth - 1 is the last good level; on a
      // first-segment miss this is "/".
      String currentPath = getBreadcrumbPath(depth - 1);
      String errorMessage = ResCvt.msgFormat("BREADCRUMB_ERR_MF", errorSubPath, currentPath);

      // Restored before the dialog appears, because the dialog may trigger further user events.
      this._isUserAction = true;

      if (depth > 0) {
        fireBreadcrumbListeners(depth - 1, this._isFinalPath);
      }

      if (msgs != null) {
        msgs.addError(errorMessage);
      } else {
        CvtOptionPane.showMessageDialog(this, errorMessage);
      }

      return currentPath;
    }

    this._isUserAction = true;

    // One notification for the whole path. With a null or empty path depth stays 0, so it fires
    // for depth -1.
    fireBreadcrumbListeners(depth - 1, this._isFinalPath);

    return breadcrumbPath;
  }

  /**
   * Is path the final one
   * 
   * @return True if it is the case
   */
  public boolean isFinalPath() {
    return this._isFinalPath;
  }

  /**
   * Reset
   */
  public void reset() {

    // Combo-boxes live in _comboBoxPanel, not directly in this panel, so this removal does
    // nothing; refresh below drops them from the panel.
    this._comboBoxes.forEach(this::remove);

    switchMode(MODE_COMBOBOX);
    refresh(null, -1, false, true);
  }

  /**
   * Give focus to the first combo-box
   */
  public void focusFirst() {
    // Creates combo-box 0 if it does not exist yet.
    CvtBreadcrumbComboBox firstComboBox = getComboBox(0);
    firstComboBox.requestFocusInWindow();
  }

  /**
   * Initialize
   */
  private void init() {

    setBackground(BACKGROUND_COLOR);
    setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

    // Component used by layout to push combo-boxes left
    this._spaceComponent = new JPanel();
    this._spaceComponent.setBackground(BACKGROUND_COLOR);

    // Combo-box panel
    this._comboBoxPanel = new CvtJPanel();
    this._comboBoxPanel.setBackground(BACKGROUND_COLOR);

    // Text display panel
    this._textPanel = new CvtJPanel();
    this._textPanel.setBackground(BACKGROUND_COLOR);

    // Text field
    this._textField = new CvtBreadcrumbTextField(this);

    this._textPanel.add(this._textField, new GBC(0, 0).setFill(GBC.BOTH));

    // A click on the empty area right of the combo-boxes switches to text editing.
    this._spaceComponent.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(final MouseEvent e) {
        switchMode(MODE_TEXT);
        e.consume();
      }

    });

    // Initialize graphic component
    switchMode(MODE_COMBOBOX);
    // Builds the root combo-box with the null item selected, without notifying, since depth is -1.
    refresh(null, -1, false, true);

  }

  /**
   * Refresh combo-boxes
   * 
   * @param selectedItem
   *          Item selected at the position prior to the depth
   * @param breadcrumbDepth
   *          Current depth
   * @param performSelectCurrent
   *          Perform current selection
   * @param performSelectNext
   *          Are we going to select the next item
   */
  protected void refresh(final CvtBreadcrumbItem selectedItem, final int breadcrumbDepth, final boolean performSelectCurrent, final boolean performSelectNext) {

    List<CvtBreadcrumbItem> nextItems;
    boolean fireListeners = false;
    int dropIndex;

    // Select item in combobox (do not fire associated selection event)
    if (performSelectCurrent) {
      CvtBreadcrumbComboBox currentComboBox = getComboBox(breadcrumbDepth);
      currentComboBox.selectItem(selectedItem);
    }

    // Get sub items
    if (selectedItem == null) {
      nextItems = this._breadcrumbModel.getRootItems();
    } else {
      // The null item ends the path: it has no children and the combo-boxes after it are dropped.
      if (selectedItem.getType().equals("null")) {
        nextItems = new ArrayList<>();
      } else {
        nextItems = this._breadcrumbModel.getChildItems(selectedItem);
      }
    }

    // Keeps combo-boxes 0..depth, plus one more for the children when there are any. At depth 1
    // with children, dropIndex is 3 and index 2 holds the children.
    dropIndex = nextItems.isEmpty() ? breadcrumbDepth + 1 : breadcrumbDepth + 2;

    // Drop children combo-box
    if (this._comboBoxes.size() > dropIndex) {
      // Extra combo-boxes leave the panel but stay in _comboBoxes and are reused by getComboBox
      // later.
      this._comboBoxes.stream().skip(dropIndex).forEach(this._comboBoxPanel::remove);
    }

    // Remove space component, it is added again after the last combo-box
    this._comboBoxPanel.remove(this._spaceComponent);

    this._comboBoxIndex = dropIndex - 1;

    if (!nextItems.isEmpty()) {

      CvtBreadcrumbComboBox nextComboBox = getComboBox(this._comboBoxIndex);
      nextComboBox.setItems(nextItems);

      // Combo-box components are assumed to come first in the panel, so the count shows whether
      // this one is already added.
      if (this._comboBoxPanel.getComponentCount() < (this._comboBoxIndex + 1)) {
        this._comboBoxPanel.add(nextComboBox, new GBC(this._comboBoxIndex, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 100));
      }

      if (this._comboBoxIndex > 0) {
        // The root combo-box does not take focus, so building the component does not steal focus.
        nextComboBox.requestFocusInWindow();
      }

      if (performSelectNext) {
        // Select default element if stable (only one value possible)
        if (nextItems.size() == 1) {
          nextComboBox.selectDefault();
        }
        // Otherwise select the empty value and notify listeners
        else {
          nextComboBox.selectNull();
          fireListeners = true;
        }
      }

    } else if (breadcrumbDepth >= 0) {
      fireListeners = true;
    }

    this._comboBoxPanel.add(this._spaceComponent, new GBC(this._comboBoxIndex + 1, 0).setFill(GBC.BOTH).setWeight(100, 100));

    if (fireListeners) {
      // Final only when a real item with no children is selected.
      this._isFinalPath = (selectedItem != null) && !selectedItem.getType().equals("null") && nextItems.isEmpty();
      if (this._isUserAction) {
        fireBreadcrumbListeners(breadcrumbDepth, this._isFinalPath);
      }
    }

    revalidate();

    if (getParent() != null) {
      getParent().repaint();
    }
  }

  /**
   * @see javax.swing.JComponent#getPreferredSize()
   */
  @Override
  public Dimension getPreferredSize() {
    final Dimension dimension = super.getPreferredSize();
    // Only the height is fixed, at 25 scaled; the width still comes from the layout.
    dimension.height = CvtDesktop.getDpiScaledValue(25);
    return dimension;
  }

  /**
   * Switch combo box or text display mode
   * 
   * @param displayMode
   *          New display mode
   */
  protected void switchMode(int displayMode) {

    // Swapping is skipped when the mode is unchanged, but the panel still revalidates and
    // repaints.
    if (displayMode != this._displayMode) {
      this._displayMode = displayMode;

      if (this._displayMode == MODE_COMBOBOX) {
        remove(this._textPanel);
        add(this._comboBoxPanel, new GBC(0, 0).setFill(GBC.BOTH).setInsets(0, 5, 0, 5));

      } else {
        remove(this._comboBoxPanel);
        add(this._textPanel, new GBC(0, 0).setFill(GBC.BOTH).setInsets(0, 5, 0, 5));

        // Refreshes the text field when the text view is shown.
        this._textField.refresh();
      }
    }

    revalidate();
    repaint();
  }

  /**
   * Get combo box at the specified depth. If it does not exist, create it
   * 
   * @param comboBoxIndex
   *          Combo-box index
   * @return Combo-box created or retrieved
   */
  private CvtBreadcrumbComboBox getComboBox(final int comboBoxIndex) {

    CvtBreadcrumbComboBox nextComboBox = null;

    // Get if already defined
    if (comboBoxIndex < this._comboBoxes.size()) {
      nextComboBox = this._comboBoxes.get(comboBoxIndex);
    }

    // Only appends, so indexes are expected to be requested in order; skipping ahead would put the
    // combo-box at the wrong list position.
    if (nextComboBox == null) {
      nextComboBox = new CvtBreadcrumbComboBox(this, comboBoxIndex);
      this._comboBoxes.add(nextComboBox);
    }

    return nextComboBox;
  }

  /**
   * Get null (empty) item
   * 
   * @return Null item
   */
  CvtBreadcrumbItem getNullItem() {
    // Marked by the type "null", which the other methods check instead of comparing with null.
    return new CvtBreadcrumbItem("null", "", getNullItemCaption());
  }

  /**
   * Split the breadcrumb path in a list of items Do not count separators in
   * item definition (inbetween Double-quotes for instance).
   * 
   * @param breadcrumbPath
   *          Path to split
   * @return List of items
   */
  private List<String> splitPath(final String breadcrumbPath) {

    List<String> paths = new ArrayList<>();

    Map<Character, Character> escapeMap = getPathEscapeMap();

    Character escapeStart = null;
    StringBuilder currentPath = new StringBuilder();
    // A separator inside a bracket or quote pair is kept. "/a/(b/c)/" splits into "a" and "(b/c)",
    // and the brackets stay in the segment.
    for (int i = 0; i < breadcrumbPath.length(); i++) {

      boolean endPath = false;

      Character c = breadcrumbPath.charAt(i);
      // Nesting is not tracked: the first matching closer ends escaping, so "(a(b)c)" closes at
      // the first ")".
      if (escapeStart != null) {
        Character escapeEnd = escapeMap.get(escapeStart);
        if (c.equals(escapeEnd)) {
          escapeStart = null;
        }
      } else if (escapeMap.keySet().contains(c)) {
        escapeStart = c;
      }
      else if (PATH_SEPARATOR.equals(c.toString())) {
        endPath = true;
      }

      if (endPath) {
        if (currentPath.length() > 0) {
          paths.add(currentPath.toString());
        }
        currentPath = new StringBuilder();
      } else {
        currentPath.append(c);
      }
    }

    // An unclosed opener keeps the rest of the input in one segment.
    if (currentPath.length() > 0) {
      paths.add(currentPath.toString());
    }

    return paths;
  }

  /**
   * Get Escape characters in breadcrumb path.
   * 
   * @return Escape characters map
   */
  private Map<Character, Character> getPathEscapeMap() {

    Map<Character, Character> escapeMap = new HashMap<>();
    escapeMap.put('"', '"');
    escapeMap.put('\'', '\'');
    escapeMap.put('{', '}');
    escapeMap.put('(', ')');
    escapeMap.put('[', ']');

    return escapeMap;
  }

  /**
   * Add listener
   * 
   * @param listener
   *          Listener to add
   */
  public void addBreadcrumbListener(final CvtBreadcrumbListener listener) {
    if (listener != null) {
      this._listeners.add(listener);
    }
  }

  /**
   * Remove listener
   * 
   * @param listener
   *          Listener to remove
   */
  public void removeBreadcrumbListener(final CvtBreadcrumbListener listener) {
    if (listener != null) {
      this._listeners.remove(listener);
    }
  }

  /**
   * Notify breadcrumb listeners
   * 
   * @param depth
   *          Selected combo-box depth
   * @param finalPath
   *          Is item at the end of path
   */
  private void fireBreadcrumbListeners(final int depth, final boolean finalPath) {

    // The path is built before listeners run, so every listener gets the same event.
    String breadcrumbPath = getBreadcrumbPath(depth);
    CvtBreadcrumbListener.CvtBreadcrumbEvent e = new CvtBreadcrumbListener.CvtBreadcrumbEvent(depth, breadcrumbPath, finalPath);

    this._listeners.forEach(listener -> {
      listener.pathChanged(e);
    });
  }
}
