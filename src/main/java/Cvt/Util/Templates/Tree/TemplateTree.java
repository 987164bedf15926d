/*
 * Swing tree that lists template documents and lets the user drag them, open them, insert them
 * with a double click, mark one as the default, or delete one. A drag packs the selected document
 * entries into a TemplateDndTransferable, and the tree accepts no drops. Making a default or
 * deleting changes options or files and reloads the model. The open paths are saved before that
 * reload as user-object paths and expanded again afterwards. createToolTip reads the preview image
 * that the latest getToolTipText call stored.
 */
package Cvt.Util.Templates.Tree;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Arbo.CvtTreeModel;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Images.DocImage;
import Cvt.Launcher.LockUtility;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.CvtMultiLineImageToolTip;
import Cvt.Util.Templates.TemplateDndTransferable;
import Cvt.View;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.CvtTransferHandler;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TemplateTree extends CvtTree {

  /**
   * Keys into the inherited action map; fillPopup also looks up the inherited keys ACTION_ENTER
   * and ACTION_DEL by their literal names.
   */
  protected static final String ACTION_OPEN = "ACTION_OPEN";
  protected static final String ACTION_DEFAULT = "ACTION_DEFAULT";


  /**
   * Callback run for the current selection; userObjects is the user-object path from
   * getSelectionUserObjects, so it can hold application and directory entries besides documents.
   */
  public static interface ActionOneTreeSelection {
    public void doAction(TemplateTree tree, Object... userObjects);
  }

  /**
   * Inserts the template documents found among the user objects into the current page, at a free
   * spot found by that page. Nothing happens when no document is open. Messages collected by
   * receiveDocuments are shown when there are any, and a GrifException is logged and shown.
   */
  public static final ActionOneTreeSelection __defaultDnd = new ActionOneTreeSelection() {
    public void doAction(TemplateTree tree, Object... userObjects) {
      List<TemplateTreeNodeDoc> templates = new ArrayList<>();
      for (Object o : userObjects) {
        if (o instanceof TemplateTreeNodeDoc) {
          templates.add((TemplateTreeNodeDoc) o);
        }
      }
      Document doc = Appl.getAppl().getDocument();
      if (doc != null) {
        View view = Appl.getAppl().getView();
        Page page = doc.getCurrentPage();
        Point2D pt2d = page.findAvailablePlace();
        // The free place is truncated to integer coordinates, e.g. (12.7, 40.2) becomes (12, 40).
        Point pt = new Point((int) (pt2d.getX()), (int) (pt2d.getY()));
        try {
          GRIFMessages msgs = new GRIFMessages();
          view.receiveDocuments(msgs, templates, pt);
          if (!msgs.isEmpty()) {
            GRIFMessagesBox.showMessages(view, msgs);
          }
        } catch (GrifException e) {
          Loggeur.log(e);
          GRIFMessagesBox.showMessages(view, e);
        }
      }
    }
  };


  /**
   * Run by defaultAction on a double click; when null, the double click does nothing.
   */
  private final ActionOneTreeSelection _defaultTemplateDbleClickAction;
  private final Appl _appl;
  /**
   * Preview computed by the latest getToolTipText call and consumed by createToolTip; null when
   * the mouse is not over a document that has a preview.
   */
  private Image _currentNodePreview;


  public TemplateTree(Appl appl, TemplateTreeModel model, ActionOneTreeSelection defaultTemplateDbleClickAction) {
    super(model);
    _appl = appl;
    _defaultTemplateDbleClickAction = defaultTemplateDbleClickAction;
    setDragEnabled(true);
    // Only one node can be selected, so the open, default and delete actions each read a single
    // selection path.
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    TransferHandler trHandler = new CvtTransferHandler() {
      // Drops are always refused; the tree only acts as a drag source.
      public boolean canImport(JComponent cp, DataFlavor[] df) {
        return false;
      }

      public boolean importData(JComponent cp, Transferable df) {
        return false;
      }

      protected Transferable createTransferable(JComponent c) {
        List<CvtTreeNode> nodes = getSelectedNodes();
        List<TemplateTreeNodeDoc> templates = new ArrayList<>();
        for (CvtTreeNode node : nodes) {
          // Each selected node's user object is cast to TemplateTreeNode, and only document
          // entries are transferred, so dragging a directory alone yields an empty list.
          DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) node;
          TemplateTreeNode template = (TemplateTreeNode) mutableNode.getUserObject();
          if (template instanceof TemplateTreeNodeDoc) {
            templates.add((TemplateTreeNodeDoc) template);
          }
        }
        return new TemplateDndTransferable(templates);
      }

      public int getSourceActions(JComponent c) {
        return TransferHandler.MOVE;
      }
    };
    setTransferHandler(trHandler);

    addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        // On each new selection the entry rechecks its state against the disk, and the result is
        // stored through setSync.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        if (node == null) {
          return;
        }
        TemplateTreeNode nodeInfo = (TemplateTreeNode) node.getUserObject();
        nodeInfo.setSync(nodeInfo.checkSync());
      }
    });
  }

  protected DefaultTreeCellRenderer createRenderer() {
    return new TemplateTreeCellRenderer();
  }

  public TemplateTreeModel getModel() {
    return (TemplateTreeModel) super.getModel();
  }

  protected void createAction() {
    super.createAction();
    _actionsMap.put(ACTION_OPEN, new GrifAbstractAction("GLOBAL_OPEN", ResIcon.getIcon("open.gif")) {
      public void actionPerformed(ActionEvent e) {
        TreePath path = getSelectionPath();
        if (path == null) {
          return;
        }

        CvtDefaultMutableTreeNode node = (CvtDefaultMutableTreeNode) getNode(path);
        TemplateTreeNode userObject = (TemplateTreeNode) node.getUserObject();
        if (userObject instanceof TemplateTreeNodeDoc) {
          // Opens the template file itself instead of inserting it into the current page;
          // directory entries are ignored.
          String templatePath = ((TemplateTreeNodeDoc) userObject).getFileAbsolutePath();
          Appl.getAppl().selectedOpen(new File(templatePath), "", true);
        }
      }
    });
    _actionsMap.put(ACTION_DEFAULT, new GrifAbstractAction("GLOBAL_MAKE_DEFAULT", null, null) {
      public void actionPerformed(ActionEvent e) {
        makeSelectionAsDefaultTemplate();
      }
    });
  }

  protected void updateAction() {
    super.updateAction();

    // Make-default is enabled only when something is selected, the model can be modified and no
    // selected node has children, so a directory holding entries disables it.
    boolean nodeWithChild = false;
    List<CvtTreeNode> nodes = getSelectedNodes();

    for (CvtTreeNode cvtTreeNode : nodes) {
      if (cvtTreeNode.getChildCount() > 0) {
        nodeWithChild = true;
        break;
      }
    }

    boolean selection = canModifyModel() && !nodes.isEmpty();
    _actionsMap.get(ACTION_DEFAULT).setEnabled(selection && !nodeWithChild);
  }

  protected void defaultAction() {
    // Passing true makes the path start with an application node; a null result means no selection
    // or a non-document selection, and then nothing runs.
    Object[] userObjects = getSelectionUserObjects(true);
    if (userObjects == null) {
      return;
    }
    if (_defaultTemplateDbleClickAction != null) {
      _defaultTemplateDbleClickAction.doAction(this, userObjects);
    }
  }

  /**
   * Stores the selected document's absolute path as the Template/Default option, then reloads so
   * the entries can show the default marker. The expansion state is captured before the reload and
   * restored afterwards.
   */
  protected void makeSelectionAsDefaultTemplate() {
    OptionsTools opt = _appl.getApplOptions();

    DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode) getSelectedNode();
    Object clickedObj = clickedNode.getUserObject();

    if (clickedObj == null) {
      return;
    }

    List<Object[]> expendedUserObjects = getExpendState();

    if (clickedObj instanceof TemplateTreeNodeDoc) {
      TemplateTreeNodeDoc node = (TemplateTreeNodeDoc) clickedObj;
      opt.setProperty("Template", "Default", node.getFileAbsolutePath());
      opt.changeIndice();
      getModel().reload();
    }
    restoreExpendState(expendedUserObjects);
  }

  protected void deleteSelection() {
    // Any answer other than yes, including closing the dialog, cancels the delete.
    if (CvtOptionPane.showConfirmDialog(this, ResCvt.getString("DLG_MSG_TEMPLATE_DELETE")) != JOptionPane.YES_OPTION) {
      return;
    }
    DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode) getSelectedNode();
    Object clickedObj = clickedNode.getUserObject();

    if (clickedObj == null) {
      return;
    }

    List<Object[]> expendedUserObjects = getExpendState();

    TemplateTreeModel model = getModel();

    if (clickedObj instanceof TemplateTreeNodeDoc) {
      TemplateTreeNodeDoc node = (TemplateTreeNodeDoc) clickedObj;
      File file = new File(node.getFileAbsolutePath());

      GRIFMessages msgs = new GRIFMessages();
      // A locked file is left alone, and the messages from the lock check are shown instead.
      boolean isLocked = LockUtility.isLocked(file, msgs);
      if (isLocked) {
        GRIFMessagesBox.showMessages(this.getParent(), msgs);
        return;
      }
      // Forget the default template setting when that template is deleted
      OptionsTools opt = _appl.getApplOptions();
      String defaultTemplate = (String) opt.getProperty("Template", "Default");
      // Only file names are compared, so a default template with the same name in another
      // directory is also cleared.
      if (!defaultTemplate.isEmpty()) {
        File defaultFile = new File(defaultTemplate);
        if (defaultFile.getName().equals(file.getName())) {
          opt.setProperty("Template", "Default", "");
          opt.changeIndice();
        }
      }
      boolean deleted = false;
      try {
        // An exception from delete counts as a failed delete, which shows the already-locked
        // message and skips the reload.
        deleted = file.delete();
      } catch (Exception exc) {
      }
      if (!deleted) {
        CvtOptionPane.showErrorDialog(this.getParent(), ResCvt.getString("VERIFY_LOCK_FILE_ALREADY_LOCKED"));
        return;
      }
      model.reload();
    }
    restoreExpendState(expendedUserObjects);
  }

  /**
   * Returns the user objects from the root down to the selected document, or null when nothing is
   * selected or the selection is not a document. With addApplNode true and a path that does not
   * start with a TemplateTreeNodeAppl, a new application node is prepended, e.g. [biblio, dir,
   * doc] becomes [appl, biblio, dir, doc].
   */
  public Object[] getSelectionUserObjects(boolean addApplNode) {
    TreePath path = getSelectionPath();
    if (path == null) {
      return null;
    }
    CvtDefaultMutableTreeNode selectionNode = (CvtDefaultMutableTreeNode) getNode(path);
    TemplateTreeNode userObject = (TemplateTreeNode) selectionNode.getUserObject();
    if (!(userObject instanceof TemplateTreeNodeDoc)) {
      return null;
    }
    Object[] userObjects = selectionNode.getUserObjectPath();
    // Prepend an application node when the path does not already start with one
    if (addApplNode && !(userObjects[0] instanceof TemplateTreeNodeAppl)) {
      Object[] userObjects2 = new Object[userObjects.length + 1];
      userObjects2[0] = new TemplateTreeNodeAppl(Appl.getAppl(), this);
      // Copies the old path shifted one slot to the right, behind the new application node at
      // index 0.
      for (int i = 1; i < userObjects2.length; i++) {
        userObjects2[i] = userObjects[i - 1];
      }
      userObjects = userObjects2;
    }
    return userObjects;
  }

  /**
   * Reverse of getSelectionUserObjects: the model maps the user objects back to nodes, and the
   * selection's ancestors are expanded; null input leaves the selection unchanged.
   */
  public void setSelectionUserObjects(Object[] userObjects) {
    if (userObjects != null) {
      CvtTreeModel model = getModel();
      TreeNode[] nodePath = model.getTreePath(userObjects);
      setExpandsSelectedPaths(true);
      setSelectionPath(new TreePath(nodePath));
    }
  }

  /**
   * Records each expanded path below the root as an array of user objects, so the model can
   * resolve it again after a reload; an empty list is returned when the root itself is not
   * expanded.
   */
  private List<Object[]> getExpendState() {
    List<Object[]> expendedUserObjects = new ArrayList<>();
    Enumeration<TreePath> oldExpendedPaths = getExpandedDescendants(new TreePath(treeModel.getRoot()));
    if (oldExpendedPaths != null) {
      while (oldExpendedPaths.hasMoreElements()) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) oldExpendedPaths.nextElement().getLastPathComponent();
        expendedUserObjects.add(n.getUserObjectPath());
      }
    }
    return expendedUserObjects;
  }

  /**
   * Paths the model can no longer resolve, such as a deleted directory, come back null and are
   * skipped.
   */
  private void restoreExpendState(List<Object[]> expendedUserObjects) {
    TemplateTreeModel model = getModel();
    for (Object[] expendedUserObject : expendedUserObjects) {
      TreeNode[] nodePath = model.getTreePath(expendedUserObject);
      if (nodePath != null) {
        expandPath(new TreePath(nodePath));
      }
    }
  }

  protected void fillPopup(JPopupMenu popup) {
    super.fillPopup(popup);
    // These entries follow whatever the inherited popup already holds.
    popup.add(_actionsMap.get(ACTION_DEFAULT));
    popup.add(_actionsMap.get(ACTION_OPEN));
    popup.add(_actionsMap.get("ACTION_ENTER"));
    popup.add(_actionsMap.get("ACTION_DEL"));
  }

  /**
   * Before the inherited text lookup, the hovered document's preview is rendered from SVG at 200
   * by 150; any other position clears it, so the next tooltip has no image.
   */
  public String getToolTipText(MouseEvent me) {
    _currentNodePreview = null;
    TreePath overPath = getPathForLocation(me.getX(), me.getY());
    if (overPath != null) {
      DefaultMutableTreeNode overNode = ((DefaultMutableTreeNode) overPath.getLastPathComponent());
      if (overNode.getUserObject() instanceof TemplateTreeNodeDoc) {
        TemplateTreeNodeDoc currentNode = (TemplateTreeNodeDoc) overNode.getUserObject();
        DocImage docImage = currentNode.getPreview();
        if (docImage != null) {
          _currentNodePreview = docImage.getImageFromSVG(200.0, 150.0);
        }
      }
    }

    return super.getToolTipText(me);
  }

  public JToolTip createToolTip() {
    CvtMultiLineImageToolTip tip = new CvtMultiLineImageToolTip(_currentNodePreview);
    tip.setComponent(this);
    return tip;
  }
}
