package Cvt.Bloc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.InputIcon;
import Cvt.Res.Icon.ToolIcon;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.Icon;

/**
 * Etiquette d'entrée : le renvoi d'une étiquette de sortie ({@link ToolTagOutput}). Les liens qui
 * partent de l'étiquette d'entrée partent, pour le modèle, de l'étiquette de sortie observée. Elle
 * est dessinée comme un rectangle entaillé à gauche, avec ses informations dessous.
 */
public abstract class ToolTagInput extends ToolReport implements ToolBNode {

	private static Icon _iconImg;

	public ToolTagInput() {
		super();
		// Also called later to reset the tag to its default size and points.
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		_x = 0;
		_y = 0;
		_width = ToolTagOutput.TAG_WIDTH;
		_height = ToolTagOutput.TAG_HEIGHT;
		m_alignBounds.setRect(_x, _y, _width, _height);
		// Links leave from the middle of the right side and arrive at the middle of the left side.
		// At 24x16 placed at 0,0, the source is (24,8) and the destination is (0,8).
		_pointSrc = new Point2D.Double(_x + _width, _y + _height / 2.0);
		_pointDst = new Point2D.Double(_x, _y + _height / 2.0);
	}

	@Override
	public String getOptionKey() {
		return ToolTagOutput.OPTION_KEY_TAG;
	}

	@Override
	protected String getXMLType() {
		return "tagin";
	}

	/**
	 * Une étiquette d'entrée représente une étiquette de sortie.
	 */
	@Override
	protected boolean acceptCreateOn(ToolGraph grf) {
		// An input tag can only be created on an output tag.
		return grf instanceof ToolTagOutput;
	}

	@Override
	protected double getCreationWidth() {
		return ToolTagOutput.TAG_WIDTH;
	}

	@Override
	protected double getCreationHeight() {
		return ToolTagOutput.TAG_HEIGHT;
	}

	@Override
	public boolean isPropertiesModificable() {
		return false;
	}

	/**
	 * Le nom de l'étiquette de sortie représentée.
	 */
	@Override
	public String getInfo(Graphics2D g) {
		Document doc = getParentDoc();
		ToolNode src = getSource();
		// Empty text when the tag is outside a document or has no source.
		if (doc == null || src == null)
			return "";
		Logical log = doc.getMediator().getLogical(src);
		return log != null ? log.getExport() : "";
	}

	private double getZoom() {
		// Outside a document, or when the option is not a Number, the zoom is 1.
		if (m_ParentDoc == null)
			return 1.0;
		Object zoom = getOption("Element", "Zoom");
		return zoom instanceof Number ? ((Number) zoom).doubleValue() : 1.0;
	}

	@Override
	public void updateRessources(Graphics2D g) {
		double zoom = getZoom();
		// At zoom 1.5 the tag is 36x24.
		double w = ToolTagOutput.TAG_WIDTH * zoom;
		double h = ToolTagOutput.TAG_HEIGHT * zoom;
		m_alignBounds.setRect(_x, _y, w, h);
		_drawTxt.setBorder(1);
		_drawTxt.setInterLine(1.0);
		// Fall back to the view's graphics when none is given.
		if (g == null && m_ParentDoc != null)
			g = getViewGraphics();
		// The text is measured only inside a document and with a source; otherwise the last
		// measured size is kept.
		if (g != null && m_ParentDoc != null && getSource() != null)
			computeDrawInfoDimension(g);
		double txtWidth = _drawTxt.getWidth();
		// The information is centred under the tag, 3 pixels below it.
		_drawTxt.setCoord(_x + (w - txtWidth) / 2.0, _y + h + 3);
		// The width is that of the tag or of the text, whichever is wider. The height is tag, gap
		// and text: 16 + 3 + 12 = 31.
		_width = Math.max(w, txtWidth);
		_height = h + 3 + _drawTxt.getHeight();
		// A text wider than the tag starts left of it, so selection starts at the leftmost of the
		// two.
		double x = Math.min(_drawTxt.getX(), _x);
		// The selection bounds reach half a handle width beyond each side.
		_boundsSelect.setRect(x - getWidthHeatPoint() / 2.0, _y - getWidthHeatPoint() / 2.0, _width + getWidthHeatPoint(), _height
				+ getWidthHeatPoint());
		refreshHeatPoint();
		// Observers are told after the link points have been refreshed.
		notifyObservers(NOTIFY_MOVE);
	}

	/**
	 * Les liens partent du milieu du côté droit et arrivent au milieu du côté gauche.
	 */
	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		// Set after super so these points win. They use the tag only, never the text below it.
		_pointSrc.setLocation(m_alignBounds.getMaxX(), m_alignBounds.getCenterY());
		_pointDst.setLocation(m_alignBounds.getMinX(), m_alignBounds.getCenterY());
	}

	@Override
	public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint) {
		return _pointSrc;
	}

	@Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		return _pointDst;
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		// The notch goes a quarter of the width deep: 6 for a width of 24.
		double notch = m_alignBounds.getWidth() / 4.0;
		GeneralPath p = new GeneralPath();
		p.moveTo(m_alignBounds.getMinX(), m_alignBounds.getMinY());
		p.lineTo(m_alignBounds.getMaxX(), m_alignBounds.getMinY());
		p.lineTo(m_alignBounds.getMaxX(), m_alignBounds.getMaxY());
		p.lineTo(m_alignBounds.getMinX(), m_alignBounds.getMaxY());
		p.lineTo(m_alignBounds.getMinX() + notch, m_alignBounds.getCenterY());
		p.closePath();
		getShapePaintCfg(0).drawAndFillShape(g, p, true);
		drawInfo(g);
	}

	/**
	 * Vérifie qu'un déplacement ou une copie de l'étiquette ne coupe pas un sous-système :
	 * l'étiquette collée à un sous-système, ou qui représente une étiquette collée à un
	 * sous-système, ne peut être déplacée qu'avec ce sous-système.
	 * 
	 * @param selectedGlues les colles déplacées avec l'étiquette
	 * @return vrai si l'action est permise
	 */
	public boolean verifyActionWithSubSystem(List<ToolGlue> selectedGlues) {
		// First the tag's own subsystem, then the subsystem of the output tag it represents.
		if (isInGlue() && getGlue() instanceof ToolGlueGroup && !selectedGlues.contains(getGlue()))
			return false;
		NodeObservable obs = getObserved();
		if (obs instanceof ToolGraph) {
			ToolGlue glue = ((ToolGraph) obs).getGlue();
			if (glue instanceof ToolGlueGroup && !selectedGlues.contains(glue))
				return false;
		}
		return true;
	}

	@Override
	public Icon getDisplayedIcon() {
		if (_iconImg == null)
			_iconImg = new InputIcon().configure(ToolIcon.IconConfiguration.TREENODE);
		return _iconImg;
	}
}
