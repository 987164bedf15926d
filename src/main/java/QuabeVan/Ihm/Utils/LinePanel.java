package QuabeVan.Ihm.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A thin separator of the launcher: a one pixel line, drawn in the middle of the panel, on the
 * background given. The line is horizontal or vertical; the panel is as thin as the line (plus a
 * pixel each side) and the layout stretches it along the line.
 */
public class LinePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Thickness of the panel across the line. */
    private static final int THICKNESS = 3;

    private final Color _lineColor;
    private final boolean _horizontal;

    /**
     * @param lineColor the color of the line
     * @param background the background of the panel
     * @param horizontal true for a horizontal line, false for a vertical line
     */
    public LinePanel(Color lineColor, Color background, boolean horizontal) {
        // The null layout is used because the panel has no children; it only paints its line.
        super(null);
        _lineColor = lineColor == null ? Color.LIGHT_GRAY : lineColor;
        _horizontal = horizontal;
        // The panel is opaque only when a background is given. With a null background the parent
        // shows through.
        setOpaque(background != null);
        if (background != null) {
            setBackground(background);
        }
        // The panel is one pixel long along the line, and the layout's fill stretches it. Across
        // the line it is THICKNESS, 3, which gives the line a pixel on each side.
        Dimension size = horizontal ? new Dimension(1, THICKNESS) : new Dimension(THICKNESS, 1);
        setMinimumSize(size);
        setPreferredSize(size);
    }

    /**
     * @return true for a horizontal line
     */
    public boolean isHorizontal() {
        return _horizontal;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(_lineColor);
        int w = getWidth();
        int h = getHeight();
        if (_horizontal) {
            // With a height of 3, y is 1, the middle row.
            int y = h / 2;
            // The line runs to w - 1, the last pixel inside the panel.
            g.drawLine(0, y, w - 1, y);
        } else {
            int x = w / 2;
            g.drawLine(x, 0, x, h - 1);
        }
    }
}
