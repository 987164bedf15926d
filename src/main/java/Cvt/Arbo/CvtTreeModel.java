package Cvt.Arbo;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGroup;

import Util.Filter;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Un modèle pour un arbre de document (Arbre de doc, arbre logique, arbre de page...
 */
public abstract class CvtTreeModel extends DefaultTreeModel {
  protected  Filter _filter;

  // ---------------------------------------------------------------------------
  public CvtTreeModel (CvtTreeNode root) {
    // Leaves are decided by getAllowsChildren, not by an empty child list.
    super (root, true);
  }

  @Override
  public CvtTreeNode getRoot () {
    return (CvtTreeNode) super.getRoot ();
  }

  // ---------------------------------------------------------------------------
  public void setFilter (Filter filter) {
    _filter = filter;
  }

  public Filter getFilter () {
    return _filter;
  }

  // ---------------------------------------------------------------------------
  public void refreshDoc (Document doc) {
  }

  // ---------------------------------------------------------------------------
  /**
   * Cette méthode mélange indice virtuels et réels pour empécher de la modifier
   * Si il y a un filtre, ce ne sont pas les bons objets qui sont remontés.
   */
  @Override
  public Object getChild (Object parent, int index) {
    // Filtering applies only to Page parents; other parents always use real indexes.
    if (_filter == null || !_filter.isUseFull ()) {
      return super.getChild (parent, index);
    }

    if (parent instanceof Page pg) {
      if (pg.size () == 0) {
        return null;
      }
      // The bound is the real size; an index below it but past the matching children is not caught
      // here.
      if (index < 0 || index >= pg.size ()) {
        return null;
      }

      int trueIdx = toRealIndex (pg, index);
      Object child = pg.get (trueIdx);
      // Pages store ToolGroups but the tree shows their Group; getIndexOfChild maps back, and both
      // must stay in step.
      if (child instanceof ToolGroup) {
        return ((ToolGroup) child).getGroup ();
      }
      return child;
    }

    return super.getChild (parent, index);
  }

  /**
   * Nombre d'enfant en cas de filtre.
   * Le dernier sera le dernier filtré
   */
  @Override
  public int getChildCount (Object parent) {
    int res = -1;

    if (root == null) {
      res = 0;
    }
    else {
      if ( _filter == null || !_filter.isUseFull ()) {
        res = super.getChildCount (parent);
      }
      else {
        if (parent instanceof Page) {
          Page parentNode = (Page) parent;
          if (parentNode.getChildCount () == 0) {
            res = 0;
          }
          else {
            // Count is the virtual index of the last real child plus one. Children match, no,
            // match, no: virtual index of real 3 is 1, so 2 children. None matching gives 0.
            int realIndexOfLast = parentNode.getChildCount ()-1;
            int virualIndexOfLast = toVirtualIndex (parentNode, realIndexOfLast);
            res = virualIndexOfLast + 1;
          }
        }
        else {
          res = super.getChildCount (parent);
        }
      }
    }
    return res;
  }

  /**
   * Retourne l'index virtuel.
   * @return -1 si non trouvé (parce que jamais stocké ou filtré)
   */
  @Override
  public int getIndexOfChild (Object parent, Object child) {
    if (_filter == null || !_filter.isUseFull ()) {
      return super.getIndexOfChild (parent, child);
    }

    if (parent instanceof Page) {
      // Reverse of getChild: the page stores the ToolGroup, not the Group.
      if (child instanceof Group) {
        child = ((Group) child).getToolGroup ();
      }

      Page pg = (Page) parent;
      int trueIdx = pg.indexOf (child);
      if (trueIdx == -1 || !_filter.matchFilter (pg.getChildAt (trueIdx))) {
        return -1;
      }

      return toVirtualIndex (pg, trueIdx);
    }

    return super.getIndexOfChild (parent, child);
  }

  // ---------------------------------------------------------------------------
  /**
   * prend l'indice dans la liste des enfants (sans prendre les groupes)
   * les groupes sont vu comme des doublons.
   *
   * il faut un indice réel qui correspond aux nombre d'indice dans le parent
   */
  protected int toVirtualIndex (CvtTreeNode parentNode, int realIndex) {
    // realIndex must be below the real child count.
    assert (parentNode.getChildCount () > realIndex);

    if (_filter == null || !_filter.isUseFull ()) {
      return realIndex;
    }

    // Virtual index is the number of matching children at positions 0..realIndex, minus one.
    // Matches at real 0 and 2: real 2 gives 1, and real 1 gives 0, the previous match.
    int idx = -1;
    for (int i = 0; i <= realIndex; i++) {
      if (_filter.matchFilter (parentNode.getChildAt (i))) {
        idx++;
      }
    }
    return idx;
  }

  /**
   * prend l'indice dans la liste des enfants (sans prendre les groupes)
   * les groupes sont vu comme des doublons.
   */
  protected int toRealIndex (CvtTreeNode parentNode, int virtual) {
    if (_filter == null || !_filter.isUseFull ()) {
      return virtual;
    }

    int count = -1;
    for (int i = 0; i < parentNode.getChildCount (); i++) {
      if (_filter.matchFilter (parentNode.getChildAt (i))) {
        count ++;
        if (count == virtual) {
          return i;
        }
      }
    }
    // Reached only when fewer children match than virtual+1.
    assert (false);
    return -1;
  }

  // ---------------------------------------------------------------------------
  /**
   * Permet de retrouver un path si les UserObject ne sont pas identiques
   * (Utile pour un arbre logique à chaque fois différent)
   *
   * Rebuild a path with CvtDefaultMutableTreeNode.
   * Attention EACH UserObject MUST BE UNIQUE
   */
  public TreeNode[] getTreePath (Object[] userObjectPath) {
    // Null for null or empty input, a root mismatch, or any step without a match.
    if (userObjectPath == null || userObjectPath.length == 0) {
      return null;
    }
    CvtDefaultMutableTreeNode treeRoot = (CvtDefaultMutableTreeNode) getRoot ();
    // the first element must be the treeRoot. So return null if there are different
    if (!treeRoot.getUserObject ().equals (userObjectPath[0])) {
      return null;
    }

    // init
    CvtDefaultMutableTreeNode nodeFound = treeRoot;

    for (int i = 1; i < userObjectPath.length; i++) {
      Object userObject = userObjectPath[i];

      // Walks real children through getChildAt, not the filtered getChild.
      nodeFound = getChildNode (nodeFound, userObject);
      if (nodeFound == null) {
        return null;
      }
    }
    return nodeFound.getPath ();
  }

  // ---------------------------------------------------------------------------
  /**
   * Get the child node that matches the given user object.
   *
   * @return the child node whose user object equals the given one,
   *         null If none of the children matches.
   */
  protected CvtDefaultMutableTreeNode getChildNode (CvtDefaultMutableTreeNode parent, Object userObject) {
    int childCount = parent.getChildCount ();
    for (int i = 0; i < childCount; i++) {
      CvtDefaultMutableTreeNode child = (CvtDefaultMutableTreeNode) parent.getChildAt (i);

      if (child.getUserObject ().equals (userObject)) {
        return child;
      }
    }
    return null;
  }
}
