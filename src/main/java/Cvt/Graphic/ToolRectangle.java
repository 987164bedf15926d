package Cvt.Graphic;

import Cvt.Cmd.CmdCreateShape;
import Cvt.Cmd.CmdGraphEditShapeFull;
import Cvt.Document;
import Cvt.Res.Icon.ToolRectangleIcon;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * Rectangle dessiné : une forme sans logique, tracée à la souris, configurée par son trait et son
 * fond (voir {@link ShapePaintConfiguration}).
 */
public class ToolRectangle extends ToolRectangleAbstract implements ToolShape {

	public static final String OPTION_KEY = "Rectangle";

	private static ToolRectangleIcon _iconImg;

	public ToolRectangle() {
		super();
		initialize();
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	@Override
	public Object clone() {
		// The copy is always a plain ToolRectangle. A subclass that does not override clone would
		// have create add a rectangle.
		ToolRectangle clone = new ToolRectangle();
		clone.copy(this);
		return clone;
	}

	@Override
	protected String getXMLType() {
		return "rect";
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	/**
	 * Edition du trait et du fond de la forme.
	 */
	@Override
	public void setProperties() {
		CmdGraphEditShapeFull cmd = new CmdGraphEditShapeFull(getParentDoc(), ShapePaintConfiguration.ShapeEnum.RECTANGLE);
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}

	/**
	 * Le coin du rectangle est fixé au point d'appui.
	 */
	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		if (_selectGraph == null) {
			m_ParentDoc = doc;
			_x = e.getX();
			_y = e.getY();
			// The selection box collapses to the press point until the drag gives it a size.
			_boundsSelect.setRect(_x, _y, 0, 0);
		}
	}

	/**
	 * Ajoute au document une copie de cette forme.
	 */
	@Override
	public ToolGraph create(Document doc) {
		ToolRectangle create = (ToolRectangle) clone();
		create.setParentDoc(doc);
		create.setParentPage(doc.getCurrentPage());
		CmdCreateShape cmd = new CmdCreateShape(doc, create);
		// The command is run before it goes on the undo stack.
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		return create;
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		getShapePaintCfg(0).drawAndFillRectangle(g, _x, _y, _width, _height, true);
	}

	@Override
	public Icon getDisplayedIcon() {
		// The icon is shared and gets this shape's configuration on every call.
		if (_iconImg == null)
			_iconImg = new ToolRectangleIcon();
		// Without a document, the icon keeps the last configuration it was given.
		if (getParentDoc() != null)
			_iconImg.setConfiguration(getShapePaintCfg(0));
		return _iconImg;
	}

	@Override
	public String getDisplayedName() {
		return ResCvt.getString("MENU_NET_RECTANGLE");
	}
}
