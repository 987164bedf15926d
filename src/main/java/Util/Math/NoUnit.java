package Util.Math;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Unité des données sans unité : les valeurs ne sont pas converties et s'affichent sans symbole.
 */
public enum NoUnit implements CvtUnit {
	/**
	 * Single constant; its description comes from ResCvt under this key.
	 */
	NO_UNIT("GLOBAL_NO_UNIT");

	private final String _descKey;

	private NoUnit(String descKey) {
		_descKey = descKey;
	}

	@Override
	public String getDesc() {
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}

	@Override
	public String toString() {
		return getDesc();
	}

	/**
	 * It is its own standard unit, so every conversion below is the identity.
	 */
	@Override
	public boolean isStandardUnit() {
		return true;
	}

	@Override
	public CvtUnit getStandardUnit() {
		return this;
	}

	@Override
	public double toStandardValue(double val) {
		return val;
	}

	@Override
	public double fromStandardValue(double stdval) {
		return stdval;
	}

	/**
	 * Une valeur sans unité ou d'une unité sans dimension est rendue telle quelle ; une valeur d'une
	 * autre dimension (durée, taux) n'a pas de sens sans unité et donne NaN.
	 */
	@Override
	public double fromValue(double val, CvtUnit valUnit) {
		// A null unit counts as no unit. A value in another OTHER-dimension unit is returned
		// unconverted.
		if (valUnit == null || valUnit == this || valUnit.getDimension() == getDimension())
			return val;
		return Double.NaN;
	}

	@Override
	public CvtDimension getDimension() {
		return CvtDimension.OTHER;
	}

	@Override
	public boolean isInverseUnit() {
		return false;
	}

	@Override
	public CvtUnit getNonInverseUnit() {
		return this;
	}

	/**
	 * @return "" : rien n'est affiché après la valeur
	 */
	@Override
	public String getSymbol() {
		// An empty symbol, so nothing follows a displayed value.
		return "";
	}
}
