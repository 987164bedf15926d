/*
 * Step-area variant of the line style: the line style's renderer is replaced by a filled step-area
 * renderer with outlines. After the line style has applied each series' colour, the fill is made
 * half transparent while the outline keeps the opaque colour.
 */
package Cvt.Courbe.line;

import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.JFreeChartConfiguration;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;

/**
 * Style des graphiques en aires en marches : la surface sous chaque marche est remplie, en
 * transparence pour laisser voir les courbes derrière.
 */
public class CourbesStyleStepArea extends CourbesStyleLine
{
	public static final String KEY = "steparea";

	public CourbesStyleStepArea()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		CourbesStyleStepArea clone = new CourbesStyleStepArea();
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
		return "DLG_COURBE_STYLE_STEPAREA";
	}

	@Override
	protected AbstractXYItemRenderer createRenderer(JFreeChartConfiguration config)
	{
		XYStepAreaRenderer renderer = new XYStepAreaRenderer(XYStepAreaRenderer.AREA_AND_SHAPES);
		// Area and outline stay visible; shapes are hidden at renderer level.
		renderer.setOutline(true);
		renderer.setShapesVisible(false);
		return renderer;
	}

	@Override
	protected void configureSeries(AbstractXYItemRenderer renderer, int idx, CourbeStyleOptions opts)
	{
		super.configureSeries(renderer, idx, opts);
		// Reads back the paint the parent just set; a paint that is not a Color is left as is.
		Paint paint = renderer.getSeriesPaint(idx);
		if (paint instanceof Color)
		{
			Color c = (Color) paint;
			// Alpha 128 of 255 makes the fill about half transparent.
			renderer.setSeriesPaint(idx, new Color(c.getRed(), c.getGreen(), c.getBlue(), 128));
			// The outline keeps the original opaque colour.
			renderer.setSeriesOutlinePaint(idx, c);
		}
	}
}
