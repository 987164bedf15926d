package Cvt.Courbe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JTable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DeviationRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;

/**
 * Construction des graphiques XY (courbes) avec JFreeChart : à partir d'un jeu de séries et d'une
 * configuration (styles des graphiques), ou à partir de colonnes d'une table de résultats.
 */
public final class JFreeChartXYCreator
{
	private JFreeChartXYCreator()
	{
	}

	/**
	 * Graphique XY des séries données.
	 *
	 * @param config réglages du graphique
	 * @param dataset les séries, dans les unités de la configuration
	 * @param renderer le rendu des séries ; null pour des lignes (avec l'intervalle de confiance
	 *            si la configuration le demande)
	 */
	public static JFreeChart createJFreeChart(JFreeChartConfiguration config, XYIntervalSeriesCollection dataset,
			XYItemRenderer renderer)
	{
		// The chart's default renderer is replaced just below.
		JFreeChart chart = ChartFactory.createXYLineChart(config.title, config.abscisseName, config.ordonneeName,
				dataset, PlotOrientation.VERTICAL, config.withLegend, true, false);
		XYPlot plot = chart.getXYPlot();
		// With a null renderer, lines are drawn without shapes, and a DeviationRenderer is used
		// when showIC is set.
		if (renderer == null)
			renderer = createLineRenderer(config.showIC, true, false);
		plot.setRenderer(renderer);
		// This runs after the renderer is set; configurePlot may replace both axes.
		configurePlot(chart, plot, config);
		return chart;
	}

	/**
	 * Rendu en lignes des séries ; avec l'intervalle de confiance, la bande entre les bornes est
	 * remplie.
	 */
	public static XYLineAndShapeRenderer createLineRenderer(boolean withIC, boolean lines, boolean shapes)
	{
		if (withIC)
		{
			DeviationRenderer dev = new DeviationRenderer(lines, shapes);
			// The band is drawn at 25% opacity so the curve stays visible through it.
			dev.setAlpha(0.25f);
			return dev;
		}
		return new XYLineAndShapeRenderer(lines, shapes);
	}

	/**
	 * Applique la configuration (axes logarithmiques, formats, fonds, quadrillage, légende) à un
	 * graphique XY.
	 */
	public static void configurePlot(JFreeChart chart, XYPlot plot, JFreeChartConfiguration config)
	{
		// The new axis keeps only the label and fonts of the one it replaces (see createLogAxis).
		if (config.logX)
			plot.setDomainAxis(createLogAxis(plot.getDomainAxis()));
		if (config.logY)
			plot.setRangeAxis(createLogAxis(plot.getRangeAxis()));
		applyFormat(plot.getDomainAxis(), config.domainFormat);
		applyFormat(plot.getRangeAxis(), config.rangeFormat);
		// Runs after any log replacement; LogarithmicAxis is a NumberAxis too. For example, x from
		// 100 to 200 is shown as 100 to 200, not 0 to 200.
		if (plot.getDomainAxis() instanceof NumberAxis)
			((NumberAxis) plot.getDomainAxis()).setAutoRangeIncludesZero(false);

		// The font size is at least 6 points, as for bar charts.
		Font tickFont = new Font(CourbesStyle.DEFAULT_FONT, Font.PLAIN, Math.max(6, config.coordSize));
		plot.getDomainAxis().setTickLabelFont(tickFont);
		plot.getRangeAxis().setTickLabelFont(tickFont);

		plot.setDomainGridlinesVisible(config.displayGrid);
		plot.setRangeGridlinesVisible(config.displayGrid);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);

