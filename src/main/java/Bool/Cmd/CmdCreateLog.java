/*
 * Base for commands that create one logical. Subclasses such as CmdCreateCCF set _log and record
 * their sub-commands in _cmds during firstdo, and undo and redo replay that array. It also offers
 * two helpers. The first is an interactive loop that gets a valid, unused name for a data type.
 * The second sets a logical's name and ID, taking the ID from the name when the name follows the
 * logical's base-name form.
 */
package Bool.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.Window;

//##################################################
public abstract class CmdCreateLog extends Command
//##################################################
{
  protected final CmdArray _cmds;
  protected Logical _log;

  /**
   * Specify if the name of the created logical must be asking to the user.
   */
  protected boolean _askForNewName;

  //---------------------------------------------------------------------------
  public CmdCreateLog(Document doc)
  //---------------------------------------------------------------------------
  {
    super(doc);
    _cmds = new CmdArray(doc);
    _log = null;
  }

  //---------------------------------------------------------------------------
  public final void setAskNewName(boolean ask)
  //---------------------------------------------------------------------------
  {
    _askForNewName = ask;
  }

  //---------------------------------------------------------------------------
  public final Logical getLogical()
  //---------------------------------------------------------------------------
  {
    // Null until a subclass's firstdo assigns it.
    return _log;
  }

  //---------------------------------------------------------------------------
    @Override
  public  void undo()
  //---------------------------------------------------------------------------
  {
    _cmds.undo();
  }
  //---------------------------------------------------------------------------
    @Override
  public void redo()
  //---------------------------------------------------------------------------
  {
    _cmds.redo();
  }

  //---------------------------------------------------------------------------
    @Override
  public final boolean isUndoable()	{  return true;}


  //------------------------------------------------------------------------
  protected String getUserName(int dataType, String name)
  //------------------------------------------------------------------------
  {
    DataManager mng = _doc.getLogicalManager();
    Window parent = Appl.getAppl().getCurrentWindowFocusOwner();
    // Starts from a name the manager proposes for this data type, shown as the dialog's default
    // text.
    String newName = mng.getNewName(name, dataType);
    // Loops until the user enters a name that passes verifyName and matches no logical of this
    // type, or until the user cancels.
    while (true)
    {
      newName = CvtOptionPane.showInputDialog(getView(),
          ResCvt.getString("DLG_DUPLICATE_ENTER_NEW_NAME"), newName);
      // Cancel returns null, so callers must handle a missing name.
      if (newName == null)	{ return null; }
      if (!mng.verifyName(dataType, newName))	{
        CvtOptionPane.showMessageDialog(parent, ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
        // An invalid name reopens the prompt with the rejected text as the default, since newName
        // still holds it.
        continue; }
      Logical var = mng.findByNamespace(dataType, newName);
      if (var == null)				{ return newName; }
      // A duplicate name likewise loops back with the duplicate shown as the default.
      CvtOptionPane.showMessageDialog(parent,  ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
    }
  }

  //------------------------------------------------------------------------
  protected void updateIdentification(Logical log, long id, String name)
  //------------------------------------------------------------------------
  {
    log.setProperty("Name", name);
    CvtLong ID = (CvtLong) log.getProperty("ID");
    CvtLong IDTest = new CvtLong(-1L);
    // If isBaseName accepts the name, it fills IDTest and that ID replaces the id argument;
    // otherwise id is used and the automatic name is refreshed.
    if (log.isBaseName(name, IDTest))	{ ID.setValue(IDTest.Long()); }
    else
    {
      ID.setValue(id);
      log.updateAutoname();
    }
  }

}
