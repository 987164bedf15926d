package Petri.Doc;

import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

/**
 * Aspects of the Petri net dialog boxes and menu which can be modified.
 *
 */
public class PDocAction extends DocumentAction
{
  /**
   * Construction of a set of contextual actions.
   */
  public PDocAction(Document document)
  {
    super(document);
  }
  
 
  /**
   * Updates the enabled commands of the menu BAR.
   */
  public void modifEnabledCommand()
  {
    // Editing commands are enabled before the base update so that, in create mode, the base class
    // can still disable some of them.
    boolean create = getAppl().getCurrentMode().isCreateMode();
    // if create mode
    if (create)
    {
      getAppl().setEnabledCommand("undo", true);
      getAppl().setEnabledCommand("redo", true);
      getAppl().setEnabledCommand("copy", true);
      getAppl().setEnabledCommand("cut", true);
      getAppl().setEnabledCommand("paste", true);
      getAppl().setEnabledCommand("pasteAndRenum", true);
      getAppl().setEnabledCommand("remove", true);
      getAppl().setEnabledCommand("findReplace", true);
      getAppl().setEnabledCommand("globalAction", true);
      getAppl().setEnabledCommand("selectAction", true);
      getAppl().setEnabledCommand("reverseLink", true);
      getAppl().setEnabledCommand("selectAll", true);
      getAppl().setEnabledCommand("connexSelect", true);
      getAppl().setEnabledCommand("property", true);
    }

    // The base update sits between the two blocks. Outside create mode, the block below overrides
    // whatever it enables.
    super.modifEnabledCommand();

    // calculates the number of selected elements
    Page pg = getGraphicManager().getCurrentPage();
    // Every graphic on the page must be a ToolGraph, or the cast below fails.
    int nbrSelect = 0;
    ToolGraph graph = null;
    for (int i = 0; i < pg.size(); i++)
    {
      graph = pg.graphAt(i);
      if (graph.isSelected()) nbrSelect++;
    }
    getAppl().setEnabledCommand("save", create);
    getAppl().setEnabledCommand("saveAs", create);
    // Select All is enabled only while something is unselected. With 3 of 3 graphics selected, or
    // on an empty page (0 == 0), it is disabled.
    getAppl().setEnabledCommand("selectAll", ((nbrSelect) != pg.size()) && create);
    // This is forced back to false below when not in create mode.
    getAppl().setEnabledCommand("findReplace", (nbrSelect >= 1));

    // if not create mode
    if (!create)
    {
      getAppl().setEnabledCommand("undo", false);
      getAppl().setEnabledCommand("redo", false);
      getAppl().setEnabledCommand("copy", false);
      getAppl().setEnabledCommand("cut", false);
      getAppl().setEnabledCommand("paste", false);
      getAppl().setEnabledCommand("pasteAndRenum", false);
      getAppl().setEnabledCommand("remove", false);
      getAppl().setEnabledCommand("findReplace", false);
      getAppl().setEnabledCommand("globalAction", false);
      getAppl().setEnabledCommand("selectAction", false);
      getAppl().setEnabledCommand("reverseLink", false);
      getAppl().setEnabledCommand("selectAll", false);
      getAppl().setEnabledCommand("connexSelect", false);
      getAppl().setEnabledCommand("property", false);
    }
    boolean simul = getAppl().getCurrentMode().isMode(getDoc(), "simul"); // true while simulating
    // A new simulation cannot be started while one is running.
    getAppl().setEnabledCommand("simulStart", !simul);
  }
 
  /**
   * Save the current document - SELECT ONE COMMAND
   */
  public boolean selectedSave()
  {
    // Outside create mode this returns false without calling the base save.
    if (!getAppl().getCurrentMode().isCreateMode()) return false;
    return super.selectedSave();
  }
 
  /**
   * Save As of the current Document - SELECT ONE COMMAND
   */
  public boolean selectedSaveAs()
  {
    if (!getAppl().getCurrentMode().isCreateMode()) return false; 
    return  super.selectedSaveAs();
  }
}
