/*
 * Extends a time and value point with the standard deviation over histories and two derived
 * columns, the lower and upper ends of a 90 % confidence interval on the mean. The bounds are not
 * stored: each read recomputes them from the options passed in, so the same point yields other
 * bounds when the history count in the options changes. Indexes from SD_IDX to SUP_IDX are handled
 * here and any other goes to the superclass, including VALUE_IDX. The nested class is a separate
 * three-column point for convergence tables.
 */
package Moca.Computation;

import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Res.ResCvt;

import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloatEspsilon;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

/**
 * Valeur d'une statistique Moca a un instant : moyenne sur les histoires, ecart type, et
 * intervalle de confiance a 90 % de la moyenne (moyenne +/- 1.645 ecart type / racine du nombre
 * d'histoires).
 */
public class MocaCAPointTime extends CAPointTimeValue
{
  /**
   * size() returns 5, so these three are the last columns of the point.
   */
  public static final int SD_IDX = 2;
  public static final int INF_IDX = 3;
  public static final int SUP_IDX = 4;

  public static final String SCRIPT_SD = "sd";
  public static final String SCRIPT_INF = "inf";
  public static final String SCRIPT_SUP = "sup";

  /** Quantile de la loi normale pour un intervalle de confiance a 90 % */
  public static final double CONFIDENCE_90 = 1.6448536269514722;

  /** Ecart type des valeurs sur les histoires */
  protected double _sd = Double.NaN;

  public MocaCAPointTime()
  {
    super();
  }

  public MocaCAPointTime(double time, double value, double sd)
  {
    super(time, value);
    _sd = sd;
  }

  public MocaCAPointTime(CvtFloatEspsilon time, double value, double sd)
  {
    super(time, value);
    _sd = sd;
  }

  public double getSd()
  {
    return _sd;
  }

  public void setSd(double sd)
  {
    _sd = sd;
  }

  /** Nombre d'histoires du calcul (options "Moca"/"NbHstDone", a defaut "NbrHistory") */
  protected static double getNbHistories(OptionsToolsInterface options)
  {
    // Without options the count is NaN, so getHalfConfidence and both bounds are NaN.
    if (options == null)
      return Double.NaN;
    Object done = options.getProperty("Moca", "NbHstDone");
    // Histories actually done take precedence when positive; zero or missing falls back to the
    // asked number.
    if (done instanceof Number && ((Number)done).longValue() > 0)
      return ((Number)done).doubleValue();
    Object asked = options.getProperty("Moca", "NbrHistory");
    if (asked instanceof Number)
    {
      double n = ((Number)asked).doubleValue();
      // With tries active the asked count is multiplied by the number of tries, e.g. 1000
      // histories and 5 tries give 5000.
      if (options.isProperty("Moca", "ActivateTries"))
      {
        Object tries = options.getProperty("Moca", "NbrTries");
        if (tries instanceof Number)
          n *= ((Number)tries).doubleValue();
      }
      return n;
    }
    // NaN when neither property is a Number.
    return Double.NaN;
  }

  /** @return la demi largeur de l'intervalle de confiance a 90 % */
  public double getHalfConfidence(OptionsToolsInterface options)
  {
    double n = getNbHistories(options);
    // A NaN sd, an unknown count or a count of zero or less gives NaN instead of dividing by zero.
    if (Double.isNaN(_sd) || Double.isNaN(n) || n <= 0)
      return Double.NaN;
    // For example sd 2 and 10000 histories give 1.6449 * 2 / 100, about 0.0329.
    return CONFIDENCE_90 * _sd / Math.sqrt(n);
  }

  @Override
  public int size()
  {
    return 5;
  }

  @Override
  public Object getValue(int idx, OptionsToolsInterface options)
  {
    switch (idx)
    {
      case SD_IDX:
        return _sd;
      case INF_IDX:
        // With the example above and a mean of 5, the bounds are about 4.9671 and 5.0329; a NaN
        // half width makes both NaN.
        return _value - getHalfConfidence(options);
      case SUP_IDX:
        return _value + getHalfConfidence(options);
      default:
        return super.getValue(idx, options);
    }
  }

