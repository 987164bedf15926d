/*
 * Adapts a polynomial to the function interface JFreeChart samples when plotting.
 */
package Moca.Util.CDFCalc.Utils;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.jfree.data.function.Function2D;

/**
 * Polynome vu comme une fonction des graphiques JFreeChart (pour l'echantillonner).
 */
public class ComputeCDFMathFunction2D implements Function2D
{
  private final PolynomialFunction _function;

  public ComputeCDFMathFunction2D(PolynomialFunction function)
  {
    _function = function;
  }

  @Override
  public double getValue(double x)
  {
    // A null polynomial is drawn as the zero function.
    return (_function == null) ? 0 : _function.value(x);
  }
}
