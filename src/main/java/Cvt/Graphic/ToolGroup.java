/*
 * Draws a group as a box on a page. The box has a filled rectangular background, can show a scaled
 * preview of the group's own content, can show a buffered image, and has a text label. Width,
 * height, page id, name, border size and the preview flag are stored as XML attributes, and the
 * group is attached to the reader's current page on load. updateRessource sizes the box to fit at
 * least the text, then places the text inside or below it and refreshes the selection and
 * alignment bounds. Creating a group with the mouse runs an undoable command that makes an empty
 * group.
 */
package Cvt.Graphic;

import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Res.ResIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;
import Util.Graphics.TextPaintConfiguration;
import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

public class ToolGroup
    extends
      ToolNode {
	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}
	public static final String OPTION_KEY = "Group";
	
	/**
	 * Null after cloneWithoutGroup or the no-argument constructor; drawing, propagation and layout
	 * dereference it.
	 */
	protected Group _group;
	/**
	 * Border passed to _drawTxt; 5 is the default and is not written to XML.
	 */
	private int _borderSize = 5;
	protected boolean _displayPage;

	/**
	 * Shared by all instances and loaded on first use in getDisplayedIcon.
	 */
	private static javax.swing.Icon _iconGrp;

	public ToolGroup() {
		this(null);
	}

	public ToolGroup(Group grp) {
		_group = grp;
		_displayPage = false;
	}

	@Override
	public Object clone() {
		if (_group == null)
			return cloneWithoutGroup();
		ToolGroup clone = new ToolGroup((Group) _group.clone());
		clone.copy(this);
		// Points the cloned group back at the new node rather than at this one.
		clone.getGroup().setToolGroup(clone);
		return clone;
	}

	public ToolGroup cloneWithoutGroup() {
		ToolGroup clone = new ToolGroup();
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(ToolGraph src) {
		// Beyond the superclass state, only the preview flag is copied; the group and border size
		// are not.
		assert src instanceof ToolGroup;
		super.copy(src);
		ToolGroup tg = (ToolGroup) src;
		_displayPage = tg._displayPage;
	}

	public boolean getDisplayPage() {
		return _displayPage;
	}

	public void setDisplayPage(boolean displayPage) {
		_displayPage = displayPage;
		// Layout depends on the flag, because the preview moves the text below the box.
		updateRessources(null);
	}

	@Override
	protected String getXMLType() {
		return "grp";
	}

	@Override
	public void writeAttributXML(IndentWriter out)
	    throws IOException {
		super.writeAttributXML(out);
		out.write(" pge=\"");
		out.write(getGroup().getPageId()); //$NON-NLS-1$
		out.write("\" name=\""); //$NON-NLS-1$
		out.write(XMLEscape.toXML(getGroup().getName()));
		out.write("\" w=\""); //$NON-NLS-1$
		out.write(String.valueOf(_width));
		out.write("\" h=\""); //$NON-NLS-1$
		out.write(String.valueOf(_height));
		if (_borderSize != 5) {
			out.write("\" bordersize=\""); //$NON-NLS-1$
			out.write(String.valueOf(_borderSize));
		}
		if (_displayPage) {
			out.write("\" displayPage=\""); //$NON-NLS-1$
			out.write(String.valueOf(_displayPage));
		}
		// Closes the value of whichever attribute was written last; each earlier write leaves its
		// closing quote to the next one.
		out.write("\""); //$NON-NLS-1$
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper)
	    throws SAXParseException {
		try {
			// A failure here skips the remaining attributes silently, then loading continues with
			// the superclass.
			setWidth(helper.getFloatAttribut(attMap, "w"));
			setHeight(helper.getFloatAttribut(attMap, "h"));
			try {
				// A missing attribute gives the string "null", which fails to parse, so the
				// current size (5 for a new node) is kept.
				_borderSize = java.lang.Integer.parseInt(String
				    .valueOf(attMap.get("bordersize")));
			} catch (Exception e) {/* */
			}
			if (attMap.get("displayPage") != null)
				setDisplayPage(helper.getBoolAttribut(attMap, "displayPage"));
		} catch (Exception e) {/* */
		}

		super.readExternalXML(attMap, helper);

		// Il faut l'ajouter dans la page
		Group group = getGroup();
		// The name attribute is required; it is read without a null check.
		group.setParentPage(helper.getCurPage());
		group.setName(attMap.get("name").toString());
	}

	@Override
	public void setProperties() {
		if (m_ParentDoc.allowGroupWalking())
			m_ParentDoc.getAppl().getPages().setSelectedItem(getGroup());
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public ToolGraph create(Document doc) {
		// Empty name at the tool's coordinates; the command runs once, is then registered for
		// undo, and may yield no group, giving null.
		CmdCreateGroupEmpty cmd = new CmdCreateGroupEmpty(doc, "", getCoord());
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		Group gp = cmd.getCreatedGroup();
		return (gp == null) ? null : gp.getToolGroup();
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		// Only records the press point when no existing graph is under the press; otherwise the
		// superclass handles it.
		if (_selectGraph == null) {
			m_ParentDoc = doc;
			_x = e.getX();
			_y = e.getY();
		}
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (_selectGraph == null) {
			create(doc);
		} else {
			super.onCreateRelease(e, doc, g);
		}
	}

	protected boolean drawName(Graphics2D g) {
		AntiAliasingUtility.setAA(g, getParentDoc().getAppl().getApplOptions());
		getNameTxtCfg().configureGraphics(g);
		_drawTxt.draw(g);
		return true;
	}

	protected void drawBackGround(Graphics2D g, DrawingInfos drawingInfo) {
		getBackGroundShapeCfg().drawAndFillRectangle(g, _x, _y, _width, _height, true);
		// The preview is drawn only on the page where drawing began; nested nodes get that same
		// page, so those from other pages skip their own preview.
		if (getDisplayPage() && m_ParentPage == drawingInfo.getOriginalPage()) {
			drawPage(g, drawingInfo);
		}
	}

	protected ShapePaintConfiguration getBackGroundShapeCfg() {
		return getShapePaintCfg(0);
	}

	protected TextPaintConfiguration getNameTxtCfg() {
		return getFontCfg(0);
	}

	/**
	 * Example: content bounds 400x300, box 114x117 gives w=100, h=100, xScale .25, yScale .33,
	 * zoom .25, scaled 100x75, cx=7, cy=21; x shift is +7 and, since zoom is not yScale, y shift
	 * is +21.
	 */
	protected void drawPage(Graphics2D g, DrawingInfos drawingInfo) {
		if (_group.size() <= 0)
			return;

		// 1. Recherche de la taille des CPN
		Rectangle2D sizeOfPg = _group.getBoundsOfPage(false);

		// ajustement des dimensions de la page et du groupe pour etre
		// en coherence si valeurs par defaut ou aucun CPN
		double page_w = Math.max(sizeOfPg.getWidth(), _group.getSize().width / 4.0);

		//------------------------------------
		// 2. Dimension
		double page_h = sizeOfPg.getHeight();
		int margin_left_right = 14;
		int margin_bottom = 15;
		int margin_top = 2;

		// Gestion des marges
		double w = getWidth() - margin_left_right;
		double h = getHeight() - margin_bottom - margin_top;
		double xScale = w / page_w;
		double yScale = h / page_h;
		double zoom = Math.min(xScale, yScale);

		// Scale
		double sw = page_w * zoom;
		double sh = page_h * zoom;

		// Translation
		double cx = (getWidth() - sw) / 2;
		double cy = (getHeight() - sh) / 2;
		double tx = (_x - sizeOfPg.getX() * zoom) + Math.max(cx, margin_left_right / 2.0);
		double ty = (_y - sizeOfPg.getY() * zoom);
		// When height limits the zoom, content sits just below the top margin; otherwise it is
		// centred vertically.
		if (zoom == yScale)
			ty += margin_top;
		else
			ty += Math.max(cy, margin_top);

		boolean antialiasing = true;
		// Works on a copy so the translate, scale and antialiasing do not leak to the caller; it
		// is disposed after drawing.
		Graphics2D g2D = (Graphics2D) g.create();
		AntiAliasingUtility.setAA(g2D, antialiasing, antialiasing);

		g2D.translate(tx, ty);
		// A zero zoom would make the transform non-invertible, so scaling is skipped.
		if (zoom != 0)
			g2D.scale(zoom, zoom);

		DrawingInfos groupInfo = new DrawingInfos();
		groupInfo.setDrawSelectionBounds(false);
		groupInfo.setSelectionOnly(false);
		groupInfo.setOriginalPage(drawingInfo.getOriginalPage());
		_group.draw(g2D, groupInfo);

		g2D.dispose();
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		// Order matters: background and preview first, image over them, text on top.
		VerifyOptions(g);

		drawBackGround(g, drawingInfo);
		if (getBufferedImg() != null) {
			// With a fixed image size the image is centred horizontally and aligned to the top.
			if (!_fixedImgSize)
				g.drawImage(getBufferedImg(), null, (int) _x, (int) _y);
			else {
				int wImg = getBufferedImg().getWidth();
				g.drawImage(getBufferedImg(), null,
				    (int) ((getWidth() - wImg) / 2.0 + _x), (int) (_y));
			}
		}

		drawName(g);
	}

	@Override
	protected void offset(int dx, int dy) {
		// Glued nodes ignore offsets.
		if (!isInGlue())
			super.offset(dx, dy);
	}

	@Override
	public String getInfo(Graphics2D g) {
		if (_group == null)
			return "";
		return _group.getName();
	}

	@Override
	public javax.swing.Icon getDisplayedIcon() {
		if (_iconGrp == null)
			_iconGrp = ResIcon.getIcon("GROUP");
		return _iconGrp;
	}

	@Override
	public String getDisplayedName() {
		return getInfo(null);
	}

	public Group getGroup() {
		return _group;
	}

	public void setGroup(Group grp) {
		_group = grp;
	}


	public void setBorderSize(int size) {
		_borderSize = size;
	}

	@Override
	public void propageFlag(long val, Object src) {
		// _flag marks a visit with this value, so repeated or cyclic reaches stop here.
		if (_flag == val) // Deja visite
			return;
		_flag = val;
		// Propagation des elements d'un groupe selectionne
		Iterator i = getGroup().iterator();
		// Members receive a null source.
		while (i.hasNext()) {
			((ToolGraph) i.next()).propageFlag(val, null);
		}
	}

	@Override
	public void setParentPage(Page page) {
		super.setParentPage(page);
		// Keeps the group's page in step with this node's page.
		if (getGroup() != null)
			getGroup().setParentPage(page);
	}

	@Override
	public void updateRessources(Graphics2D g) {
		// Includes text layout, and the box grows rather than shrinking to fit.
		updateRessource(g, true, false);
	}

	public final void updateRessource(Graphics2D g, boolean withText, boolean autofit) {
		assert(_group != null);
		int hgapTxt = 0;
		double h = 0;
		if (withText) {
			_drawTxt.setBorder(_borderSize);
			_drawTxt.setInterLine(1.0);
			// Falls back to the view's graphics; with none, text dimensions keep their last
			// computed values.
			if (g == null)
				g = getViewGraphics();
			if (g != null) {
				computeDrawInfoDimension(g);
			}

			// Example: text 80x20 and box 60x40 gives 80x20 with autofit, 80x40 without.
			if (autofit) {
				_width = (int) _drawTxt.getWidth();
				_height = (int) _drawTxt.getHeight();
			} else {
				_width = (int) Math.max(_drawTxt.getWidth(), _width);
				_height = (int) Math.max(_drawTxt.getHeight(), _height);
			}

			// Calcul des coordonnees du texte
			int xText = (int) (((getWidth() - _drawTxt.getWidth()) / 2) + _x);
			// Example: _y=100, height 40, text height 20. Centred text is at y=110 and h=40;
			// otherwise text is at y=140 and h=60, so selection covers the label.
			if (getDocImageToDisplay() == null && !getDisplayPage()) {
				h = _height;
				_drawTxt.setCoord(xText, (_y + (_height - _drawTxt.getHeight()) / 2));
			} else {
				h = _height + hgapTxt + _drawTxt.getHeight();
				_drawTxt.setCoord(xText, (_y + _height + hgapTxt));
			}
		}
		// Half a heat-point width of padding on every side.
		_boundsSelect.setRect(_x - getWidthHeatPoint() / 2,
		    _y - getWidthHeatPoint() / 2, _width + getWidthHeatPoint(), h +
		    getWidthHeatPoint());

		// Repositionnement des heatPoint
		refreshHeatPoint();
		m_alignBounds.setRect(_boundsSelect);
	}
	
    @Override
    public boolean isPropertiesModificable() {
        // Always false for groups.
        return false;
    }
}
