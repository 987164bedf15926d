package Util.Awt;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RectangularShape;

/**
 * Utilitaires sur les formes géométriques.
 */
public final class ShapeUtils
{
	private ShapeUtils()
	{
	}

	/**
	 * @param shape une forme, peut être null
	 * @return une copie indépendante de la forme (de même classe quand elle sait se copier, sinon
	 *         un chemin équivalent), ou null
	 */
	public static Shape cloneShape(Shape shape)
	{
		if (shape == null)
			return null;
		if (shape instanceof RectangularShape)
			return (Shape) ((RectangularShape) shape).clone();
		if (shape instanceof Path2D)
			return (Shape) ((Path2D) shape).clone();
		if (shape instanceof Area)
			return (Shape) ((Area) shape).clone();
		if (shape instanceof Polygon)
		{
			Polygon p = (Polygon) shape;
			// Polygon is not Cloneable, so its point arrays are cloned to keep the copy
			// independent. npoints may be below the array length.
			return new Polygon(p.xpoints.clone(), p.ypoints.clone(), p.npoints);
		}
		// Any other shape is copied as a path, so the copy may not be of the source's class.
		return new Path2D.Double(shape);
	}
}
