package Moca.Computation;

import Util.Xml.CvtXMLDefaultHandler;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Un lot d'histoires d'un calcul Moca, lu dans l'element {@code <lot>} du fichier des resultats :
 * nombre d'histoires, graines de la premiere et de la derniere histoire, et durees des etapes du
 * calcul (en secondes).
 * <p>
 * Un greffon peut fournir une variante ("dist", lots calcules sur plusieurs machines).
 */
public class MocaLot
{
  protected String _name = "";
  protected long _hstNb = 0;
  protected String _seedFirst = "";
  protected String _seedCurrent = "";
  /**
   * NaN marks a duration that the file did not give. Test it with Double.isNaN, because NaN
   * compares unequal to every value, itself included.
   */
  protected double _time = Double.NaN;
  protected double _dataLoadTime = Double.NaN;
  protected double _resultsLoadTime = Double.NaN;
  protected double _mergeTime = Double.NaN;
  protected double _precompilTime = Double.NaN;
  protected double _simulTime = Double.NaN;

  public MocaLot()
  {
  }

  /**
   * Lit les attributs de l'element {@code <lot>}. Les attributs absents gardent leur valeur par
   * defaut (0 histoire, durees inconnues).
   */
  public void readXML(CvtXMLDefaultHandler reader, Map attribMap) throws SAXParseException
  {
    _name = reader.getAttribut(attribMap, MocaXMLReader.LOT_NAME_ATT, "");
    // An absent attribute leaves the count at 0, as in the constructor.
    _hstNb = reader.getLongAttribut(attribMap, MocaXMLReader.LOT_HST_NB, Long.valueOf(0L)).longValue();
    _seedFirst = reader.getAttribut(attribMap, MocaXMLReader.LOT_SEED_FIRST, "");
    _seedCurrent = reader.getAttribut(attribMap, MocaXMLReader.LOT_SEED_CURRENT, "");
    // An absent duration stays NaN, not 0, so an unknown time is not taken for a step that took no
    // time.
    _time = reader.getFloatAttribut(attribMap, MocaXMLReader.LOT_TIME, Double.NaN).doubleValue();
    _dataLoadTime = reader.getFloatAttribut(attribMap, MocaXMLReader.LOT_DATA_LOAD_TIME, Double.NaN).doubleValue();
    _resultsLoadTime = reader.getFloatAttribut(attribMap, MocaXMLReader.LOT_RESULTS_LOAD_TIME, Double.NaN).doubleValue();
    _mergeTime = reader.getFloatAttribut(attribMap, MocaXMLReader.LOT_MERGE_TIME, Double.NaN).doubleValue();
    _precompilTime = reader.getFloatAttribut(attribMap, MocaXMLReader.LOT_PRECOMPIL_TIME, Double.NaN).doubleValue();
    _simulTime = reader.getFloatAttribut(attribMap, MocaXMLReader.LOT_SIMUL_TIME, Double.NaN).doubleValue();
  }

  public String getName() { return _name; }
  public long getHstNb() { return _hstNb; }
  public String getSeedFirst() { return _seedFirst; }
  public String getSeedCurrent() { return _seedCurrent; }
  public double getTime() { return _time; }
  public double getDataLoadTime() { return _dataLoadTime; }
  public double getResultsLoadTime() { return _resultsLoadTime; }
  public double getMergeTime() { return _mergeTime; }
  public double getPrecompilTime() { return _precompilTime; }
  public double getSimulTime() { return _simulTime; }

  @Override
  public String toString()
  {
    // Gives for example "lot1 : 500 (s1 - s9)": the name, the number of histories, then the first
    // and last seeds.
    return _name + " : " + _hstNb + " (" + _seedFirst + " - " + _seedCurrent + ")";
  }
}
