package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCleanUnused;
import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * "Purge vers Flex" : simplifie le reseau avant son import dans Flex. Les variables qui ne
 * changent pas pendant la simulation deviennent des constantes, les donnees inutilisees sont
 * supprimees, puis les priorites des superviseurs sont optimisees. Le tout s'annule en une fois.
 */
public class QCmdPurgeForFlex extends Command
{
  private final CmdArray _cmds;

  public QCmdPurgeForFlex(Document doc)
  {
    super(doc);
    _cmds = new CmdArray(doc);
  }

  @Override
  public void firstdo()
  {
    // Each step runs on the result of the previous one, so priorities are optimized on the
    // converted and cleaned net.
    run(new QCmdConvertVarToCst(_doc));
    run(new CmdCleanUnused(_doc, true, _doc.getLogicalManager().getCleanableType()));
    run(new CmdOptimSuperviseur(_doc));
    if (_cmds.sizeOfCmds() == 0)
    {
      withoutEffect = true;
      return;
    }
    _doc.setModified(true);
    refresh();
  }

  private void run(Command cmd)
  {
    cmd.firstdo();
    // Only effective sub-commands are recorded, and undo and redo replay only those.
    if (!cmd.noEffect())
      _cmds.add(cmd);
  }

  @Override
  public void undo()
  {
    _cmds.undo();
    refresh();
  }

  @Override
  public void redo()
  {
    _cmds.redo();
    refresh();
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
