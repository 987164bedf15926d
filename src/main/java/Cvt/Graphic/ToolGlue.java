/*
 * Groups several graphs so that they select, move, draw and hit-test as one unit. The member list
 * is set through setGluedList or rebuilt from the XML "ids" attribute. initialize then stores each
 * member's offset from the glue origin, marks each member as belonging to this glue and recomputes
 * the bounds. relocalizeTools places the members back at the glue position plus their stored
 * offsets. Bounds are taken from the document's graphic manager over the members, and the
 * selection box is widened by one heat-point width.
 */
package Cvt.Graphic;

import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

public class ToolGlue extends ToolRectangleAbstract {

    public static final String ID_XML = "glue";

    /**
     * Members in display order. Index i matches _points index i only when every member returned
     * align bounds during computePosition.
     */
    protected java.util.List<ToolGraph> _tgs;

    /**
     * Offsets of each member's align-bounds corner from the glue origin, filled by
     * computePosition.
     */
    protected java.util.List<Point2D> _points;

    @SuppressWarnings("unchecked")
    public Object clone() {
        ToolGlue clone = new ToolGlue();
        clone.copy(this);

        return clone;
    }

    /**
     * Selection spreads to every member, so the whole group highlights together.
     */
    public void setSelected(boolean select) {
        super.setSelected(select);
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            tg.setSelected(select);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list change the glue.
     */
    public void setGluedList(List<ToolGraph> tgs, boolean updateRessource) {
        _tgs = tgs;
        if (updateRessource) {
            updateRessources(null);
        }
    }

    /**
     * Replaces a member at its own index, so the stored offset stays with the new node; the
     * original is asserted to be a member.
     */
    public void switchToolGraph(ToolNode original, ToolNode neww) {
        int oldIdx = _tgs.indexOf(original);
        assert oldIdx != -1;
        _tgs.set(oldIdx, neww);
    }

    public List<ToolGraph> getGluedList() {
        return _tgs;
    }

    /**
     * Example: with the glue at (100, 50), delta 0 and a member's bounds at (130, 70), the stored
     * offset is (30, 20).
     */
    public void computePosition(int delta) {
        _points = new ArrayList<Point2D>();
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            Rectangle2D bounds = tg.getAlignBounds();
            if (bounds != null) {
                _points.add(new Point2D.Double(bounds.getX()
                        - (_x + delta), bounds.getY() - (_y + delta)));
            }
        }
    }

    /**
     * A graph that is not a member gets (0, 0) rather than an error.
     */
    private Point2D getSupposedCoord(ToolGraph conn) {
        Point2D pt = new Point2D.Double();
        int idx = _tgs.indexOf(conn);
        if (idx == -1) {
            return pt;
        }
        Point2D relativCoord = _points.get(idx);
        pt.setLocation(getX() + relativCoord.getX(), getY()
                + relativCoord.getY());
        return pt;
    }

    /**
     * Moves each member to the glue position plus its stored offset and refreshes it.
     */
    public void relocalizeTools() {
        // ToolDraw graphs are placed first, the others afterwards
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph toolGraph = it.next();
            if (!(toolGraph instanceof ToolDraw)) {
                continue;
            }

            Point2D supposedCoord = getSupposedCoord(toolGraph);
            toolGraph.setCoord(supposedCoord);
            toolGraph.updateRessources(null);
        }

        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph toolGraph = it.next();
            if (toolGraph instanceof ToolDraw) {
                continue;
            }

