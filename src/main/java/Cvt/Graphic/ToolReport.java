package Cvt.Graphic;

import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.View;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Renvoi (raccourci) d'un noeud : un graphique qui représente ailleurs (sur la même page ou sur
 * une autre) un noeud, sa source. Le renvoi observe sa source ; des liens peuvent partir de lui ou
 * y arriver comme s'ils touchaient la source.
 * <p>
 * Création à la souris : appui sur le noeud à représenter, glisser jusqu'à l'emplacement du
 * renvoi, relâchement.
 */
public abstract class ToolReport
		extends ToolNode
		implements NodeReport {

	/** Noeud observé (représenté) par ce renvoi */
	protected NodeObservable _observed = null;

	/** Noeud sur lequel la création à la souris a commencé */
	private ToolNode _creatingOn = null;

	/** Dernière position du tracé XOR pendant la création */
	private Rectangle2D _xorRect = null;

	protected ToolReport() {
		super();
	}

	/**
	 * La copie n'observe rien : elle doit recevoir sa source par
	 * {@link #setObserved(NodeObservable)}.
	 */
	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		// The copy is not attached to the source, so the source does not notify it.
		_observed = null;
	}

	@Override
	protected String getXMLType() {
		return "report";
	}

	// ------------------------------------------------------------------------
	// Observation de la source
	// ------------------------------------------------------------------------

	/**
	 * Change la source du renvoi : le renvoi se détache de l'ancienne et s'attache à la nouvelle.
	 * @param observer la nouvelle source, <code>null</code> pour n'en plus avoir
	 */
	@Override
	public void setObserved(NodeObservable observer) {
		// Setting the same source again neither detaches nor reattaches.
		if (_observed == observer)
			return;
		// Detaches first, so the old source stops notifying this report.
		if (_observed != null)
			_observed.detach(this);
		_observed = observer;
		if (_observed != null)
			_observed.attach(this, true);
	}

	@Override
	public NodeObservable getObserved() {
		return _observed;
	}

	/**
	 * La source d'un renvoi est la source du noeud observé.
	 * @return le noeud représenté, ou <code>null</code> sans source
	 */
	@Override
	public ToolNode getSource() {
		if (_observed instanceof ToolNode)
			return ((ToolNode) _observed).getSource();
		return null;
	}

	/**
	 * La source a changé : le renvoi met à jour ses informations.
	 */
	@Override
	public void update(NodeObservable src, int type) {
		// Notifications are ignored until the report is placed in a document and on a page.
		if (m_ParentDoc == null || m_ParentPage == null)
			return;
		View vw = getView();
		// The clip area is added before and after the update, so both the old and the new bounds
		// are repainted.
		if (vw != null)
			vw.addClipArea(getBounds(true));
		updateRessources(null);
		if (vw != null)
			vw.addClipArea(getBounds(true));
	}

	/**
	 * Le renvoi peut-il représenter ce graphique ?
	 * @param grf le graphique sous la souris (peut être <code>null</code>)
	 * @return vrai pour un noeud qui n'est pas lui-même un renvoi
	 */
	protected boolean acceptCreateOn(ToolGraph grf) {
		// A report cannot be created on another report.
		return grf instanceof ToolNode && !(grf instanceof ToolReport);
	}

	@Override
	public String getDisplayedName() {
		ToolNode src = getSource();
		if (src == null || getParentDoc() == null)
			return "";
		return src.getDisplayedName();
	}

	@Override
	public Icon getDisplayedIcon() {
		ToolNode src = getSource();
		return src != null ? src.getDisplayedIcon() : null;
	}

	/**
	 * Éditer un renvoi, c'est éditer sa source.
	 */
	@Override
	public boolean isPropertiesModificable() {
		ToolNode src = getSource();
		return src != null && src.isPropertiesModificable();
	}

	@Override
	public void setProperties() {
		ToolNode src = getSource();
		if (src != null && src.isPropertiesModificable())
			src.setProperties();
	}

	// ------------------------------------------------------------------------
	// Création à la souris
	// ------------------------------------------------------------------------

	@Override
	protected boolean selectToConnect() {
		return true;
	}

	/**
	 * Largeur du renvoi pendant la création (tracé XOR).
	 */
	protected double getCreationWidth() {
		return _width;
	}

	/**
	 * Hauteur du renvoi pendant la création (tracé XOR).
	 */
	protected double getCreationHeight() {
		return _height;
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		_xorRect = null;
		// Creation only starts on an accepted node. Anything else goes to the parent's select and
		// move handling.
		_creatingOn = acceptCreateOn(_selectGraph) ? (ToolNode) _selectGraph : null;
		if (_creatingOn != null) {
			View vw = doc.getAppl().getView();
			if (vw != null) {
				// The report may be dropped anywhere on the page.
				vw.setLimitCursor();
				vw.setActionWithGrid(false);
			}
		}
	}

	private void drawXOR(Graphics g) {
		if (_xorRect != null)
			g.drawRect((int) _xorRect.getX(), (int) _xorRect.getY(), (int) _xorRect.getWidth(), (int) _xorRect.getHeight());
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		if (_creatingOn == null) {
			super.onCreateDrag(e, doc, g);
			return;
		}
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// Erases the previous rectangle, then draws the new one. The first drag has nothing to
		// erase.
		drawXOR(g);
		// At least 1 pixel each way, so an empty size still shows a rectangle.
		double w = Math.max(1, getCreationWidth());
		double h = Math.max(1, getCreationHeight());
		// Centred on the cursor: a width of 40 at x = 200 puts the left edge at 180.
		_xorRect = new Rectangle2D.Double(e.getX() - w / 2.0, e.getY() - h / 2.0, w, h);
		drawXOR(g);
		g.setPaintMode();
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (_creatingOn == null) {
			super.onCreateRelease(e, doc, g);
			return;
		}
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		drawXOR(g);
		g.setPaintMode();
		ToolNode observed = _creatingOn;
		// The creation state is cleared before the early return below, so the next press starts
		// clean.
		_creatingOn = null;
		_xorRect = null;
		// A release on the source itself is a simple click: no report is created.
		if (observed.inside(e.getX(), e.getY()))
			return;
		m_ParentDoc = doc;
		_x = e.getX() - getCreationWidth() / 2.0;
		_y = e.getY() - getCreationHeight() / 2.0;
		create(doc, observed);
	}

	/**
	 * Crée dans le document une copie de ce renvoi, source comprise si ce renvoi en a une.
	 */
	@Override
	public ToolGraph create(Document doc) {
		return create(doc, _observed);
	}

	/**
	 * Crée dans le document une copie de ce renvoi qui représente <code>observed</code>.
	 */
	protected ToolGraph create(Document doc, NodeObservable observed) {
		ToolReport create = (ToolReport) clone();
		create.setParentDoc(doc);
		create.setParentPage(doc.getCurrentPage());
		// Attached before updateRessources, so the information is taken from the source.
		create.setObserved(observed);
		create.updateRessources(null);
		CmdCreateToolReport cmd = new CmdCreateToolReport(doc, create);
		cmd.firstdo();
		// A command with no effect stays off the undo stack, and the unused copy is detached from
		// its source.
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
		else
			create.setObserved(null);
		return create;
	}

	// ------------------------------------------------------------------------
	// XML
	// ------------------------------------------------------------------------

	/**
	 * La source est écrite par l'identifiant de son graphique (<code>obs</code>).
	 */
	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		if (_observed instanceof ToolGraph) {
			out.write(" obs=\"");
			// The source is written as its creation index, which readExternalXML looks up in the
			// map of graphics already read.
			out.write(String.valueOf(((ToolGraph) _observed).getCreateIdx()));
			out.write("\"");
		}
	}

	/**
	 * La source est retrouvée parmi les graphiques déjà lus et le renvoi lui est attaché.
	 */
	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		// Without obs, the report has no source.
		if (attMap.get("obs") == null)
			return;
		// The source must come earlier in the file than the report; otherwise reading fails.
		Object grf = helper.getGraphicsMap().get(helper.getLongAttribut(attMap, "obs"));
		if (!(grf instanceof NodeObservable))
			throw new SAXParseException("Report source not found", helper.getLocator());
		_observed = (NodeObservable) grf;
		_observed.attach(this, false);
	}
}
