package Cvt.Option;

/**
 * Element d'option qui fournit lui-meme sa documentation : {@link #getDocDescription()} rend le
 * texte DocBook de l'element (elements de liste {@code <listitem>}), et non une cle de ressource.
 * La generation de la documentation des options l'ecrit tel quel.
 */
public interface OptionItemWithDoc
{
	/**
	 * @return le texte DocBook de la documentation de l'element
	 */
	String getDocDescription();
}
