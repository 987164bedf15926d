/*
 * Holds the allowed values in the "values" property and matches a value when any allowed entry is
 * the same by boolean, then number, then trimmed text. The text form "{a; b}" comes from toString
 * and is read back by fromHTML, which turns each item back into a boolean, number or text. The XML
 * form writes each value with a one-letter type prefix, separated by tabs, and readAttributXML
 * decodes it back into typed values.
 */
package Cvt.Att;

import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Contrainte d'attribut : la valeur doit être l'une des valeurs de la liste ("values"). Les
 * nombres se comparent par leur valeur (2 et 2.0 sont égaux), les booléens et les textes par leur
 * texte.
 */
public class AttConstraintEnumerate extends AttConstraint {

	/** Propriété : la liste des valeurs permises */
	public static final String PROP_VALUES = "values";

	/** Séparateur des valeurs dans l'écriture XML */
	private static final char SEPARATOR = '\t';
	/** Séparateur des valeurs dans le texte de la contrainte */
	private static final String TEXT_SEPARATOR = "; ";

	/** Contrainte sans valeur permise */
	public AttConstraintEnumerate() {
		this(new ArrayList<Object>());
	}

	/** @param values les valeurs permises (la liste est copiée) */
	public AttConstraintEnumerate(List<Object> values) {
		super();
		// A null list gives a constraint with no allowed value, which isCorrect reports as an
		// error.
		setProperty(PROP_VALUES, values == null ? new CvtList<Object>() : new CvtList<Object>(values));
	}

	/** @return les valeurs permises */
	@SuppressWarnings("unchecked")
	public List<Object> getValues() {
		Object values = getProperty(PROP_VALUES);
		// If the property holds anything other than a List, an empty list is returned, so match
		// then fails for every value.
		return values instanceof List ? (List<Object>) values : Collections.emptyList();
	}

	@Override
	public AttConstraintEnum getAttConstraintEnum() {
		return AttConstraintEnum.ENUMERATE;
	}

	@Override
	public boolean match(Object value) {
		// Null is rejected before the loop, so null never matches, even against an allowed "null"
		// text.
		if (value == null)
			return false;
		for (Object allowed : getValues()) {
			if (same(allowed, value))
				return true;
		}
		return false;
	}

	private static boolean same(Object allowed, Object value) {
		if (allowed == null)
			return false;
		Boolean b1 = toBoolean(allowed);
		Boolean b2 = toBoolean(value);
		// When either side reads as a boolean, both must be the same boolean: allowed "TRUE"
		// matches CvtBool(true), but allowed 1 never matches true, because the numeric test is not
		// reached.
		if (b1 != null || b2 != null)
			return b1 != null && b1.equals(b2);
		double d1 = toDouble(allowed);
		double d2 = toDouble(value);
		// Both sides must read as numbers, so allowed 2 matches value "2.0", since both give 2.0
		// and Double.compare returns 0.
		if (!Double.isNaN(d1) && !Double.isNaN(d2))
			return Double.compare(d1, d2) == 0;
		// Last resort is exact text after trimming, so "abc " matches "abc" but "ABC" does not.
		return allowed.toString().trim().equals(value.toString().trim());
	}

	@Override
	public boolean isCorrect(Attribut att, GRIFMessages mess, OptionsToolsInterface opts) {
		boolean correct = true;
		Attribut.AttDomain domain = (Attribut.AttDomain) att.getProperty(Attribut.PROP_DOMAIN);
		// An empty list is an error because no value could ever match it.
		if (getValues().isEmpty()) {
			GRIFMessageLog.addLogicalError(mess, att, ResCvt.getString(ResCvt.DLG_ATTRIBUT_CONSTRAINT_VERIFY_ENUM));
			correct = false;
		}
		for (Object value : getValues()) {
			// Every value is checked, so each value incompatible with the domain adds its own
			// error instead of stopping at the first.
			if (domain != null && !Attribut.isCompatible(domain, value)) {
				GRIFMessageLog.addLogicalError(mess, att,
						ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_DOMAIN_INCOMPATIBLE") + " : " + String.valueOf(value));
				correct = false;
			}
		}
		return correct;
	}

	@Override
	public AttConstraintEnumerate clone() {
		return new AttConstraintEnumerate(getValues());
	}

	/** Texte : les valeurs entre accolades, "{a; b; c}" */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		List<Object> values = getValues();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				sb.append(TEXT_SEPARATOR);
			sb.append(String.valueOf(values.get(i)));
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void fromHTML(String text) throws GrifException {
		String txt = stripHTML(text);
		// Both braces are required after HTML stripping; "{a; b" is rejected.
		if (!txt.startsWith("{") || !txt.endsWith("}"))
			throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt);
		List<Object> values = new ArrayList<>();
		String content = txt.substring(1, txt.length() - 1).trim();
		if (!content.isEmpty()) {
			// Items are split on ";" alone, and blank items are dropped, so "{a;;b}" gives two
			// values.
			for (String item : content.split(";")) {
				String val = item.trim();
				if (!val.isEmpty())
					values.add(parseValue(val));
			}
		}
		setProperty(PROP_VALUES, new CvtList<Object>(values));
	}

