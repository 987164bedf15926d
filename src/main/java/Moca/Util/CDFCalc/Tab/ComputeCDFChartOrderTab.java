/*
 * Shows a polynomial fit of the coefficient-scaled rate table for a chosen degree from 1 to 5. One
 * chart per degree is built up front and stacked in a card layout keyed by the degree text, and
 * the combo box only switches which card is visible. Each time the scaled table announces new
 * values, the shared polynomial results are refitted, then every chart and the difference table
 * are notified, so all degrees stay current even while hidden.
 */
package Moca.Util.CDFCalc.Tab;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Swing.ComputeCDFDiffTableModel;
import Moca.Util.CDFCalc.Swing.ComputeCDFOrderChart;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;
import Moca.Util.CDFCalc.Utils.ComputeCDFBankResult;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jfree.chart.ChartPanel;

/**
 * Onglet de l'ajustement polynomial du taux (c*h(t)) : l'ordre du polynome (1 a 5), le graphique
 * des points et du polynome de cet ordre, et la table des ecarts (moindres carres, correlation)
 * pour chaque ordre.
 */
@SuppressWarnings("serial")
public class ComputeCDFChartOrderTab extends CvtJPanel
{
  /**
   * Degree labels double as card names and as combo items, so the chart at index i is the fit of
   * degree i + 1.
   */
  public static final String[] ORDERS = { "1", "2", "3", "4", "5" };

  private final JComboBox<String> _order = new JComboBox<String>(ORDERS);
  private final JPanel _charts = new JPanel(new CardLayout());
  private final ComputeCDFDiffTableModel _diffModel = new ComputeCDFDiffTableModel();

  public ComputeCDFChartOrderTab(DigitsFormater formatter, ComputeCDFTableModel htWithCoeff)
  {
    super();
    final ComputeCDFOrderChart[] charts = new ComputeCDFOrderChart[ORDERS.length];
    String title = htWithCoeff.getColumnName(ComputeCDFTableModel.IDX_VALUE);
    for (int i = 0; i < ORDERS.length; i++)
    {
      charts[i] = new ComputeCDFOrderChart(title, i + 1);
      _charts.add(new ChartPanel(charts[i].getChart()), ORDERS[i]);
    }
    _diffModel.addColumn(ResMoca.getString("COMPUTE_CDF_ORDER"), new ArrayList<Object>());
    _diffModel.addColumn(ResMoca.getString("COMPUTE_CDF_LEASTSQUARES"), new ArrayList<Object>());
    _diffModel.addColumn(ResMoca.getString("COMPUTE_CDF_CORRELATION"), new ArrayList<Object>());

    // le polynome est ajuste avant la mise a jour des graphiques et de la table des ecarts
    htWithCoeff.addComputeCDFListener(model -> {
      // Refitting clears the shared results and fits degrees 1 to 5 again; a degree whose fit
      // fails is stored as the zero polynomial rather than left missing.
      ComputeCDFBankResult.getBankResult().update(model);
      for (ComputeCDFOrderChart chart : charts)
        chart.notify(model);
      _diffModel.notify(model);
    });

    // Degree 3 is selected before the action listener is attached, so no event fires here and the
    // matching card is shown explicitly on the next line.
    _order.setSelectedItem("3");
    _order.addActionListener(e -> ((CardLayout)_charts.getLayout()).show(_charts, getOrder()));
    ((CardLayout)_charts.getLayout()).show(_charts, "3");

    JTable diffTable = new JTable(_diffModel);
    CvtJScrollPane scroll = new CvtJScrollPane(diffTable);
    scroll.setPreferredSize(new Dimension(350, 150));
    add(new JLabel(ResMoca.getString("COMPUTE_CDF_ORDER")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    add(_order, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5).setFill(GBC.NONE));
    add(_charts, new GBC(0, 1, 2, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
    add(scroll, new GBC(0, 2, 2, 1).setFill(GBC.BOTH).setWeight(100, 30).setInsets(3));
  }

  /** @param orderStr l'ordre choisi au depart ("1" a "5") */
  public void init(String orderStr)
  {
    // A trimmed text that is not one of the five labels is ignored by the non-editable combo box,
    // keeping the previous degree; a valid change fires the listener and switches the card.
    if (orderStr != null)
      _order.setSelectedItem(orderStr.trim());
  }

  /** @return l'ordre choisi ("1" a "5") */
  public String getOrder()
  {
    Object order = _order.getSelectedItem();
    // Falls back to the default degree when nothing is selected.
    return (order == null) ? "3" : order.toString();
  }

  public void copyFromCtrl() throws DialogException
  {
  }
}
