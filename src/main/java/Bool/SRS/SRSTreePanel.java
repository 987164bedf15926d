/*
 * Shows the document's SRS logicals in a tree and adds toolbar buttons to import SRS data, open a
 * synthesis table and export to Excel, plus save and load entries in the tree's popup menu.
 * Creating, deleting, importing and loading run as commands on the document and are added to its
 * undo stack. After a create or delete, the synthesis and export actions are enabled only while
 * the document still holds an SRS. getToolbarCreationButtons assigns _importBtn and both action
 * fields, so init, createLog and deleteSelectionPanel depend on it having run first.
 */
package Bool.SRS;

import Bool.Res.ResAralia;
import Bool.SRS.Box.SRSPanel;
import Bool.SRS.TableModel.SRSExportTableModel;
import Bool.SRS.TableModel.SRSResultTableModel2;

import Cvt.Appl;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Arbo.LogProp.LogicalByPropTreePanel2;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.Modifiers.PanelLogModifier;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.CmdSaveAsModel;
import Cvt.Document;
import Cvt.Import.CmdImportDatasXML;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import SIL.Doc.SSIF;

import Util.Collection.TreeRank;
import Util.Exception.DialogException;
import Util.Export.Excel.XlsWriter;
import Util.Swing.GBC;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SRSTreePanel extends LogicalByPropTreePanel2
{
   /**
    * Kept as a field so createLog and deleteSelectionPanel can refresh its enabled state once the
    * SRS count has changed.
    */
   private AbstractAction    _actionSynthesisResult;
   private AbstractAction    _actionExportSRS;

   /**
    * Assigned in getToolbarCreationButtons; init disables it when the application ID is "SIL".
    */
   protected AbstractButton  _importBtn;

   /**
    * The data type is fixed to LogSRS.DATA_TYPE; only the property names vary between instances.
    */
   public SRSTreePanel(Appl appl, String ... props)
   {
      super(appl, LogSRS.DATA_TYPE, props);
   }


   @Override
   public void doCreate() {
      // The superclass builds _tree and its popup menu, so both must exist before the save and
      // load entries are appended.
      super.doCreate();

      // create Popup actions
      AbstractAction saveAction = createSaveAction(_tree);
      AbstractAction loadAction = createLoadAction(_tree);

      _tree.getComponentPopupMenu().addSeparator();
      _tree.getComponentPopupMenu().add(saveAction);
      _tree.getComponentPopupMenu().add(loadAction);

      // Save and load cast the selected node's user object to LogSRS, so the listener enables them
      // only when the selected node actually holds a LogSRS.
      _tree.getSelectionModel().addTreeSelectionListener(e -> {
         TreePath path = e.getPath();
         // A null path means nothing is selected, so both actions are disabled.
         if (path == null) {
            saveAction.setEnabled(false);
            loadAction.setEnabled(false);
         }

         else {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (node == null) {
               saveAction.setEnabled(false);
               loadAction.setEnabled(false);
            }
            else {
               // A node whose user object is anything other than a LogSRS also disables both
               // actions.
               Object obj = node.getUserObject();
               boolean isSRSSelected = (obj instanceof LogSRS);
               saveAction.setEnabled(isSRSSelected);
               loadAction.setEnabled(isSRSSelected);
            }
         }
      });
   }

   /**
    * An empty override, so this panel never copies control values back and never throws
    * DialogException here.
    */
   @Override
   public void copyFromCtrl() throws DialogException {
   }
   @Override
   public String getTitle() {
      return ResAralia.getString("SRS_TITLE");
   }

   @Override
   public void init() {
      super.init();
      // In the "SIL" application, add, delete and import are all disabled, so SRSs cannot be
      // created or removed from this panel.
      if (_appl.getID().equals("SIL")) {
         _addBtn.setEnabled(false);
         _delBtn.setEnabled(false);
         _importBtn.setEnabled(false);
      }
   }

   @Override
   protected Box getToolbarCreationButtons() {
      Box box = super.getToolbarCreationButtons();
      // This import button adds new SRSs directly to the current document, unlike the popup's
      // load, which overwrites the selected SRS.
      _importBtn = new JButton(createNewFromImportAction());
      _importBtn.setToolTipText(ResAralia.getString("SRS_IMPORT_DATA"));
      _importBtn.setBorder(BorderFactory.createEtchedBorder());
      ToolBarButtonUtils.configureSize(_importBtn);
      box.add(_importBtn);


      // synthesis table 
      box.add(Box.createRigidArea(new Dimension(10, 35)));

      Document doc = _appl.getDocument();

      _actionSynthesisResult = openSynthesisPanelAction();
      // The initial state reflects whether the document already holds an SRS; createLog and
      // deleteSelectionPanel update it later.
      _actionSynthesisResult.setEnabled( !doc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE));
      
      
      JButton synthesisBtn = new JButton(_actionSynthesisResult);
      synthesisBtn.setToolTipText(ResAralia.getString("SRS_SYNTHESIS_TABLE_TOOLTIP"));
      synthesisBtn.setBorder(BorderFactory.createEtchedBorder());
      ToolBarButtonUtils.configureSize(synthesisBtn);
      box.add(synthesisBtn);

      box.add(Box.createRigidArea(new Dimension(10, 35)));
      
      _actionExportSRS = createSRSExport();
      _actionExportSRS.setEnabled( !doc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE));


      JButton exportBtn = new JButton(_actionExportSRS);
      exportBtn.setToolTipText(ResAralia.getString("SRS_EXPORT_TABLE_TOOLTIP"));
      exportBtn.setBorder(BorderFactory.createEtchedBorder());
      ToolBarButtonUtils.configureSize(exportBtn);
      box.add(exportBtn);


      return box;
   }

   @Override
   public void createLog() {
      Document doc = _logicalbypTreeModel.getDocument();
      if (doc==null) return;

      CmdArray cmds = new CmdArray(doc);
      // The name continues from the last SRS ID; for example, a last ID of 4 gives "Specif5".
      String name = "Specif" + (doc.getLogicalManager().getLastID(LogSRS.DATA_TYPE) + 1L);
      SRSCmdCreateLog cmd = new SRSCmdCreateLog(doc, name);
      // The creation is executed before the edit panel opens so that the panel has a log to edit;
      // cmds then gathers the creation together with the edits.
      cmd.firstdo();
      cmds.add(cmd);
      
      boolean successfullEdit = openEditPanel(doc, cmd.getCreatedLog(), cmds);

      // A confirmed edit registers the whole array as one undo step; a cancelled edit undoes it,
      // which removes the newly created log again.
      if (successfullEdit) {
         doc.addCommandUndo(cmds);
      }
      else {
         cmds.undo();
      }

      // force refresh
      _actionSynthesisResult.setEnabled( !doc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE));
      _actionExportSRS.setEnabled( !doc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE));
   }

   @Override
   protected void deleteSelectionPanel() {
      Logical log = getSelectedLogical();
      if (log==null) return;

      Document doc = _logicalbypTreeModel.getDocument();

      // Undo restores the deleted log and then fires a modification event for the SRS type so that
      // listeners refresh.
      CmdLogDataDel cmd = new CmdLogDataDel(doc, doc.getLogicalManager(), log) {
         @Override
         public void undo() {
            super.undo();
            doc.getLogicalManager().fireLogicalModified(LogSRS.DATA_TYPE);
         }
      };

      // The deletion runs at once and is registered as its own undo step.
      cmd.firstdo();
      doc.addCommandUndo(cmd);

      // force refresh
      _actionSynthesisResult.setEnabled( !doc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE));
      _actionExportSRS.setEnabled( !doc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE));
   }

   @Override
   public PanelLogModifier createDetailPanel() {
      return new SRSDescriptionForTreePanel();
   }

   @Override
   public PanelLogModifierWithDelegates createEditPanel(Logical log) {
      SRSPanel panel = new SRSPanel();
      
      // set lockedNameID for SRS => link to SSIF (refLogical)
      Logical ref = ((LogSRS)log).getRefLogical();
      // The name ID is locked only when the referenced logical is an SSIF whose SRS is this same
      // object, compared by identity.
      panel.setLockedNameID(
            ref instanceof SSIF && ((SSIF)ref).getSRS()==log
         );

      return panel;
   }


   private AbstractAction createLoadAction(CvtTree tree) {
      return (new AbstractAction(ResAralia.getString("SRS_LOAD_DATA"), ResIcon.getIcon("IMPORT")) {

         @Override
         public void actionPerformed(ActionEvent e) {
            CvtDefaultMutableTreeNode node = (CvtDefaultMutableTreeNode) tree.getSelectedNode();
            // The cast below relies on the selection listener enabling this action only for LogSRS
            // nodes.
            if (node==null) return;
            LogSRS srs = (LogSRS) node.getUserObject();
            Document doc = srs.getDoc();
            // The import goes into a temporary document, so the real document changes only through
            // the copy commands below.
            Document tmpDoc = doc.getAppl().createDocumentTmp();

            CmdImportDatasXML cmd = new CmdImportDatasXML(tmpDoc, new int[] { LogSRS.DATA_TYPE });
            cmd.firstdo();

            // get first LogSRS from TmpDocument
            if (tmpDoc.getLogicalManager().isEmpty(LogSRS.DATA_TYPE)) return;

            LogSRS newSRS = null;
            // Walks all logicals and keeps the first one of the SRS type; any further SRSs in the
            // import are ignored.
            Iterator<? extends Logical> iter = tmpDoc.getLogicalManager().iterator();
            while(iter.hasNext()) {
               Logical log = iter.next();
               if (log.getDataType()==LogSRS.DATA_TYPE) {
                  newSRS = (LogSRS) log;
                  break;
               }
            }

            // The name is read before the copy because copying from the imported SRS overwrites
            // it.
            String nameSRS = srs.getUserUnderstandableName();

            CmdLogCopyFromLog cmdCopy = new CmdLogCopyFromLog(doc);
            cmdCopy.setToBeModifiedLog(srs);
            cmdCopy.setReferenceLog(newSRS);
            cmdCopy.setSwitchMap(new LinkedHashMap<>());
            cmdCopy.firstdo();
            // The copy and the rename are registered as two separate undo steps, so a single undo
            // reverts only the name.
            doc.addCommandUndo(cmdCopy);

            // restore the original name after the copy
            CmdLogChgDataProperty cmdChgName = new CmdLogChgDataProperty(doc, srs,
                  "Name", nameSRS);
            cmdChgName.firstdo();
            doc.addCommandUndo(cmdChgName);
         }


      });
   }

   private AbstractAction createNewFromImportAction() {

      return new AbstractAction("", ResIcon.getIcon("IMPORT")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            Document doc = _appl.getDocument();
            CmdImportDatasXML cmd = new CmdImportDatasXML(doc, new int[] { LogSRS.DATA_TYPE });
            cmd.firstdo();
            doc.addCommandUndo(cmd);

         }
      };

   }
   
   private AbstractAction createSaveAction(CvtTree tree) {
      
      return (new AbstractAction(ResAralia.getString("SRS_SAVE_DATA"), ResIcon.getIcon("save.gif")) {

         @Override
         public void actionPerformed(ActionEvent e) {
            CvtDefaultMutableTreeNode node = (CvtDefaultMutableTreeNode) tree.getSelectedNode();
            if (node==null) return;
            LogSRS srs = (LogSRS) node.getUserObject();
            Document doc = srs.getDoc();
            
            // The save runs immediately and is not added to the undo stack.
            CmdSaveAsModel cmd = new CmdSaveAsModel(doc, srs, false);
            cmd.firstdo();
         }
      });
   }

   private AbstractAction openSynthesisPanelAction() {
      return new AbstractAction(null, ResIcon.getIcon("TABLE")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // A fresh model is built on every click, so the table shows the document's current
            // SRSs; setDataManager must come before init.
            SRSResultTableModel2 model = new SRSResultTableModel2(_appl);
            model.setDataManager(_appl.getDocument().getLogicalManager());
            model.init();

            CvtJXTable table = new CvtJXTable(model);

            BoxDialogEXPanel panel = new DefaultBoxDialogEXPanel();
            panel.add(
                  new JScrollPane(table), 
                  new GBC(0, 0).setWeight(100, 100).setFill(GBC.BOTH).setInsets(5));

            DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentWindow(), panel);
            box.setPreferredSize(new Dimension(1000, 420));
            // Opens a modal dialog of 1000 by 420 pixels holding the scrollable table.
            box.DoModal();


         }
      };
   }

   private AbstractAction createSRSExport() {
      return new AbstractAction(null, ResIcon.getIcon("EXPORT_XLS")) {

         @Override
         public void actionPerformed(ActionEvent e) {
            Document doc = _appl.getDocument();
            // Each collected SRS becomes one table keyed by its display name, in collection order.
            // If two SRSs share a name, the later table replaces the earlier one in the map.
            TreeRank tree = doc.getLogicalManager().collect(LogSRS.DATA_TYPE);
            
            Map<String, JTable> tablesWithIDs = new LinkedHashMap<>();
            for (Object obj : tree) {
               LogSRS srs = (LogSRS) obj;
               
               SRSExportTableModel model = new SRSExportTableModel(srs);
               tablesWithIDs.put(srs.getUserUnderstandableName(), new JTable(model));
            }


            // Every table in the map is passed to the Excel writer together with the parent
            // window.
            XlsWriter.exportTables(tablesWithIDs, getParentWindow());

         }
      };
   }
}
