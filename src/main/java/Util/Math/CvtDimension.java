package Util.Math;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Dimension physique d'une donnée (variable, constante, paramètre de loi). Elle fixe les unités
 * possibles de la donnée et son unité standard, celle dans laquelle les valeurs sont stockées et
 * calculées. Le nom de la constante est la forme écrite dans les fichiers (attribut "dim").
 */
public enum CvtDimension implements EnumWithDesc {
	/** Sans dimension particulière */
	OTHER("GLOBAL_DIMENSION_OTHER"),
	/** Durée, stockée en heures */
	TIME("GLOBAL_DIMENSION_TIME"),
	/** Taux (par unité de temps), stocké par heure */
	RATE("GLOBAL_DIMENSION_RATE"),
	/** Probabilité, entre 0 et 1 */
	PROBABILITY("GLOBAL_DIMENSION_PROBABILITY"),
	/** Valeur booléenne */
	BOOLEAN("GLOBAL_DIMENSION_BOOLEAN"),
	/** Facteur multiplicatif */
	FACTOR("GLOBAL_DIMENSION_FACTOR");

	private final String _descKey;

	private CvtDimension(String descKey) {
		_descKey = descKey;
	}

	@Override
	public String getDesc() {
		// The description is looked up on each call, so it follows the current language.
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}

	@Override
	public String toString() {
		// This returns the localized description, not the constant name. The name used in files
		// comes from name().
		return getDesc();
	}

	/**
	 * @return l'unité standard de la dimension : l'heure pour une durée, le taux horaire pour un taux,
	 *         {@link NoUnit#NO_UNIT} pour les autres
	 */
	public CvtUnit getStandardUnit() {
		// Only TIME and RATE have a standard unit. PROBABILITY, BOOLEAN, FACTOR and OTHER all use
		// NO_UNIT.
		switch (this) {
			case TIME:
				return TimeUnit.HOUR;
			case RATE:
				return RateUnit.HOUR_1;
			default:
				return NoUnit.NO_UNIT;
		}
	}
}
