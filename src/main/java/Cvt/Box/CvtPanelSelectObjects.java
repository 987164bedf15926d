package Cvt.Box;

import Cvt.Arbo.CvtTree;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Arbo.GraphicalTreeModel;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Filter;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This panel allow selection objects by a popup tree
 * 
 * 
 */
public class CvtPanelSelectObjects extends BoxDialogEXPanel {

  /**
   * The graph model where the selection is taken
   */
  protected GraphManager _grphMng;

  /**
   * The tree view
   */
  protected CvtTree _tree;

  /**
   * The model
   */
  protected GraphicalTreeModel _treeModel;

  /**
   * The selected objects
   */
  protected List<Logical> _selectedLogicals;

  /**
   * The selected graph
   */
  protected List<ToolGraph> _selectedGrphs;

  /**
   * Is multi selection allowed
   */
  protected boolean _multiSelectionAllowed = true;

  /**
   * Constructor with a given graphical
   * 
   * @param mng the graphical to used
   */
  public CvtPanelSelectObjects(GraphManager mng) {
    _grphMng = mng;
  }

  /**
   * Default constructor
   */
  public CvtPanelSelectObjects() {
    _grphMng = null;
  }

  /** {@inheritDoc} */
  @Override
  public void doCreate() {
    _tree = new CvtTree(null);
    _tree.setCellRenderer(new CvtTreeNodeRenderer());
    // setMultiSelectionAllowed only has effect when called before doCreate, since the mode is
    // fixed here.
    _tree.getSelectionModel().setSelectionMode(_multiSelectionAllowed ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
    add(new CvtJScrollPane(_tree), new GBC(0, 0).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setWeight(100,
        100));
  }

  /**
   * Set if multi selection is allowed (default : true).
   * 
   * @param multiSelectionAllowed The new flag
   */
  public void setMultiSelectionAllowed(boolean multiSelectionAllowed) {
    _multiSelectionAllowed = multiSelectionAllowed;
  }

  /**
   * The current logical selection.
   * 
   * @param selections The list of logicals to select
   */
  public void setSelectedLogical(List<Logical> selections) {
    _selectedLogicals = selections;
  }

  /**
   * The current graph selection.
   * 
   * @param tgs The list of graphs to select
   */
  public void setSelectedGraph(List<ToolGraph> tgs) {
    _selectedGrphs = tgs;
  }

  /**
   * Set the model
   * 
   * @param grphMng The graph model where the selection is taken
   */
  public void setGrphMng(GraphManager grphMng) {
    _grphMng = grphMng;
  }

  /**
   * The selected logical.
   * 
   * @return The selected logical or null if nothing selected
   */
  public List<Logical> getSelectedLogicals() {
    return _selectedLogicals;
  }

  /**
   * The selected graphics.
   * 
   * @return The selected graphics or null if nothing selected
   */
  public List<ToolGraph> getSelectedGraphs() {
    return _selectedGrphs;
  }

  /**
   * Clear the tree selection
   */
  public void clearSelection() {
    _tree.clearSelection();
  }

  /** {@inheritDoc} */
  @Override
  public void copyToCtrl() {
    // The model is rebuilt on each fill; _grphMng must be set by then or this fails.
    _treeModel = new GraphicalTreeModel(_grphMng);
    _treeModel.setFilter(new LogicalFilter());
    _treeModel.reload();
    _tree.setModel(_treeModel);

    // Default : display all pages
    for (Page page : _grphMng.getPages()) {
      TreeNode[] path = _treeModel.getPathToRoot(page);
      TreePath tpath = new TreePath(path);
      _tree.expandPath(tpath);
    }
    // Add current selection
    List<ToolGraph> tgs = new ArrayList<ToolGraph>();
    if (_selectedGrphs != null) {
      tgs.addAll(_selectedGrphs);
    }
    // Logicals with no graph in this manager are skipped silently.
    if (_selectedLogicals != null) {
      for (Logical inputLog : _selectedLogicals) {
        ToolGraph toolGraph = _grphMng.getMediator().getGraph(inputLog);
        if (toolGraph != null) {
          tgs.add(toolGraph);
        }
      }
    }

    // Select current
    ArrayList<TreePath> paths = new ArrayList<TreePath>();
    // The preset graphs and the graphs of the preset logicals are merged; a duplicate just yields
    // the same path twice.
    for (ToolGraph toolGraph : tgs) {

      TreeNode[] path = _treeModel.getPathToRoot(toolGraph);
      TreePath tpath = new TreePath(path);
      paths.add(tpath);
    }
    // The first selected object is scrolled into view; an empty list clears the selection.
    _tree.setSelectionPaths(paths.toArray(new TreePath[0]));
    if (!paths.isEmpty()) {
      _tree.scrollPathToVisible(paths.get(0));
    }

  }

  /** {@inheritDoc} */
  @Override
  public void copyFromCtrl() throws DialogException {
    List<CvtTreeNode> selecteds = _tree.getSelectedNodes();
    List<ToolGraph> selectedGrphs = new ArrayList<ToolGraph>();
    List<Logical> selectedLogs = new ArrayList<Logical>();

    // Check selection
    for (CvtTreeNode cvtTreeNode : selecteds) {
      // Any selected node that is not a ToolGraph, such as a page, rejects the whole selection and
      // keeps the previous results.
      if (!(cvtTreeNode instanceof ToolGraph)) {
        throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _tree);
      }
      ToolGraph tg = (ToolGraph) cvtTreeNode;
      selectedGrphs.add(tg);
      Logical log = _grphMng.getMediator().getLogical(tg);
      // A graph without a logical is still returned as a graph, so the two result lists can differ
      // in length.
      if (log != null) {
        selectedLogs.add(log);
      }
    }
    _selectedGrphs = selectedGrphs;
    _selectedLogicals = selectedLogs;
  }

