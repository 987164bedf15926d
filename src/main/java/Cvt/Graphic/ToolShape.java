package Cvt.Graphic;

/**
 * Marque les formes dessinées (rectangle, ellipse, cercle, polygone) : elles n'ont pas de logique
 * et se configurent par leur trait et leur fond.
 */
public interface ToolShape {
}
