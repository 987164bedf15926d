package Computation.Ihm.ResultTree;

import Cvt.Arbo.CvtTreeUserObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Branch of the tree of results: a kind of result, holding its leaves (one panel each) or other
 * branches, in the order they are added.
 */
public class ResultTreeNode extends ResultTreeNodeUser
{
  private final List<CvtTreeUserObject> _childs = new ArrayList<CvtTreeUserObject>();

  public ResultTreeNode(String name) {
    super(name);
  }

  public void addChild(CvtTreeUserObject child) {
    if (child == null)
      return;
    _childs.add(child);
    // Only ResultTreeNodeUser children get a parent link; other CvtTreeUserObject kinds are kept
    // but stay unlinked.
    if (child instanceof ResultTreeNodeUser)
      ((ResultTreeNodeUser) child).setParent(this);
  }

  public void removeChild(CvtTreeUserObject child) {
    // The parent is cleared only when the child really was in this branch.
    if (_childs.remove(child) && child instanceof ResultTreeNodeUser)
      ((ResultTreeNodeUser) child).setParent(null);
  }

  @Override
  public Collection<CvtTreeUserObject> getChilds() {
    return Collections.unmodifiableList(_childs);
  }

  /**
   * Links each node below this one to its parent, and drops the branches that hold no leaf.
   *
   * @return true when this branch holds at least one leaf
   */
  protected boolean updateChildsRec() {
    boolean withLeaf = false;
    // Loop over a copy: removeChild changes _childs during the loop, and iterating the list itself
    // would throw ConcurrentModificationException.
    for (CvtTreeUserObject child : new ArrayList<CvtTreeUserObject>(_childs)) {
      if (child instanceof ResultTreeNodeUser)
        ((ResultTreeNodeUser) child).setParent(this);
      if (child instanceof ResultTreeNode) {
        if (((ResultTreeNode) child).updateChildsRec())
          withLeaf = true;
        else
          removeChild(child);
      }
      else {
        // Anything that is not a branch counts as a leaf, whatever its class.
        withLeaf = true;
      }
    }
    return withLeaf;
  }
}