  @Override
  public String getColumnName(int idx, OptionsToolsInterface options)
  {
    switch (idx)
    {
      case VALUE_IDX:
        // The value column is titled as the mean over histories.
        return ResMoca.getString("DLG_ES_MEAN");
      case SD_IDX:
        return ResMoca.getString("DLG_ES_SD");
      case INF_IDX:
        return ResCvt.getString("GLOBAL_BORNE_INF");
      case SUP_IDX:
        return ResCvt.getString("GLOBAL_BORNE_SUP");
      default:
        return super.getColumnName(idx, options);
    }
  }

  @Override
  public String getScriptName(int idx)
  {
    switch (idx)
    {
      case SD_IDX:
        return SCRIPT_SD;
      case INF_IDX:
        return SCRIPT_INF;
      case SUP_IDX:
        return SCRIPT_SUP;
      default:
        return super.getScriptName(idx);
    }
  }

  @Override
  public Class getColumnClass(int idx)
  {
    switch (idx)
    {
      case SD_IDX:
      case INF_IDX:
      case SUP_IDX:
        return Double.class;
      default:
        return super.getColumnClass(idx);
    }
  }

  @Override
  public CvtUnit getUnit(int idx)
  {
    // From SD_IDX on columns carry no unit; lower indexes keep the superclass unit.
    if (idx >= SD_IDX)
      return NoUnit.NO_UNIT;
    return super.getUnit(idx);
  }

  @Override
  public int getBorneInfIdx()
  {
    // Tells table users which columns hold the interval around the mean.
    return INF_IDX;
  }

  @Override
  public int getBorneSupIdx()
  {
    return SUP_IDX;
  }

  @Override
  public boolean hasIncertitude(int idx)
  {
    // Only the mean column has an uncertainty, the one the bounds surround.
    return idx == VALUE_IDX;
  }

  @Override
  public String toString()
  {
    return String.valueOf(_time) + "=" + _value + " (sd=" + _sd + ")";
  }

  /**
   * Point de convergence : moyenne et ecart type d'une statistique apres un nombre donne
   * d'histoires.
   */
  public static class MocaCAPointTimeConv implements CAPoint
  {
    /**
     * Inside this class these constants shadow the outer class's same-named ones; getValue,
     * getColumnName and getScriptName use these three.
     */
    public static final int STORY_IDX = 0;
    public static final int VALUE_IDX = 1;
    public static final int SD_IDX = 2;

    protected long _story;
    protected double _value;
    protected double _sd;

    public MocaCAPointTimeConv()
    {
      // Default point is story 0 with NaN statistics.
      this(0L, Double.NaN, Double.NaN);
    }

    public MocaCAPointTimeConv(long story, double value, double sd)
    {
      _story = story;
      _value = value;
      _sd = sd;
    }

    public long getStory()
    {
      return _story;
    }

    public double getValue()
    {
      return _value;
    }

    public double getSd()
    {
      return _sd;
    }

    @Override
    public int size()
    {
      return 3;
    }

    @Override
    public Object getValue(int idx, OptionsToolsInterface options)
    {
      switch (idx)
      {
        case STORY_IDX:
          // The story is boxed to Long, matching getColumnClass.
          return _story;
        case VALUE_IDX:
          return _value;
        case SD_IDX:
          return _sd;
        default:
          // Any index other than 0, 1 or 2 gives null.
          return null;
      }
    }

    @Override
    public String getColumnName(int idx, OptionsToolsInterface options)
    {
      switch (idx)
      {
        case STORY_IDX:
          return ResMoca.getString("DLG_ES_STORY");
        case VALUE_IDX:
          return ResMoca.getString("DLG_ES_MEAN");
        case SD_IDX:
          return ResMoca.getString("DLG_ES_SD");
        default:
          return "";
      }
    }

    @Override
    public String getScriptName(int idx)
    {
      switch (idx)
      {
        case STORY_IDX:
          return "story";
        case VALUE_IDX:
          return "value";
        case SD_IDX:
          return "sd";
        default:
          return "";
      }
    }

    @Override
    public Class getColumnClass(int idx)
    {
      return idx == STORY_IDX ? Long.class : Double.class;
    }

    @Override
    public CvtUnit getUnit(int idx)
    {
      // Every column of a convergence point is unitless.
      return NoUnit.NO_UNIT;
    }

    @Override
    public int getBorneInfIdx()
    {
      return -1;
    }

    @Override
    public int getBorneSupIdx()
    {
      return -1;
    }

    @Override
    public boolean hasIncertitude(int idx)
    {
      return false;
    }

    @Override
    public String toString()
    {
      // Short text with the story and mean, without the sd.
      return _story + "=" + _value;
    }
  }
}
