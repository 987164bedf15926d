/*
 * Edits the Aralia and Bool computation options of a case analysis through a shared dialog. toDlg
 * fills the dialog with a clone of the old options plus context: the DagVariables behind the
 * selected graphics, the compute targets, and whether product mode applies. fromDlg takes the
 * edited options back as the new options. The selected-variable lookup walks glued groups and
 * report graphics recursively.
 */
package Bool.Cmd;

import Bool.BoxAraliaData;
import Bool.Doc.BooleanManager;
import Bool.Doc.DagVariable;

import Computation.Case.CaseAnalysis;
import Computation.CmdEditCAParams;

import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.BoxDialog.BoxDialogEX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//#################################################################################
public class CmdChangeAraliaData extends CmdEditCAParams
//#################################################################################
{
  //--------------------------------------------------------------------
  public CmdChangeAraliaData (Document doc)
  //--------------------------------------------------------------------
  {
    super(doc);
  }
  //--------------------------------------------------------------------
  public CmdChangeAraliaData (Document doc, CaseAnalysis ca)
  //--------------------------------------------------------------------
  {
    super(doc, ca);
  }
  //--------------------------------------------------------------------
  public static Collection<DagVariable> getSelectedDagVariable(Document doc)
  //--------------------------------------------------------------------
  {
    // A set, so a variable reached through several selected graphics is listed only once.
    Set<DagVariable> lst = new HashSet<DagVariable>();
    List<ToolGraph> selGraphList = doc.getGraphicManager().getSelectedGraphs();
    for (ToolGraph selGraph : selGraphList)
    {
      appendDagVar(lst, selGraph);
    }
    return lst;
  }
  
  //--------------------------------------------------------------------
  private static void appendDagVar(Set<DagVariable> lst, ToolGraph tg)
  //--------------------------------------------------------------------
  {
    // Glued groups are flattened by recursing into each glued member.
    if (tg instanceof ToolGlue)
    {
      List<ToolGraph> tgsInGlue = ((ToolGlue) tg).getGluedList();
      for (ToolGraph tgInGlue : tgsInGlue)
      {
        appendDagVar(lst, tgInGlue);
      }
    }
    else if (tg instanceof ToolReport)
    {
      // A report stands for its source graphic, so the source is examined instead.
      appendDagVar(lst, ((ToolReport) tg).getSource());
    }
    else
    {
	    // Any other graphic is mapped to its logical through its document's mediator; only
	    // DagVariables are kept.
	    Logical selLog = tg.getParentDoc().getMediator().getLogical(tg);
      if (selLog instanceof DagVariable)
      {
        lst.add((DagVariable) selLog);
      }
    }
  }


  //--------------------------------------------------------------------
  @Override
  protected String[] getOptionsKeys()
  //--------------------------------------------------------------------
  {
		return new String[] { "Aralia", "Bool" };
	}
  //--------------------------------------------------------------------
  private static BoxAraliaData _dlg = null;
  /**
   * Refresh code recorded when the shared static _dlg was last built; needRefresh compares against
   * it, so one dialog serves every instance.
   */
  private static int _codeRefresh = -1;

  //--------------------------------------------------------------------
  @Override
  protected BoxAraliaData getDlg()
  //--------------------------------------------------------------------
  {
    // Rebuilds the shared dialog when the application reports it stale for the recorded code, then
    // stores the current code.
    if (_doc.getAppl().needRefresh(_dlg, _codeRefresh))
    {
      _dlg = new BoxAraliaData(_doc.getAppl().getFrame());
      _codeRefresh = _doc.getAppl().getCodeRefresh();
    }
    return _dlg;
  }
  
  //--------------------------------------------------------------------
  @Override
  protected void toDlg(BoxDialogEX box)
  //--------------------------------------------------------------------
  {
    BoxAraliaData dlg = (BoxAraliaData) box;
    // A clone is handed over, so the dialog edits an object separate from _oldOptions.
    dlg.optAralia =_oldOptions.clone();
    dlg.selLogList  = new ArrayList<DagVariable>(getSelectedDagVariable(_doc));
    DataManager mng = _doc.getLogicalManager();
    dlg.mng = mng;
    // The cast requires the document's logical manager to be a BooleanManager; any other manager
    // raises ClassCastException.
    dlg.targetList = ((BooleanManager) mng).getComputeHelper().getTargets();
    // Product mode is offered only when at least one logical of data type 52 or 500 exists.
    dlg.displayProductMode = (mng.size(52) > 0)
        || (mng.size(500) > 0);
  }
  
  //--------------------------------------------------------------------
  @Override
  protected void fromDlg(BoxDialogEX box)
  //--------------------------------------------------------------------
  {
    BoxAraliaData dlg = (BoxAraliaData) box;
    // The dialog's options object becomes the new options as is, without a further copy.
    _newOptions = dlg.optAralia;
  }
 
}
