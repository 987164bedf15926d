/*
 * Draws a circle scaled to the icon, filled with the background colour and outlined, with an
 * optional filled dot at the centre. The icon is greyed when the component is disabled. Colour,
 * stroke and antialiasing hint are saved and then restored, so the caller's Graphics is left as it
 * was found.
 */
package Petri.Res;

import Cvt.Res.Icon.CvtIcon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Icone d'une place de reseau de Petri : un cercle, avec un jeton au centre si demande.
 */
public class PlaceIcon extends CvtIcon
{
  private final boolean _withJeton;

  public PlaceIcon(boolean withJeton, int w, int h)
  {
    super(w, h);
    _withJeton = withJeton;
  }

  public boolean isWithJeton()
  {
    return _withJeton;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    Graphics2D g2 = (Graphics2D)g;
    Color oldColor = g2.getColor();
    Stroke oldStroke = g2.getStroke();
    Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    AntiAliasingUtility.setAA(g2, true, true);
    // A null component counts as enabled.
    boolean enabled = c == null || c.isEnabled();
    double w = getIconWidth();
    double h = getIconHeight();
    // The diameter is 84% of the smaller side. For 20x20 that gives 16.8, centred with a 1.6
    // margin on each side.
    double d = Math.min(w, h) * 0.84;
    Ellipse2D circle = new Ellipse2D.Double(x + (w - d) / 2, y + (h - d) / 2, d, d);
    g2.setColor(enabled ? getBackgroundColorOrDefault(Color.WHITE) : new Color(235, 235, 235));
    g2.fill(circle);
    g2.setColor(enabled ? getColorOrDefault(Color.BLACK) : Color.LIGHT_GRAY);
    // The stroke is d/14 but never under 1, so d = 16.8 gives about 1.2.
    g2.setStroke(new BasicStroke((float)Math.max(1, d / 14)));
    g2.draw(circle);
    if (_withJeton)
    {
      // The dot is 30% of the circle's diameter. It uses the outline colour, since that colour is
      // still set.
      double j = d * 0.3;
      g2.fill(new Ellipse2D.Double(x + (w - j) / 2, y + (h - j) / 2, j, j));
    }
    g2.setStroke(oldStroke);
    g2.setColor(oldColor);
    // The hint is restored only if one was set before; a null earlier hint leaves antialiasing as
    // set here.
    if (oldAA != null)
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
  }
}
