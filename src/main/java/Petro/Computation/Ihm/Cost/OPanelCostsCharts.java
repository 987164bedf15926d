/*
 * Draws two charts from a cost table model: the CAPEX, OPEX and revenue of each interval as
 * stacked bars, and the cumulative net present value as a line. doCreate builds both charts on the
 * two dataset fields and lays them side by side. It then listens to the table model, so each model
 * event calls copyToCtrl. copyToCtrl clears both datasets and refills them row by row from the
 * columns named by the OModelTableCost column constants. The charts therefore depend on the model
 * keeping that column layout.
 */
package Petro.Computation.Ihm.Cost;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Courbe.SimpleChartPanel;

import Petro.Computation.Ihm.OJXTablePanelResult;
import Petro.Res.ResPetro;

import Util.Swing.GBC;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Graphiques de la table des coûts : les dépenses et revenus de chaque intervalle de calcul en
 * barres empilées, et la valeur actuelle nette cumulée en courbe. Ils suivent les changements de
 * la table.
 */
@SuppressWarnings("serial")
public class OPanelCostsCharts extends BoxDialogEXPanel {

	private final OJXTablePanelResult _tablePanel;
	private JFreeChart _chartStacked;
	private JFreeChart _chartNPV;
	/**
	 * Both datasets live as long as the panel and are bound to the charts in doCreate. copyToCtrl
	 * only clears and refills them and never replaces them.
	 */
	private final DefaultCategoryDataset _stackedData = new DefaultCategoryDataset();
	private final DefaultCategoryDataset _npvData = new DefaultCategoryDataset();

	public OPanelCostsCharts(OJXTablePanelResult tablePanel) {
		_tablePanel = tablePanel;
	}

	@Override
	public void doCreate() {
		_chartStacked = ChartFactory.createStackedBarChart(ResPetro.getString("DLG_COMPUTE_COSTS_CHART_FLOWS"),
				ResPetro.getString("DLG_COMPUTE_COSTS_TIME"), null, _stackedData, PlotOrientation.VERTICAL, true, true, false);
		_chartNPV = ChartFactory.createLineChart(ResPetro.getString("DLG_COMPUTE_COSTS_NPV"),
				ResPetro.getString("DLG_COMPUTE_COSTS_TIME"), null, _npvData, PlotOrientation.VERTICAL, false, true, false);
		for (JFreeChart chart : new JFreeChart[] { _chartStacked, _chartNPV }) {
			chart.setBackgroundPaint(null);
			CategoryPlot plot = chart.getCategoryPlot();
			plot.setBackgroundPaint(Color.WHITE);
			plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		}
		SimpleChartPanel stacked = new SimpleChartPanel(_chartStacked, true, true);
		stacked.setBorder(BorderFactory.createEmptyBorder());
		SimpleChartPanel npv = new SimpleChartPanel(_chartNPV, true, true);
		npv.setBorder(BorderFactory.createEmptyBorder());
		add(stacked, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
		add(npv, new GBC(1, 0).setFill(GBC.BOTH).setWeight(100, 100));

		// The listener is registered only after both charts exist. A rebuild of the table, for
		// example after a rate change, then refills the series without other wiring.
		_tablePanel.getModel().addTableModelListener((TableModelEvent e) -> copyToCtrl());
	}

	/** Reconstruit les séries à partir de la table des coûts. */
	@Override
	public void copyToCtrl() {
		// Clearing first drops the categories of rows that no longer exist when the table shrinks.
		_stackedData.clear();
		_npvData.clear();
		TableModel model = _tablePanel.getModel();
		// The table headers are used as series keys, so the legend shows the same labels as the
		// table columns.
		String capex = model.getColumnName(OModelTableCost.COL_CAPEX);
		String opex = model.getColumnName(OModelTableCost.COL_OPEX);
		String revenue = model.getColumnName(OModelTableCost.COL_REVENUE);
		String npv = model.getColumnName(OModelTableCost.COL_NPV);
		for (int row = 0; row < model.getRowCount(); row++) {
			// The formatted time text is the category key. Two rows with the same text share one
			// category, and the later addValue replaces the earlier value.
			String time = String.valueOf(model.getValueAt(row, OModelTableCost.COL_TIME));
			// les dépenses sont négatives, les revenus positifs
			_stackedData.addValue(-value(model, row, OModelTableCost.COL_CAPEX), capex, time);
			_stackedData.addValue(-value(model, row, OModelTableCost.COL_OPEX), opex, time);
			_stackedData.addValue(value(model, row, OModelTableCost.COL_REVENUE), revenue, time);
			_npvData.addValue(value(model, row, OModelTableCost.COL_NPV), npv, time);
		}
	}

	/**
	 * Returns 0 when the model has fewer columns than the index, or when the cell is not a Number
	 * (text or null). A NaN cell is still a Number and passes through.
	 */
	private static double value(TableModel model, int row, int col) {
		if (col >= model.getColumnCount()) {
			return 0.;
		}
		Object v = model.getValueAt(row, col);
		return v instanceof Number ? ((Number) v).doubleValue() : 0.;
	}

	/**
	 * The charts only mirror the table, so there is nothing to write back.
	 */
	@Override
	public void copyFromCtrl() {
	}

	/** @return le graphique des dépenses et revenus (barres empilées) */
	public JFreeChart getChartStaked() {
		return _chartStacked;
	}

	/** @return le graphique de la valeur actuelle nette cumulée */
	public JFreeChart getChartNPV() {
		return _chartNPV;
	}
}