	/** @return la valeur d'un texte : booléen, entier, réel ou texte */
	private static Object parseValue(String val) {
		// The boolean test ignores case, so "TRUE" becomes CvtBool(true).
		if ("true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val))
			return new CvtBool(Boolean.parseBoolean(val.toLowerCase()));
		if (CvtFloat.NUMBER_PATTERN.matcher(val).matches()) {
			try {
				return CvtNumber.createNumber(val);
			} catch (NumberFormatException e) {
				// If the number pattern accepts the text but createNumber does not, the text is
				// kept as a string.
				return val;
			}
		}
		return val;
	}

	// ----------------------------------------------------------------------------------
	// XML : values="Ltexte\tD1.5\tBtrue\tSabc" (une lettre de type par valeur)
	// ----------------------------------------------------------------------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		StringBuilder sb = new StringBuilder();
		List<Object> values = getValues();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				sb.append(SEPARATOR);
			sb.append(encode(values.get(i)));
		}
		out.write(" values=\"");
		// The joined list is XML-escaped as a whole before it goes into the attribute value.
		out.write(XMLEscape.toXML(sb.toString(), true));
		out.write("\"");
	}

	private static String encode(Object value) {
		// Booleans are tested first, and long types before the generic CvtNumber and Number tests,
		// so Integer 3 is written "L3" while 1.5 is written "D1.5".
		if (value instanceof CvtBool || value instanceof Boolean)
			return "B" + toBoolean(value);
		if (value instanceof CvtLong || value instanceof Long || value instanceof Integer)
			return "L" + (value instanceof CvtLong ? ((CvtLong) value).Long() : ((Number) value).longValue());
		if (value instanceof CvtNumber)
			return "D" + ((CvtNumber) value).Float();
		if (value instanceof Number)
			return "D" + ((Number) value).doubleValue();
		String txt = String.valueOf(value);
		// Backslashes are doubled before tabs are escaped, so a tab inside a text cannot be
		// mistaken for the separator: "a<TAB>b" is written as "Sa\tb".
		return "S" + txt.replace("\\", "\\\\").replace("\t", "\\t");
	}

	@Override
	protected void readAttributXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		List<Object> values = new ArrayList<>();
		Object attr = attMap.get("values");
		String txt = attr == null ? "" : attr.toString();
		if (!txt.isEmpty()) {
			// A limit of -1 keeps trailing empty items, so an empty text value at the end of the
			// list is not lost.
			for (String item : txt.split(String.valueOf(SEPARATOR), -1))
				values.add(decode(item, helper));
		}
		setProperty(PROP_VALUES, new CvtList<Object>(values));
	}

	private static Object decode(String item, XMLHelperReader helper) throws SAXParseException {
		// An empty item, with not even a type letter, is read as empty text.
		if (item.isEmpty())
			return "";
		char type = item.charAt(0);
		String val = item.substring(1);
		try {
			switch (type) {
			case 'B':
				return new CvtBool(Boolean.parseBoolean(val));
			case 'L':
				return new CvtLong(Long.parseLong(val));
			case 'D':
				return new CvtFloat(Double.parseDouble(val));
			// Any letter other than B, L or D, including S, is read as text and unescaped.
			default:
				return unescape(val);
			}
		} catch (NumberFormatException e) {
			// A bad number is reported as a parse error at the reader's current location.
			throw new SAXParseException("Bad constraint value " + item, helper.getLocator(), e);
		}
	}

	/** @return le texte avec les séquences "\\" et "\t" décodées en une seule passe */
	private static String unescape(String val) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < val.length(); i++) {
			char c = val.charAt(i);
			// Decoding in a single pass keeps an escaped backslash followed by "t" as a backslash
			// and a "t", not a tab. A backslash before any other character stays as it is.
			if (c == '\\' && i + 1 < val.length() && (val.charAt(i + 1) == 't' || val.charAt(i + 1) == '\\')) {
				sb.append(val.charAt(++i) == 't' ? '\t' : '\\');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
