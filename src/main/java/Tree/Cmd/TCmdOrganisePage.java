package Tree.Cmd;

import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Automatic layout of the fault trees of a page: each tree is drawn top down, its top gate on the
 * first row and the inputs of a gate on the row below it, side by side in their current order,
 * the gate centred above them. The trees are placed side by side from the left of the page.
 * <p>
 * Without selection every tree of the page is laid out; with a selection (see
 * {@link #setSelected(List)}) only the trees holding a selected element. Anchored graphics do not
 * move; a glued graphic moves its whole glue (a grouped sub-tree and its shortcut).
 */
public class TCmdOrganisePage extends AbstractContextualCommand {

	/** Margin of the page */
	private static final double MARGIN = 40;
	/** Horizontal space between two neighbour sub-trees */
	private static final double H_GAP = 20;
	/** Vertical space between two rows */
	private static final double V_GAP = 30;

	/**
	 * Only nodes whose position changes are stored. Insertion order is kept, so undo and redo
	 * apply the nodes in the same order.
	 */
	private final Map<ToolNode, Point2D> _oldCoords = new LinkedHashMap<ToolNode, Point2D>();
	private final Map<ToolNode, Point2D> _newCoords = new LinkedHashMap<ToolNode, Point2D>();

	public TCmdOrganisePage(Document doc) {
		super(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * @return the nodes of the page that belong to a tree (links, comments and groups excluded)
	 */
	private List<ToolNode> getPageNodes() {
		List<ToolNode> nodes = new ArrayList<ToolNode>();
		for (ToolGraph tg : _page) {
			// A node belongs to a tree only if its source has a logical.
			if (tg instanceof ToolNode && !(tg instanceof ToolLink) && !(tg instanceof ToolGlue)
					&& _doc.getMediator().getLogical(((ToolNode) tg).getSource()) != null) {
				nodes.add((ToolNode) tg);
			}
		}
		return nodes;
	}

	/**
	 * @param node a node
	 * @param nodes the nodes laid out
	 * @return the inputs of the node among the nodes laid out, from left to right
	 */
	private static List<ToolNode> getChildren(ToolNode node, Set<ToolNode> nodes) {
		List<ToolNode> children = new ArrayList<ToolNode>();
		// An input linked twice is kept once.
		for (ToolNode prev : node.getPrevs()) {
			if (nodes.contains(prev) && !children.contains(prev))
				children.add(prev);
		}
		// Inputs are sorted by their current x, so the layout keeps their left-to-right order.
		Collections.sort(children, Comparator.comparingDouble(ToolNode::getX));
		return children;
	}

	/**
	 * @param node a node
	 * @param nodes the nodes laid out
	 * @return the parent of the node among the nodes laid out, null for a top
	 */
	private static ToolNode getParent(ToolNode node, Set<ToolNode> nodes) {
		// The first next found on the page is taken as parent, even if the node has others.
		for (ToolNode next : node.getNexts()) {
			if (nodes.contains(next))
				return next;
		}
		return null;
	}

	@Override
	public void firstdo() {
		List<ToolNode> pageNodes = getPageNodes();
		if (pageNodes.isEmpty()) {
			withoutEffect = true;
			return;
		}
		// The node sets are identity sets, so nodes are compared as objects, not by equals.
		Set<ToolNode> nodes = Collections.newSetFromMap(new IdentityHashMap<ToolNode, Boolean>());
		nodes.addAll(pageNodes);

		// the tops of the trees, in their order on the page
		List<ToolNode> roots = new ArrayList<ToolNode>();
		for (ToolNode node : pageNodes) {
			if (getParent(node, nodes) == null)
				roots.add(node);
		}
		// a loop has no top: one of its nodes is taken
		Set<ToolNode> reached = Collections.newSetFromMap(new IdentityHashMap<ToolNode, Boolean>());
		// collect marks every node reachable from a top. A node left unreached lies on or under a
		// loop and becomes an extra top.
		for (ToolNode root : roots)
			collect(root, nodes, reached);
		for (ToolNode node : pageNodes) {
			if (!reached.contains(node)) {
				roots.add(node);
				collect(node, nodes, reached);
			}
		}
		// Trees are placed in the order of the current x of their tops.
		Collections.sort(roots, Comparator.comparingDouble(ToolNode::getX));

		// only the trees of the selection when there is one
		List<ToolGraph> selection = _graphsList;
		// A selection that holds no tree node lays out every tree.
		if (selection != null && !selection.isEmpty()) {
			Set<ToolNode> selectedRoots = new HashSet<ToolNode>();
			for (ToolGraph tg : selection) {
				if (tg instanceof ToolNode && nodes.contains(tg))
					selectedRoots.add(getRoot((ToolNode) tg, nodes));
			}
			if (!selectedRoots.isEmpty())
				roots.retainAll(selectedRoots);
		}

		// row of each node, and height of the rows
		Map<ToolNode, Integer> depths = new IdentityHashMap<ToolNode, Integer>();
		List<Double> rowHeights = new ArrayList<Double>();
		Set<ToolNode> visited = Collections.newSetFromMap(new IdentityHashMap<ToolNode, Boolean>());
		// A node reached from two trees gets the row of the first one met.
		for (ToolNode root : roots)
			computeDepths(root, 0, nodes, depths, rowHeights, visited);
		// Example: row heights 50 and 40 put the rows at y 40 and 120 (40 + 50 + 30).
		double[] rowY = new double[rowHeights.size()];
		double y = MARGIN;
		for (int i = 0; i < rowHeights.size(); i++) {
			rowY[i] = y;
			y += rowHeights.get(i) + V_GAP;
		}

		// widths of the sub-trees, then positions
		Map<ToolNode, Double> widths = new IdentityHashMap<ToolNode, Double>();
		visited.clear();
		for (ToolNode root : roots)
			computeWidth(root, nodes, widths, visited);
		// Example: tops 100 and 60 wide are placed at x 40 and 160 (40 + 100 + 20).
		double x = MARGIN;
		visited.clear();
		for (ToolNode root : roots) {
			place(root, x, nodes, widths, depths, rowY, visited);
			x += widths.get(root) + H_GAP;
		}

		// When nothing has to move, the command has no effect and nothing is applied.
		if (_newCoords.isEmpty()) {
			withoutEffect = true;
			return;
		}
		// The new coordinates are applied through redo.
		redo();
	}

	private static void collect(ToolNode node, Set<ToolNode> nodes, Set<ToolNode> reached) {
		// The reached set stops the recursion on a loop.
		if (!reached.add(node))
			return;
		for (ToolNode child : getChildren(node, nodes))
			collect(child, nodes, reached);
	}

	private static ToolNode getRoot(ToolNode node, Set<ToolNode> nodes) {
		Set<ToolNode> seen = new HashSet<ToolNode>();
		ToolNode cur = node;
		ToolNode parent;
		// The seen set stops the walk up on a loop, which then returns one of its nodes.
		while ((parent = getParent(cur, nodes)) != null && seen.add(cur))
			cur = parent;
		return cur;
	}

	private static double getNodeWidth(ToolNode node) {
		// A node takes the wider of its own width and its alignment bounds.
		return Math.max(node.getWidth(), node.getAlignBounds().getWidth());
	}

	private void computeDepths(ToolNode node, int depth, Set<ToolNode> nodes, Map<ToolNode, Integer> depths,
			List<Double> rowHeights, Set<ToolNode> visited) {
		if (!visited.add(node))
			return;
		depths.put(node, Integer.valueOf(depth));
		// A row is added when a deeper node is first met; each row is as high as its highest node.
		while (rowHeights.size() <= depth)
			rowHeights.add(Double.valueOf(0));
		rowHeights.set(depth, Double.valueOf(Math.max(rowHeights.get(depth).doubleValue(), node.getHeight())));
		for (ToolNode child : getChildren(node, nodes))
			computeDepths(child, depth + 1, nodes, depths, rowHeights, visited);
	}

	private double computeWidth(ToolNode node, Set<ToolNode> nodes, Map<ToolNode, Double> widths, Set<ToolNode> visited) {
		// A node already measured counts 0, so a shared node takes space under one parent only.
		if (!visited.add(node))
			return 0;
		double childrenWidth = 0;
		int count = 0;
		for (ToolNode child : getChildren(node, nodes)) {
			double w = computeWidth(child, nodes, widths, visited);
			// Inputs measured under another parent take no room here.
			if (w <= 0)
				continue;
			childrenWidth += w;
			count++;
		}
		// Example: children 100 and 60 wide need 180 with one gap; the node takes 180 unless it is
		// wider.
		if (count > 1)
			childrenWidth += (count - 1) * H_GAP;
		double width = Math.max(getNodeWidth(node), childrenWidth);
		widths.put(node, Double.valueOf(width));
		return width;
	}

	/**
	 * Places a sub-tree in the band starting at x.
	 * @return the center of the node placed
	 */
	private double place(ToolNode node, double x, Set<ToolNode> nodes, Map<ToolNode, Double> widths,
			Map<ToolNode, Integer> depths, double[] rowY, Set<ToolNode> visited) {
		visited.add(node);
		double width = widths.get(node).doubleValue();
		List<ToolNode> children = new ArrayList<ToolNode>();
		double childrenWidth = 0;
		for (ToolNode child : getChildren(node, nodes)) {
			// Children already placed, or never measured, are skipped, in line with computeWidth.
			if (visited.contains(child) || !widths.containsKey(child))
				continue;
			children.add(child);
			childrenWidth += widths.get(child).doubleValue();
		}
		if (children.size() > 1)
			childrenWidth += (children.size() - 1) * H_GAP;

		double center;
		if (children.isEmpty()) {
			center = x + width / 2.0;
		} else {
			// Children are centred in the band when the node is wider than them.
			double cx = x + (width - childrenWidth) / 2.0;
			double first = Double.NaN;
			double last = Double.NaN;
			for (ToolNode child : children) {
				double c = place(child, cx, nodes, widths, depths, rowY, visited);
				if (Double.isNaN(first))
					first = c;
				last = c;
				cx += widths.get(child).doubleValue() + H_GAP;
			}
			// The node is centred over its first and last child, not over the whole band.
			center = (first + last) / 2.0;
		}

		// An anchored node does not move, but the computed center still places its parent.
		if (!node.isAnchor()) {
			Rectangle2D align = node.getAlignBounds();
			// the center of the remark (where the links arrive) on the center of the band
			double dxAlign = align.getX() - node.getX();
			double newX = center - align.getWidth() / 2.0 - dxAlign;
			double newY = rowY[depths.get(node).intValue()];
			// Moves under 0.01 are ignored, so a page already laid out gives no effect.
			if (Math.abs(newX - node.getX()) > 0.01 || Math.abs(newY - node.getY()) > 0.01) {
				_oldCoords.put(node, new Point2D.Double(node.getX(), node.getY()));
				_newCoords.put(node, new Point2D.Double(newX, newY));
			}
		}
		return center;
	}

	private void apply(Map<ToolNode, Point2D> coords) {
		Set<ToolGlue> moved = Collections.newSetFromMap(new IdentityHashMap<ToolGlue, Boolean>());
		for (Map.Entry<ToolNode, Point2D> entry : coords.entrySet()) {
			ToolNode node = entry.getKey();
			Point2D pt = entry.getValue();
			ToolGlue glue = node.getTopGlue();
			if (glue != null) {
				// a glued node moves its whole glue, once
				if (!moved.add(glue))
					continue;
				// The area is clipped before and after the move, so both the old and new areas
				// repaint.
				addClipArea(glue.getBounds(true));
				// The glue moves by the offset of the first of its nodes met. Its other nodes are
				// not placed on their own.
				glue.translate(pt.getX() - node.getX(), pt.getY() - node.getY(), true);
				glue.updateRessources(null);
				addClipArea(glue.getBounds(true));
			} else {
				addClipArea(node.getBounds(true));
				node.setCoord(pt);
				node.updateRessources(null);
				addClipArea(node.getBounds(true));
			}
		}
		// Links are updated only after all nodes have moved, since their ends follow the nodes.
		for (ToolGraph tg : _page) {
			if (tg instanceof ToolLink)
				tg.updateRessources(null);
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
