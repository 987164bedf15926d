/*
 * Abstract base for connector nodes whose look depends on a draw type, 3 or 4, chosen from the
 * logical's "KofN" value and the number of arriving links. The draw type sets the size, the shape
 * built by ConnectorIcon, the k/n inside text and the tree icon. updateRessources rebuilds the
 * zoomed shape, align bounds, info-text position, selection bounds and heat points, then notifies
 * observers. attach and detach both call it, so the layout follows changes in links and glue.
 */
package Cvt.Bloc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.Icon.ToolIcon.IconConfiguration;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.View;

import Util.Awt.ShapeUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Classe de base pour les connecteurs.
 */
public abstract class ToolConnect extends ToolNode implements ToolBNode {

	/**
	 * Side of the square shape used when getDraw returns 3.
	 */
	public static final int SMALL_SIZE = 10;

	/**
	 * Side of the square shape used when getDraw returns 4, the type that shows the k/n text.
	 */
	public static final int BIG_SIZE = 30;

	/** Clé pour les options. */
	public static final String OPTION_KEY = "Connector";

	/** Forme du connecteur, recalculée par createShape. */
	protected Shape _shape;

	/** Clé pour les options. */
	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	/**
	 * Gives 4 only when a parent document and a logical exist, K differs from 1 and more than one
	 * link arrives; otherwise 3. For example, K=2 with three predecessors gives 4, while K=1 with
	 * three predecessors, or K=2 with one, gives 3.
	 */
	public int getDraw() {
		Document doc = getParentDoc();
		if (doc == null) {
			return 3;
		}
		final Mediator mediator = doc.getMediator();
		LogConnect log = (LogConnect) mediator.getLogical(this);
		if (log == null) {
			return 3;
		}

		long NooM = getK(doc, log);
		if (NooM != 1 && getCountPrev() > 1) {
			return 4;
		}
		return 3;
	}

	/**
	 * Returns the „k“ value of the logical, used to configure
	 * the icon.
	 * @param doc
	 * @param log
	 * @return
	 */
	protected long getK(Document doc, Logical log) {
		// The evaluated "KofN" object is unboxed as a Long, so the evaluation must produce a Long.
		return (long) doc.getLogicalManager().getEvaluateHelper().evaluateObjectWitoutError(log.getProperty("KofN"));
	}
	
	@Override
	public boolean isTopBotommArrivingLinks() {
		// Arriving links attach at top and bottom only when several predecessors converge and at
		// most one successor leaves; the outgoing rule below mirrors this.
		int prev = getCountPrev();
		int next = getCountNext();
		return prev > 1 && next < 2;
	}
	
	@Override
	public boolean isTopBotommOutgoingLinks() {
		int prev = getCountPrev();
		int next = getCountNext();
		return next > 1 && prev < 2;
	}

	/**
	 * Each call to getDraw re-evaluates KofN, so width and height follow the current logical
	 * state.
	 */
	protected int getRectWidth() {
		if (getDraw() == 4) {
			return BIG_SIZE;
		} else if (getDraw() == 3) {
			return SMALL_SIZE;
		} else {
			return SMALL_SIZE + SMALL_SIZE / 2;
		}
	}

	protected int getRectHeight() {
		if (getDraw() == 4) {
			return BIG_SIZE;
		} else if (getDraw() == 3) {
			return SMALL_SIZE;
		} else {
			return SMALL_SIZE;
		}
	}

	protected double getFontSize() {
		return getFontCfg(0).getFontSize();
	}

	/**
	 * Constructeur.
	 * <p>
	 * Initialise les champs à leur valeurs par défaut milieu
	 */
	public ToolConnect() {
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		_x = 0;
		_y = 0;
		// Before a parent document and a logical are available, getDraw yields 3, so the connector
		// starts as a SMALL_SIZE square.
		_width = getRectWidth();
		_height = getRectHeight();
		// For a 10x10 square at the origin, the source point is (10,5) and the destination point
		// is (0,5).
		_pointSrc = new Point2D.Double(_x + _width, _y + _height / 2);
		_pointDst = new Point2D.Double(_x, _y + _height / 2);

		// Creation de la forme
		createShape(_width, _height, _x, _y);
	}

