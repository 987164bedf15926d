package Petri.Simul;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu des textes de l'historique de simulation (nom des tirs) : la ligne courante est en gras,
 * les tirs defaits en gris, les tirs instantanes en bleu.
 */
@SuppressWarnings("serial")
public class TableRendererHstString extends DefaultTableCellRenderer
{
  public TableRendererHstString()
  {
    super();
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The base renderer runs first so the history colours override its defaults.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    decorate(this, table, row, isSelected);
    return this;
  }

  /** Colore la ligne d'apres sa position dans l'historique (colonne -1 du modele) */
  static void decorate(DefaultTableCellRenderer renderer, JTable table, int row, boolean isSelected)
  {
    Object entry = null;
    try
    {
      // The view row is converted to a model row so that sorting or filtering does not colour a
      // row with another entry's state.
      int modelRow = table.convertRowIndexToModel(row);
      entry = table.getModel().getValueAt(modelRow, -1);
    }
    catch (RuntimeException e)
    {
      entry = null;
    }
    TableRendererHstNumber.decorate(renderer, entry, isSelected, table.getFont());
  }
}
