/*
 * Reads a Moca engine's XML results for a Petri net and turns them into results of the case
 * analysis; startEntity and endEntity are called for each opening and closing element, with the
 * base reader handling observed variables. A section element such as places, transitions, a
 * transition histogram or seqgen creates an empty result, the child elements add points to it, and
 * the closing tag hands it to the case and clears the field. Children met while no matching
 * section is open are skipped. Place names read from place elements are kept so that later
 * attribute values for places can be labelled.
 */
package Petri12.Computation;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.Point.CAPointKeyVal;
import Computation.Case.Point.CAPointTargetVal;
import Computation.EngineComputeHelper;

import Cvt.Logical.Logical;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaCAPointTransitionFreq;
import Moca.Computation.MocaComputeType;
import Moca.Computation.MocaEngineManagerForVars;
import Moca.Computation.SeqGen.MocaCAResultSequences;
import Moca.Computation.SeqGen.MocaCASeqHst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

/**
 * Lecteur des resultats Moca d'un reseau de Petri : en plus des variables observees, les
 * resultats des places ({@code <pl>}), des transitions ({@code <tr>}, histogrammes de tir), les
 * sequences generees ({@code <seqgen>}) et les valeurs des attributs ({@code <attributs>}).
 */
public class QMocaXMLReader extends MocaEngineManagerForVars.MocaXMLReaderForVars
{
  public static final String PLACES = "places";
  public static final String TRANSITIONS = "transitions";
  public static final String TRANSITION_RANK_ATT = "tr";
  public static final String SEQ_RATIO_ATT = "ratio";
  public static final String SEQ_TRANSITIONS_ATT = "transitions";

  /** Resultats en cours de lecture */
  private CAResult<MocaCAPointSojournTime> _places = null;
  /**
   * Transition frequencies of the open transitions section; null outside it, which makes
   * readTransition ignore tr elements.
   */
  private CAResult<CAPointTargetVal> _trans = null;
  /**
   * Firing histogram of one transition; left null when the rank is missing or matches no target,
   * so its data points are dropped.
   */
  private CAResult<CAPointKeyVal> _transHisto = null;
  private MocaCAResultSequences _sequences = null;
  /**
   * Sequence being read; its simulation history entries are added to it until its closing tag
   * appends it to _sequences.
   */
  private MocaCAResultSequences.Sequence _sequence = null;
  /**
   * Target of the open attribute element; cleared at its closing tag so that att-value elements
   * outside it are ignored.
   */
  private CATarget _attribut = null;

  /** Nom des places lues, par numero */
  private final Map<String, String> _placeNames = new HashMap<String, String>();

  public QMocaXMLReader(QMocaCaseAnalysis ca, EngineComputeHelper helper)
  {
    super(ca, helper);
  }

  protected QMocaCaseAnalysis getQCase()
  {
    return (QMocaCaseAnalysis)_ca;
  }

  @Override
  protected boolean isInTransitions()
  {
    return getFatherEntity(TRANSITIONS) != null;
  }

