/*
 * Builds right-click menus for a document that mixes several module page types. It holds one
 * contextual manager per module and passes each request to the manager that matches the current
 * page's type code. When exactly one element is selected, it may append boolean-reference actions
 * or an action that assigns an SRS to a SIL function. Before any type test, the selected logical
 * is replaced by its delegate whenever it has one. createAction builds the actions for the four
 * private ids and leaves all other ids to the superclass.
 */
package Bool;

import TalveVel.Cmd.BContextualActionsManager;

import Bool.Cmd.CmdUseReference;
import Bool.Res.ResAralia;
import Bool.SRS.LogSRS;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.CvtContextualActionsManager;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;
import Cvt.Res.ResCvt;

import ETree.EContextualActionsManager;

import Torsalio.RContextualActionsManager;

import Risk.DContextualActionsManager;

import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;
import SIL.SContextualActionsManager;

import Tree.TContextualActionsManager;

import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class BoolMultiContextualActionsManager extends CvtContextualActionsManager
{
  /**
   * Private action ids: getPopupMenu looks them up with getAction, and createAction matches them
   * with equals.
   */
  private static final String ACTION_SET_BOOL_REF   = "setBoolRef";
  private static final String ACTION_CLEAR_BOOL_REF  = "clearBoolRef";
  private static final String ACTION_CHANGE_BOOL_REF = "changeBoolRef";
  private static final String ACTION_ASSIGN_SRS_TO_SIL = "assignSRStoSIL";
  
  private TContextualActionsManager _treeContext;
  private BContextualActionsManager _blocContext;
  private SContextualActionsManager _silContext;
  private EContextualActionsManager _etreeContext;
  private DContextualActionsManager _riskContext;
  private RContextualActionsManager _torsalioContext;
  
  /**
   * One contextual manager per module, all built on the same application, so getDefaultPopupMenu
   * can pass on to any of them.
   */
  public BoolMultiContextualActionsManager(Appl appl)
  {
    super(appl);
    _treeContext      = new TContextualActionsManager(appl);
    _blocContext      = new BContextualActionsManager(appl);
    _silContext       = new SContextualActionsManager(appl);
    _etreeContext     = new EContextualActionsManager(appl);
    _riskContext      = new DContextualActionsManager(appl);
    _torsalioContext    = new RContextualActionsManager(appl);
  }
  /**
   * Refreshes this manager and then each module manager, so every delegated menu picks up the
   * change as well.
   */
  @Override
  public void refreshUI()
  {
    super.refreshUI();
    _treeContext.refreshUI();
    _blocContext.refreshUI();
    _silContext.refreshUI();
    _etreeContext.refreshUI();
    _riskContext.refreshUI();
    _torsalioContext.refreshUI();
  }
  /**
   * Extra entries are offered only for a single selected graph; with no selection or several
   * selected graphs the current page's module menu is returned unchanged.
   */
  @Override
  public JPopupMenu getPopupMenu(List<ToolGraph> graphs, MouseEvent e)
  {
    if ((graphs != null) && (graphs.size() == 1))
    {
      Logical log = _appl.getDocument().getMediator().getLogical(graphs.get(0));
      if (log instanceof WithLogDelegate)
      {
        Logical meaningFullLog = ((WithLogDelegate)log).getLogDelegate();
        if (meaningFullLog != null)
          log = meaningFullLog;
      }

      // A logical that accepts a boolean reference gets a set entry when it has none, or change
      // and clear entries when one is already set.
      if ((log instanceof WithBooleanReference) && ((WithBooleanReference)log).isReferenceAllowed(null))
      {
        BooleanReference currentRef = ((WithBooleanReference)log).getBooleanReference();
        if (currentRef == null)
        {
          JPopupMenu popup  = getDefaultPopupMenu(graphs, e);
          List<Action> list = new ArrayList<>();
          list.add(null); //separator
          list.add(getAction(ACTION_SET_BOOL_REF));
          updateAction(-1, graphs, e);
          return createNewPopup(popup, list);
        }
        JPopupMenu popup  = getDefaultPopupMenu(graphs, e);
        List<Action> list = new ArrayList<>();
        list.add(null); //separator
        list.add(getAction(ACTION_CHANGE_BOOL_REF));
        list.add(getAction(ACTION_CLEAR_BOOL_REF));
        updateAction(-1, graphs, e);
        return createNewPopup(popup, list);
      }
      else if (log instanceof SSIF)
      {
        JPopupMenu popup  = getDefaultPopupMenu(graphs, e);
        List<Action> list = new ArrayList<>();
        if (popup == null)
          popup = createPopupMenu();
        else
          list.add(null); //separator
        list.add(getAction(ACTION_ASSIGN_SRS_TO_SIL));
        updateAction(-1, graphs, e);
        return createNewPopup(popup, list);
      }
    }
    return getDefaultPopupMenu(graphs, e);
  }
  // Delegates to the contextual manager matching the type of the current page
  private JPopupMenu getDefaultPopupMenu(List<ToolGraph> graphs, MouseEvent e)
  {
    int pageType = _appl.getDocument().getCurrentPage().getMngType();
    switch (pageType)
    {
    case 1: return _treeContext .getPopupMenu(graphs, e);
    case 3: return _blocContext .getPopupMenu(graphs, e);
    case 2: return _silContext  .getPopupMenu(graphs, e);
    case 10: return _etreeContext.getPopupMenu(graphs, e);
    case 12: return _riskContext.getPopupMenu(graphs, e);
    case 4: return _torsalioContext.getPopupMenu(graphs, e);
    default:
    }
    return null;
  }
  /**
   * Works only on the first selected graph, after replacing its logical by the delegate if there
   * is one. A null or empty selection, or a graph with no logical, changes nothing. With clear
   * true the command removes the reference; otherwise it runs in set mode, and the single command
   * is recorded for undo.
   */
  protected void changeRef(Document doc, List<ToolGraph> tgs, boolean clear)
  {
    if ((tgs == null) || (tgs.isEmpty()))
      return;
    ToolGraph tg = tgs.get(0);
    Logical log = doc.getMediator().getLogical(tg);
    if (log == null)
      return;
    if ((log instanceof WithLogDelegate) && (((WithLogDelegate)log).getLogDelegate() != null))
      log = ((WithLogDelegate)log).getLogDelegate();
    CmdUseReference setRefCmd = new CmdUseReference(doc, log);
    if (clear)
      setRefCmd.setClearRef();
    setRefCmd.firstdo();
    doc.addCommandUndo(setRefCmd);
  }

  /**
   * Both set and change call changeRef with clear false, so they run the same command in set mode.
   */
  @Override
  protected GrifAbstractAction createAction(String actionID)
  {
    if (actionID.equals(ACTION_SET_BOOL_REF))
    {
      return new ContextualGrifAbstractAction("MENU_TOOLS_SET_BOOL_REFERENCE", null, null)
      {
        @Override
        public void actionPerformed(Document doc, ActionEvent ae)
        {
          changeRef(doc, _selection, false);
        }
      };
    }
    if (actionID.equals(ACTION_CLEAR_BOOL_REF))
    {
      return new ContextualGrifAbstractAction("MENU_TOOLS_CLEAR_BOOL_REFERENCE", null, null)
      {
        @Override
        public void actionPerformed(Document doc, ActionEvent ae)
        {
          changeRef(doc, _selection, true);
        }
      };
    }
    if (actionID.equals(ACTION_CHANGE_BOOL_REF))
    {
      return new ContextualGrifAbstractAction("MENU_TOOLS_CHANGE_BOOL_REFERENCE", null, null)
      {
        @Override
        public void actionPerformed(Document doc, ActionEvent ae)
        {
          changeRef(doc, _selection, false);
        }
      };
    }
    // Assigns an SRS picked in a dialog to the selected SIL function, optionally deleting the SRS
    // it had before.
    if (actionID.equals(ACTION_ASSIGN_SRS_TO_SIL))
    {
      return new ContextualGrifAbstractAction("MENU_TOOLS_SET_SRS_TO_SIF", null, null)
      {
        @Override
        public void actionPerformed(Document doc, ActionEvent ae)
        {
          // Assumes the selection is not empty; the ToolSIF check is an assert, so it only runs
          // when assertions are enabled.
          ToolGraph grph = _selection.get(0);
          assert ((grph instanceof ToolSIF));
          Logical sifLog = doc.getMediator().getLogical(grph);
          if ((sifLog instanceof WithLogDelegate) && (((WithLogDelegate)sifLog).getLogDelegate() != null))
            sifLog = ((WithLogDelegate)sifLog).getLogDelegate();
          SSIF sif = (SSIF)sifLog;
          if (sif == null)
            return;
          // The selected item is later cast to LogSRS, so the data-type filter set on this panel
          // must only offer LogSRS items or the cast fails.
          PanelSelectLogicals panel = new PanelSelectLogicals();
          panel.init(doc.getGraphicManager(), doc.getLogicalManager());
          panel.setDataTypes(doc.getLogicalManager(), 55);
          DefaultBoxDialogEx box = new DefaultBoxDialogEx(_appl.getFrame(), panel);
          // Cancelling the dialog leaves the document unchanged.
          if (!box.DoModal())
            return;
          LogSRS srs = (LogSRS)panel.getSelectedItem();
          // Nothing happens when no SRS is chosen or when the chosen SRS is already the function's
          // SRS.
          if ((srs != null) && (srs != sif.getSRS()))
          {
            // An SRS that already has a reference logical is refused with an error message, and
            // nothing is changed.
            if (srs.getRefLogical() != null)
            {
              CvtOptionPane.showErrorDialog(_appl.getFrame(), ResAralia.getString("MENU_TOOLS_SET_SRS_TO_SIF_ERROR"));
              return;
            }
            CmdArray cmds = new CmdArray(doc);
            // If the function already has an SRS, the user is asked whether to delete it. A No
            // answer keeps the old SRS and still attaches the new one.
            if (sif.getSRS() != null)
            {
              int res = CvtOptionPane.showConfirmDialog(_appl.getFrame(),
                                                        ResCvt.msgFormat("SRS_ASK_FOR_DELETE_MF",
                                                                         sif.getSRS().getUserUnderstandableName(),
                                                                         sif.getUserUnderstandableName()));
              if (res == JOptionPane.YES_OPTION)
              {
                CmdLogDataDel del = new CmdLogDataDel(doc, doc.getLogicalManager(), sif.getSRS());
                del.firstdo();
                cmds.add(del);
              }
            }
            // Attaches the chosen SRS to the function by setting its resultRef property to a
            // format that links sif and srs.
            CmdLogModifierFormatLogical cmdSRS = new CmdLogModifierFormatLogical(doc, srs, "resultRef",
                                                                                 FormatLogicals.createUnAttachedFormatLogicals(sif, srs));
            cmdSRS.firstdo();
            cmds.add(cmdSRS);
            // The optional delete and the attach share one CmdArray, so a single undo reverts
            // both.
            doc.addCommandUndo(cmds);
          }
        }
      };
    }
    // Ids not handled here are created by the superclass.
    return super.createAction(actionID);
  }

}
