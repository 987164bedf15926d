package Cvt.Att;

import Cvt.Logical.DataManager;

/**
 * Évaluation d'une valeur d'attribut texte : le texte saisi est la valeur.
 */
public class AttEvaluateHelperString implements AttEvaluateHelper {

	@Override
	public Object evaluate(DataManager mng, String code) {
		// Null becomes the empty string, so constraints never receive null.
		return code == null ? "" : code;
	}

	/** Tout texte est une valeur texte correcte */
	@Override
	public boolean isLiteral(String code) {
		// Any text passes verifySyntax without going through the expression verifier.
		return true;
	}
}
