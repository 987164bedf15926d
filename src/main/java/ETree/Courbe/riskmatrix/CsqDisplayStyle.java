package ETree.Courbe.riskmatrix;

import ETree.Res.ResETree;

/**
 * Position of the label of a consequence around its point in a risk matrix. The style code is the
 * one stored in the option "Consequence"/"Style" and read by JFreeChartRiskMatrixCreator: 0 above
 * the point, 1 below, 2 on its right, 3 on its left.
 */
public final class CsqDisplayStyle
{
	/**
	 * These codes are stored in the options, so changing their values changes how saved documents
	 * are read.
	 */
	public static final int STYLE_TOP = 0;
	public static final int STYLE_BOTTOM = 1;
	public static final int STYLE_RIGHT = 2;
	public static final int STYLE_LEFT = 3;

	/** The available styles, in the order of their codes. */
	public static final CsqDisplayStyle[] STYLES = {
			new CsqDisplayStyle(STYLE_TOP, "DLG_CSQ_STYLE_TOP"),
			new CsqDisplayStyle(STYLE_BOTTOM, "DLG_CSQ_STYLE_BOTTOM"),
			new CsqDisplayStyle(STYLE_RIGHT, "DLG_CSQ_STYLE_RIGHT"),
			new CsqDisplayStyle(STYLE_LEFT, "DLG_CSQ_STYLE_LEFT") };

	private final int _style;
	private final String _key;

	private CsqDisplayStyle(int style, String key)
	{
		_style = style;
		_key = key;
	}

	/**
	 * @param style a style code
	 * @return the style of that code; the first one for an unknown code
	 */
	public static CsqDisplayStyle getStyle(int style)
	{
		for (CsqDisplayStyle s : STYLES)
		{
			if (s._style == style)
				return s;
		}
		// An unknown code falls back to the label above the point.
		return STYLES[0];
	}

	/** @return the code of the style */
	public int getStyle()
	{
		return _style;
	}

	/** @return the resource key of the style's name */
	public String getKey()
	{
		return _key;
	}

	@Override
	public String toString()
	{
		// The localised name is what combo boxes show for the style.
		return ResETree.getString(_key);
	}
}
