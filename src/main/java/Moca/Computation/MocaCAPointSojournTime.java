/*
 * Holds one place's result row for a Moca computation: the place and six statistics, all NaN until
 * set. Each index constant selects the value in getValue, the title key in COLUMN_KEYS and the
 * name in SCRIPT_NAMES, so the two arrays, the switch and size() must keep the same seven entries
 * in the same order. Only the two sojourn-time columns carry the hour unit, and no column is a
 * bound or has an uncertainty.
 */
package Moca.Computation;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;

import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;

/**
 * Resultats d'une place : temps de sejour (temps passe avec au moins un jeton) moyen et ecart
 * type, marquage moyen et ecart type, marquage moyen a la fin des histoires et ecart type.
 */
public class MocaCAPointSojournTime implements CAPoint
{
  /**
   * Positions in SCRIPT_NAMES and COLUMN_KEYS and cases of getValue; size() returns 7 to match.
   */
  public static final int TARGET_IDX = 0;
  public static final int TIME_MEAN_IDX = 1;
  public static final int TIME_SD_IDX = 2;
  public static final int MARK_MEAN_IDX = 3;
  public static final int MARK_SD_IDX = 4;
  public static final int END_MARK_MEAN_IDX = 5;
  public static final int END_MARK_SD_IDX = 6;

  private static final String[] SCRIPT_NAMES = {
    "target", "timemean", "timesd", "markmean", "marksd", "endmarkmean", "endmarksd" };
  private static final String[] COLUMN_KEYS = {
    "DLG_PLACE_SOJOURN_NAME", "DLG_PLACE_SOJOURN_TIME_MEAN", "DLG_PLACE_SOJOURN_TIME_SD",
    "DLG_PLACE_SOJOURN_MARK_MEAN", "DLG_PLACE_SOJOURN_MARK_SD",
    "DLG_PLACE_SOJOURN_END_MARK_MEAN", "DLG_PLACE_SOJOURN_END_MARK_SD" };

  protected CATarget _target;
  /**
   * NaN marks a statistic that was never set.
   */
  protected double _timeMean = Double.NaN;
  protected double _timeSD = Double.NaN;
  protected double _markMean = Double.NaN;
  protected double _markSD = Double.NaN;
  protected double _endMarkMean = Double.NaN;
  protected double _endMarkSD = Double.NaN;

  public MocaCAPointSojournTime(CATarget target)
  {
    _target = target;
  }

  public CATarget getTarget()
  {
    return _target;
  }

  public void setTarget(CATarget target)
  {
    _target = target;
  }

  /** @return le numero de la place */
  public CvtLong getTargetID()
  {
    // Null when no place is attached.
    return _target == null ? null : _target.getTargetID();
  }

  public double getTimeMean() { return _timeMean; }
  public double getTimeSD() { return _timeSD; }
  public double getMarkMean() { return _markMean; }
  public double getMarkSD() { return _markSD; }
  public double getEndMarkMean() { return _endMarkMean; }
  public double getEndMarkSD() { return _endMarkSD; }

  public void setTimeMean(double v) { _timeMean = v; }
  public void setTimeSD(double v) { _timeSD = v; }
  public void setMarkMean(double v) { _markMean = v; }
  public void setMarkSD(double v) { _markSD = v; }
  public void setEndMarkMean(double v) { _endMarkMean = v; }
  public void setEndMarkSD(double v) { _endMarkSD = v; }

  @Override
  public int size()
  {
    // Must equal the length of SCRIPT_NAMES and COLUMN_KEYS.
    return 7;
  }

  @Override
  public Object getValue(int idx, OptionsToolsInterface options)
  {
    switch (idx)
    {
      // The doubles below are boxed to Double, matching getColumnClass.
      case TARGET_IDX: return _target;
      case TIME_MEAN_IDX: return _timeMean;
      case TIME_SD_IDX: return _timeSD;
      case MARK_MEAN_IDX: return _markMean;
      case MARK_SD_IDX: return _markSD;
      case END_MARK_MEAN_IDX: return _endMarkMean;
      case END_MARK_SD_IDX: return _endMarkSD;
      // Any index outside 0 to 6 gives null.
      default: return null;
    }
  }

  @Override
  public String getColumnName(int idx, OptionsToolsInterface options)
  {
    // An index out of range gives empty text instead of an exception.
    if (idx < 0 || idx >= COLUMN_KEYS.length)
      return "";
    return ResMoca.getString(COLUMN_KEYS[idx]);
  }

  @Override
  public String getScriptName(int idx)
  {
    if (idx < 0 || idx >= SCRIPT_NAMES.length)
      return "";
    return SCRIPT_NAMES[idx];
  }

  @Override
  public Class getColumnClass(int idx)
  {
    return idx == TARGET_IDX ? CATarget.class : Double.class;
  }

  @Override
  public CvtUnit getUnit(int idx)
  {
    // Indexes 1 and 2 give hours; the target and the marking columns have no unit.
    if (idx == TIME_MEAN_IDX || idx == TIME_SD_IDX)
      return TimeUnit.HOUR;
    return NoUnit.NO_UNIT;
  }

  @Override
  public int getBorneInfIdx()
  {
    // No column holds a bound, which is returned as -1 here and in getBorneSupIdx.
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
    // No column carries an uncertainty.
    return false;
  }

  @Override
  public String toString()
  {
    // Short text with the target, mean time and mean marking only.
    return String.valueOf(_target) + " time=" + _timeMean + " mark=" + _markMean;
  }
}
