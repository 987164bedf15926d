package Cvt.Graphic;

import Util.Graphics.RectangleUtil;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Mémorise les positions relatives des objets par rapport à un ensemble d'objets de référence
 *
 */
public class RelativePositionMemorizer {
	
	/** Position relatives des objets mémorisés **/
	Map<ToolGraph, RelativPosition> _relativPos;
	
	/** The reference nodes, to wich memorized objet will be compare **/
	public Collection<ToolGraph> _referenceNodes;
	/** Graphs whose position is memorized relative to the reference nodes **/
	public Collection<ToolGraph> _graphToBeMemorized;
	

	/**
	 * @param reference the reference nodes, to wich memorized objet will be compare 
	 * @param toBeMemorized objects whose position is memorized
	 */
	public RelativePositionMemorizer(Collection<ToolGraph> reference, Collection<ToolGraph> toBeMemorized) {
		this._referenceNodes = reference;
		this._graphToBeMemorized = toBeMemorized;
	}
	
	/**
	 * Nodes are the references. Links, glues, glued graphs, anchors and curves are neither
	 * references nor moved.
	 */
	public RelativePositionMemorizer(Page pg) {
		_referenceNodes = new ArrayList<ToolGraph>();
		_graphToBeMemorized = new ArrayList<ToolGraph>();
		for (ToolGraph toolGraph : pg) {
			if (toolGraph.isNode())
				_referenceNodes.add(toolGraph);
			else if (toolGraph instanceof ToolLink || toolGraph instanceof ToolGlue 
					|| toolGraph.isInGlue() || toolGraph.isAnchor() || toolGraph instanceof ToolCourbe) {
				// pas geree pour l'instant...
			}
			else {
				_graphToBeMemorized.add(toolGraph);
			}		
		}
	}
	
	public void memorizePosition(){
		// Each graph keeps only the closest reference node; when two are equally close, the first
		// one in order is kept. With no reference nodes the map stays empty.
		_relativPos = new HashMap<ToolGraph, RelativPosition>();
		for (ToolGraph tg : _graphToBeMemorized) {
			for (ToolGraph ref : _referenceNodes) {
				RelativPosition newRelativ = new RelativPosition(tg, ref);
				RelativPosition oldRelativ = _relativPos.get(tg);
				if (oldRelativ == null || newRelativ.getDistance() < oldRelativ.getDistance())
					_relativPos.put(tg, newRelativ);
			}
		}	
	}
	
	public void positionRelativToReference(){
		// memorizePosition must be called first.
		assert _relativPos != null;
		Collection<RelativPosition> relPoss = _relativPos.values();
		for (RelativPosition relPos : relPoss) {
			Point2D refCoord = relPos.getRef().getCoord();
			ToolGraph tgToBeMoved = relPos.getToolGraph();
			// Keeps the remembered offset: a reference now at (100,50) with delta (10,-5) puts the
			// graph at (110,45).
			Point2D newPos = new Point2D.Double(refCoord.getX() + relPos.getDeltaX(), refCoord.getY() + relPos.getDeltaY());
			Point2D coord = tgToBeMoved.getCoord(); 
			tgToBeMoved.translate(newPos.getX()- coord.getX(), newPos.getY()- coord.getY(), true);
		}
	}
	
	/**
	 * Retourne la nouvelle position d'un graph par rapport à la référence trouvé à la mise en  mémoire
	 * @param tg objet graphique repositionné
	 */
	public Point2D getNewPosition(ToolGraph tg) {
		RelativPosition relPos = _relativPos.get(tg);
		if (relPos == null)
			return null;
		ToolGraph ref = relPos.getRef();
		Rectangle2D refRect = getRect(ref); 
		// Unlike positionRelativToReference, this adds the delta to the reference's rectangle
		// corner, not to its coordinate. It returns null for a graph that was not memorized.
		return new Point2D.Double(refRect.getX() + relPos.getDeltaX(), refRect.getY() + relPos.getDeltaY());
	}

	private Rectangle2D getRect(ToolGraph tg) {
		return tg instanceof ToolDraw ? 
						((ToolDraw)tg).getBoundsSelect() :
						tg.getBounds();
	}
	
	
	/**
	 * Place relativement par rapport à une position d'un graph
	 *
	 */
	class RelativPosition{
		
		/** Graph mémorisé **/
		private final ToolGraph _tg;
		/** Référence pour les position relatives **/ 
		private final ToolGraph _reference;
		/** Distance between the rectangles of the graph and of the reference **/
		private final double _distance;
		private final double _dx;
		private final double _dy;
		
		public RelativPosition(ToolGraph tg, ToolGraph ref, double dx, double dy, double distance) {
			this._tg = tg;
			this._reference = ref;
			this._dx = dx;
			this._dy = dy;
			this._distance = distance;
		}
		
		public RelativPosition(ToolGraph tg, ToolGraph ref) {
			this._tg = tg;
			this._reference = ref;
			Point2D pt = tg.getCoord();
			Point2D ptRef = ref.getCoord();
			// The offset is measured between coordinates, while the distance below is measured
			// between rectangles.
			this._dx = pt.getX()-ptRef.getX();
			this._dy = pt.getY()-ptRef.getY();
			
			//compute distance between rectangles
			Rectangle2D tgRect = getRect(tg);
			Rectangle2D tgRef = getRect(ref);
			
			// The distance is used only to choose the nearest reference.
			this._distance = RectangleUtil.distance(tgRect,tgRef);
			
			assert this._distance >= 0;
		}

		public double getDistance() {
			return _distance;
		}

		public ToolGraph getRef() {
			return _reference;
		}

		public double getDeltaX() {
			return _dx;
		}

		public double getDeltaY() {
			return _dy;
		}

		public ToolGraph getToolGraph() {
			return _tg;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(_tg.getDisplayedName());
			sb.append(" = ");
			sb.append(_reference.getDisplayedName());
			sb.append(" + (");
			sb.append(_dx);
			sb.append(",");
			sb.append(_dy);
			sb.append(") distance=");
			sb.append(_distance);
			return sb.toString();
		}
	}

	
	
	
}
