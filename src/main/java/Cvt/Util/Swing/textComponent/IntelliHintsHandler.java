package Cvt.Util.Swing.textComponent;

import Cvt.Util.Swing.CvtDefaultListCellRenderer;

import java.util.function.Function;

/**
 * Manière de proposer, dans la liste de complétion, les objets d'une classe : leur rendu, le texte
 * comparé à la saisie et le texte écrit quand l'objet est choisi.
 * Un fournisseur de complétion (TextCompletionProvider) associe un gestionnaire à chaque classe.
 *
 * @param <T> classe des objets proposés
 */
public interface IntelliHintsHandler<T> {

	/**
	 * @return le rendu des objets dans la liste
	 */
	CvtDefaultListCellRenderer createRenderer();

	/**
	 * @return le texte de l'objet comparé à la saisie, ou null pour son texte (toString)
	 */
	Function<T, String> getFuncNameToCheck();

	/**
	 * @return le texte écrit quand l'objet est choisi, ou null pour son texte (toString)
	 */
	Function<T, String> getFuncResultToWrite();
}
