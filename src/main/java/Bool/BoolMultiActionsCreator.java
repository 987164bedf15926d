/*
 * Fills a shared action map with the menu actions of an application that hosts several modelling
 * modules. Each module first adds its own actions, then the file, edit, tools, data-and-compute
 * and debug actions and a grouping action are added under string keys. Most actions build a
 * Command on the clicked document, run firstdo, and hand it to addCommandUndo so it can be undone.
 * The layout and page-creation actions choose their behaviour from the integer page-type codes
 * returned by getMngType.
 */
package Bool;

import TalveVel.BAppl;
import TalveVel.BCmdCreateGroupEx;

import Bool.Cmd.BoolMultiCmdShowSynthesisResults;
import Bool.Cmd.CmdComputeAlbiziaMultiBool;
import Bool.Import.CmdImportFile;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Bloc.CmdOrganiseBlocPage;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.CmdRepareDocument;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Res.ResIcon;

import ETree.Cmd.ECmdOrganisePage;
import ETree.EAppl;

import Torsalio.RAppl;

import Risk.Cmd.DCmdOrganisePage;
import Risk.DAppl;

import SIL.Cmd.SCmdCreateSSIF;
import SIL.Cmd.SCmdRepareDocument;
import SIL.SAppl;

import Tree.ArboLog.TLogTreeBox;
import Tree.Cmd.TCmdOrganisePage;
import Tree.TAppl;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

public class BoolMultiActionsCreator
{
  /**
   * Receives every action registered here under its string key; the map is supplied by the caller
   * and is never replaced.
   */
  private final GrifActionMap _actionMap;
  private final Appl _appl;

