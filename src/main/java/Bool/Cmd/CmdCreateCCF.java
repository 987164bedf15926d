/*
 * Creates a CCF logical with the next free ID, an automatic name and one default factor, adds it
 * to the document, and then runs the CCF edit step. If editing has no effect, the addition is
 * undone and the whole command is flagged as without effect. Otherwise both steps stay in _cmds
 * and every view is refreshed; undo and redo refresh the views as well.
 */
package Bool.Cmd;

import Bool.Doc.LogCCF;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Bean.CvtLong;

//#################################################################################
public class CmdCreateCCF extends CmdCreateLog
//#################################################################################
{
  //--------------------------------------------------------------------------------
  private boolean _allowImpactedChange = true;
  //--------------------------------------------------------------------------------
  public CmdCreateCCF(Document doc)
  {
    super(doc);
  }
  //--------------------------------------------------------------------------------
  public void setAllowImpactedChange(boolean allowImpactedChange)
  //--------------------------------------------------------------------------------
  {
    // Forwarded to the edit command inside firstdo, so it must be set before firstdo runs.
    _allowImpactedChange = allowImpactedChange;
  }

  //--------------------------------------------------------------------------------
  @Override
  public void firstdo()
  //--------------------------------------------------------------------------------
  {
    // creating new LogCCF
    DataManager mng = _doc.getLogicalManager();
    // Example: if the last ID of data type 51 is 4, the new CCF gets ID 5 and the name CCF5.
    long id = mng.getLastID(51) + 1;
    String name = "CCF" + id;
    _log = new LogCCF();
    CvtLong ID = (CvtLong)_log.getProperty("ID");
    ID.setValue(id);
    _log.setProperty("Name", name);
    ((LogCCF)_log).addFactor(2, new FormatLogicals("0.05"));
    CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, _log);
    cmd.firstdo();
    _cmds.add(cmd);
    
    CmdEditCCF cmdEdit = new CmdEditCCF(_doc, (LogCCF) _log);
    cmdEdit.setAllowImpactedChange(_allowImpactedChange);
    cmdEdit.firstdo();
    if (cmdEdit.noEffect()) {
      // Undoes the data addition made above; the edit command itself was never added to _cmds.
      _cmds.undo();
      withoutEffect = true;
      return;
    }
    _cmds.add(cmdEdit);
    
    updateAllView();
  }

  //--------------------------------------------------------------------------------
  @Override
  public void undo()
  //--------------------------------------------------------------------------------
  {
    super.undo();
    updateAllView();
  }

  //--------------------------------------------------------------------------------
  @Override
  public void redo() 
  //--------------------------------------------------------------------------------
  {
    super.redo();
    updateAllView();
  }
}
