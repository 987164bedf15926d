package Risk.Res;

import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of a state of a risk model: a rectangle with a bar along its top, the place of the name of
 * the state, as the state is drawn on the page.
 */
public class DToolStateIcon extends ToolIcon {

    /** Background of the rectangle of a state (default of the "RiskState/RectPaintCfg" option) */
    public static final Color DSTATE_BACKGROUND_COLOR = new Color(0xFF, 0xF2, 0xCC);

    /** Background of the CCE description of a state ("RiskState/RectRmk2PaintCfg" option) */
    public static final Color DSTATE_CCA_DESC_BACKGROUND_COLOR = new Color(0xE6, 0xF0, 0xFF);

    /** Natural size of the drawing on the page */
    private static final Dimension PREFERED_SIZE = new Dimension(45, 30);

    /**
     * Icon of the application icon size; {@link #configure(IconConfiguration)} fits it to a use.
     */
    public DToolStateIcon() {
        super();
    }

    /**
     * @param w width of the icon
     * @param h height of the icon
     */
    public DToolStateIcon(double w, double h) {
        super(w, h);
    }

    @Override
    public Dimension getPreferedSize() {
        return new Dimension(PREFERED_SIZE);
    }

    @Override
    public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Rectangle2D r = getDrawBounds(x, y);
            Color back = DSTATE_BACKGROUND_COLOR;
            Color border = Color.BLACK;
            if (cfg != null && cfg != ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION) {
                if (cfg.getBackgroundColor() != null) {
                    back = cfg.getBackgroundColor();
                }
                if (cfg.getBorderColor() != null) {
                    border = cfg.getBorderColor();
                }
            }
            g2.setColor(back);
            g2.fill(r);
            g2.setColor(border);
            g2.setStroke(new BasicStroke(1f));
            g2.draw(r);
            // the name bar: a line a third of the height below the top
            double yBar = r.getY() + r.getHeight() / 3.0;
            g2.draw(new Line2D.Double(r.getX(), yBar, r.getMaxX(), yBar));
        } finally {
            g2.dispose();
        }
    }
}
