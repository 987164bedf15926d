/*
 * Main application window that assembles registered panels into nested split panes. Callers first
 * register panels by key with addAvailablePanel() and map position constants to those keys with
 * setComponentPosition(). construct() then builds the left, center and right columns from those
 * positions and joins them with two horizontal splits. It places the WEST, EAST, NORTH and SOUTH
 * panels around the splits in the content pane's BorderLayout and registers the generated splits
 * under the COMPONENT_* keys. Later calls look up those keys to move dividers, swap bottom
 * components and save or restore the window geometry; readPropertiesAfterOpening() must run after
 * the frame has a real size. Static methods set the look and feel and the UI defaults.
 */
package Cvt;

import Cvt.Res.ResIcon;
import Cvt.Util.Swing.ViewDragScrollListener;
import Cvt.Util.Swing.textComponent.JTextComponentToolTipEvaluator;

import Util.Action.CaptureAction;
import Util.Bean.CvtLong;
import Util.CvtDesktop;
import Util.Logging.Loggeur;
import Util.Swing.CvtCheckBoxIcon;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtSplitPane;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * Main frame of application ApplFrame use CvtSplitPane instead of JSplitPane
 *
 */
public class ApplFrame extends JFrame {


  public ApplFrame(GraphicsConfiguration gc) {
    super(gc);
  }

  /** view panel. */
  public static final String VIEW = "view";

  /** scroll pane. */
  public static final String VIEW_SCROLL = "viewScroll";

  /** graphical tree panel. */
  public static final String GRAPHICAL_TREE = "graphTree";

  /** logical tree panel. */
  public static final String LOGICAL_TREE = "logTree";

  /** systems tree panel. */
  public static final String SYSTEMS_TREE = "sysTree";

  /** data tables panel. */
  public static final String DATATABLES = "dataTables";

  /** opened documents panel. */
  public static final String OPENEDDOCS = "openedDocs";

  /** command tool bar. */
  public static final String ICONCMDTOOLSBAR = "iconcmdtoolsbar";

  /** graphical tool bar. */
  public static final String GRAPHICALTOOLSBAR = "graphicalToolsBar";

  /** templates bar. */
  public static final String TEMPLATES = "templates";

  /** Compute manager panel. */
  public static final String COMPUTE_MANAGER = "ComputeManager";

  /** The bool tabbed pane. */
  public static final String BOOL_TABBEDPANE = "boolTabbedPane";

  /** left split and right split. */
  public static final String COMPONENT_FULL_SPLIT = "FullSplit";

  /** center split and right split. */
  public static final String COMPONENT_FULL_SPLIT_RIGHT = "FullSplitRight";

  /** Left part split. */
  public static final String COMPONENT_LEFT_SPLIT = "LeftSplit";

  /** Left part split, bottom part. */
  public static final String COMPONENT_LEFT_SPLIT_BOTTOM = "LeftSplitBottom";

  /** Center part split. */
  public static final String COMPONENT_CENTER_SPLIT = "CenterSplit";

  /** Right part split. */
  public static final String COMPONENT_RIGHT_SPLIT = "RightSplit";

  /**
   * Registry from key to component, holding both the panels supplied by callers and the split
   * panes that construct() creates, so every later lookup by key goes through this map.
   */
  private final Map<String, JComponent> _panels = new HashMap<>();
  /**
   * Maps a position constant to a panel key. A missing entry yields a null key, and getPanel(null)
   * then returns null as long as no panel was registered under a null key.
   */
  public final Map<Integer, String> _compPosition = new HashMap<>();

