package Tree.Doc;

import Bool.Doc.BoolGetInfoUtils;
import Bool.Doc.GateType;
import Bool.Doc.IGate;
import Bool.Doc.RmkPartRect;
import Bool.ToolDecorationUtils;

import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Tree.TCmdEditGate;
import Tree.Res.ToolGateIcon16;

import Util.Graphics.TextPaintConfiguration;
import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Graphic gate of a fault tree: a remark rectangle (the description of the gate), joined by a
 * line to the symbol of the gate type, with the information text to the right of the symbol.
 * The link to the parent gate leaves from the top of the remark; the links of the inputs arrive
 * under the symbol (on its side for the condition of an if-then-else gate).
 */
public class ToolGate extends TToolNodeAbstract implements TToolWithSymbolReport {

	/** Element name of a gate graphic */
	public static final String ID_XML = "gate";

	/** Width and height of the white triangle drawn when the gate has shortcuts */
	private static final int SHORTCUT_TRIANGLE_SIZE = 10;

	/** Type given to the gate created by this tool (when it is a tool of the toolbox) */
	private GateType _type;

	/** Remark rectangle */
	protected RmkPartRect _rmk;

	public ToolGate() {
		this(GateType.OR);
	}

	/**
	 * @param type the type of the gates created by this tool
	 */
	public ToolGate(GateType type) {
		super();
		_type = type;
		_rmk = new RmkPartRect(this);
		initialize();
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof ToolGate) {
			ToolGate gate = (ToolGate) src;
			_type = gate._type;
			_rmk.copy(gate._rmk);
			_symR = new Rectangle2D.Double();
			_symR.setRect(gate._symR);
		}
	}

	@Override
	public Object clone() {
		ToolGate clone = new ToolGate(_type);
		clone.copy(this);
		return clone;
	}

	@Override
	public String getOptionKey() {
		return "Gate";
	}

	@Override
	protected String getXMLType() {
		return ID_XML;
	}

	/**
	 * @return the type of the logical gate when the graphic is in a document, else the type given
	 *         to the tool
	 */
	public GateType getType() {
		Document doc = getParentDoc();
		if (doc != null) {
			Logical log = doc.getMediator().getLogical(this);
			if (log instanceof IGate)
				return ((IGate) log).getGateType();
		}
		return _type;
	}

	@Override
	public DescRectAbstract getRmk() {
		return _rmk;
	}

	@Override
	public boolean isInfoOnRight() {
		return true;
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		TCmdEditGate cmd = new TCmdEditGate(doc, this);
		cmd.firstdo();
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
		return SHORTCUT_TRIANGLE_SIZE;
	}

	@Override
	public int getShortcutTriangleHeight() {
		return SHORTCUT_TRIANGLE_SIZE;
	}

	// -------------------------------------------------------------------
	// Geometry
	// -------------------------------------------------------------------

	@Override
	public void initialize() {
		super.initialize();
		_width = 100;
		_height = 85;
		if (_symR == null)
			_symR = new Rectangle2D.Double();
	}

	@Override
	public void updateRessources(Graphics2D g) {
		if (m_ParentDoc == null)
			return;
		TToolNodeUtils.updateRessource(g, this);
		refreshLinkPoints(this, this, _pointSrc, _pointDst);
		notifyObservers(NOTIFY_MOVE);
	}

	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		refreshLinkPoints(this, this, _pointSrc, _pointDst);
	}

	/**
	 * Places the points of the links of an element: the link to the parent leaves from the top of
	 * the remark (of the symbol without remark), the links of the inputs arrive under the symbol.
	 * @param node the element
	 * @param tool the same element, seen as a symbol with a remark
	 * @param ptSrc receives the start point of the link to the parent
	 * @param ptDst receives the end point of the links of the inputs
	 */
	static void refreshLinkPoints(ToolNode node, ToolWithSymbolAndRemark tool, Point2D ptSrc, Point2D ptDst) {
		// Missing points are left alone and nothing is placed.
		if (ptSrc == null || ptDst == null)
			return;
		Rectangle2D symR = tool.getSymbolRectangle();
		DescRectAbstract rmk = tool.getRmk();
		if (rmk != null && rmk.withDesc()) {
			// With a remark the link to the parent leaves from the top centre of the remark, e.g.
			// node at (10, 20) with a 100 wide remark gives (60, 20); without it, from the top
			// centre of the symbol.
			ptSrc.setLocation(node.getX() + rmk.getWidth() / 2.0, node.getY());
		} else {
			ptSrc.setLocation(symR.getCenterX(), symR.getY());
		}
		// Input links always arrive at the bottom centre of the symbol.
		ptDst.setLocation(symR.getCenterX(), symR.getMaxY());
	}

	/**
	 * The condition of an if-then-else gate arrives on the side of the symbol facing it.
	 */
	@Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		Document doc = getParentDoc();
		if (doc != null && askingLink != null && askingLink.getSource() != null) {
			Logical log = doc.getMediator().getLogical(this);
			if (log instanceof LogGate && ((LogGate) log).getGateType() == GateType.ITE) {
				LogNode ifNode = ((LogGate) log).getIfNode();
				Logical srcLog = doc.getMediator().getLogical(askingLink.getSource().getSource());
				// Logicals are compared by identity: only the link whose source is the condition
				// node of this if-then-else gate is moved to the side.
				if (ifNode != null && ifNode == srcLog) {
					double y = _symR.getCenterY();
					// The right side is used only when the requested point lies right of the
					// symbol centre; a null point gives the left side. Both land on the side
					// points of the hexagon at mid height.
					if (specPoint != null && specPoint.getX() > _symR.getCenterX())
						return new Point2D.Double(_symR.getMaxX(), y);
					return new Point2D.Double(_symR.getX(), y);
				}
			}
		}
		// Every other link arrives where the node places it by default.
		return super.getRealPtDst(askingLink, specPoint);
	}

	// -------------------------------------------------------------------
	// Informations
	// -------------------------------------------------------------------

	/**
	 * @param g the graphics (unused: may be null)
	 * @return the parameters of the information text of the gate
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
		return getGateInfo(params);
	}

	/**
	 * Information text of a gate (or of a shortcut of a gate): identifier, name, type, additional
	 * results, attributes and location of the shortcuts.
	 * @param params the parameters
	 * @return the text
	 */
	static String getGateInfo(GetInfoUtils.GetInfoParams params) {
		if (params.logical == null || params.opts == null)
			return "";
		StringBuilder sb = new StringBuilder(64);
		GetInfoUtils.appendID(sb, params);
		BoolGetInfoUtils.appendName(sb, params);
		if (params.logical instanceof IGate)
			BoolGetInfoUtils.appendGateType(sb, params);
		GetInfoUtils.appendDesc(sb, params);
		// The initiator line is written only when laws and CCF are displayed.
		if (params.logical.isBoolProperty("Initiator") && params.displayLawAndCCF) {
			sb.append(Bool.Res.ResAralia.getString("MENU_TOOLS_INITIATOR")).append("\n");
		}
		BoolGetInfoUtils.appendScriptItems(sb, params);
		BoolGetInfoUtils.appendTargetValue(sb, params);
		BoolGetInfoUtils.appendAllocationValue(sb, params);
		GetInfoUtils.appendAttributs(sb, params);
		// The last line break is dropped before the shortcut locations are appended.
		GetInfoUtils.removeLastCR(sb);
		sb.append(TToolNodeUtils.getShorcutInfo(params));
		return sb.toString();
	}

	// -------------------------------------------------------------------
	// Drawing
	// -------------------------------------------------------------------

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		drawInfo(g);

		Logical log = getParentDoc().getMediator().getLogical(this);
		DescRectAbstract rmk = getRmk();
		ShapePaintConfiguration paintCfg = getShapePaintCfg(0);

		if (rmk.withDesc()) {
			rmk.draw(g, true);
			// the line from the remark to the symbol
			paintCfg.drawAndFillShape(g, new Line2D.Double(_x + rmk.getWidth() / 2.0, _y + rmk.getHeight(),
					_symR.getCenterX(), _symR.getY()), true);
			// the shortcut mark
			if (withReportSymbol()) {
				// The shortcut mark is drawn only when the remark is shown, at its bottom-right
				// corner.
				drawShortcutTriangle(g, _x + rmk.getWidth(), _y + rmk.getHeight(), paintCfg);
			}
			// The initiator mark goes on the remark when shown, else on the symbol.
			ToolDecorationUtils.drawInitiator(g, log, new Rectangle2D.Double(_x, _y, rmk.getWidth(), rmk.getHeight()));
		} else {
			ToolDecorationUtils.drawInitiator(g, log, _symR);
		}

		// The logical gate's type wins; the tool's type is used only without a logical gate.
		GateType type = log instanceof IGate ? ((IGate) log).getGateType() : _type;
		// The symbol is drawn after the line so it covers the line's end.
		drawGateSymbol(g, type, log, _symR, paintCfg, getInsideFont());

		ToolDecorationUtils.drawIcons(g, this);
	}

	/**
	 * Draws the white triangle telling that a node has shortcuts, its right angle at the given
	 * point.
	 */
	static void drawShortcutTriangle(Graphics2D g, double x, double y, ShapePaintConfiguration paintCfg) {
		// Vertices (x, y-10), (x+10, y) and (x, y): the right angle at the given point, one leg
		// up, one to the right.
		GeneralPath triangle = new GeneralPath();
		triangle.moveTo(x, y - SHORTCUT_TRIANGLE_SIZE);
		triangle.lineTo(x + SHORTCUT_TRIANGLE_SIZE, y);
		triangle.lineTo(x, y);
		triangle.closePath();
		Color old = g.getColor();
		g.setColor(Color.WHITE);
		g.fill(triangle);
		// The outline falls back to black when the configuration has no border colour; the old
		// colour is restored after.
		g.setColor(paintCfg.getBorderColor() != null ? paintCfg.getBorderColor() : Color.BLACK);
		g.draw(triangle);
		g.setColor(old);
	}

	/**
	 * @param type a gate type
	 * @param r the rectangle of the symbol
	 * @return the outline of the symbol of this gate type
	 */
	public static Shape createGateShape(GateType type, Rectangle2D r) {
		double x = r.getX();
		double y = r.getY();
		double w = r.getWidth();
		double h = r.getHeight();
		GeneralPath path = new GeneralPath();
		// A null type gives the OR outline.
		switch (type == null ? GateType.OR : type) {
		case AND:
			// flat bottom, rounded top
			path.moveTo(x, y + h);
			path.lineTo(x, y + h / 2.0);
			// Both control points at y - h/6 make the arc peak exactly at y: at t=0.5 it is
			// 0.25(y+h/2) + 0.75(y-h/6) = y.
			path.curveTo(x, y - h / 6.0, x + w, y - h / 6.0, x + w, y + h / 2.0);
			path.lineTo(x + w, y + h);
			path.closePath();
			return path;
		case ITE:
			// hexagon
			path.moveTo(x + w / 4.0, y);
			path.lineTo(x + 3 * w / 4.0, y);
			path.lineTo(x + w, y + h / 2.0);
			path.lineTo(x + 3 * w / 4.0, y + h);
			path.lineTo(x + w / 4.0, y + h);
			path.lineTo(x, y + h / 2.0);
			path.closePath();
			return path;
		case NEG:
			// triangle pointing up
			path.moveTo(x + w / 2.0, y + h / 4.0);
			path.lineTo(x + w, y + h);
			path.lineTo(x, y + h);
			path.closePath();
			return path;
		case RMK:
			// The rounded rectangle takes the middle half of the width and the lower three
			// quarters of the height.
			return new RoundRectangle2D.Double(x + w / 4.0, y + h / 4.0, w / 2.0, 3 * h / 4.0, w / 4.0, h / 4.0);
		case OR:
		case KOFN:
		case CARD:
		default:
			// curved bottom, pointed top
			path.moveTo(x, y + h);
			// The bottom curve rises to 0.85 of the height at its middle (0.25 + 0.35 + 0.25), the
			// sides meet at the top centre.
			path.quadTo(x + w / 2.0, y + 0.7 * h, x + w, y + h);
			path.quadTo(x + w, y + 0.35 * h, x + w / 2.0, y);
			path.quadTo(x, y + 0.35 * h, x, y + h);
			path.closePath();
			return path;
		}
	}

	/**
	 * Draws the symbol of a gate, with the K of the counting gates, the "?" of the if-then-else
	 * gates and the circle of the negation.
	 * @param g the graphics
	 * @param type the gate type
	 * @param log the logical gate (may be null)
	 * @param r the rectangle of the symbol
	 * @param paintCfg the configuration of the outline and of the background
	 * @param font the font of the text inside the symbol
	 */
	public static void drawGateSymbol(Graphics2D g, GateType type, Logical log, Rectangle2D r,
			ShapePaintConfiguration paintCfg, TextPaintConfiguration font) {
		paintCfg.drawAndFillShape(g, createGateShape(type, r), true);
		String txt = null;
		if (type == GateType.KOFN || type == GateType.CARD) {
			StringBuilder sb = new StringBuilder();
			if (log instanceof IGate) {
				IGate gate = (IGate) log;
				// K of N gives e.g. "2/3" for K=2 and three inputs; a cardinality gate adds the
				// upper bound, e.g. "2..3/4".
				sb.append(gate.getK());
				if (type == GateType.CARD)
					sb.append("..").append(gate.getAtMost());
				sb.append('/').append(gate.getChildren().size());
			} else {
				// Without a logical gate a placeholder text is written.
				sb.append(type == GateType.CARD ? "k..m" : "k/n");
			}
			txt = sb.toString();
		} else if (type == GateType.ITE) {
			txt = "?";
		}
		if (type == GateType.NEG) {
			// The circle is at least 4 wide, else a fifth of the width: a 30 wide symbol gives 6,
			// its bottom touching the triangle's apex at a quarter of the height.
			double d = Math.max(4, r.getWidth() / 5.0);
			paintCfg.drawAndFillShape(g, new java.awt.geom.Ellipse2D.Double(r.getCenterX() - d / 2.0,
					r.getY() + r.getHeight() / 4.0 - d, d, d), true);
		}
		if (txt != null) {
			Color old = g.getColor();
			font.configureGraphics(g);
			g.setColor(paintCfg.getPossibleTextColor(font.getColor()));
			FontMetrics fm = g.getFontMetrics();
			float tx = (float) (r.getCenterX() - fm.stringWidth(txt) / 2.0);
			// The text sits near 65% of the height, in the lower, wider part of the symbol.
			float ty = (float) (r.getY() + r.getHeight() * 0.65 + fm.getAscent() / 2.0 - fm.getDescent());
			g.drawString(txt, tx, ty);
			g.setColor(old);
		}
	}

	@Override
	public Icon getDisplayedIcon() {
		return new ToolGateIcon16(getType());
	}

	// -------------------------------------------------------------------
	// XML
	// -------------------------------------------------------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		_rmk.writeAttributXML(out);
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		_rmk.readExternalXML(attMap, helper);
	}
}
