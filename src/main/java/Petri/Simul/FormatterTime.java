package Petri.Simul;

import Cvt.Document;

import Util.DigitsFormater;

/**
 * Formatage des dates de la simulation interactive (en heures) avec le format des nombres du
 * document simule. Une date infinie (transition non programmee) est ecrite "\u221e".
 */
public class FormatterTime
{
  private Document _doc = null;
  private DigitsFormater _defaultFormater = new DigitsFormater();

  public FormatterTime()
  {
  }

  /** @param doc le document simule (son format des nombres est utilise), ou null */
  public void setDoc(Document doc)
  {
    _doc = doc;
  }

  public Document getDoc()
  {
    return _doc;
  }

  protected DigitsFormater getFormater()
  {
    // Falls back to the default formatter when there is no document, no options or no formatter.
    if (_doc != null && _doc.getDocOptions() != null && _doc.getDocOptions().getFormater() != null)
      return _doc.getDocOptions().getFormater();
    return _defaultFormater;
  }

  /** @return la date (en heures) formatee */
  public String format(double time)
  {
    // NaN prints as an empty string.
    if (Double.isNaN(time))
      return "";
    // Double.MAX_VALUE also prints as the infinity sign rather than as a huge number.
    if (Double.isInfinite(time) || time == Double.MAX_VALUE)
      return (time < 0) ? "-\u221e" : "\u221e";
    return getFormater().formatValue(time);
  }

  /** @return la valeur formatee (nombre) ou son texte */
  public String format(Object value)
  {
    // Any Number goes through the date rules above, so NaN or infinite values get the same text.
    if (value instanceof Number)
      return format(((Number)value).doubleValue());
    return (value == null) ? "" : value.toString();
  }
}
