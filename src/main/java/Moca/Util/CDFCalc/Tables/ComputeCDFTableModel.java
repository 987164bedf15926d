package Moca.Util.CDFCalc.Tables;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Swing.ComputeCDFListener;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table (temps, valeur) de l'outil de calcul des fonctions de repartition : deux colonnes de
 * reels (Double). Les observateurs ({@link ComputeCDFListener}) sont prevenus par
 * {@link #fireComputeCDF()} apres chaque remplissage.
 */
@SuppressWarnings("serial")
public class ComputeCDFTableModel extends CvtDefaultTableModel
{
  public static final int IDX_TIME = 0;
  public static final int IDX_VALUE = 1;

  private final String _valueKey;
  private final boolean _editable;
  private final List<ComputeCDFListener> _listeners = new ArrayList<ComputeCDFListener>();

  /**
   * @param valueKey la cle (ResMoca) du nom de la colonne des valeurs
   * @param editable true si les cellules sont modifiables
   */
  public ComputeCDFTableModel(String valueKey, boolean editable)
  {
    super();
    _valueKey = valueKey;
    _editable = editable;
    // The displayed headers come from getColumnName, not from these identifiers.
    addColumn("time", new ArrayList<Object>());
    addColumn("value", new ArrayList<Object>());
  }

  public void addComputeCDFListener(ComputeCDFListener listener)
  {
    // Null and duplicate listeners are ignored, so each listener is notified once per fire.
    if (listener != null && !_listeners.contains(listener))
      _listeners.add(listener);
  }

  public void removeComputeCDFListener(ComputeCDFListener listener)
  {
    _listeners.remove(listener);
  }

  /** Previent les observateurs */
  public void fireComputeCDF()
  {
    // Iterates over a copy, so a listener may add or remove listeners while being notified.
    for (ComputeCDFListener listener : new ArrayList<ComputeCDFListener>(_listeners))
      listener.notify(this);
  }

  /** Remplace les valeurs (sans prevenir les observateurs) */
  public void setData(List<Double> times, List<Double> values)
  {
    clearRows();
    // The shorter list sets the row count, and a null list counts as empty. For example, 3 times
    // and 2 values give 2 rows.
    int n = Math.min(times == null ? 0 : times.size(), values == null ? 0 : values.size());
    for (int i = 0; i < n; i++)
      addRow(times.get(i), values.get(i));
    fireTableDataChanged();
  }

  /** @return les temps (les lignes incompletes sont ignorees) */
  public List<Double> getTimes()
  {
    return getColumn(IDX_TIME);
  }

  /** @return les valeurs (les lignes incompletes sont ignorees) */
  public List<Double> getValues()
  {
    return getColumn(IDX_VALUE);
  }

  private List<Double> getColumn(int col)
  {
    List<Double> list = new ArrayList<Double>();
    for (int i = 0; i < getRowCount(); i++)
    {
      Object t = getValueAt(i, IDX_TIME);
      Object v = getValueAt(i, IDX_VALUE);
      // A row counts only if both cells are numbers, which keeps times and values the same length
      // and aligned by index.
      if (t instanceof Number && v instanceof Number)
        list.add(Double.valueOf(((Number)(col == IDX_TIME ? t : v)).doubleValue()));
    }
    // This is a read-only snapshot; later edits to the table do not show in it.
    return Collections.unmodifiableList(list);
  }

  @Override
  public String getColumnName(int column)
  {
    return column == IDX_TIME ? ResMoca.getString("COMPUTE_CDF_TIMES") : ResMoca.getString(_valueKey);
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    return Double.class;
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return _editable;
  }

  @Override
  public void setValueAt(Object aValue, int row, int column)
  {
    Object val = aValue;
    // Numbers are stored as Double and text is parsed after trimming. Unparsable text leaves the
    // cell unchanged. Null is stored as is, and getTimes and getValues then skip that row.
    if (aValue instanceof Number)
      val = Double.valueOf(((Number)aValue).doubleValue());
    else if (aValue != null)
    {
      try
      {
        val = Double.valueOf(Double.parseDouble(aValue.toString().trim()));
      }
      catch (NumberFormatException e)
      {
        return;
      }
    }
    super.setValueAt(val, row, column);
  }
}
