package Cvt.Courbe.scatter;

import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.JFreeChartConfiguration;
import Cvt.Courbe.line.CourbesStyleLine;

import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Style des nuages de points : les points des courbes, sans ligne ; une courbe sans style de
 * point est montrée en carrés.
 */
public class CourbesStyleScatter extends CourbesStyleLine
{
	public static final String KEY = "scatter";

	public CourbesStyleScatter()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		CourbesStyleScatter clone = new CourbesStyleScatter();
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
		return "DLG_COURBE_STYLE_SCATTER";
	}

	@Override
	protected AbstractXYItemRenderer createRenderer(JFreeChartConfiguration config)
	{
		// Lines off and shapes on; no confidence band is drawn.
		return new XYLineAndShapeRenderer(false, true);
	}

	@Override
	protected boolean isShapeAlwaysVisible()
	{
		// A curve without a point style is drawn in squares, so every shown series stays visible.
		return true;
	}
}
