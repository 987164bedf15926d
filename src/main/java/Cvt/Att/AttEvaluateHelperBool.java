package Cvt.Att;

import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.GrifException;

/**
 * Évaluation d'une valeur d'attribut booléenne : "true" ou "false" (sans tenir compte de la
 * casse), ou une expression dont la valeur non nulle vaut vrai.
 */
public class AttEvaluateHelperBool implements AttEvaluateHelper {

	@Override
	public Object evaluate(DataManager mng, String code) throws GrifException {
		if (code == null || code.trim().isEmpty())
			throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR"));
		String txt = code.trim();
		// The words match in any case, so "TRUE" and "False" are literals too.
		if ("true".equalsIgnoreCase(txt))
			return Boolean.TRUE;
		if ("false".equalsIgnoreCase(txt))
			return Boolean.FALSE;
		// Any other text is evaluated as a real: 0.0 gives false, any other value (NaN included)
		// gives true.
		double value = AttEvaluateHelperDouble.evaluateDouble(mng, txt);
		return Boolean.valueOf(value != 0.0);
	}

	/** "true", "false" ou un nombre */
	@Override
	public boolean isLiteral(String code) {
		// Every literal accepted here is also handled by evaluate without a manager.
		return "true".equalsIgnoreCase(code) || "false".equalsIgnoreCase(code) || AttEvaluateHelper.super.isLiteral(code);
	}
}
