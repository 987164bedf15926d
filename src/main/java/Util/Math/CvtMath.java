package Util.Math;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Fonctions numériques : comparaison de réels et moyennes (arithmétique, géométrique,
 * quadratique) d'une liste de valeurs, calculées ou écrites sous forme d'expression pour les
 * moteurs de calcul.
 */
public final class CvtMath
{
	/** Précision relative par défaut de {@link #equalsDouble(double, double)} */
	public static final double DEFAULT_EPSILON = 1e-12;

	/** Un terme simple (nombre ou nom), qui n'a pas besoin de parenthèses dans une expression */
	private static final Pattern SIMPLE_TERM = Pattern.compile("[+-]?[\\w.]+([eE][+-]?\\d+)?");

	private CvtMath()
	{
	}

	/**
	 * @return vrai si les deux réels sont égaux à la précision relative {@link #DEFAULT_EPSILON}
	 *         près (NaN n'est égal à rien)
	 */
	public static boolean equalsDouble(double a, double b)
	{
		// Exact equality is tested first so that two equal infinities match; their difference
		// would be NaN and fail the test below.
		if (a == b)
			return true;
		// An infinity equals only itself, which the test above already covered, and NaN equals
		// nothing.
		if (Double.isNaN(a) || Double.isNaN(b) || Double.isInfinite(a) || Double.isInfinite(b))
			return false;
		// The tolerance is absolute (1e-12) for magnitudes up to 1 and relative above. For 1e6 and
		// 1e6 + 1e-7 the tolerance is 1e-6, so they are equal.
		double scale = Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
		return Math.abs(a - b) <= DEFAULT_EPSILON * scale;
	}

	/**
	 * @return vrai si les deux réels diffèrent d'au plus err (NaN n'est égal à rien)
	 */
	public static boolean equalsDouble(double a, double b, double err)
	{
		// Checked first so that equal infinities match even though their difference is NaN.
		if (a == b)
			return true;
		if (Double.isNaN(a) || Double.isNaN(b))
			return false;
		return Math.abs(a - b) <= err;
	}

	// <editor-fold defaultstate="collapsed" desc="Valeurs">
	/** @return le minimum des valeurs (NaN sans valeur) */
	public static double min(Collection<Double> values)
	{
		if (values == null || values.isEmpty())
			return Double.NaN;
		// Starting at +infinity lets the first value win. Math.min carries a NaN value through to
		// the result, and a null element fails on unboxing.
		double res = Double.POSITIVE_INFINITY;
		for (Double d : values)
			res = Math.min(res, d);
		return res;
	}

	/** @return le maximum des valeurs (NaN sans valeur) */
	public static double max(Collection<Double> values)
	{
		if (values == null || values.isEmpty())
			return Double.NaN;
		double res = Double.NEGATIVE_INFINITY;
		for (Double d : values)
			res = Math.max(res, d);
		return res;
	}

	/** @return la moyenne arithmétique des valeurs (NaN sans valeur) */
	public static double avg(Collection<Double> values)
	{
		if (values == null || values.isEmpty())
			return Double.NaN;
		double sum = 0;
		for (Double d : values)
			sum += d;
		return sum / values.size();
	}

	/** @return la moyenne géométrique des valeurs : racine n-ième du produit (NaN sans valeur) */
	public static double avgGeom(Collection<Double> values)
	{
		if (values == null || values.isEmpty())
			return Double.NaN;
		double sumLog = 0;
		for (Double d : values)
		{
			// A zero makes the product zero, so the result is 0 without taking log(0). A negative
			// value gives NaN from Math.log.
			if (d == 0)
				return 0;
			sumLog += Math.log(d);
		}
		// Working with logarithms avoids overflow of the product. For 2 and 8 the logs sum to ln
		// 16, halved and exponentiated this gives 4.
		return Math.exp(sumLog / values.size());
	}