	/**
	 * Returns the draw type it used, so callers need not evaluate it again.
	 */
	protected int createShape(double width, double height, double x, double y) {
		int draw = getDraw();
		_shape = ConnectorIcon.createShape(new Rectangle2D.Double(x, y, width, height), draw);
		return draw;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		// Beyond the base copy, only the shape is taken over, through ShapeUtils.cloneShape rather
		// than by sharing the reference.
		_shape = ShapeUtils.cloneShape(((ToolConnect) src)._shape);
	}

	/**
	 * Retourne le type XML du connecteur.
	 * 
	 * @return le type XML ("conex")
	 */
	@Override
	public String getXMLType() {
		return "conex";
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		if (_selectGraph == null) {
			m_ParentDoc = doc;
			final double taux = getZoomElement();
			// The zoomed size is used only to centre the node on the click: a size of 10 at zoom
			// 2, clicked at (100,100), gives _x=_y=90.
			final int width = (int) (getRectWidth() * taux);
			final int height = (int) (getRectHeight() * taux);
			_x = e.getX() - width / 2;
			_y = e.getY() - height / 2;
		}
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (_selectGraph == null) {
			// With no selected graph, releasing the mouse creates this node in the document.
			create(doc);
		} else {
			super.onCreateRelease(e, doc, g);
		}
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	/**
	 * False while glued in a ToolGlueGroup; the info text is then neither laid out nor drawn.
	 */
	protected boolean _drawInfo = true;

	// Constantes utilisées suivant le champs initialisé
	protected static final int COLOR_BLOC_VIEW = 1;
	protected static final int COLOR_BLOC_BACK = 10;
	protected static final int COLOR_BLOC_BACK_IN = 11;
	protected static final int COLOR_BLOC_BACK_OUT = 12;
	protected static final int COLOR_BLOC_LINE = 20;
	protected static final int COLOR_BLOC_LINE_IN = 21;
	protected static final int COLOR_BLOC_LINE_OUT = 22;
	protected static final int COLOR_BLOC_TEXT = 30;
	protected static final int COLOR_BLOC_TEXT_IN = 31;
	protected static final int COLOR_BLOC_TEXT_OUT = 32;

	/**
	 * Update all zoom-dependant ressources
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		final View vw = getView();
		// Old bounds are added to the clip area before resizing, so the area the node used to
		// cover is repainted.
		if (vw != null && _heatPoint11 != null) {
			vw.addClipArea(getBounds());
		}

		double taux = getZoomElement();

		// For draw type 4 at zoom 1.5, the shape is rebuilt at 45x45.
		createShape(getRectWidth() * taux, getRectHeight() * taux, _x, _y);

		final Rectangle2D sphereBounds = computeAlignBounds(_shape);
		_width = sphereBounds.getWidth();
		_height = sphereBounds.getHeight();
		m_alignBounds.setRect(_x, _y, _width, _height);

		int boundSelectX = (int) _x;

		_drawInfo = isInGlueGroup() == false;
		if (_drawInfo) {
			_drawTxt.setBorder(1);
			_drawTxt.setInterLine(1.0);

			if (g == null) {
				g = getViewGraphics();
			}
			if (g != null) {
				computeDrawInfoDimension(g);
			}
			final int drawWidth = (int) _drawTxt.getWidth();
			// Centres the text 3 pixels below the shape: with align width 30, text width 50 and _x
			// 100, the text starts at 90, and so does the selection.
			_drawTxt.setCoord(_x + (m_alignBounds.getWidth() - drawWidth) / 2, _y + m_alignBounds.getHeight() + 3.0);

			// We must calculate the surrounding rectangle
			_width = (int) Math.max(_drawTxt.getWidth(), _width);
			_height += (_drawTxt.getHeight() + 3.0);
			boundSelectX = (int) Math.min(_drawTxt.getX(), _x);
		}

		// The selection is widened by half a heat-point width on every side.
		_boundsSelect.setRect(boundSelectX - getWidthHeatPoint() / 2, _y - getWidthHeatPoint() / 2,
				_width + getWidthHeatPoint(), _height + getWidthHeatPoint());
		refreshHeatPoint();
		if (vw != null) {
			// New bounds are also added to the clip area, so both the old and the new area are
			// repainted.
			vw.addClipArea(getBounds());
		}
		notifyObservers(1);
	}

	protected Rectangle2D computeAlignBounds(Shape arow) {
		// Bounds come from the _shape field that createShape has just set; getBounds rounds
		// outward to whole pixels.
		return _shape.getBounds();
	}

	/**
	 * Update point where link is created
	 */
	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		if (_pointSrc == null) {
			_pointSrc = new Point2D.Double();
		}
		// Source sits at the middle of the right edge and destination at the middle of the left
		// edge of the align bounds.
		_pointSrc.setLocation(m_alignBounds.getMaxX(), m_alignBounds.getCenterY());
		if (_pointDst == null) {
			_pointDst = new Point2D.Double();
		}
		_pointDst.setLocation(m_alignBounds.getMinX(), m_alignBounds.getCenterY());
	}

