package ETree.Courbe.riskmatrix;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.renderer.PaintScale;

/**
 * Paint scale of the acceptability blocks of a risk matrix: the value of each block is the RGB code
 * of its colour (see JFreeChartRiskMatrixCreator.createBlockDataset), drawn with the given
 * transparency.
 */
public class PaintScaleMatrix implements PaintScale, Serializable
{
	private static final long serialVersionUID = 1L;

	/** Opacity of the blocks, from 0 (transparent) to 1 (opaque). */
	private final float _alpha;

	public PaintScaleMatrix(float alpha)
	{
		// The opacity is clamped to [0, 1]: 1.5 gives 1 and -0.2 gives 0.
		_alpha = Math.max(0f, Math.min(1f, alpha));
	}

	public float getAlpha()
	{
		return _alpha;
	}

	@Override
	public double getLowerBound()
	{
		// The bounds cover the whole int range because block values are RGB codes, not a measured
		// quantity.
		return Integer.MIN_VALUE;
	}

	@Override
	public double getUpperBound()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public Paint getPaint(double value)
	{
		// A block without a value is drawn opaque white.
		if (Double.isNaN(value))
			return Color.WHITE;
		// The double is converted to long, then to int, keeping the low 32 bits. The top byte is
		// ignored, so 0xFF0000 is pure red.
		Color rgb = new Color((int) (long) value, false);
		// An opacity of 0.5 gives round(127.5) = 128.
		int alpha = Math.round(_alpha * 255f);
		return new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), alpha);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality depends only on the opacity, the same value hashCode uses.
		return obj instanceof PaintScaleMatrix && ((PaintScaleMatrix) obj)._alpha == _alpha;
	}

	@Override
	public int hashCode()
	{
		return Float.floatToIntBits(_alpha);
	}
}
