/*
 * Holds a boolean fixed at construction, false by default. Both setters assert and throw
 * GrifRuntimeException.
 */
package Util.Bean;

import Util.Exception.GrifRuntimeException;

public class  FinalCvtBool extends CvtBool
{
  public FinalCvtBool (boolean value)
  {
    super(value);
  }
  public FinalCvtBool ()
  {
    this(false);
  }

  public void setValue(boolean value)
  {
    assert(false);
    throw new GrifRuntimeException("setValue on FinalCvtBool");
  }
  public void setValue(double value)
  {
    assert(false);
    throw new GrifRuntimeException("setValue on FinalCvtBool");
  }
}