  // Parts position for all position map.
  public static final Integer WEST = 1;
  /**
   * setComponentPosition() takes an int that is autoboxed, so it matches these Integer keys by
   * value.
   */
  public static final Integer LEFT_SPLIT_TOP = 2;
  public static final Integer LEFT_SPLIT_MIDDLE = 3;
  public static final Integer LEFT_SPLIT_BOTTOM = 4;
  public static final Integer CENTER_SPLIT_TOP = 5;
  public static final Integer CENTER_SPLIT_BOTTOM = 6;
  public static final Integer RIGHT_SPLIT_TOP = 7;
  public static final Integer RIGHT_SPLIT_BOTTOM = 8;
  public static final Integer EAST = 9;
  public static final Integer NORTH = 10;
  public static final Integer SOUTH = 11;



  /** Gets a named JComponent which has been added. */
  public final JComponent getPanel(String key) {
    return _panels.get(key);
  }

  /** Adds a named component as a potential part of this frame. */
  public final void addAvailablePanel(String key, JComponent panel) {
    _panels.put(key, panel);
  }


  public void setComponentPosition(int position, String keyOfPanel) {
    // With assertions enabled, the panel must be registered before it is given a position; a null
    // key leaves that position empty.
    assert (keyOfPanel == null || (getPanel(keyOfPanel) != null));
    _compPosition.put(position, keyOfPanel);
  }


  @Override
  public void setCursor(final Cursor cursor) {
    super.setCursor(cursor);

    // Set cursor on each components.
    for (final JComponent comp : _panels.values()) {
      // Covers the generated split panes as well, since construct() registers them in _panels.
      comp.setCursor(cursor);
    }
  }


  /**
   * Construct frame.
   */
  public final void construct() {
    setFocusable(true);
    // The close button does not hide or dispose the frame on its own.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    // The array has two elements only when the top, middle and bottom left slots are all filled.
    // The second element is the inner middle/bottom split, and it is registered so its divider can
    // be saved and restored.
    JComponent[] left = createLeft();
    addAvailablePanel(COMPONENT_LEFT_SPLIT, left[0]);
    if (left.length == 2)
      addAvailablePanel(COMPONENT_LEFT_SPLIT_BOTTOM, left[1]);

    // These builders read _compPosition, so every setComponentPosition() call must come before
    // construct().
    addAvailablePanel(COMPONENT_CENTER_SPLIT, createCenter());
    addAvailablePanel(COMPONENT_RIGHT_SPLIT, createRight());

    // right part
    final CvtSplitPane splitPaneRight = new CvtSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPaneRight.setLeftComponent(getPanel(COMPONENT_CENTER_SPLIT));
    splitPaneRight.setRightComponent(getPanel(COMPONENT_RIGHT_SPLIT));
    splitPaneRight.setOneTouchExpandable(true);
    // A weight of 1.0 gives all extra width to the center, so the right column keeps its width
    // when the window is resized.
    splitPaneRight.setResizeWeight(1.0);
    splitPaneRight.setContinuousLayout(true);
    addAvailablePanel(COMPONENT_FULL_SPLIT_RIGHT, splitPaneRight);

    // Full window
    final CvtSplitPane splitPaneFull = new CvtSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPaneFull.setLeftComponent(getPanel(COMPONENT_LEFT_SPLIT));
    splitPaneFull.setRightComponent(splitPaneRight);
    splitPaneFull.setOneTouchExpandable(true);
    // A weight of 0.0 gives extra width to the right-hand side, so the left column keeps its
    // width.
    splitPaneFull.setResizeWeight(0.0);
    splitPaneFull.setContinuousLayout(true);
    addAvailablePanel(COMPONENT_FULL_SPLIT, splitPaneFull);


    relocatePanels();

    // Add split pane on main frame.
    getContentPane().add("Center", splitPaneFull);
    revalidate();
    repaint();

    CaptureAction.installCaptureAction(this);
  }

  private JComponent[] createLeft() {
    JComponent top = getPanel(_compPosition.get(ApplFrame.LEFT_SPLIT_TOP));
    JComponent mid = getPanel(_compPosition.get(ApplFrame.LEFT_SPLIT_MIDDLE));
    JComponent bottom = getPanel(_compPosition.get(ApplFrame.LEFT_SPLIT_BOTTOM));
    return createComponent(top, mid, bottom);
  }

