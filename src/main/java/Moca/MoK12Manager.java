package Moca;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawException;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamLaw;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamOpt;
import Cvt.Law.ParamValue;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base des gestionnaires de lois du moteur Moca : les lois s'ecrivent pour le moteur sous la forme
 * "nom(p1; p2; ...)", ou chaque parametre est
 * une expression du langage Moca ou un tableau de valeurs "t1,v1,t2,v2,...". Le texte d'une loi
 * se relit avec {@link #parseLaw(String)}, qui accepte aussi l'ecriture "nom p1 p2".
 */
public abstract class MoK12Manager extends LawManager
{
  /** Separateur des parametres d'une loi */
  public static final String PARAM_SEPARATOR = "; ";

  protected MoK12Manager(String id, int defaultLaw)
  {
    super(id, defaultLaw);
  }

  /** Les parametres d'une loi Moca sont des expressions : pas de fonctions propres aux lois */
  @Override
  public boolean containsFunction(String name)
  {
    // Keeps names in the expressions from being read as law functions.
    return false;
  }

  @Override
  public ParamLaw createParamLaw(int idParam, Law law)
  {
    return new ParamLaw(idParam, this, law);
  }

  @Override
  public String separator(boolean exprListParam)
  {
    return PARAM_SEPARATOR;
  }

  @Override
  public boolean writeForEngine(Law law, Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
                                OptionsToolsInterface computationOpts) throws IOException
  {
    // User, model and engine texts are identical, "nom(p1; p2)", so parseLaw can read back any of
    // them.
    return writeForEngine(law, sb, evaluator, evaluate, engine, "(", ")");
  }

  @Override
  public boolean writeForUser(Law law, Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
                              OptionsToolsInterface computationOpts) throws IOException
  {
    return writeForEngine(law, sb, evaluator, evaluate, engine, "(", ")");
  }

  @Override
  public boolean writeForModel(Law law, Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
                               OptionsToolsInterface computationOpts) throws IOException
  {
    return writeForEngine(law, sb, evaluator, evaluate, engine, "(", ")");
  }

  /**
   * Relit une loi : "nom(p1; p2)" ou "nom p1 p2". Un parametre qui est un nombre devient une
   * valeur, tout autre texte une expression (ou un tableau).
   */
  @Override
  public Law parseLaw(String text) throws LawException
  {
    if (text == null || text.trim().length() == 0)
      throw new LawException(ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
    String txt = text.trim();
    String name;
    List<String> params = new ArrayList<String>();
    int par = txt.indexOf('(');
    // par > 0: a text that starts with '(' has no name and takes the space-split branch.
    // "exp(1e-3)" and "exp 1e-3" give the same law.
    if (par > 0 && txt.endsWith(")"))
    {
      name = txt.substring(0, par).trim();
      params = splitParams(txt.substring(par + 1, txt.length() - 1));
    }
    else
    {
      // txt is trimmed and not empty, so tokens[0] is never empty.
      String[] tokens = txt.split("\\s+");
      name = tokens[0];
      for (int i = 1; i < tokens.length; i++)
        params.add(tokens[i]);
    }
    // The export name ("exp") is tried first, then findLawId.
    int id = findIdLawFromExport(name);
    if (id == -1)
      id = findLawId(name);
    if (id == -1)
      throw new LawException(ResCvt.getString("VERIFY_LAW_UNKNOWNID") + name);
    Law law = createLaw(id);
    int n = law.getNbrParam();
    for (int i = 0; i < n; i++)
    {
      int idParam = law.getParamAt(i).getID();
      // A missing or blank parameter becomes ParamOpt when it is optional. Otherwise it is an
      // error.
      if (i >= params.size() || params.get(i).trim().length() == 0)
      {
        if (isFacultativParam(idParam))
        {
          law.setParamAt(i, new ParamOpt(idParam, this));
          continue;
        }
        throw new LawException(ResCvt.getString("VERIFY_LAW_BAD_PARAM") + name);
      }
      law.setParamAt(i, createParamFromText(idParam, params.get(i).trim()));
    }
    // Extra parameters are rejected, e.g. "exp(1; 2)".
    if (params.size() > n)
      throw new LawException(ResCvt.getString("VERIFY_LAW_BAD_PARAM") + text);
    return law;
  }

  /** Un parametre lu : une valeur pour un nombre, une expression sinon */
  protected Param createParamFromText(int idParam, String text)
  {
    try
    {
      // Anything Double.parseDouble accepts becomes a value, including "1e-3", "Infinity" and
      // "NaN". All other text is kept as an expression.
      return new ParamValue(idParam, this, Double.parseDouble(text));
    }
    catch (NumberFormatException e)
    {
      return new ParamNamed(idParam, this, text);
    }
  }

  /** Coupe les parametres sur les ";" hors parentheses */
  protected static List<String> splitParams(String txt)
  {
    List<String> res = new ArrayList<String>();
    int depth = 0;
    StringBuilder cur = new StringBuilder();
    for (int i = 0; i < txt.length(); i++)
    {
      char c = txt.charAt(i);
      // Both bracket kinds share one depth, so the ';' in "f(a;b)" or "[1;2]" stays inside one
      // parameter. A stray closing bracket makes depth negative, and no ';' splits after it.
      if (c == '(' || c == '[')
        depth++;
      else if (c == ')' || c == ']')
        depth--;
      if (c == ';' && depth == 0)
      {
        res.add(cur.toString());
        cur.setLength(0);
      }
      else
        cur.append(c);
    }
    // "" and " " give an empty list. "a;" gives ["a", ""], so parseLaw sees the blank last
    // parameter.
    if (cur.toString().trim().length() > 0 || !res.isEmpty())
      res.add(cur.toString());
    return res;
  }

  /**
   * Relit une loi de delai ecrite par l'utilisateur (cellules de tableaux).
   * @throws GrifException texte qui n'est pas une loi de delai Moca
   */
  public static Law convertString(String text) throws GrifException
  {
    // Always read with the Delay12 manager, whoever the caller is.
    LawManager mng = LawManager.getManager(MoK12DelayManager.ID);
    if (!(mng instanceof MoK12Manager))
      throw new GrifException(ResCvt.getString("VERIFY_LAW_UNKNOWNID") + MoK12DelayManager.ID);
    try
    {
      return mng.parseLaw(text);
    }
    catch (LawException e)
    {
      // The LawException message is carried into the GrifException.
      throw new GrifException(e.getMessage());
    }
  }

  /**
   * Convertit une loi d'un autre gestionnaire Moca (Petri 1.0) en la loi de meme nom d'export du
   * gestionnaire {@code dst}, parametres recopies.
   *
   * @return la loi convertie, ou null si {@code dst} n'a pas cette loi
   */
  public static Law convertLaw(Law law, LawManager dst)
  {
    if (law == null || dst == null || law.getManager() == null)
      return null;
    String export = law.getManager().getLawExport(law.getID());
    // Matched by export name, and only when dst is a MoK12Manager. Otherwise null is returned.
    int id = (dst instanceof MoK12Manager) ? ((MoK12Manager)dst).findIdLawFromExport(export) : -1;
    if (id == -1)
      return null;
    Law res = dst.createLaw(id);
    if (res == null)
      return null;
    // Copied by position up to the shorter law. The remaining parameters of res keep what
    // createLaw gave them. Values stay numbers, and other parameters are copied as their text.
    for (int i = 0; i < res.getNbrParam() && i < law.getNbrParam(); i++)
    {
      Param src = law.getParamAt(i);
      int idParam = res.getParamAt(i).getID();
      if (src instanceof ParamValue)
        res.setParamAt(i, new ParamValue(idParam, dst, ((ParamValue)src).getValue()));
      else
        res.setParamAt(i, new ParamNamed(idParam, dst, src.toString()));
    }
    return res;
  }

  // ------------------------------------------------------------------------------------------
  // Definition commune des lois de delai (Petri 1.0 et Petri12)
  // ------------------------------------------------------------------------------------------

  /** Identifiants des lois de delai */
  public static final int LAW_DIRAC = 0;
  public static final int LAW_UNIFORM = 1;
  public static final int LAW_TRIANGULAR = 2;
  public static final int LAW_WEIBULL = 3;
  public static final int LAW_LOGNORMAL = 4;
  public static final int LAW_EXPONENTIAL = 5;
  public static final int LAW_NORMAL = 6;
  public static final int LAW_INFINITE = 7;
  public static final int LAW_EMPIRIC = 20;
  public static final int LAW_HAZARD_RATE = 21;
  public static final int LAW_HAZARD_RATE_ADVANCED = 22;

  /** Identifiant du parametre taux des lois exponentielles */
  public static final int PARAM_LAMBDA = 8;

  /**
   * Definit les lois de delai : Dirac, uniforme, triangulaire, Weibull, log-normale,
   * exponentielle, normale, infinie et, avec {@code withTables}, les lois a tableaux (fonction de
   * repartition empirique, taux de defaillance).
   */
  protected void defineDelayLaws(boolean withTables)
  {
    // Parameter ids are shared by laws: min (1) and max (2) serve both uniform and triangular, so
    // a changed default affects both. The means 7 and 10 share a label but have separate defaults.
    param(0, "DLG_PARAM_MOCA_DELAY", 0.0);
    param(1, "DLG_PARAM_MOCA_MIN", 0.0);
    param(2, "DLG_PARAM_MOCA_MAX", 1.0);
    param(3, "DLG_PARAM_MOCA_MODE", 0.5);
    param(4, "DLG_PARAM_MOCA_ETA", 1000.0);
    param(5, "DLG_PARAM_MOCA_BETA", 1.0);
    param(6, "DLG_PARAM_MOCA_GAMMA", 0.0);
    param(7, "DLG_PARAM_MOCA_MEAN", 1.0);
    param(PARAM_LAMBDA, "DLG_PARAM_MOCA_LAMBDA", 1e-3);
    param(9, "DLG_PARAM_MOCA_EF", 3.0);
    param(10, "DLG_PARAM_MOCA_MEAN", 1.0);
    param(11, "DLG_PARAM_MOCA_SD", 0.1);

    law(LAW_DIRAC, "DLG_LAW_MOCA_DIRAC", "drc", 0);
    law(LAW_UNIFORM, "DLG_LAW_MOCA_UNIFORM", "unif", 1, 2);
    // The order 1, 3, 2 writes min, mode, max. parseLaw reads parameters back by the same
    // position.
    law(LAW_TRIANGULAR, "DLG_LAW_MOCA_TRIANGULAR", "tri", 1, 3, 2);
    law(LAW_WEIBULL, "DLG_LAW_MOCA_WEIBULL", "wbl", 4, 5, 6);
    law(LAW_LOGNORMAL, "DLG_LAW_MOCA_LOGNORMAL", "nlog", 7, 9);
    law(LAW_EXPONENTIAL, "DLG_LAW_MOCA_EXP", "exp", PARAM_LAMBDA);
    law(LAW_NORMAL, "DLG_LAW_MOCA_NORMAL", "norm", 10, 11);
    law(LAW_INFINITE, "DLG_LAW_MOCA_INFINITE", "inf");

    if (withTables)
    {
      defineParam(22, "DLG_PARAM_MOCA_EMPIRIC_TABLE", PARAM_TYPE_LIST_OF_VALUE, 0.0, null);
      // Tables are read as rows of two values.
      setParamNumberPerRows(22, 2);
      law(LAW_EMPIRIC, "DLG_LAW_MOCA_EMPIRIC", "emp", 22);

      defineParam(23, "DLG_PARAM_MOCA_HAZARD_RATE_TABLE", PARAM_TYPE_LIST_OF_VALUE, 0.0, null);
      setParamNumberPerRows(23, 2);
      law(LAW_HAZARD_RATE, "DLG_LAW_MOCA_HAZARD_RATE", "hzr", 23);

      param(48, "DLG_PARAM_MOCA_HAZARD_COEFF", 1.0);
      param(49, "DLG_PARAM_MOCA_HAZARD_ORDER", 0.0);
      param(50, "DLG_PARAM_MOCA_HAZARD_UP_TO", 87600.0);
      defineParam(51, "DLG_PARAM_MOCA_HAZARD_RATE_TABLE", PARAM_TYPE_LIST_OF_VALUE, 0.0, null);
      setParamNumberPerRows(51, 2);
      law(LAW_HAZARD_RATE_ADVANCED, "DLG_LAW_MOCA_HAZARD_RATE_ADVANCED", "hzra", 48, 49, 50, 51);
    }
  }

  /** Un parametre numerique (expression) de la loi */
  protected void param(int id, String lbl, double def)
  {
    // The symbol key is derived from the label: "DLG_PARAM_MOCA_MIN" gives
    // "DLG_PARAM_MOCA_MIN_SYMBOL".
    defineParam(id, lbl, PARAM_TYPE_VALUE, def, lbl + "_SYMBOL");
  }

  /** Une loi et ses parametres, dans l'ordre de leur ecriture pour le moteur */
  protected void law(int id, String lbl, String export, int... params)
  {
    defineLaw(id, lbl, export, 0, false);
    // The order of params is the order of the parameters in the engine text and in parseLaw.
    for (int p : params)
      addParam(id, p);
  }
}
