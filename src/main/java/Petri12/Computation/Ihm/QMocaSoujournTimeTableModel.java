package Petri12.Computation.Ihm;

import Computation.Case.CAResult;
import Computation.Case.CATarget;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.ResMoca;

import javax.swing.table.AbstractTableModel;

/**
 * Table (lecture seule) des sejours dans les places : pour chaque place, la duree moyenne de
 * marquage et son ecart-type, le marquage moyen et son ecart-type, le marquage moyen en fin
 * d'histoire et son ecart-type.
 */
@SuppressWarnings("serial")
public class QMocaSoujournTimeTableModel extends AbstractTableModel
{
  /**
   * The order must match the cases of getValueAt. The column count is this array's length.
   */
  private static final String[] COLUMN_KEYS = { "DLG_PLACE_SOJOURN_NAME", "DLG_PLACE_SOJOURN_TIME_MEAN", "DLG_PLACE_SOJOURN_TIME_SD",
      "DLG_PLACE_SOJOURN_MARK_MEAN", "DLG_PLACE_SOJOURN_MARK_SD", "DLG_PLACE_SOJOURN_END_MARK_MEAN", "DLG_PLACE_SOJOURN_END_MARK_SD" };

  private CAResult _result;

  public QMocaSoujournTimeTableModel()
  {
  }

  /** @param result les sejours (points {@link MocaCAPointSojournTime}), ou null pour vider la table */
  public void setResult(CAResult result)
  {
    _result = result;
    // Views are notified to redraw. A null result empties the table.
    fireTableDataChanged();
  }

  @Override
  public int getRowCount()
  {
    return (_result == null) ? 0 : _result.size();
  }

  @Override
  public int getColumnCount()
  {
    return COLUMN_KEYS.length;
  }

  @Override
  public String getColumnName(int column)
  {
    // A column outside the range gets an empty title.
    return (column >= 0 && column < COLUMN_KEYS.length) ? ResMoca.getString(COLUMN_KEYS[column]) : "";
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    // Column 0 holds the place target; every other column holds a double.
    return columnIndex == 0 ? CATarget.class : Double.class;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Object point = _result.get(rowIndex);
    // A row that is not a sojourn point shows empty cells.
    if (!(point instanceof MocaCAPointSojournTime))
      return null;
    MocaCAPointSojournTime sj = (MocaCAPointSojournTime)point;
    switch (columnIndex)
    {
    case 0:
      return sj.getTarget();
    case 1:
      return sj.getTimeMean();
    case 2:
      return sj.getTimeSD();
    case 3:
      return sj.getMarkMean();
    case 4:
      return sj.getMarkSD();
    case 5:
      return sj.getEndMarkMean();
    case 6:
      return sj.getEndMarkSD();
    default:
      return null;
    }
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Every cell is read-only.
    return false;
  }
}
