/*
 * Lays out and paints a group as a vertical stack of ComponentDrawer instances, one per true son
 * of the SComponentGroup: the first son at the top with the primary height, and each later son
 * below it with the secondary height, shifted 4 to the right and linked to the first by thin
 * lines. The calls must come in order: setBDDVAriable or updateStructure sizes the drawers and the
 * height, updateRessources places them from getY() down, and draw paints them. A group with a
 * BooleanReference is disabled and never hands the selection to a son.
 */
package SIL.Draw;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SComponentGroup;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Draws a group of actuators of a chanel of actuators: the main actuator at the top, then its
 * secondary actuators (the elements that drive it: solenoid valves, relays...) under it, each
 * linked to the main one. A group defined by a reference is drawn disabled and is selected as a
 * whole.
 */
public class GroupDrawer extends DefaultBDDVariableDrawer {

    /** Width of a group. */
    private static final double GROUP_WIDTH = 40;
    /** Height of the main actuator. */
    private static final double PRIM_HEIGHT = ComponentDrawer.DEFAULT_PRIM_ACTU_ICON_HEIGHT;
    /** Height of a secondary actuator. */
    private static final double SEC_HEIGHT = ComponentDrawer.DEFAULT_SEC_ACTU_ICON_HEIGHT;
    /** Space between two components. */
    private static final double SPACE = 3;

    private SComponentGroup _group;
    /**
     * Son drawers, indexed like the true sons; the list only grows, so after a group loses sons
     * the surplus drawers stay bound to null, and every loop is bounded by both getSonsCount() and
     * the list size.
     */
    private final List<ComponentDrawer> _compDrawers = new ArrayList<ComponentDrawer>();

    public GroupDrawer() {
        setWidth(GROUP_WIDTH);
        setHeight(PRIM_HEIGHT);
    }

    @Override
    public void setBDDVAriable(SBDDVariable var) {
        // The test is by identity, so binding the same group again skips the rebuild; a non-null
        // value that is not an SComponentGroup throws ClassCastException at the cast.
        if (var != _group) {
            _group = (SComponentGroup) var;
            updateStructure();
        }
    }

    @Override
    public SBDDVariable getSBDDVariable() {
        return _group;
    }

    private int getSonsCount() {
        return (_group == null) ? 0 : _group.getTrueSonsCount();
    }

    @Override
    public void updateStructure() {
        // Calls the parent implementation directly, so only this drawer is reset; the son drawers
        // get their state from the override at the end, once they are bound.
        super.setEnable(true, true);
        int nbSons = getSonsCount();
        // Adds drawers only for sons beyond the current list size; the existing drawers are reused
        // and rebound.
        for (int i = _compDrawers.size(); i < nbSons; i++) {
            _compDrawers.add(new ComponentDrawer(9, java.awt.Font.BOLD));
        }
        double height = 0;
        for (int i = 0; i < _compDrawers.size(); i++) {
            ComponentDrawer drawer = _compDrawers.get(i);
            // Surplus drawers are bound to null and are not sized, so they add nothing to the
            // height.
            LogSILBDDVariable son = (i < nbSons) ? _group.getTrueSonAt(i) : null;
            drawer.setBDDVAriable(son);
            drawer.updateStructure();
            if (son != null) {
                double h = (i == 0) ? PRIM_HEIGHT : SEC_HEIGHT;
                drawer.setWidth(GROUP_WIDTH / 2);
                drawer.setHeight(h);
                // No SPACE comes before the first son: one primary and two secondaries give
                // PRIM_HEIGHT + 2 * (SEC_HEIGHT + 3).
                height += h + ((i == 0) ? 0 : SPACE);
            }
        }
        // An empty or unbound group still takes the height of one primary icon.
        setHeight(Math.max(PRIM_HEIGHT, height));
        if (_group != null) {
            BooleanReference ref = BooleanReferenceUtils.getBooleanReference(_group);
            setEnable(ref == null, false);
        }
    }

