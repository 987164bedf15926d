package Util.Swing.textComponent;

/***
 * Composant texte de l'application (CvtJTextField, CvtJTextArea) : il peut recevoir un
 * fournisseur de tooltip et une complétion automatique.
 */
public interface CvtTextComponent {

	/**
	 * @param provider fournit le tooltip selon la position de la souris ; null rend le tooltip
	 *        fixe du composant
	 */
	void setToolTipManager(ToolTipTextProvider provider);

	/**
	 * @param mng la complétion automatique du composant (le composant lui est enregistré)
	 */
	void setAutoCompletionManager(AbstractTextCompletionList mng);

	/**
	 * Retire la complétion automatique du composant.
	 */
	void removeAutoCompletionMng();

	/**
	 * Ajoute le texte à la fin du texte du composant.
	 */
	void append(String str);
}
