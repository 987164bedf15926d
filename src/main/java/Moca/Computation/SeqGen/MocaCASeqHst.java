package Moca.Computation.SeqGen;

/**
 * Une histoire d'une sequence generee : son numero, sa graine et la date a laquelle elle a
 * atteint la cible.
 */
public class MocaCASeqHst
{
  private final long _hstID;
  private final double _seed;
  private final double _erTime;

  /**
   * @param hstID numero de l'histoire
   * @param seed graine de l'histoire
   * @param erTime date a laquelle la cible est atteinte
   */
  public MocaCASeqHst(long hstID, double seed, double erTime)
  {
    _hstID = hstID;
    _seed = seed;
    _erTime = erTime;
  }

  /**
   * The primitive field is boxed on each call, so the result is never null.
   */
  public Long getHstID()
  {
    return _hstID;
  }

  public Double getSeed()
  {
    return _seed;
  }

  /** @return la date a laquelle l'histoire atteint la cible */
  public Double getERTime()
  {
    return _erTime;
  }

  @Override
  public String toString()
  {
    // For example "42 (1250.5)": the history number, then the time the target was reached.
    return _hstID + " (" + _erTime + ")";
  }
}
