/*
 * Creates a new CCF and attaches the selected logicals to it, filtering them with the CCF filter
 * from CmdAttachCCF.
 */
package Bool.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

import java.util.List;
import java.util.Set;

//##################################################
public class CmdAttachNewCCF extends CmdAttachNewLog
//##################################################
{
  //--------------------------------------------------------------------
  public CmdAttachNewCCF (Document doc, List objs)
  //--------------------------------------------------------------------
  {
    super(doc, objs);
  }
  //--------------------------------------------------------------------
  @Override
  protected CmdCreateLog createCmdLog()
  //--------------------------------------------------------------------
  {
    CmdCreateCCF cmdCreate = new CmdCreateCCF(_doc);
    // Impacted changes are switched off for the creation step; CmdCreateCCF passes this flag on to
    // its CCF edit command.
    cmdCreate.setAllowImpactedChange(false);
    // Creation runs here because CmdAttachNewLog.firstdo reads noEffect and getLogical from the
    // returned command straight away.
    cmdCreate.firstdo();
    return cmdCreate;
  }
 
  //--------------------------------------------------------------------
  @Override
  public Set<Logical> filterSelection(List<Logical> logs)
  //--------------------------------------------------------------------
  {
    return CmdAttachCCF.filterSelectionStatic(logs);
  }

}