		if (config.transparencyForPlot)
			plot.setBackgroundPaint(null);
		else
			plot.setBackgroundPaint(Color.WHITE);
		if (config.transparencyForChart)
			chart.setBackgroundPaint(null);
		else
			chart.setBackgroundPaint(Color.WHITE);
		if (!config.withLegend && chart.getLegend() != null)
			chart.removeLegend();
	}

	/**
	 * Axe logarithmique ; c'est un NumberAxis, comme l'attendent les réglages des limites des
	 * styles (CourbesStyle.configureAxisLimit).
	 */
	public static LogarithmicAxis createLogAxis(ValueAxis axis)
	{
		LogarithmicAxis log = new LogarithmicAxis(axis.getLabel());
		// Non-positive values are tolerated instead of raising an error.
		log.setStrictValuesFlag(false);
		// Tick labels are written as powers of ten.
		log.setExpTickLabelsFlag(true);
		// Only the label and the fonts are carried over from the old axis.
		log.setLabelFont(axis.getLabelFont());
		log.setTickLabelFont(axis.getTickLabelFont());
		return log;
	}

	private static void applyFormat(ValueAxis axis, NumberFormat format)
	{
		if (format == null)
			return;
		// The logarithmic axis writes its own powers of ten.
		if (axis instanceof NumberAxis && !(axis instanceof LogarithmicAxis))
			((NumberAxis) axis).setNumberFormatOverride(format);
	}

	// ----------------------------------------------------------------------------------------
	// From a table
	// ----------------------------------------------------------------------------------------

	/**
	 * Courbe des valeurs d'une colonne d'une table en fonction de celles d'une autre.
	 *
	 * @param xCol colonne des abscisses (indice de la vue)
	 * @param yCol colonne des ordonnées (indice de la vue)
	 * @param title titre du graphique, null sans titre
	 */
	public static JFreeChart createJFreeChart(JTable table, int xCol, int yCol, String title)
	{
		return createJFreeChartIC(table, xCol, yCol, -1, title);
	}

	/**
	 * Courbe des valeurs d'une colonne d'une table en fonction de celles d'une autre, avec
	 * l'intervalle de confiance donné par une troisième colonne (demi-largeur de l'intervalle).
	 *
	 * @param icCol colonne de la demi-largeur de l'intervalle ; -1, une colonne absente ou non
	 *            numérique : pas d'intervalle
	 */
	public static JFreeChart createJFreeChartIC(JTable table, int xCol, int yCol, int icCol, String title)
	{
		// An out-of-range column or a column without a name gives an empty series key.
		String key = yCol >= 0 && yCol < table.getColumnCount() ? table.getColumnName(yCol) : "";
		// No auto-sort and duplicate x allowed: points keep table row order, and repeated x values
		// all stay.
		XYIntervalSeries series = new XYIntervalSeries(key == null ? "" : key, false, true);
		// An interval column equal to the x or y column is ignored.
		boolean withIC = icCol >= 0 && icCol < table.getColumnCount() && icCol != xCol && icCol != yCol;
		boolean icFound = false;
		for (int row = 0; row < table.getRowCount(); row++)
		{
			double x = CourbeData.toDouble(table.getValueAt(row, xCol));
			double y = CourbeData.toDouble(table.getValueAt(row, yCol));
			// Rows where x or y converts to NaN are skipped.
			if (Double.isNaN(x) || Double.isNaN(y))
				continue;
			double low = y;
			double high = y;
			if (withIC)
			{
				double ic = CourbeData.toDouble(table.getValueAt(row, icCol));
				// A row without an interval value gets a zero-width interval.
				if (!Double.isNaN(ic))
				{
					// The sign of the half-width is ignored. For example, y = 10 with ic = -2
					// gives low 8 and high 12.
					low = y - Math.abs(ic);
					high = y + Math.abs(ic);
					icFound = true;
				}
			}
			// The x interval is a single point, so there is no horizontal interval.
			series.add(x, x, x, y, low, high);
		}
		XYIntervalSeriesCollection dataset = new XYIntervalSeriesCollection();
		dataset.addSeries(series);

		JFreeChartConfiguration config = new JFreeChartConfiguration();
		config.title = title == null || title.trim().isEmpty() ? null : title;
		config.abscisseName = xCol >= 0 && xCol < table.getColumnCount() ? table.getColumnName(xCol) : null;
		config.ordonneeName = key;
		// The band is shown only if at least one row had an interval value.
		config.showIC = icFound;
		config.withLegend = false;
		// Point shapes are drawn only below 50 points.
		XYLineAndShapeRenderer renderer = createLineRenderer(icFound, true, series.getItemCount() < 50);
		renderer.setSeriesPaint(0, Color.BLUE);
		// With the interval renderer, the fill paint colors the band.
		renderer.setSeriesFillPaint(0, new Color(100, 100, 255));
		renderer.setSeriesStroke(0, new BasicStroke(1.5f));
		return createJFreeChart(config, dataset, renderer);
	}
}
