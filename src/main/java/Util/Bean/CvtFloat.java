/*
 * Holds a mutable double behind the CvtNumber accessors, with conversions to boolean, long, int
 * and string, and reads the XML value attribute. Its ordering breaks numeric ties with the epsilon
 * type from getType, which is always NORMAL here. A regular expression recognizes decimal literals
 * for isNonNaNDouble. Static helpers step to adjacent doubles or test whether a string parses to
 * zero.
 */
package Util.Bean;

import Util.Xml.XMLAttributHelper;

import java.util.Map;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

/** An object to contain {@code double }
 * 
 */
public class CvtFloat extends CvtNumber {

  private static final String DIGITS = "(\\p{Digit}+)";
  private static final String EXP = "[eE][+-]?" + DIGITS;
  /**
   * Matches an optional sign followed by digits with an optional point, fraction and exponent, or
   * by a point with digits and an optional exponent. For example, 12, 12., -3.5e2 and .5 match,
   * while NaN, Infinity and hex forms do not.
   */
  private static final String FP_REGEXPR
          = "[+-]?(" //Facultatif , signe
          + "(" + DIGITS + "(\\.)?(" + DIGITS + "?)(" + EXP + ")?)|" 
          + //@digit number.fraction exp

          "(\\.(" + DIGITS + ")(" + EXP + ")?)" + // @ . fraction sans signe    
          ")"
          ;

  public final static Pattern NUMBER_PATTERN
          = Pattern.compile(FP_REGEXPR);

  /**
   * The declaration order gives the tie-break rank that compareTo uses for equal values.
   */
  public  enum TYPE { MINUS_EPSILON, NORMAL, PLUS_EPSIPLON } 
  
  double _value;

  /**
   * create a CvtFloat : 0
   */
  public CvtFloat() {
    this(0.0);
  }

  /**
   * create a CvtFloat
   *
   * @param value
   */
  public CvtFloat(double value) {
    _value = value;
  }

  /**
   * create a CvtFloat
   *
   * @param value
   */
  public CvtFloat(String value) {
    this(Double.parseDouble(value));
  }

  /**
   * create a CvtFloat
   *
   * @param value
   */
  public CvtFloat(Object value) {
    // Goes through toString and Double.parseDouble, so a null argument throws NullPointerException
    // and non-numeric text throws NumberFormatException.
    this(value.toString());
  }

  @Override
  public CvtFloat clone() {
    return new CvtFloat(_value);
  }

  @Override
  public void copy(CvtNumber src) {
    _value = src.Float();
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(_value);
    // Folds the 64-bit pattern into an int; this agrees with equals, because Double.compare also
    // separates 0.0 from -0.0 and treats every NaN as equal.
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public boolean equals(Object otherObject) {
    if (this == otherObject) {
      return true;
    }
    if (otherObject == null) {
      return false;
    }

    // Requires an exact class match, so a subclass with the same value is not equal, even though
    // compareTo accepts subclasses through instanceof.
    if (getClass() != otherObject.getClass()) {
      return false;
    }

    CvtFloat other = (CvtFloat) otherObject;

    return Double.compare(other._value, this._value) == 0;
  }

  @Override
  public int compareTo(Object otherObject) {
    if (!(otherObject instanceof CvtFloat)) {
      return super.compareTo(otherObject);
    }
    double otherValue = ((CvtNumber) otherObject).Float();
    int comp = Double.compare(_value, otherValue);
    if (comp != 0) {
      return comp;
    }

    // For equal values, ranks are 0, 1 and 2 for MINUS_EPSILON, NORMAL and PLUS_EPSIPLON; for
    // example, NORMAL against PLUS_EPSIPLON gives 1 - 2 = -1.
    int idx = (getType() == TYPE.MINUS_EPSILON ? 0 : getType() == TYPE.NORMAL ? 1 : 2);
    TYPE otherType = ((CvtFloat) otherObject).getType();
    int idxOther = (otherType == TYPE.MINUS_EPSILON ? 0 : otherType == TYPE.NORMAL ? 1 : 2);
    return idx - idxOther;
  }

  public TYPE getType() {
    return TYPE.NORMAL;
  }

  /**
   * {@inheritDoc }
   *
   * @return {@code !(value == 0.0) }
   */
  @Override
  public boolean Bool() {
    // NaN is nonzero under Double.compare, so NaN reads as true.
    return Double.compare(_value, 0.0) != 0;
  }

  /**
   * {@inheritDoc }
   *
   * @return {@code (long) value}
   */
  @Override
  public long Long() {
    // The cast truncates toward zero; NaN gives 0, and values out of range clamp to Long.MIN_VALUE
    // or Long.MAX_VALUE.
    return (long) _value;
  }

  public boolean isInteger() {
    return CvtLong.isInteger(_value);
  }

  @Override
  public int Int() {
    return (int) _value;
  }

  /**
   * {@inheritDoc }
   *
   * @return value
   */
  @Override
  public double Float() {
    return _value;
  }

  @Override
  public void setValue(double value) {
    _value = value;
  }

  @Override
  public String toString() {
    return Double.toString(_value);
  }

  // <editor-fold defaultstate="collapsed" desc="Properties management">
  /**
   * read the object proprerties
   *
   * @param atts XML attributes
   * @param helper
   * @return this with propertes updated
   * @throws SAXParseException if error in attributes
   */
  @Override
  public CloneableLogProperty readLogPropertyXML(Map atts,
          XMLAttributHelper helper) throws SAXParseException {
    // Updates this instance in place and returns it.
    _value = helper.getFloatAttribut(atts, "value");
    return this;

  }

  // </editor-fold>
  
  public static double getPrevious(double d) {
    // Steps to the next representable double toward negative infinity; for example,
    // getPrevious(1.0) is 1 - 2^-53, while getNext(1.0) is 1 + 2^-52.
    return Math.nextAfter(d, -Double.MAX_VALUE);
  }
  
  public static double getNext(double d) {
    return Math.nextUp(d);
  }
  
  public static boolean isNull(String val) {
    // Null or empty text, or text that parseDouble rejects, gives false; for example, "0.00" gives
    // true and "0.1" gives false.
    if( val==null || val.isEmpty()) return false;
    try {
      double d = Double.parseDouble(val);
      return Double.compare(d,0)==0;
    } catch(NumberFormatException nfe) {}
    return false;
  }
 
  
  public static boolean isNonNaNDouble(String str) {
    if (str == null || str.isEmpty()) {
      return false;
    }
    // matches() requires the whole string to fit the pattern, so surrounding spaces or a suffix
    // such as "1d" give false even though parseDouble would accept them.
    return NUMBER_PATTERN.matcher(str).matches() && !str.equals(String.valueOf(Double.NaN));
  }
}
