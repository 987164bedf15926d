/*
 * Holds the editable tabulated rate and derives three tables from it in a fixed chain: the rate
 * times the coefficient, its cumulative integral, and 1 - exp(-integral). Any edit of the rate
 * table or change of the coefficient text reruns the whole chain through recompute, which fills
 * all derived tables first and only then notifies their observers, the last table feeding the P50
 * field. The time unit combo only updates that field; the date limit and its unit are just
 * validated and returned.
 */
package Moca.Util.CDFCalc.Tab;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Swing.ComputeCDFP50;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;
import Moca.Util.CDFCalc.Utils.ComputeCDFUtils;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Onglet des tables de l'outil des fonctions de repartition : le taux de defaillance tabule h(t)
 * (modifiable), le coefficient applique (c*h(t)), le taux cumule H(t), la fonction de repartition
 * F(t) = 1 - exp(-H(t)) et la date ou F atteint 0,5 ; l'unite des temps et la date limite de la
 * loi. Les tables calculees sont mises a jour a chaque modification.
 */
@SuppressWarnings("serial")
public class ComputeCDFTableTab extends CvtJPanel
{
  private final DigitsFormater _formatter;

  private final ComputeCDFTableModel _htModel = new ComputeCDFTableModel("COMPUTE_CDF_HT", true);
  private final ComputeCDFTableModel _htCoeffModel = new ComputeCDFTableModel("COMPUTE_CDF_HT_COEFF", false);
  private final ComputeCDFTableModel _integralModel = new ComputeCDFTableModel("COMPUTE_CDF_INTEGRAL", false);
  private final ComputeCDFTableModel _ftModel = new ComputeCDFTableModel("COMPUTE_CDF_FT", false);

  private final CvtJTextField _coeff = new CvtJTextField(8);
  private final CvtJTextField _timesUpTo = new CvtJTextField(8);
  private final JComboBox<TimeUnit> _timeUnit = createUnitCombo();
  private final JComboBox<TimeUnit> _dateUnit = createUnitCombo();
  private final ComputeCDFP50 _p50;

  /**
   * Set only while recompute runs, so a call arriving during a recomputation returns at once
   * instead of starting a nested pass over half-filled tables.
   */
  private boolean _updating = false;

