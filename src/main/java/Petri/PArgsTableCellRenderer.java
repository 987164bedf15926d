/*
 * Renders a table cell whose value may be a list. Each list element becomes text, and the texts
 * are joined on one line with semicolons. An HTML tooltip numbers each element from 1 and puts
 * each on its own line. Any other value is shown with toString, and the inherited label does the
 * painting.
 */
package Petri;

import Cvt.Logical.FormatLogicals.FormatLogicals;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu d'une liste d'arguments (valeurs d'un tableau) dans une cellule : les valeurs separees par
 * des points-virgules, la liste complete en bulle d'aide (une valeur par ligne).
 */
@SuppressWarnings("serial")
public class PArgsTableCellRenderer extends DefaultTableCellRenderer
{
  public PArgsTableCellRenderer()
  {
    super();
  }

  /** @return le texte d'une valeur */
  protected String toText(Object arg)
  {
    // FormatLogicals values show their user-facing name instead of toString, and null shows as
    // empty text.
    if (arg instanceof FormatLogicals)
      return ((FormatLogicals)arg).getUserUnderstandableName();
    return (arg == null) ? "" : arg.toString();
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    String text;
    String tooltip = null;
    if (value instanceof List)
    {
      StringBuilder sb = new StringBuilder();
      StringBuilder tip = new StringBuilder("<html>");
      int i = 0;
      for (Object arg : (List)value)
      {
        String txt = toText(arg);
        // A separator goes before every element except the first, so [a, b] gives "a; b" and the
        // tooltip "[1] a<br>[2] b".
        if (i > 0)
        {
          sb.append("; ");
          tip.append("<br>");
        }
        sb.append(txt);
        // & must be escaped before <, or the "&lt;" just added would become "&amp;lt;". Only the
        // tooltip is HTML, so the cell text keeps the raw characters.
        tip.append('[').append(i + 1).append("] ").append(txt.replace("&", "&amp;").replace("<", "&lt;"));
        i++;
      }
      tip.append("</html>");
      text = sb.toString();
      // An empty list gives empty text and a null tooltip.
      if (i > 0)
        tooltip = tip.toString();
    }
    else
      text = (value == null) ? "" : value.toString();
    // The same component is reused for every cell, so the tooltip is set on each call; null clears
    // the tooltip left by the previous cell.
    super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    setToolTipText(tooltip);
    return this;
  }
}
