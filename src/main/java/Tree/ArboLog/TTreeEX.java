/*
 * Extends a lazily loaded tree to browse a document's logical elements and act on them. Selecting
 * a node whose user object is a Logical asks the application to display it. Editing and deleting
 * map selected LogNode entries to their graphic ToolNode through the document mediator. A check
 * action switches the whole tree on or off: off empties the model and disables the other actions,
 * on reloads the current document. Exports turn either the visible tree or a separately built,
 * fully loaded model into a table for spreadsheet or CSV output.
 */
package Tree.ArboLog;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Appl;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTreeLazy;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CopyPaste.CmdClipboardDelete;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Document;
import Cvt.Export.Csv.CsvUtils;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Tree.Doc.LogGate;

import Util.Export.Excel.XlsWriter;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;
import Util.Swing.JTree2TableConverter;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TTreeEX extends CvtTreeLazy {

  /**
   * Application whose current document feeds the tree, edits and deletions; set once in the
   * constructor.
   */
  private Appl _appl = null;
  /**
   * Keys into the inherited _actionsMap; fillPopup and updateAction look the actions up by these
   * strings.
   */
  protected static final String ACTION_ENABLE = "ACTION_ENABLE";

  protected static final String ACTION_EXPORT_TREE_TO_XLSX = "ACTION_EXPORT_TREE_TO_XLSX";
  protected static final String ACTION_EXPORT_TREE_TO_XLSX_FULL = "ACTION_EXPORT_TREE_TO_XLSX_FULL";
  protected static final String ACTION_EXPORT_TREE_TO_CSV_FULL = "ACTION_EXPORT_TREE_TO_CSV_FULL";

  public TTreeEX(TLogTreeModel model, Appl appl) {
    super(model);
    _appl = appl;
    // Only the last selected path component is used, so with several nodes selected the others are
    // ignored; user objects that are not Logical do nothing.
    this.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        if (node == null) {
          return;
        }
        Object logNode = node.getUserObject();
        if (logNode instanceof Logical) {
          _appl.displayLogical((Logical) logNode);
        }
      }
    });
  }

  @Override
  protected boolean canModifyModel() {
    // Modification needs an open, writable document on top of the base class rule; with no
    // document the && short-circuits and super is not consulted.
    Document doc = _appl.getDocument();
    boolean docIsModifiable = (doc != null && !doc.isReadOnly());
    return docIsModifiable && super.canModifyModel();
  }

  @Override
  protected boolean verifyLoop(CvtTreeNode node) {
    // Leaves cannot close a loop, so they pass without inspection.
    if (node.isLeaf())
    {
      return true;
    }
    // Find loop
    Object logNode = ((DefaultMutableTreeNode) node).getUserObject();
    if (logNode instanceof LogGate) {
      LogGate gate = (LogGate) logNode;
      List<Logical> logs = new ArrayList<Logical>();
      // A false result means findLoop found a loop and filled logs with its chain; after
      // reversing, the element added last is the one the error is attached to and comes first in
      // the message.
      if (!gate.findLoop(logs, 1234L, 5678L)) {
        // Display log
        Collections.reverse(logs);
        GRIFMessages msgs = new GRIFMessages();
        GRIFMessageLog.addLogicalError(msgs, logs.get(0), ResCvt.getString("VERIFY_LOOP") + "\n" + logs.toString());
        GRIFMessagesBox.showMessages(this, msgs);
        return false;
      }
    }
    // Inner nodes that are not gates, and gates without a loop, are accepted.
    return true;
  }

  @Override
  protected void createAction() {
    super.createAction();
    // When the action reports selected, the model is emptied and the tree disabled; otherwise the
    // current document is reloaded. refreshSelect then receives the opposite state, which
    // updateAction reads back through isSelected to decide whether to disable every action.
    _actionsMap.put(ACTION_ENABLE, new GrifAbstractCheckAction("GLOBAL_ENABLE") {
      @Override
      public void actionPerformed(ActionEvent e) {
        TLogTreeModel model = (TLogTreeModel) TTreeEX.this.getModel();
        boolean selected = isSelected();
        if (selected) {
          model.refreshDoc(null);
        } else {
          model.refreshDoc(_appl.getDocument());
        }
        this.refreshSelect(!selected);
        TTreeEX.this.updateAction();
        TTreeEX.this.setEnabled(!selected);
      }
    });

    // Converts the tree only as far as it is loaded on screen; updateExpandAction enables this
    // export only when the single selected node is the root.
    _actionsMap.put(ACTION_EXPORT_TREE_TO_XLSX,
        new GrifAbstractAction(
            "MENU_EXPORT_XLSX_LOGTREE_SIMPLE", // NOTRANS
            ResIcon.getIcon("EXPORT_XLS")) {
          @Override
          public void actionPerformed(ActionEvent e) {
            JTree2TableConverter converter = new JTree2TableConverter();
            converter.setTree(TTreeEX.this);
            converter.setRenderer(new TLogTreeTableCellRenderer());
            CvtDefaultTableModel table = converter.convert();
            XlsWriter.exportTable(new JTable(table), TTreeEX.this, "Export", "");
          }
        });

    _actionsMap.put(ACTION_EXPORT_TREE_TO_XLSX_FULL,
        new DocGrifAbstractAction(
            "MENU_EXPORT_XLSX_LOGTREE_FULL", // NOTRANS
            ResIcon.getIcon("EXPORT_XLS")) {
          @Override
          public void actionPerformed(Document doc, ActionEvent ae) {
            exportToFullTable(doc, false);
          }
        });

    _actionsMap.put(ACTION_EXPORT_TREE_TO_CSV_FULL,
        new DocGrifAbstractAction(
            "DLG_PANEL_SAVE_AS_CSV", // NOTRANS
            null) {
          @Override
          public void actionPerformed(Document doc, ActionEvent ae) {
            exportToFullTable(doc, true);
          }
        });

  }

  /**
   * A separate model with forced full loading lets the export cover nodes the lazy on-screen tree
   * has not loaded, without touching the displayed tree. The wait cursor covers only the model
   * build, and the model is emptied with refreshDoc(null) once the export call returns.
   */
  private void exportToFullTable(Document doc, boolean csv) {
    doc.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
    JTree2TableConverter converter = new JTree2TableConverter();
    TLogTreeModel fullModel = new TLogTreeModel();
    fullModel.setForceLoadAll(true);
    fullModel.refreshDoc(doc);
    converter.setTreeModel(fullModel);
    converter.setRenderer(new TLogTreeTableCellRenderer());
    doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
    CvtDefaultTableModel tableModel = converter.convert();
    if (csv) {
      CsvUtils.exportCsv(new JTable(tableModel), this);
    } else {
      XlsWriter.exportTable(new JTable(tableModel), this, "Export", "");
    }
    fullModel.refreshDoc(null);
  }

  @Override
  protected void fillPopup(JPopupMenu popup) {
    // The enable toggle and exports sit above the base class items; ACTION_DEL and ACTION_ENTER
    // are looked up by literal keys not declared in this class.
    _actionsMap.get(ACTION_ENABLE).addTo(popup);
    popup.addSeparator();
    _actionsMap.get(ACTION_EXPORT_TREE_TO_XLSX).addTo(popup);
    _actionsMap.get(ACTION_EXPORT_TREE_TO_XLSX_FULL).addTo(popup);
    _actionsMap.get(ACTION_EXPORT_TREE_TO_CSV_FULL).addTo(popup);
    super.fillPopup(popup);
    popup.add(_actionsMap.get("ACTION_DEL"));
    popup.add(_actionsMap.get("ACTION_ENTER"));
  }

  @Override
  protected void updateAction() {
    // When the tree is switched off, every registered action is disabled, the toggle included.
    boolean enable = ((GrifAbstractCheckAction) _actionsMap.get(ACTION_ENABLE)).isSelected();
    if (!enable) {
      for (Map.Entry<String, GrifAbstractAction> entry : _actionsMap.entrySet()) {
        GrifAbstractAction action = entry.getValue();
        if (null != action) {
          action.setEnabled(false);
        }
      }
    } else {
      // updateExpandAction runs after super.updateAction, so its root-only rule decides the simple
      // export last.
      super.updateAction();
      updateExpandAction();
    }

    // Re-enabled in both branches so the user can always switch the tree back on.
    _actionsMap.get(ACTION_ENABLE).setEnabled(true);
  }

  private void updateExpandAction() {
    GrifAbstractAction export = _actionsMap.get(ACTION_EXPORT_TREE_TO_XLSX);
    if (export != null) {
      List<CvtTreeNode> nodes = getSelectedNodes();
      // Selecting only the root enables the export; selecting a child, or the root plus another
      // node, disables it.
      export.setEnabled(nodes.size() == 1 && nodes.get(0).getParent() == null);
    }
  }

  @Override
  protected void editSelection() {
    Document doc = _appl.getDocument();
    // Editing is refused without a document or on a read-only one, matching the document rule of
    // canModifyModel.
    if (doc == null || doc.isReadOnly()) {
      return;
    }
    List<CvtTreeNode> nodes = getSelectedNodes();
    if (nodes.size() != 1) {
      return; // Edit only for one object
    }
    CvtDefaultMutableTreeNode nodeWrapper = (CvtDefaultMutableTreeNode) nodes.get(0);

    Object userObject = nodeWrapper.getUserObject();
    // Only LogNode entries are edited: the mediator maps the logical node to its ToolNode and
    // setProperties is called on it; other user objects are ignored.
    if (userObject instanceof LogNode) {
      LogNode logNode = (LogNode) userObject;
      ToolNode toolNode = (ToolNode) doc.getMediator().getGraph(logNode);
      toolNode.setProperties();
    }
  }

  // Supprime la selection
  @Override
  protected void deleteSelection() {
    Document doc = _appl.getDocument();
    if (doc == null) {
      return;
    }
    // The graphic selection is cleared and the whole current page repainted before the tree
    // selection is examined, so this happens even when nothing ends up deleted.
    doc.getGraphicManager().clearAllSelection();

    Page page = doc.getCurrentPage();

    doc.getAppl().getView().addClipArea(page.getBoundsOfPage(true));
    doc.getAppl().getView().updateView();

    List<CvtTreeNode> nodes = getSelectedNodes();
    if (nodes.isEmpty()) {
      return; // Nothing to delete
    }

    // Tools are grouped by their parent page so that one delete command is built per page.
    Map<Page, List<ToolGraph>> pertinentGraph = new HashMap<>();
    Page parentPage;
    for (CvtTreeNode cvtTreeNode : nodes) {
      CvtDefaultMutableTreeNode nodeWrapper = (CvtDefaultMutableTreeNode) cvtTreeNode;
      Object userObject = nodeWrapper.getUserObject();
      if (userObject instanceof LogNode) {
        LogNode logNode = (LogNode) userObject;
        ToolNode toolNode = (ToolNode) doc.getMediator().getGraph(logNode);
        parentPage = toolNode.getParentPage();
        if (pertinentGraph.get(parentPage) == null) {
          pertinentGraph.put(parentPage, new ArrayList<>());
        }
        pertinentGraph.get(parentPage).add(toolNode);
      } else {
        // A single selected node that is not a LogNode aborts the whole deletion before anything
        // is removed.
        CvtOptionPane.showMessageDialog(this, ResCvt.getString("DLG_ARBO_ACTION_AT_LEAST_ONE_PAGE_LEFT"));
        return;
      }

    }

    // Confirm delete
    if (_appl.getApplOptions().isProperty("Options", "ConfirmDelete")) {
      boolean confirmRemove = !pertinentGraph.isEmpty();
      if (confirmRemove) {
        // Any answer other than 0 is treated as cancel and nothing is deleted.
        int ret = CvtOptionPane.showConfirmDialog(this, ResCvt.getString("DLG_ARBO_ACTION_DEL_CONFIRM"));
        if (ret != 0) {
          return; // User cancel
        }
      }
    }

    CmdClipboardDelete cmd;
    List<ToolGraph> grfs;
    CmdArray cmds = new CmdArray(doc);

    Set<Map.Entry<Page, List<ToolGraph>>> pages = pertinentGraph.entrySet();
    for (Map.Entry<Page, List<ToolGraph>> entry : pages) {
      grfs = entry.getValue();
      // Each page's deletion runs at once through firstdo with that page set as current, then is
      // collected so the one CmdArray given to addCommandUndo undoes all pages together.
      cmd = new CmdClipboardDeleteTools(doc, grfs);
      cmd.setCurrentPage(entry.getKey());
      cmd.firstdo();
      cmds.add(cmd);
    }

    doc.addCommandUndo(cmds);
  }

}
