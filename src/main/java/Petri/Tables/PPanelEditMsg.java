/*
 * Provides the message editing panel: a table driven by PModelTableMsg, with boolean cells colored
 * and an add action that asks for a numeric message identifier. The add action proposes one more
 * than the last identifier in id space 100. It loops until the entry is a number not already used
 * there. It then creates a PLogMsg through a CmdLogDataAdd that is applied at once and recorded
 * for undo.
 */
package Petri.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petri.Doc.PLogMsg;
import Petri.Doc.PNetManager;
import Petri.PAppl;
import Petri.Res.ResPetri;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Editeur de messages
public class PPanelEditMsg extends PanelEditLogWithUsers
{
 // Colorie les booleens
 class MsgTableCellRenderer extends DefaultTableCellRenderer
 {
  public Component getTableCellRendererComponent(JTable table, Object value, 
   boolean isSelected, boolean hasFocus, int row, int column)
  {
   super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
   // True values are drawn in blue and false ones in red.
   if (value instanceof CvtBool) setForeground(((CvtBool)value).Bool()?Color.blue:Color.red);
   return this;
  }
 }
//---------------------------------------------------------------------
 // Initialisation
 public PPanelEditMsg(PAppl appl) { super(appl,true,false); }

 // Creation du modele
 protected void createModelLog() { m_modelLog = new PModelTableMsg(m_appl); }

 // Installe le rendu des booleens
 public void doCreate()
 {
  super.doCreate();

  // Applies to every column whose class is CvtBool.
  getTable().setDefaultRenderer(CvtBool.class,new MsgTableCellRenderer());
 }

 // Creation d'un message
 protected GrifAbstractAction createAddAction()
 {
  return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
  {
   public void actionPerformed(ActionEvent e)
   {
    // Nothing is added while no document is open.
    if (m_appl.getDocument() == null) return;

    DataManager mng=getManager();      
    // E.g. if the last id is 7, the first prompt proposes 8.
    long id=((PNetManager)mng).getLastID(100)+1;  // Force un nouvel id
    Logical log=null;
    boolean retry;
    do
    {
     retry=false;
     // Saisie de l'identifiant du message
     String name=CvtOptionPane.showInputDialog(PPanelEditMsg.this,
      ResPetri.getString("DLG_MSG_NUMBER"),Long.toString(id));
     // Cancelling or leaving the field empty ends without adding anything.
     if ((name==null)||(name.length()==0)) return;

     try { id=Long.parseLong(name); } // Controle la validite de la saisie
     catch (NumberFormatException exc)
     {
      CvtOptionPane.showMessageDialog(PPanelEditMsg.this,
       ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR"));
      // The continue jumps to the loop condition, which retry keeps true; id still holds the last
      // valid number, so the prompt offers it again.
      retry=true;
      continue;
     }

     // Verifie que l'id est non utilise
     if ((log=mng.findByIdspace(100,new CvtLong(id)))!=null)
      CvtOptionPane.showMessageDialog(PPanelEditMsg.this,
       ResPetri.getString("VERIFY_PLACE_ID_ALREADY_EXIST"));
    } while (retry||(log!=null));
    
    // Reached only with a numeric id that is not yet used; after a duplicate, the next prompt had
    // offered that same id.
    log=new PLogMsg(id,false);
    Document doc=m_appl.getDocument();
    CmdLogDataAdd cmd=new CmdLogDataAdd(doc,mng,log);
    // firstdo applies the addition now, and addCommandUndo then makes it undoable.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
   }
  };
 }
//---------------------------------------------------------------------
}
