package Util.Swing.Breadcrumb.Tree;

import Cvt.Arbo.CvtTreeNodeDisplay;

import Util.Swing.Breadcrumb.CvtBreadcrumb;
import Util.Swing.Breadcrumb.CvtBreadcrumbItem;
import Util.Swing.Breadcrumb.CvtBreadcrumbModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * Breadcrumb model over a tree model: each level of the breadcrumb is a level of the tree. The
 * root of the tree is the first level, or is skipped (its children are the first level) when it is
 * not displayed.
 * <p>
 * The value of an item is the name of its node; a name holding the path separator is written
 * between double quotes.
 */
public class CvtBreadcrumbTreeModel implements CvtBreadcrumbModel {

  private TreeModel _treeModel;

  /**
   * True by default: the root is the first level.
   */
  private boolean _displayRoot = true;

  public CvtBreadcrumbTreeModel() {
    super();
  }

  /**
   * @param treeModel the tree shown by the breadcrumb
   */
  public void setTreeModel(final TreeModel treeModel) {
    this._treeModel = treeModel;
  }

  /**
   * @return the tree shown by the breadcrumb
   */
  public TreeModel getTreeModel() {
    return this._treeModel;
  }

  /**
   * @param displayRoot false to start the breadcrumb at the children of the root
   */
  public void setDisplayRoot(final boolean displayRoot) {
    this._displayRoot = displayRoot;
  }

  @Override
  public List<CvtBreadcrumbItem> getRootItems() {
    // No tree or no root gives an empty first level.
    if (this._treeModel == null || this._treeModel.getRoot() == null) {
      return Collections.emptyList();
    }
    Object root = this._treeModel.getRoot();
    if (this._displayRoot) {
      List<CvtBreadcrumbItem> items = new ArrayList<>();
      items.add(createItem(root));
      return items;
    }
    // With the root hidden, its children are depth 0.
    return getChildItems(root);
  }

  @Override
  public List<CvtBreadcrumbItem> getChildItems(final CvtBreadcrumbItem parentItem) {
    // An item that is not a TreeItem has no node here, so it has no children.
    if (!(parentItem instanceof TreeItem)) {
      return Collections.emptyList();
    }
    return getChildItems(((TreeItem) parentItem).getNode());
  }

  @Override
  public CvtBreadcrumbItem getItem(final CvtBreadcrumbItem parentItem, final String value, final int depth) {
    List<CvtBreadcrumbItem> items = parentItem == null ? getRootItems() : getChildItems(parentItem);
    for (CvtBreadcrumbItem item : items) {
      // Exact values are matched first, so a quoted value wins over a bare name.
      if (item.getValue().equals(value)) {
        return item;
      }
    }
    // A name typed without its quotes is accepted too.
    for (CvtBreadcrumbItem item : items) {
      // This only differs from the first loop for names holding the separator, whose value is
      // quoted. The cast holds because every item comes from createItem.
      if (((TreeItem) item).getName().equals(value)) {
        return item;
      }
    }
    return null;
  }

  /**
   * @param path a breadcrumb path ("/a/b/")
   * @return the node of the last segment of the path that exists in the tree, or null
   */
  public Object getLastPathNode(final String path) {
    if (path == null) {
      return null;
    }
    CvtBreadcrumbItem parent = null;
    // Depth is passed on, but getItem here does not use it.
    int depth = 0;
    for (String segment : splitPath(path)) {
      CvtBreadcrumbItem item = getItem(parent, segment, depth++);
      // Stops at the first unknown segment. With no x under a, "/a/x/b/" gives the node of a. The
      // result is null when the first segment is already unknown.
      if (item == null) {
        break;
      }
      parent = item;
    }
    return parent == null ? null : ((TreeItem) parent).getNode();
  }

  private List<CvtBreadcrumbItem> getChildItems(final Object node) {
    List<CvtBreadcrumbItem> items = new ArrayList<>();
    if (this._treeModel == null || node == null) {
      return items;
    }
    int count = this._treeModel.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = this._treeModel.getChild(node, i);
      // Null children are skipped, so an item index may differ from its tree index.
      if (child != null) {
        items.add(createItem(child));
      }
    }
    return items;
  }

  private CvtBreadcrumbItem createItem(final Object node) {
    // A node with no children counts as a leaf, even when the tree model says it is not.
    boolean leaf = this._treeModel.isLeaf(node) || this._treeModel.getChildCount(node) == 0;
    return new TreeItem(leaf ? CvtBreadcrumbItem.TYPE_LEAF : CvtBreadcrumbItem.TYPE_NODE, getNodeName(node), node);
  }

  private static String getNodeName(final Object node) {
    String name;
    if (node instanceof CvtTreeNodeDisplay) {
      name = ((CvtTreeNodeDisplay) node).getDisplayedName();
    } else {
      name = String.valueOf(node);
    }
    // A null name becomes "", so item values are never null for the equals above.
    return name == null ? "" : name;
  }

  /**
   * Splits a path on the separators that are not between double quotes.
   */
  private static List<String> splitPath(final String path) {
    List<String> segments = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      // Quotes are kept in the segment so it matches the quoted value: with "/", "/\"a/b\"/c/"
      // gives "\"a/b\"" and "c".
      if (c == '"') {
        quoted = !quoted;
        current.append(c);
      } else if (!quoted && c == CvtBreadcrumb.PATH_SEPARATOR.charAt(0)) {
        // Empty segments from a leading, trailing or doubled separator are dropped.
        if (current.length() > 0) {
          segments.add(current.toString());
        }
        current.setLength(0);
      } else {
        current.append(c);
      }
    }
    if (current.length() > 0) {
      segments.add(current.toString());
    }
    return segments;
  }

  /**
   * Item of a tree node.
   */
  private static final class TreeItem extends CvtBreadcrumbItem {

    private final Object _node;
    private final String _name;

    TreeItem(final String type, final String name, final Object node) {
      // With "/" as separator, the name "a/b" gets the value "\"a/b\"". The caption stays a/b.
      super(type, name.contains(CvtBreadcrumb.PATH_SEPARATOR) ? "\"" + name + "\"" : name, name);
      this._node = node;
      this._name = name;
    }

    Object getNode() {
      return this._node;
    }

    String getName() {
      return this._name;
    }
  }
}