	/**
	 * Main function to call for drawing this ToolGraph.
	 * <p>
	 * 
	 * @param g
	 * @param drawingInfo
	 */
	@Override
	public final void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		// Unlike getDraw, this path requires a non-null parent document.
		final Document doc = getParentDoc();
		final Mediator mediator = doc.getMediator();
		final Logical log = mediator.getLogical(this);
		doDraw(g, log, drawingInfo);
	}

	protected void doDraw(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
		int drawType = getDraw();

		ShapePaintConfiguration shapeCfg = getShapePaintCfg(0);
		// The shape configuration may override the inside-font colour for the text.
		Color txtColor = shapeCfg.getPossibleTextColor(getInsideFont().getColor());
		ConnectorIcon.drawConnectorShape(g, _shape, drawType, getInsideTxt(log, drawType), getInsideFont().getFontSize(),
				txtColor, shapeCfg);
		if (_drawInfo) {
			drawInfo(g);
		}
	}

	/**
	 * Returns "k/n" for a k-on-n connector, an empty text otherwise.
	 */
	protected String getInsideTxt(Logical log, int drawType) {
		String txt = "";

		if (drawType == 4) {

			// With K=2 and three predecessors, the text is "2/3".
			txt = String.valueOf(getK(getParentDoc(), log)) + '/' + getCountPrev();
		}
		return txt;
	}

	protected boolean isInGlueGroup() {
		return getGlue() != null && getGlue() instanceof ToolGlueGroup;
	}

	/**
	 * Function that enable refresh alignment link.
	 * 
	 * @param observer
	 */
	@Override
	public void attach(NodeObserver observer, boolean updateRessource) {
		super.attach(observer, updateRessource);
		if (updateRessource) {
			// Updating on attach lets size and link points react to the new observer.
			updateRessources(null);
		}
	}

	/**
	 * Function that enable refresh alignment link.
	 * 
	 * @param observer
	 */
	@Override
	public void detach(NodeObserver observer) {
		super.detach(observer);
		updateRessources(null);
	}

	/**
	 * Tree icons are static and shared by all connectors, one for each draw type.
	 */
	private static Icon _iconImgIEC1 = new ConnectorIcon(3).configure(IconConfiguration.TREENODE);

	private static Icon _iconImgIECN = new ConnectorIcon(4).configure(IconConfiguration.TREENODE);

	@Override
	public Icon getDisplayedIcon() {
		if (getDocImageToDisplay() != null) {
			return super.getDisplayedIcon();
		} else {
			int draw = getDraw();
			switch (draw) {
				case 3 :
					return _iconImgIEC1;
				case 4 :
					return _iconImgIECN;
				// Any unexpected draw type falls back to the single-input icon.
				default :
					return _iconImgIEC1;
			}
		}
	}
	
	protected void drawInsideShapeText (Graphics2D g, String txt) {
		if (getDraw() == 4) {
			// x centres the string width; y centres the font height, then adds the font size to
			// move from the top down to the baseline.
			g.drawString(txt, (float) (_x + (_shape.getBounds2D().getWidth() - g.getFontMetrics().stringWidth(txt)) / 2),
					(float) (_y + (_shape.getBounds2D().getHeight() - g.getFontMetrics().getHeight()) / 2 + g.getFont().getSize()));
		}
	}
}
