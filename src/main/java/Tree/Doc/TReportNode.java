package Tree.Doc;

import Bool.Doc.RmkPartRect;

import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Shortcut (report) of a node of a fault tree: it is drawn as its source, a remark above a symbol,
 * and shows the information of its source. Links may leave from it as from its source, so a
 * sub-tree drawn on a page can be used on another one.
 */
public abstract class TReportNode extends ToolReport implements ToolWithSymbolAndRemark {

	/** Rectangle of the symbol */
	protected Rectangle2D _symR = new Rectangle2D.Double();

	/** Remark rectangle (the description of the source) */
	protected RmkPartRect _rmk;

	protected TReportNode() {
		super();
		// Every report owns its own remark, built with this report as owner.
		_rmk = new RmkPartRect(this);
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof TReportNode) {
			TReportNode report = (TReportNode) src;
			// The remark is created when missing, before the source remark is copied into it.
			if (_rmk == null)
				_rmk = new RmkPartRect(this);
			_rmk.copy(report._rmk);
			// A new rectangle, so the copy does not share the symbol rectangle of its source.
			_symR = new Rectangle2D.Double();
			_symR.setRect(report._symR);
		}
	}

	// -------------------------------------------------------------------
	// Symbol and remark
	// -------------------------------------------------------------------

	@Override
	public DescRectAbstract getRmk() {
		return _rmk;
	}

	@Override
	public Rectangle2D getSymbolRectangle() {
		return _symR;
	}

	@Override
	public int getSymbolWidth() {
		// The option is stored as a Long; any other type makes this cast fail.
		return ((Long) getOption("Symbol", "Width")).intValue();
	}

	@Override
	public int getSymbolHeight() {
		return ((Long) getOption("Symbol", "Height")).intValue();
	}

	@Override
	public int getSymbolMargeHeight() {
		return ((Long) getOption("Symbol", "TopMargin")).intValue();
	}

	@Override
	public boolean isInfoOnRight() {
		// Information is shown below the symbol, as for the source.
		return false;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	// -------------------------------------------------------------------
	// Geometry
	// -------------------------------------------------------------------

	@Override
	public void updateRessources(Graphics2D g) {
		// Nothing to lay out until the report belongs to a document and has a source.
		if (m_ParentDoc == null || getSource() == null)
			return;
		TToolNodeUtils.updateRessource(g, this);
		// The link points are computed from the geometry just updated; observers are told of the
		// move only after that.
		ToolGate.refreshLinkPoints(this, this, _pointSrc, _pointDst);
		notifyObservers(NOTIFY_MOVE);
	}

	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		ToolGate.refreshLinkPoints(this, this, _pointSrc, _pointDst);
	}

	/**
	 * Resizes the remark.
	 */
	@Override
	protected void offset(int dx, int dy) {
		DescRectAbstract rmk = getRmk();
		// Dragging resizes the remark instead of moving the report: a width of 80 with dx = 10
		// becomes 90.
		rmk.setWidthUser(rmk.getWidth() + dx);
		rmk.setHeighUser(rmk.getHeight() + dy);
	}

	// -------------------------------------------------------------------
	// Informations
	// -------------------------------------------------------------------

	/**
	 * @param g the graphics (unused: may be null)
	 * @return the parameters of the information text: the logical is the one of the source, the
	 *         description (already in the remark) is not repeated
	 */
	public GetInfoUtils.GetInfoParams createDefaultInfoParams(Graphics2D g) {
		GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
		// The description is already shown in the remark.
		params.displayDescInInfo = false;
		params.displayShorcuts = true;
		return params;
	}

	/**
	 * @param params the parameters
	 * @return the information text of the source (a gate or an event)
	 */
	public String getInfo(GetInfoUtils.GetInfoParams params) {
		ToolNode src = getSource();
		if (src instanceof ToolGate)
			return ToolGate.getGateInfo(params);
		// Any source that is not a gate, null included, is shown as an event.
		return ToolEvent.getEventInfo(params);
	}

	// -------------------------------------------------------------------
	// XML
	// -------------------------------------------------------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// The remark attributes go on the same element as those of the report; reading takes them
		// in the same order.
		_rmk.writeAttributXML(out);
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		_rmk.readExternalXML(attMap, helper);
	}
}
