package Moca.Computation;

import Computation.Ihm.CAResultBox;
import Computation.Case.CaseAnalysis;
import Computation.ComputeDriver;
import Computation.DefaultResultDisplayer;

import Cvt.Document;

import Util.Action.Action;

import java.awt.Window;

/**
 * Affichage des resultats d'un calcul Moca : la boite de resultats du cas calcule, ou celle du cas
 * de destination quand le gestionnaire de calculs l'a deja mis a jour (meme date de calcul).
 */
public class DefaultMocaResultDisplayer extends DefaultResultDisplayer
{
  public DefaultMocaResultDisplayer(Document doc, CaseAnalysis ca, CaseAnalysis defaultDest)
  {
    super(doc, ca, defaultDest);
  }

  public DefaultMocaResultDisplayer()
  {
    super();
  }

  /**
   * Un calcul dont le moteur a echoue en ecrivant ses erreurs (sortie d'erreur de la case) est
   * affiche aussi : la boite de resultats s'ouvre sur ces erreurs.
   */
  @Override
  public boolean isDisplayable(Action action, ComputeDriver.ActionStatus status)
  {
    // Only a failure with errors recorded in the case is treated as finished. Other statuses pass
    // unchanged.
    boolean engineErrors = status == ComputeDriver.ActionStatus.FAILED && getCA().withError();
    return super.isDisplayable(action, engineErrors ? ComputeDriver.ActionStatus.FINISHED : status);
  }

  @Override
  public long showResult(Window parent, Action action)
  {
    // The destination case is shown only when the compute manager has already updated it for this
    // action.
    boolean dest = getCADest() != null && canDisplayCADestFromComputeManager(action);
    CaseAnalysis ca = dest ? getCADest() : getCA();
    CAResultBox box = ca.getResultBox(parent, getDocument());
    box.setType(2);
    // Results are saved to the destination case, which may be null.
    box.setSaveLocation(getCADest());
    box.showOtherButton(action.isFinished());
    box.setLocationRelativeToOthers(CAResultBox.class);
    // Closing without confirming gives -1 and no follow-up action.
    if (!box.DoModal())
      return -1;
    return continueAction(box);
  }
}
