package Cvt.Graphic;

import Cvt.Cmd.CmdCreateLink;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.UniqFlag;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Lien orienté entre deux noeuds : la source et la destination. Le lien observe ses deux noeuds et
 * suit leurs déplacements.
 * <p>
 * Création à la souris : appui sur le noeud source, glisser, relâchement sur le noeud destination.
 * Le lien n'est créé que si {@link #isGoodSrcAndDst(Document, GRIFMessages)} l'accepte.
 * <p>
 * Par défaut le lien est un segment droit entre les points de liaison de ses noeuds ; les
 * sous-classes peuvent placer des points intermédiaires (liens routés) ou les laisser éditer
 * ({@link ToolLinkPoly}).
 */
public abstract class ToolLink extends AbstractToolLine implements NodeObserver {

	/** Noeud source */
	protected ToolNode _src;

	/** Noeud destination */
	protected ToolNode _dest;

	/** Limites du lien, texte compris, mises à jour avec les ressources */
	protected Rectangle2D _bounds = new Rectangle2D.Double();

	/** Drapeaux du dernier contrôle de boucle (voir {@link #isLoppedFlagged(Logical)}) */
	private long _loopFlagCurrent = 0;
	private long _loopFlagClose = 0;

	protected ToolLink() {
		super();
		// A plain link is a straight segment, without middle point.
		List<LinkPoint> pts = new ArrayList<LinkPoint>();
		pts.add(_pointSrc);
		pts.add(_pointDst);
		setLinkPoints(pts, false);
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof ToolLink) {
			ToolLink Src = (ToolLink) src;
			// The copy shares the same node objects as the original, and copy() does not attach it
			// to them.
			_src = Src._src;
			_dest = Src._dest;
			// The bounds are cloned, so the two links never share one rectangle.
			_bounds = (Rectangle2D) Src._bounds.clone();
		}
	}

	@Override
	protected String getXMLType() {
		return "link";
	}

	// ----------------------------------------------------------------------------------------
	// Connexion
	// ----------------------------------------------------------------------------------------

	/**
	 * @return le noeud source du lien.
	 */
	public ToolNode getSource() {
		return _src;
	}

	/**
	 * @return le noeud destination du lien.
	 */
	public ToolNode getDestination() {
		return _dest;
	}

	/**
	 * Donne ses extrémités au lien, sans l'attacher aux noeuds. Les points de liaison sont pris sur
	 * les noeuds.
	 */
	public void setConnect(ToolNode src, ToolNode dest) {
		_src = src;
		_dest = dest;
		if (_src != null) {
			// Order matters. The source point aims at the destination's link point, then the
			// destination point aims at the source point just computed.
			Point2D pt = _src.getRealPtSrc(this, _dest != null ? _dest.getPtDst() : null);
			if (pt != null)
				_pointSrc.setLocation(pt);
		}
		if (_dest != null) {
			Point2D pt = _dest.getRealPtDst(this, _pointSrc);
			if (pt != null)
				_pointDst.setLocation(pt);
		}
	}

	/**
	 * Donne ses extrémités au lien et l'attache à ses deux noeuds.
	 * 
	 * @param updateRessource vrai pour que les noeuds mettent à jour leurs ressources
	 */
	public void setConnectAndAttach(ToolNode src, ToolNode dest, boolean updateRessource) {
		setConnect(src, dest);
		// A null end is skipped, so a link can be attached to one node only.
		if (_src != null)
			_src.attach(this, updateRessource);
		if (_dest != null)
			_dest.attach(this, updateRessource);
	}

	/**
	 * Donne ses extrémités au lien et l'attache à ses deux noeuds, qui mettent à jour leurs
	 * ressources.
	 */
	public void setConnectAndAttach(ToolNode src, ToolNode dest) {
		setConnectAndAttach(src, dest, true);
	}

	/**
	 * Le lien est-il à double sens (flèche aussi du côté de la source) ?
	 */
	protected boolean isBidirectional() {
		return false;
	}

	/**
	 * Le graphe de ce type de lien doit-il rester sans cycle ?
	 */
	protected boolean isAcyclicGraph() {
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// Vérifications
	// ----------------------------------------------------------------------------------------

	/**
	 * Vérifie la source et la destination ; les erreurs sont affichées à l'utilisateur.
	 * 
	 * @return vrai si le lien peut être créé
	 */
	public boolean isGoodSrcAndDst(Document doc) {
		GRIFMessages msgs = new GRIFMessages();
		boolean ok = isGoodSrcAndDst(doc, msgs);
		if (!msgs.isEmpty())
			GRIFMessagesBox.showMessages(doc.getAppl().getFrame(), msgs);
		return ok;
	}

	/**
	 * Vérifie la source et la destination : elles doivent exister et être différentes, leurs
	 * logiques doivent accepter le lien et, pour un graphe sans cycle, le lien ne doit pas fermer
	 * une boucle.
	 * 
	 * @param msgs reçoit les erreurs
	 * @return vrai si le lien peut être créé
	 */
	public boolean isGoodSrcAndDst(Document doc, GRIFMessages msgs) {
		// A missing end is refused without any message.
		if (_src == null || _dest == null)
			return false;
		// The same node at both ends is refused as a loop, even for link types that allow cycles.
		if (_src == _dest) {
			msgs.addError(ResCvt.getString("VERIFY_LOOP"));
			return false;
		}
		Mediator mediator = doc.getMediator();
		// Logicals are looked up on the node given by getSource(), when there is one, rather than
		// on the node itself.
		Logical logSrc = mediator.getLogical(sourceOf(_src));
		Logical logDst = mediator.getLogical(sourceOf(_dest));
		// If either end has no LogNode logical, the canAddLink and canReceiveLink checks are
		// skipped. Only the loop test can then refuse the link.
		if (logSrc instanceof LogNode && logDst instanceof LogNode) {
			if (!((LogNode) logSrc).canAddLink((LogNode) logDst, msgs))
				return false;
			if (!((LogNode) logDst).canReceiveLink((LogNode) logSrc, msgs))
				return false;
		}
		if (isAcyclicGraph() && isLooped(msgs, _src, _dest))
			return false;
		return true;
	}

	/** Un renvoi est relié par le noeud qu'il représente. */
	private static ToolNode sourceOf(ToolNode node) {
		ToolNode src = node.getSource();
		return src != null ? src : node;
	}

	/**
	 * Le lien de <code>src</code> vers <code>dest</code> fermerait-il une boucle ? C'est le cas si
	 * la source est atteinte en suivant les liens sortants depuis la destination. Les logiques
	 * parcourues restent marquées (voir {@link #isLoppedFlagged(Logical)}).
	 * 
	 * @param msgs reçoit l'erreur en cas de boucle
	 * @return vrai si une boucle est trouvée
	 */
	protected boolean isLooped(GRIFMessages msgs, ToolNode src, ToolNode dest) {
		Document doc = src.getParentDoc();
		if (doc == null)
			doc = m_ParentDoc;
		// With no document on the node or the link, no loop is reported.
		if (doc == null)
			return false;
		Mediator mediator = doc.getMediator();
		Logical logSrc = mediator.getLogical(sourceOf(src));
		Logical logDst = mediator.getLogical(sourceOf(dest));
		if (!(logSrc instanceof LogNode) || !(logDst instanceof LogNode))
			return false;
		// New flag values for each check, so marks left by earlier walks are not mistaken for this
		// walk's marks.
		_loopFlagCurrent = UniqFlag.get();
		_loopFlagClose = UniqFlag.get();
		// The source is put on the current path, so reaching it from the destination closes a loop.
		long oldFlag = logSrc.setFlag(_loopFlagCurrent);
		List<Logical> path = new ArrayList<Logical>();
		// findLoop returns true when no loop is found.
		boolean noLoop = ((LogNode) logDst).findLoop(path, _loopFlagCurrent, _loopFlagClose);
		// Only the source's old flag is restored. The logicals visited by findLoop keep their
		// marks for isLoppedFlagged.
		logSrc.setFlag(oldFlag);
		if (!noLoop) {
			GRIFMessageLog.addLogicalError(msgs, logSrc, ResCvt.getString("VERIFY_LOOP"));
			return true;
		}
		return false;
	}

	/**
	 * @return vrai si la logique a été parcourue par le dernier contrôle de boucle.
	 */
	protected boolean isLoppedFlagged(Logical log) {
		if (log == null)
			return false;
		long flag = log.getFlag();
		// Compares only with the flags of the last check; the next check replaces both values.
		return flag == _loopFlagCurrent || flag == _loopFlagClose;
	}

	// ----------------------------------------------------------------------------------------
	// Création à la souris
	// ----------------------------------------------------------------------------------------

	@Override
	protected boolean selectToConnect() {
		return true;
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		View vw = doc.getAppl().getView();
		super.onCreatePress(e, doc, g);
		if (vw != null)
			vw.setActionWithGrid(false);
		if (_selectGraph instanceof ToolNode) {
			_src = (ToolNode) _selectGraph;
			_dest = null;
			// The start point is taken on the node toward the cursor. If the node gives none, its
			// source point is used.
			Point2D pt = _src.getRealPtSrc(this, new Point2D.Double(e.getX(), e.getY()));
			_pointSrc.setLocation(pt != null ? pt : _src.getPtSrc());
			// The end starts on the start point, so the first drag's erase pass draws only a
			// point.
			_pointDst.setLocation(_pointSrc);
		} else {
			_src = null;
		}
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		if (_src == null)
			return;
		// In XOR mode, drawing the same band twice erases it. The old band is drawn again before
		// the end point moves, then the new band is drawn.
		g.setXORMode(Color.white);
		g.setColor(LINK_TRACE_COLOR_FOREGROUND);
		drawXORDrag(g, _pointSrc, _pointDst, doc);
		_pointDst.setLocation(e.getX(), e.getY());
		drawXORDrag(g, _pointSrc, _pointDst, doc);
		g.setPaintMode();
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (_src == null)
			return;
		// The last rubber band is erased before anything else.
		g.setXORMode(Color.white);
		g.setColor(LINK_TRACE_COLOR_FOREGROUND);
		drawXORDrag(g, _pointSrc, _pointDst, doc);
		g.setPaintMode();
		ToolGraph grf = doc.getGraphicManager().findToolGraphForConnection(e);
		// A release on the source itself, or on anything that is not a node, creates nothing.
		if (grf instanceof ToolNode && grf != _src) {
			_dest = (ToolNode) grf;
			Point2D pt = _src.getRealPtSrc(this, _dest.getPtDst());
			if (pt != null)
				_pointSrc.setLocation(pt);
			pt = _dest.getRealPtDst(this, _pointSrc);
			_pointDst.setLocation(pt != null ? pt : _dest.getPtDst());
			if (isGoodSrcAndDst(doc)) {
				ToolsMode mode = doc.getAppl().getModes().getMode();
				// A one-shot link tool gives control back to the selection after one link.
				if (mode != null && mode.getTool("OneLink") == this)
					mode.setCurrentTool("Select");
				m_ParentDoc = doc;
				initialize();
				create(doc);
			}
		}
		// The ends are cleared whatever the outcome, so the next press starts without a source.
		_src = null;
		_dest = null;
		View vw = doc.getAppl().getView();
		if (vw != null)
			vw.updateAllView();
	}

	/**
	 * Crée dans le document une copie de ce lien, attachée à ses noeuds.
	 */
	@Override
	public ToolGraph create(Document doc) {
		ToolLink create = (ToolLink) clone();
		// setParentDoc also gives the new link its creation index.
		create.setParentDoc(doc);
		create.setParentPage(doc.getCurrentPage());
		CmdCreateLink cmd = new CmdCreateLink(doc, create);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		return create;
	}

	// ----------------------------------------------------------------------------------------
	// Observation des noeuds
	// ----------------------------------------------------------------------------------------

	/**
	 * Un noeud extrémité a changé : le lien se recalcule et la zone modifiée est redessinée.
	 */
	@Override
	public void update(NodeObservable src, int type) {
		// A link not in a document ignores changes of its nodes.
		if (m_ParentDoc == null)
			return;
		View vw = getView();
		// The old bounds are clipped before the recompute and the new bounds after, so both the
		// old and the new position are repainted.
		if (vw != null)
			vw.addClipArea(getBounds(true));
		updateRessources(null);
		if (vw != null)
			vw.addClipArea(getBounds(true));
	}

	/**
	 * Le lien est marqué avec le noeud qui le propage (ou seul s'il est lui-même sélectionné) ; le
	 * parcours ne passe pas au noeud de l'autre bout : copier ou supprimer un noeud emporte ses
	 * liens, pas les noeuds voisins. Le parcours orienté est {@link #propageFlagGraphic}.
	 */
	@Override
	public void propageFlag(long val, Object src) {
		_flag = val;
	}

	/**
	 * Marque le lien et poursuit le parcours vers le noeud à l'autre bout, dans le sens demandé.
	 */
	@Override
	public Rectangle2D propageFlagGraphic(long val, Object src, GraphManager.Direction dir, boolean selectedOnly) {
		Rectangle2D r = getBounds(true);
		// An already marked link stops the walk, which ends cycles. Its bounds are still returned
		// for the union.
		if (_flag == val)
			return r;
		if (selectedOnly && !isSelected())
			return r;
		_flag = val;
		// When the walk reaches the link from one of its ends, it goes on to the other end
		// whatever dir is. dir only matters when the walk starts on the link.
		if (src == _src) {
			if (_dest != null)
				r = r.createUnion(_dest.propageFlagGraphic(val, this, dir, selectedOnly));
		} else if (src == _dest) {
			if (_src != null)
				r = r.createUnion(_src.propageFlagGraphic(val, this, dir, selectedOnly));
		} else {
			// The walk starts on the link itself.
			if (_dest != null && (dir == GraphManager.Direction.DOWNSTREAM || dir == GraphManager.Direction.BIDIR))
				r = r.createUnion(_dest.propageFlagGraphic(val, this, dir, selectedOnly));
			if (_src != null && (dir == GraphManager.Direction.UPSTREAM || dir == GraphManager.Direction.BIDIR))
				r = r.createUnion(_src.propageFlagGraphic(val, this, dir, selectedOnly));
		}
		return r;
	}

	// ----------------------------------------------------------------------------------------
	// Géométrie
	// ----------------------------------------------------------------------------------------

	/**
	 * Les extrémités d'un lien sont attachées aux noeuds : seuls les points intermédiaires peuvent
	 * être déplacés.
	 */
	@Override
	protected boolean canModifyPoint(int idx) {
		// Example: with 4 points only indices 1 and 2 may move; the first and last follow the
		// nodes.
		return idx > 0 && idx < _points.size() - 1;
	}

	/**
	 * Place les extrémités du lien sur les points de liaison de ses noeuds.
	 */
	protected void updateEndPoints() {
		if (_src != null) {
			// The source point aims at the inner point found by next(). With no inner point, it
			// aims at the destination's link point.
			int n = next(0, false);
			Point2D spec = (n > 0 && n < _points.size() - 1) ? _points.get(n) : (_dest != null ? _dest.getPtDst() : null);
			Point2D pt = _src.getRealPtSrc(this, spec);
			if (pt != null)
				_pointSrc.setLocation(pt);
		}
		if (_dest != null) {
			int p = previous(_points.size() - 1, false);
			// The destination point aims at the inner point found by previous(). With no inner
			// point, it aims at the source point just set, so the source side must be computed
			// first.
			Point2D spec = (p > 0) ? _points.get(p) : _pointSrc;
			Point2D pt = _dest.getRealPtDst(this, spec);
			if (pt != null)
				_pointDst.setLocation(pt);
		}
	}

	@Override
	public void updateRessources(java.awt.Graphics2D g) {
		// The end points come first, so the inherited update and the stored bounds use the nodes'
		// current positions.
		updateEndPoints();
		super.updateRessources(g);
		_bounds.setRect(getBounds(true));
	}

	/**
	 * Seuls les points intermédiaires sont translatés ; les extrémités suivent les noeuds.
	 */
	@Override
	public void translate(double dx, double dy, boolean force) {
		// When isInGlue() is true and force is false, nothing moves.
		if (isInGlue() && !force)
			return;
		// Indices 0 and size - 1 are skipped. updateRessources then recomputes the ends from the
		// nodes.
		for (int i = 1; i < _points.size() - 1; i++) {
			LinkPoint pt = _points.get(i);
			pt.setLocation(pt.getX() + dx, pt.getY() + dy);
		}
		updateRessources(null);
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	protected boolean displayReticule() {
		return false;
	}

	// ----------------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------------

	/**
	 * Les extrémités sont écrites par les identifiants de leurs noeuds (<code>src</code> et
	 * <code>dst</code>).
	 */
	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		if (_src != null) {
			out.write(" src=\"");
			// Each end is written as its node's creation index. readNode looks this index up in
			// the graphics map on load.
			out.write(String.valueOf(_src.getCreateIdx()));
			out.write("\"");
		}
		if (_dest != null) {
			out.write(" dst=\"");
			out.write(String.valueOf(_dest.getCreateIdx()));
			out.write("\"");
		}
	}

	/**
	 * Les noeuds extrémités sont retrouvés parmi les graphiques déjà lus, et le lien leur est
	 * attaché.
	 */
	@Override
	public void readExternalXML(Map map, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(map, helper);
		ToolNode src = readNode(map, "src", helper);
		ToolNode dst = readNode(map, "dst", helper);
		// The link is attached only when both ends are found; otherwise it keeps no ends. false
		// tells the nodes not to update their resources while the file is read.
		if (src != null && dst != null) {
			_src = src;
			_dest = dst;
			_src.attach(this, false);
			_dest.attach(this, false);
		}
	}

	private static ToolNode readNode(Map map, String key, XMLHelperReader helper) throws SAXParseException {
		// A missing attribute gives null, not an error.
		if (map.get(key) == null)
			return null;
		Object grf = helper.getGraphicsMap().get(helper.getLongAttribut(map, key));
		// A link given another end after its creation is written before this end: the connect pass
		// reads it again once all graphics exist.
		if (!(grf instanceof ToolNode) && !(helper instanceof Cvt.Import.XMLDocConnectHandler))
			return null;
		// In the connect pass every graphic exists, so an end that still cannot be found is an
		// error in the file.
		if (!(grf instanceof ToolNode))
			throw new SAXParseException("Link end not found: " + key, helper.getLocator());
		return (ToolNode) grf;
	}
}
