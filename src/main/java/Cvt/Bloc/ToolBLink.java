package Cvt.Bloc;

import TalveVel.Res.ResTalveVel;

import Cvt.Document;
import Cvt.Graphic.LinkPoint;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLinkPoly;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.LinePaintConfiguration;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Lien d'un diagramme de blocs.
 * <p>
 * En mode automatique (par défaut) le lien est tracé à angles droits : horizontal depuis la sortie
 * de sa source, vertical au milieu, horizontal jusqu'à l'entrée de sa destination. Un noeud de
 * convergence ({@link ToolBNode#isTopBotommArrivingLinks()}) reçoit ses liens par le haut ou le
 * bas, un noeud de divergence ({@link ToolBNode#isTopBotommOutgoingLinks()}) les émet par le haut
 * ou le bas. En mode manuel, les coudes du lien se déplacent à la souris.
 */
public class ToolBLink extends ToolLinkPoly {

	/** Clé des options */
	public static final String OPTION_KEY = "blink";

	/** Tracé à angles droits calculé (vrai) ou coudes placés par l'utilisateur (faux) */
	protected boolean _autoPoint = true;

	/**
	 * Shared default. getConfiguration clones it before changing the arrow size, so it is never
	 * modified.
	 */
	private static final LinePaintConfiguration __config = new LinePaintConfiguration(Color.BLACK, 0, 1, false, true, 8, 8);

	public ToolBLink() {
		super();
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	@Override
	public Object clone() {
		ToolBLink clone = new ToolBLink();
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		if (src instanceof ToolBLink)
			_autoPoint = ((ToolBLink) src)._autoPoint;
	}

	@Override
	protected String getXMLType() {
		return "blink";
	}

	/**
	 * @return vrai si le lien est tracé automatiquement.
	 */
	public boolean isAutoPoint() {
		return _autoPoint;
	}

	/**
	 * Passe le lien en mode automatique (les coudes sont recalculés) ou manuel (les coudes actuels
	 * deviennent modifiables).
	 */
	public void setAutoPoint(boolean autoPoint) {
		// Does nothing when the mode is unchanged, so existing manual corners are not rebuilt.
		if (_autoPoint == autoPoint)
			return;
		_autoPoint = autoPoint;
		if (!_autoPoint) {
			// The current route becomes the editable one.
			List<LinkPoint> reals = new ArrayList<LinkPoint>();
			// Middle points are dropped; only the real points become the editable corners.
			for (LinkPoint pt : _points) {
				if (!pt.isMiddle())
					reals.add(pt);
			}
			setLinkPoints(reals, true);
		}
		// Without a document the route is not recomputed.
		if (m_ParentDoc != null)
			updateRessources(null);
	}

	/**
	 * Seul un lien manuel se modifie à la souris.
	 */
	@Override
	public boolean isResizable() {
		return !_autoPoint;
	}

	@Override
	public boolean isPropertiesModificable() {
		return false;
	}

	@Override
	public String getInfo(Graphics2D g) {
		return "";
	}

	@Override
	protected boolean withText() {
		return false;
	}

	/**
	 * Flèche à la destination, de la taille donnée par les options.
	 */
	@Override
	public LinePaintConfiguration getConfiguration() {
		// Without a document the shared instance is returned, so callers must not modify it.
		if (m_ParentDoc == null)
			return __config;
		LinePaintConfiguration cfg = __config.clone();
		Object w = getOption(getOptionKey(), "Arrow.Width");
		Object h = getOption(getOptionKey(), "Arrow.Height");
		// Options that are missing or not numbers leave the default size of 8.
		if (w instanceof Number)
			cfg.setArrowWidth(((Number) w).intValue());
		if (h instanceof Number)
			cfg.setArrowHeight(((Number) h).intValue());
		return cfg;
	}

	// ----------------------------------------------------------------------------------------
	// Vérifications propres aux blocs
	// ----------------------------------------------------------------------------------------

	/**
	 * Règles des diagrammes de blocs : rien n'arrive sur une source ni sur une étiquette d'entrée,
	 * rien ne part d'une cible ni d'une étiquette de sortie, une ressource n'est pas reliée, et un
	 * bloc n'a qu'un lien sortant et qu'un lien entrant.
	 */
	@Override
	public boolean isGoodSrcAndDst(Document doc, GRIFMessages msgs) {
		// A link missing an end is refused without a message.
		if (_src == null || _dest == null)
			return false;
		if (_dest instanceof ToolTagInput) {
			msgs.addError(ResTalveVel.getString(ResTalveVel.DLG_MSG_LINK_TO_INPUT));
			return false;
		}
		if (_src instanceof ToolTagOutput) {
			msgs.addError(ResTalveVel.getString(ResTalveVel.DLG_MSG_LINK_FROM_OUTPUT));
			return false;
		}
		Mediator mediator = doc.getMediator();
		// A graphic whose getSource() is not null is checked with the logic of that source.
		Logical logSrc = mediator.getLogical(_src.getSource() != null ? _src.getSource() : _src);
		Logical logDst = mediator.getLogical(_dest.getSource() != null ? _dest.getSource() : _dest);
		// Resources are checked first, so a bloc that is both source and target gets the resource
		// message.
		if (isResource(logSrc) || isResource(logDst)) {
			msgs.addError(ResTalveVel.getString(ResTalveVel.DLG_MSG_LINK_ON_SOURCE_AND_TARGET));
			return false;
		}
		if (logSrc != null && logSrc.isBoolProperty(BlocManager.PROP_TGT)) {
			msgs.addError(ResTalveVel.getString(ResTalveVel.DLG_MSG_LINK_FROM_TARGET));
			return false;
		}
		if (logDst != null && logDst.isBoolProperty(BlocManager.PROP_SRC)) {
			msgs.addError(ResTalveVel.getString(ResTalveVel.DLG_MSG_LINK_TO_SOURCE));
			return false;
		}
		// A bloc is in series: one link in and one link out, connectors do the rest.
		if ((_src instanceof ToolBloc && _src.getCountNext() > 0) || (_dest instanceof ToolBloc && _dest.getCountPrev() > 0)) {
			msgs.addError(ResCvt.getString("DLG_MSG_BLOC_ONE_LINK_ONLY"));
			return false;
		}
		// The parent's checks run only after all the bloc rules pass.
		return super.isGoodSrcAndDst(doc, msgs);
	}

	private static boolean isResource(Logical log) {
		return log != null && log.isBoolProperty(BlocManager.PROP_SRC) && log.isBoolProperty(BlocManager.PROP_TGT);
	}

	// ----------------------------------------------------------------------------------------
	// Tracé automatique
	// ----------------------------------------------------------------------------------------

	private static boolean arrivesTopBottom(ToolNode node) {
		return node instanceof ToolBNode && ((ToolBNode) node).isTopBotommArrivingLinks();
	}

	private static boolean leavesTopBottom(ToolNode node) {
		return node instanceof ToolBNode && ((ToolBNode) node).isTopBotommOutgoingLinks();
	}

	/**
	 * Point de liaison sur le haut ou le bas du noeud, du côté de <code>toward</code>.
	 */
	private static Point2D topOrBottom(ToolNode node, Point2D toward) {
		Rectangle2D r = node.getAlignBounds();
		// A null target, or one at the same height or above the centre, gives the top point.
		boolean below = toward != null && toward.getY() > r.getCenterY();
		return new Point2D.Double(r.getCenterX(), below ? r.getMaxY() : r.getMinY());
	}

	/**
	 * Recalcule le tracé à angles droits entre la source et la destination.
	 */
	protected void updateAutoPoints() {
		if (_src == null || _dest == null)
			return;
		Point2D srcCenter = new Point2D.Double(_src.getAlignBounds().getCenterX(), _src.getAlignBounds().getCenterY());
		Point2D dstCenter = new Point2D.Double(_dest.getAlignBounds().getCenterX(), _dest.getAlignBounds().getCenterY());
		boolean srcVertical = leavesTopBottom(_src);
		boolean dstVertical = arrivesTopBottom(_dest);
		Point2D ps = srcVertical ? topOrBottom(_src, dstCenter) : _src.getRealPtSrc(this, dstCenter);
		Point2D pd = dstVertical ? topOrBottom(_dest, srcCenter) : _dest.getRealPtDst(this, srcCenter);
		// Falls back to the node's default points when no attachment point is found.
		if (ps == null)
			ps = _src.getPtSrc();
		if (pd == null)
			pd = _dest.getPtDst();

		List<LinkPoint> pts = new ArrayList<LinkPoint>();
		// The end points keep their objects and only move, so anything holding them sees the new
		// route.
		_pointSrc.setLocation(ps);
		_pointDst.setLocation(pd);
		pts.add(_pointSrc);
		// Both vertical: down or up to mid height, across, then to the destination. From (100, 50)
		// to (200, 150) the corners are (100, 100) and (200, 100).
		if (srcVertical && dstVertical) {
			double midY = (ps.getY() + pd.getY()) / 2.0;
			addCorner(pts, ps.getX(), midY);
			addCorner(pts, pd.getX(), midY);
		} else if (srcVertical) {
			// Vertical out of the source, then horizontal into the destination.
			addCorner(pts, ps.getX(), pd.getY());
		} else if (dstVertical) {
			// Horizontal out of the source, then vertical into the destination.
			addCorner(pts, pd.getX(), ps.getY());
		} else if (ps.getY() != pd.getY()) {
			// From (100, 40) to (300, 80) the corners are (200, 40) and (200, 80). Ends at the
			// same height get no corner, so the link is a straight line.
			double midX = (ps.getX() + pd.getX()) / 2.0;
			addCorner(pts, midX, ps.getY());
			addCorner(pts, midX, pd.getY());
		}
		pts.add(_pointDst);
		setLinkPoints(pts, false);
	}

	private static void addCorner(List<LinkPoint> pts, double x, double y) {
		// The list is never empty here, because the source point is always added first.
		LinkPoint last = pts.get(pts.size() - 1);
		// Corners on the previous point add nothing.
		if (last.getX() == x && last.getY() == y)
			return;
		pts.add(new LinkPoint(x, y));
	}

	@Override
	public void updateRessources(Graphics2D g) {
		if (_autoPoint) {
			updateAutoPoints();
			updateAlignBounds();
			// The bounds are reset only after the points and align bounds are recomputed.
			_bounds.setRect(getBounds(true));
		} else {
			super.updateRessources(g);
		}
	}

	/**
	 * Un lien automatique suit ses noeuds ; un lien manuel déplace aussi ses coudes.
	 */
	@Override
	public void translate(double dx, double dy, boolean force) {
		if (_autoPoint) {
			// dx and dy are not used: the route is recomputed from the nodes. A glued link ignores
			// the move unless forced.
			if (isInGlue() && !force)
				return;
			updateRessources(null);
		} else {
			super.translate(dx, dy, force);
		}
	}

	// ----------------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// Only the manual mode is written; a missing attribute reads back as automatic.
		if (!_autoPoint)
			out.write(" auto=\"false\"");
	}

	@Override
	public void readExternalXML(Map map, XMLHelperReader helper) throws SAXParseException {
		Object auto = map.get("auto");
		// A missing attribute gives true; otherwise only "true", ignoring case, gives true. The
		// mode is set before the parent reads the rest.
		_autoPoint = auto == null || Boolean.parseBoolean(auto.toString());
		super.readExternalXML(map, helper);
	}
}
