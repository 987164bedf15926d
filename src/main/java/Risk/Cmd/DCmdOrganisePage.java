package Risk.Cmd;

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
 * Automatic layout of a page of a risk model: the scenarios go from left to right. The states and
 * barriers are placed in columns by their rank in the graph (a node without predecessor in the
 * first column, each node one column after the farthest of its predecessors) and, in a column,
 * from top to bottom by the mean height of their predecessors.
 * <p>
 * With the selection only, the selected nodes are laid out from the top left corner of their
 * current bounds, the other graphics do not move.
 */
public class DCmdOrganisePage extends Command {

    /** Margin of the page */
    private static final double MARGIN = 40;
    /** Horizontal space between two columns */
    private static final double H_GAP = 60;
    /** Vertical space between two nodes of a column */
    private static final double V_GAP = 40;

    private final boolean _onlySelection;
    /**
     * Nodes are keyed by identity, not by equals.
     */
    private final Map<ToolNode, Point2D> _oldCoords = new IdentityHashMap<ToolNode, Point2D>();
    private final Map<ToolNode, Point2D> _newCoords = new IdentityHashMap<ToolNode, Point2D>();

    /**
     * Lays out the whole current page.
     */
    public DCmdOrganisePage(Document doc) {
        this(doc, false);
    }

