package Cvt.Att;

import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.GrifException;

/**
 * Évaluation d'une valeur d'attribut réelle : un nombre, ou une expression évaluée par
 * l'évaluateur du gestionnaire.
 */
public class AttEvaluateHelperDouble implements AttEvaluateHelper {

	@Override
	public Object evaluate(DataManager mng, String code) throws GrifException {
		return Double.valueOf(evaluateDouble(mng, code));
	}

	/**
	 * @return la valeur réelle du texte : le nombre écrit, sinon l'expression évaluée
	 * @throws GrifException si le texte est vide ou si l'expression ne peut pas être évaluée
	 */
	static double evaluateDouble(DataManager mng, String code) throws GrifException {
		if (code == null || code.trim().isEmpty())
			throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR"));
		String txt = code.trim();
		try {
			// Plain numbers are parsed first, so they work even when mng is null.
			return Double.parseDouble(txt);
		} catch (NumberFormatException e) {
			// With no manager an expression cannot be evaluated; the parse failure is kept as the
			// cause.
			if (mng == null)
				throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt, e);
			return mng.getEvaluateHelper().evaluate(txt);
		}
	}
}
