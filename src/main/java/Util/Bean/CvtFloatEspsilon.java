package Util.Bean;

import Util.Xml.XMLAttributHelper;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * A {@code double} that may stand just before or just after its value: a time {@code t-} is the
 * instant before t and {@code t+} the instant after it. Equal values sort MINUS_EPSILON, NORMAL,
 * PLUS_EPSIPLON (see {@link CvtFloat#compareTo(Object)}). The text form is the value followed by
 * the suffix "-" or "+", as the result files write it.
 */
public class CvtFloatEspsilon extends CvtFloat {

  private TYPE _type;

  /** create a CvtFloatEspsilon : 0
   */
  public CvtFloatEspsilon() {
    this(0.0, TYPE.NORMAL);
  }

  public CvtFloatEspsilon(double value) {
    this(value, TYPE.NORMAL);
  }

  public CvtFloatEspsilon(double value, TYPE type) {
    super(value);
    // A null type is taken as NORMAL, so the switch in getFullSuffix and the ordinal in hashCode
    // get a value.
    _type = type == null ? TYPE.NORMAL : type;
  }

  /**
   * @param value the value, with or without its trailing suffix ("2.5+", "2.5-" or "2.5"); "NC"
   *              gives NaN
   */
  public CvtFloatEspsilon(String value) {
    // parseValue and parseType read the same text: "2.5+" gives 2.5 with PLUS_EPSIPLON, "2.5"
    // gives NORMAL.
    this(parseValue(value), parseType(value));
  }

  /**
   * @param value the value, without suffix
   * @param type  the epsilon type
   */
  public CvtFloatEspsilon(String value, TYPE type) {
    // This form takes no suffix: "2.5+" goes to Double.parseDouble as it is and throws
    // NumberFormatException.
    this(Double.parseDouble(value.trim()), type);
  }

  private static String stripSuffix(String value) {
    String txt = value.trim();
    // The length test keeps a lone "+" or "-" as it is instead of stripping it to an empty text.
    if (txt.length() > 1 && (txt.endsWith("+") || txt.endsWith("-"))) {
      return txt.substring(0, txt.length() - 1);
    }
    return txt;
  }

  private static double parseValue(String value) {
    String txt = stripSuffix(value);
    if (txt.equalsIgnoreCase("NC")) {
      return Double.NaN;
    }
    return CvtNumber.parseDouble(txt);
  }

  private static TYPE parseType(String value) {
    String txt = value.trim();
    // Same length rule as stripSuffix, so a text of a single sign character stays NORMAL.
    if (txt.length() > 1 && txt.endsWith("+")) {
      return TYPE.PLUS_EPSIPLON;
    }
    if (txt.length() > 1 && txt.endsWith("-")) {
      return TYPE.MINUS_EPSILON;
    }
    return TYPE.NORMAL;
  }

  @Override
  public TYPE getType() {
    return _type;
  }

  public void setType(TYPE type) {
    _type = type == null ? TYPE.NORMAL : type;
  }

  /**
   * @return "+" after the value, "-" before it, "" for the value itself
   */
  public String getFullSuffix() {
    switch (_type) {
      case PLUS_EPSIPLON:
        return "+";
      case MINUS_EPSILON:
        return "-";
      default:
        return "";
    }
  }

  @Override
  public CvtFloatEspsilon clone() {
    // The clone keeps the epsilon type as well as the value.
    return new CvtFloatEspsilon(_value, _type);
  }

  @Override
  public void copy(CvtNumber src) {
    super.copy(src);
    if (src instanceof CvtFloat) {
      _type = ((CvtFloat) src).getType();
    }
  }

  @Override
  public int hashCode() {
    // The type takes part in the hash because equals also compares it.
    return 31 * super.hashCode() + _type.ordinal();
  }

  @Override
  public boolean equals(Object otherObject) {
    return super.equals(otherObject) && ((CvtFloatEspsilon) otherObject)._type == _type;
  }

  @Override
  public String toString() {
    return super.toString() + getFullSuffix();
  }

  @Override
  public CloneableLogProperty readLogPropertyXML(Map atts,
          XMLAttributHelper helper) throws SAXParseException {
    String txt = helper.getAttribut(atts, "value");
    try {
      // Value and type come from the same attribute text, so "3.0-" written by toString reads back
      // as 3.0 with MINUS_EPSILON.
      _value = parseValue(txt);
      _type = parseType(txt);
    } catch (NumberFormatException e) {
      throw new SAXParseException("No float 'value' attribut", helper.getLocator(), e);
    }
    return this;
  }
}