  private JComponent createCenter() {
    JComponent top = getPanel(_compPosition.get(ApplFrame.CENTER_SPLIT_TOP));
    JComponent bottom = getPanel(_compPosition.get(ApplFrame.CENTER_SPLIT_BOTTOM));
    JComponent centerPart = createComponent(top, bottom);
    // This only applies when both center slots are filled: the divider starts 450 px from the top,
    // and 75% of any extra height goes to the top.
    if (centerPart instanceof JSplitPane) {
      ((JSplitPane) centerPart).setDividerLocation(450);
      ((JSplitPane) centerPart).setResizeWeight(0.75);
    }
    return centerPart;
  }

  private JComponent createRight() {
    JComponent top = getPanel(_compPosition.get(ApplFrame.RIGHT_SPLIT_TOP));
    JComponent bottom = getPanel(_compPosition.get(ApplFrame.RIGHT_SPLIT_BOTTOM));
    return createComponent(top, bottom);
  }

  private JComponent createComponent(JComponent top, JComponent bottom) {
    // Passing a null middle means the three-way split is never built here, so element 0 is the
    // single result.
    return createComponent(top, null, bottom)[0];
  }

  /**
   * The first matching case wins. For example, top and bottom only give one vertical split, and
   * only a middle component returns that component itself. With nothing set, an empty JPanel is
   * returned, so each column always has a component.
   */
  private JComponent[] createComponent(JComponent top, JComponent mid, JComponent bottom) {
    JComponent[] ret;
    if (top != null && mid != null && bottom != null) {
      ret = createSplit(top, mid, bottom);
    } else if (top != null && bottom != null) {
      ret = new JComponent[] {createSplit(top, bottom)};
    } else if (top != null && mid != null) {
      ret = new JComponent[] {createSplit(top, mid)};
    } else if (mid != null && bottom != null) {
      ret = new JComponent[] {createSplit(mid, bottom)};
    } else if (top != null) {
      ret = new JComponent[] {top};
    } else if (mid != null) {
      ret = new JComponent[] {mid};
    } else if (bottom != null) {
      ret = new JComponent[] {bottom};
    } else {
      ret = new JComponent[] {new JPanel()};
    }
    return ret;
  }

  private JComponent createSplit(JComponent top, JComponent bottom) {
    CvtSplitPane splitPane = new CvtSplitPane(CvtSplitPane.VERTICAL_SPLIT);
    Container parent = top.getParent();
    if (parent != null)
      parent.remove(top);
    // JSplitPane.add() without constraints fills the top slot first and then the bottom slot, so
    // the order of these add() calls decides placement.
    splitPane.add(top);

    parent = bottom.getParent();
    if (parent != null)
      parent.remove(bottom);
    splitPane.add(bottom);

    // All extra height goes to the top component; the bottom keeps its size.
    splitPane.setResizeWeight(1.0);
    splitPane.setOneTouchExpandable(false);
    return splitPane;
  }

  /**
   * Nests the middle and bottom in an inner split placed under the top. Both splits are returned
   * so the inner one can be registered and addressed by key.
   */
  private JComponent[] createSplit(JComponent top, JComponent mid, JComponent bottom) {
    CvtSplitPane splitPaneBottom = new CvtSplitPane(CvtSplitPane.VERTICAL_SPLIT);
    Container parent = mid.getParent();
    if (parent != null)
      parent.remove(mid);
    splitPaneBottom.add(mid);
    parent = bottom.getParent();
    if (parent != null)
      parent.remove(bottom);
    splitPaneBottom.add(bottom);
    splitPaneBottom.setResizeWeight(1.0);
    splitPaneBottom.setContinuousLayout(true);
    splitPaneBottom.setOneTouchExpandable(true);

    CvtSplitPane splitPaneFull = new CvtSplitPane(CvtSplitPane.VERTICAL_SPLIT);
    parent = top.getParent();
    if (parent != null)
      parent.remove(top);
    splitPaneFull.add(top);
    splitPaneFull.add(splitPaneBottom);
    splitPaneFull.setResizeWeight(1.0);
    splitPaneFull.setContinuousLayout(true);
    splitPaneFull.setOneTouchExpandable(false);
    return new JComponent[] {splitPaneFull, splitPaneBottom};
  }

