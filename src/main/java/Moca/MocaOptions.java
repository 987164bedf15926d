package Moca;

import Computation.ComputeManager;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemComboEnumToString;
import Cvt.Option.OptionItemFieldDouble;
import Cvt.Option.OptionItemFieldLong;
import Cvt.Option.OptionItemPath;
import Cvt.Option.OptionManager;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;
import Util.Math.TimeUnit;
import Util.Time.ComputationTimeUtil;
import Util.Time.DateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Options du moteur de Monte Carlo Moca (categorie "Moca"), de la simulation interactive
 * (categorie "Simul") et des histogrammes (categorie "Histo"), avec les conversions des instants
 * de calcul vers la syntaxe du moteur.
 * <p>
 * Instants de calcul ("Moca"/"ComputeTimes", dans l'unite "ComputeTimesUnit") : "from a to b by s",
 * "at t1, t2, ...", "auto d" ou "calendar debut fin [pas]". Le type d'instants ("TimesType") vaut
 * 0 pour les instants tels quels, 1 pour l'instant juste avant (t-) et 2 pour l'instant juste apres
 * (t+). Le moteur recoit les instants en heures : "from a to b step s" ou "t1 t2 t3".
 */
public abstract class MocaOptions
{
  /** Categorie des options du calcul */
  public static final String OPTION_COMPUTE = "Moca";
  /** Categorie des options de la simulation interactive */
  public static final String OPTION_SIMUL = "Simul";
  /** Categorie des options des histogrammes */
  public static final String OPTION_HISTO = "Histo";
  /** Categorie des chemins des executables */
  public static final String OPTION_PATH = "Compute";

  /** Types d'instants */
  public static final long TIMES_TYPE_EXACT = 0L;
  public static final long TIMES_TYPE_BEFORE = 1L;
  public static final long TIMES_TYPE_AFTER = 2L;

  /** Mot clef du mode calendrier dans les instants de calcul */
  public static final String CALENDAR_KEY = "calendar";

  /** Onglets des options */
  public static final String OPTION_TAB_SIMUL = "OPTION_TAB_040_SIMUL";
  public static final String OPTION_TAB_EXECUTABLES = "OPTION_TAB_002_EXECUTABLES";
  public static final String OPTION_TAB_HISTO = "OPTION_TAB_013_COMPUTE_RESULT";

  /** Chemin par defaut de l'executable Moca */
  public static final String DEFAULT_MOCA_PATH = "../Tools/Moca10/Moca1014.exe";

  /**
   * Preparation du tir des transitions a choix aleatoire (lois de tir 1 et 40) pendant la
   * simulation interactive : tirage automatique, choix de l'utilisateur, ou choix predefinis dans
   * la table des transitions.
   */
  public enum PrepareFireSol implements EnumWithDesc
  {
    AUTO("OPTION_SIMUL_PREPARE_FIRE_AUTO"),
    MANUAL("OPTION_SIMUL_PREPARE_FIRE_MANUAL"),
    PREDEFINED("OPTION_SIMUL_PREPARE_FIRE_PREDEFINED");

    private final String _key;

    PrepareFireSol(String key)
    {
      _key = key;
    }

    @Override
    public String getDesc()
    {
      return ResMoca.getString(_key);
    }

    @Override
    public EnumWithDesc[] getValues()
    {
      return values();
    }

    /** @return le choix des options "Simul"/"PrepareFire" ({@link #AUTO} par defaut) */
    public static PrepareFireSol getEnum(OptionsToolsInterface opts)
    {
      Object val = opts.getProperty(OPTION_SIMUL, "PrepareFire");
      if (val instanceof PrepareFireSol)
        return (PrepareFireSol)val;
      if (val != null)
      {
        try
        {
          return valueOf(val.toString());
        }
        catch (IllegalArgumentException e)
        {
          // unknown text: the default below
        }
      }
      return AUTO;
    }
  }

  // ------------------------------------------------------------------------------------------
  // Definition des options
  // ------------------------------------------------------------------------------------------

  /**
   * Options de la simulation interactive, avec leurs items dans l'ecran des options.
   */
  public static void addSimulOptions(OptionManager optManager, OptionsToolsInterface opts)
  {
    if (optManager != null)
    {
      addItem(optManager, new OptionItemCheckBool(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_RUN_AT_START", OPTION_SIMUL, "RunAtStart"), Boolean.FALSE);
      addItem(optManager, new OptionItemFieldLong(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_LOOP", OPTION_SIMUL, "Loop"), Long.valueOf(1000L));
      addItem(optManager, new OptionItemFieldLong(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_DELAY", OPTION_SIMUL, "Delay"), Long.valueOf(500L));
      addItem(optManager, new OptionItemFieldDouble(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_DELAY_ACC_COEFF", OPTION_SIMUL, "DelayAccCoeff"), Double.valueOf(3600.0));
      addItem(optManager, new OptionItemFieldLong(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_HISTO_MENU", OPTION_SIMUL, "Histo.Menu"), Long.valueOf(10L));
      addItem(optManager, new OptionItemCheckBool(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_AUTOMATIC_FIRE_TRANS_SUP", OPTION_SIMUL, "AutoFireTransSup"), Boolean.FALSE);
      addItem(optManager, new OptionItemComboEnumToString(OPTION_TAB_SIMUL, 2, "OPTION_SIMUL_PREPARE_FIRE", OPTION_SIMUL, "PrepareFire", PrepareFireSol.values()), PrepareFireSol.AUTO.name());
    }
    define(opts, OPTION_SIMUL, "RunAtStart", Boolean.FALSE);
    define(opts, OPTION_SIMUL, "Loop", Long.valueOf(1000L));
    define(opts, OPTION_SIMUL, "Delay", Long.valueOf(500L));
    define(opts, OPTION_SIMUL, "DelayAccCoeff", Double.valueOf(3600.0));
    define(opts, OPTION_SIMUL, "Histo.Menu", Long.valueOf(10L));
    define(opts, OPTION_SIMUL, "AutoFireTransSup", Boolean.FALSE);
    define(opts, OPTION_SIMUL, "PrepareFire", PrepareFireSol.AUTO.name());
    // options switched from the simulation menu
    define(opts, OPTION_SIMUL, "Run", Boolean.FALSE);
    define(opts, OPTION_SIMUL, "Graphic", Boolean.TRUE);
    define(opts, OPTION_SIMUL, "IsConstantDelay", Boolean.TRUE);
    define(opts, OPTION_SIMUL, "ChoiceDelay", Boolean.FALSE);
    define(opts, OPTION_SIMUL, "Determinist", Boolean.FALSE);
    define(opts, OPTION_SIMUL, "Redirect", Boolean.FALSE);
    define(opts, OPTION_SIMUL, "Histo", Boolean.TRUE);
    define(opts, OPTION_SIMUL, "AutoFireTransSupSimul", Boolean.FALSE);
  }

  /**
   * Options du calcul de Monte Carlo (categorie "Moca") avec leurs valeurs par defaut.
   */
  public static void addComputationOptions(OptionsToolsInterface opts)
  {
    define(opts, OPTION_COMPUTE, "Title", "");
    define(opts, OPTION_COMPUTE, "NetName", "Petri12");
    define(opts, OPTION_COMPUTE, "BankName", "res");
    define(opts, OPTION_COMPUTE, "NbrHistory", Long.valueOf(1000L));
    define(opts, OPTION_COMPUTE, "NbrTries", Long.valueOf(10L));
    define(opts, OPTION_COMPUTE, "ActivateTries", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "SplitTries", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "NbHstDone", Long.valueOf(-1L));
    define(opts, OPTION_COMPUTE, "DelayHistory", Double.valueOf(8760.0));
    define(opts, OPTION_COMPUTE, "AutoDuration", Boolean.TRUE);
    define(opts, OPTION_COMPUTE, "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("0", "8760", "876"));
    define(opts, OPTION_COMPUTE, "ComputeTimesUnit", TimeUnit.HOUR.name());
    define(opts, OPTION_COMPUTE, "TimesType", Long.valueOf(TIMES_TYPE_EXACT));
    define(opts, OPTION_COMPUTE, "ComputeTypes", "1");
    define(opts, OPTION_COMPUTE, "Seed", Long.valueOf(12345678L));
    define(opts, OPTION_COMPUTE, "OldSeedMngt", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "SeedHst", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "DelayCompute", Double.valueOf(0.0));
    define(opts, OPTION_COMPUTE, "Unlimited", Double.valueOf(0.0));
    define(opts, OPTION_COMPUTE, "Precision", Long.valueOf(8L));
    define(opts, OPTION_COMPUTE, "LoopDetect", Long.valueOf(1000L));
    define(opts, OPTION_COMPUTE, "LoopWhileDetect", Long.valueOf(100000L));
    define(opts, OPTION_COMPUTE, "ConvergenceSteps", Long.valueOf(100L));
    define(opts, OPTION_COMPUTE, "ContinueOnError", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "CompAllNodes", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "DynTransAlgo", Long.valueOf(MocaDynAlgo.DYNAMIC_ONLY.getCode()));
    define(opts, OPTION_COMPUTE, "MultiProc", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "NbProc", Long.valueOf(Math.max(1, Runtime.getRuntime().availableProcessors())));
    define(opts, OPTION_COMPUTE, "Verbose", Long.valueOf(0L));
    define(opts, OPTION_COMPUTE, "English", Boolean.valueOf(!Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage())));
    define(opts, OPTION_COMPUTE, "AddCmd", "");
    define(opts, OPTION_COMPUTE, "SimulOutput", "");
    define(opts, OPTION_COMPUTE, "ExportOnlyMocaData", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "FormatMoca", "Grif.XML");
    define(opts, OPTION_COMPUTE, "WithBinRes", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "BinResName", "result.bin");
    define(opts, OPTION_COMPUTE, "PrintDelay", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "DisablePlTrStat", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "DisplayAttributs", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "MaxInstHisto", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "NbrInstChrono", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "Histo.Unlimited", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "Histo.Display.St", Long.valueOf(0L));
    define(opts, OPTION_COMPUTE, "SeqGenMode", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "SeqGenTgt", new FormatLogicals(""));
    define(opts, OPTION_COMPUTE, "SeqGenMinAlgo", SeqGenMinAlgo.ORDERED);
    define(opts, OPTION_COMPUTE, "SeqGenSeed", Boolean.FALSE);
    // Petri 1.0 outputs
    define(opts, OPTION_COMPUTE, "NetPrint", Boolean.FALSE);
    define(opts, OPTION_COMPUTE, "OutTab", Long.valueOf(0L));
    define(opts, OPTION_COMPUTE, "NbrDisplay", Long.valueOf(10L));
  }

  /**
   * Chemin de l'executable Moca ("Compute"/"MocaRPC"), avec son item dans l'onglet des
   * executables.
   */
  public static void addMocaPathOptions(OptionManager optManager, OptionsToolsInterface opts)
  {
    if (optManager != null)
    {
      OptionItem option = new OptionItemPath(OPTION_TAB_EXECUTABLES, 1, "OPTION_PATH_MOCA_RPC", OPTION_PATH, "MocaRPC");
      option.setDocDescription("OPTION_DESC_PATH_MOCA_RPC");
      optManager.addOption(option, DEFAULT_MOCA_PATH, true);
    }
    if (opts != null)
      define(opts, OPTION_PATH, "MocaRPC", DEFAULT_MOCA_PATH);
  }

  /**
   * Options d'affichage des histogrammes (categories "Histo" et "Moca"/"Histo.Display.St").
   *
   * @param withTransitions true pour ajouter aussi les histogrammes des transitions
   */
  public static void addOptionsHistoOpts(OptionManager optManager, boolean withTransitions)
  {
    if (optManager == null)
      return;
    addItem(optManager, new OptionItemFieldLong(OPTION_TAB_HISTO, 2, "OPTION_HISTO_DISPLAY_ST", OPTION_COMPUTE, "Histo.Display.St"), Long.valueOf(0L));
    addItem(optManager, new OptionItemFieldLong(OPTION_TAB_HISTO, 2, "OPTION_HISTO_CLASS_ST", OPTION_HISTO, "Class.St"), Long.valueOf(10L));
    if (withTransitions)
    {
      addItem(optManager, new OptionItemFieldLong(OPTION_TAB_HISTO, 2, "OPTION_HISTO_DISPLAY_TR", OPTION_HISTO, "Display.Tr"), Long.valueOf(0L));
      addItem(optManager, new OptionItemFieldLong(OPTION_TAB_HISTO, 2, "OPTION_HISTO_CLASS_TR", OPTION_HISTO, "Class.Tr"), Long.valueOf(10L));
    }
  }

  private static void addItem(OptionManager optManager, OptionItem item, Object defaultValue)
  {
    if (optManager.getOptionItem(item.getKey(), item.getID()) != null)
      return;
    optManager.addOption(item, defaultValue, true);
  }

  private static void define(OptionsToolsInterface opts, String key, String id, Object value)
  {
    if (opts != null && opts.getProperty(key, id) == null)
      opts.defineProperty(key, id, value);
  }

  /**
   * Remet en etat les options lues d'un fichier de profil : types corriges (nombres lus comme
   * textes, enumeration lue par son nom), valeurs hors domaine ramenees au defaut.
   */
  public static void postThreatment(OptionsToolsInterface opts)
  {
    if (opts == null)
      return;
    toLong(opts, OPTION_COMPUTE, "NbrHistory", 1000L, 1L);
    toLong(opts, OPTION_COMPUTE, "NbrTries", 10L, 1L);
    toLong(opts, OPTION_COMPUTE, "Seed", 12345678L, Long.MIN_VALUE);
    toLong(opts, OPTION_COMPUTE, "TimesType", TIMES_TYPE_EXACT, 0L);
    toLong(opts, OPTION_COMPUTE, "Precision", 8L, 1L);
    toLong(opts, OPTION_COMPUTE, "LoopDetect", 1000L, 1L);
    toLong(opts, OPTION_COMPUTE, "LoopWhileDetect", 100000L, 1L);
    toLong(opts, OPTION_COMPUTE, "ConvergenceSteps", 100L, 1L);
    toLong(opts, OPTION_COMPUTE, "NbProc", 1L, 1L);
    Object times = opts.getProperty(OPTION_COMPUTE, "TimesType");
    if (times instanceof Long && ((Long)times).longValue() > TIMES_TYPE_AFTER)
      opts.setProperty(OPTION_COMPUTE, "TimesType", Long.valueOf(TIMES_TYPE_EXACT));
    Object algo = opts.getProperty(OPTION_COMPUTE, "SeqGenMinAlgo");
    if (algo != null && !(algo instanceof SeqGenMinAlgo))
      opts.setProperty(OPTION_COMPUTE, "SeqGenMinAlgo", SeqGenMinAlgo.fromText(algo));
    Object dyn = opts.getProperty(OPTION_COMPUTE, "DynTransAlgo");
    if (dyn != null && !(dyn instanceof Long))
      opts.setProperty(OPTION_COMPUTE, "DynTransAlgo", Long.valueOf(MocaDynAlgo.getAlgo(opts).getCode()));
    Object unit = opts.getProperty(OPTION_COMPUTE, "ComputeTimesUnit");
    if (unit != null && !TimeUnit.getUnit(unit.toString()).name().equals(unit.toString()))
      opts.setProperty(OPTION_COMPUTE, "ComputeTimesUnit", TimeUnit.HOUR.name());
    if (opts.getProperty(OPTION_SIMUL, "PrepareFire") != null)
      opts.setProperty(OPTION_SIMUL, "PrepareFire", PrepareFireSol.getEnum(opts).name());
  }

  private static void toLong(OptionsToolsInterface opts, String key, String id, long def, long min)
  {
    Object val = opts.getProperty(key, id);
    if (val == null || val instanceof Long)
    {
      if (val != null && ((Long)val).longValue() < min)
        opts.setProperty(key, id, Long.valueOf(def));
      return;
    }
    long l = def;
    try
    {
      l = (val instanceof Number) ? ((Number)val).longValue() : (long)Double.parseDouble(val.toString().trim());
    }
    catch (NumberFormatException e)
    {
      l = def;
    }
    opts.setProperty(key, id, Long.valueOf(l < min ? def : l));
  }

  /**
   * Les options dont le changement rend obsoletes les calculs deja faits (cache des calculs),
   * sous la forme "cle$id" (voir OptionsTools.getfullID).
   */
  private static final Set<String> CACHE_INVALIDATING = new HashSet<String>(Arrays.asList(
      "ComputeTimes", "ComputeTimesUnit", "TimesType", "DelayHistory", "AutoDuration", "ComputeTypes",
      "DisablePlTrStat", "DynTransAlgo", "ConvergenceSteps", "MaxInstHisto", "NbrInstChrono",
      "SeqGenMode", "SeqGenTgt", "PrintDelay", "SeedHst",
      // options read by the export of a Petro network into the cached Petri net
      "LoopDetect", "ContribToLossEnable", "ContribToComponentsEnable", "ContribCountFailuresEnable", "TimesFailuresEnable",
      "ProductionLevelsEnable", "ProductionLevelsCount", "StatsOnRessourcesEnable", "StatsOnComponentFailuresEnable",
      "StatsOnComponentStatesEnable", "StatsOnComponentStatesPlSojournEnable", "CostsEnable", "Hist.ProdInst"));

  /**
   * @param keyAndID "cle$id" d'une option
   * @return true si le changement de cette option invalide les resultats deja calcules du modele
   */
  public static boolean isCacheInvalidatingOption(String keyAndID)
  {
    if (keyAndID == null)
      return false;
    int sep = keyAndID.indexOf('$');
    String key = sep < 0 ? OPTION_COMPUTE : keyAndID.substring(0, sep);
    String id = sep < 0 ? keyAndID : keyAndID.substring(sep + 1);
    if ("Simul".equals(key) && "Loop".equals(id))
      return true;
    return OPTION_COMPUTE.equals(key) && CACHE_INVALIDATING.contains(id);
  }

  // ------------------------------------------------------------------------------------------
  // Nombre d'histoires
  // ------------------------------------------------------------------------------------------

  /** @return true si le calcul se fait par lots ("tries") */
  public static boolean isTriesActivate(OptionsToolsInterface opts)
  {
    return opts.isProperty(OPTION_COMPUTE, "ActivateTries");
  }

  /** @return le nombre d'histoires (par lot quand les lots sont actifs) */
  public static Long getStoriesNb(OptionsToolsInterface opts)
  {
    return Long.valueOf(opts.getLongProperty(OPTION_COMPUTE, "NbrHistory"));
  }

  /** @return le nombre de lots */
  public static Long getTriesNb(OptionsToolsInterface opts)
  {
    return Long.valueOf(opts.getLongProperty(OPTION_COMPUTE, "NbrTries"));
  }

  // ------------------------------------------------------------------------------------------
  // Instants de calcul
  // ------------------------------------------------------------------------------------------

  /**
   * @return les instants de calcul des options, en heures, dans la syntaxe du moteur
   */
  public static String getConvertedComputeString(OptionsToolsInterface opts)
  {
    Object times = opts.getProperty(OPTION_COMPUTE, "ComputeTimes");
    Object type = opts.getProperty(OPTION_COMPUTE, "TimesType");
    Object unit = opts.getProperty(OPTION_COMPUTE, "ComputeTimesUnit");
    Long timeType = (type instanceof Number) ? Long.valueOf(((Number)type).longValue()) : Long.valueOf(TIMES_TYPE_EXACT);
    TimeUnit tu = (unit == null) ? TimeUnit.HOUR : TimeUnit.getUnit(unit.toString());
    String res = getConvertedComputeString(times == null ? "" : times.toString(), timeType, tu);
    if (res.length() == 0)
    {
      // no times: the end of the mission only
      res = formatTime(opts.getFloatProperty(OPTION_COMPUTE, "DelayHistory"));
    }
    return res;
  }

  /**
   * Convertit des instants ("from a to b by s", "at t1, t2", "auto d", "calendar debut fin")
   * exprimes dans {@code unit} en heures, dans la syntaxe du moteur : "from a to b step s" ou
   * "t1 t2 t3". Avec le type 1 (resp. 2) chaque instant est suivi de "-" (resp. "+") : la valeur
   * juste avant (resp. juste apres) l'instant.
   *
   * @return les instants convertis, "" quand {@code times} est vide
   */
  public static String getConvertedComputeString(String times, Long timeType, TimeUnit unit)
  {
    if (times == null)
      return "";
    String txt = times.trim();
    if (txt.length() == 0)
      return "";
    if (unit == null)
      unit = TimeUnit.HOUR;
    long type = (timeType == null) ? TIMES_TYPE_EXACT : timeType.longValue();
    String suffix = (type == TIMES_TYPE_BEFORE) ? "-" : ((type == TIMES_TYPE_AFTER) ? "+" : "");

    if (txt.startsWith(CALENDAR_KEY))
      return toList(getCalendarTimesInHours(txt), suffix);

    if (txt.startsWith(TimeUnit.AUTO_TIME_KEY))
    {
      double end = unit.toStandardValue(parseTime(txt.substring(TimeUnit.AUTO_TIME_KEY.length()).trim()));
      double step = end / 100.0;
      if (suffix.length() == 0)
        return "from 0 to " + formatTime(end) + " step " + formatTime(step);
      List<Double> list = new ArrayList<Double>();
      for (int i = 0; i <= 100; i++)
        list.add(Double.valueOf(i * step));
      return toList(list, suffix);
    }

    if (txt.startsWith("at"))
    {
      StringBuilder sb = new StringBuilder();
      StringTokenizer st = new StringTokenizer(txt.substring(2), ",");
      while (st.hasMoreTokens())
      {
        String tok = st.nextToken().trim();
        if (tok.length() == 0)
          continue;
        String own = "";
        if (tok.endsWith("-") || tok.endsWith("+"))
        {
          own = tok.substring(tok.length() - 1);
          tok = tok.substring(0, tok.length() - 1).trim();
        }
        if (sb.length() > 0)
          sb.append(" ");
        sb.append(formatTime(unit.toStandardValue(parseTime(tok))));
        sb.append(own.length() > 0 ? own : suffix);
      }
      return sb.toString();
    }

    // from a to b by s (also "step")
    double[] range = parseRange(txt);
    if (range == null)
      return "";
    double from = unit.toStandardValue(range[0]);
    double to = unit.toStandardValue(range[1]);
    double step = unit.toStandardValue(range[2]);
    if (suffix.length() == 0)
      return "from " + formatTime(from) + " to " + formatTime(to) + " step " + formatTime(step);
    List<Double> list = new ArrayList<Double>();
    if (step > 0)
    {
      for (double t = from; t < to - step * 1e-9; t += step)
        list.add(Double.valueOf(t));
    }
    list.add(Double.valueOf(to));
    return toList(list, suffix);
  }

  /**
   * Convertit les bornes d'histogramme "at b1, b2, ..." en "at b1,b2,..." suivi de " left" quand
   * la borne gauche des classes est incluse.
   */
  public static String getConvertedDefinedStep(String intervals, boolean leftIncluded)
  {
    StringBuilder sb = new StringBuilder("at ");
    String txt = (intervals == null) ? "" : intervals.trim();
    if (txt.startsWith("at"))
    {
      StringTokenizer st = new StringTokenizer(txt.substring(2), ",");
      boolean first = true;
      while (st.hasMoreTokens())
      {
        String tok = st.nextToken().trim();
        if (tok.length() == 0)
          continue;
        if (!first)
          sb.append(",");
        sb.append(tok);
        first = false;
      }
    }
    else
    {
      double[] range = parseRange(txt);
      if (range != null && range[2] > 0)
      {
        boolean first = true;
        for (double t = range[0]; t <= range[1] + range[2] * 1e-9; t += range[2])
        {
          if (!first)
            sb.append(",");
          sb.append(formatTime(t));
          first = false;
        }
      }
    }
    if (leftIncluded)
      sb.append(" left");
    return sb.toString();
  }

  /**
   * @return le plus grand instant de {@code times} en heures ({@code Double.NEGATIVE_INFINITY}
   *         quand il n'y en a pas)
   */
  public static double getMaxTimeInHours(String times, Long timeType, TimeUnit unit)
  {
    if (times == null || times.trim().length() == 0)
      return Double.NEGATIVE_INFINITY;
    String txt = times.trim();
    if (txt.startsWith(CALENDAR_KEY))
    {
      List<Double> list = getCalendarTimesInHours(txt);
      return list.isEmpty() ? Double.NEGATIVE_INFINITY : list.get(list.size() - 1).doubleValue();
    }
    if (unit == null)
      unit = TimeUnit.HOUR;
    double max = TimeUnit.getMaximumTimeWithoutUnit(txt, Double.NaN);
    if (Double.isNaN(max))
      return Double.NEGATIVE_INFINITY;
    return unit.toStandardValue(max);
  }

  /**
   * @return le plus grand des instants de calcul des options ("Moca"/"ComputeTimes",
   *         "TimesType", "ComputeTimesUnit") en heures ({@code Double.NEGATIVE_INFINITY} quand il
   *         n'y en a pas)
   */
  public static double getMaxTimeInHours(OptionsToolsInterface opts)
  {
    Object times = opts.getProperty(OPTION_COMPUTE, "ComputeTimes");
    Object type = opts.getProperty(OPTION_COMPUTE, "TimesType");
    Object unit = opts.getProperty(OPTION_COMPUTE, "ComputeTimesUnit");
    return getMaxTimeInHours(times == null ? null : times.toString(),
        (type instanceof Number) ? Long.valueOf(((Number)type).longValue()) : Long.valueOf(TIMES_TYPE_EXACT),
        TimeUnit.getUnit(unit == null ? null : unit.toString()));
  }

  /**
   * Met la duree des histoires ("DelayHistory") au plus grand instant de calcul quand la duree
   * automatique ("AutoDuration") est active.
   */
  public static void updateDurationFromComputeTime(OptionsToolsInterface opts)
  {
    if (!opts.isProperty(OPTION_COMPUTE, "AutoDuration"))
      return;
    Object times = opts.getProperty(OPTION_COMPUTE, "ComputeTimes");
    Object type = opts.getProperty(OPTION_COMPUTE, "TimesType");
    Object unit = opts.getProperty(OPTION_COMPUTE, "ComputeTimesUnit");
    double max = getMaxTimeInHours(times == null ? "" : times.toString(),
                                   (type instanceof Number) ? Long.valueOf(((Number)type).longValue()) : null,
                                   unit == null ? TimeUnit.HOUR : TimeUnit.getUnit(unit.toString()));
    if (!Double.isInfinite(max) && !Double.isNaN(max))
      opts.setProperty(OPTION_COMPUTE, "DelayHistory", Double.valueOf(max));
  }

  // ------------------------------------------------------------------------------------------
  // Calendrier
  // ------------------------------------------------------------------------------------------

  /** @return true si les instants de calcul sont donnes par un calendrier (dates) */
  public static boolean isCalendarMode(OptionsToolsInterface opts)
  {
    Object times = opts.getProperty(OPTION_COMPUTE, "ComputeTimes");
    return times != null && times.toString().trim().startsWith(CALENDAR_KEY);
  }

  /**
   * @return les valeurs du calendrier : date de debut, date de fin, puis le pas quand il est
   *         donne ; une liste vide hors mode calendrier
   */
  public static List<String> getCalendarValues(OptionsToolsInterface opts)
  {
    List<String> res = new ArrayList<String>();
    if (!isCalendarMode(opts))
      return res;
    StringTokenizer st = new StringTokenizer(opts.getProperty(OPTION_COMPUTE, "ComputeTimes").toString().trim().substring(CALENDAR_KEY.length()));
    while (st.hasMoreTokens())
      res.add(st.nextToken());
    return res;
  }

  /**
   * Construit les instants d'un calendrier : "calendar debut fin UNITE" (dates au format
   * {@link DateUtility#DEFAULT_DATE_FORMAT}), un instant a chaque pas de l'unite depuis le debut,
   * plus la fin ; avec {@code onlyEnds} seuls le debut et la fin sont retenus.
   */
  public static String createCalendarValues(String beginDate, String endDate, TimeUnit step, boolean onlyEnds)
  {
    StringBuilder sb = new StringBuilder(CALENDAR_KEY);
    sb.append(" ").append(beginDate.trim());
    sb.append(" ").append(endDate.trim());
    sb.append(" ").append(onlyEnds ? "ENDS" : (step == null ? TimeUnit.YEAR : step).name());
    return sb.toString();
  }

  /** Instants en heures d'un texte "calendar debut fin [UNITE|ENDS]" */
  private static List<Double> getCalendarTimesInHours(String txt)
  {
    List<Double> res = new ArrayList<Double>();
    StringTokenizer st = new StringTokenizer(txt.trim().substring(CALENDAR_KEY.length()));
    if (st.countTokens() < 2)
      return res;
    Date begin = DateUtility.getDateFromStr(st.nextToken());
    Date end = DateUtility.getDateFromStr(st.nextToken());
    if (begin == null || end == null || end.before(begin))
      return res;
    String stepTxt = st.hasMoreTokens() ? st.nextToken() : TimeUnit.YEAR.name();
    double total = hoursBetween(begin, end);
    res.add(Double.valueOf(0.0));
    if (!"ENDS".equals(stepTxt))
    {
      TimeUnit step = TimeUnit.getUnit(stepTxt);
      int field = calendarField(step);
      Calendar cal = Calendar.getInstance();
      cal.setTime(begin);
      int n = 0;
      while (true)
      {
        n++;
        if (field >= 0)
        {
          cal.setTime(begin);
          cal.add(field, n);
        }
        else
          cal.setTimeInMillis(cal.getTimeInMillis() + (long)(step.toStandardValue(1.0) * DateUtility.HOUR_IN_MILISECOND));
        if (!cal.getTime().before(end))
          break;
        res.add(Double.valueOf(hoursBetween(begin, cal.getTime())));
      }
    }
    if (total > 0)
      res.add(Double.valueOf(total));
    return res;
  }

  private static int calendarField(TimeUnit unit)
  {
    if (unit == TimeUnit.YEAR)
      return Calendar.YEAR;
    if (unit == TimeUnit.MONTH)
      return Calendar.MONTH;
    if (unit == TimeUnit.DAY)
      return Calendar.DAY_OF_MONTH;
    return -1;
  }

  private static double hoursBetween(Date begin, Date end)
  {
    return (end.getTime() - begin.getTime()) / (double)DateUtility.HOUR_IN_MILISECOND;
  }

  // ------------------------------------------------------------------------------------------
  // Outils
  // ------------------------------------------------------------------------------------------

  /** "from a to b by s" ou "from a to b step s" : {a, b, s}, ou null */
  private static double[] parseRange(String txt)
  {
    StringTokenizer st = new StringTokenizer(txt, " ");
    try
    {
      if (!"from".equals(st.nextToken()))
        return null;
      double from = parseTime(st.nextToken());
      st.nextToken(); // to
      double to = parseTime(st.nextToken());
      st.nextToken(); // by / step
      double step = parseTime(st.nextToken());
      return new double[] { from, to, step };
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  private static double parseTime(String txt)
  {
    return Double.parseDouble(txt.trim());
  }

  private static String toList(List<Double> times, String suffix)
  {
    StringBuilder sb = new StringBuilder();
    for (Double t : times)
    {
      if (sb.length() > 0)
        sb.append(" ");
      sb.append(formatTime(t.doubleValue()));
      sb.append(suffix);
    }
    return sb.toString();
  }

  /** Ecriture d'un instant pour le moteur ("24" plutot que "24.0") */
  public static String formatTime(double t)
  {
    if (t == Math.rint(t) && Math.abs(t) < 1e15)
      return String.valueOf((long)t);
    return String.valueOf(t);
  }

  /** Nombre de processeurs utilisables par les calculs */
  public static long getNbCPU()
  {
    return ComputeManager.getInstance().getNbCPUAllowed();
  }
}