            Point2D supposedCoord = getSupposedCoord(toolGraph);
            toolGraph.setCoord(supposedCoord);
            toolGraph.updateRessources(null);
        }

        // The glue bounds are derived from its members, so they are refreshed only after every
        // member has moved.
        this.updateRessources(null);
    }

    protected boolean displayReticule() {
        return true;
    }

    public boolean isPropertiesModificable() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
        VerifyOptions(g);

        boolean oldSelBounds = drawingInfo.isDrawSelectionBounds();
        drawingInfo.setDrawSelectionBounds(false);
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            if (tg.getParentPage().contains(tg)) {
                tg.doDraw(g, drawingInfo);
            }
        }
        drawingInfo.setDrawSelectionBounds(oldSelBounds);
    }

    /**
     * A glue nested inside another glue moves only when forced, so the outer glue drives it.
     * Members are always forced, since they are themselves glued.
     */
    public void translate(double dx, double dy, boolean force) {
        if (isInGlue() && !force) {
            return;
        }
        for (int i = 0; i < _tgs.size(); i++) {
            ToolGraph tg = _tgs.get(i);
            tg.translate(dx, dy, true);
        }
        super.translate(dx, dy, force);
    }

    /**
     * Forces the move so that the glue origin lands exactly on coord.
     */
    public void translateTo(Point2D coord) {
        translate(coord.getX() - getX(), coord.getY() - getY(), true);
    }

    /**
     * Members are refreshed first because both boxes are computed from them. Example: member
     * selection bounds (10, 10, 100, 50) with a heat-point width of 6 give a glue selection box of
     * (7, 7, 106, 56).
     */
    public void updateRessources(Graphics2D g) {
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            it.next().updateRessources(g);
        }

        Rectangle2D rect = getParentDoc().getGraphicManager().getAlignBounds(_tgs);
        m_alignBounds.setRect(rect);

        Rectangle2D rect2 = getParentDoc().getGraphicManager().getSelectedBounds(_tgs);
        _boundsSelect.setRect(rect2.getX() - getWidthHeatPoint() / 2, rect2
                .getY()
                - getWidthHeatPoint() / 2, rect2.getWidth()
                + getWidthHeatPoint(), rect2.getHeight()
                + getWidthHeatPoint());

        refreshHeatPoint();
    }

    /**
     * A point hits the glue only inside a member, not in the empty space between members.
     */
    public boolean insideAlignBounds(double x, double y) {
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            if (tg.insideAlignBounds(x, y))
                return true;
        }
        return false;
    }

    public boolean isResizable() {
        return false;
    }

    /**
     * Link members are left out, and a space follows each remaining name, including the last one.
     */
    public String getDisplayedName() {
        StringBuffer sb = new StringBuffer();
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            if (tg.isLink())
                continue;
            sb.append(tg.getDisplayedName());
            sb.append(" ");
        }
        return sb.toString();
    }

    public String getToolTip(MouseEvent e) {
        return getDisplayedName();
    }

    /**
     * Follows the chain of enclosing glues up to the outermost one.
     */
    public ToolGlue getTopGlue() {
        if (getGlue() == null) {
            return this;
        }
        return getGlue().getTopGlue();
    }

    /**
     * Clears the membership mark on each member and leaves the list itself unchanged.
     */
    public void detachGraphs() {
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            it.next().setInGlue(null);
        }
    }

    public void attachGraphs() {
        for (Iterator<ToolGraph> it = _tgs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            tg.setInGlue(this);
        }
        this.updateRessources(null);
    }

    /**
     * "ids" holds comma-separated creation indexes that are looked up in the helper's graphics
     * map, so the members must already be loaded. Unknown ids are dropped, and bounds are left to
     * initialize.
     */
    @SuppressWarnings("unchecked")
    public void readExternalXML(Map attMap, XMLHelperReader helper)
            throws SAXParseException {
        super.readExternalXML(attMap, helper);

        String ids = helper.getAttribut(attMap, "ids");
        StringTokenizer st = new StringTokenizer(ids, ",");

        ArrayList<ToolGraph> tgsTmp = new ArrayList<ToolGraph>();
        while (st.hasMoreElements()) {
            String id = st.nextToken();
            ToolGraph tg = helper.getGraphicsMap().get(
                    new Long(id));

            assert tg != null;
            if (tg != null) {
                tgsTmp.add(tg);
            }
        }
        setGluedList(tgsTmp, false);
    }

    public String getXMLType() {
        return ID_XML;
    }

    /**
     * Writes member creation indexes separated by commas, the form readExternalXML parses.
     */
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);

        out.write(" ids=\"");
        for (int i = 0; i < _tgs.size(); i++) {
            out.write(String.valueOf(_tgs.get(i)
                    .getCreateIdx()));
            if (i < _tgs.size() - 1) out.append(",");
        }
        out.write("\"");
    }

    /**
     * Without a parent the glue stops after the base setup; otherwise it takes offsets from the
     * current origin and attaches its members.
     */
    public void initialize() {
        super.initialize();
        if (getParent() == null) {
            return;
        }

        computePosition(0);
        attachGraphs();
        updateRessources(null);
    }

    public static final String OPTION_KEY_RECT = "Rectangle";

    /**
     * Left empty because the glue reports that its properties cannot be modified.
     */
    public void setProperties() {
    }

    public String getOptionKey() {
        return OPTION_KEY_RECT;
    }

}
