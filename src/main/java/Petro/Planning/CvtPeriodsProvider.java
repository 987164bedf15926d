package Petro.Planning;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;

/**
 * Fournisseur d'un ensemble de périodes (composant avec maintenance, équipe, coût...).
 * Les périodes sont évaluées dans le document du fournisseur.
 */
public interface CvtPeriodsProvider {

	/** @return le document du fournisseur */
	public Document getDoc();

	/**
	 * @return l'évaluateur des expressions des périodes (celui du gestionnaire du document)
	 */
	public default EvaluateHelper getEvaluateHelper() {
		Document doc = getDoc();
		// Without a document there is no evaluator, so the periods evaluate to NaN.
		return doc == null ? null : doc.getLogicalManager().getEvaluateHelper();
	}
}
