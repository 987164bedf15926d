/*
 * Undoable two-step command that creates a new parent logical and then moves the selected logicals
 * under it. Subclasses supply the creation command and the selection filter. firstdo runs the
 * creation step, filters the logicals resolved in the constructor, and builds a format-logical
 * change that sets the new parent's Logicals list. Both sub-commands are kept in _cmds, and undo
 * and redo are delegated to that array.
 */
package Bool.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Cmd.Utils.CommandUtils;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

//##################################################
public abstract class CmdAttachNewLog extends Command 
//##################################################
{
  /**
   * Holds the creation and attachment commands in the order they ran.
   */
  protected CmdArray _cmds;
  /** Les objets dont il faut changer leur parent.*/
  private List<Logical> _logs;
  /**
   * Logical créé.
   */
  private Logical _log;
  //--------------------------------------------------------------------
  public CmdAttachNewLog (Document doc, List objs)
  //--------------------------------------------------------------------
  {
    super(doc);
    _cmds = new CmdArray(doc);
    _logs = new ArrayList<Logical>();
    // Objects are resolved to logicals once, when the command is built, so later selection changes
    // do not alter what gets attached.
    _logs.addAll(CommandUtils.getListLogs(doc, objs));
  }
  
  /**
   * @return le logical créé.
   */
  public final Logical getCreatedLogical()
  {
    return _log;
  }


  //--------------------------------------------------------------------
  @Override
  public final void firstdo()	
  //--------------------------------------------------------------------
  {
    CmdCreateLog cmdCreate = createCmdLog();
    assert cmdCreate != null;
    // If creation had no effect, nothing is added to _cmds and getCreatedLogical keeps returning
    // null.
    if( cmdCreate.noEffect() )	withoutEffect = true;
    else
		{
			_cmds.add(cmdCreate);
			_log = cmdCreate.getLogical();
			assert _log != null;
			Set<Logical> logsSelection = filterSelection(_logs);
			Command cmdMod = createCmdAttach(_log, logsSelection);
			if( cmdMod.noEffect() )
			{			// les parents des objets sont identique, on supprime la element créé
				cmdCreate.undo();
				withoutEffect = true;
			}
			else
			{
				_cmds.add(cmdMod);
			}
		}

  }
  
  // pure
  //--------------------------------------------------------------------
  protected abstract CmdCreateLog createCmdLog();
  
  //--------------------------------------------------------------------
  public abstract Set<Logical> filterSelection(List<Logical> logs);
  //--------------------------------------------------------------------
  

  //--------------------------------------------------------------------
  protected Command createCmdAttach(Logical logParent, Set<Logical> logsSelection)
  //--------------------------------------------------------------------
  {
    // creation du nouveau format de logical
		FormatLogicals newFL = FormatLogicals.createUnAttachedFormatLogicals(new ArrayList<Logical>(logsSelection), logParent);
		// creation du changement de parent.
		CmdLogModifierFormatLogical cmdMod = new CmdLogModifierFormatLogical(_doc, logParent, "Logicals", newFL);
		// The change is applied at once; firstdo then checks noEffect on the returned command to
		// decide whether to keep the new parent.
		cmdMod.firstdo();
		return cmdMod;
  }
  
  
  //--------------------------------------------------------------------
  @Override
  public final void undo()		{ _cmds.undo(); }
  @Override
  public final void redo()		{ _cmds.redo(); }
  @Override
  public final boolean isUndoable()	{  return true;}  
}