    /**
     * @param doc the document
     * @param onlySelection true to lay out the selected nodes of the page only
     */
    public DCmdOrganisePage(Document doc, boolean onlySelection) {
        super(doc);
        _onlySelection = onlySelection;
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    /**
     * @return the nodes laid out: the nodes of the page (or the selected ones), without the links,
     *         the glued and anchored graphics
     */
    protected List<ToolNode> getNodes() {
        List<ToolNode> nodes = new ArrayList<ToolNode>();
        if (_page == null) {
            return nodes;
        }
        for (ToolGraph tg : _page) {
            // A link may also be a ToolNode; it is excluded, like glued and anchored graphics.
            if (!(tg instanceof ToolNode) || tg instanceof ToolLink || tg.isInGlue() || tg.isAnchor()) {
                continue;
            }
            if (_onlySelection && !tg.isSelected()) {
                continue;
            }
            // only the nodes of the model (the ones with a logical)
            if (_doc.getMediator().getLogical(tg) == null) {
                continue;
            }
            nodes.add((ToolNode) tg);
        }
        return nodes;
    }

    /**
     * Identity test on a list: linear, so ranking costs grow with the square of the node count.
     */
    private static boolean contains(List<ToolNode> nodes, ToolNode n) {
        for (ToolNode node : nodes) {
            if (node == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rank is the longest path from a node with no predecessor among the laid-out nodes;
     * predecessors outside them are ignored. With A->C, C->B and A->B: A 0, C 1, B 2.
     */
    private int rank(ToolNode n, List<ToolNode> nodes, Map<ToolNode, Integer> ranks, Map<ToolNode, Boolean> inProgress) {
        Integer known = ranks.get(n);
        if (known != null) {
            return known.intValue();
        }
        // a node met again while its predecessors are walked closes a loop: the loop is cut here
        if (inProgress.containsKey(n)) {
            // -1 makes the looping edge add 0 through "+ 1". For A<->B entered at A: B gets 0 and
            // A gets 1.
            return -1;
        }
        inProgress.put(n, Boolean.TRUE);
        int r = 0;
        for (ToolNode prev : n.getPrevs()) {
            if (contains(nodes, prev)) {
                r = Math.max(r, rank(prev, nodes, ranks, inProgress) + 1);
            }
        }
        inProgress.remove(n);
        // Memoised, so each node is ranked once whatever the order of the outer loop.
        ranks.put(n, Integer.valueOf(r));
        return r;
    }

    @Override
    public void firstdo() {
        List<ToolNode> nodes = getNodes();
        if (nodes.isEmpty()) {
            withoutEffect = true;
            return;
        }
        double x0 = MARGIN;
        double y0 = MARGIN;
        if (_onlySelection) {
            Rectangle2D bounds = null;
            for (ToolNode n : nodes) {
                Rectangle2D b = n.getAlignBounds();
                if (bounds == null) {
                    // A copy of the first bounds, so the union never writes into a node's own
                    // rectangle.
                    bounds = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
                } else {
                    Rectangle2D.union(bounds, b, bounds);
                }
            }
            // The origin never goes inside the page margin, even when the selection does.
            x0 = Math.max(MARGIN, bounds.getX());
            y0 = Math.max(MARGIN, bounds.getY());
        }
        Map<ToolNode, Integer> ranks = new IdentityHashMap<ToolNode, Integer>();
        Map<ToolNode, Boolean> inProgress = new IdentityHashMap<ToolNode, Boolean>();
        int maxRank = 0;
        for (ToolNode n : nodes) {
            maxRank = Math.max(maxRank, rank(n, nodes, ranks, inProgress));
        }
        List<List<ToolNode>> columns = new ArrayList<List<ToolNode>>();
        for (int i = 0; i <= maxRank; i++) {
            columns.add(new ArrayList<ToolNode>());
        }
        for (ToolNode n : nodes) {
            columns.get(Math.max(0, ranks.get(n).intValue())).add(n);
            // Old coordinates are recorded before anything moves; undo goes back to them.
            _oldCoords.put(n, new Point2D.Double(n.getX(), n.getY()));
        }

        double x = x0;
        final Map<ToolNode, Double> centers = new HashMap<ToolNode, Double>();
        for (List<ToolNode> column : columns) {
            if (column.isEmpty()) {
                continue;
            }
            final Map<ToolNode, Double> keys = new IdentityHashMap<ToolNode, Double>();
            for (ToolNode n : column) {
                double sum = 0;
                int count = 0;
                for (ToolNode prev : n.getPrevs()) {
                    // Centers are filled column by column, so only predecessors in earlier columns
                    // count. A node with none of them is keyed by its current center, which keeps
                    // its present vertical order.
                    Double c = centers.get(prev);
                    if (c != null) {
                        sum += c.doubleValue();
                        count++;
                    }
                }
                keys.put(n, count > 0 ? sum / count : n.getAlignBounds().getCenterY());
            }
            // List.sort is stable: nodes with equal keys keep their page order.
            column.sort(Comparator.comparingDouble(n -> keys.get(n).doubleValue()));

            double y = y0;
            double colWidth = 0;
            for (ToolNode n : column) {
                Rectangle2D align = n.getAlignBounds();
                Rectangle2D bounds = n.getBounds(true);
                // the text and decorations above the shape (a CCE description) keep their place
                double above = Math.max(0, align.getY() - bounds.getY());
                // Offset from the alignment box to the coordinate, so the box itself lands at (x,
                // y + above).
                double ox = n.getX() - align.getX();
                double oy = n.getY() - align.getY();
                Point2D pt = new Point2D.Double(x + ox, y + above + oy);
                _newCoords.put(n, pt);
                centers.put(n, Double.valueOf(y + above + align.getHeight() / 2.0));
                // Example: above 10, shape height 50, bounds height 80 give max(50, 70) = 70, so y
                // advances by 10 + 70 + 40 = 120.
                y += above + Math.max(align.getHeight(), bounds.getHeight() - above) + V_GAP;
                // The column is as wide as its widest node, shape or full bounds.
                colWidth = Math.max(colWidth, Math.max(align.getWidth(), bounds.getWidth()));
            }
            x += colWidth + H_GAP;
        }
        // The first do moves the nodes the same way redo does.
        apply(_newCoords);
    }

    private void apply(Map<ToolNode, Point2D> coords) {
        for (Map.Entry<ToolNode, Point2D> entry : coords.entrySet()) {
            ToolNode n = entry.getKey();
            // The area is added before and after the move, so both the old and the new place are
            // repainted.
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
