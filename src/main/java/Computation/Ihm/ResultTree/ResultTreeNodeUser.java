package Computation.Ihm.ResultTree;

import Cvt.Arbo.CvtTreeUserObject;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Objects;

import javax.swing.Icon;

/**
 * User object of a node of the tree of results (see ResultTreeModel): a name, and the node above
 * it. Two nodes are equal when they are of the same class and have the same names from the root,
 * so that a path of nodes still designates its place after the tree is built again.
 */
public abstract class ResultTreeNodeUser implements CvtTreeUserObject
{
  private final String _name;
  private ResultTreeNodeUser _parent = null;

  protected ResultTreeNodeUser(String name) {
    // A null name becomes "", so equals, hashCode and the displayed name never meet a null name.
    _name = name == null ? "" : name;
  }

  public String getName() {
    return _name;
  }

  public ResultTreeNodeUser getParent() {
    return _parent;
  }

  void setParent(ResultTreeNodeUser parent) {
    _parent = parent;
  }

  /**
   * @return the nodes below this one; null for a leaf
   */
  @Override
  public abstract Collection<CvtTreeUserObject> getChilds();

  @Override
  public String getDisplayedName() {
    return _name;
  }

  @Override
  public Icon getDisplayedIcon() {
    return null;
  }

  @Override
  public String getToolTip(MouseEvent me) {
    return _name;
  }

  @Override
  public String toString() {
    return _name;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    // Exact class comparison, so a leaf and a branch with the same name are never equal.
    if (obj == null || obj.getClass() != getClass())
      return false;
    ResultTreeNodeUser other = (ResultTreeNodeUser) obj;
    if (!_name.equals(other._name))
      return false;
    // A node without a parent equals only another node without a parent; a linked node never
    // equals an unlinked one of the same name.
    if (_parent == null || other._parent == null)
      return _parent == other._parent;
    return _parent.equals(other._parent);
  }

  @Override
  public int hashCode() {
    // The hash follows the parents up to the root, so a node whose parent changes after it is put
    // in a hash set or map is no longer found there.
    return Objects.hash(getClass().getName(), _name, _parent);
  }
}
