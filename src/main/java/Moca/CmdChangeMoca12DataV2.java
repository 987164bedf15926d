package Moca;

import Computation.Case.CaseAnalysis;
import Computation.CmdEditCAParams;

import Cvt.Appl;
import Cvt.Document;

import Util.BoxDialog.BoxDialogEX;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Edition des parametres du calcul Moca (groupe d'options "Moca") du document ou d'un cas de
 * calcul, dans la boite {@link Moca12DataBoxV2}. La commande est annulable.
 */
public class CmdChangeMoca12DataV2 extends CmdEditCAParams
{
  /** Boite partagee, reconstruite quand la fenetre parente ou la langue change */
  private static Moca12DataBoxV2 __dlg = null;
  private static int __codeRefresh = -1;
  private static Window __parent = null;

  /** Edition des options du document */
  public CmdChangeMoca12DataV2(Document doc)
  {
    super(doc);
  }

  /** Edition des options d'un cas de calcul */
  public CmdChangeMoca12DataV2(Document doc, CaseAnalysis ca)
  {
    super(doc, ca);
  }

  @Override
  protected String[] getOptionsKeys()
  {
    // Only the "Moca" option group is edited.
    return new String[] { "Moca" };
  }

  /** @return une nouvelle boite de parametres (a redefinir pour une boite specialisee) */
  protected Moca12DataBoxV2 createDlg(Window parent)
  {
    if (parent instanceof JDialog)
      return new Moca12DataBoxV2((JDialog)parent);
    // A dialog parent is used as is. Any other parent that is not a frame, null included, falls
    // back to the application frame.
    return new Moca12DataBoxV2((parent instanceof JFrame) ? (JFrame)parent : Appl.getAppl().getFrame());
  }

  @Override
  protected BoxDialogEX getDlg()
  {
    Appl appl = _doc.getAppl();
    Window parent = appl.getCurrentModal();
    // The shared box is rebuilt when none exists yet, when the refresh code or the modal parent
    // has changed, or when a subclass asks for another box class. Otherwise the same box is
    // reused.
    if (__dlg == null || __codeRefresh != appl.getCodeRefresh() || __parent != parent || __dlg.getClass() != getDlgClass())
    {
      __dlg = createDlg(parent);
      __codeRefresh = appl.getCodeRefresh();
      __parent = parent;
    }
    return __dlg;
  }

  /** @return la classe de la boite creee par {@link #createDlg(Window)} */
  protected Class<? extends Moca12DataBoxV2> getDlgClass()
  {
    return Moca12DataBoxV2.class;
  }

  @Override
  protected void toDlg(BoxDialogEX box)
  {
    Moca12DataBoxV2 dlg = (Moca12DataBoxV2)box;
    // The box edits a clone, so leaving it without confirming keeps the old options untouched.
    dlg._options = _oldOptions.clone();
    dlg.setDoc(_doc);
  }

  @Override
  protected void fromDlg(BoxDialogEX box)
  {
    // The box's own options object becomes the new options, not a copy of it.
    _newOptions = ((Moca12DataBoxV2)box)._options;
  }

  public String getXMLID()
  {
    return "Moca.CmdChangeMoca12DataV2";
  }
}