  /**
   * A filter for displaying only object associated with a logical
   * 
   */
  protected class LogicalFilter implements Filter {

    /**
     * Default Constructor.
     */
    public LogicalFilter() {
    }

    /** {@inheritDoc} */
    public boolean isUseFull() {
      return true;
    }

    /** {@inheritDoc} */
    public boolean matchFilter(Object obj) {

      // Not graphical : display
      if (!(obj instanceof ToolGraph)) {
        return true;
      }

      // Group : display
      if (obj instanceof ToolGroup) {
        return true;
      }

      // A tool
      ToolGraph tg = (ToolGraph) obj;
      Logical log = _grphMng.getMediator().getLogical(tg);
      // A tool without a logical is hidden from the tree.
      if (log == null) {
        return false;
      }
      return isAllowed(log);
    }
  }

  /**
   * The render for de tree
   * 
   */
  protected class CvtTreeNodeRenderer extends DefaultTreeCellRenderer {

    /**
     * Default Constructor.
     */
    public CvtTreeNodeRenderer() {
      super();
    }

    /** {@inheritDoc} */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
        boolean focus) {

      JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);

      if (value instanceof CvtTreeNode) {

        lbl.setText(((CvtTreeNode) value).getDisplayedName());

        Icon icon = ((CvtTreeNode) value).getDisplayedIcon();
        if (icon != null)
          lbl.setIcon(icon);
        if (value instanceof ToolGraph) {
          ToolGraph tg = (ToolGraph) value;
          Logical log = _grphMng.getMediator().getLogical(tg);
          // Allowed tools get a light gray background; with the default isAllowed every tool that
          // has a logical is marked.
          if (log != null && isAllowed(log)) {
            lbl.setBackground(Color.LIGHT_GRAY);
          }
        }
      }
      return lbl;
    }

  }

  /**
   * By default, all nodes are allowed. You could create a derived class to change this behavior.
   * 
   * @param log The logical to validate
   * @return true if e logical is allowed by the specific rules
   */
  protected boolean isAllowed(Logical log) {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void setEnabled(boolean enabled) {
    boolean old = isEnabled();
    super.setEnabled(enabled);
    // The tree reloads only on a change from disabled to enabled and only after copyToCtrl built
    // the model.
    if (isEnabled() && !old && _treeModel != null) {
      // When enabled, try to reload the box
      _treeModel.reload();
    }
  }

}
