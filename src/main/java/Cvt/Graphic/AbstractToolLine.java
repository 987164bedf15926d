package Cvt.Graphic;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Util.Draw.LinePaintConfiguration;
import Cvt.View;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

/**
 * Base des lignes brisées : traits ({@link ToolLine}) et liens ({@link ToolLink}).
 * <p>
 * La ligne est une liste de points {@link LinkPoint} qui va de {@link #_pointSrc} à
 * {@link #_pointDst}. Entre deux points réels peut se trouver un point « milieu » : une poignée qui,
 * déplacée, devient un nouveau coude de la ligne. Quand la ligne est sélectionnée, chaque point
 * réel et chaque point milieu visible est un point chaud, d'identifiant
 * <code>HEAT_POINT_BASE + index</code>.
 */
public abstract class AbstractToolLine extends ToolGraph {

	/** Couleur du tracé en mode XOR pendant la création */
	public static final Color LINK_TRACE_COLOR_FOREGROUND = Color.BLACK;

	/** Premier identifiant des points chauds (les valeurs -2, -1 et 1 sont réservées) */
	protected static final int HEAT_POINT_BASE = 100;

	/** Distance, en pixels, en dessous de laquelle un clic est sur la ligne */
	protected static final double INSIDE_TOLERANCE = 3.0;

	/** Distance de masquage des points milieux quand l'option n'existe pas */
	protected static final int DEFAULT_HIDE_DISTANCE = 20;

	/** Premier point de la ligne */
	protected LinkPoint _pointSrc;

	/** Dernier point de la ligne */
	protected LinkPoint _pointDst;

	/** Tous les points de la ligne, points milieux compris, de la source à la destination */
	protected List<LinkPoint> _points;

	protected AbstractToolLine() {
		super();
		_pointSrc = new LinkPoint(0, 0);
		_pointDst = new LinkPoint(0, 0);
		_points = new ArrayList<LinkPoint>();
		// The list starts as source, middle, destination. Every later list keeps a middle point
		// between two real points and a real point at each end.
		_points.add(_pointSrc);
		LinkPoint middle = new LinkPoint(_pointSrc, _pointDst);
		middle.setMiddle(true);
		_points.add(middle);
		_points.add(_pointDst);
	}

