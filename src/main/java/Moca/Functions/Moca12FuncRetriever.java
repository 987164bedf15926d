package Moca.Functions;

import Cvt.Res.ResCvt;

import Moca.Computation.Process.MocaFriendLicense;
import Moca.ResMoca;

import Util.Action.ProcessLauncher;
import Util.IO.StringBuilderOutputStream;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Liste des fonctions du langage Moca, demandee au programme Moca ({@code <exe> --functions
 * --quit} : une fonction par ligne, "signature&lt;TAB&gt;description"). Les listes sont gardees
 * par programme ; sans programme utilisable, les fonctions de base du langage sont rendues.
 */
public final class Moca12FuncRetriever
{
  /** Fonctions dont la valeur change a chaque appel */
  private static final String[] VARIABLE_FUNCTIONS = { "time", "story", "random", "unif", "norm", "nlog" };

  /**
   * Must name the same functions as VARIABLE_FUNCTIONS. It matches only calls: "unif (0, 1)"
   * matches, but "uniform(" and a bare "time" do not.
   */
  private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\b(time|story|random|unif|norm|nlog)\\s*\\(");

  /**
   * Keyed by program path, so each program keeps its own list. A null path is a valid HashMap key.
   */
  private static final Map<String, List<MocaFunction>> __functions = new HashMap<String, List<MocaFunction>>();

  private Moca12FuncRetriever()
  {
  }

  /**
   * Charge la liste des fonctions du programme ; les erreurs vont dans {@code errors}.
   */
  public static synchronized void loadFunctions(GRIFMessages errors, String exePath)
  {
    // Replaces any cached list, so a changed program is queried again.
    __functions.put(exePath, retrieve(exePath, errors));
  }

  /**
   * @return les fonctions du programme (chargees au premier appel)
   */
  public static synchronized List<MocaFunction> getFunctions(String exePath)
  {
    List<MocaFunction> functions = __functions.get(exePath);
    if (functions == null)
    {
      // Loaded on first use with no error collector, so failures here are only logged.
      functions = retrieve(exePath, null);
      __functions.put(exePath, functions);
    }
    return functions;
  }

  /**
   * @return true si le code appelle une fonction dont la valeur change a chaque appel (tirage
   *         aleatoire, temps, numero d'histoire) : sa valeur n'est pas constante
   */
  public static boolean containsVariableFunctions(String code)
  {
    return code != null && VARIABLE_PATTERN.matcher(code).find();
  }

  /** Interroge le programme ; en cas d'echec, la liste de base */
  private static List<MocaFunction> retrieve(String exePath, GRIFMessages errors)
  {
    List<MocaFunction> res = new ArrayList<MocaFunction>();
    if (exePath != null && new File(exePath).exists())
    {
      try
      {
        StringBuilderOutputStream out = new StringBuilderOutputStream();
        StringBuilderOutputStream err = new StringBuilderOutputStream();
        ProcessLauncher launcher = new ProcessLauncher(new String[] { exePath, "--functions", "--quit" }, out, null, "MocaFunctions");
        launcher.setSeparateErrStream(err);
        launcher.setEnv(MocaFriendLicense.createEnvironmentMap(exePath));
        launcher.start();
        // Waits for the program for at most 30 seconds while holding the class lock, which blocks
        // other callers during that time.
        launcher.join(30000L);
        if (launcher.getResult() == 0)
        {
          for (String line : out.toString().split("\r?\n"))
          {
            MocaFunction f = parseLine(line);
            if (f != null)
              res.add(f);
          }
        }
        else if (errors != null && err.toString().trim().length() > 0)
        {
          errors.addWarning(ResMoca.getString("DLG_MSG_MOCA_FUNCTIONS_ERROR") + "\n" + err.toString().trim());
        }
      }
      catch (Exception e)
      {
        Loggeur.log(e);
        if (errors != null)
          errors.addWarning(ResCvt.getString("DLG_MSG_EXECUTABLE_NOT_FOUND") + exePath);
      }
    }
    // Also applies when the program exits with 0 but prints no line that can be read.
    if (res.isEmpty())
      res.addAll(getBasicFunctions());
    // Sorted by name ignoring case. The list is unmodifiable because the cached list is shared by
    // all callers.
    Collections.sort(res);
    return Collections.unmodifiableList(res);
  }

  /** "signature&lt;TAB&gt;description" ; null pour une ligne vide */
  static MocaFunction parseLine(String line)
  {
    if (line == null || line.trim().length() == 0)
      return null;
    // Limit 2 keeps any tab inside the description. "max(a, b)<TAB>Maximum" gives name "max",
    // signature "max(a, b)" and description "Maximum".
    String[] parts = line.split("\t", 2);
    String signature = parts[0].trim();
    String desc = parts.length > 1 ? parts[1].trim() : "";
    int par = signature.indexOf('(');
    String name = par < 0 ? signature : signature.substring(0, par).trim();
    // A signature starting with '(' has no name and is skipped.
    if (name.length() == 0)
      return null;
    // A bare name gets empty parentheses: "story" becomes "story()".
    return new MocaFunction(name, par < 0 ? name + "()" : signature, desc, isVariable(name));
  }

  private static boolean isVariable(String name)
  {
    for (String v : VARIABLE_FUNCTIONS)
    {
      if (v.equals(name))
        return true;
    }
    return false;
  }

  /** Les fonctions de base du langage Moca */
  private static List<MocaFunction> getBasicFunctions()
  {
    String[][] basics = {
      { "ite(c, a, b)", "FUNC_ITE" }, { "min(a, b)", "FUNC_MIN" }, { "max(a, b)", "FUNC_MAX" },
      { "abs(x)", "FUNC_ABS" }, { "pow(x, y)", "FUNC_POW" }, { "exp(x)", "FUNC_EXP" },
      { "log(x)", "FUNC_LOG" }, { "sqrt(x)", "FUNC_SQRT" }, { "floor(x)", "FUNC_FLOOR" },
      { "ceil(x)", "FUNC_CEIL" }, { "int(x)", "FUNC_INT" }, { "float(x)", "FUNC_FLOAT" },
      { "bool(x)", "FUNC_BOOL" }, { "time()", "FUNC_TIME" }, { "story()", "FUNC_STORY" },
      { "random()", "FUNC_RANDOM" }, { "unif(a, b)", "FUNC_UNIF" }, { "norm(mean, sd)", "FUNC_NORM" },
      { "nlog(mean, ef)", "FUNC_NLOG" } };
    List<MocaFunction> res = new ArrayList<MocaFunction>();
    for (String[] b : basics)
    {
      // Every entry contains '(', so indexOf never returns -1 here.
      String name = b[0].substring(0, b[0].indexOf('('));
      res.add(new MocaFunction(name, b[0], ResMoca.getString(b[1]), isVariable(name)));
    }
    return res;
  }
}
