/*
 * Holds a number that can be read as a boolean, long, int or double and converted between those
 * views, plus static helpers that turn text or objects into boxed Java numbers or Cvt values. The
 * target type is chosen either by a column class or by a CvtDomain. Several parsers accept a comma
 * as the decimal separator. Sorting and scaling always go through the double view returned by
 * Float().
 */
package Util.Bean;

import Cvt.Logical.CvtDomain;

import Util.IO.IndentWriter;

import java.io.IOException;

public abstract class CvtNumber implements CvtCloneable, Comparable, CloneableLogProperty
{
  static final long serialVersionUID = 3870798556765123736L;

  public abstract boolean Bool();
  public abstract long Long();
  public abstract int Int();
  public abstract double Float();
  public abstract void setValue(double val);

  public abstract CvtNumber clone();
  public abstract void copy(CvtNumber val);

  /**
   * False marks the value as a simple property, written on a single line by writeLogPropertyXML.
   */
  public boolean isComplexProperty()
  {
    return false;
  }

  /**
   * Writes one self-closing element, e.g. for a property named size it gives <logprop class="..."
   * name="size" value="..."/>, using the canonical class name and toString() of this value.
   */
  public void writeLogPropertyXML (IndentWriter out, String propName) throws IOException
  {
    out.append("<");
    out.append("logprop");
    out.append(" ");
    out.append("class");
    out.append("=\"");
    out.append(getClass().getCanonicalName());
    out.append("\" ");
    out.append("name");
    out.append("=\"");
    out.append(propName);
    out.append("\" ");
    out.append("value");
    out.append("=\"");
    out.append(toString());
    out.append("\"/>\n");
  }

