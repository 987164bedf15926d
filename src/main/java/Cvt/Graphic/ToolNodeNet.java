package Cvt.Graphic;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Noeud d'un réseau (place, noeud de graphe) : une ellipse, avec ses informations affichées en
 * dessous. Un noeud qui a des renvois est dessiné avec un liseré intérieur décalé de
 * {@link #getReportWidth()}. Les liens arrivent et partent du bord de l'ellipse, dans la direction
 * du noeud voisin.
 */
public abstract class ToolNodeNet
		extends ToolNodeAbstract {

	/** Largeur de l'ellipse dessinée (zoom compris) */
	protected int _arcWidth;

	/** Hauteur de l'ellipse dessinée (zoom compris) */
	protected int _arcHeight;

	/** Décalage du liseré des noeuds qui ont des renvois */
	protected int _renvoiOffsetY = 0;

	/**
	 * @return la largeur de l'ellipse à l'échelle 1.
	 */
	protected abstract int getArcWidth();

	/**
	 * @return la hauteur de l'ellipse à l'échelle 1.
	 */
	protected abstract int getArcHeight();

	/**
	 * @return le décalage du liseré dessiné quand le noeud a des renvois.
	 */
	protected int getReportWidth() {
		return 2;
	}

	protected ToolNodeNet() {
		super();
	}

	@Override
	public void initialize() {
		super.initialize();
		_x = 0;
		_y = 0;
		_arcWidth = getArcWidth();
		_arcHeight = getArcHeight();
		_width = _arcWidth;
		_height = _arcHeight;
		// The alignment bounds cover the ellipse only, not the information text. Border points and
		// link centres are taken from them.
		m_alignBounds.setRect(_x, _y, _arcWidth, _arcHeight);
		// Both end points start at the centre of the ellipse.
		_pointSrc = new Point2D.Double(_x + _arcWidth / 2.0, _y + _arcHeight / 2.0);
		_pointDst = new Point2D.Double(_x + _arcWidth / 2.0, _y + _arcHeight / 2.0);
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof ToolNodeNet) {
			ToolNodeNet Src = (ToolNodeNet) src;
			_arcWidth = Src._arcWidth;
			_arcHeight = Src._arcHeight;
			_renvoiOffsetY = Src._renvoiOffsetY;
		}
	}

	@Override
	protected double getCreationWidth() {
		// Computed from the scale-1 size and the zoom rather than from _arcWidth, which only
		// follows the zoom after updateRessources.
		return getArcWidth() * zoomOrOne();
	}

	@Override
	protected double getCreationHeight() {
		return getArcHeight() * zoomOrOne();
	}

	private double zoomOrOne() {
		// Without a document, or when the zoom option is not a number, the scale is 1.
		if (m_ParentDoc == null)
			return 1.0;
		Object zoom = getOption("Element", "Zoom");
		return zoom instanceof Number ? ((Number) zoom).doubleValue() : 1.0;
	}

	/**
	 * Le liseré n'apparaît qu'au premier renvoi et disparaît avec le dernier.
	 */
	@Override
	protected boolean changeFromRenvoi(int lastNbr) {
		// Only the change from no report to at least one, or the reverse, redraws the node. A
		// change from 2 to 3 returns false and updates nothing.
		if (lastNbr == 0 && _nbrRenvoi >= 1) {
			_renvoiOffsetY = getReportWidth();
			updateRessources(null);
			return true;
		} else if (lastNbr >= 1 && _nbrRenvoi == 0) {
			_renvoiOffsetY = 0;
			updateRessources(null);
			return true;
		}
		return false;
	}

	/**
	 * Met à jour les dimensions (zoom compris), la position des informations sous l'ellipse, la
	 * zone de sélection et les points de liaison.
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		double zoom = zoomOrOne();
		// The int cast truncates: at zoom 1.5, a width of 25 gives 37, not 38.
		_arcWidth = (int) (getArcWidth() * zoom);
		_arcHeight = (int) (getArcHeight() * zoom);
		_renvoiOffsetY = isReference() ? getReportWidth() : 0;
		m_alignBounds.setRect(_x, _y, _arcWidth, _arcHeight);

		_drawTxt.setBorder(1);
		_drawTxt.setInterLine(1.0);
		if (g == null && m_ParentDoc != null)
			g = getViewGraphics();
		if (g != null && m_ParentDoc != null)
			computeDrawInfoDimension(g);
		double txtWidth = _drawTxt.getWidth();
		// The information is centred under the ellipse, 3 pixels below it.
		_drawTxt.setCoord(_x + (_arcWidth - txtWidth) / 2.0, _y + _arcHeight + 3);

		// The node is as wide as the wider of the ellipse and the text. Text wider than the
		// ellipse starts left of _x, which is why the selection box starts at the smaller x.
		_width = Math.max(_arcWidth, txtWidth);
		_height = _arcHeight + 3 + _drawTxt.getHeight();
		double x = Math.min(_drawTxt.getX(), _x);
		// The selection box extends half a heat point beyond the node on every side.
		_boundsSelect.setRect(x - getWidthHeatPoint() / 2.0, _y - getWidthHeatPoint() / 2.0,
				_width + getWidthHeatPoint(), _height + getWidthHeatPoint());
		refreshHeatPoint();
		notifyObservers(NOTIFY_MOVE);
	}

	/**
	 * Les points de liaison par défaut sont au centre de l'ellipse.
	 */
	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		if (_pointSrc == null)
			_pointSrc = new Point2D.Double();
		if (_pointDst == null)
			_pointDst = new Point2D.Double();
		_pointSrc.setLocation(m_alignBounds.getCenterX(), m_alignBounds.getCenterY());
		_pointDst.setLocation(m_alignBounds.getCenterX(), m_alignBounds.getCenterY());
	}

	/**
	 * Point du bord de l'ellipse dans la direction de <code>toward</code> ; le centre si la
	 * direction est inconnue.
	 */
	protected Point2D getBorderPoint(Point2D toward) {
		double cx = m_alignBounds.getCenterX();
		double cy = m_alignBounds.getCenterY();
		double a = m_alignBounds.getWidth() / 2.0;
		double b = m_alignBounds.getHeight() / 2.0;
		// With no direction, or a flat ellipse, the centre is returned. This also keeps a and b
		// out of the division below.
		if (toward == null || a <= 0 || b <= 0)
			return new Point2D.Double(cx, cy);
		double dx = toward.getX() - cx;
		double dy = toward.getY() - cy;
		if (dx == 0 && dy == 0)
			return new Point2D.Double(cx, cy);
		// Intersection of the ray from the centre with the ellipse (x/a)^2 + (y/b)^2 = 1.
		double t = 1.0 / Math.sqrt((dx * dx) / (a * a) + (dy * dy) / (b * b));
		return new Point2D.Double(cx + dx * t, cy + dy * t);
	}

	/**
	 * Les liens sortants partent du bord de l'ellipse, vers le point suivant du lien.
	 */
	@Override
	public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint) {
		return getBorderPoint(specPoint);
	}

	/**
	 * Les liens entrants arrivent sur le bord de l'ellipse, depuis le point précédent du lien.
	 */
	@Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		return getBorderPoint(specPoint);
	}
}
