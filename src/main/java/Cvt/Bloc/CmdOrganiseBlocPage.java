package Cvt.Bloc;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Organisation automatique d'une page de blocs : les noeuds sont rangés en colonnes de gauche à
 * droite selon leur rang dans le diagramme (une source en première colonne, chaque noeud une
 * colonne après le plus éloigné de ses prédécesseurs), et, dans une colonne, de haut en bas selon
 * la position moyenne de leurs prédécesseurs. Les graphiques collés et ancrés ne bougent pas.
 */
public class CmdOrganiseBlocPage extends Command {

	/** Marge de la page */
	private static final double MARGIN = 40;
	/** Espace horizontal entre deux colonnes */
	private static final double H_GAP = 50;
	/** Espace vertical entre deux noeuds d'une colonne */
	private static final double V_GAP = 30;

	/**
	 * Positions before the layout, saved before any move so undo restores them. Identity maps keep
	 * two nodes that compare equal as separate entries.
	 */
	private final Map<ToolNode, Point2D> _oldCoords = new IdentityHashMap<ToolNode, Point2D>();
	private final Map<ToolNode, Point2D> _newCoords = new IdentityHashMap<ToolNode, Point2D>();

	public CmdOrganiseBlocPage(Document doc) {
		super(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * @return les noeuds rangés : ceux de la page, hors liens, colles, graphiques collés et
	 *         ancrés.
	 */
	protected List<ToolNode> getNodes() {
		List<ToolNode> nodes = new ArrayList<ToolNode>();
		for (ToolGraph tg : _page) {
			if (tg instanceof ToolNode && !(tg instanceof ToolLink) && !tg.isInGlue() && !tg.isAnchor())
				nodes.add((ToolNode) tg);
		}
		return nodes;
	}

	/**
	 * Rang de chaque noeud : 0 sans prédécesseur rangé, sinon un de plus que le plus grand rang
	 * de ses prédécesseurs. Les boucles sont coupées.
	 */
	private Map<ToolNode, Integer> computeRanks(List<ToolNode> nodes) {
		Map<ToolNode, Integer> ranks = new IdentityHashMap<ToolNode, Integer>();
		Map<ToolNode, Boolean> inProgress = new IdentityHashMap<ToolNode, Boolean>();
		for (ToolNode n : nodes)
			rank(n, nodes, ranks, inProgress);
		return ranks;
	}

	/**
	 * A node met again through a loop returns -1, so -1 + 1 = 0 never raises the rank. For A -> B
	 * -> A, ranking A walks B, B sees A in progress and gets 0, then A gets 1.
	 */
	private int rank(ToolNode n, List<ToolNode> nodes, Map<ToolNode, Integer> ranks, Map<ToolNode, Boolean> inProgress) {
		Integer known = ranks.get(n);
		if (known != null)
			return known.intValue();
		// A node met again while its predecessors are walked closes a loop: the loop is cut here.
		if (inProgress.containsKey(n))
			return -1;
		inProgress.put(n, Boolean.TRUE);
		int r = 0;
		for (ToolNode prev : n.getPrevs()) {
			// Predecessors that are not laid out (glued, anchored or off the page) do not push a
			// node to a later column.
			if (containsNode(nodes, prev))
				r = Math.max(r, rank(prev, nodes, ranks, inProgress) + 1);
		}
		inProgress.remove(n);
		ranks.put(n, Integer.valueOf(r));
		return r;
	}

	private static boolean containsNode(List<ToolNode> nodes, ToolNode n) {
		for (ToolNode node : nodes) {
			if (node == n)
				return true;
		}
		return false;
	}

	@Override
	public void firstdo() {
		List<ToolNode> nodes = getNodes();
		if (nodes.isEmpty()) {
			withoutEffect = true;
			return;
		}
		Map<ToolNode, Integer> ranks = computeRanks(nodes);
		int maxRank = 0;
		for (Integer r : ranks.values())
			maxRank = Math.max(maxRank, r.intValue());

		List<List<ToolNode>> columns = new ArrayList<List<ToolNode>>();
		for (int i = 0; i <= maxRank; i++)
			columns.add(new ArrayList<ToolNode>());
		// computeRanks ranks every node, so each rank is in 0..maxRank and names an existing
		// column.
		for (ToolNode n : nodes)
			columns.get(ranks.get(n).intValue()).add(n);

		for (ToolNode n : nodes)
			_oldCoords.put(n, new Point2D.Double(n.getX(), n.getY()));

		double x = MARGIN;
		// Filled column by column, so only predecessors in earlier columns are found. A loop
		// predecessor in the same or a later column is ignored.
		final Map<ToolNode, Double> centers = new HashMap<ToolNode, Double>();
		for (List<ToolNode> column : columns) {
			if (column.isEmpty())
				continue;
			// Order in the column: mean height of the placed predecessors, else the current height.
			final Map<ToolNode, Double> keys = new IdentityHashMap<ToolNode, Double>();
			for (ToolNode n : column) {
				double sum = 0;
				int count = 0;
				for (ToolNode prev : n.getPrevs()) {
					Double c = centers.get(prev);
					if (c != null) {
						sum += c.doubleValue();
						count++;
					}
				}
				keys.put(n, count > 0 ? sum / count : n.getAlignBounds().getCenterY());
			}
			// List.sort is stable, so nodes with equal keys keep their page order.
			column.sort(Comparator.comparingDouble(n -> keys.get(n).doubleValue()));

			double y = MARGIN;
			double colWidth = 0;
			for (ToolNode n : column) {
				Rectangle2D align = n.getAlignBounds();
				Rectangle2D bounds = n.getBounds(true);
				// The node origin is placed so that its align bounds start at (x, y).
				double ox = n.getX() - align.getX();
				double oy = n.getY() - align.getY();
				_newCoords.put(n, new Point2D.Double(x + ox, y + oy));
				centers.put(n, Double.valueOf(y + align.getHeight() / 2.0));
				// The step uses the larger of the align bounds and the full bounds, so parts drawn
				// outside the align bounds do not overlap the next node. With an align height of
				// 40 and a bounds height of 50, the next node starts 80 lower.
				y += Math.max(align.getHeight(), bounds.getHeight()) + V_GAP;
				colWidth = Math.max(colWidth, Math.max(align.getWidth(), bounds.getWidth()));
			}
			x += colWidth + H_GAP;
		}
		// Only the new positions are computed here; redo moves the nodes.
		redo();
	}

	private void apply(Map<ToolNode, Point2D> coords) {
		for (Map.Entry<ToolNode, Point2D> entry : coords.entrySet()) {
			ToolNode n = entry.getKey();
			addClipArea(n.getBounds(true));
			n.setCoord(entry.getValue());
			n.updateRessources(null);
			addClipArea(n.getBounds(true));
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo() {
		apply(_newCoords);
	}

	@Override
	public void undo() {
		apply(_oldCoords);
	}
}
