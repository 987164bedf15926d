package Cvt.Courbe.line;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Style des points d'une courbe (option "Courbe"/"Point" : le numéro du style, celui de
 * PointStyleEnum).
 */
public class PointStyle
{
	/** Les styles de points ; leur ordre donne leur numéro dans les options des courbes. */
	public enum PointStyleEnum implements EnumWithDesc
	{
		/**
		 * The ordinal is the number stored in the curve options: reordering or inserting values
		 * changes saved point styles. NOPOINTS must stay first, because unknown numbers map to
		 * index 0.
		 */
		NOPOINTS("DLG_COURBE_POINT_NONE"),
		SQUAREPOINTS("DLG_COURBE_POINT_SQUARE"),
		OVALPOINTS("DLG_COURBE_POINT_OVAL"),
		TRIANGLEPOINTS("DLG_COURBE_POINT_TRIANGLE"),
		DIAMONDPOINTS("DLG_COURBE_POINT_DIAMOND");

		private final String _descKey;

		private PointStyleEnum(String descKey)
		{
			_descKey = descKey;
		}

		@Override
		public String getDesc()
		{
			return ResCvt.getString(_descKey);
		}

		@Override
		public EnumWithDesc[] getValues()
		{
			return values();
		}

		@Override
		public String toString()
		{
			return getDesc();
		}
	}

	/**
	 * One shared instance per enum value, indexed by ordinal.
	 */
	private static final PointStyle[] __styles;
	static
	{
		PointStyleEnum[] values = PointStyleEnum.values();
		__styles = new PointStyle[values.length];
		for (int i = 0; i < values.length; i++)
			__styles[i] = new PointStyle(values[i]);
	}

	private final PointStyleEnum _style;

	private PointStyle(PointStyleEnum style)
	{
		_style = style;
	}

	/**
	 * @param style numéro du style (option "Courbe"/"Point")
	 * @return le style de ce numéro ; sans point pour un numéro inconnu
	 */
	public static PointStyle getPointStyle(long style)
	{
		// An out-of-range number gives no points rather than an exception.
		if (style < 0 || style >= __styles.length)
			return __styles[0];
		return __styles[(int) style];
	}

	/** @return le numéro du style */
	public long getStyle()
	{
		return _style.ordinal();
	}

	public PointStyleEnum getStyleEnum()
	{
		return _style;
	}

	/** @return vrai si les points sont dessinés */
	public boolean isVisible()
	{
		return _style != PointStyleEnum.NOPOINTS;
	}

	/**
	 * @param size taille du point en pixels
	 * @return la forme du point, centrée sur l'origine ; null sans point
	 */
	public Shape getShape(double size)
	{
		double h = size / 2d;
		switch (_style)
		{
			case SQUAREPOINTS:
				return new Rectangle2D.Double(-h, -h, size, size);
			case OVALPOINTS:
				return new Ellipse2D.Double(-h, -h, size, size);
			case TRIANGLEPOINTS:
			{
				// Triangle and diamond use integer half-sizes: size 6 gives s = 3 and a shape 6
				// pixels wide and high.
				int s = (int) Math.round(h);
				return new Polygon(new int[] {0, s, -s}, new int[] {-s, s, s}, 3);
			}
			case DIAMONDPOINTS:
			{
				int s = (int) Math.round(h);
				return new Polygon(new int[] {0, s, 0, -s}, new int[] {-s, 0, s, 0}, 4);
			}
			default:
				return null;
		}
	}

	@Override
	public String toString()
	{
		return _style.getDesc();
	}
}
