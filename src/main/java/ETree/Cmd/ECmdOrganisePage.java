package ETree.Cmd;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;

import ETree.Doc.ELogColumn;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNode;
import ETree.Doc.EToolColumn;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolInitEvtColumn;
import ETree.Doc.EToolLink;
import ETree.Doc.EToolNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Automatic layout of the event tree of a page: the columns side by side from the left (initiating
 * event, barriers in their order, sequences), with one common header height; the sequences one a
 * row, from the top, in the order of the branches (the success first); each node on the row of
 * its first branch, or centred on its branches when the option "Display/NodeVerticalAlignement" is
 * set; a collapsed branch takes one row. The columns go down to the last row.
 */
public class ECmdOrganisePage extends Command {

	/** Margin of the page */
	private static final double MARGIN = 20;
	/** Space between the left of a column and its nodes */
	private static final double NODE_MARGIN = 10;
	/** Default height of a row */
	private static final double DEFAULT_ROW_HEIGHT = 40;

	/** Place and size of a graphic */
	private static final class Geometry {
		/**
		 * Snapshot of a graphic. A graphic that is not a ToolDraw gets 0 for place and size, and
		 * anything but a column gets a header of 0.
		 */
		final double x, y, width, height, header;

		Geometry(ToolGraph graph) {
			ToolDraw tg = graph instanceof ToolDraw ? (ToolDraw) graph : null;
			x = tg == null ? 0 : tg.getX();
			y = tg == null ? 0 : tg.getY();
			width = tg == null ? 0 : tg.getWidth();
			height = tg == null ? 0 : tg.getHeight();
			header = graph instanceof EToolColumn ? ((EToolColumn) graph).getHeaderHeight() : 0;
		}
	}

	/**
	 * Geometries before and after the layout, keyed by identity, that undo and redo put back.
	 */
	private final Map<ToolGraph, Geometry> _old = new IdentityHashMap<ToolGraph, Geometry>();
	private final Map<ToolGraph, Geometry> _new = new IdentityHashMap<ToolGraph, Geometry>();

