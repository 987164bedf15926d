package Petri12;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaEngineManager;
import Moca.Functions.Moca12FuncRetriever;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

/**
 * Outils de verification des expressions des reseaux de Petri quantitatifs.
 */
public final class QVerifyUtils
{
  private QVerifyUtils()
  {
  }

  /**
   * Valeur d'une expression si elle est constante : un nombre, ou une expression sans donnee
   * variable ni fonction aleatoire (evaluee).
   *
   * @param mng le gestionnaire des donnees
   * @param code l'expression (texte)
   * @return la valeur, ou null si l'expression n'est pas constante ou pas evaluable
   */
  public static Double getCstValueIfPossible(DataManager mng, String code)
  {
    if (code == null)
      return null;
    String txt = code.trim();
    if (txt.isEmpty())
      return null;
    try
    {
      // A plain number is returned without the evaluator.
      return Double.valueOf(Double.parseDouble(txt));
    }
    catch (NumberFormatException e)
    {
      // expression
    }
    // Code holding functions reported by containsVariableFunctions is never treated as constant.
    if (Moca12FuncRetriever.containsVariableFunctions(txt))
      return null;
    EvaluateHelper evaluator = (mng == null) ? null : mng.getEvaluateHelper();
    if (evaluator == null)
      return null;
    // sans reference a une donnee ($n$) l'expression est constante
    if (txt.indexOf('$') < 0)
    {
      try
      {
        return Double.valueOf(evaluator.evaluateWithoutLogicals(txt));
      }
      catch (GrifException | RuntimeException e)
      {
        // les noms non compiles ne sont pas evaluables sans donnees
      }
    }
    FormatLogicals fl = new FormatLogicals(txt);
    // Any referenced data that is not constant makes the result null.
    if (fl.getLogicals() != null && !LogCst.isCstLogicalFormats(fl))
      return null;
    try
    {
      return Double.valueOf(evaluator.evaluate(fl));
    }
    catch (GrifException | RuntimeException e)
    {
      return null;
    }
  }

  /**
   * Verifie une expression d'une donnee : presente (ou vide si permis), sans donnee detachee,
   * et evaluable.
   *
   * @param log la donnee
   * @param mess recoit les erreurs
   * @param opts les options de verification
   * @param fl l'expression
   * @param desc la localisation de l'expression dans les messages
   * @param canBeEmpty true si l'expression peut etre vide
   * @return true si l'expression est correcte
   */
  public static boolean isCorrectExpression(Logical log, GRIFMessages mess, OptionsToolsInterface opts, FormatLogicals fl, String desc,
      boolean canBeEmpty)
  {
    if (!FormatLogicals.isCorrect(log, mess, opts, fl, desc, canBeEmpty, canBeEmpty))
      return false;
    // An empty expression is accepted here because isCorrect has already applied canBeEmpty.
    if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty())
      return true;
    DataManager mng = (log == null || log.getDoc() == null) ? null : log.getDoc().getLogicalManager();
    EvaluateHelper evaluator = (mng == null) ? null : mng.getEvaluateHelper();
    // Without an evaluator the expression is accepted without evaluation, and likewise below when
    // it holds such functions.
    if (evaluator == null)
      return true;
    if (Moca12FuncRetriever.containsVariableFunctions(MocaEngineManager.toMocaCode(fl)))
      return true;
    try
    {
      double value = evaluator.evaluate(fl);
      // NaN counts as an evaluation error; infinities pass.
      if (Double.isNaN(value))
      {
        FormatLogicals.appendError(log, fl, mess, desc, ResCvt.getString("VERIFY_DEFINE_EVALUATION"));
        return false;
      }
    }
    catch (GrifException e)
    {
      FormatLogicals.appendError(log, fl, mess, desc, e.getMessage());
      return false;
    }
    return true;
  }
}
