/*
 * Legend panel for transition colours during interactive simulation, with five rows, each a
 * coloured bar icon and a translated label. KEYS and COLORS are parallel arrays read with the same
 * index: the constructor builds one label per entry, and refreshUI resets the texts from KEYS.
 * Because the texts are set only by refreshUI, a language change updates them without rebuilding
 * the panel. getTransIcon gives the standard transition icon for use in titles.
 */
package Petri12.Box;

import Petri.Doc.PSimulator;
import Petri.Res.TransIcon;

import Petri12.Res.ResPetri12;

import Util.LanguageChangeListener;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Legende des couleurs des transitions pendant la simulation interactive : transition non
 * tirable, tirable (stochastique), deterministe, equiprobable, deterministe bloquee.
 */
@SuppressWarnings("serial")
public class QPanelLegendTrans extends CvtJPanel implements LanguageChangeListener
{
  /**
   * Must keep the same length and order as COLORS. _labels is sized from KEYS, so a shorter COLORS
   * array would fail with an index error in the constructor.
   */
  private static final String[] KEYS = { "SIMUL_LEGEND_NOT_VALID", "SIMUL_LEGEND_STOCHASTICS", "SIMUL_LEGEND_DETERMINIST",
      "SIMUL_LEGEND_EQUIPROBABILITY", "SIMUL_LEGEND_DETERMINIST_LOCK" };

  /**
   * Gray marks a transition that cannot fire. The other four colours are the simulator's own, so
   * the legend matches the drawing.
   */
  private static final Color[] COLORS = { Color.GRAY, PSimulator.__COLOR_TRANS_VALID_STOCHASTICS, PSimulator.__COLOR_TRANS_VALID_DETERMINIST,
      PSimulator.__COLOR_TRANS_VALID_EQUIPROBABILITY, PSimulator.__COLOR_TRANS_VALID_DETERMINIST_LOCK };

  private final JLabel[] _labels = new JLabel[KEYS.length];

  public QPanelLegendTrans()
  {
    super();
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    for (int i = 0; i < KEYS.length; i++)
    {
      _labels[i] = new JLabel(new ColorBarIcon(COLORS[i]));
      // One row per entry: column 0, row i, left-aligned.
      add(_labels[i], new GBC(0, i).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    }
    // Texts are set after the labels exist, through the same path a language change uses.
    refreshUI();
  }

  @Override
  public void refreshUI()
  {
    for (int i = 0; i < KEYS.length; i++)
      _labels[i].setText(ResPetri12.getString(KEYS[i]));
  }

  /** Barre de transition de la couleur donnee */
  private static final class ColorBarIcon implements Icon
  {
    private final Color _color;

    ColorBarIcon(Color color)
    {
      _color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      int w = getIconWidth();
      int h = getIconHeight();
      // The bar is a third of the icon width but at least 3 pixels. At width 16 it is 5 pixels,
      // placed at x+5 and running 14 pixels high from y+1.
      int bar = Math.max(3, w / 3);
      g.setColor(_color);
      g.fillRect(x + (w - bar) / 2, y + 1, bar, h - 2);
      g.setColor(Color.BLACK);
      // The outline traces the same rectangle. drawRect covers one pixel more to the right and
      // bottom, so the border spans 6 by 15 pixels.
      g.drawRect(x + (w - bar) / 2, y + 1, bar, h - 2);
    }

    @Override
    public int getIconWidth()
    {
      // Fixed 16 by 16 size, which paintIcon uses to centre the bar.
      return 16;
    }

    @Override
    public int getIconHeight()
    {
      return 16;
    }
  }

  /** Icone standard d'une transition (pour les titres) */
  public static Icon getTransIcon()
  {
    return TransIcon.getIcon(TransIcon.STANDARD);
  }
}
