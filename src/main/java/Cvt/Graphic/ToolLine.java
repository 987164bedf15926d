/*
 * Draws a line between two or more points without text. The point list alternates real points with
 * generated middle points, and only real points are saved. A mouse press places both ends,
 * dragging redraws an XOR preview, and release erases it. Lines shorter than 4 pixels are dropped;
 * otherwise a copy is created through an undoable command.
 */
package Cvt.Graphic;

import Cvt.Cmd.CmdCreateLine;
import Cvt.Cmd.CmdGraphEditLine;
import Cvt.Document;
import Cvt.Util.Draw.LinePaintConfiguration;
import Cvt.View;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Trait. Trait entre 2 points. Le trait ne peut pas contenir de texte.
 * Les methodes spécifiques à celui-ci sont donc surchargées (cf. la méthode
 * withText).
 */
public class ToolLine
    extends
      AbstractToolLine {

	/**
	 * Option key for line settings.
	 */
	public static final String OPTION_KEY_LINE = "Line";

	/**
	 * Configuration du trait (forme + couleur)
	 */
	protected LinePaintConfiguration _configuration;

	/** @see Cvt.Graphic.ToolGraph#isResizable() */
	public boolean isResizable() {
		// si deux points extremes, on peut resizer une ToolLine
		return true;
	}

	protected boolean withText() {
		return false;
	}

	/** Pas de nom associé à un Trait. */
	public String getDisplayedName() {
		return "";
	}

	public String getOptionKey() {
		return OPTION_KEY_LINE;
	}

	/** Création du trait. La longueur minimum est de 4 pixels. */
	public ToolLine() {
		super();
		// Starts by sharing the default configuration instance.
		_configuration = LinePaintConfiguration.DEFAULT_CONFIGURATION;
	}

	public LinePaintConfiguration getConfiguration() {
		return _configuration;
	}

	public void setConfiguration(LinePaintConfiguration configuration) {
		_configuration = configuration;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		// A configuration equal to the default is shared. Any other is cloned, so editing the copy
		// leaves the source alone. Null is copied as null.
		if (src instanceof ToolLine) {
			ToolLine Src = (ToolLine) src;
			if (Src._configuration == null) {
				_configuration = null;
			} else if (Src._configuration.equals(LinePaintConfiguration.DEFAULT_CONFIGURATION)) {
				_configuration = Src._configuration;
			} else {
				_configuration = Src._configuration.clone();
			}
		}
	}

	@Override
	public ToolGraph clone() {
		ToolLine tl = new ToolLine();
		tl.copy(this);
		return tl;
	}

	@Override
	protected String getXMLType() {
		return "line";
	}

	@Override
	protected void writeContentXML(IndentWriter out)
	    throws IOException {
		super.writeContentXML(out);
		out.write("\n");
		// config
		if (!_configuration.equals(LinePaintConfiguration.DEFAULT_CONFIGURATION))
			_configuration.writeExternalXML(out, 0);

		for (int i = 0; i < _points.size(); i++) {
			LinkPoint midPt = _points.get(i);
			// Middle points are derived, so they are not saved.
			if (!midPt.isMiddle()) {
				out.write("<pt x=\"");
				out.write(java.lang.Double.toString(midPt.getX()));
				out.write("\" y=\"");
				out.write(java.lang.Double.toString(midPt.getY()));
				out.write("\"/>\n");
			}
		}
	}

	@Override
	public List setLinkPoints(List<LinkPoint> points, boolean withoutMiddle) {
		// The previous list is returned.
		List<LinkPoint> olds = _points;

		// With fewer than two points, the list is reset to a zero-origin source, a middle and a
		// destination.
		if (points == null || points.size() < 2) {
			_points = new ArrayList<LinkPoint>();
			_pointSrc = new LinkPoint(new Point2D.Double());
			_pointDst = new LinkPoint(new Point2D.Double());
			_points.add(_pointSrc);
			LinkPoint middle = new LinkPoint(_pointSrc, _pointDst);
			middle.middle = true;
			_points.add(middle);
			_points.add(_pointDst);
			return olds;
		}

		_points = new ArrayList<LinkPoint>();
		LinkPoint prev = points.get(0);
		_points.add(prev);
		for (int i = 1; i < points.size(); i++) {
			LinkPoint ptLk = points.get(i);
			// When set, a middle is inserted after each point. Example: A, B, C becomes A, m, B,
			// m, C. When not set, the given list is kept as is.
			if (withoutMiddle) {
				LinkPoint middle = new LinkPoint(prev, ptLk);
				middle.setMiddle(true);
				_points.add(middle);
			}
			_points.add(ptLk);
			prev = ptLk;
		}
		// Source and destination are always the first and last entries.
		_pointSrc = _points.get(0);
		_pointDst = _points.get(_points.size() - 1);

		return olds;
	}

	@Override
	public void translate(double dx, double dy, boolean force) {
		// Glued lines move only when forced.
		if (isInGlue() && !force)
			return;

		for (int i = 0; i < _points.size(); i++) {
			Point2D pt = (Point2D) _points.get(i);
			pt.setLocation(pt.getX() + dx, pt.getY() + dy);
		}
		updateRessources(null);
	}

	@Override
	protected boolean updateModifyLinkPoint(int idx) {
		boolean change = false;
		Point2D cur = (Point2D) _points.get(idx);
		// The option must hold a Long.
		int hideDistance = ((Long) getOption("PolyLink", "Hide.Distance")).intValue();
		// Only real points update neighbours; the entries at idx-1 and idx+1 are taken as middles,
		// following the alternating layout.
		if (idx > 0 && !((LinkPoint) cur).middle) {
			Point2D prev = (Point2D) _points.get(previous(idx, false));
			// le lien precedent est entre 2 que l'on modifie
			LinkPoint middle = _points.get(idx - 1);
			change |= updateMiddleLinkPoint(middle, prev, cur, hideDistance);
		}
		if (idx < _points.size() - 1 && !((LinkPoint) cur).middle) {
			Point2D next = (Point2D) _points.get(next(idx, false));
			LinkPoint middle = _points.get(idx + 1);
			change |= updateMiddleLinkPoint(middle, cur, next, hideDistance);
		}
		// Resources are recomputed only when a middle point changed.
		if (change)
			updateRessources(null);
		return change;
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		View vw = (doc.getAppl()).getView();
		// Grid snapping is turned off while the line is drawn.
		vw.setActionWithGrid(false);
		_pointSrc.setLocation(e.getX(), e.getY());
		_pointDst.setLocation(_pointSrc);
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		// XOR redrawing erases the last preview before the end point moves.
		g.setXORMode(Color.white);
		g.setColor(LINK_TRACE_COLOR_FOREGROUND);
		drawXORDrag(g, _pointSrc, _pointDst, doc);
		_pointDst.setLocation(e.getX(), e.getY());

		// Short drags create nothing and leave the document unset.
		if (_pointSrc.distance(_pointDst) < 4)
			return;
		m_ParentDoc = doc;
		initialize();
		create(doc);
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		g.setXORMode(Color.white);
		g.setColor(LINK_TRACE_COLOR_FOREGROUND);
		// The first draw erases the old segment; the second draws the new one.
		drawXORDrag(g, _pointSrc, _pointDst, doc);
		_pointDst.setLocation(e.getX(), e.getY());
		drawXORDrag(g, _pointSrc, _pointDst, doc);
	}

	@Override
	public ToolGraph create(Document doc) {
		ToolLine create = new ToolLine();
		// Creates a new instance, so this tool's own state is never inserted into the document.
		create.copy(this);
		create.m_ParentDoc = doc;
		create.m_ParentPage = doc.getCurrentPage();

		CmdCreateLine cmd = new CmdCreateLine(doc, create);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		return create;
	}

	/** @see Cvt.Graphic.ToolGraph#isPropertiesModificable() */
	public boolean isPropertiesModificable() {
		return true;
	}

	/** @see Cvt.Graphic.ToolGraph#setProperties() */
	public void setProperties() {
		// Runs the edit command and registers it for undo.
		CmdGraphEditLine cmd = new CmdGraphEditLine(getParentDoc());
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}
}
