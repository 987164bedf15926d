package Petri.Simul;

import Petri.Doc.PSimHistorical;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu des nombres de l'historique de simulation (rang, date) : les dates sont ecrites avec le
 * formateur de la simulation ; la ligne courante est en gras, les tirs defaits (apres la position
 * courante) en gris, les tirs instantanes en bleu.
 */
@SuppressWarnings("serial")
public class TableRendererHstNumber extends DefaultTableCellRenderer
{
  private final FormatterTime _formatter;

  /**
   * @param formatter le formateur des dates, ou null pour ecrire les nombres tels quels
   */
  public TableRendererHstNumber(FormatterTime formatter)
  {
    _formatter = formatter;
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Only numbers are passed through the formatter; other values, or any value when the formatter
    // is null, are shown unchanged.
    Object shown = value;
    if (_formatter != null && value instanceof Number)
      shown = _formatter.format(((Number)value).doubleValue());
    // The base renderer runs first and resets text and colours, so the decoration applied
    // afterwards is what stays visible.
    super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
    TableRendererHstString.decorate(this, table, row, isSelected);
    return this;
  }

  /** Couleur et police d'une ligne de l'historique */
  static void decorate(Component comp, Object entry, boolean isSelected, Font baseFont)
  {
    if (!(entry instanceof PSimHistorical.HistoIterator))
      return;
    PSimHistorical.HistoIterator iter = (PSimHistorical.HistoIterator)entry;
    int pos = iter.compareToCurrent();
    // Selected rows keep the selection foreground set by the base renderer.
    if (!isSelected)
    {
      // Rows after the current position are greyed even when instantaneous, so grey takes
      // precedence over blue.
      if (pos > 0)
        comp.setForeground(Color.GRAY);
      else if (iter.isInstantaneous())
        comp.setForeground(new Color(0, 0, 160));
      else
        comp.setForeground(Color.BLACK);
    }
    // The font is set on every call because the renderer is reused, so bold cannot leak from the
    // current row to the next ones.
    comp.setFont(pos == 0 ? baseFont.deriveFont(Font.BOLD) : baseFont);
  }
}
