/*
 * Draws a pie chart from table data in one of two ways. Either each of the first n rows of one
 * model becomes a slice, or each table in a map becomes a slice holding the sum of one column.
 * Every constructor first builds a styled chart with no data and wraps it in a chart panel. Either
 * init method then replaces the plot's dataset and repaints, and it can be called again to refresh
 * the chart.
 */
package Petro.Computation.Ihm.Cost;

import Cvt.Courbe.SimpleChartPanel;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class OPanelCostsPie extends CvtJPanel {

	protected JFreeChart _chart;

	/**
	 * The chart starts with a null dataset, so this constructor alone shows an empty pie until
	 * init supplies data.
	 */
	public OPanelCostsPie(String currency) {
		_chart = createChart(null, currency);
		doCreate();
	}

	public OPanelCostsPie(TableModel model, int n, int dataName, int dataValue, String currency) {
		// Chaining to the currency constructor means the chart and its panel exist before init
		// swaps in the dataset.
		this(currency);
		init(model, n, dataName, dataValue);
	}

	public OPanelCostsPie(Map<String, JTable> models, int n, String name, int dataValue, String currency) {
		this(currency);
		init(models, n, name, dataValue);
	}

	public void init(TableModel model, int n, int dataName, int dataValue) {
		PiePlot plot = (PiePlot) _chart.getPlot();
		plot.setDataset(createPieDataset(model, n, dataName, dataValue));
		revalidate();
		repaint();
	}

	public void init(Map<String, JTable> models, int n, String name, int dataValue) {
		PiePlot plot = (PiePlot) _chart.getPlot();
		plot.setDataset(createPieDatasetMultiModel(models, n, name, dataValue));
		revalidate();
		repaint();
	}

	public JFreeChart getChart() {
		return _chart;
	}

	protected void doCreate() {
		JPanel chartPanel = new SimpleChartPanel(_chart, true, true);
		chartPanel.setBorder(BorderFactory.createEmptyBorder());
		this.add(chartPanel, new GBC(0, 0).setFill(GBC.BOTH));
	}

	/**
	 * Labels show the key and its percentage share, for example "Pumps (25.00%)". Tooltips show
	 * the key and its raw value with the currency appended. Null and zero slices are ignored, so
	 * they take no space and get no label.
	 */
	private JFreeChart createChart(PieDataset dataset, String currency) {

		// create a chart...
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, false, true, false);

		chart.setBackgroundPaint(null);
		chart.setBorderPaint(null);

		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setBackgroundPaint(null);
		plot.setOutlineVisible(false);
		plot.setIgnoreNullValues(true);
		plot.setIgnoreZeroValues(true);
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2})",
				new DecimalFormat("0.00"), new DecimalFormat("0.00%")));
		plot.setToolTipGenerator(new StandardPieToolTipGenerator("{0} ({1})",
				new DecimalFormat("0.00" + quoteLiteral(currency)), new DecimalFormat("0.00" + quoteLiteral(currency))));
		plot.setLabelBackgroundPaint(new Color(0xff, 0xff, 0xcc));
		plot.setSectionOutlinesVisible(false);
		plot.setInteriorGap(0.00D);
		plot.setMaximumLabelWidth(0.25);

		return chart;
	}

	/**
	 * Turns text into a quoted literal for DecimalFormat by doubling any single quote inside it.
	 * For example, USD becomes 'USD', so 12.5 is formatted as 12.50USD. String.valueOf turns a
	 * null currency into the text null, so only an empty string adds no suffix.
	 */
	private static String quoteLiteral(String text) {
		String s = String.valueOf(text);
		return s.isEmpty() ? "" : "'" + s.replace("'", "''") + "'";
	}

	/**
	 * Builds one slice per table, its value being the sum of the dataValue column.
	 * Only the first n tables are kept.
	 */
	private PieDataset createPieDatasetMultiModel(Map<String, JTable> models, int n, String name, int dataValue) {
		// The names and sums arrays are filled in the map's iteration order. That order alone
		// decides which n tables are kept, because the sums are not sorted.
		String[] names = new String[models.size()];
		double[] summ = new double[models.size()];
		// for each models
		int m = 0;
		for (Map.Entry<String, JTable> entry : models.entrySet()) {
			CvtDefaultTableModel sortedModel = new CvtDefaultTableModel(entry.getValue().getModel());
			double val = 0d;
			// sum all values for a model
			for (int i = 0; i < sortedModel.getRowCount(); i++) {
				// Every cell in the value column must be a non-null Double, otherwise the cast or
				// the unboxing throws.
				val += ((Double) sortedModel.getValueAt(i, dataValue)).doubleValue();
			}
			summ[m] = val;
			names[m] = entry.getKey();
			m++;
		}

		DefaultPieDataset dataset = new DefaultPieDataset();
		// If n is larger than the number of tables, all tables are shown. For example, n = 10 with
		// 3 tables gives 3 slices.
		int top10 = Math.min(n, models.size());
		for (int i = 0; i < top10; i++) {
			dataset.setValue(names[i], summ[i]);
		}
		return dataset;
	}

	private PieDataset createPieDataset(TableModel model, int n, int dataName, int dataValue) {
		CvtDefaultTableModel sortedModel = new CvtDefaultTableModel(model);

		DefaultPieDataset dataset = new DefaultPieDataset();
		// Rows are taken in the wrapping model's order, and only the first n of them are used. For
		// example, n = 10 with 4 rows gives 4 slices.
		int top10 = Math.min(n, sortedModel.getRowCount());
		for (int i = 0; i < top10; i++) {
			Object key = sortedModel.getValueAt(i, dataName);
			// A null name becomes the empty string. Because the dataset keys slices by name, rows
			// with the same name end up as one slice holding the last row's value.
			if (null == key) {
				key = "";
			}
			dataset.setValue(key.toString(), ((Double) sortedModel.getValueAt(i, dataValue)).doubleValue());
		}
		return dataset;
	}
}