  /**
   * Each edge position is optional; a position without a registered panel is skipped.
   */
  private void relocatePanels() {
    Container parent;
    JComponent comp = getPanel(_compPosition.get(WEST));
    if (comp != null) {
      parent = comp.getParent();
      if (parent != null)
        parent.remove(comp);
      getContentPane().add("West", comp);
    }

    comp = getPanel(_compPosition.get(EAST));
    if (comp != null) {
      parent = comp.getParent();
      if (parent != null)
        parent.remove(comp);
      getContentPane().add("East", comp);
    }

    comp = getPanel(_compPosition.get(NORTH));
    if (comp != null) {
      parent = comp.getParent();
      if (parent != null)
        parent.remove(comp);
      getContentPane().add("North", comp);
    }

    comp = getPanel(_compPosition.get(SOUTH));
    if (comp != null) {
      parent = comp.getParent();
      if (parent != null)
        parent.remove(comp);
      getContentPane().add("South", comp);
    }
  }

  /**
   * Creates a CvtJScrollPane with a view component.
   */
  public CvtJScrollPane createScrollView(View view) {
    CvtJScrollPane scrollableView = new CvtJScrollPane(view);
    JScrollBar vBar = scrollableView.getVerticalScrollBar();
    JScrollBar hBar = scrollableView.getHorizontalScrollBar();
    AdjustmentListener adjust =
        new AdjustmentListener() {
          @Override
          public void adjustmentValueChanged(AdjustmentEvent event) {
            if (event == null)
              return;
            // Repaints the whole frame on every scrollbar adjustment in either direction.
            repaint();
          }
        };

    // One listener handles mouse dragging, mouse buttons and hierarchy changes of the view.
    ViewDragScrollListener scrollListener = new ViewDragScrollListener(view);
    view.addMouseMotionListener(scrollListener);
    view.addMouseListener(scrollListener);
    view.addHierarchyListener(scrollListener);
    vBar.addAdjustmentListener(adjust);
    hBar.addAdjustmentListener(adjust);

    // No automatic extension of block or unit increment
    vBar.setBlockIncrement(100);
    hBar.setBlockIncrement(100);
    vBar.setUnitIncrement(100);
    hBar.setUnitIncrement(100);
    return scrollableView;
  }

  /****************** Hidding split pane utilities. *******************/

  /** Last known bottom location for left split pane. */
  private final CvtLong _lastLeftSplitBottomLocation = new CvtLong(-1L);

  /** Last known bottom location for center split pane. */
  private final CvtLong _lastCenterSplitBottomLocation = new CvtLong(-1L);

