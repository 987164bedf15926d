/*
 * Draws an icon of a frame holding a four-step staircase curve. The frame is filled with the
 * background colour and outlined in dark grey. The steps span the middle 80% of the frame's width
 * and are drawn in the icon colour, or blue by default. Everything is greyed when the component is
 * disabled, and colour, stroke and antialiasing are restored afterwards.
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
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Icone des tableaux de profils : un cadre contenant une courbe en escalier (valeur en fonction
 * du temps).
 */
public class ProfilsIcon extends CvtIcon
{
  public ProfilsIcon(int w, int h)
  {
    super(w, h);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    Graphics2D g2 = (Graphics2D)g;
    Color oldColor = g2.getColor();
    Stroke oldStroke = g2.getStroke();
    Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    AntiAliasingUtility.setAA(g2, true, true);
    boolean enabled = c == null || c.isEnabled();
    double w = getIconWidth();
    double h = getIconHeight();
    // The frame is inset 8% on each side. A 20x20 icon gives a frame at (1.6, 1.6) with sides of
    // 16.8.
    Rectangle2D frame = new Rectangle2D.Double(x + w * 0.08, y + h * 0.08, w * 0.84, h * 0.84);
    g2.setColor(enabled ? getBackgroundColorOrDefault(Color.WHITE) : new Color(235, 235, 235));
    g2.fill(frame);
    g2.setColor(enabled ? Color.DARK_GRAY : Color.LIGHT_GRAY);
    g2.setStroke(new BasicStroke(1f));
    g2.draw(frame);
    GeneralPath step = new GeneralPath();
    double x0 = frame.getX() + frame.getWidth() * 0.1;
    double x1 = frame.getX() + frame.getWidth() * 0.9;
    // Four levels share the span equally, so each step is a quarter of 80% of the frame width.
    double dx = (x1 - x0) / 4;
    // Each level is a fraction of the frame height measured from the top, so a larger value is
    // drawn lower.
    double[] levels = { 0.7, 0.35, 0.55, 0.2 };
    step.moveTo(x0, frame.getY() + frame.getHeight() * levels[0]);
    for (int i = 0; i < levels.length; i++)
    {
      double yy = frame.getY() + frame.getHeight() * levels[i];
      // Each step after the first starts with a vertical segment from the previous level. The path
      // runs (x0, 0.7) to (x0+dx, 0.7), then (x0+dx, 0.35) to (x0+2dx, 0.35), and so on.
      if (i > 0)
        step.lineTo(x0 + dx * i, yy);
      step.lineTo(x0 + dx * (i + 1), yy);
    }
    g2.setColor(enabled ? getColorOrDefault(new Color(0, 90, 200)) : Color.LIGHT_GRAY);
    // The curve stroke is w/14 but never under 1.2. A 20-wide icon gives about 1.43.
    g2.setStroke(new BasicStroke((float)Math.max(1.2, w / 14)));
    g2.draw(step);
    g2.setStroke(oldStroke);
    g2.setColor(oldColor);
    if (oldAA != null)
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
  }
}
