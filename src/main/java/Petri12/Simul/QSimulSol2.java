package Petri12.Simul;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Moca.Moca12ManagerEx;
import Moca.MocaOptions;

import Petri.Doc.PLogPlace;

import Petri12.Res.ResPetri12;

import Util.Bean.CvtPair;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Choix de la place de sortie avant le tir d'une transition a loi de tir "sol" (loi 40 : une seule
 * sortie, l'arc k avec la probabilite w_k / somme des poids) pendant la simulation interactive.
 * Le choix est rendu sous la forme du tirage u donne au moteur : le milieu de l'intervalle
 * [C_k-1, C_k) des probabilites cumulees de la place choisie, dans l'ordre des arcs de sortie.
 */
public class QSimulSol2
{
  private static final QSimulSol2 __instance = new QSimulSol2();

  protected QSimulSol2()
  {
  }

  public static QSimulSol2 getInstance()
  {
    return __instance;
  }

  /** @return l'evaluateur des valeurs courantes (simulation en cours) ou initiales */
  static EvaluateHelper getEvaluator(Document doc)
  {
    // Current simulation values are used when the manager provides them.
    if (doc.getLogicalManager() instanceof Moca12ManagerEx)
    {
      EvaluateHelper sim = ((Moca12ManagerEx)doc.getLogicalManager()).getEvaluateSimulationHelper();
      if (sim != null)
        return sim;
    }
    return doc.getLogicalManager().getEvaluateHelper();
  }

  /**
   * Probabilites des places de sortie de la transition, dans l'ordre de ses arcs de sortie.
   *
   * @return pour chaque place, l'intervalle [debut, fin) de ses probabilites cumulees
   */
  public static LinkedHashMap<LogNode, CvtPair<Double, Double>> getProba(Document doc, Logical tr)
  {
    LinkedHashMap<LogNode, CvtPair<Double, Double>> result = new LinkedHashMap<LogNode, CvtPair<Double, Double>>();
    if (!(tr instanceof LogNode))
      return result;
    EvaluateHelper evaluator = getEvaluator(doc);
    List<LogNode> places = new ArrayList<LogNode>();
    List<Double> weights = new ArrayList<Double>();
    double sum = 0;
    for (LogLink link : ((LogNode)tr).getOutLinks())
    {
      LogNode dest = link.getDest();
      // Only arcs leading to places take part.
      if (!(dest instanceof PLogPlace))
        continue;
      // The weight is 1 without a "Weight" formula or an evaluator. An evaluation error is logged
      // and also keeps 1.
      double w = 1;
      FormatLogicals fl = link.getFLProperty("Weight");
      if (fl != null && evaluator != null)
      {
        try
        {
          w = evaluator.evaluate(fl);
        }
        catch (GrifException e)
        {
          Loggeur.log(Loggeur.WARNING, e.getMessage());
        }
      }
      // A NaN or negative weight becomes 0. The place stays listed, with an empty interval.
      if (Double.isNaN(w) || w < 0)
        w = 0;
      places.add(dest);
      weights.add(Double.valueOf(w));
      sum += w;
    }
    double cumul = 0;
    for (int i = 0; i < places.size(); i++)
    {
      double w = weights.get(i).doubleValue();
      // For example, weights 1 and 3 give [0, 0.25) and [0.25, 1). If all weights are 0, the
      // places share equally: three places get thirds.
      double start = (sum > 0) ? cumul / sum : (double)i / places.size();
      cumul += w;
      double end = (sum > 0) ? cumul / sum : (double)(i + 1) / places.size();
      // When two arcs lead to one place, only the first arc's interval is kept, but every arc's
      // weight is in the sum.
      if (result.get(places.get(i)) == null)
        result.put(places.get(i), new CvtPair<Double, Double>(Double.valueOf(start), Double.valueOf(end)));
    }
    return result;
  }

  /**
   * Demande (ou lit dans les choix predefinis) la place de sortie.
   *
   * @return le tirage u a donner au moteur, -1 si l'utilisateur annule, -2 pour un tirage par le
   *         moteur
   */
  public double getChoice(Document doc, Logical tr, MocaOptions.PrepareFireSol opt)
  {
    LinkedHashMap<LogNode, CvtPair<Double, Double>> probas = getProba(doc, tr);
    // A transition with no output place is left to the engine.
    if (probas.isEmpty())
      return -2.0;
    if (opt == MocaOptions.PrepareFireSol.AUTO)
      return -2.0;
    if (opt == MocaOptions.PrepareFireSol.PREDEFINED)
    {
      FormatLogicals fl = tr.getFLProperty("@TmpSolPlacePredef");
      // "-2" or no predefined value hands the draw to the engine. "-1" asks the user. Any other
      // code uses its place, if that place has a non-empty interval, and otherwise asks.
      String code = (fl == null) ? "-2" : fl.getFormatedText();
      if ("-2".equals(code))
        return -2.0;
      if (!"-1".equals(code))
      {
        Logical pl = (fl == null) ? null : fl.getFirstLogical();
        CvtPair<Double, Double> interval = (pl == null) ? null : probas.get(pl);
        if (interval != null && interval.getE2() > interval.getE1())
          return middle(interval);
      }
    }
    return askUser(tr, probas);
  }

  private static double middle(CvtPair<Double, Double> interval)
  {
    return (interval.getE1().doubleValue() + interval.getE2().doubleValue()) / 2;
  }

  /** Demande la place a l'utilisateur */
  protected double askUser(Logical tr, LinkedHashMap<LogNode, CvtPair<Double, Double>> probas)
  {
    List<LogNode> places = new ArrayList<LogNode>();
    List<String> labels = new ArrayList<String>();
    for (Map.Entry<LogNode, CvtPair<Double, Double>> e : probas.entrySet())
    {
      // Places with zero probability are not offered. If none is left, the engine draws.
      double p = e.getValue().getE2() - e.getValue().getE1();
      if (p <= 0)
        continue;
      places.add(e.getKey());
      // Rounded to four decimals, for example 0.333333 gives 0.3333.
      labels.add(e.getKey().getUserUnderstandableName() + " (p = " + (Math.round(p * 10000) / 10000.0) + ")");
    }
    if (places.isEmpty())
      return -2.0;
    Object res = CvtOptionPane.showInputDialog(Appl.getAppl().getCurrentModal(),
        ResPetri12.msgFormat("SIMUL_SOL2_QUESTION", tr.getUserUnderstandableName()), ResPetri12.getString("SIMUL_SOL_TITLE"),
        JOptionPane.QUESTION_MESSAGE, null, labels.toArray(), labels.get(0));
    if (res == null)
      return -1.0;
    // Identical labels resolve to the first place that has that label.
    int idx = labels.indexOf(res);
    if (idx < 0)
      return -1.0;
    return middle(probas.get(places.get(idx)));
  }
}
