package Cvt.Graphic;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.ToolsMode.ToolsMode;

import Util.Event.CvtEvent;
import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Base des graphiques rectangulaires tracés à la souris (formes, commentaires, colles) : un appui
 * fixe un coin, le glisser trace le rectangle, le relâchement crée le graphique. Sa largeur et sa
 * hauteur sont sauvegardées avec sa position.
 */
public abstract class ToolRectangleAbstract extends ToolDraw {

	/** Vrai pendant le tracé d'un nouveau rectangle */
	private boolean _creating = false;

	protected ToolRectangleAbstract() {
		super();
	}

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		out.write(" w=\"");
		out.write(String.valueOf(_width));
		out.write("\" h=\"");
		out.write(String.valueOf(_height));
		out.write("\"");
	}

	/**
	 * La largeur et la hauteur sont lues si elles sont présentes.
	 */
	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		try {
			if (attMap.get("w") != null)
				_width = Double.parseDouble(attMap.get("w").toString());
			if (attMap.get("h") != null)
				_height = Double.parseDouble(attMap.get("h").toString());
		} catch (NumberFormatException e) {
			throw new SAXParseException("Invalid size", helper.getLocator());
		}
		// Width and height are read before the parent's attributes. A missing value keeps the
		// current size.
		super.readExternalXML(attMap, helper);
	}

	// ----------------------------------------------------------------------------------------
	// Création à la souris
	// ----------------------------------------------------------------------------------------

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		// A press on an existing graphic is not a creation: drag and release then go to the
		// parent, which selects or moves it.
		_creating = _selectGraph == null;
		if (_creating) {
			// The XOR memory of the rubber band starts empty.
			oldDx = 0;
			oldDy = 0;
		}
	}

	/**
	 * Rectangle élastique entre le point d'appui (<code>_x, _y</code>) et la souris ; sa taille
	 * est gardée dans <code>oldDx, oldDy</code>.
	 */
	private void drawRubberBand(Graphics g, int w, int h) {
		int x = (int) (w < 0 ? _x + w : _x);
		int y = (int) (h < 0 ? _y + h : _y);
		g.drawRect(x, y, Math.abs(w), Math.abs(h));
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		if (!_creating) {
			super.onCreateDrag(e, doc, g);
			return;
		}
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// A zero-size band is skipped both when drawing and when erasing, so every XOR draw keeps
		// its matching erase.
		if (oldDx != 0 || oldDy != 0)
			drawRubberBand(g, oldDx, oldDy);
		// Pressing at x = 100 and dragging to 60 gives oldDx = -40, so the band is drawn from 60
		// with width 40.
		oldDx = (int) (e.getX() - _x);
		oldDy = (int) (e.getY() - _y);
		if (oldDx != 0 || oldDy != 0)
			drawRubberBand(g, oldDx, oldDy);
		g.setPaintMode();
	}

	/**
	 * Fin du tracé : le rectangle (au moins de la taille d'un point chaud) est créé ; sans la
	 * touche Ctrl l'outil de sélection redevient l'outil courant.
	 */
	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (!_creating) {
			super.onCreateRelease(e, doc, g);
			return;
		}
		_creating = false;
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// Erases the last band before the shape is created.
		if (oldDx != 0 || oldDy != 0)
			drawRubberBand(g, oldDx, oldDy);
		g.setPaintMode();

		double x = e.getX();
		double y = e.getY();
		// The pressed corner and the released one may be in any order.
		if (x < _x) {
			// Pressing at x = 100 and releasing at 60 gives x = 60 and a width of 40.
			_width = _x - x;
			_x = x;
		} else {
			_width = x - _x;
		}
		if (y < _y) {
			_height = _y - y;
			_y = y;
		} else {
			_height = y - _y;
		}
		// While create runs, these hold the dragged size before the minimum is applied. They are
		// cleared right after.
		oldDx = (int) _width;
		oldDy = (int) _height;
		int wd = getWidthHeatPoint();
		// A click without a drag gives 0 × 0, which becomes a square the size of a heat point.
		if (_width < wd)
			_width = wd;
		if (_height < wd)
			_height = wd;
		m_ParentDoc = doc;
		create(doc);
		oldDx = oldDy = 0;

		// With Ctrl held, the tool stays selected so another rectangle can be drawn.
		if (!CvtEvent.isCtrlDown(e)) {
			ToolsMode mode = doc.getAppl().getModes().getMode();
			if (mode != null)
				mode.setCurrentTool("Select");
		}
	}
}
