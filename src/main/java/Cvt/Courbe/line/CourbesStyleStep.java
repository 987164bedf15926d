/*
 * Step variant of the line style: the data, options and per-series styling come from the line
 * style, and only the renderer changes, holding each value flat until the next point.
 */
package Cvt.Courbe.line;

import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.JFreeChartConfiguration;

import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;

/**
 * Style des graphiques en marches : chaque valeur est tenue jusqu'au point suivant.
 */
public class CourbesStyleStep extends CourbesStyleLine
{
	public static final String KEY = "step";

	public CourbesStyleStep()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		CourbesStyleStep clone = new CourbesStyleStep();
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
		return "DLG_COURBE_STYLE_STEP";
	}

	@Override
	protected AbstractXYItemRenderer createRenderer(JFreeChartConfiguration config)
	{
		XYStepRenderer renderer = new XYStepRenderer();
		// Shapes are off by default; configureSeries turns them on per series that has a point
		// style.
		renderer.setDefaultShapesVisible(false);
		return renderer;
	}
}