  /**
   * Picks the parser by identity of columnClass, so a subclass matches no branch and throws. Only
   * Double, Float, CvtFloat and the CvtNumber case go through the comma-tolerant helpers. Integer,
   * Long and Boolean get the raw text.
   */
  public static Object createNumber(Object aValue, Class columnClass)
    throws NumberFormatException
  {
    if (columnClass == Double.class)
      return parseDouble(aValue.toString());
    else if (columnClass == Float.class)
      return parseFloat(aValue.toString());
    else if (columnClass == Integer.class)
      return new Integer(aValue.toString());
    else if (columnClass == Long.class)
      return new Long(aValue.toString());
    else if (columnClass == Boolean.class)
      return new Boolean(aValue.toString());

    else if (columnClass == CvtBool.class)
      return new CvtBool(aValue.toString());
    else if (columnClass == CvtLong.class)
      return new CvtLong(aValue.toString());
    else if (columnClass == CvtFloat.class)
      return new CvtFloat(parseDouble(aValue.toString()));
    else if(columnClass == CvtNumber.class)
      return CvtNumber.createNumber(aValue.toString());
    else
      throw new NumberFormatException(aValue.toString());
  }
  /**
   * Converts through the accessor of the target domain, so a float 2.7 cast to INT becomes
   * whatever Long() yields. Returns null when dom matches none of the three cases.
   */
  public static CvtNumber castValue (CvtNumber oldVal, CvtDomain dom) throws NumberFormatException
  {
    switch (dom) {
      case BOOL: return new CvtBool(oldVal.Bool());
      case INT: return new CvtLong(oldVal.Long());
      case FLOAT: return new CvtFloat(oldVal.Float());
    }
    return null;
  }
  public static CvtNumber parseValue (String txt, CvtDomain dom) throws NumberFormatException
  {
    switch (dom) {
      case BOOL:
      {
        // The words true and false are matched without regard to case. Any other text is read as a
        // CvtFloat and converted with Bool().
        if (txt.equalsIgnoreCase("true"))
          return new CvtBool(true);
        else if (txt.equalsIgnoreCase("false"))
          return new CvtBool(false);
        return new CvtBool(new CvtFloat(txt).Bool());
      }
      case INT:
      {
        // Whole doubles are accepted, so "1e3" gives 1000 and "3.0" gives 3. "3.5" is not whole
        // and reaches Long.parseLong, which throws NumberFormatException.
        Double doubleVal = new Double(txt);
        if (doubleVal % 1 == 0) return new CvtLong(doubleVal.longValue());
        return new CvtLong(Long.parseLong(txt));
      }
      case FLOAT:
      {
        // Unlike parseDouble below, a comma is not accepted here.
        double val = Double.parseDouble(txt);
        return new CvtFloat(val);
      }
    }
    return null;
  }
  /**
   * Returns zero or false of the requested type. A plain CvtNumber defaults to a CvtFloat, and
   * unknown classes give null.
   */
  public static Object createDefaultNumber(Class columnClass)
  {
    if (columnClass == Double.class)
      return new Double(0.0);
    else if (columnClass == Float.class)
      return new Float(0.0f);
    else if (columnClass == Integer.class)
      return new Integer(0);
    else if (columnClass == Long.class)
      return new Long(0l);
    else if (columnClass == Boolean.class)
      return new Boolean(false);

    else if (columnClass == CvtBool.class)
      return new CvtBool(false);
    else if (columnClass == CvtLong.class)
      return new CvtLong(0l);
    else if (columnClass == CvtFloat.class)
      return new CvtFloat(0.0);
    else if(columnClass == CvtNumber.class)
      return new CvtFloat(0.0);
    return null;
  }
  public static CvtNumber createDefaultNumber(CvtDomain dom)
  {
    switch (dom) {
      case BOOL: return (CvtBool) createDefaultNumber(CvtBool.class);
      case INT: return (CvtLong) createDefaultNumber(CvtLong.class);
      case FLOAT: return (CvtFloat) createDefaultNumber(CvtFloat.class);
    }
    // Reached only for a domain outside the three cases. With assertions disabled it falls back to
    // a float zero.
    assert(false);
    return new CvtFloat(0.0);
  }
  public static boolean isNumberClass (Class clazz)
  {
    // Boolean counts as numeric here, matching getDoubleValue, which maps it to 1 or 0.
    return Number.class.isAssignableFrom(clazz) ||
           CvtNumber.class.isAssignableFrom(clazz) ||
           Boolean.class.isAssignableFrom(clazz);
  }
  public static Double parseDouble(String value) throws NumberFormatException
  {
    // "3,5" becomes "3.5", but "1,000.5" becomes "1.000.5" and throws.
    return Double.parseDouble(value.replace(',', '.'));
  }
  public static Double parseDouble(String value, double defaultVal)
  {
    // Catches every exception, so a null value also yields defaultVal.
    try { return parseDouble(value); }
    catch (Exception e) { return defaultVal; }
  }
  public static Float parseFloat(String value) throws NumberFormatException
  {
    return Float.parseFloat(value.replace(',', '.'));
  }
  public static double getDoubleValue(Object val)
  {
    // Order matters: Cvt values first, then Number, then Boolean as 1 or 0, then a plain parse
    // with no comma handling. Anything unparsable, including null, gives NaN.
    if (val instanceof CvtNumber) {
      final CvtNumber cvtNum = (CvtNumber) val;
      return cvtNum.Float();
    }
    if (val instanceof Number) { return ((Number) val).doubleValue(); }
    if (val instanceof Boolean) { return ((Boolean)val) ? 1 : 0; }
    try { return Double.parseDouble(val.toString()); }
    catch (Exception e) {}
    return Double.NaN;
  }
  public static Object applyFactor(Object number, double factor)
  {
    if (number instanceof CvtNumber) {
      final CvtNumber cvtNum = (CvtNumber) number;
      // Scales a clone so the caller's value is left unchanged. The clone's own setValue decides
      // how the product is stored.
      CvtNumber newVal = cvtNum.clone();
      newVal.setValue(newVal.Float() * factor);
      return newVal;
    }
    if (number instanceof Number) {
      // Any Number comes back as a Double, e.g. Integer 3 with factor 0.5 gives Double 1.5.
      return new Double(((Number)number).doubleValue() * factor);
    }
    assert (false);
    return number;
  }
  
	/**
	 * Infers the type from the text: a boolean word, then CvtLong, and only if the CvtLong
	 * constructor throws, a CvtFloat via the comma-tolerant parseDouble.
	 */
	public static CvtNumber createNumber(String value) throws NumberFormatException
	{
		if (value == null || value.trim().length() == 0)
			throw new NumberFormatException(value);

		if (value.toLowerCase().equals("true"))
			return new CvtBool(true);
		else if (value.toLowerCase().equals("false"))
			return new CvtBool(false);
		else {
			try { return new CvtLong(value); }
			catch (Exception e) {}
			return new CvtFloat(parseDouble(value));
		}
	}
  @Override
  public int compareTo(Object otherObject) {
    // Compares the double views with Double.compare. Any other object, including null, returns -1.
    if (otherObject instanceof CvtNumber) {
      double n1 = Float();
      double n2 = ((CvtNumber)otherObject).Float();
      return Double.compare(n1, n2);
    }
    return -1;
  }
}
