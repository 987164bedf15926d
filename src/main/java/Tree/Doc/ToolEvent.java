package Tree.Doc;

import Bool.Doc.BoolGetInfoUtils;
import Bool.Doc.RmkPartRect;
import Bool.ToolDecorationUtils;
import Bool.WithBooleanReference;

import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Tree.TCmdEditVarAralia;
import Tree.Res.ToolEventIcon16;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Graphic event of a fault tree: a remark rectangle (the description of the event), joined by a
 * line to the symbol of the event type (circle, diamond or house), with the information text
 * under the symbol. The link to the parent gate leaves from the top of the remark.
 */
public class ToolEvent extends TToolNodeAbstract implements TToolWithSymbolReport {

	/** Element name of an event graphic */
	public static final String ID_XML = "evt";

	/** Type given to the event created by this tool (when it is a tool of the toolbox) */
	private EventType _type;

	/** Remark rectangle */
	protected RmkPartRect _rmk;

	public ToolEvent() {
		this(EventType.ELEM);
	}

	/**
	 * @param type the type of the events created by this tool
	 */
	public ToolEvent(EventType type) {
		super();
		// A null type falls back to an elementary event.
		_type = type == null ? EventType.ELEM : type;
		_rmk = new RmkPartRect(this);
		initialize();
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof ToolEvent) {
			ToolEvent evt = (ToolEvent) src;
			_type = evt._type;
			_rmk.copy(evt._rmk);
			// A fresh rectangle, so the copy does not share the source's live symbol rectangle;
			// moving one must not move the other.
			_symR = new Rectangle2D.Double();
			_symR.setRect(evt._symR);
		}
	}

	@Override
	public Object clone() {
		// The constructor builds the remark and symbol rectangle; copy then fills them from this
		// tool.
		ToolEvent clone = new ToolEvent(_type);
		clone.copy(this);
		return clone;
	}

	@Override
	public String getOptionKey() {
		return "Event";
	}

	@Override
	protected String getXMLType() {
		return ID_XML;
	}

	/**
	 * @return the type of the logical event when the graphic is in a document, else the type given
	 *         to the tool
	 */
	public EventType getEventType() {
		Document doc = getParentDoc();
		if (doc != null) {
			Logical log = doc.getMediator().getLogical(this);
			// Any other logical, or no document, gives the tool's own type, as for a tool of the
			// toolbox.
			if (log instanceof LogEvt)
				return ((LogEvt) log).getEventType();
		}
		return _type;
	}

	@Override
	public DescRectAbstract getRmk() {
		return _rmk;
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	/**
	 * An event that refers to the top of another model shows this top instead of the dialog.
	 */
	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		Logical log = doc.getMediator().getLogical(this);
		// When the event refers to another logical that has a graphic, that graphic is shown and
		// no dialog opens.
		if (log instanceof WithBooleanReference && ((WithBooleanReference) log).getBooleanReference() instanceof Logical) {
			ToolGraph refTg = doc.getMediator().getGraph((Logical) ((WithBooleanReference) log).getBooleanReference());
			if (refTg != null) {
				doc.getAppl().displayGraphical(refTg);
				return;
			}
		}
		TCmdEditVarAralia cmd = new TCmdEditVarAralia(doc, this);
		cmd.firstdo();
		// The command goes to the undo list only when the dialog changed something.
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}

	// -------------------------------------------------------------------
	// Shortcut symbol
	// -------------------------------------------------------------------

	@Override
	public boolean withReportSymbol() {
		return !getReports().isEmpty();
	}

	@Override
	public int getShortcutTriangleWidth() {
		return 10;
	}

	@Override
	public int getShortcutTriangleHeight() {
		return 10;
	}

	// -------------------------------------------------------------------
	// Geometry
	// -------------------------------------------------------------------

	@Override
	public void initialize() {
		super.initialize();
		_width = 100;
		_height = 85;
		// An existing symbol rectangle is kept, not replaced, because getSymbolRectangle hands out
		// this live rectangle and holders must go on seeing its updates.
		if (_symR == null)
			_symR = new Rectangle2D.Double();
	}

	@Override
	public void updateRessources(Graphics2D g) {
		// Without a document there is nothing to lay out; the link points are placed after the
		// layout and observers notified last, so they read the new points.
		if (m_ParentDoc == null)
			return;
		TToolNodeUtils.updateRessource(g, this);
		ToolGate.refreshLinkPoints(this, this, _pointSrc, _pointDst);
		notifyObservers(NOTIFY_MOVE);
	}

	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		// The link points follow the symbol rectangle, so they are replaced after it moves.
		ToolGate.refreshLinkPoints(this, this, _pointSrc, _pointDst);
	}

	// -------------------------------------------------------------------
	// Informations
	// -------------------------------------------------------------------

	/**
	 * @param g the graphics (unused: may be null)
	 * @return the parameters of the information text of the event
	 */
	public GetInfoUtils.GetInfoParams createDefaultInfoParams(Graphics2D g) {
		GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
		// the description is in the remark
		params.displayDescInInfo = false;
		params.displayShorcuts = false;
		return params;
	}

	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(createDefaultInfoParams(g));
	}

	@Override
	public String getToolTip(MouseEvent e) {
		GetInfoUtils.GetInfoParams params = createDefaultInfoParams(null);
		params.forToolTip = true;
		return getInfo(params);
	}

	@Override
	public String getInfo(GetInfoUtils.GetInfoParams params) {
		return getEventInfo(params);
	}

	/**
	 * Information text of an event (or of a shortcut of an event): the boolean information (name,
	 * law, CCF, results, attributes...) and the location of the shortcuts.
	 * @param params the parameters
	 * @return the text
	 */
	static String getEventInfo(GetInfoUtils.GetInfoParams params) {
		if (params.logical == null || params.opts == null)
			return "";
		return BoolGetInfoUtils.getInfo(params) + TToolNodeUtils.getShorcutInfo(params);
	}

	// -------------------------------------------------------------------
	// Drawing
	// -------------------------------------------------------------------

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		Logical log = getParentDoc().getMediator().getLogical(this);
		doDrawEvent(g, this, log, drawingInfo);
		if (withReportSymbol() && getRmk().withDesc()) {
			// The right angle of the triangle sits on the bottom-right corner of the remark, so
			// the mark only exists when the remark is shown.
			ToolGate.drawShortcutTriangle(g, _x + getRmk().getWidth(), _y + getRmk().getHeight(), getShapePaintCfg(0));
		}
	}

	/**
	 * Draws an event (or a shortcut of an event): the information text, the remark, the line to
	 * the symbol, the symbol of the event type and the decorations (initiator, CCF, reference,
	 * observed icons).
	 * @param g the graphics
	 * @param tool the graphic drawn
	 * @param log the logical event (may be null)
	 * @param drawingInfo the drawing informations
	 */
	public static <T extends ToolNode & ToolWithSymbolAndRemark> void doDrawEvent(Graphics2D g, T tool, Logical log,
			DrawingInfos drawingInfo) {
		tool.drawInfo(g);
		DescRectAbstract rmk = tool.getRmk();
		Rectangle2D symR = tool.getSymbolRectangle();
		ShapePaintConfiguration paintCfg = tool.getShapePaintCfg(0);

		Rectangle2D rmkRect = null;
		if (rmk.withDesc()) {
			rmk.draw(g, true);
			// The line runs from the bottom centre of the remark to the top centre of the symbol,
			// e.g. a 100 by 30 remark at (x, y) starts it at (x+50, y+30).
			rmkRect = new Rectangle2D.Double(tool.getX(), tool.getY(), rmk.getWidth(), rmk.getHeight());
			paintCfg.drawAndFillShape(g, new Line2D.Double(rmkRect.getCenterX(), rmkRect.getMaxY(),
					symR.getCenterX(), symR.getY()), true);
		}

		drawSymbol(tool, g, log, symR, paintCfg.getBackgroundColor(), paintCfg.getBorderColor(),
				tool.getInsideFont().getColor(), paintCfg.getStroke());

		// The initiator mark goes on the remark when shown, else on the symbol; CCF and reference
		// marks need a logical event.
		ToolDecorationUtils.drawInitiator(g, log, rmkRect != null ? rmkRect : symR);
		if (log != null) {
			ToolDecorationUtils.drawCCF(g, log, 3, symR.getMaxX(), false, symR.getY(), false);
			ToolDecorationUtils.drawReference(g, tool.getView(), log, symR, 0, 0, 1);
		}
		ToolDecorationUtils.drawIcons(g, tool);
	}

	/**
	 * @param type an event type
	 * @param r the rectangle of the symbol
	 * @return the outline of the symbol of this event type
	 */
	public static Shape createEventShape(EventType type, Rectangle2D r) {
		double x = r.getX();
		double y = r.getY();
		double w = r.getWidth();
		double h = r.getHeight();
		// A null type gives the circle of an elementary event.
		switch (type == null ? EventType.ELEM : type) {
		case BASE: {
			GeneralPath diamond = new GeneralPath();
			diamond.moveTo(x + w / 2.0, y);
			diamond.lineTo(x + w, y + h / 2.0);
			diamond.lineTo(x + w / 2.0, y + h);
			diamond.lineTo(x, y + h / 2.0);
			diamond.closePath();
			return diamond;
		}
		case ACTIVATED: {
			GeneralPath house = new GeneralPath();
			house.moveTo(x + w / 2.0, y);
			// The eaves sit at a third of the height: a 30 high rectangle at y=0 has its roof from
			// 0 to 10 and walls from 10 to 30.
			house.lineTo(x + w, y + h / 3.0);
			house.lineTo(x + w, y + h);
			house.lineTo(x, y + h);
			house.lineTo(x, y + h / 3.0);
			house.closePath();
			return house;
		}
		case ELEM:
		default:
			return new Ellipse2D.Double(x, y, w, h);
		}
	}

	/**
	 * Draws the symbol of an event.
	 * @param tool the graphic drawn
	 * @param g the graphics
	 * @param log the logical event (may be null: the symbol of an elementary event is drawn)
	 * @param symR the rectangle of the symbol
	 * @param fillColor the background of the symbol, null for none
	 * @param borderColor the outline of the symbol, null for none
	 * @param txtColor the color of the text written in the symbol
	 * @param stroke the stroke of the outline
	 */
	public static void drawSymbol(ToolNode tool, Graphics2D g, Logical log, Rectangle2D symR, Color fillColor,
			Color borderColor, Color txtColor, Stroke stroke) {
		// Without a logical event the elementary circle is drawn.
		EventType type = log instanceof LogEvt ? ((LogEvt) log).getEventType() : EventType.ELEM;
		Shape shape = createEventShape(type, symR);
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		if (fillColor != null) {
			g.setColor(fillColor);
			// Filled before the outline so the outline stays visible on top.
			g.fill(shape);
		}
		if (borderColor != null) {
			g.setColor(borderColor);
			if (stroke != null)
				g.setStroke(stroke);
			g.draw(shape);
		}
		// a house event forced to a value shows it
		if (log instanceof LogEvt && type == EventType.ACTIVATED && ((LogEvt) log).isForced()) {
			// A forced house event writes "1" when forced to true, else "0".
			String txt = ((LogEvt) log).isForcedToTrue() ? "1" : "0";
			g.setColor(txtColor != null ? txtColor : Color.BLACK);
			java.awt.FontMetrics fm = g.getFontMetrics();
			// Centred horizontally; the text sits near two thirds of the height, in the body of
			// the house below the roof.
			g.drawString(txt, (float) (symR.getCenterX() - fm.stringWidth(txt) / 2.0),
					(float) (symR.getY() + symR.getHeight() * 0.66 + fm.getAscent() / 2.0 - fm.getDescent()));
		}
		// Colour and stroke are restored so later drawing is not affected.
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	@Override
	public Icon getDisplayedIcon() {
		return new ToolEventIcon16(getEventType());
	}

	// -------------------------------------------------------------------
	// XML
	// -------------------------------------------------------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// The remark's attributes are written on the same element as the node's and read back from
		// the same attribute map.
		_rmk.writeAttributXML(out);
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		_rmk.readExternalXML(attMap, helper);
	}
}
