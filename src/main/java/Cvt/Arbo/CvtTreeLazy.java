/*
 * Shows a Swing tree whose nodes are built only one level ahead of what is expanded, using a
 * CvtTreeModelLazy to create and register nodes. Just before a node expands, the will-expand
 * listener loads its grandchildren, so each newly shown child has an expand handle only if it has
 * children. Just before it collapses, everything below its children is removed and unregistered
 * from the model. Expand and collapse actions on the selection, offered in the popup, drive the
 * same listeners through expandRecursiv and collpaseRecursiv.
 */
package Cvt.Arbo;

import Cvt.Action.GrifAbstractAction;
import Cvt.Res.ResIcon;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Lazy Tree
 */
public class CvtTreeLazy extends CvtTree {
  /**
   * Depth limit for expandRecursiv: the action starts at 0 and each call increments first, so
   * calls at depths 1 to 16 expand and the call reaching 17 returns, covering the node plus 15
   * levels below it.
   */
  private static final int MAX_DEPTH = 16;

  // ---------------------------------------------------------------------------
  public CvtTreeLazy (CvtTreeModelLazy model) {
    super (model);

    setShowsRootHandles (true);

    // Nothing happens after expansion; all loading and pruning is done in the will-expand
    // listener, before the tree reads the children.
    addTreeExpansionListener (new TreeExpansionListener () {
      @Override
      public void treeExpanded (TreeExpansionEvent event) {
      }

      @Override
      public void treeCollapsed (TreeExpansionEvent event) {
      }
    });

    addTreeWillExpandListener (new TreeWillExpandListener () {
      @Override
      public void treeWillExpand (TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath ();

        // The expanding node's children are already loaded; loading their children now lets each
        // newly visible child show a handle only when it has something below it.
        DefaultMutableTreeNode nodeLvl0 = (DefaultMutableTreeNode) getNode (path);
        Enumeration          nodesLvl1 = nodeLvl0.children ();
        while (nodesLvl1.hasMoreElements ()) {
          DefaultMutableTreeNode nodeLvl1 = (DefaultMutableTreeNode) nodesLvl1.nextElement ();
          expand (nodeLvl1);
        }
        // The nodes were added directly rather than through the model's insert methods, so the
        // view must be told that the structure changed.
        getModel ().nodeStructureChanged (nodeLvl0);
      }
      
      @Override
      public void treeWillCollapse (TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath ();

        DefaultMutableTreeNode nodeLvl0 = (DefaultMutableTreeNode) getNode (path);
        Enumeration          nodesLvl1 = nodeLvl0.children ();
        while (nodesLvl1.hasMoreElements ()) {
          // The children stay because they are still the lookahead of the collapsed node; only
          // their subtrees are dropped, so a later expand rebuilds them fresh.
          CvtDefaultMutableTreeNode nodeLvl1 = (CvtDefaultMutableTreeNode) nodesLvl1.nextElement ();
          
          removeChildNodes (nodeLvl1);
        }
        getModel ().nodeStructureChanged (nodeLvl0);
      }
      
      private void removeChildNodes (CvtDefaultMutableTreeNode treeNode) {
        CvtTreeModelLazy treeModel = (CvtTreeModelLazy) getModel ();
        // Removing from the last index down keeps the indexes of the children not yet visited
        // unchanged.
        for (int i = treeNode.getChildCount() - 1; i >= 0; i--) {
          CvtDefaultMutableTreeNode node = (CvtDefaultMutableTreeNode) treeNode.getChildAt(i);

          // Descendants are unregistered before their parent, so no node of the subtree stays in
          // the model's map.
          removeChildNodes (node);
          treeModel.removeNode (node);
          treeNode.remove (i);
        }
      }

    });
  }

  // ---------------------------------------------------------------------------
  protected void expand (DefaultMutableTreeNode nodeLvl1) {
    // Creates one new node for each child user object and registers it in the model's map, firing
    // no model event, so the caller must notify the view.
    CvtTreeModelLazy    model      = (CvtTreeModelLazy) getModel ();
    CvtTreeUserObject userObject = (CvtTreeUserObject) nodeLvl1.getUserObject ();

    for (CvtTreeUserObject child : userObject.getChilds ()) {
      CvtDefaultMutableTreeNode childNode = model.addNode (child);
      nodeLvl1.add (childNode);
    }
  }

  /** @return true si des boucles peuvent exister */
  protected boolean canBeLooped () {
    // Subclasses return true when the user objects can form cycles, which stops expandRecursiv
    // from recursing below the first level.
    return false;
  }

  // ---------------------------------------------------------------------------
  @Override
  protected void expandRecursiv (CvtTreeNode node, int depth) {
    if (++depth > MAX_DEPTH) {
      return;
    }

    expandPath (getPath (node));

    Enumeration nodesLvl1 = node.children ();
    while (nodesLvl1.hasMoreElements ()) {
      CvtDefaultMutableTreeNode nodeLvl1 = (CvtDefaultMutableTreeNode) nodesLvl1.nextElement ();

      // With possible cycles, the child's children are loaded but not recursed into, so a loop
      // cannot be followed down to the depth limit.
      if (canBeLooped ()) {
        expand (nodeLvl1);
      }
      else {
        expandRecursiv (nodeLvl1, depth);
      }
    }

  }

  @Override
  protected void collpaseRecursiv (CvtTreeNode node) {
    // Collapsing the node's own path is enough, because the collapse listener prunes everything
    // below its children.
    collapsePath (getPath (node));
  }

  // ---------------------------------------------------------------------------
  @Override
  protected void createAction () {
    super.createAction ();

    _actionsMap.put ("ACTION_EXPAND", new GrifAbstractAction ("GLOBAL_EXPAND", ResIcon.getIcon ("expand.gif"), null) {
      @Override
      public void actionPerformed (ActionEvent e) {
        // The selection is null when nothing is selected.
        TreePath[] paths = getSelectionPaths ();
        if (paths == null) {
          return;
        }
  
        for (int i = 0; i < paths.length; i++) {
          CvtTreeNode node = getNode (paths[i]);
  
          expandRecursiv (node, 0);
        }
      }
    });

    _actionsMap.put (
        "ACTION_COLLAPSE",
        new GrifAbstractAction ("GLOBAL_COLLAPSE", ResIcon.getIcon ("collapse.gif"), null) {
      @Override
      public void actionPerformed (ActionEvent e) {
        TreePath[] paths = getSelectionPaths ();
        if (paths == null) {
          return;
        }

        for (int i = 0; i < paths.length; i++) {
          CvtTreeNode node = getNode (paths[i]);

          collpaseRecursiv (node);
        }
      }
    });
  }

  // ---------------------------------------------------------------------------
  @Override
  protected void fillPopup (JPopupMenu popup) {
    popup.add (_actionsMap.get ("ACTION_EXPAND"));
    popup.add (_actionsMap.get ("ACTION_COLLAPSE"));
  }

}
