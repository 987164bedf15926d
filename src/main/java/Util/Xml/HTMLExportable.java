package Util.Xml;

import Util.Exception.GrifException;

import java.util.regex.Pattern;

/**
 * Valeur qui s'écrit et se relit sous forme de texte dans une cellule de tableau (export et import
 * HTML des tables). Une classe qui l'implémente a un constructeur public sans argument : l'import
 * crée une instance puis appelle {@link #fromHTML(String)}.
 */
public interface HTMLExportable
{
	/**
	 * Trouve les éléments composés d'une liste ou d'une valeur : chacun est écrit entre accolades,
	 * sans accolade à l'intérieur, par exemple {@code {P!-!ALL!-!x!-!1!-!y}}.
	 */
	Pattern ELEMENTS_MATCHING = Pattern.compile("\\{[^\\{\\}]*\\}");

	/**
	 * @return le texte de la valeur
	 */
	String toHTML();

	/**
	 * Relit une valeur écrite par {@link #toHTML()}.
	 *
	 * @param s le texte
	 * @return la valeur lue (this ou un nouvel objet)
	 * @throws GrifException si le texte n'est pas une valeur correcte
	 */
	HTMLExportable fromHTML(String s) throws GrifException;
}
