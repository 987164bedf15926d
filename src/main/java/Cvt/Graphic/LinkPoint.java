package Cvt.Graphic;

import java.awt.geom.Point2D;

/**
 * Point d'une ligne brisée (trait ou lien).
 * <p>
 * Un point peut être un point « milieu » : il se trouve toujours au milieu du segment entre ses
 * deux voisins, et sert de poignée pour ajouter un coude à la ligne. Un point milieu n'est pas
 * sauvegardé, il est recalculé à partir de ses voisins.
 */
public class LinkPoint extends Point2D.Double {

	private static final long serialVersionUID = 1L;

	/** Vrai pour un point milieu */
	public boolean middle = false;

	/**
	 * Vrai pour un point milieu caché parce que son segment est trop court pour offrir une poignée.
	 */
	boolean hidden = false;

	public LinkPoint(double x, double y) {
		super(x, y);
	}

	public LinkPoint(Point2D pt) {
		super(pt.getX(), pt.getY());
	}

	/**
	 * Point situé au milieu de <code>p1</code> et <code>p2</code> (le drapeau milieu n'est pas
	 * positionné).
	 */
	public LinkPoint(Point2D p1, Point2D p2) {
		// Example: (0,0) and (10,4) give (5,2). The middle and hidden flags start false; callers
		// set them.
		super((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
	}

	public boolean isMiddle() {
		return middle;
	}

	public void setMiddle(boolean isMiddle) {
		middle = isMiddle;
	}

	/**
	 * @return vrai si ce point milieu ne doit pas être proposé comme poignée.
	 */
	public boolean isHidden() {
		// hidden only counts on a middle point. An end or bend point with hidden set still returns
		// false.
		return middle && hidden;
	}

	/**
	 * Copie du point, drapeaux compris.
	 */
	@Override
	public LinkPoint clone() {
		// Both flags are copied, so a cloned hidden middle point stays a hidden handle.
		LinkPoint pt = new LinkPoint(getX(), getY());
		pt.middle = middle;
		pt.hidden = hidden;
		return pt;
	}

	@Override
	public String toString() {
		return (middle ? "middle(" : "(") + getX() + "," + getY() + ")";
	}
}