  @Override
  protected void startEntity(String name, Map attribMap) throws SAXException
  {
    // The base reader sees every element first; the branches below only handle the Petri-specific
    // sections.
    super.startEntity(name, attribMap);

    if (PLACES.equals(name))
    {
      _places = new CAResult<MocaCAPointSojournTime>();
      _places.setComputeType(MocaComputeType.PLACE_SOUJOURN);
    }
    else if (PLACE.equals(name))
    {
      readPlace(attribMap);
    }
    else if (TRANSITIONS.equals(name))
    {
      _trans = new CAResult<CAPointTargetVal>();
      _trans.setComputeType(MocaComputeType.TRANS_FREQ);
    }
    else if (TRANSITION.equals(name))
    {
      readTransition(attribMap);
    }
    else if (HISTODATA.equals(name) && isInTransitions())
    {
      String rank = getAttribut(attribMap, TRANSITION_RANK_ATT, null);
      CATarget tgt = (rank == null) ? null : findTarget(4, rank);
      // Reset first so that a histogram whose rank is not found does not receive points meant for
      // another one.
      _transHisto = null;
      if (tgt != null)
      {
        _transHisto = new CAResult<CAPointKeyVal>();
        _transHisto.setComputeType(MocaComputeType.TRANS_HISTO);
        _transHisto.setTarget(tgt);
      }
    }
    else if (HISTODATA_DATA.equals(name) && isInTransitions() && _transHisto != null)
    {
      // An unnumbered point takes the next position, so the third point of a histogram without a
      // history attribute gets key 3.
      long hst = getLongAttribut(attribMap, HISTODATA_DATA_HISTORY_ATT, Long.valueOf(_transHisto.size() + 1)).longValue();
      double value = getFloatAttribut(attribMap, HISTODATA_DATA_VALUE_ATT, Double.NaN).doubleValue();
      _transHisto.add(new CAPointKeyVal(Long.valueOf(hst), value));
    }
    else if (SEQGEN.equals(name))
    {
      _sequences = new MocaCAResultSequences();
      // A missing count gives 0.
      _sequences.setNbSequences(getLongAttribut(attribMap, SEQGEN_NUMBER_ATT, Long.valueOf(0L)).longValue());
    }
    else if (SEQ.equals(name) && _sequences != null)
    {
      // Default order counts only the sequences already closed, since _sequence is appended at its
      // end tag: the second unnumbered seq gets order 2.
      long order = getLongAttribut(attribMap, SEQ_ORDER_ATT, Long.valueOf(_sequences.size() + 1)).longValue();
      long count = getLongAttribut(attribMap, SEQ_COUNT_ATT, Long.valueOf(0L)).longValue();
      double ratio = getFloatAttribut(attribMap, SEQ_RATIO_ATT, Double.NaN).doubleValue();
      _sequence = new MocaCAResultSequences.Sequence(order, count, ratio,
          readSequenceTransitions(getAttribut(attribMap, SEQ_TRANSITIONS_ATT, "")));
    }
    else if (SEQ_SIMUL.equals(name) && _sequence != null)
    {
      long n = getLongAttribut(attribMap, SEQ_SIMUL_NUM, Long.valueOf(0L)).longValue();
      double seed = getFloatAttribut(attribMap, SEQ_SIMUL_SEED, Double.NaN).doubleValue();
      double date = getFloatAttribut(attribMap, SEQ_SIMUL_DATE, Double.NaN).doubleValue();
      _sequence.addHistory(new MocaCASeqHst(n, seed, date));
    }
    else if (ATTRIBUT.equals(name))
    {
      // An empty name is used when the attribute has none.
      _attribut = findTarget(108, getAttribut(attribMap, ATTRIBUT_NAME, ""));
    }
    else if (ATTRIBUT_VALUE.equals(name) && _attribut != null)
    {
      readAttributValue(attribMap);
    }
  }

  @Override
  protected void endEntity(String name, Map attribMap) throws SAXException
  {
    // The base reader also closes the element before the result is handed over.
    super.endEntity(name, attribMap);
    if (PLACES.equals(name) && _places != null)
    {
      _ca.addResult(_places);
      _places = null;
    }
    else if (TRANSITIONS.equals(name) && _trans != null)
    {
      _ca.addResult(_trans);
      _trans = null;
    }
    else if (HISTODATA.equals(name) && _transHisto != null)
    {
      _ca.addResult(_transHisto);
      _transHisto = null;
    }
    else if (SEQ.equals(name) && _sequence != null)
    {
      // Appended at the closing tag so that all its simulation history entries are already in it.
      _sequences.add(_sequence);
      _sequence = null;
    }
    else if (SEQGEN.equals(name) && _sequences != null)
    {
      _ca.addResult(_sequences);
      _sequences = null;
    }
    else if (ATTRIBUT.equals(name))
    {
      _attribut = null;
    }
  }

