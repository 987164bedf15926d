package Cvt.Graphic;

import Cvt.Document;
import Cvt.View;

import Util.Event.CvtEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Outil de sélection.
 * <ul>
 * <li>Appui sur un graphique : il devient la sélection (ou s'y ajoute / s'en retire avec Ctrl ou
 * Maj) ; glisser déplace toute la sélection.</li>
 * <li>Appui sur un point chaud d'un graphique sélectionné : glisser modifie ce graphique
 * (redimensionnement, coude d'une ligne...).</li>
 * <li>Appui sur une zone vide : glisser trace un rectangle, les graphiques qu'il touche sont
 * sélectionnés.</li>
 * </ul>
 * Chaque modification est une commande annulable.
 */
public class ToolSelect extends ToolGraph {

	/** Action en cours : {@link #Selected} (déplacement), {@link #RectSelect}, un point chaud, ou rien */
	private int _heatPointID = NoSelect;

	/** Origine du rectangle de sélection */
	private Point2D _rectStart = null;

	/** Rectangle de sélection dessiné (en XOR) */
	private Rectangle _rectXor = null;

	/** Vrai si le rectangle ajoute à la sélection existante (Ctrl ou Maj) */
	private boolean _addToSelection = false;

	public ToolSelect() {
		super();
	}

	// ----------------------------------------------------------------------------------------
	// Un outil n'est pas un graphique de la page
	// ----------------------------------------------------------------------------------------

	@Override
	protected String getXMLType() {
		return "select";
	}

	@Override
	public String getOptionKey() {
		return "Select";
	}

	@Override
	public boolean isPropertiesModificable() {
		return false;
	}

	@Override
	public String getInfo(Graphics2D g) {
		return "";
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingOptions) {
		// The selection tool is never drawn.
	}

	@Override
	public boolean intersect(Rectangle clip) {
		return false;
	}

	@Override
	public void translate(double x, double y, boolean displayInGrid) {
		// Nothing to move.
	}

	@Override
	public int getHeatPoint(MouseEvent e) {
		return NoSelect;
	}

	@Override
	public void drawForModifyHeatPoint(int heatPointID, int x, int y, Graphics2D g) {
		// No heat point.
	}

	@Override
	public void modifyHeatPoint(int heatPointID, int x, int y) {
		// No heat point.
	}

	@Override
	public boolean inside(double x, double y) {
		return false;
	}

	@Override
	public boolean includeIn(int sx, int sy, int ex, int ey) {
		return false;
	}

	@Override
	public Rectangle2D getBounds(boolean withInfo) {
		return new Rectangle2D.Double();
	}

	@Override
	public Point2D getCoord() {
		return null;
	}

	@Override
	public boolean setCoord(double x, double y) {
		return false;
	}

	@Override
	public boolean setCoord(Point2D pt) {
		return false;
	}

	@Override
	public boolean canBeEnable() {
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// Souris
	// ----------------------------------------------------------------------------------------

	/**
	 * Limites du déplacement de toute la sélection : elle doit rester dans la page.
	 */
	@Override
	protected Rectangle2D getPossibleLimit(MouseEvent e, Document doc, ToolGraph grf) {
		GraphManager mng = doc.getGraphicManager();
		List<ToolGraph> selected = mng.getSelectedGraphs(doc.getCurrentPage());
		if (selected.isEmpty() && grf != null)
			selected.add(grf);
		if (selected.isEmpty())
			return super.getPossibleLimit(e, doc, grf);
		Rectangle2D rLim = mng.getSelectedBounds(selected);
		Dimension s = doc.getCurrentSize();
		// The limit is given in mouse coordinates. For a page 800 wide, with the selection at x
		// 100, width 200, and the mouse at 150, the mouse may go from 50 to 650, where the right
		// edge reaches 800.
		return new Rectangle2D.Double(e.getX() - rLim.getX(), e.getY() - rLim.getY(), s.width - rLim.getWidth(), s.height
				- rLim.getHeight());
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		View vw = doc.getAppl().getView();
		if (vw != null && !vw.hasFocus())
			vw.requestFocus();
		GraphManager mng = doc.getGraphicManager();
		Page pg = doc.getCurrentPage();
		// Every press starts from an empty state, so nothing is left over from an earlier gesture.
		_heatPointID = NoSelect;
		_rectStart = null;
		_rectXor = null;
		_addToSelection = false;

		// Ctrl or Shift: the graph under the mouse joins or leaves the selection.
		if (CvtEvent.isCtrlDown(e) || e.isShiftDown()) {
			// With Ctrl or Shift, a rectangle started here keeps the current selection instead of
			// replacing it.
			_addToSelection = true;
			ToolGraph tg = mng.findToolGraphForSelection(e);
			if (tg != null) {
				// This toggles the graph; the clip area repaints it in its new state.
				mng.setSelected(tg, !tg.isSelected());
				if (vw != null)
					vw.addClipArea(tg.getBounds(true));
				// Only a graph that is still selected after the toggle can be dragged.
				if (tg.isSelected())
					startMove(e, doc, tg);
				else
					_selectGraph = null;
			} else {
				_selectGraph = null;
				startRectangle(e);
			}
			doc.modifEnabledCommand();
			return;
		}

		// A heat point of a selected graph: that graph is modified.
		for (int i = pg.size() - 1; i >= 0; i--) {
			ToolGraph tg = pg.graphAt(i);
			if (!tg.isSelected() || !tg.isResizable() || tg.isInGlue())
				continue;
			int hp = tg.getHeatPoint(e);
			// Selected and RectSelect are action codes, not heat points of a graph.
			if (hp != NoSelect && hp != Selected && hp != RectSelect) {
				_selectGraph = tg;
				_heatPointID = hp;
				// The press position is the origin of the offsets given to drawForModifyHeatPoint
				// while dragging.
				oldDx = e.getX();
				oldDy = e.getY();
				return;
			}
		}

		// A graph already selected: the whole selection is moved.
		ToolGraph tg = mng.findToolGraphForSelection(e);
		if (tg != null && tg.isSelected()) {
			startMove(e, doc, tg);
			return;
		}

		// Otherwise the graph under the mouse becomes the selection.
		refreshSelectionGraph(e, doc);
		if (_selectGraph != null) {
			_heatPointID = Selected;
		} else {
			startRectangle(e);
		}
		doc.modifEnabledCommand();
	}

	private void startMove(MouseEvent e, Document doc, ToolGraph tg) {
		_selectGraph = tg;
		_heatPointID = Selected;
		oldDx = e.getX();
		oldDy = e.getY();
		View vw = doc.getAppl().getView();
		// A right click starts the move without a cursor limit or grid.
		if (vw != null && !CvtEvent.isRightClic(e)) {
			vw.setLimitCursor(getPossibleLimit(e, doc, tg));
			vw.setActionWithGrid(true, e.getX(), e.getY());
		}
	}

	private void startRectangle(MouseEvent e) {
		_heatPointID = RectSelect;
		_rectStart = new Point2D.Double(e.getX(), e.getY());
		_rectXor = null;
	}

	private void drawXorRect(Graphics g) {
		if (_rectXor != null)
			g.drawRect(_rectXor.x, _rectXor.y, _rectXor.width, _rectXor.height);
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		if (_heatPointID == RectSelect) {
			if (_rectStart == null)
				return;
			// In XOR mode, redrawing the previous rectangle erases it before the new one is drawn.
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			drawXorRect(g);
			// The corner and sizes are normalised, so any drag direction gives a positive width
			// and height.
			int x = (int) Math.min(_rectStart.getX(), e.getX());
			int y = (int) Math.min(_rectStart.getY(), e.getY());
			_rectXor = new Rectangle(x, y, (int) Math.abs(e.getX() - _rectStart.getX()), (int) Math.abs(e.getY() - _rectStart.getY()));
			drawXorRect(g);
			g.setPaintMode();
		} else if (_heatPointID == Selected) {
			drawForDrag(e, doc, g, Selected);
		} else if (_heatPointID != NoSelect && _selectGraph != null) {
			// Only the graph whose heat point was pressed gives feedback.
			_selectGraph.drawForModifyHeatPoint(_heatPointID, e.getX() - oldDx, e.getY() - oldDy, (Graphics2D) g);
		}
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		// The action is reset before it is handled, so the tool is idle even after an early
		// return.
		int action = _heatPointID;
		_heatPointID = NoSelect;
		if (action == RectSelect) {
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			// This erases the last XOR rectangle left on screen.
			drawXorRect(g);
			g.setPaintMode();
			Rectangle r = _rectXor;
			_rectXor = null;
			_rectStart = null;
			// A click without drag only leaves the selection as the press made it.
			if (r == null || (r.width <= 2 && r.height <= 2))
				return;
			GraphManager mng = doc.getGraphicManager();
			Page pg = doc.getCurrentPage();
			View vw = doc.getAppl().getView();
			Rectangle2D clip = null;
			// Without Ctrl or Shift, everything is deselected first. The returned area is
			// repainted below.
			if (!_addToSelection)
				clip = mng.doSetSelectAllGraph(pg, false);
			List<ToolGraph> found = mng.findToolGraphForSelection(e, pg, r.x, r.y, r.width, r.height);
			mng.setSelected(new ArrayList<ToolGraph>(found), true);
			if (vw != null) {
				if (clip != null)
					vw.addClipArea(clip);
				for (ToolGraph tg : found)
					vw.addClipArea(tg.getBounds(true));
				vw.updateAllView();
			}
			doc.modifEnabledCommand();
		} else if (action != NoSelect) {
			// A move and a heat-point change both go through performDrag with their action code.
			performDrag(e, doc, g, action);
			doc.modifEnabledCommand();
		}
	}
}
