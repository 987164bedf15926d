package Moca.Util.CDFCalc.Utils;

import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

/**
 * Resultats partages de l'outil des fonctions de repartition : les polynomes (degres 1 a 5)
 * ajustes au dernier taux tabule calcule ({@link #update(ComputeCDFTableModel)}), lus par les
 * graphiques et la table des ecarts.
 */
public final class ComputeCDFBankResult
{
  public static final int MAX_ORDER = 5;

  /**
   * There is one instance for the application, and every tab reads the same fits.
   */
  private static final ComputeCDFBankResult __instance = new ComputeCDFBankResult();

  private final Map<Integer, PolynomialFunction> _polynomials = new HashMap<Integer, PolynomialFunction>();

  private ComputeCDFBankResult()
  {
  }

  public static ComputeCDFBankResult getBankResult()
  {
    return __instance;
  }

  /** Ajuste les polynomes de degre 1 a 5 aux valeurs de la table */
  public synchronized void update(ComputeCDFTableModel model)
  {
    // Synchronized with the getter, so a reader never sees a partly refitted set.
    _polynomials.clear();
    for (int order = 1; order <= MAX_ORDER; order++)
    {
      try
      {
        PolynomialFunction fnct = ComputeCDFUtils.fitPolynomial(model.getTimes(), model.getValues(), order);
        // A null or failed fit is stored as the zero polynomial, so after update every order from
        // 1 to MAX_ORDER has an entry.
        _polynomials.put(Integer.valueOf(order), fnct == null ? new PolynomialFunction(new double[] { 0 }) : fnct);
      }
      catch (RuntimeException e)
      {
        _polynomials.put(Integer.valueOf(order), new PolynomialFunction(new double[] { 0 }));
      }
    }
  }

  /** @return le polynome de ce degre (le polynome nul avant le premier calcul) */
  public synchronized PolynomialFunction getPolynomialAtOrder(int order)
  {
    PolynomialFunction fnct = _polynomials.get(Integer.valueOf(order));
    return (fnct == null) ? new PolynomialFunction(new double[] { 0 }) : fnct;
  }
}