  public BoolMultiActionsCreator(Appl appl, GrifActionMap actionMap)
  {
    _appl = appl;
    _actionMap = actionMap;
  }
  /**
   * Module actions are registered first and this class's menu actions after them, so the order of
   * calls decides which action ends up under any key that both define.
   */
  public void createApplActions()
  {
    EAppl.fillActions(_appl, _actionMap);
    TAppl.fillActions(_appl, _actionMap);
    BAppl.fillActions(_actionMap);
    SAppl.fillActions(_appl, _actionMap);
    RAppl.fillActions(_actionMap);
    DAppl.fillActions(_appl, _actionMap);

    createActionMenuFile();
    createActionMenuEdit();
    createActionMenuTools();
    createActionMenuDataAndCompute();

    createActionDebug();

    // The grouping command is run at once and then recorded for undo; getHelpId links this action
    // to its help topic.
    _actionMap.addAction("groupingEX", new DocGrifAbstractAction("MENU_GROUP_GROUP_EX", null, null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        Command cmd = new BCmdCreateGroupEx(doc);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
      }
      @Override
      public String getHelpId()
      {
        return "Reseau.PagesGroupes";
      }
    });
  }
  /**
   * Repair runs the general document repair and then the SIL repair, both inside a single
   * CmdArray, so one undo reverts the two together.
   */
  private void createActionDebug()
  {
    _actionMap.addAction("repareDocument",
                         new DocGrifAbstractAction("MENU_DEBUG_REPARE_DOCUMENT", null, null)
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        CmdArray cmds = new CmdArray(doc);
        CmdRepareDocument cmd = new CmdRepareDocument(doc);
        cmd.firstdo();
        cmds.add(cmd);

        SCmdRepareDocument cmdSil = new SCmdRepareDocument(doc);
        cmdSil.firstdo();
        cmds.add(cmdSil);
        doc.addCommandUndo(cmds);
      }
    });
  }
  /**
   * The result-display command is only run; unlike the compute action it is not added to the undo
   * history.
   */
  private void createActionMenuDataAndCompute()
  {
    _actionMap.addAction("displayca",
                         new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_DISPLAY_RESULTS", null, null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        BoolMultiCmdShowSynthesisResults cmd = new BoolMultiCmdShowSynthesisResults(_appl.getFrame(), doc);
        cmd.firstdo();
      }
    });
    _actionMap.addAction("albizia",
                         new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_RELAUNCH_ALBIZIA",
                                                   ResIcon.getIcon("COMPUTE_RESTART"))
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        // The current page's selection is handed to the graphic manager before the computation
        // command is built and run.
        doc.getGraphicManager().keepCurrentPageSelection(doc.getCurrentPage());

        CmdComputeAlbiziaMultiBool cmd = new CmdComputeAlbiziaMultiBool(doc, _appl.getFrame());

        cmd.firstdo();
        doc.addCommandUndo(cmd);
      }
    });
  }
  /**
   * Import is undoable: the command runs first and is then pushed onto the document's undo
   * history.
   */
  private void createActionMenuFile()
  {
    _actionMap.addAction("importFile",
                         new DocGrifAbstractAction("MENU_FILE_IMPORT_ACTION", null, null)
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        CmdImportFile cmd = new CmdImportFile(doc);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
      }
    });
  }
  /**
   * Lays out only the current page. Page codes 1, 3, 12 and 10 each get their own organise
   * command; any other code creates no command and records nothing for undo.
   */
  private void createActionMenuEdit()
  {
    _actionMap.addAction("autoLayout",
                         new DocGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_PAGE", null,
                                                   KeyStroke.getKeyStroke("F7"))
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        // For example, a current page whose getMngType returns 12 gets a DCmdOrganisePage, is laid
        // out, and that one command is recorded for undo.
        int pageType = doc.getCurrentPage().getMngType();
        if (pageType == 1) // fault tree
        {
          TCmdOrganisePage cmd = new TCmdOrganisePage(doc);
          cmd.firstdo();
          doc.addCommandUndo(cmd);
        }
        else if (pageType == 3) // blocs
        {
          CmdOrganiseBlocPage cmd = new CmdOrganiseBlocPage(doc);
          cmd.firstdo();
          doc.addCommandUndo(cmd);
        }
        else if (pageType == 12) // risk model
        {
          DCmdOrganisePage cmd = new DCmdOrganisePage(doc);
          cmd.firstdo();
          doc.addCommandUndo(cmd);
        }
        else if (pageType == 10) // event tree
        {
          ECmdOrganisePage cmd = new ECmdOrganisePage(doc);
          cmd.firstdo();
          doc.addCommandUndo(cmd);
        }
      }
    });
    // Lays out every page of the document with the same code-to-command mapping as autoLayout. All
    // commands go into one CmdArray, so a single undo reverts the layout of every page.
    _actionMap.addAction("autoLayoutAll",
                         new DocGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_ALL", null,
                                                   KeyStroke.getKeyStroke("ctrl F7"))
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        // Captured before the loop so that the page shown to the user can be set again once every
        // page has been processed.
        Page originalPage = doc.getGraphicManager().getCurrentPage();
        CmdArray cmds = new CmdArray(doc);
        for (Page pg : doc.getGraphicManager().getPages())
        {
          Command cmd;
          int pageType = pg.getMngType();
          if (pageType == 1)
            cmd = new TCmdOrganisePage(doc);
          else if (pageType == 3)
            cmd = new CmdOrganiseBlocPage(doc);
          else if (pageType == 12)
            cmd = new DCmdOrganisePage(doc);
          else if (pageType == 10)
            cmd = new ECmdOrganisePage(doc);
          else
            continue; // no auto layout for this page type
          // The target page is set before firstdo so the command works on pg rather than on the
          // document's current page.
          cmd.setCurrentPage(pg);
          cmd.firstdo();
          cmds.add(cmd);
        }
        // An empty CmdArray is still added when no page has a supported type.
        doc.addCommandUndo(cmds);
        // Puts the page that was current before the loop back as the current page.
        doc.setCurrentPage(originalPage);
      }
    });
  }
  /**
   * Registers the tools-menu actions. The new-page actions pass the same page code to
   * getModulePageIcon and to setDefaultType, so the icon and the created page type match: 1, 3, 12
   * and 4.
   */
  private void createActionMenuTools()
  {
    _actionMap.addAction("displayLogicalTree",
                         new DocGrifAbstractAction("MENU_TOOLS_DISPLAY_LOGICAL_TREE", null, null)
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        // Opens the logical tree as a modal dialog; nothing is added to the undo history.
        TLogTreeBox box = new TLogTreeBox(_appl.getFrame());
        box.DoModal();
      }
    });
    _actionMap.addAction("newTree",
                         new DocGrifAbstractAction("MENU_NET_MODEL_FAULT_TREE",
                                                   BoolMultiAppl.getModulePageIcon(1), null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        // setDefaultType must be called before firstdo so the new page is created with code 1.
        CmdPageNew pageNew = new CmdPageNew(doc, true);
        pageNew.setDefaultType(1);
        pageNew.firstdo();
        doc.addCommandUndo(pageNew);
      }
    });
    _actionMap.addAction("newBloc",
                         new DocGrifAbstractAction("MENU_NET_MODEL_BLOC",
                                                   BoolMultiAppl.getModulePageIcon(3), null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        CmdPageNew pageNew = new CmdPageNew(doc, true);
        pageNew.setDefaultType(3);
        pageNew.firstdo();
        doc.addCommandUndo(pageNew);
      }
    });
    _actionMap.addAction("newRisk",
                         new DocGrifAbstractAction("MENU_NET_RISK_MODEL",
                                                   BoolMultiAppl.getModulePageIcon(12),
                                                   null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        CmdPageNew pageNew = new CmdPageNew(doc, true);
        pageNew.setDefaultType(12);
        pageNew.firstdo();
        doc.addCommandUndo(pageNew);
      }
    });
    // An SSIL page is created by the SIL module's own SCmdCreateSSIF command instead of
    // CmdPageNew, although its icon uses page code 2.
    _actionMap.addAction("newSSIL",
                         new DocGrifAbstractAction("MENU_NEW_SSIL",
                                                   BoolMultiAppl.getModulePageIcon(2), null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        SCmdCreateSSIF cmd = new SCmdCreateSSIF(doc);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
      }
    });

    _actionMap.addAction("newTorsalio",
                         new DocGrifAbstractAction("MENU_NET_MODEL_RN",
                                                   BoolMultiAppl.getModulePageIcon(4),
                                                   null)
    {
      @Override
      public void actionPerformed(Document doc, ActionEvent ae)
      {
        CmdPageNew pageNew = new CmdPageNew(doc, true);
        pageNew.setDefaultType(4);
        pageNew.firstdo();
        doc.addCommandUndo(pageNew);
      }
    });
}
}
