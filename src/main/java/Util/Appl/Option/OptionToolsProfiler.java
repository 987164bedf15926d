package Util.Appl.Option;

import Cvt.Import.XMLVersionHandler;

import java.util.Properties;

/**
 * Reads and writes the values of one type of option: in the user's settings file (a
 * {@link Properties}) and in the XML of a document.
 */
public interface OptionToolsProfiler {

  /**
   * @param prop the settings
   * @param key the full key of the option
   * @return the value read, or null when it is absent or wrong
   */
  Object readProfile(Properties prop, String key);

  /**
   * @param prop the settings
   * @param key the full key of the option
   * @param object the value to write
   */
  void writeProfile(Properties prop, String key, Object object);

  /**
   * @param str the text written by {@link #writeProfileXML(Object)}
   * @param helper the document reader, which gives the version of the file
   * @return the value read
   * @throws Exception when the text is not a correct value
   */
  Object readProfileXML(String str, XMLVersionHandler helper) throws Exception;

  /**
   * @param object the value
   * @return its text, escaped for XML
   */
  String writeProfileXML(Object object);

  /**
   * @return true when the text of the value is the content of the option element, false when it
   *         is its value attribute
   */
  boolean isComplexeProperty();

  /**
   * @return true when the option is not defined by the application (it may be absent), so that
   *         its type is written with it
   */
  boolean isNullableProperty();

  /**
   * @return the type written with a nullable option (by its name), used to find back this profiler
   *         when the document is read; null for an option that is not nullable
   */
  default Enum<?> getType() {
    // Null suits a profiler whose isNullableProperty() is false. A nullable one overrides this,
    // because the type name written with the option is what finds the profiler back when the
    // document is read.
    return null;
  }
}
