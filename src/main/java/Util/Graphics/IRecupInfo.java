package Util.Graphics;

import java.awt.Graphics2D;

/**
 * Source du texte affiché par un {@link UtilDrawText}.
 */
public interface IRecupInfo
{
	/**
	 * @param g contexte graphique du dessin, null quand le texte est demandé hors dessin
	 * @return le texte à afficher, les lignes séparées par '\n'
	 */
	String getInfo(Graphics2D g);
}
