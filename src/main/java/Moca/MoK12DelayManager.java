package Moca;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

/**
 * Lois de delai des transitions Petri12 ("Delay12") : temps entre la validation d'une transition
 * et son tir.
 * <table summary="lois">
 * <tr><th>id</th><th>loi (export)</th><th>parametres (id)</th></tr>
 * <tr><td>0</td><td>Dirac (drc)</td><td>delai (0)</td></tr>
 * <tr><td>1</td><td>uniforme (unif)</td><td>min (1), max (2)</td></tr>
 * <tr><td>2</td><td>triangulaire (tri)</td><td>min (1), mode (3), max (2)</td></tr>
 * <tr><td>3</td><td>Weibull (wbl)</td><td>eta (4), beta (5), gamma (6)</td></tr>
 * <tr><td>4</td><td>log-normale (nlog)</td><td>moyenne (7), facteur d'erreur (9)</td></tr>
 * <tr><td>5</td><td>exponentielle (exp)</td><td>lambda (8)</td></tr>
 * <tr><td>6</td><td>normale (norm)</td><td>moyenne (10), ecart type (11)</td></tr>
 * <tr><td>7</td><td>infinie (inf)</td><td></td></tr>
 * <tr><td>20</td><td>repartition empirique (emp)</td><td>tableau temps / fonction de repartition (22)</td></tr>
 * <tr><td>21</td><td>taux de defaillance (hzr)</td><td>tableau temps / taux (23)</td></tr>
 * <tr><td>22</td><td>taux de defaillance avance (hzra)</td><td>coefficient (48), ordre (49), jusqu'a (50), tableau (51)</td></tr>
 * </table>
 */
public class MoK12DelayManager extends MoK12Manager
{
  /** Identifiant du gestionnaire */
  public static final String ID = "Delay12";

  public MoK12DelayManager()
  {
    // The exponential law is the default.
    super(ID, LAW_EXPONENTIAL);
    defineDelayLaws(true);
  }

  /**
   * Controle des lois exponentielles de taux nul (la transition ne tire jamais) : un
   * avertissement est ajoute a {@code msgs}.
   *
   * @return true (un taux nul n'est qu'un avertissement)
   */
  public static boolean isCorrectLambda(Law law, Logical log, GRIFMessages msgs, EvaluateHelper evaluateHelper)
  {
    // Other laws, or no law at all, pass without a check.
    if (law == null || law.getID() != LAW_EXPONENTIAL)
      return true;
    Param lambda = law.getParamWithID(PARAM_LAMBDA);
    if (lambda == null)
      return true;
    // Exact comparison, so only a rate equal to zero warns (-0.0 included). A tiny positive rate
    // does not.
    if (lambda.getDoubleValue(evaluateHelper) == 0.0)
      GRIFMessageLog.addLogicalWarning(msgs, log, ResMoca.getString("VERIFY_LAMBDA_NULL"));
    // Always true, so a zero rate never blocks the check.
    return true;
  }
}