    @Override
    public void updateRessources(Graphics2D g) {
        super.updateRessources(g);
        int nbSons = getSonsCount();
        double y = getY();
        for (int i = 0; i < nbSons && i < _compDrawers.size(); i++) {
            ComponentDrawer drawer = _compDrawers.get(i);
            // the secondary actuators are shifted to the right of the main one
            double x = (i == 0) ? getX() : getX() + 4;
            drawer.setX(x);
            drawer.setY(y);
            drawer.updateRessources(g);
            // Adds one SPACE after each son, which matches the SPACE counted in updateStructure
            // for each son after the first.
            y += drawer.getHeight() + SPACE;
        }
    }

    @Override
    public void draw(Component comp, Graphics2D g) {
        if (_group == null) {
            return;
        }
        int nbSons = getSonsCount();
        ComponentDrawer main = null;
        for (int i = 0; i < nbSons && i < _compDrawers.size(); i++) {
            ComponentDrawer drawer = _compDrawers.get(i);
            drawer.draw(comp, g);
            if (i == 0) {
                main = drawer;
            } else if (main != null) {
                // link from the main actuator down to the secondary one
                double lx = main.getX() + 2;
                // The link runs down from the bottom of the first son, 2 points right of its left
                // edge, to the middle of this son, then right to this son's left edge; with the
                // 4-point shift, that horizontal stroke is 2 points long.
                drawThinLine(g, new Line2D.Double(lx, main.getMaxY(), lx, drawer.getCenterY()));
                drawThinLine(g, new Line2D.Double(lx, drawer.getCenterY(), drawer.getX(), drawer.getCenterY()));
            }
        }
        if (!isGhost() && isSelected()) {
            // The selection frame sits 2 points outside the group on every side.
            drawDashedRectangle(g, new Rectangle2D.Double(getX() - 2, getY() - 2, getWidth() + 4, getHeight() + 4));
        }
    }

    @Override
    public void setGhost(boolean ghost) {
        super.setGhost(ghost);
        for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
            _compDrawers.get(i).setGhost(ghost);
        }
    }

    @Override
    public void setEnable(boolean enable, boolean force) {
        super.setEnable(enable, force);
        for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
            _compDrawers.get(i).setEnable(enable, force);
        }
    }

    @Override
    public boolean contains(SBDDVariable var) {
        if (_group == null) {
            return false;
        }
        if (_group == var) {
            return true;
        }
        for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
            if (_compDrawers.get(i).contains(var)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BDDVariableDrawer getDrawer(SBDDVariable var) {
        if (_group == null) {
            return null;
        }
        if (_group == var) {
            return this;
        }
        for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
            BDDVariableDrawer drawer = _compDrawers.get(i).getDrawer(var);
            if (drawer != null) {
                return drawer;
            }
        }
        return null;
    }

    @Override
    public BDDVariableDrawer getDrawer(double x, double y, boolean alloweDesabled) {
        // Returns the innermost son drawer under the point, and falls back to the group itself
        // when no son drawer claims the point.
        if (_group == null || !enableActions(alloweDesabled) || !contains(x, y)) {
            return null;
        }
        for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
            BDDVariableDrawer drawer = _compDrawers.get(i).getDrawer(x, y, alloweDesabled);
            if (drawer != null) {
                return drawer;
            }
        }
        return this;
    }

    @Override
    public BDDVariableDrawer getSelection(double x, double y) {
        if (_group == null || !contains(x, y)) {
            return null;
        }
        // a group defined by a reference is selected as a whole
        if (BooleanReferenceUtils.getBooleanReference(_group) == null) {
            // A son drawer under the point wins; when none claims it, the whole group is returned.
            for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
                BDDVariableDrawer drawer = _compDrawers.get(i).getSelection(x, y);
                if (drawer != null) {
                    return drawer;
                }
            }
        }
        return this;
    }

    @Override
    public Collection<? extends BDDVariableDrawer> getChildren() {
        // Builds a new list on each call, holding only the drawers bound to current sons, in son
        // order.
        List<BDDVariableDrawer> children = new ArrayList<BDDVariableDrawer>();
        for (int i = 0; i < getSonsCount() && i < _compDrawers.size(); i++) {
            children.add(_compDrawers.get(i));
        }
        return children;
    }

    @Override
    public String toString() {
        // Gives "null" when no group is bound.
        return String.valueOf(_group);
    }
}
