package Util.Swing.textComponent;

/***
 * Décorateur de JTextComponent : ajoute un comportement à un composant texte (écouteurs, document,
 * couleurs...) et sait le retirer.
 */
public interface JTextComponentDecorator {

	/**
	 * Installe le comportement sur le composant.
	 */
	void installDecorator();

	/**
	 * Retire le comportement du composant.
	 */
	void removeDecorator();
}
