package Moca.Util.CDFCalc.Utils;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

/**
 * Calculs de l'outil des fonctions de repartition a partir d'un taux de defaillance tabule h(t)
 * (table temps / valeur) : le taux cumule H(t) (integrale de h, par trapezes depuis 0), la
 * fonction de repartition F(t) = 1 - exp(-H(t)), la date ou F atteint 0,5, l'ajustement
 * polynomial et les ecarts entre deux series.
 */
public final class ComputeCDFUtils
{
  private ComputeCDFUtils()
  {
  }

  private static double value(TableModel model, int row, int col)
  {
    Object val = model.getValueAt(row, col);
    // Empty or non-numeric cells become NaN, and the callers skip those rows instead of failing.
    return (val instanceof Number) ? ((Number)val).doubleValue() : Double.NaN;
  }

  private static CvtDefaultTableModel newModel()
  {
    CvtDefaultTableModel model = new CvtDefaultTableModel()
    {
      @Override
      public Class<?> getColumnClass(int columnIndex)
      {
        return Double.class;
      }
    };
    model.addColumn("time", new ArrayList<Object>());
    model.addColumn("value", new ArrayList<Object>());
    return model;
  }

  /**
   * Integrale du taux tabule (colonne 0 : temps croissants, colonne 1 : taux), par trapezes ; avant
   * le premier temps le taux est pris constant egal a la premiere valeur.
   *
   * @return la table (temps, H(temps))
   */
  public static CvtDefaultTableModel getTableModelIntegrale(TableModel model)
  {
    CvtDefaultTableModel result = newModel();
    double cumul = 0;
    double prevT = 0;
    // NaN means no valid row has been read yet. The first valid row then integrates from time 0.
    double prevH = Double.NaN;
    for (int i = 0; i < model.getRowCount(); i++)
    {
      double t = value(model, i, 0);
      double h = value(model, i, 1);
      if (Double.isNaN(t) || Double.isNaN(h))
        continue;
      if (Double.isNaN(prevH))
        cumul += h * Math.max(0, t);
      else
        cumul += (prevH + h) / 2 * Math.max(0, t - prevT);
      prevT = t;
      prevH = h;
      result.addRow(Double.valueOf(t), Double.valueOf(cumul));
    }
    return result;
  }

  /** @return la table (temps, 1 - exp(-H)) d'une table (temps, H) */
  public static CvtDefaultTableModel getTableModelFT(TableModel integral)
  {
    CvtDefaultTableModel result = newModel();
    for (int i = 0; i < integral.getRowCount(); i++)
    {
      double t = value(integral, i, 0);
      double cumul = value(integral, i, 1);
      if (Double.isNaN(t) || Double.isNaN(cumul))
        continue;
      result.addRow(Double.valueOf(t), Double.valueOf(1 - Math.exp(-cumul)));
    }
    return result;
  }

  /**
   * Date ou la fonction passe par 0,5, par interpolation lineaire entre (xA, yA) et (xB, yB).
   */
  public static double getTimeP50(double xA, double yA, double xB, double yB)
  {
    // A flat segment has no crossing, so its start is returned instead of dividing by zero.
    if (yB == yA)
      return xA;
    // For example, (10, 0.4) to (20, 0.6) gives 10 + 0.1 * 10 / 0.2 = 15. Points outside the
    // segment extrapolate.
    return xA + (0.5 - yA) * (xB - xA) / (yB - yA);
  }

  /** @return la somme des carres des ecarts des couples (valeur, estimation) */
  public static double moindreCarres(List<Double[]> points)
  {
    double sum = 0;
    for (Double[] p : points)
    {
      double d = p[0].doubleValue() - p[1].doubleValue();
      sum += d * d;
    }
    return sum;
  }

  /** @return le coefficient de correlation (Pearson) des couples, NaN s'il n'est pas defini */
  public static double correlation(List<Double[]> points)
  {
    int n = points.size();
    // With fewer than two pairs the coefficient is undefined.
    if (n < 2)
      return Double.NaN;
    double sa = 0, sb = 0;
    for (Double[] p : points)
    {
      sa += p[0];
      sb += p[1];
    }
    double ma = sa / n, mb = sb / n;
    double cov = 0, va = 0, vb = 0;
    for (Double[] p : points)
    {
      double da = p[0] - ma, db = p[1] - mb;
      cov += da * db;
      va += da * da;
      vb += db * db;
    }
    // A constant series has zero variance, and the coefficient is undefined.
    if (va == 0 || vb == 0)
      return Double.NaN;
    return cov / Math.sqrt(va * vb);
  }

  /**
   * Polynome des moindres carres de degre {@code order} passant au plus pres des points.
   *
   * @return le polynome, ou null sans point
   */
  public static PolynomialFunction fitPolynomial(List<Double> times, List<Double> values, int order)
  {
    // Entries beyond the shorter list are ignored.
    int n = Math.min(times.size(), values.size());
    if (n == 0)
      return null;
    // The degree drops to n - 1 so the fit is never underdetermined, e.g. 3 points with order 5
    // give a parabola.
    if (n <= order)
      order = Math.max(0, n - 1);
    WeightedObservedPoints points = new WeightedObservedPoints();
    for (int i = 0; i < n; i++)
      points.add(times.get(i), values.get(i));
    return new PolynomialFunction(PolynomialCurveFitter.create(order).fit(points.toList()));
  }
}
