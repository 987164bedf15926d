package Cvt.Courbe;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Construction des graphiques en barres avec JFreeChart : à partir d'un jeu de données par
 * catégories et d'une configuration (styles des graphiques), ou de colonnes d'une table.
 */
public final class JFreeChartBarCreator
{
	private JFreeChartBarCreator()
	{
	}

	/**
	 * Graphique en barres des données.
	 *
	 * @param stacked barres empilées
	 */
	public static JFreeChart createJFreeChart(JFreeChartConfiguration config, CategoryDataset dataset, boolean stacked)
	{
		// The last two flags turn tooltips on and URLs off.
		JFreeChart chart = stacked
				? ChartFactory.createStackedBarChart(config.title, config.abscisseName, config.ordonneeName, dataset,
						PlotOrientation.VERTICAL, config.withLegend, true, false)
				: ChartFactory.createBarChart(config.title, config.abscisseName, config.ordonneeName, dataset,
						PlotOrientation.VERTICAL, config.withLegend, true, false);
		CategoryPlot plot = chart.getCategoryPlot();
		// This applies only to a BarRenderer: flat painting without gradient, shadow or outline.
		if (plot.getRenderer() instanceof BarRenderer)
		{
			BarRenderer renderer = (BarRenderer) plot.getRenderer();
			renderer.setBarPainter(new StandardBarPainter());
			renderer.setShadowVisible(false);
			renderer.setDrawBarOutline(false);
		}
		if (config.logY)
		{
			// The log axis replaces the range axis, so rangeFormat is never applied in log mode.
			plot.setRangeAxis(JFreeChartXYCreator.createLogAxis(plot.getRangeAxis()));
		}
		else if (config.rangeFormat != null && plot.getRangeAxis() instanceof NumberAxis)
		{
			((NumberAxis) plot.getRangeAxis()).setNumberFormatOverride(config.rangeFormat);
		}
		// The font size is at least 6 points. For example, a coordSize of 4 gives 6.
		Font tickFont = new Font(CourbesStyle.DEFAULT_FONT, Font.PLAIN, Math.max(6, config.coordSize));
		CategoryAxis domain = plot.getDomainAxis();
		domain.setTickLabelFont(tickFont);
		plot.getRangeAxis().setTickLabelFont(tickFont);
		// With more than 8 categories, the labels are tilted by 45 degrees so they don't overlap.
		if (dataset.getColumnCount() > 8)
			domain.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		plot.setRangeGridlinesVisible(config.displayGrid);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		// A null paint leaves the background transparent.
		plot.setBackgroundPaint(config.transparencyForPlot ? null : Color.WHITE);
		chart.setBackgroundPaint(config.transparencyForChart ? null : Color.WHITE);
		if (!config.withLegend && chart.getLegend() != null)
			chart.removeLegend();
		return chart;
	}

	/**
	 * Barres des valeurs d'une colonne d'une table, une barre par ligne, nommée par la valeur
	 * d'une autre colonne.
	 *
	 * @param xCol colonne des noms des barres (indice de la vue)
	 * @param yCol colonne des valeurs (indice de la vue)
	 * @param title titre du graphique
	 */
	public static JFreeChart createJFreeChart(JTable table, int xCol, int yCol, String title)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String rowKey = table.getColumnName(yCol);
		// A dataset key cannot be null, so a column without a name gets an empty key.
		if (rowKey == null)
			rowKey = "";
		for (int row = 0; row < table.getRowCount(); row++)
		{
			// Rows whose value converts to NaN are skipped and give no bar.
			double y = CourbeData.toDouble(table.getValueAt(row, yCol));
			if (Double.isNaN(y))
				continue;
			Object x = table.getValueAt(row, xCol);
			String category = x == null ? "" : x.toString();
			// Same names on several rows are told apart by their row number.
			if (dataset.getColumnIndex(category) >= 0)
				category = category + " (" + (row + 1) + ")";
			// The suffix is the 1-based row number. For example, "A" on rows 0 and 3 gives the
			// categories "A" and "A (4)".
			dataset.addValue(y, rowKey, category);
		}
		JFreeChartConfiguration config = new JFreeChartConfiguration();
		// A blank title becomes null, which means no title.
		config.title = title == null || title.trim().isEmpty() ? null : title;
		config.abscisseName = table.getColumnName(xCol);
		config.ordonneeName = rowKey;
		config.withLegend = false;
		return createJFreeChart(config, dataset, false);
	}
}
