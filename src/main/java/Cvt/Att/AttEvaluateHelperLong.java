package Cvt.Att;

import Cvt.Logical.DataManager;

import Util.Exception.GrifException;

/**
 * Évaluation d'une valeur d'attribut entière : un entier, ou une expression évaluée par
 * l'évaluateur du gestionnaire. Une valeur non entière est rendue réelle (elle n'est alors pas
 * compatible avec le domaine entier).
 */
public class AttEvaluateHelperLong implements AttEvaluateHelper {

	@Override
	public Object evaluate(DataManager mng, String code) throws GrifException {
		// A null code falls through to evaluateDouble, which rejects it.
		if (code != null) {
			try {
				// A plain integer keeps full long precision; going through double would round
				// values beyond 2^53.
				return Long.valueOf(Long.parseLong(code.trim()));
			} catch (NumberFormatException e) {
				// not a plain integer: evaluated below
			}
		}
		double value = AttEvaluateHelperDouble.evaluateDouble(mng, code);
		// A whole, finite result becomes a Long (3.0 gives 3L); 3.5 or NaN stays a Double.
		if (!Double.isInfinite(value) && value == Math.rint(value))
			return Long.valueOf((long) value);
		return Double.valueOf(value);
	}
}
