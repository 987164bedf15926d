package Cvt.Att;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;

import Util.Exception.GrifException;

/**
 * Évaluation de la valeur d'un attribut dans son domaine ({@link Attribut.AttDomain}) : le texte
 * saisi (un littéral ou une expression sur les données du modèle) donne un objet du domaine
 * (Boolean, Long, Double ou String) que les contraintes comparent à leurs valeurs.
 */
public interface AttEvaluateHelper {

	/**
	 * @param mng le gestionnaire dont les données peuvent être utilisées par l'expression
	 * @param code la valeur saisie
	 * @return la valeur dans le domaine de l'attribut
	 * @throws GrifException si la valeur ne peut pas être évaluée
	 */
	Object evaluate(DataManager mng, String code) throws GrifException;

	/**
	 * Vérifie la syntaxe d'une valeur saisie : un littéral du domaine, sinon une expression
	 * vérifiée par le vérificateur du gestionnaire (une valeur vide est correcte).
	 * @param mng le gestionnaire dont les données peuvent être utilisées
	 * @param cmds reçoit les commandes de création de données faites pendant la vérification
	 * @param cst true si l'expression ne peut utiliser que des constantes
	 * @param code la valeur saisie
	 * @return true si la syntaxe est correcte
	 * @throws GrifException si la vérification échoue
	 */
	default boolean verifySyntax(DataManager mng, CmdArray cmds, boolean cst, String code) throws GrifException {
		// A blank value is accepted as it stands; checking it as an expression would fail.
		if (code == null || code.trim().isEmpty())
			return true;
		// Literals are accepted before the manager is needed, so a plain number passes even when
		// mng is null.
		if (isLiteral(code.trim()))
			return true;
		// Without a manager, or a verifier, an expression cannot be checked, so it is rejected
		// rather than accepted.
		if (mng == null)
			return false;
		FormatLogsVerifyHelper verifier = mng.getSyntaxVerifyHelper();
		if (verifier == null)
			return false;
		return verifier.verifySyntax(mng, cmds, cst, verifier.getDefaultExpressionTarget(), false, code.trim());
	}

	/**
	 * @param code une valeur saisie, sans blancs aux extrémités
	 * @return true si c'est une valeur écrite directement (un nombre, par défaut)
	 */
	default boolean isLiteral(String code) {
		// Anything Double.parseDouble accepts counts, e.g. "3", "-1.5e2", and also "NaN" or
		// "Infinity".
		try {
			Double.parseDouble(code);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
