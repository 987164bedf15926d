/*
 * Keeps a lazy tree model in step with a document's logical data manager: it registers itself as a
 * logical listener and rebuilds the root when the document's manager changes. When the root data
 * is a multi-manager, only the sub-manager chosen by getMngType is shown. addUserObject inserts a
 * new object under one or more parent nodes, filling only branches the attached tree currently
 * shows, and removes the object's children from the top level once they become nested under it.
 * The linked tree must be set with setTree for visibility checks; without it only the root's
 * children are populated.
 */
package Cvt.Arbo;

import Bool.Doc.BoolMultiManager;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class CvtTreeModelLazyLog extends CvtTreeModelLazy implements LogListener {
  protected DataManager _dataManager;
  protected CvtTreeLazy      _tree;

  // ---------------------------------------------------------------------------
  public final void setTree (CvtTreeLazy tree) {
    _tree = tree;
  }

  // ---------------------------------------------------------------------------
  protected abstract int getMngType ();

  @Override
  public final void setRoot (TreeNode root) {
    CvtDefaultMutableTreeNode nodeRoot = (CvtDefaultMutableTreeNode) root;
    if (nodeRoot != null) {
      DataManager mng = (DataManager) nodeRoot.getUserObject ();
      // A multi-manager is not shown as such; the root is replaced by a node for the sub-manager
      // matching this model's type before the base class builds the levels.
      if (mng instanceof BoolMultiManager) {
        BoolMultiManager boolMng = (BoolMultiManager) mng;
        DataManager    subMng = boolMng.getSubManager (getMngType ());
        root = new CvtDefaultMutableTreeNode ((CvtTreeNodeDisplay) subMng);
      }
    }
    super.setRoot (root);
  }


  // ---------------------------------------------------------------------------
  /** Retourne le document utilisé par l'arbre */
  public final Document getDocument () {
    if (_dataManager == null) {
      return null;
    }
    return _dataManager.getDoc ();
  }

  // ---------------------------------------------------------------------------
  /** Modifie le document utilisé par l'arbre */
  public final void refreshDoc (Document doc) {
    DataManager oldDataManager = _dataManager;

    // The listener moves from the old manager to the new one, and is re-added even when the
    // manager has not changed.
    if (_dataManager != null) {
      _dataManager.removeLogicalListener (this);
    }
    if (doc == null) {
      _dataManager = null;
    }
    else {
      _dataManager = doc.getLogicalManager ();
    }

    if (_dataManager != null) {
      _dataManager.addLogicalListener (this);
    }

    // The same manager keeps the tree as it is; only a different manager, or none, rebuilds or
    // clears the root.
    if (oldDataManager == _dataManager) {
      return;
    }

    if (_dataManager == null) {
      setRoot (null);
    }
    else {
      setRoot (new CvtDefaultMutableTreeNode ((CvtTreeNodeDisplay) _dataManager));
    }
  }

  // ---------------------------------------------------------------------------
  protected final void addUserObject (CvtTreeUserObject userObject, CvtDefaultMutableTreeNode logParent) {
    List<CvtDefaultMutableTreeNode> parents = new ArrayList <> ();
    parents.add (logParent);
    addUserObject (userObject, parents);
  }


  protected final void addUserObject (CvtTreeUserObject userObject, List<CvtDefaultMutableTreeNode> parents) {
    Collection<CvtTreeUserObject> childs = userObject.getChilds ();
    for (CvtTreeUserObject child : childs) {
      // A child that is currently a direct child of the root will now sit under the new object, so
      // all its nodes are removed to avoid showing it twice.
      if (!wasRootChild (child)) {
        continue;
      }

      // Plus besoin d'ajouter les logique group enfant
      removeUserObject (child);
    }

    for (CvtDefaultMutableTreeNode parent : parents) {
      TreeNode[] treeNodes = getPathToRoot (parent);
      TreePath    path      = new TreePath (treeNodes);

      // A branch that is not visible is skipped, because the will-expand listener loads its nodes
      // once it is shown; the root's children are always filled.
      if (parent != root && !canPopulate (path)) {
        continue;
      }

      CvtDefaultMutableTreeNode node = addNode (userObject);
      insertNodeInto (node, parent, parent.getChildCount ());
      // When the parent is expanded the new node becomes visible, so its children are loaded as
      // lookahead for its expand handle.
      if (addSecondLvl (path)) {
        for (CvtTreeUserObject child : childs) {
          if (_forceLoadAll) {
            insertNodeInto_Rec (child, node, node.getChildCount ());
          }
          else {
            CvtDefaultMutableTreeNode nodeChild = addNode (child);
            insertNodeInto (nodeChild, node, node.getChildCount ());
          }
        }
      }
    }
  }

  private boolean canPopulate (TreePath path) {
    return _forceLoadAll || (_tree != null && _tree.isVisible (path));
  }

  private boolean addSecondLvl (TreePath path) {
    return _forceLoadAll || (_tree != null && _tree.isExpanded (path));
  }

  protected final boolean wasRootChild (CvtTreeUserObject userObject) {
    List<CvtDefaultMutableTreeNode> nodes = _logToNode.get (userObject);
    if (nodes == null) {
      return false;
    }
    // The list's first node is enough for the check, and get(0) cannot fail because the map never
    // keeps an empty list.
    return nodes.get (0).getParent () == getRoot ();
  }

  protected final void removeUserObject (CvtTreeUserObject userObject) {
    List<CvtDefaultMutableTreeNode> nodes = _logToNode.get (userObject);
    if (nodes == null) {
      return;
    }
    // removeArbo calls removeNode, which removes from this same list, so the loop must run over a
    // copy.
    List<CvtDefaultMutableTreeNode> cpyNodes = new ArrayList<> (nodes); // Copie pour éviter un Concurrent Modification

    for (CvtDefaultMutableTreeNode node : cpyNodes) {
      removeArbo (node, true);
    }
  }


  // ---------------------------------------------------------------------------
  @Override
  public final void willBeAdded (LogEvent... evts) {
  }

  @Override
  public final void willBeModified (LogEvent... evts) {
  }

  @Override
  public final void willBeRemoved (LogEvent... evts) {
  }

  /**
   * Only later loads follow the new value; nodes already built are not reloaded.
   */
  public void setForceLoadAll (boolean forceLoadAll) {
    _forceLoadAll = forceLoadAll;
  }
}
