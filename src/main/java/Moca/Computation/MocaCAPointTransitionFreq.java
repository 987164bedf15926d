package Moca.Computation;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPointTargetVal;

import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;

/**
 * Frequence de tir d'une transition : nombre moyen de tirs par histoire.
 */
public class MocaCAPointTransitionFreq extends CAPointTargetVal
{
  public MocaCAPointTransitionFreq(CATarget target, double frequency)
  {
    super(target, frequency);
  }

  /** @return le nombre moyen de tirs par histoire */
  public double getFrequency()
  {
    // _value is the frequency given to the constructor.
    return _value;
  }

  @Override
  public String getColumnName(int idx, OptionsToolsInterface options)
  {
    // Only the value column is renamed; every other column keeps the base name.
    if (idx == VALUE_IDX)
      return ResMoca.getString("DLG_TRANS_FREQ_FREQ");
    return super.getColumnName(idx, options);
  }

  @Override
  public String toString()
  {
    return String.valueOf(_target) + "=" + _value;
  }
}
