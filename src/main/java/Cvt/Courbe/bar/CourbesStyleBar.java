/*
 * Draws the curves of a controller as a bar chart, and uses the range-axis options panel for its
 * settings. createJFreeChart skips curves whose options hide them and fills a category dataset
 * from each remaining curve. It records each curve's colour under a row index, then builds the
 * chart through JFreeChartBarCreator and applies the colours, axis drawing, manual limits and
 * generic values. isStacked lets a subclass switch to stacked bars.
 */
package Cvt.Courbe.bar;

import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.CourbesStyleTableModel;
import Cvt.Courbe.JFreeChartBarCreator;
import Cvt.Courbe.JFreeChartConfiguration;
import Cvt.Courbe.RangeStylePanel;

import Util.Exception.DialogException;
import Util.Graphics.ColorConvert;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Style des graphiques en barres : une barre par point de chaque courbe, les courbes côte à côte
 * dans chaque catégorie (abscisse).
 */
public class CourbesStyleBar extends CourbesStyle
{
	public static final String KEY = "bar";

	/** Options de courbe montrées dans la table des courbes. */
	protected static final String[] COLUMNS = {CourbesStyleTableModel.COL_SHOW, CourbesStyleTableModel.COL_COLOR};

	protected RangeStylePanel _panel = null;

	public CourbesStyleBar()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		CourbesStyleBar clone = new CourbesStyleBar();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

	@Override
	public String getNameKey()
	{
		return "DLG_COURBE_STYLE_BAR";
	}

	/** @return vrai pour des barres empilées */
	protected boolean isStacked()
	{
		return false;
	}

	@Override
	public JPanel getConfigPanel(List<CourbeData> datas)
	{
		// The panel is created once on the style's options and then reused; init rebuilds its
		// layout and reloads the values on every call.
		if (_panel == null)
			_panel = new RangeStylePanel(_options);
		_panel.init(datas);
		return _panel;
	}

	@Override
	public void updateFromPanel(JPanel panel) throws DialogException
	{
		// Only a RangeStylePanel is written back; any other panel leaves the options unchanged.
		if (panel instanceof RangeStylePanel)
			((RangeStylePanel) panel).validatePanel();
	}

	@Override
	public CourbesStyleTableModel createTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		return new CourbesStyleTableModel(datas, courbeOptions, COLUMNS);
	}

	@Override
	public JFreeChart createJFreeChart(CourbeControleur controleur)
	{
		JFreeChartConfiguration config = getConfig(controleur);
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		List<CourbeData> datas = controleur.getDatas();
		int rows = 0;
		HashMap<Integer, Color> colors = new HashMap<Integer, Color>();
		for (CourbeData data : datas)
		{
			CourbeStyleOptions opts = getCourbeOptions(data.getID());
			// A curve with no options of its own is shown.
			if (opts != null && !opts.isProperty(PROP_CURVE_KEY, PROP_SHOW))
				continue;
			data.fillCathegoryDataSet(dataset, config.unitY, config.logY, false, null, -1);
			// A curve without point adds no row.
			if (dataset.getRowCount() > rows)
			{
				// The colour is keyed by the row count before this curve, which is the index of
				// the first row it added. For example, after two curves have given two rows, the
				// next curve's colour is stored under 2.
				Object code = opts == null ? null : opts.getProperty(PROP_CURVE_KEY, PROP_COLOR);
				Color color = code == null ? null : ColorConvert.getColor(code.toString());
				// A missing or unreadable colour code leaves the renderer's default paint for that
				// row.
				if (color != null)
					colors.put(Integer.valueOf(rows), color);
				rows = dataset.getRowCount();
			}
		}
		JFreeChart chart = JFreeChartBarCreator.createJFreeChart(config, dataset, isStacked());
		CategoryPlot plot = chart.getCategoryPlot();
		// Colours are applied only after the chart is built, because the renderer comes from
		// JFreeChartBarCreator.
		for (java.util.Map.Entry<Integer, Color> entry : colors.entrySet())
			plot.getRenderer().setSeriesPaint(entry.getKey().intValue(), entry.getValue());
		configureAxisDrawing(plot.getDomainAxis(), plot.getRangeAxis());
		applyRangeLimit(plot.getRangeAxis());
		createGenericsDisplay(controleur, chart);
		return chart;
	}

	/** Limites manuelles de l'axe des valeurs (option "Limit"/"Auto" à 2). */
	protected void applyRangeLimit(ValueAxis axis)
	{
		// Mode 2 is RangeStylePanel.MODE_MANUAL; in the other modes the axis keeps its automatic
		// range.
		if (_options.getLongProperty(PROP_LIMIT, PROP_LIMIT_AUTO) != 2)
			return;
		double begin = _options.getFloatProperty(PROP_LIMIT, PROP_LIMIT_BEGINY);
		double end = _options.getFloatProperty(PROP_LIMIT, PROP_LIMIT_ENDY);
		// A logarithmic axis cannot show zero or negative values, so a non-positive lower limit is
		// raised to MINLOG.
		if (_options.isProperty("Logarithmic", "Y") && begin <= 0)
			begin = MINLOG;
		// Limits where end is not above begin, such as begin 5 and end 5, are ignored and the
		// automatic range stays.
		if (end > begin)
			axis.setRange(begin, end);
	}
}
