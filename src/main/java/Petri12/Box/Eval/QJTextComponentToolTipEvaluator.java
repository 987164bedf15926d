package Petri12.Box.Eval;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Util.Swing.textComponent.JTextComponentToolTipEvaluator;

import Moca.Moca12ManagerEx;

/**
 * Bulles d'aide des zones de saisie du code Moca : pendant une simulation interactive, les
 * expressions sont evaluees avec les valeurs courantes de la simulation.
 */
public class QJTextComponentToolTipEvaluator extends JTextComponentToolTipEvaluator
{
  public QJTextComponentToolTipEvaluator()
  {
    super();
  }

  @Override
  protected EvaluateHelper getEvaluateHelper(DataManager mng)
  {
    // The simulation values are used only for a Moca manager with a document and application, in
    // simulation mode.
    if (mng instanceof Moca12ManagerEx && mng.getDoc() != null && mng.getDoc().getAppl() != null
        && mng.getDoc().getAppl().getCurrentMode().isMode(mng.getDoc(), "simul"))
    {
      EvaluateHelper simul = ((Moca12ManagerEx)mng).getEvaluateSimulationHelper();
      // Without a simulation helper the default evaluation is used.
      if (simul != null)
        return simul;
    }
    return super.getEvaluateHelper(mng);
  }
}
