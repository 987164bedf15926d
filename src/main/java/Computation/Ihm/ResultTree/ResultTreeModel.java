/*
 * Builds a two-level Swing tree from a map of result names to named panels: a root user object
 * with one node per outer key, and under each node one leaf per inner entry that carries its
 * JComponent. init() stores the map and, when a root already exists, rebuilds the user objects and
 * puts them on that root. reload() then clears the tree nodes and rebuilds them by walking the
 * user-object children recursively in makeTree(). getTreePath() turns a path of user objects back
 * into tree nodes by matching them with equals(), one level at a time.
 */
package Computation.Ihm.ResultTree;

import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Arbo.CvtTreeUserObject;

import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class ResultTreeModel extends DefaultTreeModel {

  public ResultTreeModel(CvtTreeNode root) {
    super(root);
  }

  public ResultTreeModel() {
    // With no root, the first reload() builds the user objects from _elements and wraps them in a
    // new root node.
    super(null);
  }

  private ResultTreeNodeRoot _rootUser;

  private LinkedHashMap<String, LinkedHashMap<String, JComponent>> _elements;

  public void init(LinkedHashMap<String, LinkedHashMap<String, JComponent>> elements) {
    _elements = elements;
    // The map must be stored before populate() runs, because populate() reads _elements.
    CvtDefaultMutableTreeNode oldRoot = (CvtDefaultMutableTreeNode) getRoot();
    if (oldRoot != null) {
      populate();
      oldRoot.setUserObject(_rootUser);
    }
    reload();
  }

  private void populate() {
    _rootUser = new ResultTreeNodeRoot();
    _elements.forEach(
        (resultName, child) -> {
          final ResultTreeNode node = new ResultTreeNode(resultName);
          child.forEach(
              (resultName2, panel) -> {
                node.addChild(new ResultTreeNodeLeaf(resultName2, panel));
              });
          _rootUser.addChild(node);
        });
    _rootUser.updateChilds();
  }

  @Override
  public void reload() {
    // The user-object hierarchy is only rebuilt here when there is no root yet. Once a root exists,
    // init() rebuilds it and places it on the existing root before calling this.
    CvtDefaultMutableTreeNode newRoot = (CvtDefaultMutableTreeNode) getRoot();
    if (newRoot == null) {
      populate();
      newRoot = new CvtDefaultMutableTreeNode(_rootUser);
    } else {
      // Old children are removed so that makeTree() does not append a second copy beside the
      // previous nodes.
      newRoot.removeAllChildren();
    }
    makeTree(newRoot);
    setRoot(newRoot);
    super.reload();
  }

  private void makeTree(CvtDefaultMutableTreeNode node) {
    // Every user object reached here must be a ResultTreeNodeUser, or this cast fails.
    ResultTreeNodeUser nodeUser = (ResultTreeNodeUser) node.getUserObject();
    Collection<CvtTreeUserObject> childs = nodeUser.getChilds();
    if (childs == null)
      return;
    for (CvtTreeUserObject nodeUserChild : childs) {
      CvtDefaultMutableTreeNode nodeChild = new CvtDefaultMutableTreeNode(nodeUserChild);
      makeTree(nodeChild);
      node.add(nodeChild);
    }
  }

  /**
   * Returns null for a null or empty path, or when any element has no match. Example: [rootUser,
   * nodeA, leafX] matches the root first, then the child whose user object equals nodeA, then
   * leafX under it.
   */
  public TreeNode[] getTreePath(Object[] userObjectPath) {
    if (userObjectPath == null || userObjectPath.length == 0)
      return null;
    CvtDefaultMutableTreeNode treeRoot = (CvtDefaultMutableTreeNode) getRoot();
    if (!treeRoot.getUserObject().equals(userObjectPath[0]))
      return null;

    CvtDefaultMutableTreeNode nodeFound = treeRoot;
    // The loop starts at index 1 because index 0 was already checked against the root itself.
    for (int i = 1; i < userObjectPath.length; ++i) {
      Object userObject = userObjectPath[i];
      nodeFound = getChildNode(nodeFound, userObject);
      if (nodeFound == null)
        return null;
    }
    return nodeFound.getPath();
  }

  /**
   * Return node level 1 for given user object.
   *
   * @param parent search parent node
   * @param userObject user object to find
   * @return matched node with user object.
   */
  private CvtDefaultMutableTreeNode getChildNode(CvtDefaultMutableTreeNode parent, Object userObject) {
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; ++i) {
      CvtDefaultMutableTreeNode child = (CvtDefaultMutableTreeNode) parent.getChildAt(i);
      if (child.getUserObject().equals(userObject))
        return child;
    }
    return null;
  }
}