  /**
   * Only LEFT_SPLIT_BOTTOM and CENTER_SPLIT_BOTTOM are handled, and the registered left or center
   * component must then be a CvtSplitPane. A null comp hides the bottom part, and the divider's
   * distance from the bottom is remembered so it can be restored. Example: hiding with the divider
   * 200 px from the bottom stores 200; a later show at location 0 reuses 200. If nothing was ever
   * stored and the location is 0 on a 600 px split, 300 is used.
   */
  public void setComponent(int position, JComponent comp) {
    final CvtSplitPane split;
    final CvtLong lastBottomLocation;
    if (position == LEFT_SPLIT_BOTTOM) {
      split = (CvtSplitPane) getPanel(COMPONENT_LEFT_SPLIT);
      lastBottomLocation = _lastLeftSplitBottomLocation;
    } else if (position == CENTER_SPLIT_BOTTOM) {
      split = (CvtSplitPane) getPanel(COMPONENT_CENTER_SPLIT);
      lastBottomLocation = _lastCenterSplitBottomLocation;
    } else {
      // Any other position fails here when assertions are on, and otherwise does nothing.
      assert (false);
      return;
    }

    Component existingComp = split.getBottomComponent();
    // Putting back the same component changes nothing and keeps the stored location.
    if (existingComp == comp)
      return;

    int location = split.getDividerLocationFromBottom(false);
    // The location is stored on the first call (stored value still -1) or whenever it is positive,
    // so a collapsed divider does not overwrite a useful earlier value.
    if (lastBottomLocation.Int() < 0 || location > 0)
      lastBottomLocation.setValue(location);

    if (existingComp != null) {
      split.remove(existingComp);
    }

    if (comp != null) {
      split.add(comp);
      if (location <= 0) {
        location = lastBottomLocation.Int();
      }
      if (location <= 0) {
        location = split.getHeight() / 2;
      }
      split.setDividerLocationFromBottom(location);
    }
    // Revalidation is needed after removing or adding a child so the split lays out again.
    split.revalidate();
  }

  /**
   * Returns null when the key is not registered or its component is not a CvtSplitPane, so the
   * function only ever sees a split pane.
   */
  private <R> R getFromSplitPane(String componentKey, Function<CvtSplitPane, R> fun) {
    Component comp = getPanel(componentKey);
    if (comp == null)
      return null;
    if (!(comp instanceof CvtSplitPane))
      return null;
    CvtSplitPane split = (CvtSplitPane) comp;
    return fun.apply(split);
  }

  /**
   * The edge that the distance is measured from depends on the key: left for the full split, right
   * for the right split, bottom for both left splits. Any other key, including
   * COMPONENT_CENTER_SPLIT, or a missing or non-split component gives -1.
   */
  public int getDividerLocation(String componentKey, final boolean last) {
    Integer ret =
        getFromSplitPane(
            componentKey,
            split -> {
              if (COMPONENT_FULL_SPLIT.equals(componentKey)) {
                return split.getDividerLocationFromLeft(last);
              } else if (COMPONENT_FULL_SPLIT_RIGHT.equals(componentKey)) {
                return split.getDividerLocationFromRight(last);
              } else if (COMPONENT_LEFT_SPLIT.equals(componentKey)) {
                return split.getDividerLocationFromBottom(last);
              } else if (COMPONENT_LEFT_SPLIT_BOTTOM.equals(componentKey)) {
                return split.getDividerLocationFromBottom(last);
              } else
                return -1;
            });
    return ret == null ? -1 : ret.intValue();
  }

  private <R> void setFromSplitPane(String componentKey, R value, BiConsumer<CvtSplitPane, R> fun) {
    Component comp = getPanel(componentKey);
    if (comp == null)
      return;
    if (!(comp instanceof CvtSplitPane))
      return;
    CvtSplitPane split = (CvtSplitPane) comp;
    fun.accept(split, value);
  }

  /**
   * Only the four keys handled in getDividerLocation() have an effect; other keys and missing
   * panels are ignored.
   */
  public void setDividerLocation(String componentKey, final int location) {
    setFromSplitPane(
        componentKey,
        location,
        (split, value) -> {
          if (COMPONENT_FULL_SPLIT.equals(componentKey)) {
            split.setDividerLocationFromLeft(location);
          } else if (COMPONENT_FULL_SPLIT_RIGHT.equals(componentKey)) {
            split.setDividerLocationFromRight(location);
          } else if (COMPONENT_LEFT_SPLIT.equals(componentKey)) {
            split.setDividerLocationFromBottom(location);
          } else if (COMPONENT_LEFT_SPLIT_BOTTOM.equals(componentKey)) {
            split.setDividerLocationFromBottom(location);
          }
        });
  }

  /**
   * Returns false when the key has no registered component or the component is not a split pane.
   */
  public boolean getExpandable(String componentKey) {
    Component comp = getPanel(componentKey);
    if (comp == null)
      return false;
    if (!(comp instanceof CvtSplitPane))
      return false;
    CvtSplitPane split = (CvtSplitPane) comp;
    return split.isOneTouchExpandable();
  }

