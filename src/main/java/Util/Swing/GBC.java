package Util.Swing;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints with chained setters, so a cell is described on one line:
 * <code>panel.add(comp, new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));</code>
 * <p>
 * The constants (WEST, HORIZONTAL, ...) are those of GridBagConstraints.
 * <p>
 * Unlike GridBagConstraints, a cell takes its share of the extra space by default: weight 100, 100 and
 * fill BOTH; the callers set <code>setWeight(0, 0)</code> or <code>setFill(GBC.NONE)</code> where it must not.
 */
public class GBC extends GridBagConstraints {

    private static final long serialVersionUID = 1L;

    /**
     * One cell at (gridx, gridy), weight 100, 100, fill BOTH.
     *
     * @param gridx column
     * @param gridy row
     */
    public GBC(int gridx, int gridy) {
        this.gridx = gridx;
        this.gridy = gridy;
        // The defaults differ from GridBagConstraints, which has weight 0 and fill NONE: here a
        // cell takes extra space unless the caller says otherwise.
        this.weightx = 100;
        this.weighty = 100;
        this.fill = BOTH;
    }

    /**
     * A block of cells starting at (gridx, gridy), weight 100, 100, fill BOTH.
     *
     * @param gridx column
     * @param gridy row
     * @param gridwidth number of columns taken
     * @param gridheight number of rows taken
     */
    public GBC(int gridx, int gridy, int gridwidth, int gridheight) {
        // Without this constructor, width and height keep the GridBagConstraints value of 1.
        this(gridx, gridy);
        this.gridwidth = gridwidth;
        this.gridheight = gridheight;
    }

    /**
     * @param anchor where the component sits in its cell (GBC.WEST, GBC.NORTHEAST, ...)
     * @return this
     */
    public GBC setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * @param fill how the component fills its cell (GBC.NONE, HORIZONTAL, VERTICAL, BOTH)
     * @return this
     */
    public GBC setFill(int fill) {
        this.fill = fill;
        return this;
    }

    /**
     * @param weightx share of the extra width
     * @param weighty share of the extra height
     * @return this
     */
    public GBC setWeight(double weightx, double weighty) {
        this.weightx = weightx;
        this.weighty = weighty;
        return this;
    }

    /**
     * Same space on the four sides.
     *
     * @param distance space in pixels
     * @return this
     */
    public GBC setInsets(int distance) {
        // Replaces the Insets object instead of changing it, so a value already given to a
        // component is not altered.
        this.insets = new Insets(distance, distance, distance, distance);
        return this;
    }

    /**
     * @return this
     */
    public GBC setInsets(int top, int left, int bottom, int right) {
        this.insets = new Insets(top, left, bottom, right);
        return this;
    }

    /**
     * Moves the cell to another column; the same constraint object may then be reused for the
     * next component, as GridBagLayout copies the constraints when a component is added.
     *
     * @param gridx column
     * @return this
     */
    public GBC setGridX(int gridx) {
        // Only the column changes; row, span, weights, fill, anchor and insets stay for the next
        // component.
        this.gridx = gridx;
        return this;
    }
}