	public ECmdOrganisePage(Document doc) {
		super(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		EToolInitEvt ieTool = null;
		List<EToolColumn> columns = new ArrayList<EToolColumn>();
		List<ToolGraph> graphs = new ArrayList<ToolGraph>();
		for (ToolGraph tg : _page) {
			// Only the first initiating-event graphic of the page is used.
			if (tg instanceof EToolInitEvt && ieTool == null)
				ieTool = (EToolInitEvt) tg;
			// A column is kept only when its logical is an ELogColumn, because getRank casts it
			// without checking.
			if (tg instanceof EToolColumn && _doc.getMediator().getLogical(tg) instanceof ELogColumn)
				columns.add((EToolColumn) tg);
			if (tg instanceof EToolNode || tg instanceof EToolColumn || tg instanceof EToolLink)
				graphs.add(tg);
		}
		Logical ieLog = ieTool == null ? null : _doc.getMediator().getLogical(ieTool);
		// Without an initiating event node there is no tree to lay out: nothing is recorded and
		// the command has no effect.
		if (!(ieLog instanceof ELogNode)) {
			withoutEffect = true;
			return;
		}
		// Taken before the layout changes anything. Links are recorded too, but apply only
		// recomputes them from their nodes.
		for (ToolGraph tg : graphs)
			_old.put(tg, new Geometry(tg));

		layout((ELogNode) ieLog, columns);

		for (ToolGraph tg : graphs)
			_new.put(tg, new Geometry(tg));
		_doc.setModified(true);
		refresh();
	}

	/**
	 * @param col a column
	 * @return its rank: initiating event first, barriers by their order, sequences last
	 */
	private double getRank(EToolColumn col) {
		ELogColumn log = (ELogColumn) _doc.getMediator().getLogical(col);
		// Infinite ranks put the initiating event column first and the sequence column last, with
		// the barriers sorted by their order in between.
		if (log.isInitEventColumn())
			return Double.NEGATIVE_INFINITY;
		if (log.isSequenceColumn())
			return Double.POSITIVE_INFINITY;
		return log.getOrder();
	}

	private double getRowHeight() {
		Object opt = _doc.getDocOptions().getProperty("ETree", "RowHeight");
		// Only a Long value is taken; any other type, or no value, gives 40.
		return opt instanceof Long ? ((Long) opt).doubleValue() : DEFAULT_ROW_HEIGHT;
	}

	private boolean isCentered() {
		Object opt = _doc.getDocOptions().getProperty("Display", "NodeVerticalAlignement");
		return opt instanceof Boolean && ((Boolean) opt).booleanValue();
	}

	private void layout(ELogNode ie, List<EToolColumn> columns) {
		columns.sort(Comparator.comparingDouble(this::getRank));

		// the sizes of the nodes
		List<ELogNode> nodes = new ArrayList<ELogNode>();
		// Sizes are recomputed first, because the placement below centres each node using its
		// height.
		collect(ie, nodes);
		for (ELogNode node : nodes) {
			ToolGraph tg = _doc.getMediator().getGraph(node);
			if (tg != null)
				tg.updateRessources(null);
		}

		// the columns side by side, with one header height
		double x = MARGIN;
		double header = EToolColumn.MIN_HEADER_HEIGHT;
		for (EToolColumn col : columns) {
			col.setCoord(x, MARGIN);
			col.updateRessources(null);
			x += col.getWidth();
			// The common header is the tallest header plus 4, never less than MIN_HEADER_HEIGHT.
			header = Math.max(header, col.getHeaderBounds().getHeight() + 4);
		}
		// This second pass is needed because the common height is known only once every column has
		// been measured.
		for (EToolColumn col : columns)
			col.setHeaderHeight(header);

		// the rows
		double rowHeight = getRowHeight();
		// Row positions are centres. With MARGIN 20, header 30 and rows of 40, the first centre is
		// at 70 and the second at 110.
		double top = MARGIN + header + rowHeight / 2.0;
		Map<ELogNode, Double> ys = new IdentityHashMap<ELogNode, Double>();
		int rows = placeRows(ie, 0, top, rowHeight, ys, isCentered(), false);

		// the nodes in their column
		for (ELogNode node : nodes) {
			ToolDraw tg = getDraw(node);
			Double y = ys.get(node);
			if (tg == null || y == null)
				continue;
			ToolDraw colTool = getDraw(node.getColumn());
			double nx;
			if (colTool == null) {
				nx = tg.getX();
			} else if (colTool instanceof EToolInitEvtColumn) {
				// A node is centred in the initiating event column, but never placed left of the
				// column when it is wider than the column.
				nx = colTool.getX() + Math.max(0, (colTool.getWidth() - tg.getWidth()) / 2.0);
			} else {
				nx = colTool.getX() + NODE_MARGIN;
			}
			// The row y is the centre of the node, so its top is half its height above it.
			tg.setCoord(nx, y.doubleValue() - tg.getHeight() / 2.0);
			tg.updateRessources(null);
		}

		// the branches follow their nodes
		for (ToolGraph tg : _page) {
			if (tg instanceof EToolLink)
				tg.updateRessources(null);
		}

		// the columns down to the last row, the widths adjusted to their nodes
		double bottom = top + Math.max(0, rows - 1) * rowHeight + rowHeight / 2.0 + MARGIN;
		x = MARGIN;
		for (EToolColumn col : columns) {
			col.setCoord(x, MARGIN);
			col.setHeight(bottom - MARGIN);
			col.updateRessources(null);
			// The common header is set again after updateRessources, so it is the last height
			// given to the column.
			col.setHeaderHeight(header);
			x += col.getWidth();
		}
		// the columns moved: the nodes of the following columns move with them
		for (ELogNode node : nodes) {
			ToolDraw tg = getDraw(node);
			ToolDraw colTool = getDraw(node.getColumn());
			if (tg == null || colTool == null || colTool instanceof EToolInitEvtColumn)
				continue;
			double nx = colTool.getX() + NODE_MARGIN;
			if (Math.abs(nx - tg.getX()) > 0.01) {
				tg.setCoord(nx, tg.getY());
				tg.updateRessources(null);
			}
		}
		// Links are recomputed once more, because nodes may have moved after the first update.
		for (ToolGraph tg : _page) {
			if (tg instanceof EToolLink)
				tg.updateRessources(null);
		}
	}

	/**
	 * @return the graphic of a logical, null when it has none
	 */
	private ToolDraw getDraw(Logical log) {
		ToolGraph tg = log == null ? null : _doc.getMediator().getGraph(log);
		return tg instanceof ToolDraw ? (ToolDraw) tg : null;
	}

	private static void collect(ELogNode node, List<ELogNode> nodes) {
		// Stops a node that is reached by several branches from being listed twice.
		if (nodes.contains(node))
			return;
		nodes.add(node);
		for (ELogLink branch : node.getBranches()) {
			if (branch.getDest() instanceof ELogNode)
				collect((ELogNode) branch.getDest(), nodes);
		}
	}

	/**
	 * Gives a row to each sequence (and to each collapsed branch) of the sub-tree of a node.
	 * @return the number of rows used
	 */
	private int placeRows(ELogNode node, int firstRow, double top, double rowHeight, Map<ELogNode, Double> ys,
			boolean centered, boolean collapsed) {
		// A node already placed keeps its first row and uses no new one.
		if (ys.containsKey(node))
			return 0;
		ToolGraph tg = _doc.getMediator().getGraph(node);
		boolean hidden = tg instanceof EToolNode && ((EToolNode) tg).getHidden();
		List<ELogLink> branches = node.getBranches();
		double y = top + firstRow * rowHeight;
		// A leaf takes one row. The nodes under a collapsed branch share the row where the branch
		// starts and count no row of their own.
		if (branches.isEmpty() || collapsed) {
			ys.put(node, Double.valueOf(y));
			int used = collapsed ? 0 : 1;
			for (ELogLink branch : branches) {
				if (branch.getDest() instanceof ELogNode)
					placeRows((ELogNode) branch.getDest(), firstRow, top, rowHeight, ys, centered, true);
			}
			return used;
		}
		if (hidden) {
			// the start of a collapsed branch: one row for the whole branch
			ys.put(node, Double.valueOf(y));
			for (ELogLink branch : branches) {
				if (branch.getDest() instanceof ELogNode)
					placeRows((ELogNode) branch.getDest(), firstRow, top, rowHeight, ys, centered, true);
			}
			return 1;
		}
		int used = 0;
		double first = Double.NaN;
		double last = Double.NaN;
		for (ELogLink branch : branches) {
			if (!(branch.getDest() instanceof ELogNode))
				continue;
			ELogNode child = (ELogNode) branch.getDest();
			// Each child starts below the rows used by its elder siblings. If the first child uses
			// rows 3 and 4, the next one starts at row 5.
			used += placeRows(child, firstRow + used, top, rowHeight, ys, centered, false);
			Double cy = ys.get(child);
			if (cy != null) {
				if (Double.isNaN(first))
					first = cy.doubleValue();
				last = cy.doubleValue();
			}
		}
		// A node whose branches lead to no node still takes one row.
		if (used == 0)
			used = 1;
		// With children at 70 and 150, a centred node goes to 110; otherwise it goes to 70, the
		// row of its first branch.
		double ny = Double.isNaN(first) ? y : (centered ? (first + last) / 2.0 : first);
		ys.put(node, Double.valueOf(ny));
		return used;
	}

	private void apply(Map<ToolGraph, Geometry> geometries) {
		for (Map.Entry<ToolGraph, Geometry> entry : geometries.entrySet()) {
			ToolGraph tg = entry.getKey();
			Geometry geo = entry.getValue();
			// Links are not moved here; they are recomputed from their nodes further down.
			if (tg instanceof EToolLink)
				continue;
			addClipArea(tg);
			tg.setCoord(geo.x, geo.y);
			if (tg instanceof EToolColumn) {
				((EToolColumn) tg).setWidth(geo.width);
				((EToolColumn) tg).setHeight(geo.height);
				((EToolColumn) tg).setHeaderHeight(geo.header);
			}
		}
		// Order matters: nodes first, then the links that follow them, then the columns.
		for (ToolGraph tg : geometries.keySet()) {
			if (tg instanceof ToolNode && !(tg instanceof EToolColumn))
				tg.updateRessources(null);
		}
		for (ToolGraph tg : geometries.keySet()) {
			if (tg instanceof EToolLink)
				tg.updateRessources(null);
		}
		for (Map.Entry<ToolGraph, Geometry> entry : geometries.entrySet()) {
			if (entry.getKey() instanceof EToolColumn) {
				EToolColumn col = (EToolColumn) entry.getKey();
				col.updateRessources(null);
				// The header is set again after updateRessources, as in layout.
				col.setHeaderHeight(entry.getValue().header);
			}
			// Called both before and after the change, so the old place and the new place are both
			// repainted.
			addClipArea(entry.getKey());
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo() {
		apply(_new);
	}

	@Override
	public void undo() {
		apply(_old);
	}
}