  public void setExpandable(String componentKey, final boolean expandable) {
    Component comp = getPanel(componentKey);
    if (comp == null)
      return;
    if (!(comp instanceof CvtSplitPane))
      return;
    CvtSplitPane split = (CvtSplitPane) comp;
    split.setOneTouchExpandable(expandable);
  }

  public static boolean isSystemLAF() {
    return _systemLAF;
  }

  public static void setSystemLAF(boolean systemLAF) {
    _systemLAF = systemLAF;
  }

  /**
   * False by default, so defineApplTheme() uses FlatLightLaf unless setSystemLAF(true) was called
   * first.
   */
  private static boolean _systemLAF = false;
  public static boolean isFlatLightLaf() {
    return UIManager.getLookAndFeel() instanceof FlatLightLaf;
  }

  /**
   * UI defaults are read when components install their UI, so this must run before the frame and
   * its panels are created. A look-and-feel failure is only logged, and the defaults below are
   * still applied.
   */
  public static void defineApplTheme() {

    try {
      if (_systemLAF) {
        // Putting null removes any divider size override, so the system look and feel's own size
        // is used.
        UIManager.put("SplitPane.dividerSize", null);
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      else {
        FlatLightLaf.setup();
      }

    } catch (final Exception ex) {
      Loggeur.log(Loggeur.WARNING, "Failed loading Look And Feel");
    }
    UIManager.put("ToolBar.Button.Height", 28);
    UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());

    // The tristate checkbox icon.
    UIManager.put("TristateCheckBox.icon", CvtCheckBoxIcon.getCheckBoxIcon());

    // In Swing's basic combo box UI this is the delay in milliseconds during which typed keys add
    // to a single prefix search.
    UIManager.put("ComboBox.timeFactor", Long.valueOf(2000L));
    UIManager.put("JTextComponentToolTipEvaluator", JTextComponentToolTipEvaluator.class);
    UIManager.put("TextField.inactiveForeground", Color.GRAY);
  }

  /**
   * Gets icons size (dpi aware).
   *
   * @return the icon size
   */
  public static int getIconSize() {
    return ResIcon.getIconSize();
  }

  /**
   * Gets java16x16 size.
   *
   * @return the icon Java16x16 size, ie 16
   */
  public static int getIconSizeJava1616() {
    // Fixed at 16 and not DPI-scaled, unlike getIconSize().
    return 16;
  }

  /**
   * Gets tool mode size (dpi aware).
   *
   * @return the tool mode size
   */
  public static int getToolModeSize() {
    // The 24 px base size is scaled to the screen DPI.
    return CvtDesktop.getDpiScaledValue(24);
  }

  public void writeProperties(ApplProperties props) {
    // The maximised flag is saved separately. Size and location are saved as they are at the
    // moment of the call.
    props.writeBooleanProperty("Appl$Maximised", getExtendedState() == JFrame.MAXIMIZED_BOTH);
    Dimension frameSize = getSize();
    props.writeLongProperty("Window.Appl.Width", frameSize.width);
    props.writeLongProperty("Window.Appl.Height", frameSize.height);
    Point frameLocation = getLocation();
    props.writeLongProperty("Window.Appl.X", frameLocation.x);
    props.writeLongProperty("Window.Appl.Y", frameLocation.y);

    // The right split saves both its current and its last divider location, plus its one-touch
    // flag, and readPropertiesAfterOpening() reads all three back.
    props.writeLongProperty(
        "Window.Appl.Split." + ApplFrame.COMPONENT_FULL_SPLIT_RIGHT,
        getDividerLocation(ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, false));
    props.writeLongProperty(
        "Window.Appl.Split.Last." + ApplFrame.COMPONENT_FULL_SPLIT_RIGHT,
        getDividerLocation(ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, true));
    props.writeBooleanProperty(
        "Window.Appl.Split.Expandable." + ApplFrame.COMPONENT_FULL_SPLIT_RIGHT,
        getExpandable(ApplFrame.COMPONENT_FULL_SPLIT_RIGHT));

    props.writeLongProperty(
        "Window.Appl.Split." + ApplFrame.COMPONENT_FULL_SPLIT,
        getDividerLocation(ApplFrame.COMPONENT_FULL_SPLIT, false));
    props.writeLongProperty(
        "Window.Appl.Split." + ApplFrame.COMPONENT_LEFT_SPLIT,
        getDividerLocation(ApplFrame.COMPONENT_LEFT_SPLIT, false));
    // The left bottom split exists only when all three left slots were filled; otherwise the
    // location is -1 and nothing is written.
    int location = getDividerLocation(ApplFrame.COMPONENT_LEFT_SPLIT_BOTTOM, false);
    if (location != -1) {
      props.writeLongProperty(
          "Window.Appl.Split." + ApplFrame.COMPONENT_LEFT_SPLIT_BOTTOM, location);
    }
  }

