package Util.Bean;

import Util.Xml.XMLAttributHelper;

import java.util.Map;

import org.xml.sax.SAXParseException;

/** An object to contain {@code boolean }
 * 
 */
public class CvtBool  extends CvtNumber   {

  boolean _value;
  boolean _NaN; 
  
  /** create a CvtBool : false
   */
  public CvtBool() {
    this(false);
  }

  /** create a CvtBool
   * @param value 
   */
  public CvtBool(boolean value) {
    _value = value;
    _NaN = false;
  }

  /** create a CvtBool
   * @param value 
   */
  public CvtBool(String value) {
    this(Boolean.parseBoolean(value));
  }

  /** create a CvtBool
   * @param value 
   */
  public CvtBool(Object value) {
    this(String.valueOf(value));
  }

  @Override
  public CvtBool clone()
  {
    return new CvtBool(_value);
  }

  @Override
  public void copy(CvtNumber src)
  {
    _value = src.Bool();
  }

    @Override
  public int hashCode() {
       // When false this hashes to 0 and when true to 1, matching Long().
       return (int)  (_NaN ? Double.doubleToLongBits(Double.NaN) : Long());
  }

  @Override
  public boolean equals(Object otherObject) {
    if (this == otherObject) {
      return true;
    }
    if (otherObject == null) {
      return false;
    }
    if (!(otherObject instanceof CvtBool)) {
      return false;
    }

    CvtBool other = (CvtBool) otherObject;
    // All NaN values are equal to each other, whatever _value holds.
    if (_NaN) {
      return (other._NaN == _NaN);
    }
    if (other._NaN != _NaN) {
      return false;
    }
    
    return (other._value == _value);
  }

  @Override
  public int compareTo(Object otherObject) {
    if (!(otherObject instanceof CvtBool)) {
      return super.compareTo(otherObject);
    }

    CvtBool other = (CvtBool) otherObject;
    if (_NaN || other._NaN) {
      // NaN sorts after every non-NaN value.
      return (other._NaN == _NaN ? 0 : _NaN ?  1 : -1);
    }

    // false sorts before true.
    return  (other._value == _value) ? 0 :  _value ? 1 : -1;
  }

  /**
   * get value as boolean
   * @return value
   */
  @Override
  public boolean Bool() {
    if (_NaN) {
      return false;
    }
    return  _value;
  }
  /**
   * {@inheritDoc }
   * @return 1 or 0
   */
  @Override
  public long Long() {
    if (_NaN) {
      return  0;
    }
    return _value ? 1 : 0;
  }

  @Override
  public int Int() {
    if (_NaN) {
      return  0;
    }
    return _value ? 1 : 0;
  }

  @Override
  public double Float() {
    if (_NaN) {
      return Double.NaN;
    }
    return _value ? 1.0 : 0.0;
  }

  /**
   * 
   * @param value  new value
   */
  public void setValue(boolean value) {
    _value = value;
    _NaN = false;
  }

  @Override
  public void setValue(double value) {
    _NaN = Double.isNaN(value);
     // NaN counts as nonzero here, so _value becomes true, but the NaN flag hides it.
     _value = (value != 0);
  }

  @Override
  public String toString() {
    if (_NaN) {
      return Double.toString(Double.NaN);
    }
    return _value ? "true" : "false";
  }

       /**
        * These are FinalCvtBool instances and are shared.
        */
       public static CvtBool True = new FinalCvtBool(true);
       public static CvtBool False = new FinalCvtBool(false) ;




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
    // This leaves _NaN unchanged.
    _value = helper.getBoolAttribut(atts, "value");
    return this;
  }

  // </editor-fold>

  public static boolean getBooleanValue(double value) {
    if (Double.isNaN(value)) { return false; }
    // Only exactly 1 gives true; 2 or 0.5 give false.
    return (Double.compare(value,1) == 0 ? true : false);
  }


}
