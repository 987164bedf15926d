package Util.Math;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Calculs sur des suites de points (courbes de résultats).
 */
public final class PointsUtility
{
	private PointsUtility()
	{
	}

	/**
	 * Moyenne d'une courbe par la méthode des trapèzes : l'aire sous la courbe divisée par la
	 * largeur de l'abscisse. Les points sont pris dans l'ordre des abscisses ; ceux dont une
	 * coordonnée n'est pas un nombre sont ignorés. Sans largeur (un seul point ou une seule
	 * abscisse), c'est la moyenne des ordonnées.
	 *
	 * @param points les points
	 * @return la moyenne, ou NaN sans point
	 */
	public static double meanTrapeze(List<? extends Point2D> points)
	{
		// Filtering into a new list leaves the caller's list unsorted. Infinite coordinates are
		// kept.
		List<Point2D> pts = new ArrayList<>();
		if (points != null)
			for (Point2D p : points)
				if (p != null && !Double.isNaN(p.getX()) && !Double.isNaN(p.getY()))
					pts.add(p);
		if (pts.isEmpty())
			return Double.NaN;
		// List.sort is stable, so points sharing an x keep their order. A vertical step between
		// them adds no area.
		pts.sort(Comparator.comparingDouble(Point2D::getX));
		double width = pts.get(pts.size() - 1).getX() - pts.get(0).getX();
		// An infinite width would make area / width meaningless, so the plain mean is used.
		if (pts.size() == 1 || width == 0 || Double.isInfinite(width))
		{
			double sum = 0;
			for (Point2D p : pts)
				sum += p.getY();
			return sum / pts.size();
		}
		double area = 0;
		for (int i = 1; i < pts.size(); i++)
		{
			Point2D a = pts.get(i - 1);
			Point2D b = pts.get(i);
			// For (0,0) and (2,4) the area is 2 * (0 + 4) / 2 = 4 and the width is 2, so the mean
			// is 2.
			area += (b.getX() - a.getX()) * (a.getY() + b.getY()) / 2;
		}
		return area / width;
	}
}
