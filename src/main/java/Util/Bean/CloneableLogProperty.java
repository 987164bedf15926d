package Util.Bean;

import Util.IO.IndentWriter;
import Util.Xml.XMLAttributHelper;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * A value of a logical property that is saved as a {@code <logprop .../>} element of the document.
 * The class attribute of the element names the implementation, which needs a public constructor
 * without argument: {@link CloneableLogProperties#createProperty(Map, XMLAttributHelper)} builds it
 * and then calls {@link #readLogPropertyXML(Map, XMLAttributHelper)}. Like every value of a logical
 * property, it is copied through {@link CvtCloneable#clone()}.
 */
public interface CloneableLogProperty extends CvtCloneable
{
  /**
   * Writes the value as a {@code <logprop class=".." name="propName" .../>} element.
   *
   * @param out the document writer
   * @param propName the name of the property
   * @throws IOException on a write error
   */
  void writeLogPropertyXML(IndentWriter out, String propName) throws IOException;

  /**
   * Reads the value from the attributes of its {@code <logprop>} element.
   *
   * @param atts XML attributes
   * @param helper XML helper
   * @return the value read: this, or a new object
   * @throws SAXParseException if an attribute is missing or wrong
   */
  CloneableLogProperty readLogPropertyXML(Map atts, XMLAttributHelper helper) throws SAXParseException;

  /**
   * @return true when the value is not a single attribute but has a content of its own
   */
  boolean isComplexProperty();
}
