/*
 * Builds an XY chart of the controller's curves. createJFreeChart turns each shown curve into an
 * interval series in the configured units and log scales, and gives it a key no other series in
 * the dataset uses. It then styles series i through configureSeries and adds means, axis limits,
 * SIL background bands and generic elements. The step, step-area and scatter styles override only
 * createRenderer, isShapeAlwaysVisible or configureSeries. Series indices passed to
 * configureSeries follow the order in which series were added to the dataset.
 */
package Cvt.Courbe.line;

import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.CourbesStyleTableModel;
import Cvt.Courbe.JFreeChartConfiguration;
import Cvt.Courbe.JFreeChartXYCreator;
import Cvt.Courbe.RangeStylePanel;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Graphics.ColorConvert;
import Util.Math.CvtUnit;
import Util.Math.RateUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;

/**
 * Style des graphiques en courbes (lignes reliant les points). Sert de base aux autres styles
 * XY (marches, aires en marches, nuages de points), qui ne changent que le rendu des séries.
 */
public class CourbesStyleLine extends CourbesStyle
{
	/**
	 * Returned by getKey; each subclass declares its own KEY and overrides getKey, because a
	 * static field is hidden, not overridden.
	 */
	public static final String KEY = "line";

	/** Panneau des options, fait une fois par style. */
	protected StyleLinePanel _panel = null;

