package Cvt.Graphic;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Renvoi d'un noeud de réseau : un cadre qui contient les informations de la source. Les liens
 * partent et arrivent sur le bord du cadre.
 */
public abstract class ToolReportNet
		extends ToolReport {

	/**
	 * @return la largeur minimale du cadre.
	 */
	protected abstract int getRectWidth();

	/**
	 * @return la hauteur minimale du cadre.
	 */
	protected abstract int getRectHeight();

	/**
	 * @return la marge entre le cadre et le texte.
	 */
	protected int getTxtBorder() {
		return 1;
	}

	protected ToolReportNet() {
		super();
		// initialize() runs from this constructor and calls the abstract getRectWidth() and
		// getRectHeight(). Subclasses must answer them before their own fields are set.
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		_x = 0;
		_y = 0;
		_width = getRectWidth();
		_height = getRectHeight();
		m_alignBounds.setRect(_x, _y, _width, _height);
		// Both link ends start at the frame centre. getBorderPoint() then moves each link end onto
		// the edge.
		_pointSrc = new Point2D.Double(_x + _width / 2.0, _y + _height / 2.0);
		_pointDst = new Point2D.Double(_x + _width / 2.0, _y + _height / 2.0);
	}

	@Override
	protected double getCreationWidth() {
		return getRectWidth();
	}

	@Override
	protected double getCreationHeight() {
		return getRectHeight();
	}

	/**
	 * Le cadre s'agrandit pour contenir le texte, centré à l'intérieur.
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		_drawTxt.setBorder(getTxtBorder());
		_drawTxt.setInterLine(1.0);
		if (g == null && m_ParentDoc != null)
			g = getViewGraphics();
		if (g != null && m_ParentDoc != null && getSource() != null)
			computeDrawInfoDimension(g);
		// The frame grows to fit the text but never shrinks below the minimal size. With a 40x20
		// minimum and 60x12 text, the frame is 60x20 and the text sits at (_x, _y + 4).
		double txtWidth = _drawTxt.getWidth();
		double txtHeight = _drawTxt.getHeight();
		_width = Math.max(getRectWidth(), txtWidth);
		_height = Math.max(getRectHeight(), txtHeight);
		_drawTxt.setCoord(_x + (_width - txtWidth) / 2.0, _y + (_height - txtHeight) / 2.0);
		m_alignBounds.setRect(_x, _y, _width, _height);
		// The selection bounds reach half a heat point beyond each side of the frame.
		_boundsSelect.setRect(_x - getWidthHeatPoint() / 2.0, _y - getWidthHeatPoint() / 2.0,
				_width + getWidthHeatPoint(), _height + getWidthHeatPoint());
		refreshHeatPoint();
		notifyObservers(NOTIFY_MOVE);
	}

	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		_pointSrc.setLocation(m_alignBounds.getCenterX(), m_alignBounds.getCenterY());
		_pointDst.setLocation(m_alignBounds.getCenterX(), m_alignBounds.getCenterY());
	}

	/**
	 * Point du bord du cadre dans la direction de <code>toward</code> ; le centre si la direction
	 * est inconnue.
	 */
	protected Point2D getBorderPoint(Point2D toward) {
		double cx = m_alignBounds.getCenterX();
		double cy = m_alignBounds.getCenterY();
		double hw = m_alignBounds.getWidth() / 2.0;
		double hh = m_alignBounds.getHeight() / 2.0;
		// With no direction or a frame of zero size, the centre is the only answer.
		if (toward == null || hw <= 0 || hh <= 0)
			return new Point2D.Double(cx, cy);
		double dx = toward.getX() - cx;
		double dy = toward.getY() - cy;
		if (dx == 0 && dy == 0)
			return new Point2D.Double(cx, cy);
		// The ray leaves the frame through the side it reaches first.
		double t = Math.min(dx != 0 ? hw / Math.abs(dx) : Double.MAX_VALUE, dy != 0 ? hh / Math.abs(dy) : Double.MAX_VALUE);
		return new Point2D.Double(cx + dx * t, cy + dy * t);
	}

	@Override
	public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint) {
		return getBorderPoint(specPoint);
	}

	@Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		return getBorderPoint(specPoint);
	}
}
