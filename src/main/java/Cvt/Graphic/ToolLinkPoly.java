package Cvt.Graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * Lien en ligne brisée éditable : quand il est sélectionné, chaque coude et chaque point milieu
 * est une poignée ; déplacer un point milieu ajoute un coude au lien. Les extrémités restent
 * attachées aux noeuds.
 */
public abstract class ToolLinkPoly extends ToolLink {

	protected ToolLinkPoly() {
		super();
		// The new link is straight, with a middle point to add a bend.
		List<LinkPoint> pts = new ArrayList<LinkPoint>();
		// Only the two end points are given, source first and destination second.
		pts.add(_pointSrc);
		pts.add(_pointDst);
		setLinkPoints(pts, true);
	}

	/**
	 * Les coudes du lien se modifient à la souris.
	 */
	@Override
	public boolean isResizable() {
		// Always true, so the bends and middle points are offered as handles when the link is
		// selected.
		return true;
	}
}
