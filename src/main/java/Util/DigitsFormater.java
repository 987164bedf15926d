package Util;

import Util.Bean.CvtCloneable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format des nombres affichés (option "Digits$Format" des documents).
 * <p>
 * Une valeur dont la valeur absolue est dans [début, fin[ des limites scientifiques
 * ({@link #getScientificBeginLimit()}, {@link #getScientificEndLimit()}) s'écrit en notation
 * décimale ; les autres s'écrivent en notation scientifique (1.23E-5). Avec un début supérieur ou
 * égal à la fin, toutes les valeurs s'écrivent en notation scientifique. Une valeur dont la valeur
 * absolue est inférieure à la limite de zéro ({@link #getZeroLimit()}) s'écrit 0.
 * <p>
 * Le nombre de chiffres après le séparateur décimal (en notation scientifique : de la mantisse)
 * est {@link #getDigitsAfterSeparator()} ; s'ils sont optionnels, les zéros de fin ne sont pas
 * écrits. Le nombre de chiffres avant le séparateur est {@link #getDigitsBeforeSeparator()} ;
 * s'ils ne sont pas optionnels, la partie entière est complétée par des zéros. Le séparateur
 * décimal est toujours le point, pour que les valeurs affichées se relisent.
 * <p>
 * Les chiffres peuvent être masqués (rapports confidentiels) : chaque chiffre de la mantisse et/ou
 * de l'exposant est remplacé par le caractère de même rang de la table de masquage
 * ({@link #getCryptTable()}), voir {@link NumberCryptUtils}.
 * <p>
 * Après un changement des réglages, {@link #reconstructDF()} reconstruit les formats.
 */
public class DigitsFormater extends NumberFormat implements CvtCloneable
{
	/**
	 * The two DecimalFormat fields are transient. readObject rebuilds them, so only the settings
	 * are part of the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/** Table de masquage par défaut : le chiffre i devient la lettre de rang i */
	public static final String DEFAULT_CRYPT_TABLE = "ABCDEFGHIJ";

	private static final String TXT_SEPARATOR = ";";

	private int _digitsAfterSeparator = 4;
	private boolean _digitsAfterSeparatorOptional = true;
	private int _digitsBeforeSeparator = 1;
	private boolean _digitsBeforeSeparatorOptional = true;
	private double _scientificBeginLimit = 1.0E-3;
	private double _scientificEndLimit = 1.0E5;
	private double _zeroLimit = 1.0E-100;

	private String _cryptTable = DEFAULT_CRYPT_TABLE;
	private boolean _cryptActivatedMantissa = false;
	private boolean _cryptActivatedExp = false;

	/**
	 * These are derived from the settings by reconstructDF. They are left out of equals, hashCode
	 * and serialization.
	 */
	private transient DecimalFormat _decimalDF;
	private transient DecimalFormat _scientificDF;

	/**
	 * Format par défaut : 4 chiffres optionnels après le séparateur, notation décimale de 1E-3 à 1E5
	 */
	public DigitsFormater()
	{
		reconstructDF();
	}

	/**
	 * @param scientificBeginLimit plus petite valeur absolue écrite en notation décimale
	 * @param scientificEndLimit valeur absolue à partir de laquelle la notation est scientifique
	 */
	public DigitsFormater(double scientificBeginLimit, double scientificEndLimit)
	{
		_scientificBeginLimit = scientificBeginLimit;
		_scientificEndLimit = scientificEndLimit;
		reconstructDF();
	}

	/**
	 * @return le format des pourcentages d'au moins 1 % : notation décimale, un chiffre optionnel
	 *         après le séparateur
	 */
	public static DigitsFormater getPercentDF()
	{
		// A begin limit of 0 makes every finite value below Double.MAX_VALUE decimal. Values under
		// the zero limit are still written 0.
		DigitsFormater df = new DigitsFormater(0., Double.MAX_VALUE);
		df.setDigitsAfterSeparator(1);
		df.setDigitsAfterSeparatorOptional(true);
		// The setters do not rebuild the formats, so the rebuild must come after the last setting.
		df.reconstructDF();
		return df;
	}

	/**
	 * @return le format des petits pourcentages : trois chiffres optionnels après le séparateur,
	 *         notation scientifique sous 0.01 %
	 */
	public static DigitsFormater getPercentDFPrecision()
	{
		// Values under 0.01 switch to scientific: 0.005 is written 5E-3.
		DigitsFormater df = new DigitsFormater(0.01, Double.MAX_VALUE);
		df.setDigitsAfterSeparator(3);
		df.setDigitsAfterSeparatorOptional(true);
		df.reconstructDF();
		return df;
	}

	/**
	 * Reconstruit les formats à partir des réglages ; à appeler après les changements.
	 */
	public void reconstructDF()
	{
		// English symbols keep the point as separator whatever the default locale. NaN and
		// Infinity are set so the text matches what parse reads back.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		symbols.setExponentSeparator("E");
		symbols.setInfinity("Infinity");
		symbols.setNaN("NaN");

		StringBuilder intPart = new StringBuilder();
		// The last integer digit is always '0', so 0.5 is written 0.5, not .5. Example: 3 digits
		// give "##0" if optional, "000" if not.
		int before = Math.max(1, _digitsBeforeSeparator);
		for (int i = 0; i < before - 1; i++)
			intPart.append(_digitsBeforeSeparatorOptional ? '#' : '0');
		intPart.append('0');

		StringBuilder fracPart = new StringBuilder();
		int after = Math.max(0, _digitsAfterSeparator);
		for (int i = 0; i < after; i++)
			fracPart.append(_digitsAfterSeparatorOptional ? '#' : '0');

		// With no digit after the separator the pattern has no point, and values are rounded to
		// integers.
		String base = fracPart.length() == 0 ? intPart.toString() : intPart + "." + fracPart;
		_decimalDF = new DecimalFormat(base, symbols);
		// No thousands grouping, so the written text parses back through parse().
		_decimalDF.setGroupingUsed(false);

		// Mantisse de la notation scientifique : partie entière sans '#', sans quoi DecimalFormat
		// écrirait une notation ingénieur
		StringBuilder mantInt = new StringBuilder();
		// Example: 1 digit before and 4 optional after give "0.####E0", so 12345 is written
		// 1.2345E4. With 2 digits before it is 12.345E3.
		for (int i = 0; i < before; i++)
			mantInt.append('0');
		String mant = fracPart.length() == 0 ? mantInt.toString() : mantInt + "." + fracPart;
		_scientificDF = new DecimalFormat(mant + "E0", symbols);
		_scientificDF.setGroupingUsed(false);
	}

	/**
	 * @param val une valeur
	 * @return true si la valeur s'écrit en notation scientifique
	 */
	public boolean isScientific(double val)
	{
		double abs = Math.abs(val);
		// Written as a negated range test, so NaN counts as scientific. A begin limit at or above
		// the end limit makes every value scientific.
		return !(abs >= _scientificBeginLimit && abs < _scientificEndLimit);
	}

	/**
	 * Écrit une valeur, ses chiffres masqués selon les réglages de masquage.
	 *
	 * @param val la valeur
	 * @return son texte
	 */
	public String formatValue(double val)
	{
		return formatValue(val, _cryptActivatedMantissa, _cryptActivatedExp);
	}

	/**
	 * Écrit une valeur.
	 *
	 * @param val la valeur
	 * @param cryptMantissa vrai pour masquer les chiffres de la mantisse
	 * @param cryptExp vrai pour masquer les chiffres de l'exposant
	 * @return son texte
	 */
	public String formatValue(double val, boolean cryptMantissa, boolean cryptExp)
	{
		String txt = formatPlain(val);
		// setCryptTable keeps the table at 10 characters, one for each digit.
		if (cryptMantissa || cryptExp)
			txt = NumberCryptUtils.cryptString(txt, _cryptTable, cryptMantissa, cryptExp);
		return txt;
	}

	private String formatPlain(double val)
	{
		// Rebuilds lazily if the formats were never built, so format is never called on null.
		if (_decimalDF == null || _scientificDF == null)
			reconstructDF();
		// NaN and infinities are handled before the zero and scientific tests, whose comparisons
		// they would fail.
		if (Double.isNaN(val))
			return "NaN";
		if (Double.isInfinite(val))
			return val > 0 ? "Infinity" : "-Infinity";
		// -0.0 == 0 holds, so negative zero is written "0" without a sign. A zero limit of 0
		// rounds nothing else.
		if (val == 0 || Math.abs(val) < _zeroLimit)
			return "0";
		String txt = isScientific(val) ? _scientificDF.format(val) : _decimalDF.format(val);
		// Une petite valeur arrondie à zéro en notation décimale s'écrit sans signe
		if (txt.startsWith("-") && Double.parseDouble(txt) == 0)
			txt = txt.substring(1);
		return txt;
	}

	/**
	 * Goes through formatValue, so NumberFormat.format callers also get masked text when masking
	 * is on. pos spans the whole appended text.
	 */
	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		String txt = formatValue(number);
		pos.setBeginIndex(toAppendTo.length());
		toAppendTo.append(txt);
		pos.setEndIndex(toAppendTo.length());
		return toAppendTo;
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Longs above 2^53 lose precision in the double conversion.
		return format((double) number, toAppendTo, pos);
	}

	/**
	 * An optional sign, then NaN, Infinity, or digits with an optional point and exponent. "1.",
	 * ".5" and "2e-3" are accepted.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(NaN|Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

	/**
	 * Relit une valeur écrite sans masquage (le séparateur décimal peut être le point ou la
	 * virgule).
	 */
	@Override
	public Number parse(String source, ParsePosition parsePosition)
	{
		int start = parsePosition.getIndex();
		// A comma becomes a point, so "1,5" reads 1.5. Match offsets are relative to start.
		String txt = source.substring(start).replace(',', '.');
		Matcher m = NUMBER.matcher(txt);
		// lookingAt anchors at start only. Trailing text is left, and the index stops after the
		// number.
		if (!m.lookingAt())
		{
			parsePosition.setErrorIndex(start);
			return null;
		}
		try
		{
			double d = Double.parseDouble(m.group());
			parsePosition.setIndex(start + m.end());
			// Integral text with no point or exponent returns a Long, as NumberFormat does: "12"
			// gives Long 12, but "12.0" and "1E2" give Double. NaN and values beyond the long
			// range stay Double.
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE && !m.group().contains(".")
					&& !m.group().toUpperCase().contains("E"))
				return Long.valueOf((long) d);
			return Double.valueOf(d);
		}
		catch (NumberFormatException e)
		{
			// On failure the index stays at start and the error index is set, as ParsePosition
			// callers expect.
			parsePosition.setErrorIndex(start);
			return null;
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Réglages">
	public int getDigitsAfterSeparator()
	{
		return _digitsAfterSeparator;
	}

	public void setDigitsAfterSeparator(int digits)
	{
		// Negative counts are clamped to 0.
		_digitsAfterSeparator = Math.max(0, digits);
	}

	public boolean isDigitsAfterSeparatorOptional()
	{
		return _digitsAfterSeparatorOptional;
	}

	public void setDigitsAfterSeparatorOptional(boolean optional)
	{
		_digitsAfterSeparatorOptional = optional;
	}

	public int getDigitsBeforeSeparator()
	{
		return _digitsBeforeSeparator;
	}

	public void setDigitsBeforeSeparator(int digits)
	{
		// At least one digit before the separator.
		_digitsBeforeSeparator = Math.max(1, digits);
	}

	public boolean isDigitsBeforeSeparatorOptional()
	{
		return _digitsBeforeSeparatorOptional;
	}

	public void setDigitsBeforeSeparatorOptional(boolean optional)
	{
		_digitsBeforeSeparatorOptional = optional;
	}

	public double getScientificBeginLimit()
	{
		return _scientificBeginLimit;
	}

	public void setScientificBeginLimit(double limit)
	{
		_scientificBeginLimit = limit;
	}

	public double getScientificEndLimit()
	{
		return _scientificEndLimit;
	}

	public void setScientificEndLimit(double limit)
	{
		_scientificEndLimit = limit;
	}

	public double getZeroLimit()
	{
		return _zeroLimit;
	}

	/**
	 * @param limit les valeurs de valeur absolue inférieure s'écrivent 0 (0 pour n'arrondir aucune
	 *            valeur)
	 */
	public void setZeroLimit(double limit)
	{
		_zeroLimit = limit;
	}

	/**
	 * @return les 10 caractères qui remplacent les chiffres 0 à 9 quand ils sont masqués
	 */
	public String getCryptTable()
	{
		return _cryptTable;
	}

	/**
	 * @param table les 10 caractères qui remplacent les chiffres 0 à 9 (une table trop courte est
	 *            complétée par la table par défaut)
	 */
	public void setCryptTable(String table)
	{
		// A null table falls back to the default.
		if (table == null)
			table = DEFAULT_CRYPT_TABLE;
		// A short table is completed from the default's tail: "XY" becomes "XYCDEFGHIJ". A longer
		// one is cut to 10.
		if (table.length() < 10)
			table = table + DEFAULT_CRYPT_TABLE.substring(table.length());
		_cryptTable = table.substring(0, 10);
	}

	public boolean isCryptActivatedMantissa()
	{
		return _cryptActivatedMantissa;
	}

	public void setCryptActivatedMantissa(boolean activated)
	{
		_cryptActivatedMantissa = activated;
	}

	public boolean isCryptActivatedExp()
	{
		return _cryptActivatedExp;
	}

	public void setCryptActivatedExp(boolean activated)
	{
		_cryptActivatedExp = activated;
	}
	// </editor-fold>

	/**
	 * @return les réglages sous forme de texte (fichier d'options et XML du document), relu par
	 *         {@link #readFromOptionsTxt(String)}
	 */
	public String getOptionsTxt()
	{
		StringBuilder sb = new StringBuilder();
		// The fields are positional. readFromOptionsTxt reads them by index, so new settings must
		// be appended at the end.
		sb.append(_digitsAfterSeparator).append(TXT_SEPARATOR);
		sb.append(_digitsAfterSeparatorOptional).append(TXT_SEPARATOR);
		sb.append(_digitsBeforeSeparator).append(TXT_SEPARATOR);
		sb.append(_digitsBeforeSeparatorOptional).append(TXT_SEPARATOR);
		// Doubles go through Double.toString: 1.0E-3 is written "0.001" and read back by
		// parseDouble.
		sb.append(_scientificBeginLimit).append(TXT_SEPARATOR);
		sb.append(_scientificEndLimit).append(TXT_SEPARATOR);
		sb.append(_zeroLimit).append(TXT_SEPARATOR);
		sb.append(_cryptTable).append(TXT_SEPARATOR);
		sb.append(_cryptActivatedMantissa).append(TXT_SEPARATOR);
		sb.append(_cryptActivatedExp);
		return sb.toString();
	}

	/**
	 * Relit les réglages écrits par {@link #getOptionsTxt()} ; les réglages absents (texte d'une
	 * version plus ancienne) gardent leur valeur.
	 *
	 * @param txt le texte
	 * @throws NumberFormatException si un nombre est mal écrit
	 */
	public void readFromOptionsTxt(String txt)
	{
		// The -1 limit keeps trailing empty fields, so each setting stays at its index. Only an
		// empty first field is skipped.
		String[] vals = txt.trim().split(TXT_SEPARATOR, -1);
		if (vals.length > 0 && !vals[0].isEmpty())
			setDigitsAfterSeparator(Integer.parseInt(vals[0].trim()));
		if (vals.length > 1)
			setDigitsAfterSeparatorOptional(Boolean.parseBoolean(vals[1].trim()));
		if (vals.length > 2)
			setDigitsBeforeSeparator(Integer.parseInt(vals[2].trim()));
		if (vals.length > 3)
			setDigitsBeforeSeparatorOptional(Boolean.parseBoolean(vals[3].trim()));
		if (vals.length > 4)
			setScientificBeginLimit(Double.parseDouble(vals[4].trim()));
		if (vals.length > 5)
			setScientificEndLimit(Double.parseDouble(vals[5].trim()));
		if (vals.length > 6)
			setZeroLimit(Double.parseDouble(vals[6].trim()));
		if (vals.length > 7)
			setCryptTable(vals[7]);
		if (vals.length > 8)
			setCryptActivatedMantissa(Boolean.parseBoolean(vals[8].trim()));
		if (vals.length > 9)
			setCryptActivatedExp(Boolean.parseBoolean(vals[9].trim()));
		// Rebuilt once, after all settings are applied.
		reconstructDF();
	}

	@Override
	public DigitsFormater clone()
	{
		// The shallow copy would share the two formats with the original. Rebuilding gives the
		// clone its own.
		DigitsFormater clone = (DigitsFormater) super.clone();
		clone.reconstructDF();
		return clone;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// The exact class is compared, so a subclass instance is never equal to a DigitsFormater.
		if (obj == null || obj.getClass() != getClass())
			return false;
		DigitsFormater other = (DigitsFormater) obj;
		return _digitsAfterSeparator == other._digitsAfterSeparator
				&& _digitsAfterSeparatorOptional == other._digitsAfterSeparatorOptional
				&& _digitsBeforeSeparator == other._digitsBeforeSeparator
				&& _digitsBeforeSeparatorOptional == other._digitsBeforeSeparatorOptional
				&& Double.compare(_scientificBeginLimit, other._scientificBeginLimit) == 0
				&& Double.compare(_scientificEndLimit, other._scientificEndLimit) == 0
				&& Double.compare(_zeroLimit, other._zeroLimit) == 0
				&& Objects.equals(_cryptTable, other._cryptTable)
				&& _cryptActivatedMantissa == other._cryptActivatedMantissa
				&& _cryptActivatedExp == other._cryptActivatedExp;
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals.
		return Objects.hash(_digitsAfterSeparator, _digitsAfterSeparatorOptional, _digitsBeforeSeparator,
				_digitsBeforeSeparatorOptional, _scientificBeginLimit, _scientificEndLimit, _zeroLimit, _cryptTable,
				_cryptActivatedMantissa, _cryptActivatedExp);
	}

	/**
	 * @return un exemple de valeur écrite dans chacune des deux notations
	 */
	@Override
	public String toString()
	{
		// Unmasked. The defaults give "3.1416 / 3.1416E-7".
		return formatPlain(Math.PI) + " / " + formatPlain(Math.PI * 1.0E-7);
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// The transient formats are null after deserialization.
		reconstructDF();
	}
}
