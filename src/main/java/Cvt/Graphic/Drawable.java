package Cvt.Graphic;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Un objet qui sait se dessiner dans un contexte graphique, par exemple pour un export en image
 * vectorielle.
 */
public interface Drawable {

	/**
	 * Dessine l'objet dans le contexte donné, en coordonnées document.
	 */
	void draw(Graphics2D g);

	/**
	 * @return la zone occupée par le dessin, en coordonnées document.
	 */
	Rectangle2D getBounds();
}
