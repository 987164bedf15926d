package Cvt.Graphic;

import Cvt.Cmd.CmdCreateShape;
import Cvt.Cmd.CmdGraphEditShapeFull;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Res.Icon.ToolPolygonIcon;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.View;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Polygone dessiné : une forme sans logique. Création : chaque clic ajoute un sommet, la touche Alt
 * (ou Echap) termine le polygone. Les sommets sont gardés relativement au rectangle de la forme,
 * si bien qu'un redimensionnement déforme le polygone.
 */
public class ToolPolygon extends ToolRectangle {

	public static final String OPTION_KEY = "Polygon";

	/** Sommets, en fractions (0 à 1) de la largeur et de la hauteur de la forme */
	protected List<Point2D> _relPoints = new ArrayList<Point2D>();

	/** Sommets saisis pendant la création, en coordonnées document */
	private final List<Point2D> _creationPoints = new ArrayList<Point2D>();

	/** Dernière position de la souris pendant la création (segment élastique) */
	private Point2D _rubberEnd = null;

	public ToolPolygon() {
		super();
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof ToolPolygon) {
			// A deep copy: moving a vertex of the copy leaves the source polygon unchanged.
			_relPoints = new ArrayList<Point2D>();
			for (Point2D pt : ((ToolPolygon) src)._relPoints)
				_relPoints.add(new Point2D.Double(pt.getX(), pt.getY()));
		}
	}

	@Override
	public Object clone() {
		ToolPolygon clone = new ToolPolygon();
		clone.copy(this);
		return clone;
	}

	@Override
	protected String getXMLType() {
		return "polygon";
	}

	@Override
	public void setProperties() {
		CmdGraphEditShapeFull cmd = new CmdGraphEditShapeFull(getParentDoc(), ShapePaintConfiguration.ShapeEnum.POLYGONE);
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}

	/**
	 * @return le nombre de sommets déjà saisis pendant la création.
	 */
	public int getPointsSize() {
		// Counts the vertices clicked so far in the current input, not the vertices of a finished
		// polygon.
		return _creationPoints.size();
	}

	/**
	 * Donne les sommets du polygone en coordonnées document ; la forme prend le rectangle qui les
	 * contient.
	 */
	public void setPoints(List<? extends Point2D> points) {
		Rectangle2D r = null;
		for (Point2D pt : points) {
			if (r == null)
				r = new Rectangle2D.Double(pt.getX(), pt.getY(), 0, 0);
			else
				r.add(pt);
		}
		// An empty list leaves the shape unchanged.
		if (r == null)
			return;
		_x = r.getX();
		_y = r.getY();
		// The minimum of 1 avoids a division by zero when every point lies on one horizontal or
		// vertical line. For (10,5), (30,5), (20,5): x = 10, width = 20, height = 1, and every
		// relative y is 0.
		_width = Math.max(1, r.getWidth());
		_height = Math.max(1, r.getHeight());
		_relPoints = new ArrayList<Point2D>();
		for (Point2D pt : points)
			_relPoints.add(new Point2D.Double((pt.getX() - _x) / _width, (pt.getY() - _y) / _height));
	}

	/**
	 * @return les sommets du polygone, en coordonnées document.
	 */
	public List<Point2D> getPoints() {
		List<Point2D> res = new ArrayList<Point2D>(_relPoints.size());
		for (Point2D pt : _relPoints)
			res.add(new Point2D.Double(_x + pt.getX() * _width, _y + pt.getY() * _height));
		return res;
	}

	private Polygon toPolygon(double x, double y, double w, double h) {
		Polygon p = new Polygon();
		for (Point2D pt : _relPoints)
			p.addPoint((int) Math.round(x + pt.getX() * w), (int) Math.round(y + pt.getY() * h));
		return p;
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		// A polygon with fewer than two vertices draws nothing.
		if (_relPoints.size() < 2)
			return;
		Polygon p = toPolygon(_x, _y, _width, _height);
		// The arrays of a Polygon can be longer than npoints, so they are cut to the vertex count.
		getShapePaintCfg(0).drawAndFillPolygon(g, Arrays.copyOf(p.xpoints, p.npoints), Arrays.copyOf(p.ypoints, p.npoints), true);
	}

	/**
	 * Un clic dans le rectangle ne désigne le polygone que s'il est dans sa forme (ou sur un point
	 * chaud quand il est sélectionné).
	 */
	@Override
	public boolean inside(double x, double y) {
		// The corner handles are tested first, so they can be grabbed even outside the polygon
		// outline.
		if (isSelected() && isResizable()
				&& (_heatPoint11.contains(x, y) || _heatPoint12.contains(x, y) || _heatPoint21.contains(x, y) || _heatPoint22
						.contains(x, y)))
			return true;
		// With fewer than three vertices there is no area, so the rectangle test applies.
		if (_relPoints.size() < 3)
			return super.inside(x, y);
		return toPolygon(_x, _y, _width, _height).contains(x, y);
	}

	@Override
	public boolean insideAlignBounds(double x, double y) {
		return inside(x, y);
	}

	@Override
	protected void drawFMHPOld(int ID, double dx, double dy, Graphics2D g) {
		if (_relPoints.size() < 2) {
			super.drawFMHPOld(ID, dx, dy, g);
			return;
		}
		double x = _x, y = _y, w = _width, h = _height;
		// ID 1 moves the whole shape. A corner handle resizes it with the opposite corner fixed,
		// and the vertices stretch with the box. Any other ID draws nothing.
		switch (ID) {
		case 1:
			x += dx;
			y += dy;
			break;
		case NODE_HEAT_POINT11:
			x += dx;
			y += dy;
			w -= dx;
			h -= dy;
			break;
		case NODE_HEAT_POINT12:
			x += dx;
			w -= dx;
			h += dy;
			break;
		case NODE_HEAT_POINT21:
			y += dy;
			w += dx;
			h -= dy;
			break;
		case NODE_HEAT_POINT22:
			w += dx;
			h += dy;
			break;
		default:
			return;
		}
		g.setColor(Color.black);
		g.draw(toPolygon(x, y, w, h));
	}

	// ----------------------------------------------------------------------------------------
	// Création : un sommet par clic, Alt ou Echap pour terminer
	// ----------------------------------------------------------------------------------------

	private void drawRubber(Graphics g) {
		// Nothing is erased before the first drag, or just after a press has reset _rubberEnd.
		if (_rubberEnd == null || _creationPoints.isEmpty())
			return;
		Point2D last = _creationPoints.get(_creationPoints.size() - 1);
		g.drawLine((int) last.getX(), (int) last.getY(), (int) _rubberEnd.getX(), (int) _rubberEnd.getY());
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		m_ParentDoc = doc;
		View vw = doc.getAppl().getView();
		if (vw != null && !vw.hasFocus())
			vw.requestFocus();
		// In XOR mode, drawing a line a second time erases it. The press erases the rubber
		// segment, then draws a fixed side that stays until the full repaint at the end.
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// The rubber segment is erased, and the new fixed side is drawn until the polygon ends.
		drawRubber(g);
		Point2D pt = new Point2D.Double(e.getX(), e.getY());
		if (!_creationPoints.isEmpty()) {
			Point2D last = _creationPoints.get(_creationPoints.size() - 1);
			g.drawLine((int) last.getX(), (int) last.getY(), (int) pt.getX(), (int) pt.getY());
		}
		_creationPoints.add(pt);
		// Reset so that the next drag does not erase a segment from the new vertex that was never
		// drawn.
		_rubberEnd = null;
		g.setPaintMode();
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		if (_creationPoints.isEmpty())
			return;
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		drawRubber(g);
		_rubberEnd = new Point2D.Double(e.getX(), e.getY());
		drawRubber(g);
		g.setPaintMode();
	}

	/**
	 * Fin de la saisie (appelée sans événement par la vue quand Alt ou Echap est relâché) : avec
	 * au moins trois sommets, le polygone est créé.
	 */
	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		// Ordinary mouse releases carry an event and are ignored. Only the call without an event
		// ends the input.
		if (e != null)
			return;
		// The points are copied before the list is cleared, and the list is always emptied, even
		// when the polygon is discarded.
		List<Point2D> points = new ArrayList<Point2D>(_creationPoints);
		_creationPoints.clear();
		_rubberEnd = null;
		View vw = doc.getAppl().getView();
		// With two vertices or fewer, the input is dropped, nothing is created and the tool does
		// not change.
		if (points.size() >= 3) {
			setPoints(points);
			m_ParentDoc = doc;
			create(doc);
			ToolsMode mode = doc.getAppl().getModes().getMode();
			if (mode != null)
				mode.setCurrentTool("Select");
		}
		// The XOR feedback is cleared by a full repaint.
		if (vw != null)
			vw.updateAllView();
	}

	@Override
	public ToolGraph create(Document doc) {
		// The clone takes the vertices and the box, so this tool keeps its own state for the next
		// polygon.
		ToolPolygon create = (ToolPolygon) clone();
		create.setParentDoc(doc);
		create.setParentPage(doc.getCurrentPage());
		CmdCreateShape cmd = new CmdCreateShape(doc, create);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		return create;
	}

	// ----------------------------------------------------------------------------------------
	// XML : les sommets relatifs dans l'attribut "pts"
	// ----------------------------------------------------------------------------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// The attribute looks like pts="0.0,0.0;1.0,0.0;0.5,1.0". A double is written with neither
		// ',' nor ';', so both separators are safe to use.
		out.write(" pts=\"");
		for (int i = 0; i < _relPoints.size(); i++) {
			if (i > 0)
				out.write(";");
			Point2D pt = _relPoints.get(i);
			out.write(String.valueOf(pt.getX()));
			out.write(",");
			out.write(String.valueOf(pt.getY()));
		}
		out.write("\"");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		Object pts = attMap.get("pts");
		// Without the attribute, the current vertices are kept.
		if (pts == null)
			return;
		List<Point2D> points = new ArrayList<Point2D>();
		StringTokenizer st = new StringTokenizer(pts.toString(), ";");
		try {
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				int comma = tok.indexOf(',');
				// A token without a comma makes indexOf return -1, so substring throws. That
				// error, like a bad number, becomes the parse error below.
				points.add(new Point2D.Double(Double.parseDouble(tok.substring(0, comma)), Double.parseDouble(tok.substring(comma + 1))));
			}
		} catch (RuntimeException e) {
			throw new SAXParseException("Invalid polygon points", helper.getLocator());
		}
		// The vertices are replaced only once the whole attribute has been read.
		_relPoints = points;
	}

	private static ToolPolygonIcon _iconImg;

	@Override
	public Icon getDisplayedIcon() {
		// The icon is shared by all polygons and gets this shape's configuration on each call.
		if (_iconImg == null)
			_iconImg = new ToolPolygonIcon();
		if (getParentDoc() != null)
			_iconImg.setConfiguration(getShapePaintCfg(0));
		return _iconImg;
	}

	@Override
	public String getDisplayedName() {
		return ResCvt.getString("MENU_NET_POLYGON");
	}
}
