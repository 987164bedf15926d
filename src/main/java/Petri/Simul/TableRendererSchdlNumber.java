package Petri.Simul;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Rendu des dates de l'echeancier de simulation (delai restant, date de tir) : les dates sont
 * ecrites avec le formateur de la simulation, avec la couleur de la transition (voir
 * {@link TableRendererSchdlString}).
 */
@SuppressWarnings("serial")
public class TableRendererSchdlNumber extends TableRendererSchdlString
{
  private final FormatterTime _formatter;

  public TableRendererSchdlNumber(FormatterTime formatter)
  {
    _formatter = formatter;
    // Dates are right-aligned like numbers.
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The parent applies the transition colour first; only the text is replaced here.
    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Number)
    {
      double val = ((Number)value).doubleValue();
      // A negative value leaves the cell empty; with no formatter the raw double is shown, for
      // example 2.5.
      setText(val < 0 ? "" : (_formatter == null ? String.valueOf(val) : _formatter.format(val)));
    }
    return comp;
  }
}
