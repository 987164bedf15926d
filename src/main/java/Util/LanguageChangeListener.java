package Util;

/**
 * Objet dont les textes affichés dépendent de la langue : il les relit quand la langue change.
 */
public interface LanguageChangeListener
{
	/**
	 * Relit les textes dans la langue courante et redessine l'objet. Un objet qui n'affiche aucun
	 * texte propre (un greffon sans fenêtre, par exemple) n'a rien à faire.
	 */
	default void refreshUI()
	{
	}
}
