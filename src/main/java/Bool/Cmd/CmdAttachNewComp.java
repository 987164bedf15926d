/*
 * Creates a new system component and attaches the selected logicals to it, filtering them as
 * CmdAttachComp does.
 */
package Bool.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

import java.util.List;
import java.util.Set;

//##################################################
public class CmdAttachNewComp extends CmdAttachNewLog 
//##################################################
{
  //--------------------------------------------------------------------
  public CmdAttachNewComp (Document doc, List objs)
  //--------------------------------------------------------------------
  {
    super(doc, objs);
  }
  //--------------------------------------------------------------------
  @Override
  protected CmdCreateLog createCmdLog()
  //--------------------------------------------------------------------
  {
    CmdCreateSysComp cmdCreate = new CmdCreateSysComp(getDoc());
    // The name flag has to be set before firstdo runs, because the creation command reads it
    // during creation.
    cmdCreate.setAskNewName(true);
    // Runs before returning, since the caller checks noEffect and getLogical on the result right
    // away.
    cmdCreate.firstdo();
    return cmdCreate;
  }
 
  //--------------------------------------------------------------------
  @Override
  public Set<Logical> filterSelection (List<Logical> logs)
  //--------------------------------------------------------------------
  {
    return CmdAttachComp.filterSelectionStatic(logs);
  }

}
