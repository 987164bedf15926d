/*
 * Describes one histogram row as a CAPoint with three columns: an interval, the number of stories
 * that fell into it, and their percentage of the histories counted. The column index drives the
 * type, the localized header, the script name and the value; unknown indices give Object.class, an
 * empty string or an empty value. toString reads _interval, so setInterval must be called before
 * it.
 */
package Moca.Computation;

import Computation.Case.Point.CAPoint;

import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;
import Util.Math.Interval;
import Util.Math.NoUnit;

public class MocaCAPointInterval implements CAPoint
{
    public static final int INTERVAL_IDX = 0;
    public static final int NBSTORIES_IDX = 1;
    public static final int RATIO_IDX = 2;

    Interval _interval;
    /**
     * This defaults to 0 until setNbStories is called.
     */
    long _nbStories;

    public void setInterval(Interval interval)
    {
        _interval = interval;
    }

    public void setNbStories(long nbstories)
    {
        _nbStories = nbstories;
    }

    public Class getColumnClass(int idx)
    {
        switch (idx)
        {
          case INTERVAL_IDX: return Interval.class;
          case NBSTORIES_IDX: return Long.class;
          case RATIO_IDX: return Double.class;
        }
        return Object.class;
    }

    public String getColumnName(int column, OptionsToolsInterface options)
    {
        switch (column)
        {
          case INTERVAL_IDX: return ResMoca.getString("DLG_RESULT_HISTOGRAM_INTERVAL");
          case NBSTORIES_IDX: return ResMoca.getString("DLG_RESULT_HISTOGRAM_NBSTORIES");
          case RATIO_IDX: return ResMoca.getString("DLG_RESULT_HISTOGRAM_RATIO");
        }
        return "";
    }

    public final static String SCRIPT_INTERVAL = "interval";
    public final static String SCRIPT_NBSTORIES = "nb";
    public final static String SCRIPT_RATIO = "ratio";

    @Override
    public String getScriptName(int column)
    {
        switch (column)
        {
          case INTERVAL_IDX: return SCRIPT_INTERVAL;
          case NBSTORIES_IDX: return SCRIPT_NBSTORIES;
          case RATIO_IDX: return SCRIPT_RATIO;
        }
        return "";
    }

    public Object getValue(int idx, OptionsToolsInterface options)
    {
        switch (idx)
        {
            case INTERVAL_IDX:
                {
                    return _interval;
                }
            case NBSTORIES_IDX:
                {
                    return _nbStories;
                }
            case RATIO_IDX:
                {
                    // NbrHistory must be stored as a Long and Histo.Unlimited as a Boolean, or the
                    // casts fail.
                    long nbHstAsked = (Long)options.getProperty("Moca", "NbrHistory");
                    boolean unlimitedHST = (Boolean)options.getProperty("Moca", "Histo.Unlimited");
                    // Unless Histo.Unlimited is set, the count is capped at 1000. Example: 50
                    // stories with 5000 asked gives 100*50/1000 = 5.0, or 1.0 when unlimited.
                    return 100.*((double)_nbStories) / ((double)(unlimitedHST ?nbHstAsked :Math.min(nbHstAsked, 1000)));
                }
        }
        return "";
    }

    /**
     * This matches the three column indices; the row also has no unit, no bound columns (-1) and
     * no uncertainty.
     */
    public int size()
    {
        return 3; // _interval , _nbStories , _ratio
    }

    public CvtUnit getUnit(int idx)
    {
        return NoUnit.NO_UNIT;
    }

    public int getBorneInfIdx()
    {
        return -1;
    }

    public int getBorneSupIdx()
    {
        return -1;
    }

    public boolean hasIncertitude(int idx)
    {
        return false;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(_interval.toString());
        sb.append("=");
        sb.append(_nbStories);
        return sb.toString();
    }
}
