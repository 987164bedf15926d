package Tree.Doc;

import Bool.Doc.GateType;

import Cvt.Document;
import Cvt.Graphic.LinkPoint;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Draw.LinePaintConfiguration;
import Cvt.View;

import Tree.Res.ResTree;

import Util.Logging.GRIFMessages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class ToolTLink extends ToolLink
{
	public static final String OPTION_KEY		= "tlink";

	static private final LinePaintConfiguration	__configNoDir = new LinePaintConfiguration(
													Color.BLACK, 0,
													1,
													false, false, 10, 10);

	public String getOptionKey()
		{ return OPTION_KEY; }

	public LinePaintConfiguration getConfiguration()
		{ return __configNoDir; }

	public Object clone()
		{
		ToolTLink clone = new ToolTLink();
		clone.copy(this);
		return clone;
		}

	/**
	 * La méthode de création d'un lien redéfinit en partie celle de ToolLink. Elle décrit le comportement à avoir quand
	 * l'utilisateur a décider de créer un lien sans forcer la source et la destination. Si le point de départ appartient
	 * à un ToolNode alors la source sera forcée à ce node et l'implémenetation est faite de manière à ce que si ce node
	 * est une gate alors le départ de la gate change suivant ou l'on a cliqué.
	 *
	 * @param e
	 * @param _doc
	 * @param g
	 */
	@Override
	public void onCreatePress(MouseEvent e, Document _doc, Graphics g)
		{
		// The base press handler runs first so _selectGraph reflects the node under the cursor
		// before this override decides the link source.
		super.onCreatePress(e, _doc, g);

		// A press on empty space leaves _src null, which makes onCreateRelease fall back to the
		// base behaviour.
		if (_selectGraph != null && _selectGraph instanceof ToolNode)
			{
			_src = (ToolNode)_selectGraph;
			_pointSrc.setLocation(_src.getPtSrc());
			if (_src instanceof ToolGate)
				{
				// Only the top half of the node's bounds is kept. A press in the upper half starts
				// from getPtSrc, and a press lower on a gate starts from getPtDst.
				Rectangle2D r = _src.getBounds();
				r.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight() / 2);
				if (!r.contains(e.getX(), e.getY()))
					_pointSrc.setLocation(_src.getPtDst());
				}
			// The drag starts as a zero-length line, so the first XOR trace draws nothing visible.
			_pointDst.setLocation(_pointSrc);
			}
		else
			_src = null;
		}
	
	/**
	 * La méthode de tracé en xor des liens est redéfinie pour permettre de dessiner correctement les liens Tree.
	 *
	 * @param g
	 *      le Graphics du panel ou le graphic doit être dessiné
	 * @param src
	 *      la source du lien à dessiner
	 * @param dst
	 *      la destination du lien à dessiner
	 * @param doc
	 *      le document en cours
	 */
	@Override
	protected void drawXORDrag(Graphics g, Point2D src, Point2D dst, Document doc)
		{
		// The rubber band is three segments: down to the vertical midpoint, across, then down to
		// the destination. For src (0,0) and dst (40,100), y is 50.
		int y = (int)(src.getY() + dst.getY()) / 2;
		g.drawLine((int)src.getX(), (int)src.getY(), (int)src.getX(), y);
		g.drawLine((int)src.getX(), y, (int)dst.getX(), y);
		g.drawLine((int)dst.getX(), y, (int)dst.getX(), (int)dst.getY());
		// The clip rectangle is anchored at src, so it covers the drawn area only when dst lies
		// below and to the right of src.
		doc.getAppl().getView().addClipArea(new Rectangle2D.Double(src.getX(), src.getY(),
					Math.abs(src.getX() - dst.getX()), Math.abs(src.getY() - dst.getY())));
		}
	
	/**
	 * La méthode de création d'un lien redéfinit en partie celle de ToolLink. Elle décrit le comportement à avoir quand
	 * l'utilisateur a décider de créer un lien sans forcer la source et la destination. Si le point de fin appartient à
	 * un ToolNode alors la destination est forcée et l'implémentation est faite de manière à ce que si ce node
	 * est une gate alors the départ de lien change que l'on soit en haut ou en bas de la gate.
	 *
	 * @param e
	 * @param doc
	 * @param g
	 */
	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g)
		{
		if (_src == null)
			{
			super.onCreateRelease(e, doc, g);
			return;
			}
		// The same XOR trace is drawn again here to erase the last rubber band before the link is
		// resolved.
		g.setXORMode(Color.white);
		g.setColor(LINK_TRACE_COLOR_FOREGROUND);
		drawXORDrag(g, _pointSrc, _pointDst, doc);
		ToolGraph grf = doc.getGraphicManager().findToolGraphForConnection(e);
		// Releasing on the source node itself or on empty space creates nothing and falls through
		// without calling the base handler.
		if (grf != null && grf instanceof ToolNode && grf != _src)
			{
			// When the drag started from the node's getPtDst point, the roles are swapped so the
			// released node becomes the source.
			if (_pointSrc.equals(_src.getPtSrc()))
				_dest = (ToolNode)grf;
			else
				{
				_dest = _src;
				_src = (ToolNode)grf;
				}
			_pointSrc.setLocation(_src.getRealPtSrc(this, null));
			_pointDst.setLocation(_dest.getRealPtDst(this, null));
			if (isGoodSrcAndDst(doc))
				{
				ToolsMode mode	= doc.getAppl().getModes().getMode();
				// A one-shot link tool hands control back to selection after a single successful
				// link.
				if (mode.getTool("OneLink") == this)
					mode.setCurrentTool("Select");
				// The parent document must be set before initialize and create, because
				// updateRessources reads m_ParentDoc.
				m_ParentDoc = doc;
				initialize();
				create(doc);
				}
			return;
			}
		}
	
	public boolean isGoodSrcAndDst(Document doc, GRIFMessages msgs)
		{
 		// Only a gate can be the destination. Every rejection reports the same message key.
 		if (!(_dest instanceof ToolGate))  // la destination doit être une porte
			{
			msgs.addError(ResTree.getString("DLG_MSG_EVENT_BAD_LINK"));
			return false;
			}
		// The source must be an event, a report event, or a gate or report gate that has no
		// outgoing link yet.
		if (!(_src instanceof ToolEvent || _src instanceof TReportEvent ||
			 (_src instanceof ToolGate || _src instanceof TReportGate) &&
				  _src.getCountNext() <= 0))
			{
 				msgs.addError(ResTree.getString("DLG_MSG_EVENT_BAD_LINK"));
				return false;
			}
 		// For events this enforces the same rule of at most one outgoing link per source that the
 		// previous test applies to gates.
 		if (_src.getCountNext() > 0)
 			{  // Le point de départ peut avoir au maximum un lien qui en part
 			msgs.addError(ResTree.getString("DLG_MSG_EVENT_BAD_LINK"));
 			return false;
 			}
		return super.isGoodSrcAndDst(doc, msgs);
		}
	
	/**
	 * getInfo retourne une chaine de caractère "" car dans le cas des liens simples dans l'arbre la valeur de la proba
	 * ne doit pas être affichée.
	 *
	 * @param g
	 *      le Graphics du panel ou le graphic doit être dessiné
	 * @return ""
	 */
	public String getInfo(Graphics2D g)
		{ return ""; }
	
	/**
	 * La méthode isPropertiesModificable retourne false car il ne faut pas montrer le panel d'édition de propriétés pour
	 * les liens.
	 *
	 * @return false
	 */
	public boolean isPropertiesModificable()
		{ return false; }
	
	/**
	 * Moving a link never shifts its points directly; they are always recomputed from the endpoint
	 * nodes.
	 */
	public void translate(double dx, double dy, boolean force)
		{ updateRessources(null); }  // Dès qu'on translate, il faut mettre à jour les points
	
	public void updateRessources(Graphics2D g)
		{
		// The old bounds are captured before any point moves, so both the old and new areas can be
		// repainted.
		Rectangle2D oldBound = getBounds();
		// A link missing either end keeps its current points and skips the repaint and the base
		// update.
		if (_src == null || _dest == null)
			return;

		_pointSrc.setLocation(_src.getPtSrc().getX(), _src.getPtSrc().getY());
		Point2D realPtDst = _dest.getRealPtDst(this, _pointSrc);
		_pointDst.setLocation(realPtDst.getX(), realPtDst.getY());
		Logical logDst = m_ParentDoc.getMediator().getLogical(_dest);
		// modif raises the threshold for routing around the source: 30 for a gate with several
		// inputs, 10 for a single-input AND or OR gate, otherwise 0.
		int modif		= 0;
		boolean connectToIfPoint = false;
		if (logDst != null && logDst instanceof LogGate)
			{
			LogGate destGate = (LogGate)logDst;
			int nbrPrev = destGate.getCountPrev();
			if (nbrPrev > 1)
				modif = 30;
			else if (destGate.getGateType() == GateType.AND ||
					 destGate.getGateType() == GateType.OR)
				modif = 10;
			Logical srcLog = getParentDoc().getMediator().getLogical(getSource().getSource());
			// This is true when the source is the gate's if-node, which gets its own routing
			// shape.
			connectToIfPoint = srcLog == ((LogGate)logDst).getIfNode();
			}
			
		int nbrPts = _points.size();
		// This branch handles a destination that is not sufficiently above the source, so the link
		// loops up and around the source box. For modif 30, a source at y=100 takes this path when
		// the destination y is over 70.
		if (_pointSrc.getY() - modif < _pointDst.getY())
			{
			if (connectToIfPoint)
				{
				// The midpoint x is always replaced: the vertical run passes 5 units left or right
				// of the source bounds, on the side facing the destination.
				double x = (_pointSrc.getX() + _pointDst.getX()) / 2;
				if (_pointSrc.getX() > _pointDst.getX())
					x = _src.getBounds().getX() - 5;
				else
					{
					Rectangle2D r = _src.getBounds();
					x = r.getMaxX() + 5;
					}
				// Lists of the right length are updated in place to keep the existing LinkPoint
				// objects. Any other length rebuilds the list with the shared _pointSrc and
				// _pointDst at its ends.
				if (nbrPts != 5)
					{
					_points = new ArrayList<LinkPoint>(5);
					_points.add(_pointSrc);
					_points.add(new LinkPoint(_pointSrc.getX(), _pointSrc.getY() - 10));
					_points.add(new LinkPoint(x, _pointSrc.getY() - 10));
					_points.add(new LinkPoint(x, _pointDst.getY()));
					_points.add(_pointDst);
					}
				else
					{
					_points.get(1).setLocation(_pointSrc.getX(), _pointSrc.getY() - 10);
					_points.get(2).setLocation(x, _pointSrc.getY() - 10);
					_points.get(3).setLocation(x, _pointDst.getY());
					}
				}
			else
				{
				double x = (_pointSrc.getX() + _pointDst.getX()) / 2;
				if (_pointSrc.getX() > _pointDst.getX())
					x = _src.getBounds().getX() - 5;
				else
					{
					Rectangle2D r = _src.getBounds();
					x = r.getMaxX() + 5;
					}
				// Without the if-node, the route enters the destination from 20 units below, which
				// needs six points.
				if (nbrPts != 6)
					{
					_points = new ArrayList<LinkPoint>(6);
					_points.add(_pointSrc);
					_points.add(new LinkPoint(_pointSrc.getX(), _pointSrc.getY() - 10));
					_points.add(new LinkPoint(x, _pointSrc.getY() - 10));
					_points.add(new LinkPoint(x, _pointDst.getY() + 20));
					_points.add(new LinkPoint(_pointDst.getX(), _pointDst.getY() + 20));
					_points.add(_pointDst);
					}
				else
					{
					_points.get(1).setLocation(_pointSrc.getX(), _pointSrc.getY() - 10);
					_points.get(2).setLocation(x, _pointSrc.getY() - 10);
					_points.get(3).setLocation(x, _pointDst.getY() + 20);
					_points.get(4).setLocation(_pointDst.getX(), _pointDst.getY() + 20);
					}
				}
			}
		else
			{
			if (connectToIfPoint)
				{
				// An if-node source directly above uses an L shape: down to the destination
				// height, then across.
				if (nbrPts != 3)
					{
					_points = new ArrayList<LinkPoint>(3);
					_points.add(_pointSrc);
					_points.add(new LinkPoint(_pointSrc.getX(), _pointDst.getY()));
					_points.add(_pointDst);
					}
				else
					{
					_points.get(1).setLocation(_pointSrc.getX(), _pointDst.getY());
					}
				}
			else
				{
				// The horizontal run sits at most 20 below the destination. When modif is 10 or
				// less it is halved toward the midpoint. For src y 130 and dst y 100, that gives
				// 115, or 120 when modif is 30.
				double y = _pointDst.getY() + Math.min(20, (_pointSrc.getY() - _pointDst.getY()) / (modif > 10 ? 1 : 2));

				if (nbrPts != 4)
					{
					_points = new ArrayList<LinkPoint>(4);
					_points.add(_pointSrc);
					_points.add(new LinkPoint(_pointSrc.getX(), y));
					_points.add(new LinkPoint(_pointDst.getX(), y));
					_points.add(_pointDst);
					}
				else
					{
					_points.get(1).setLocation(_pointSrc.getX(), y);
					_points.get(2).setLocation(_pointDst.getX(), y);
					}
				}
			}
		Rectangle2D newBound = getBounds();
		// Only a real change in bounds triggers repainting of the old and new areas.
		if (!oldBound.equals(newBound))
			{
			View vw = getView();
			if (vw != null)
				{
				vw.addClipArea(oldBound);
				vw.addClipArea(newBound);
				}
			}
		super.updateRessources(g);
		}
}
