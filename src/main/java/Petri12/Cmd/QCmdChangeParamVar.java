package Petri12.Cmd;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.LogVar;

import Util.Logging.Loggeur;

/**
 * Change le type d'un parametre : une constante devient une variable (ou l'inverse). Le nouveau
 * parametre est ajoute au gestionnaire, les utilisateurs de l'ancien passent au nouveau, l'ancien
 * est supprime, puis le nouveau prend le nom de l'ancien.
 */
public class QCmdChangeParamVar extends Command
{
  private final DataManager _mng;
  private final int _oldType;
  private final int _newType;
  private final LogVar _oldLog;
  private final LogVar _newLog;
  private String _oldName;
  private String _tmpName;

  /**
   * @param doc le document
   * @param mng le gestionnaire des donnees
   * @param oldType le type de donnee de l'ancien parametre
   * @param newType le type de donnee du nouveau parametre
   * @param oldLog l'ancien parametre
   * @param newLog le nouveau parametre (pas encore dans le gestionnaire)
   */
  public QCmdChangeParamVar(Document doc, DataManager mng, int oldType, int newType, LogVar oldLog, LogVar newLog)
  {
    super(doc);
    _mng = mng;
    _oldType = oldType;
    _newType = newType;
    _oldLog = oldLog;
    _newLog = newLog;
  }

  public int getOldType()
  {
    return _oldType;
  }

  public int getNewType()
  {
    return _newType;
  }

  @Override
  public void firstdo()
  {
    // If either parameter is missing, nothing is done.
    if (_oldLog == null || _newLog == null)
    {
      withoutEffect = true;
      return;
    }
    // The old name is kept for the final rename. The new parameter's provisional name is kept so
    // undo can give it back.
    _oldName = (String)_oldLog.getProperty("Name");
    _tmpName = (String)_newLog.getProperty("Name");
    // Observed and Desc carry over to the new parameter.
    _newLog.setProperty("Observed", _oldLog.getProperty("Observed"));
    _newLog.setProperty("Desc", _oldLog.getProperty("Desc"));
    if (!replace(_oldLog, _newLog, _oldName))
      withoutEffect = true;
  }

  /**
   * Remplace src par dest : ajout de dest, transfert des utilisateurs, suppression de src, puis
   * dest prend le nom donne.
   */
  private boolean replace(LogVar src, LogVar dest, String name)
  {
    // The destination is added before users move to it. The source is deleted only once its users
    // have left.
    CmdLogDataAdd add = new CmdLogDataAdd(_doc, _mng, dest);
    add.firstdo();
    if (add.noEffect())
    {
      Loggeur.log(Loggeur.SEVERE, "impossible d'ajouter " + dest.getExport());
      return false;
    }
    src.fireUsersMove(dest);
    CmdLogDataDel del = new CmdLogDataDel(_doc, _mng, src);
    del.firstdo();
    if (del.noEffect())
    {
      Loggeur.log(Loggeur.SEVERE, "impossible de supprimer " + src.getExport());
      // If deletion fails, users move back and the addition is undone, restoring the previous
      // state.
      dest.fireUsersMove(src);
      add.undo();
      return false;
    }
    // Renaming only after the source is deleted means the name is never held by both at once.
    rename(dest, name);
    _doc.setModified(true);
    return true;
  }

  private void rename(LogVar log, String name)
  {
    LogEvent evt = new LogEvent(log, true);
    // The change is bracketed by willBeModified and modified so the manager's listeners see it.
    _mng.willBeModified(evt);
    log.setProperty("Name", name);
    _mng.modified(evt);
  }

  @Override
  public void undo()
  {
    // The new parameter first takes back its provisional name, freeing the old name for the
    // returning parameter. If the swap fails, it takes the old name again.
    rename(_newLog, _tmpName);
    if (!replace(_newLog, _oldLog, _oldName))
      rename(_newLog, _oldName);
    refresh();
  }

  @Override
  public void redo()
  {
    rename(_oldLog, _oldName);
    replace(_oldLog, _newLog, _oldName);
    refresh();
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
