package Petri.Res;

import Cvt.ApplFrame;
import Cvt.Res.Icon.CvtIcon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Icone d'une transition de reseau de Petri : une barre verticale pleine. La cle choisit la
 * variante : "TRANS_ICON_STANDARD" (noire), "TRANS_ICON_SIMUL" (grise : transition non tirable
 * en simulation), "TRANS_ICON_VALID" (verte : transition tirable).
 */
public class TransIcon extends CvtIcon
{
  public static final String STANDARD = "TRANS_ICON_STANDARD";
  public static final String SIMUL = "TRANS_ICON_SIMUL";
  public static final String VALID = "TRANS_ICON_VALID";

  private static final Map<String, TransIcon> __cache = new HashMap<String, TransIcon>();

  private final String _key;

  public TransIcon(String key, int w, int h)
  {
    super(w, h);
    // A null key falls back to the standard variant. Unknown keys are kept but also paint black
    // through getFillColor.
    _key = (key == null) ? STANDARD : key;
  }

  /** @return l'icone partagee de cette variante, a la taille des icones de l'application */
  public static synchronized Icon getIcon(String key)
  {
    // One shared icon per key, rebuilt when the application icon size changes: a cached 16-pixel
    // icon is replaced after a switch to 24. Synchronized because all callers share the cache map.
    int size = ApplFrame.getIconSize();
    TransIcon icon = __cache.get(key);
    if (icon == null || icon.getIconWidth() != size)
    {
      icon = new TransIcon(key, size, size);
      __cache.put(key, icon);
    }
    return icon;
  }

  public String getKey()
  {
    return _key;
  }

  /** @return la couleur de remplissage de la variante */
  protected Color getFillColor()
  {
    if (SIMUL.equals(_key))
      return Color.GRAY;
    if (VALID.equals(_key))
      return new Color(0, 170, 0);
    return Color.BLACK;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    Graphics2D g2 = (Graphics2D)g;
    Color oldColor = g2.getColor();
    Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    AntiAliasingUtility.setAA(g2, true, true);
    double w = getIconWidth();
    double h = getIconHeight();
    // The bar is 28% of the width but at least 2 wide, centered horizontally, with 8% margins at
    // the top and bottom. A width of 16 gives 4.48.
    double barW = Math.max(2, w * 0.28);
    Rectangle2D bar = new Rectangle2D.Double(x + (w - barW) / 2, y + h * 0.08, barW, h * 0.84);
    boolean enabled = c == null || c.isEnabled();
    // The variant color is the fallback passed to getColorOrDefault.
    g2.setColor(enabled ? getColorOrDefault(getFillColor()) : Color.LIGHT_GRAY);
    g2.fill(bar);
    g2.setColor(enabled ? Color.BLACK : Color.LIGHT_GRAY);
    g2.draw(bar);
    g2.setColor(oldColor);
    if (oldAA != null)
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
  }
}