	/** @return la moyenne quadratique des valeurs : racine de la moyenne des carrés (NaN sans valeur) */
	public static double avgQuadra(Collection<Double> values)
	{
		if (values == null || values.isEmpty())
			return Double.NaN;
		double sum = 0;
		for (Double d : values)
			sum += d * d;
		// For 3 and 4: (9 + 16) / 2 = 12.5, whose square root is about 3.54.
		return Math.sqrt(sum / values.size());
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Expressions">
	private static String term(String expr)
	{
		// A number such as "-1.5e3" or a name such as "x_1" stays bare. "a+b" becomes "(a+b)" so
		// it stays one operand next to an operator.
		String t = expr.trim();
		if (SIMPLE_TERM.matcher(t).matches())
			return t;
		return "(" + t + ")";
	}

	/**
	 * The separator goes only between values, and an empty collection gives "". With asTerms,
	 * compound values are parenthesised.
	 */
	private static String join(Collection<String> values, String sep, boolean asTerms)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> it = values.iterator(); it.hasNext();)
		{
			String v = it.next();
			sb.append(asTerms ? term(v) : v.trim());
			if (it.hasNext())
				sb.append(sep);
		}
		return sb.toString();
	}

	/**
	 * @param functionName nom de la fonction
	 * @param values arguments (expressions)
	 * @return l'appel de la fonction : {@code name(a, b, c)} ; sans argument, "NaN"
	 */
	public static String fct(String functionName, Collection<String> values)
	{
		// No argument yields the text "NaN", which matches the numeric methods above.
		if (values == null || values.isEmpty())
			return String.valueOf(Double.NaN);
		return functionName + "(" + join(values, ", ", false) + ")";
	}

	/** @return l'expression du minimum : {@code min(a, b)}, ou l'unique valeur */
	public static String minFctString(Collection<String> values)
	{
		// A single value needs no min call. A null or empty collection falls through to fct and
		// gives "NaN".
		if (values != null && values.size() == 1)
			return values.iterator().next().trim();
		return fct("min", values);
	}

	/** @return l'expression du maximum : {@code max(a, b)}, ou l'unique valeur */
	public static String maxFctString(Collection<String> values)
	{
		if (values != null && values.size() == 1)
			return values.iterator().next().trim();
		return fct("max", values);
	}

	/** @return l'expression de la moyenne : {@code (a + b) / 2}, ou l'unique valeur */
	public static String avgFctString(Collection<String> values)
	{
		if (values == null || values.isEmpty())
			return String.valueOf(Double.NaN);
		if (values.size() == 1)
			return values.iterator().next().trim();
		// For "a" and "b+c" this gives "(a + (b+c)) / 2".
		return "(" + join(values, " + ", true) + ") / " + values.size();
	}

	/**
	 * @return l'expression de la moyenne géométrique : {@code exp((log(a) + log(b)) / 2)}, ou
	 *         l'unique valeur
	 */
	public static String avgGeomFctString(Collection<String> values)
	{
		if (values == null || values.isEmpty())
			return String.valueOf(Double.NaN);
		if (values.size() == 1)
			return values.iterator().next().trim();
		StringBuilder sb = new StringBuilder("exp((");
		for (Iterator<String> it = values.iterator(); it.hasNext();)
		{
			// Values are not passed through term here, because the log call's own parentheses
			// already delimit them.
			sb.append("log(").append(it.next().trim()).append(")");
			if (it.hasNext())
				sb.append(" + ");
		}
		sb.append(") / ").append(values.size()).append(")");
		return sb.toString();
	}

	/**
	 * @return l'expression de la moyenne quadratique : {@code sqrt((a * a + b * b) / 2)}, ou l'unique
	 *         valeur
	 */
	public static String avgQuadraFctString(Collection<String> values)
	{
		if (values == null || values.isEmpty())
			return String.valueOf(Double.NaN);
		if (values.size() == 1)
			return values.iterator().next().trim();
		StringBuilder sb = new StringBuilder("sqrt((");
		for (Iterator<String> it = values.iterator(); it.hasNext();)
		{
			// The term is computed once and used twice, so "a+b" becomes "(a+b) * (a+b)".
			String t = term(it.next());
			sb.append(t).append(" * ").append(t);
			if (it.hasNext())
				sb.append(" + ");
		}
		sb.append(") / ").append(values.size()).append(")");
		return sb.toString();
	}
	// </editor-fold>
}
