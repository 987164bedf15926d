/*
 * Swing tree model that builds nodes for CvtTreeUserObject items on demand and keeps a map from
 * each user object to every node currently showing it, since one object may appear at several
 * places. setRoot builds the root's children and grandchildren, or the whole tree when forced, so
 * top-level nodes show correct expand handles. addNode and removeNode only keep the map in step,
 * while attaching and detaching nodes is left to the caller or to the recursive insert and remove
 * helpers. reload tears down every node below the root and rebuilds it from the user objects.
 */
package Cvt.Arbo;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Un modèle pour un arbre lazy
 * Contient quelque méthodes pour fake l'arbre lazy en rajoutant/retirant des noeuds sans les considérer dans TreeModel
 */
public class CvtTreeModelLazy extends DefaultTreeModel {
  /**
   * Every list in this map holds at least one node, because removeNode drops a key once its list
   * becomes empty.
   */
  protected Map <CvtTreeUserObject, List<CvtDefaultMutableTreeNode>> _logToNode = new HashMap<> ();
  /**
   * When true, loading builds whole subtrees instead of stopping one level ahead of what is
   * expanded.
   */
  boolean _forceLoadAll = false;

  // ---------------------------------------------------------------------------
  public CvtTreeModelLazy () {
    super (null);
  }

  // ---------------------------------------------------------------------------
  public final CvtDefaultMutableTreeNode addNode (CvtTreeUserObject obj) {
    List<CvtDefaultMutableTreeNode> nodes = _logToNode.get (obj);
    if (nodes == null) {
      nodes = new ArrayList<> ();
    }
    // A new node is always created, even when the object is already shown elsewhere; it is neither
    // attached nor announced by an event.
    CvtDefaultMutableTreeNode node = new CvtDefaultMutableTreeNode (obj);
    nodes.add (node);
    _logToNode.put (obj, nodes);

    return node;
  }

  public final CvtDefaultMutableTreeNode removeNode (CvtDefaultMutableTreeNode node) {
    CvtTreeUserObject obj = (CvtTreeUserObject) node.getUserObject ();

    List<CvtDefaultMutableTreeNode> nodes = _logToNode.get (obj);
    if (nodes != null) {
      nodes.remove (node);
      if (nodes.isEmpty ()) {
        _logToNode.remove (obj);
      }
    }

    return node;
  }

  // ---------------------------------------------------------------------------
  public final boolean containsNode (CvtTreeUserObject log) {
    return _logToNode.containsKey (log);
  }

  public final List <CvtDefaultMutableTreeNode> getNodes (CvtTreeUserObject log) {
    return _logToNode.get (log);
  }

  // ---------------------------------------------------------------------------
  @Override
  public void setRoot (TreeNode root) {
    super.setRoot (root);
    // The root itself is never passed to addNode, so it has no entry in the map.
    _logToNode.clear ();
    if (root == null) {
      return;
    }

    CvtDefaultMutableTreeNode nodeRoot = (CvtDefaultMutableTreeNode) root;
    CvtTreeUserObject       userObject = (CvtTreeUserObject) nodeRoot.getUserObject ();

    for (CvtTreeUserObject child1 : userObject.getChilds ()) {
      CvtDefaultMutableTreeNode node1 = addNode (child1);
      nodeRoot.add (node1);

      for (CvtTreeUserObject child2 : child1.getChilds ()) {
        // Forced loading builds the full subtree below each top-level node; otherwise only its
        // direct children are loaded as lookahead.
        if (_forceLoadAll) {
          addNode_Rec (child2, node1);
        }
        else {
          CvtDefaultMutableTreeNode node2 = addNode (child2);
          node1.add (node2);
        }
      }
    }
    nodeStructureChanged (nodeRoot);
  }

  public void addNode_Rec (CvtTreeUserObject child, CvtDefaultMutableTreeNode parent) {
    CvtDefaultMutableTreeNode nodeChild = addNode (child);
    parent.add (nodeChild);
    
    for (CvtTreeUserObject grandChild : child.getChilds ()) {
      addNode_Rec (grandChild, nodeChild);
    }
  }

  public void insertNodeInto_Rec (CvtTreeUserObject child, CvtDefaultMutableTreeNode parent, int index) {
    CvtDefaultMutableTreeNode nodeChild = addNode (child);
    // Unlike addNode_Rec, this goes through insertNodeInto, so the view receives an insert event
    // for every node of the new subtree.
    super.insertNodeInto (nodeChild, parent, index);
    Collection <CvtTreeUserObject> grandChildren = child.getChilds ();
    for (CvtTreeUserObject grandChild : grandChildren) {
      insertNodeInto_Rec (grandChild, nodeChild, nodeChild.getChildCount ());
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public final void reload () {
    try {
      if (root == null) {
        return;
      }
      CvtDefaultMutableTreeNode nodeRoot = (CvtDefaultMutableTreeNode) root;

      // The root has no parent, so it is only looked up in the map; its descendants are detached
      // with events and unregistered, and setRoot then rebuilds them.
      removeArbo (nodeRoot, true);

      setRoot (nodeRoot);

      super.reload ();
    } catch (Exception e) {
      Loggeur.log (e);
    }
  }

  protected final void removeArbo (CvtDefaultMutableTreeNode rootNode, boolean removeRoot) {
    List<CvtDefaultMutableTreeNode> childNodes = new ArrayList<> ();
    // The children are copied first because removing them from their parent while enumerating
    // would change the enumeration.
    Enumeration children = rootNode.children ();
    while (children.hasMoreElements ()) {
      CvtDefaultMutableTreeNode childNode = (CvtDefaultMutableTreeNode) children.nextElement ();
      childNodes.add (childNode);
    }
    for (CvtDefaultMutableTreeNode childNode : childNodes) {
      removeArbo (childNode, true);
    }

    if (removeRoot) {
      if (rootNode.getParent () != null) {
        // Detaching through the model fires removal events; a node without a parent is only
        // unregistered.
        removeNodeFromParent (rootNode);
      }
      removeNode (rootNode);
    }
  }
}
