package Util.Bean;

import java.util.Objects;

/**
 * An ordered pair of two values.
 *
 * @param <E1> type of the first value
 * @param <E2> type of the second value
 */
public class CvtPair<E1, E2>
{
  private E1 _e1;
  private E2 _e2;

  public CvtPair(E1 e1, E2 e2)
  {
    _e1 = e1;
    _e2 = e2;
  }

  public E1 getE1()
  {
    return _e1;
  }

  public E2 getE2()
  {
    return _e2;
  }

  public void setE1(E1 e1)
  {
    _e1 = e1;
  }

  public void setE2(E2 e2)
  {
    _e2 = e2;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    // The test is instanceof rather than class equality, so a pair of a subclass with the same
    // values is equal.
    if (!(obj instanceof CvtPair))
      return false;
    CvtPair<?, ?> other = (CvtPair<?, ?>) obj;
    return Objects.equals(_e1, other._e1) && Objects.equals(_e2, other._e2);
  }

  @Override
  public int hashCode()
  {
    // Objects.hash accepts null values, matching the Objects.equals tests above.
    return Objects.hash(_e1, _e2);
  }

  @Override
  public String toString()
  {
    return "(" + _e1 + ", " + _e2 + ")";
  }
}