	/**
	 * Copie profonde des points : la copie et la source ne partagent aucun point.
	 */
	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof AbstractToolLine) {
			AbstractToolLine Src = (AbstractToolLine) src;
			_points = new ArrayList<LinkPoint>(Src._points.size());
			for (LinkPoint pt : Src._points)
				_points.add(pt.clone());
			// An empty source list keeps copies of the source and destination, so they are never
			// shared with src.
			if (_points.isEmpty()) {
				_pointSrc = new LinkPoint(Src._pointSrc);
				_pointDst = new LinkPoint(Src._pointDst);
			} else {
				_pointSrc = _points.get(0);
				_pointDst = _points.get(_points.size() - 1);
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// Points
	// ----------------------------------------------------------------------------------------

	/**
	 * @return la liste des points de la ligne (points milieux compris).
	 */
	public List<LinkPoint> getLinkPoints() {
		return _points;
	}

	/**
	 * Remplace les points de la ligne.
	 * 
	 * @param points les nouveaux points, de la source à la destination ; moins de deux points
	 *          remettent la ligne à deux points nuls
	 * @param withoutMiddle vrai si la liste ne contient pas de points milieux : ils sont alors
	 *          ajoutés entre chaque paire de points
	 * @return l'ancienne liste de points (pour annuler)
	 */
	public List<LinkPoint> setLinkPoints(List<LinkPoint> points, boolean withoutMiddle) {
		List<LinkPoint> olds = _points;
		// Fewer than two points resets the line to source, middle and destination at (0, 0). The
		// old list is still returned for undo.
		if (points == null || points.size() < 2) {
			_points = new ArrayList<LinkPoint>();
			_pointSrc = new LinkPoint(new Point2D.Double());
			_pointDst = new LinkPoint(new Point2D.Double());
			_points.add(_pointSrc);
			LinkPoint middle = new LinkPoint(_pointSrc, _pointDst);
			middle.setMiddle(true);
			_points.add(middle);
			_points.add(_pointDst);
			return olds;
		}
		_points = new ArrayList<LinkPoint>();
		LinkPoint prev = points.get(0);
		_points.add(prev);
		for (int i = 1; i < points.size(); i++) {
			LinkPoint ptLk = points.get(i);
			// With withoutMiddle false, the list must already alternate real and middle points,
			// because it is used as given. Either way, the given LinkPoint objects themselves are
			// stored, not copied.
			if (withoutMiddle) {
				LinkPoint middle = new LinkPoint(prev, ptLk);
				middle.setMiddle(true);
				_points.add(middle);
			}
			_points.add(ptLk);
			prev = ptLk;
		}
		_pointSrc = _points.get(0);
		_pointDst = _points.get(_points.size() - 1);
		return olds;
	}

	/**
	 * Copie profonde d'une liste de points.
	 */
	protected static List<LinkPoint> clonePoints(List<LinkPoint> points) {
		List<LinkPoint> res = new ArrayList<LinkPoint>(points.size());
		for (LinkPoint pt : points)
			res.add(pt.clone());
		return res;
	}

	/**
	 * Index du point suivant <code>idx</code>.
	 * 
	 * @param withMiddle si faux, les points milieux sont sautés
	 * @return l'index du point suivant, ou -1 s'il n'y en a pas
	 */
	protected int next(int idx, boolean withMiddle) {
		for (int i = idx + 1; i < _points.size(); i++) {
			if (withMiddle || !_points.get(i).middle)
				return i;
		}
		return -1;
	}

	/**
	 * Index du point précédent <code>idx</code>.
	 * 
	 * @param withMiddle si faux, les points milieux sont sautés
	 * @return l'index du point précédent, ou -1 s'il n'y en a pas
	 */
	protected int previous(int idx, boolean withMiddle) {
		for (int i = idx - 1; i >= 0; i--) {
			if (withMiddle || !_points.get(i).middle)
				return i;
		}
		return -1;
	}

	/**
	 * Index d'un point (comparaison par identité), -1 s'il n'est pas dans la ligne.
	 */
	protected final int indexOfPoint(Point2D pt) {
		for (int i = 0; i < _points.size(); i++) {
			if (_points.get(i) == pt)
				return i;
		}
		return -1;
	}

	/**
	 * Distance de masquage des points milieux : un point milieu dont le segment est plus court
	 * n'est pas proposé comme poignée.
	 */
	protected int getHideDistance() {
		if (m_ParentDoc == null)
			return DEFAULT_HIDE_DISTANCE;
		Object opt = getOption("PolyLink", "Hide.Distance");
		if (opt instanceof Number)
			return ((Number) opt).intValue();
		return DEFAULT_HIDE_DISTANCE;
	}

	/**
	 * Place un point milieu au milieu de ses deux voisins et le cache si le segment est plus court
	 * que <code>hideDistance</code>.
	 * 
	 * @return vrai si le point a changé
	 */
	protected boolean updateMiddleLinkPoint(LinkPoint middle, Point2D prev, Point2D next, int hideDistance) {
		double x = (prev.getX() + next.getX()) / 2.0;
		double y = (prev.getY() + next.getY()) / 2.0;
		// The hide test is strict. With a distance of 20, the segment (0, 0)-(12, 16), of length
		// exactly 20, stays visible.
		boolean hide = prev.distance(next) < hideDistance;
		boolean change = x != middle.getX() || y != middle.getY() || hide != middle.hidden;
		middle.setLocation(x, y);
		middle.hidden = hide;
		return change;
	}

	/**
	 * Met à jour tous les points milieux à partir de leurs voisins.
	 */
	protected void updateAllMiddleLinkPoints() {
		int hideDistance = getHideDistance();
		// The ends are never middle points, so the first and last indexes are skipped.
		for (int i = 1; i < _points.size() - 1; i++) {
			LinkPoint pt = _points.get(i);
			if (pt.middle) {
				int p = previous(i, false);
				int n = next(i, false);
				if (p >= 0 && n >= 0)
					updateMiddleLinkPoint(pt, _points.get(p), _points.get(n), hideDistance);
			}
		}
	}

	/**
	 * Met à jour les points milieux voisins du point <code>idx</code> après son déplacement.
	 * 
	 * @return vrai si un point a changé
	 */
	protected boolean updateModifyLinkPoint(int idx) {
		boolean change = false;
		LinkPoint cur = _points.get(idx);
		int hideDistance = getHideDistance();
		// Only a real point has middle neighbours to refresh; a middle point is expected just
		// before and just after it.
		if (idx > 0 && !cur.middle) {
			int p = previous(idx, false);
			LinkPoint middle = _points.get(idx - 1);
			if (p >= 0 && middle.middle)
				change |= updateMiddleLinkPoint(middle, _points.get(p), cur, hideDistance);
		}
		if (idx < _points.size() - 1 && !cur.middle) {
			int n = next(idx, false);
			LinkPoint middle = _points.get(idx + 1);
			if (n >= 0 && middle.middle)
				change |= updateMiddleLinkPoint(middle, cur, _points.get(n), hideDistance);
		}
		if (change)
			updateRessources(null);
		return change;
	}

	/**
	 * Vrai si le point <code>idx</code> peut être déplacé par l'utilisateur.
	 */
	protected boolean canModifyPoint(int idx) {
		return idx >= 0 && idx < _points.size();
	}

	// ----------------------------------------------------------------------------------------
	// Initialisation et ressources
	// ----------------------------------------------------------------------------------------

	/**
	 * Reconstruit la liste de points à partir de la source et de la destination courantes (une
	 * seule ligne droite avec son point milieu).
	 */
	@Override
	public void initialize() {
		super.initialize();
		List<LinkPoint> pts = new ArrayList<LinkPoint>();
		pts.add(_pointSrc);
		pts.add(_pointDst);
		setLinkPoints(pts, true);
		updateAllMiddleLinkPoints();
	}

	/**
	 * Le trait porte-t-il un texte (information) ?
	 */
	protected boolean withText() {
		return true;
	}

	/**
	 * @return la configuration du tracé (forme, couleur, flèches).
	 */
	public abstract LinePaintConfiguration getConfiguration();

	@Override
	public String getInfo(Graphics2D g) {
		return "";
	}

	@Override
	public void updateRessources(Graphics2D g) {
		updateAllMiddleLinkPoints();
		if (withText()) {
			// Without a graphics context, the view's is used. With no document, the text is not
			// laid out, but the middle points and bounds are still updated.
			if (g == null && m_ParentDoc != null)
				g = getViewGraphics();
			if (g != null && m_ParentDoc != null) {
				_drawTxt.setBorder(1);
				_drawTxt.setInterLine(1.0);
				computeDrawInfoDimension(g);
				Point2D txtPt = getTextAnchor();
				// The text is centred on the anchor. For example, anchor (50, 30) and a 40 x 10
				// text give a corner at (30, 25).
				_drawTxt.setCoord(txtPt.getX() - _drawTxt.getWidth() / 2.0, txtPt.getY() - _drawTxt.getHeight() / 2.0);
			}
		}
		updateAlignBounds();
	}

	/**
	 * Point autour duquel le texte est centré : le milieu du segment central de la ligne.
	 */
	protected Point2D getTextAnchor() {
		List<LinkPoint> reals = getRealPoints();
		if (reals.size() < 2)
			return new Point2D.Double(_pointSrc.getX(), _pointSrc.getY());
		// The anchor is on the central segment. With 4 real points, seg = 1, the middle of points
		// 1 and 2; with 2 or 3 real points, it is segment 0.
		int seg = (reals.size() - 2) / 2;
		Point2D a = reals.get(seg);
		Point2D b = reals.get(seg + 1);
		return new Point2D.Double((a.getX() + b.getX()) / 2.0, (a.getY() + b.getY()) / 2.0);
	}

	/**
	 * Limites d'alignement : le rectangle qui contient les points de la ligne.
	 */
	protected void updateAlignBounds() {
		m_alignBounds.setRect(getPointsBounds());
	}

	/**
	 * @return les points réels (hors points milieux) de la ligne.
	 */
	protected final List<LinkPoint> getRealPoints() {
		List<LinkPoint> res = new ArrayList<LinkPoint>(_points.size());
		for (LinkPoint pt : _points) {
			if (!pt.middle)
				res.add(pt);
		}
		return res;
	}

	/**
	 * Rectangle qui contient les points réels de la ligne.
	 */
	protected Rectangle2D getPointsBounds() {
		Rectangle2D r = null;
		for (LinkPoint pt : _points) {
			if (pt.middle)
				continue;
			if (r == null)
				r = new Rectangle2D.Double(pt.getX(), pt.getY(), 0, 0);
			else
				r.add(pt);
		}
		// With no real point, the bounds reduce to the source point.
		if (r == null)
			r = new Rectangle2D.Double(_pointSrc.getX(), _pointSrc.getY(), 0, 0);
		return r;
	}

	/**
	 * Marge autour des points : la plus grande des poignées, des flèches et de l'épaisseur du trait.
	 */
	protected double getBoundsMargin() {
		// Example: heat points of width 6, a stroke of 4 and arrows of 8 x 10 give max(7, 3, 11) =
		// 11.
		double marge = getWidthHeatPoint() + 1;
		LinePaintConfiguration cfg = getConfigurationForBounds();
		if (cfg != null) {
			marge = Math.max(marge, cfg.getWidth() / 2.0 + 1);
			if (cfg.getArrowSrc() || cfg.getArrowDst())
				marge = Math.max(marge, Math.max(cfg.getArrowWidth(), cfg.getArrowHeight()) + 1);
		}
		return marge;
	}

	/**
	 * Configuration utilisée pour les limites ; une configuration qui dépend des options n'est lue
	 * que si le document est connu.
	 */
	private LinePaintConfiguration getConfigurationForBounds() {
		// Subclasses may read document options: before the document is set no margin is added.
		if (m_ParentDoc == null)
			return null;
		return getConfiguration();
	}

	/**
	 * La configuration du tracé, ou la configuration par défaut si elle n'est pas encore connue.
	 */
	protected final LinePaintConfiguration getSafeConfiguration() {
		LinePaintConfiguration config = getConfiguration();
		return config != null ? config : LinePaintConfiguration.DEFAULT_CONFIGURATION;
	}

	@Override
	public Rectangle2D getBounds(boolean withInfo) {
		Rectangle2D r = getPointsBounds();
		double marge = getBoundsMargin();
		Rectangle2D res = new Rectangle2D.Double(r.getX() - marge, r.getY() - marge, r.getWidth() + 2 * marge, r.getHeight() + 2
				* marge);
		// The text box only adds to the bounds once it has a positive size.
		if (withInfo && withText() && _drawTxt != null && _drawTxt.getWidth() > 0 && _drawTxt.getHeight() > 0) {
			res.add(new Rectangle2D.Double(_drawTxt.getX(), _drawTxt.getY(), _drawTxt.getWidth(), _drawTxt.getHeight()));
		}
		return res;
	}

	@Override
	public boolean intersect(Rectangle clip) {
		return clip.intersects(getBounds(true));
	}

	/**
	 * Vrai si le point est à moins de {@link #INSIDE_TOLERANCE} d'un segment de la ligne (ou sur un
	 * point chaud quand la ligne est sélectionnée).
	 */
	@Override
	public boolean inside(double x, double y) {
		LinePaintConfiguration cfg = getConfigurationForBounds();
		// The tolerance grows with the stroke, e.g. a width of 4 gives 3 + 2 = 5 pixels. Without a
		// document, the plain 3 pixels apply.
		double tol = INSIDE_TOLERANCE + (cfg != null ? cfg.getWidth() / 2.0 : 0);
		LinkPoint prev = null;
		for (LinkPoint pt : _points) {
			if (pt.middle)
				continue;
			if (prev != null && Line2D.ptSegDist(prev.getX(), prev.getY(), pt.getX(), pt.getY(), x, y) <= tol)
				return true;
			prev = pt;
		}
		// When the line is selected, a heat point off the line still counts as a hit.
		if (isSelected())
			return findHeatPoint(x, y) >= 0;
		return false;
	}

	/**
	 * Un clic dans les limites d'alignement d'une ligne ne la désigne que s'il est près du trait.
	 */
	@Override
	public boolean insideAlignBounds(double x, double y) {
		return inside(x, y);
	}

	/**
	 * Vrai si un segment de la ligne coupe le rectangle donné.
	 */
	@Override
	public boolean includeIn(int x, int y, int width, int height) {
		Rectangle2D r = new Rectangle2D.Double(x, y, width, height);
		LinkPoint prev = null;
		for (LinkPoint pt : _points) {
			if (pt.middle)
				continue;
			// The contains test catches a first point inside the rectangle, before any segment
			// exists.
			if (r.contains(pt))
				return true;
			if (prev != null && r.intersectsLine(prev.getX(), prev.getY(), pt.getX(), pt.getY()))
				return true;
			prev = pt;
		}
		return false;
	}

	@Override
	public Point2D getCoord() {
		return _pointSrc;
	}

	/**
	 * Déplace la ligne pour que sa source soit en <code>x, y</code>.
	 */
	@Override
	public boolean setCoord(double x, double y) {
		// NaN coordinates and a zero offset return false, so callers can tell that nothing moved.
		if (java.lang.Double.isNaN(x) || java.lang.Double.isNaN(y))
			return false;
		double dx = x - _pointSrc.getX();
		double dy = y - _pointSrc.getY();
		if (dx == 0 && dy == 0)
			return false;
		// The move is forced, so a glued line still follows setCoord; translate with force false
		// does nothing while in glue.
		translate(dx, dy, true);
		return true;
	}

	@Override
	public boolean setCoord(Point2D pt) {
		return setCoord(pt.getX(), pt.getY());
	}

	/**
	 * Translate tous les points de la ligne.
	 */
	@Override
	public void translate(double dx, double dy, boolean force) {
		if (isInGlue() && !force)
			return;
		// Middle points are moved too, so their hidden state needs no change; updateRessources
		// recomputes them anyway.
		for (LinkPoint pt : _points)
			pt.setLocation(pt.getX() + dx, pt.getY() + dy);
		updateRessources(null);
	}

	// ----------------------------------------------------------------------------------------
	// Dessin
	// ----------------------------------------------------------------------------------------

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		LinePaintConfiguration config = getSafeConfiguration();
		// The colour and stroke are saved first because configureGraphic changes both; they are
		// restored before the text and icon are drawn.
		config.configureGraphic(g);
		if (drawingInfo.isDrawSelectionBounds() && isSelected())
			g.setColor(Color.red);
		drawLine(g, drawingInfo, config);
		// The arrows are drawn with the line colour, but with a plain stroke.
		g.setStroke(new java.awt.BasicStroke(Math.max(1, config.getWidth())));
		drawArrow(g, drawingInfo);
		g.setColor(oldColor);
		g.setStroke(oldStroke);
		if (withText())
			drawInfo(g);
		drawIcon(g, drawingInfo);
	}

	/**
	 * Trace la ligne brisée avec la couleur et le trait courants du graphique.
	 */
	protected void drawLine(Graphics2D g, DrawingInfos drawingInfo, LinePaintConfiguration config) {
		LinkPoint prev = null;
		for (LinkPoint pt : _points) {
			if (pt.middle)
				continue;
			if (prev != null)
				g.draw(new Line2D.Double(prev, pt));
			prev = pt;
		}
	}

	/**
	 * Dessine les flèches demandées par la configuration, avec la couleur courante.
	 */
	public void drawArrow(Graphics2D g, DrawingInfos drawingInfo) {
		LinePaintConfiguration config = getSafeConfiguration();
		List<LinkPoint> reals = getRealPoints();
		if (reals.size() < 2)
			return;
		if (config.getArrowDst()) {
			Polygon arrow = new Polygon();
			// The destination arrow follows the last real segment; the source arrow below points
			// from real point 1 back to point 0.
			makeArrow(arrow, reals.get(reals.size() - 2), reals.get(reals.size() - 1), config.getArrowWidth(), config.getArrowHeight());
			g.fillPolygon(arrow);
		}
		if (config.getArrowSrc()) {
			Polygon arrow = new Polygon();
			makeArrow(arrow, reals.get(1), reals.get(0), config.getArrowWidth(), config.getArrowHeight());
			g.fillPolygon(arrow);
		}
	}

	/**
	 * Dessin additionnel (icône) ; rien par défaut.
	 */
	protected void drawIcon(Graphics2D g, DrawingInfos drawingInfo) {
		// No icon by default.
	}

	/**
	 * Les points chauds : un carré plein sur chaque point réel, un carré vide sur les points
	 * milieux visibles.
	 */
	@Override
	protected void drawRectSelect(Graphics2D g, DrawingInfos drawingInfo) {
		if (!isResizable())
			return;
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		// The selection squares use a 1-pixel stroke whatever the line's width; hidden points get
		// no square.
		g.setStroke(new java.awt.BasicStroke(1f));
		int w = getWidthHeatPoint();
		for (LinkPoint pt : _points) {
			if (pt.isHidden())
				continue;
			Rectangle2D r = new Rectangle2D.Double(pt.getX() - w / 2.0, pt.getY() - w / 2.0, w, w);
			if (pt.middle) {
				g.setColor(Color.white);
				g.fill(r);
				g.setColor(Color.gray);
				g.draw(r);
			} else {
				g.setColor(Color.black);
				g.fill(r);
			}
		}
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	/**
	 * Construit la pointe d'une flèche qui arrive en <code>end</code> en venant de
	 * <code>begin</code>.
	 * 
	 * @param arrow le polygone à remplir (ses points sont remplacés)
	 * @param begin le point d'où vient la flèche
	 * @param end la pointe de la flèche
	 * @param width la largeur de la base de la flèche
	 * @param height la longueur de la flèche
	 */
	public static void makeArrow(Polygon arrow, Point2D begin, Point2D end, int width, int height) {
		arrow.reset();
		double dx = end.getX() - begin.getX();
		double dy = end.getY() - begin.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		// A zero-length segment has no direction, so the polygon is reduced to the tip alone.
		if (len == 0) {
			arrow.addPoint((int) Math.round(end.getX()), (int) Math.round(end.getY()));
			return;
		}
		double ux = dx / len;
		double uy = dy / len;
		// Base of the arrow: "height" back from the tip, "width / 2" on each side.
		double bx = end.getX() - ux * height;
		double by = end.getY() - uy * height;
		double half = width / 2.0;
		// Example: begin (0, 0), end (10, 0), width 6 and height 8 give a unit vector (1, 0) and
		// base (2, 0). The points are (10, 0), (2, 3) and (2, -3).
		arrow.addPoint((int) Math.round(end.getX()), (int) Math.round(end.getY()));
		arrow.addPoint((int) Math.round(bx - uy * half), (int) Math.round(by + ux * half));
		arrow.addPoint((int) Math.round(bx + uy * half), (int) Math.round(by - ux * half));
	}

	/**
	 * Construit la pointe d'une flèche en coordonnées réelles (par exemple pour un graphique dont
	 * les unités ne sont pas des pixels).
	 * 
	 * @param arrow le chemin à remplir (il est vidé puis fermé sur la pointe)
	 * @param begin le point d'où vient la flèche
	 * @param end la pointe de la flèche
	 * @param width la largeur de la base de la flèche
	 * @param height la longueur de la flèche
	 */
	public static void makeArrow(Path2D arrow, Point2D begin, Point2D end, double width, double height) {
		arrow.reset();
		double dx = end.getX() - begin.getX();
		double dy = end.getY() - begin.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		arrow.moveTo(end.getX(), end.getY());
		// With zero length, the path holds only the tip, closed on itself.
		if (len == 0) {
			arrow.closePath();
			return;
		}
		double ux = dx / len;
		double uy = dy / len;
		double bx = end.getX() - ux * height;
		double by = end.getY() - uy * height;
		double half = width / 2.0;
		arrow.lineTo(bx - uy * half, by + ux * half);
		arrow.lineTo(bx + uy * half, by - ux * half);
		arrow.closePath();
	}

	/**
	 * Tracé XOR d'un segment pendant la création.
	 */
	protected void drawXORDrag(Graphics g, Point2D src, Point2D dst, Document doc) {
		g.drawLine((int) src.getX(), (int) src.getY(), (int) dst.getX(), (int) dst.getY());
		View view = doc.getAppl().getView();
		if (view != null) {
			// The + 1 keeps the clip at least one pixel wide and high for horizontal or vertical
			// segments.
			Rectangle2D r = new Rectangle2D.Double(Math.min(src.getX(), dst.getX()), Math.min(src.getY(), dst.getY()), Math.abs(src
					.getX() - dst.getX()) + 1, Math.abs(src.getY() - dst.getY()) + 1);
			view.addClipArea(r);
		}
	}

	// ----------------------------------------------------------------------------------------
	// Points chauds
	// ----------------------------------------------------------------------------------------

	/**
	 * Index du point chaud (point réel ou point milieu visible) sous <code>x, y</code>, -1 sinon.
	 */
	protected int findHeatPoint(double x, double y) {
		double w = getWidthHeatPoint();
		// Real points are tested first so that a middle point never hides a corner.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < _points.size(); i++) {
				LinkPoint pt = _points.get(i);
				if ((pass == 0) == pt.middle)
					continue;
				if (pt.isHidden() || !canModifyPoint(i))
					continue;
				if (Math.abs(pt.getX() - x) <= w && Math.abs(pt.getY() - y) <= w)
					return i;
			}
		}
		return -1;
	}

	@Override
	public int getHeatPoint(MouseEvent e) {
		oldDx = oldDy = 0;
		if (isSelected() && isResizable()) {
			int idx = findHeatPoint(e.getX(), e.getY());
			// The heat point id is the list index offset by HEAT_POINT_BASE, e.g. index 3 gives
			// 103. modifyHeatPoint subtracts it back.
			if (idx >= 0)
				return HEAT_POINT_BASE + idx;
		}
		if (inside(e.getX(), e.getY()))
			return Selected;
		return NoSelect;
	}

	/**
	 * Segments touchés par le déplacement du point <code>idx</code> de <code>dx, dy</code>.
	 */
	private void drawMovedPoint(int idx, int dx, int dy, Graphics2D g) {
		LinkPoint cur = _points.get(idx);
		Point2D moved = new Point2D.Double(cur.getX() + dx, cur.getY() + dy);
		int p = previous(idx, false);
		int n = next(idx, false);
		if (p >= 0)
			g.draw(new Line2D.Double(_points.get(p), moved));
		if (n >= 0)
			g.draw(new Line2D.Double(moved, _points.get(n)));
	}

	private void drawTranslated(int dx, int dy, Graphics2D g) {
		LinkPoint prev = null;
		for (LinkPoint pt : _points) {
			if (pt.middle)
				continue;
			if (prev != null)
				g.draw(new Line2D.Double(prev.getX() + dx, prev.getY() + dy, pt.getX() + dx, pt.getY() + dy));
			prev = pt;
		}
	}

	@Override
	public void drawForModifyHeatPoint(int heatPointID, int dx, int dy, Graphics2D g) {
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// Ids below HEAT_POINT_BASE give a negative idx, so only Selected reaches the translate
		// feedback.
		int idx = heatPointID - HEAT_POINT_BASE;
		// The previous feedback is drawn again to erase it, then the new one is drawn.
		if (oldDx != 0 || oldDy != 0) {
			if (idx >= 0 && idx < _points.size())
				drawMovedPoint(idx, oldDx, oldDy, g);
			else if (heatPointID == Selected)
				drawTranslated(oldDx, oldDy, g);
		}
		oldDx = dx;
		oldDy = dy;
		if (oldDx != 0 || oldDy != 0) {
			if (idx >= 0 && idx < _points.size())
				drawMovedPoint(idx, oldDx, oldDy, g);
			else if (heatPointID == Selected)
				drawTranslated(oldDx, oldDy, g);
		}
		g.setPaintMode();
	}

	@Override
	public void modifyHeatPoint(int heatPointID, int dx, int dy) {
		oldDx = oldDy = 0;
		int idx = heatPointID - HEAT_POINT_BASE;
		// A zero move, an id that is not a point index, or a point refused by canModifyPoint
		// records nothing. The command reaches the undo list only if it changed something.
		if ((dx == 0 && dy == 0) || idx < 0 || idx >= _points.size() || !canModifyPoint(idx))
			return;
		Document doc = getParentDoc();
		CmdModifyLinkPoint cmd = new CmdModifyLinkPoint(doc, this, idx, dx, dy);
		cmd.firstdo();
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}

	/**
	 * Calcule la nouvelle liste de points après le déplacement du point <code>idx</code> : un point
	 * milieu déplacé devient un coude, entouré de deux nouveaux points milieux.
	 */
	protected List<LinkPoint> computeMovedPoints(int idx, double dx, double dy) {
		List<LinkPoint> pts = clonePoints(_points);
		LinkPoint cur = pts.get(idx);
		// The moved point's neighbouring middle points are not repositioned here; applyPoints
		// recomputes every middle point from its real neighbours.
		cur.setLocation(cur.getX() + dx, cur.getY() + dy);
		if (cur.middle) {
			cur.middle = false;
			cur.hidden = false;
			LinkPoint prev = pts.get(idx - 1);
			LinkPoint next = pts.get(idx + 1);
			LinkPoint m2 = new LinkPoint(cur, next);
			m2.middle = true;
			// m2 is inserted before m1 so that idx + 1 still points just after the moved point;
			// inserting m1 first would shift it. For example, moving index 1 of [S, M, D] gives
			// [S, m1, M, m2, D], and M is now a corner. A middle point is never first or last, so
			// idx - 1 and idx + 1 always exist.
			pts.add(idx + 1, m2);
			LinkPoint m1 = new LinkPoint(prev, cur);
			m1.middle = true;
			pts.add(idx, m1);
		}
		return pts;
	}

	/**
	 * Remplace les points de la ligne par une copie de <code>points</code> (qui contient ses
	 * points milieux) et met à jour la ligne.
	 */
	protected void applyPoints(List<LinkPoint> points) {
		// The points are cloned so the line never shares them with the command that holds the
		// list.
		setLinkPoints(clonePoints(points), false);
		updateAllMiddleLinkPoints();
		updateRessources(null);
	}

	/**
	 * Commande annulable de déplacement d'un point d'une ligne.
	 */
	static class CmdModifyLinkPoint extends Command {
		private final AbstractToolLine _line;
		private final List<LinkPoint> _oldPoints;
		private final List<LinkPoint> _newPoints;

		CmdModifyLinkPoint(Document doc, AbstractToolLine line, int idx, int dx, int dy) {
			super(doc);
			_line = line;
			// The old points are snapshotted before computeMovedPoints runs. applyPoints clones
			// again, so neither list is ever shared with the line, and later edits cannot alter
			// the undo history.
			_oldPoints = clonePoints(line._points);
			_newPoints = line.computeMovedPoints(idx, dx, dy);
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		@Override
		public void firstdo() {
			redo();
		}

		@Override
		public void redo() {
			// The bounds are added to the clip before and after the change, so both the old area
			// and the new area are repainted.
			addClipArea(_line.getBounds(true));
			_line.applyPoints(_newPoints);
			addClipArea(_line.getBounds(true));
			_doc.setModified(true);
			refresh();
		}

		@Override
		public void undo() {
			addClipArea(_line.getBounds(true));
			_line.applyPoints(_oldPoints);
			addClipArea(_line.getBounds(true));
			_doc.setModified(true);
			refresh();
		}
	}

	// ----------------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------------

	/**
	 * Les points réels sont aussi écrits dans l'attribut <code>pts</code> ("x,y;x,y;..."), lu par
	 * {@link #readExternalXML(Map, XMLHelperReader)}.
	 */
	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		out.write(" pts=\"");
		boolean first = true;
		for (LinkPoint pt : _points) {
			if (pt.middle)
				continue;
			if (!first)
				out.write(";");
			first = false;
			// Double.toString output is read back by parseDouble to the same value. Only real
			// points are written, and reading puts the middle points back.
			out.write(java.lang.Double.toString(pt.getX()));
			out.write(",");
			out.write(java.lang.Double.toString(pt.getY()));
		}
		out.write("\"");
	}

	@Override
	public void readExternalXML(Map map, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(map, helper);
		Object pts = map.get("pts");
		if (pts != null) {
			List<LinkPoint> points = parsePoints(pts.toString());
			if (points == null)
				throw new SAXParseException("Invalid points", helper.getLocator());
			// A list of fewer than two points, including an empty attribute, leaves the current
			// points unchanged; only unreadable text is an error.
			if (points.size() >= 2)
				setLinkPoints(points, true);
		}
	}

	/**
	 * Lit une liste de points "x,y;x,y;...", <code>null</code> si le texte est invalide.
	 */
	protected static List<LinkPoint> parsePoints(String txt) {
		List<LinkPoint> points = new ArrayList<LinkPoint>();
		StringTokenizer st = new StringTokenizer(txt, ";");
		try {
			while (st.hasMoreTokens()) {
				// Empty tokens are skipped, so "1,2;;3,4;" gives two points. The split is at the
				// first comma, so "1,2,3" fails on "2,3" and yields null.
				String tok = st.nextToken().trim();
				if (tok.length() == 0)
					continue;
				int comma = tok.indexOf(',');
				if (comma < 0)
					return null;
				points.add(new LinkPoint(java.lang.Double.parseDouble(tok.substring(0, comma)), java.lang.Double.parseDouble(tok
						.substring(comma + 1))));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return points;
	}
}
