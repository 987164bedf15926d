package Cvt.Check;

import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

/**
 * Vérification d'un Logical lors de la vérification du modèle : chaque type de donnée a ses
 * vérificateurs ({@link Cvt.Logical.LogTypeDefine#getCheckers()}).
 */
public interface LogChecker
{
	/**
	 * @param log un Logical du type vérifié
	 * @return true si ce vérificateur s'applique au Logical
	 */
	public boolean canCheck(Logical log);

	/**
	 * Vérifie le Logical; les erreurs sont ajoutées aux messages.
	 * @return true si le Logical est correct
	 */
	public boolean check(Logical log, GRIFMessages msgs);
}
