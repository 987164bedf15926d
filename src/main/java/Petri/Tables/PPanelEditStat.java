/*
 * Provides the statistics editing panel, backed by PModelTableStat, whose add action asks for a
 * name and creates a PLogStat. It proposes "Stat" followed by one more than the current count.
 * While the entry fails verifyName or is already taken in the same name space, it asks again with
 * the rejected entry. The new logical is added through a CmdLogDataAdd that is applied at once and
 * recorded for undo.
 */
package Petri.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import Petri.Doc.PLogStat;
import Petri.Doc.PNetManager;
import Petri.Res.ResPetri;

import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;

// Editeur de statistiques
public class PPanelEditStat extends PanelEditLog
{
 //---------------------------------------------------------------------
 // Initialisation
 public PPanelEditStat(Appl appl) { super(appl,true,false); }

 // Creation du modele
 protected void createModelLog() { m_modelLog = new PModelTableStat(m_appl); }

 // Creation d'une statistique
 protected GrifAbstractAction createAddAction()
 {
  GrifAbstractAction add=new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
  {
   public void actionPerformed(ActionEvent e)
   {
    if (m_appl.getDocument() == null) return;
    
    PNetManager mng=(PNetManager)getManager();
    // E.g. with three statistics the first proposal is Stat4; that name may already be taken,
    // which the loop below catches.
    String name="Stat"+(mng.size(106)+1);
    Logical log=null;
    boolean retry;
    do
    {
     retry=false;
     // name is overwritten with each entry, so a rejected name is offered again for correction.
     name=CvtOptionPane.showInputDialog(PPanelEditStat.this,
      ResPetri.getString("DLG_STAT_NAME"),name);
     // Cancelling or an empty entry ends without adding.
     if ((name==null)||(name.length()==0)) return;
 
     if (!mng.verifyName(106,name)) // Controle la validite du nom
     {
      CvtOptionPane.showMessageDialog(PPanelEditStat.this,
       ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
      retry=true;
     }
     else
     {
      // Looked up only for a valid name; a taken name leaves log non-null, which keeps the loop
      // going.
      log=mng.findByNamespace(106,name);
      if (log!=null) // Verifie que le nom est non utilise
       CvtOptionPane.showMessageDialog(PPanelEditStat.this,
        ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
     }
    } while (retry||(log!=null));
    
    // Reached only with a valid name that no statistic uses yet.
    log=new PLogStat(name);
    Document doc=m_appl.getDocument();
    CmdLogDataAdd cmd=new CmdLogDataAdd(doc,mng,log);
    // firstdo applies the addition now, and addCommandUndo then makes it undoable.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
   }
  };
  return add;
 }
//---------------------------------------------------------------------
}
