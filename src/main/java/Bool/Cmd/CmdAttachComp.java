/*
 * Attaches selected logicals to system components that the user picks. askUserForParents shows a
 * table-only selection dialog for one data type and keeps only BoolLogSysComponent picks in
 * _newParentsOfLogs. It rejects the whole choice if any picked component already uses another
 * component. filterSelection narrows the objects to attach to those implementing
 * WithBooleanReference, and CmdAttachNewComp reuses the same filter through the static method.
 */
package Bool.Cmd;

import Bool.Doc.BoolLogSysComponent;
import Bool.Res.ResAralia;
import Bool.WithBooleanReference;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

//#################################################################################
public class CmdAttachComp extends CmdAttachLog
//#################################################################################
{
  //---------------------------------------------------------------------------
  public CmdAttachComp(Document doc, List objs)
  //---------------------------------------------------------------------------
  {
    super(doc, objs);
  }
  //---------------------------------------------------------------------------
  @Override
  public void askUserForParents()
  //---------------------------------------------------------------------------
  {
    DataManager dataMng = getDoc().getLogicalManager();
      // The list is reset on each call, so a cancelled dialog leaves it empty instead of holding
      // an earlier choice.
      _newParentsOfLogs = new ArrayList<Logical>();
      PanelSelectComponentsToAttach panel = new PanelSelectComponentsToAttach();
      panel.init(_grfManager, dataMng);
      panel.setDataTypes(dataMng, 52);
      DefaultBoxDialogEx dlg = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), panel);
      // On cancel the method returns with an empty parent list and withoutEffect left unchanged.
      if (!dlg.DoModal())
      {
        return;
      }
      List<Logical> logicals = panel.getSelectedItems();
      if (logicals != null)
      {
        for (Logical log : logicals)
        {
          // Picks that are not system components are dropped without any message.
          if (log instanceof BoolLogSysComponent)
          {
            _newParentsOfLogs.add(log);
          }
        }
      }

      // a component that already uses another component cannot be a parent
      for (Logical logical : _newParentsOfLogs)
      {
        BoolLogSysComponent boolComp = (BoolLogSysComponent)logical;
        Set<Logical> logs = boolComp.getLogicalUsed();
        for (Logical log :logs)
        {
          if (log instanceof BoolLogSysComponent)
          {
            CvtOptionPane.showErrorDialog(getView(), ResAralia.getString("ACTION_COMP_ERROR_SYSTEM_SELECTED"));
            // One parent that already uses a component discards every choice and marks the command
            // as having no effect, so nothing gets attached.
            _newParentsOfLogs.clear();
            withoutEffect = true;
            return;
          }
        }
      }
  }

  //---------------------------------------------------------------------------
  @Override
  public Set<Logical> filterSelection(List<Logical> logs)
  //---------------------------------------------------------------------------
  {
    return filterSelectionStatic(logs);
  }

  //---------------------------------------------------------------------------
  private static class PanelSelectComponentsToAttach extends PanelSelectLogicals
  //---------------------------------------------------------------------------
  {
    /**
     * Lays out only the table, so the tree panel passed in is left out of the dialog.
     */
    @Override
    protected JComponent createContentPanel (JComponent treePanel, JComponent tablePanel)
    {
      CvtJPanel allPanel = new CvtJPanel();
      allPanel.add(tablePanel);
      return allPanel;
    }
  }

  /**
   * Builds a new set, so duplicates in the input collapse; an empty input gives an empty set.
   */
  public static Set<Logical> filterSelectionStatic(Collection<Logical> logs)
  {
    Set<Logical> logsSelection = new HashSet<Logical>();
    for (Logical log : logs)
    {
      if (log instanceof WithBooleanReference)
      {
        logsSelection.add(log);
      }
    }

    return logsSelection;
  }
}
