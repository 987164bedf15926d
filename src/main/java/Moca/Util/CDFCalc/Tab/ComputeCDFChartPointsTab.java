/*
 * Draws one line chart of time against value for each given table, laid out two per row. Every
 * chart rebuilds its single series whenever its table announces new values, and is filled once at
 * construction from the table's current content.
 */
package Moca.Util.CDFCalc.Tab;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Swing.ComputeCDFListener;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Onglet des graphiques des tables de l'outil des fonctions de repartition : un graphique par
 * table (h, c*h, H, F), mis a jour quand la table change.
 */
@SuppressWarnings("serial")
public class ComputeCDFChartPointsTab extends CvtJPanel
{
  public ComputeCDFChartPointsTab(List<ComputeCDFTableModel> tables)
  {
    super();
    int i = 0;
    for (ComputeCDFTableModel model : tables)
    {
      final XYSeriesCollection dataset = new XYSeriesCollection();
      final String title = model.getColumnName(ComputeCDFTableModel.IDX_VALUE);
      JFreeChart chart = ChartFactory.createXYLineChart(title, ResMoca.getString("COMPUTE_CDF_TIMES"), title, dataset,
          PlotOrientation.VERTICAL, false, true, false);
      // The series is replaced rather than appended to, so each notification shows only the
      // table's latest rows; the loop stops at the shorter list.
      ComputeCDFListener listener = m -> {
        dataset.removeAllSeries();
        XYSeries series = new XYSeries(title);
        List<Double> times = m.getTimes();
        List<Double> values = m.getValues();
        for (int k = 0; k < times.size() && k < values.size(); k++)
          series.add(times.get(k), values.get(k));
        dataset.addSeries(series);
      };
      model.addComputeCDFListener(listener);
      // Called once directly so the chart shows existing data before any notification.
      listener.notify(model);
      ChartPanel panel = new ChartPanel(chart);
      // Column is i % 2 and row is i / 2: the fourth table (i = 3) lands at column 1, row 1.
      add(panel, new GBC(i % 2, i / 2).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
      i++;
    }
  }
}
