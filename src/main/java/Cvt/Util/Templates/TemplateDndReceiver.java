package Cvt.Util.Templates;

import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.awt.Point;
import java.util.List;

/**
 * Composant qui reçoit des documents modèles glissés depuis l'arbre des modèles.
 */
public interface TemplateDndReceiver {

	/**
	 * Importe des documents modèles.
	 * @param msgs messages des problèmes non bloquants
	 * @param templates les modèles déposés
	 * @param location point de dépôt dans le document (sans le zoom), null pour la position
	 *        courante de la souris
	 * @throws GrifException si l'import échoue
	 */
	public void receiveDocuments(GRIFMessages msgs, List<TemplateTreeNodeDoc> templates, Point location) throws GrifException;
}