  /** {@code <pl id name time-mean time-SD mark-mean mark-SD end-mark-mean end-mark-SD/>} */
  private void readPlace(Map attribMap) throws SAXException
  {
    String id = getAttribut(attribMap, PLACE_ID_ATT, "");
    // Without a name attribute the place is labelled by its id.
    String plName = getAttribut(attribMap, PLACE_NAME_ATT, id);
    // Recorded before the section check so that attribute values can name this place in any case.
    _placeNames.put(id, plName);
    if (_places == null)
      return;
    // Kind 3 is the place kind, as for attribute values of type 3 below.
    CATarget tgt = findTarget(3, id);
    // A place missing from the model still gets a point, through a not-connected target carrying
    // its id and name.
    if (tgt == null)
      tgt = new CATargetNotConnected(id, plName);
    else if (tgt instanceof CATargetNotConnected && ((CATargetNotConnected) tgt).getOtherInfo() == null)
      ((CATargetNotConnected) tgt).setOtherInfo(plName); // le nom de la place dans le modele calcule
    MocaCAPointSojournTime pt = new MocaCAPointSojournTime(tgt);
    // Each missing statistic becomes NaN rather than zero.
    pt.setTimeMean(getFloatAttribut(attribMap, PLACE_TIME_MEAN_ATT, Double.NaN).doubleValue());
    pt.setTimeSD(getFloatAttribut(attribMap, PLACE_TIME_SD_ATT, Double.NaN).doubleValue());
    pt.setMarkMean(getFloatAttribut(attribMap, PLACE_MARK_MEAN_ATT, Double.NaN).doubleValue());
    pt.setMarkSD(getFloatAttribut(attribMap, PLACE_MARK_SD_ATT, Double.NaN).doubleValue());
    pt.setEndMarkMean(getFloatAttribut(attribMap, PLACE_MARK_END_MEAN_ATT, Double.NaN).doubleValue());
    pt.setEndMarkSD(getFloatAttribut(attribMap, PLACE_MARK_END_SD_ATT, Double.NaN).doubleValue());
    _places.add(pt);
  }

  /** {@code <tr id name frequence/>} (id = rang de la transition, a partir de 1) */
  private void readTransition(Map attribMap) throws SAXException
  {
    if (_trans == null)
      return;
    String id = getAttribut(attribMap, TRANSITION_ID_ATT, "");
    // A transition id is its rank, looked up with kind 4.
    CATarget tgt = findTarget(4, id);
    if (tgt == null)
      tgt = new CATargetNotConnected(id, getAttribut(attribMap, TRANSITION_NAME_ATT, id));
    // A missing frequency is stored as NaN.
    double freq = getFloatAttribut(attribMap, TRANSITION_FREQ_ATT, Double.NaN).doubleValue();
    _trans.add(new MocaCAPointTransitionFreq(tgt, freq));
  }

  /** Les transitions d'une sequence : leurs rangs, remplaces par leurs noms quand ils sont connus */
  private List<String> readSequenceTransitions(String txt)
  {
    List<String> res = new ArrayList<String>();
    // Spaces and commas both split ranks, so "1, 3 2" yields ranks 1, 3 and 2 in that order.
    StringTokenizer st = new StringTokenizer(txt, " ,");
    while (st.hasMoreTokens())
    {
      String rank = st.nextToken();
      Logical log = _ca.getLogical(4, rank);
      if (log != null)
      {
        Object name = log.getProperty("Name");
        // A rank found in the model becomes its Name, or its export ID when the name is empty; an
        // unknown rank is kept as given.
        res.add((name == null || name.toString().length() == 0) ? log.getExportID() : name.toString());
      }
      else
        res.add(rank);
    }
    return res;
  }

  /**
   * {@code <att-value type id value/>} : la valeur de l'attribut courant pour une place (type 3,
   * cible non connectee portant le nom de la place) ou une transition (type 4).
   */
  private void readAttributValue(Map attribMap) throws SAXException
  {
    // A missing type gives 0, which takes the transition branch below.
    int type = getLongAttribut(attribMap, ATTRIBUT_VALUE_TYPE, Long.valueOf(0L)).intValue();
    String id = getAttribut(attribMap, ATTRIBUT_VALUE_ID, "");
    String value = getAttribut(attribMap, ATTRIBUT_VALUE_VALUE, "");
    CATarget tgt;
    if (type == 3)
    {
      // Names seen in the place elements come first; otherwise the model's place Name property,
      // and the id only when the place is not found.
      String plName = _placeNames.get(id);
      if (plName == null)
      {
        Logical log = _ca.getLogical(3, id);
        plName = (log == null) ? id : String.valueOf(log.getProperty("Name"));
      }
      tgt = new CATargetNotConnected(id, plName);
    }
    else
    {
      // Other types carry only the id.
      tgt = new CATargetNotConnected(id);
    }
    // Stored on the case together with the current attribute and the raw text value.
    getQCase().addAttributValue(_attribut, type, tgt, value);
  }
}
