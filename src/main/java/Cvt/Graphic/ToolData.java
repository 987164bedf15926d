package Cvt.Graphic;

import Cvt.Document;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * Donnée locale posée sur une page : un cadre qui affiche une donnée (variable ou constante) et
 * s'ajuste à son texte. La donnée est la logique associée au graphique.
 * <p>
 * Création : un clic sur une zone vide de la page place la donnée sous le curseur.
 */
public abstract class ToolData extends ToolDraw {

	public static final String OPTION_KEY = "Data";

	/** Taille minimale du cadre */
	protected static final int MIN_WIDTH = 30;
	protected static final int MIN_HEIGHT = 15;

	private static Icon _iconImg;

	protected ToolData() {
		super();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		_width = MIN_WIDTH;
		_height = MIN_HEIGHT;
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	@Override
	protected String getXMLType() {
		return "data";
	}

	/**
	 * La taille du cadre suit son texte.
	 */
	@Override
	public boolean isResizable() {
		return false;
	}

	/**
	 * Le cadre contient le texte de la donnée, centré.
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		// Border and line spacing are set on every update, so they hold before the text is
		// measured.
		_drawTxt.setBorder(2);
		_drawTxt.setInterLine(1.0);
		// With no Graphics, the view's is used. With no document the text is not measured again,
		// and the last measured size is used.
		if (g == null && m_ParentDoc != null)
			g = getViewGraphics();
		if (g != null && m_ParentDoc != null)
			computeDrawInfoDimension(g);
		double txtWidth = _drawTxt.getWidth();
		double txtHeight = _drawTxt.getHeight();
		// The frame never goes below the minimum size. Example: text 50 by 10 gives a 50 by 15
		// frame.
		_width = Math.max(MIN_WIDTH, txtWidth);
		_height = Math.max(MIN_HEIGHT, txtHeight);
		// The text is centred in the frame. In the example it is placed at _x, _y + 2.5, since (15
		// - 10) / 2 = 2.5.
		_drawTxt.setCoord(_x + (_width - txtWidth) / 2.0, _y + (_height - txtHeight) / 2.0);
		super.updateRessources(g);
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		getShapePaintCfg(0).drawAndFillRectangle(g, _x, _y, _width, _height, true);
		drawInfo(g);
	}

	/**
	 * Un appui sur une zone vide place la donnée sous le curseur.
	 */
	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		// Only a press on empty space moves this tool's frame, centred on the cursor. Example: at
		// (100, 60) a 30 by 15 frame starts at (85, 52.5).
		if (_selectGraph == null) {
			m_ParentDoc = doc;
			_x = e.getX() - _width / 2.0;
			_y = e.getY() - _height / 2.0;
		}
	}

	/**
	 * Relâchement sans sélection : la donnée est créée ; sinon la sélection est déplacée.
	 */
	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		// The same test as on press decides between creating a data item and the inherited
		// handling of the selected graph.
		if (_selectGraph == null)
			create(doc);
		else
			super.onCreateRelease(e, doc, g);
	}

	@Override
	public Icon getDisplayedIcon() {
		// A document image, when there is one, takes precedence over the shared variable icon.
		if (getDocImageToDisplay() != null)
			return super.getDisplayedIcon();
		if (_iconImg == null)
			_iconImg = new ToolDataIcon(ToolDataIcon.TYPE_VAR, null).configure(ToolIcon.IconConfiguration.TREENODE);
		return _iconImg;
	}
}