  public void readProperties(ApplProperties props) {
    int width = (int) props.readLongProperty("Window.Appl.Width", 1024);
    int height = (int) props.readLongProperty("Window.Appl.Height", 768);
    Dimension maxSize = getToolkit().getScreenSize();
    // Saved sizes are clamped to the screen. Example: a saved width of 2500 on a 1920 px wide
    // screen gives 1920.
    setSize(Math.min(maxSize.width, width), Math.min(maxSize.height, height));
    int x = (int) props.readLongProperty("Window.Appl.X", -1);
    int y = (int) props.readLongProperty("Window.Appl.Y", -1);
    // If X, Y at -1, set window at the middle of screen.
    if (x > maxSize.width || x < 0 || y > maxSize.height || y < 0) {
      CvtDesktop.setLocationRelativeTo(this, null);
    } else {
      setLocation(x, y);
    }

  }

  /**
   * Run after the frame is shown so that dividers are set against real component sizes. The full
   * split is set first and validated, because the right split's width depends on it.
   */
  public void readPropertiesAfterOpening(ApplProperties props) {
    boolean maximised = props.readBooleanProperty("Appl$Maximised", false);
    if (maximised)
      setExtendedState(JFrame.MAXIMIZED_BOTH);

    int location =
        (int)
            props.readLongProperty(
                "Window.Appl.Split." + ApplFrame.COMPONENT_FULL_SPLIT, 150);
    setDividerLocation(ApplFrame.COMPONENT_FULL_SPLIT, location);
    // The right split is then laid out at its new width, from which its divider is placed.
    validate();
    boolean expandable =
        props.readBooleanProperty(
            "Window.Appl.Split.Expandable." + ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, true);
    setExpandable(ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, expandable);
    location =
        (int)
            props.readLongProperty(
                "Window.Appl.Split.Last." + ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, 430);
    // The last location is applied first and the current one second, so the current value is the
    // one that stays in effect.
    setDividerLocation(ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, location);
    location =
        (int)
            props.readLongProperty(
                "Window.Appl.Split." + ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, 430);
    setDividerLocation(ApplFrame.COMPONENT_FULL_SPLIT_RIGHT, location);
    location =
        (int)
            props.readLongProperty(
                "Window.Appl.Split." + ApplFrame.COMPONENT_LEFT_SPLIT, getPanel(COMPONENT_LEFT_SPLIT_BOTTOM) == null ? 200 : 400);
    setDividerLocation(ApplFrame.COMPONENT_LEFT_SPLIT, location);
    location =
        (int)
            props.readLongProperty(
                "Window.Appl.Split." + ApplFrame.COMPONENT_LEFT_SPLIT_BOTTOM, 150);
    setDividerLocation(ApplFrame.COMPONENT_LEFT_SPLIT_BOTTOM, location);


    repaint();
  }


}
