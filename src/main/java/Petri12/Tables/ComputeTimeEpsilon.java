package Petri12.Tables;

import Moca.MocaOptions;

import Util.Math.TimeUnit;

import java.util.Objects;

/**
 * Valeur d'une cellule "instants de calcul" des tables des variables observees : le texte des
 * instants ({@link #computeTime}, par exemple "from 0 to 8760 step 730"), leur type
 * ({@link #effectiveTimeType}, voir MocaOptions) et leur unite ({@link #computeTimeUnit}, nom
 * d'un {@link TimeUnit}). Le texte montre est celui des instants convertis.
 */
public class ComputeTimeEpsilon implements Comparable<ComputeTimeEpsilon>
{
  public String computeTime = "";
  /**
   * Default type 0 and unit HOUR.
   */
  public Long effectiveTimeType = Long.valueOf(0);
  public String computeTimeUnit = TimeUnit.HOUR.name();

  public ComputeTimeEpsilon()
  {
  }

  public ComputeTimeEpsilon(String time, Long timeType, String unit)
  {
    computeTime = time;
    effectiveTimeType = timeType;
    computeTimeUnit = unit;
  }

  @Override
  public String toString()
  {
    try
    {
      // The unit is looked up from its name.
      String converted = MocaOptions.getConvertedComputeString(computeTime, effectiveTimeType, TimeUnit.getUnit(computeTimeUnit));
      // A null result or a RuntimeException falls back to the raw text.
      if (converted != null)
        return converted;
    }
    catch (RuntimeException e)
    {
      // texte brut ci-dessous
    }
    return computeTime == null ? "" : computeTime;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ComputeTimeEpsilon))
      return false;
    ComputeTimeEpsilon o = (ComputeTimeEpsilon)obj;
    // Equality uses the raw fields, not the displayed text.
    return Objects.equals(computeTime, o.computeTime) && Objects.equals(effectiveTimeType, o.effectiveTimeType)
        && Objects.equals(computeTimeUnit, o.computeTimeUnit);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(computeTime, effectiveTimeType, computeTimeUnit);
  }

  @Override
  public int compareTo(ComputeTimeEpsilon o)
  {
    // Ordered by displayed text as strings, so "from 10" comes before "from 2", and values that
    // are not equal can compare as 0.
    return toString().compareTo(o.toString());
  }
}