  public ComputeCDFTableTab(DigitsFormater formatter)
  {
    super();
    // A null formatter is replaced by a default one, shared with the P50 field.
    _formatter = (formatter == null) ? new DigitsFormater() : formatter;
    _p50 = new ComputeCDFP50(10, _formatter);
    _p50.setEditable(false);
    // Registered on the last table of the chain, so the field sees F only after h, c*h and H are
    // up to date.
    _ftModel.addComputeCDFListener(_p50);
    create();
    // Any change of the rate table, including setData which fires a data-changed event, recomputes
    // the derived tables.
    _htModel.addTableModelListener(e -> recompute());
    _coeff.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
    {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e)
      {
        recompute();
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e)
      {
        recompute();
      }

      // Attribute changes do not alter the text of a plain field, so only insertions and removals
      // trigger a recomputation.
      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e)
      {
      }
    });
    // Changing the time unit does not recompute the tables; it only passes the unit to the P50
    // field.
    _timeUnit.addActionListener(e -> _p50.setTimeUnit((TimeUnit)_timeUnit.getSelectedItem()));
  }

  private static JComboBox<TimeUnit> createUnitCombo()
  {
    JComboBox<TimeUnit> combo = new JComboBox<TimeUnit>(TimeUnit.getUsualUnits());
    combo.setRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        Object shown = (value instanceof TimeUnit) ? ((TimeUnit)value).getDesc() : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
      }
    });
    // Each combo starts on hours, the same default init uses for a null unit.
    combo.setSelectedItem(TimeUnit.HOUR);
    return combo;
  }

  private JPanel tablePanel(String titleKey, ComputeCDFTableModel model, boolean withButtons)
  {
    JPanel panel = new CvtJPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ResMoca.getString(titleKey)));
    JTable table = new JTable(model);
    CvtJScrollPane scroll = new CvtJScrollPane(table);
    scroll.setPreferredSize(new Dimension(220, 300));
    panel.add(scroll, new GBC(0, 1, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
    // Only the editable rate table gets add and remove buttons; the derived tables are overwritten
    // by each recomputation.
    if (withButtons)
    {
      JButton add = new JButton(ResIcon.getIcon("ADD_NEW"));
      add.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
      add.addActionListener(e -> {
        int n = model.getRowCount();
        Object lastT = (n == 0) ? null : model.getValueAt(n - 1, 0);
        Object lastV = (n == 0) ? null : model.getValueAt(n - 1, 1);
        // A new row continues from the last one: after (5.0, 0.02) it adds (6.0, 0.02); an empty
        // table, or a last row with a non-number, gives 0 for that cell.
        double t = (lastT instanceof Number) ? ((Number)lastT).doubleValue() + 1 : 0;
        double v = (lastV instanceof Number) ? ((Number)lastV).doubleValue() : 0;
        model.addRow(Double.valueOf(t), Double.valueOf(v));
      });
      JButton remove = new JButton(ResIcon.getIcon("REMOVE"));
      remove.setToolTipText(ResCvt.getString("GLOBAL_REMOVE"));
      remove.addActionListener(e -> {
        int[] rows = table.getSelectedRows();
        if (rows.length > 0)
          model.removeRows(rows);
      });
      panel.add(add, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
      panel.add(remove, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    }
    return panel;
  }

  private void create()
  {
    JPanel params = new CvtJPanel();
    int y = 0;
    params.add(new JLabel(ResMoca.getString("COMPUTE_CDF_COEFF")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(_coeff, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(new JLabel(ResMoca.getString("COMPUTE_CDF_TIME_UNIT")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(_timeUnit, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(new JLabel(ResMoca.getString("COMPUTE_CDF_TIMES_UP_TO")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(_timesUpTo, new GBC(1, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    // The date limit field and its unit share one row, the unit in a third column.
    params.add(_dateUnit, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(new JLabel(ResMoca.getString("COMPUTE_CDF_P50")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    params.add(_p50, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));

    // The parameters span the four table columns below them, one column per table in the order of
    // the chain.
    add(params, new GBC(0, 0, 4, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    add(tablePanel("COMPUTE_CDF_HT", _htModel, true), new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
    add(tablePanel("COMPUTE_CDF_HT_COEFF", _htCoeffModel, false), new GBC(1, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
    add(tablePanel("COMPUTE_CDF_INTEGRAL", _integralModel, false), new GBC(2, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
    add(tablePanel("COMPUTE_CDF_FT", _ftModel, false), new GBC(3, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
  }

  /** @return le coefficient saisi (1 s'il est vide ou faux) */
  private double getCoeffValue()
  {
    String txt = _coeff.getText().trim();
    if (txt.isEmpty())
      return 1;
    try
    {
      // A text such as "2,5" fails to parse and yields 1, so while an invalid value is typed the
      // derived tables follow the plain rate.
      return Double.parseDouble(txt);
    }
    catch (NumberFormatException e)
    {
      return 1;
    }
  }

  /** Recalcule les tables derivees du taux tabule */
  protected void recompute()
  {
    if (_updating)
      return;
    _updating = true;
    try
    {
      double coeff = getCoeffValue();
      // Times and values come from the same filter that drops incomplete rows, so both lists have
      // the same length and stay aligned.
      List<Double> times = new ArrayList<Double>(_htModel.getTimes());
      List<Double> values = new ArrayList<Double>();
      for (Double v : _htModel.getValues())
        values.add(Double.valueOf(v.doubleValue() * coeff));
      // The integral is read from the scaled table, so it must be filled before the next step.
      _htCoeffModel.setData(times, values);
      // For rows (0, 0.1) and (10, 0.1) with coefficient 2, the scaled rates are 0.2 and 0.2, the
      // integral gives 0 at t = 0 (width max(0, 0)) and (0.2 + 0.2) / 2 * 10 = 2 at t = 10, and F
      // is then 0 and 1 - exp(-2), about 0.865.
      javax.swing.table.TableModel integral = ComputeCDFUtils.getTableModelIntegrale(_htCoeffModel);
      copy(integral, _integralModel);
      copy(ComputeCDFUtils.getTableModelFT(integral), _ftModel);
      // Observers are notified only after all four tables hold their new data, in chain order, so
      // the last one reaches the P50 field with a consistent F.
      _htModel.fireComputeCDF();
      _htCoeffModel.fireComputeCDF();
      _integralModel.fireComputeCDF();
      _ftModel.fireComputeCDF();
    }
    finally
    {
      // Reset in finally so an exception in a computation does not leave the tab ignoring every
      // later change.
      _updating = false;
    }
  }

  /**
   * Turns the plain result models into the observable table type; the casts hold because the
   * computed tables contain only Double cells.
   */
  private static void copy(javax.swing.table.TableModel src, ComputeCDFTableModel dest)
  {
    List<Double> times = new ArrayList<Double>();
    List<Double> values = new ArrayList<Double>();
    for (int i = 0; i < src.getRowCount(); i++)
    {
      times.add(((Number)src.getValueAt(i, 0)).doubleValue());
      values.add(((Number)src.getValueAt(i, 1)).doubleValue());
    }
    dest.setData(times, values);
  }

  /**
   * Donne les valeurs de depart.
   *
   * @param times les temps du taux tabule
   * @param values les valeurs du taux tabule
   * @param coeffStr le coefficient (texte)
   * @param unitTime l'unite des temps
   * @param timesUpTo la date limite (texte)
   * @param dateUnit l'unite de la date limite
   */
  public void init(List<Double> times, List<Double> values, String coeffStr, TimeUnit unitTime, String timesUpTo, TimeUnit dateUnit)
  {
    // The coefficient and units are set before the rate data, so the recomputation triggered by
    // the new data, and the explicit one after it, use them; null texts become empty and null
    // units become hours.
    _coeff.setText(coeffStr == null ? "" : coeffStr);
    _timesUpTo.setText(timesUpTo == null ? "" : timesUpTo);
    _timeUnit.setSelectedItem(unitTime == null ? TimeUnit.HOUR : unitTime);
    _dateUnit.setSelectedItem(dateUnit == null ? TimeUnit.HOUR : dateUnit);
    _p50.setTimeUnit(unitTime == null ? TimeUnit.HOUR : unitTime);
    _htModel.setData(times, values);
    recompute();
  }

  /** Verifie les valeurs saisies */
  public void copyFromCtrl() throws DialogException
  {
    // Both fields may be left empty; a non-empty text that does not parse as a number raises an
    // error attached to that field, and nothing is stored.
    String err = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR");
    String coeff = _coeff.getText().trim();
    if (!coeff.isEmpty())
    {
      try
      {
        Double.parseDouble(coeff);
      }
      catch (NumberFormatException e)
      {
        throw new DialogException(err, _coeff);
      }
    }
    String upTo = _timesUpTo.getText().trim();
    if (!upTo.isEmpty())
    {
      try
      {
        Double.parseDouble(upTo);
      }
      catch (NumberFormatException e)
      {
        throw new DialogException(err, _timesUpTo);
      }
    }
  }

  /** @return les tables montrees dans les graphiques des points (h, c*h, H, F) */
  public List<ComputeCDFTableModel> getTablePanels()
  {
    // Listed in chain order: rate, scaled rate, integral, F.
    return Arrays.asList(_htModel, _htCoeffModel, _integralModel, _ftModel);
  }

  /** @return la table du taux multiplie par le coefficient (ajustee par les polynomes) */
  public ComputeCDFTableModel getHtWithCoeffPanel()
  {
    return _htCoeffModel;
  }

  public String getCoefficient()
  {
    // Returned as typed and trimmed, not parsed; may be empty.
    return _coeff.getText().trim();
  }

  public String getTimesUpTo()
  {
    return _timesUpTo.getText().trim();
  }

  public List<Double> getTimesHt()
  {
    // Unmodifiable lists that skip rows lacking a number in either column.
    return _htModel.getTimes();
  }

  public List<Double> getValuesHt()
  {
    return _htModel.getValues();
  }

  public TimeUnit getTimeUnit()
  {
    return (TimeUnit)_timeUnit.getSelectedItem();
  }

  public TimeUnit getDateUnit()
  {
    return (TimeUnit)_dateUnit.getSelectedItem();
  }
}
