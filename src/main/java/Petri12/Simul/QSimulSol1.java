package Petri12.Simul;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.Logical;

import Petri12.Res.ResPetri12;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import javax.swing.JOptionPane;

/**
 * Choix de l'utilisateur avant le tir d'une transition a loi de tir "prob" (loi 1 : les sorties
 * sont produites avec la probabilite p) pendant la simulation interactive : produire les sorties
 * (succes) ou non (echec). Le choix est rendu sous la forme du tirage u donne au moteur (sorties
 * si u &lt; p).
 */
public class QSimulSol1
{
  private static final QSimulSol1 __instance = new QSimulSol1();

  protected QSimulSol1()
  {
  }

  public static QSimulSol1 getInstance()
  {
    return __instance;
  }

  /** @return la probabilite p de la loi de tir de la transition (NaN si elle n'est pas evaluable) */
  public static double getProba(Document doc, Logical tr)
  {
    // A missing law or one without parameters gives NaN.
    Law fire = tr.getLawProperty("Fire");
    if (fire == null || fire.getNbrParam() < 1)
      return Double.NaN;
    try
    {
      // The evaluator of current values is tried first on the parameter text. The parameter's own
      // value is the fallback.
      return QSimulSol2.getEvaluator(doc).evaluate(fire.getParamAt(0).toString());
    }
    catch (GrifException | RuntimeException e)
    {
      try
      {
        return fire.getParamAt(0).getDoubleValue(doc.getLogicalManager().getEvaluateHelper());
      }
      catch (RuntimeException e2)
      {
        Loggeur.log(e2);
        return Double.NaN;
      }
    }
  }

  /**
   * Demande le resultat du tir.
   *
   * @return le tirage u (dans [0, 1]) a donner au moteur, ou -1 si l'utilisateur annule
   */
  public double getChoice(Document doc, Logical tr)
  {
    double p = getProba(doc, tr);
    if (Double.isNaN(p))
      p = 0.5;
    p = Math.max(0, Math.min(1, p));
    String[] choices = { ResPetri12.getString("SIMUL_SOL1_SUCCESS"), ResPetri12.getString("SIMUL_SOL1_FAILURE") };
    String msg = ResPetri12.msgFormat("SIMUL_SOL1_QUESTION", tr.getUserUnderstandableName(), String.valueOf(p));
    int res = CvtOptionPane.showOptionDialog(Appl.getAppl().getCurrentModal(), msg, ResPetri12.getString("SIMUL_SOL_TITLE"),
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
    // Success gives the middle of [0, p) and failure the middle of [p, 1]. For example, p = 0.3
    // gives 0.15 or 0.65. At p = 0 success gives 0, and at p = 1 failure gives 1.
    if (res == 0)
      return (p > 0) ? p / 2 : 0;
    if (res == 1)
      return (p < 1) ? (1 + p) / 2 : 1;
    // Cancel or closing the dialog.
    return -1.0;
  }
}
