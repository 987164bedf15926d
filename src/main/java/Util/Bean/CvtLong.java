package Util.Bean;

import Util.Xml.XMLAttributHelper;

import java.util.Map;

import org.xml.sax.SAXParseException;

/** An object to contain {@code long }
 *
 */
public class CvtLong extends CvtNumber {

  long _value;

  /** create a CvtLong : 0
   */
  public CvtLong() {
    this(0L);
  }

  /** create a CvtLong
   * @param value
   */
  public CvtLong(long value) {
    _value = value;
  }

  /** create a CvtLong from its text. Only a whole number is accepted: "7" gives 7 while "7.5" or
   * "7,5" throw a NumberFormatException.
   * @param value
   */
  public CvtLong(String value) {
    this(Long.parseLong(value.trim()));
  }

  /** create a CvtLong from a number (its long value) or from the text of any other object
   * @param value
   */
  public CvtLong(Object value) {
    // A Number is tested first, then a CvtNumber, then the text. A Double 7.9 gives 7, and a null
    // becomes the text "null", which throws NumberFormatException.
    this(value instanceof Number ? ((Number) value).longValue()
            : value instanceof CvtNumber ? ((CvtNumber) value).Long()
            : Long.parseLong(String.valueOf(value).trim()));
  }

  @Override
  public CvtLong clone() {
    return new CvtLong(_value);
  }

  @Override
  public void copy(CvtNumber src) {
    _value = src.Long();
  }

  @Override
  public int hashCode() {
    return Long.hashCode(_value);
  }

  @Override
  public boolean equals(Object otherObject) {
    if (this == otherObject) {
      return true;
    }
    if (otherObject == null) {
      return false;
    }
    if (getClass() != otherObject.getClass()) {
      return false;
    }
    // The exact class is required, so a CvtLong never equals another class of CvtNumber holding
    // the same value.
    return ((CvtLong) otherObject)._value == _value;
  }

  @Override
  public int compareTo(Object otherObject) {
    if (!(otherObject instanceof CvtLong)) {
      return super.compareTo(otherObject);
    }
    // Any other kind of number goes to the CvtNumber comparison.
    return Long.compare(_value, ((CvtLong) otherObject)._value);
  }

  /**
   * {@inheritDoc }
   * @return {@code value != 0}
   */
  @Override
  public boolean Bool() {
    return _value != 0;
  }

  @Override
  public long Long() {
    return _value;
  }

  @Override
  public int Int() {
    // The cast keeps the low 32 bits: 4294967297 (2^32 + 1) gives 1.
    return (int) _value;
  }

  @Override
  public double Float() {
    return _value;
  }

  /**
   * @param value new value
   */
  public void setValue(long value) {
    _value = value;
  }

  /**
   * The value is truncated toward zero.
   * @param value new value
   */
  @Override
  public void setValue(double value) {
    // The cast truncates: 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and values outside the long
    // range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
    _value = (long) value;
  }

  @Override
  public String toString() {
    return Long.toString(_value);
  }

  // <editor-fold defaultstate="collapsed" desc="Properties management">
  /** read the object proprerties
   * @param atts XML attributes
   * @param helper XML helper
   * @return this with propertes updated
   * @throws SAXParseException if error in attributes
   */
  @Override
  public CloneableLogProperty readLogPropertyXML(Map atts,
          XMLAttributHelper helper) throws SAXParseException {
    _value = helper.getLongAttribut(atts, "value");
    return this;
  }

  // </editor-fold>

  /**
   * @param value a double
   * @return true when value is finite and has no fractional part, so that it can be held by a long
   */
  public static boolean isInteger(double value) {
    // rint returns an infinity unchanged, so without these tests an infinity would pass the
    // equality test.
    return !Double.isNaN(value) && !Double.isInfinite(value) && value == Math.rint(value);
  }

  /**
   * Converts a hexadecimal text into bytes, two digits per byte ("0aff" gives {0x0a, 0xff}). An odd
   * count of digits reads the first digit alone.
   *
   * @param hex hexadecimal digits
   * @return the bytes
   * @throws NumberFormatException if the text holds a character that is not a hexadecimal digit
   */
  public static byte[] toByte(String hex) {
    String txt = hex.trim();
    // An odd count is padded with a leading zero: "abc" reads as "0abc", giving {0x0a, 0xbc}.
    if ((txt.length() % 2) != 0) {
      txt = "0" + txt;
    }
    byte[] bytes = new byte[txt.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int high = Character.digit(txt.charAt(2 * i), 16);
      int low = Character.digit(txt.charAt(2 * i + 1), 16);
      // Character.digit returns -1 for a character that is not a hexadecimal digit.
      if (high < 0 || low < 0) {
        throw new NumberFormatException(hex);
      }
      // high is below 16, so the shift and the or fill exactly one byte. The cast turns 0xff into
      // -1.
      bytes[i] = (byte) ((high << 4) | low);
    }
    return bytes;
  }
}