	public CourbesStyleLine()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		// Builds an instance of this exact class before copying state; every subclass overrides
		// clone the same way, otherwise its clone would be a plain line style.
		CourbesStyleLine clone = new CourbesStyleLine();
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
		return "DLG_COURBE_STYLE_LINE";
	}

	// ----------------------------------------------------------------------------------------
	// Panneau et table
	// ----------------------------------------------------------------------------------------

	@Override
	public JPanel getConfigPanel(List<CourbeData> datas)
	{
		// The panel is built once from _options and reused; init is called on every request so it
		// reflects the current list of curves.
		if (_panel == null)
			_panel = new StyleLinePanel(_options);
		_panel.init(datas);
		return _panel;
	}

	@Override
	public void updateFromPanel(JPanel panel) throws DialogException
	{
		// Only a RangeStylePanel is validated; any other panel is accepted as is, with nothing
		// copied back.
		if (panel instanceof RangeStylePanel)
			((RangeStylePanel) panel).validatePanel();
	}

	@Override
	public CourbesStyleTableModel createTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		// Default table model with every column, unlike the pie style, which passes a reduced
		// column list.
		return new CourbesStyleTableModel(datas, courbeOptions);
	}

	// ----------------------------------------------------------------------------------------
	// Graphique
	// ----------------------------------------------------------------------------------------

	/**
	 * @return le rendu des séries : des lignes, avec la bande de l'intervalle de confiance si
	 *         elle est demandée
	 */
	protected AbstractXYItemRenderer createRenderer(JFreeChartConfiguration config)
	{
		return JFreeChartXYCreator.createLineRenderer(config.showIC, true, true);
	}

	/** @return vrai si les points sont dessinés même quand la courbe n'a pas de style de point */
	protected boolean isShapeAlwaysVisible()
	{
		// Read by configureSeries: with false, a curve whose point style is "none" is drawn
		// without points.
		return false;
	}

	@Override
	public JFreeChart createJFreeChart(CourbeControleur controleur)
	{
		JFreeChartConfiguration config = getConfig(controleur);
		XYIntervalSeriesCollection dataset = new XYIntervalSeriesCollection();
		List<CourbeData> shown = new ArrayList<CourbeData>();
		List<TreeSet<Double>> yValues = new ArrayList<TreeSet<Double>>();
		for (CourbeData data : controleur.getDatas())
		{
			// A curve with no stored options is still drawn; only options whose show flag is off
			// skip it.
			CourbeStyleOptions opts = getCourbeOptions(data.getID());
			if (opts != null && !opts.isProperty(PROP_CURVE_KEY, PROP_SHOW))
				continue;
			XYIntervalSeries series = data.getIntervalSeries(config.unitX, config.unitY, config.logX, config.logY, null);
			// Dataset keys must differ, so a duplicate name is renamed before adding.
			series = withUniqueKey(dataset, series);
			dataset.addSeries(series);
			// shown keeps the same order as the dataset, so index i in the later loops is series
			// i.
			shown.add(data);
			// The Y values of each series are sorted and deduplicated by the TreeSet, one set per
			// series, for configureAxisLimit.
			TreeSet<Double> values = new TreeSet<Double>();
			for (int i = 0; i < series.getItemCount(); i++)
				values.add(Double.valueOf(series.getYValue(i)));
			yValues.add(values);
		}

		// Subclass hook: only the renderer changes between the XY styles.
		AbstractXYItemRenderer renderer = createRenderer(config);
		for (int i = 0; i < shown.size(); i++)
			configureSeries(renderer, i, getCourbeOptions(shown.get(i).getID()));

		JFreeChart chart = JFreeChartXYCreator.createJFreeChart(config, dataset, renderer);
		XYPlot plot = chart.getXYPlot();
		for (CourbeData data : shown)
		{
			// Means are drawn only for curves that have stored options.
			if (getCourbeOptions(data.getID()) != null)
				createMeansDisplay(data, plot, config.unitX, config.unitY);
		}
		configureAxisDrawing(plot.getDomainAxis(), plot.getRangeAxis());
		configureAxisLimit(plot, yValues);
		addScaleBands(plot, config.unitY);
		createGenericsDisplay(controleur, chart);
		return chart;
	}

	/** Donne à la série d'indice idx la couleur, l'épaisseur et les points de ses options. */
	protected void configureSeries(AbstractXYItemRenderer renderer, int idx, CourbeStyleOptions opts)
	{
		// Without options the series keeps the renderer's default paint, stroke and shape.
		if (opts == null)
			return;
		Object colorCode = opts.getProperty(PROP_CURVE_KEY, PROP_COLOR);
		// Black is used when no colour is stored or the stored code does not convert to a colour.
		Color color = colorCode == null ? Color.BLACK : ColorConvert.getColor(colorCode.toString());
		if (color == null)
			color = Color.BLACK;
		renderer.setSeriesPaint(idx, color);
		renderer.setSeriesFillPaint(idx, color);
		// Thickness is at least 1: a stored 0 or negative value draws a 1-pixel line.
		long heavy = Math.max(1, opts.getLongProperty(PROP_CURVE_KEY, PROP_HEAVY));
		renderer.setSeriesStroke(idx, new BasicStroke(heavy, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// An unknown point number gives the "no point" style.
		PointStyle pointStyle = PointStyle.getPointStyle(opts.getLongProperty(PROP_CURVE_KEY, PROP_POINT));
		// Only styles that always show points, such as scatter, swap "no point" for squares.
		if (!pointStyle.isVisible() && isShapeAlwaysVisible())
			pointStyle = PointStyle.getPointStyle(PointStyle.PointStyleEnum.SQUAREPOINTS.ordinal());
		// Shape size is twice pointsSize, at least 2: pointsSize 3 gives 6 pixels, 0 gives 2.
		Shape shape = pointStyle.getShape(Math.max(2, pointsSize * 2));
		// A null shape ("no point") leaves the renderer's shape in place.
		if (shape != null)
			renderer.setSeriesShape(idx, shape);
		// Per-series shape visibility is set only on XYLineAndShapeRenderer; other renderers keep
		// their own setting.
		if (renderer instanceof XYLineAndShapeRenderer)
			((XYLineAndShapeRenderer) renderer).setSeriesShapesVisible(idx, shape != null);
	}

	/** Une série de même clé qu'une série déjà là est renommée (les clés doivent différer). */
	protected static XYIntervalSeries withUniqueKey(XYIntervalSeriesCollection dataset, XYIntervalSeries series)
	{
		Comparable<?> key = series.getKey();
		boolean used = false;
		for (int i = 0; i < dataset.getSeriesCount(); i++)
			if (dataset.getSeriesKey(i).equals(key))
				used = true;
		// A key not yet used returns the same series object.
		if (!used)
			return series;
		// Suffixes start at 2 and grow until free: if "A" and "A (2)" exist, the new key is "A
		// (3)".
		int n = 2;
		String newKey;
		while (true)
		{
			newKey = key + " (" + n++ + ")";
			boolean free = true;
			for (int i = 0; i < dataset.getSeriesCount(); i++)
				if (dataset.getSeriesKey(i).equals(newKey))
					free = false;
			if (free)
				break;
		}
		// A new series with the new key is built, without auto-sort and allowing duplicate X, and
		// every item is copied with its X and Y bounds.
		XYIntervalSeries copy = new XYIntervalSeries(newKey, false, true);
		copy.setDescription(series.getDescription());
		for (int i = 0; i < series.getItemCount(); i++)
			copy.add(series.getX(i).doubleValue(), series.getXLowValue(i), series.getXHighValue(i), series.getYValue(i),
					series.getYLowValue(i), series.getYHighValue(i));
		return copy;
	}

	/**
	 * Bandes de fond des niveaux SIL (option "Background"/"Scale") : PFD (probabilité de
	 * défaillance à la sollicitation) ou PFH (fréquence de défaillance, par heure).
	 */
	protected void addScaleBands(XYPlot plot, CvtUnit unitY)
	{
		// String.valueOf avoids a null check; a value matching neither scale constant leaves the
		// plot without bands.
		String scale = String.valueOf(_options.getProperty("Background", "Scale"));
		double[] bounds;
		boolean rate;
		if (SCALE_PFD.equals(scale))
		{
			// Five decade bounds give four bands, one per SIL level.
			bounds = new double[] {1e-5, 1e-4, 1e-3, 1e-2, 1e-1};
			rate = false;
		}
		else if (SCALE_PFH.equals(scale))
		{
			bounds = new double[] {1e-9, 1e-8, 1e-7, 1e-6, 1e-5};
			// PFH bounds are per-hour rates, so they may need unit conversion below.
			rate = true;
		}
		else
		{
			return;
		}
		// One translucent colour per band, indexed like the bands.
		Color[] colors = {new Color(0, 153, 0, 40), new Color(153, 204, 0, 40), new Color(255, 204, 0, 40),
				new Color(255, 102, 0, 40)};
		for (int i = 0; i < 4; i++)
		{
			double low = bounds[i];
			double high = bounds[i + 1];
			// The per-hour bounds are converted only when the Y unit has the dimension of a
			// per-hour rate; otherwise they are used unchanged.
			if (rate && unitY != null && unitY.getDimension() == RateUnit.HOUR_1.getDimension())
			{
				low = unitY.fromValue(low, RateUnit.HOUR_1);
				high = unitY.fromValue(high, RateUnit.HOUR_1);
			}
			// Band i spans bounds[i] to bounds[i+1]: for PFD, band 0 is 1e-5 to 1e-4 and is
			// labelled SIL 4, and band 3 is 1e-2 to 1e-1, labelled SIL 1.
			IntervalMarker marker = new IntervalMarker(low, high, colors[i]);
			// SIL 4 is the lowest band.
			marker.setLabel(ResCvt.getString("DLG_COURBE_SIL") + " " + (4 - i));
			marker.setLabelAnchor(RectangleAnchor.LEFT);
			marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
			// Background layer, so the bands are painted under the series.
			plot.addRangeMarker(marker, Layer.BACKGROUND);
		}
	}
}
