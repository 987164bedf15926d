package Moca.Computation;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointKeyVal;
import Computation.Case.Point.CAPointTimeValue;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Moca.Computation.MocaCAPointTime.MocaCAPointTimeConv;
import Moca.Computation.MocaComputeType.MocaComputeSubType;

import Util.Bean.CvtFloatEspsilon;
import Util.Math.Interval;

import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Moteur Moca pour les modeles a variables observees : les resultats sont les statistiques des
 * etats statistiques (types TS1 a TS9 aux instants de calcul, valeurs par histoire, histogrammes,
 * chronogrammes, convergences), lus par {@link MocaXMLReaderForVars}.
 */
public abstract class MocaEngineManagerForVars extends MocaEngineManager
{
  public MocaEngineManagerForVars()
  {
    super();
  }

  @Override
  protected MocaXMLReader createXMLReader(CaseAnalysis ca, EngineComputeHelper helper)
  {
    // The case analysis must be a MocaCaseAnalysisForVars, otherwise this cast throws.
    return new MocaXMLReaderForVars((MocaCaseAnalysisForVars)ca, helper);
  }

  /**
   * Lecteur des resultats des variables observees :
   * <ul>
   * <li>{@code <states type='n'><state name='x'><point time value sd/>} : statistique TSn</li>
   * <li>{@code <histogram-data type='n' name='x'><data history value/>} : valeurs par histoire</li>
   * <li>{@code <histogram typehst='fixstep|eqproba|defineborne' type='n' name='x'><interval .../>}</li>
   * <li>{@code <chronogram name='x'><point time value/>}</li>
   * <li>{@code <convergence name='x' type='n'><point story value sd/>}</li>
   * </ul>
   * Les cibles sont resolues par l'assistant du modele (type 100).
   */
  public static class MocaXMLReaderForVars extends MocaXMLReader
  {
    /** Resultat en cours de lecture (dans un element state, histogram, chronogram...) */
    protected CAResult _current = null;

    public MocaXMLReaderForVars(MocaCaseAnalysisForVars ca, EngineComputeHelper helper)
    {
      super(ca, helper);
    }

    /** @return true quand l'element courant est dans la liste des resultats des transitions */
    protected boolean isInTransitions()
    {
      return false;
    }

    @Override
    protected void startEntity(String name, Map attribMap) throws SAXException
    {
      super.startEntity(name, attribMap);
      // Elements inside the transitions list are left to the subclass that recognises them.
      if (isInTransitions())
        return;
      if (STATE.equals(name))
      {
        // For a state, the statistic type comes from the enclosing states element, not from the
        // state itself.
        int ts = getStatNumber(getFatherAttribut(STATES_TYPE_ATT));
        startResult(MocaComputeType.getComputeType(MocaComputeSubType.STAT, ts),
            getAttribut(attribMap, STATE_NAME_ATT));
      }
      else if (HISTODATA.equals(name))
      {
        int ts = getStatNumber(attribMap.get(HISTODATA_TYPE_ATT));
        startResult(MocaComputeType.getComputeType(MocaComputeSubType.STAT_HST, ts),
            getAttribut(attribMap, HISTODATA_NAME_ATT));
      }
      else if (HISTOGRAM.equals(name))
      {
        int ts = getStatNumber(attribMap.get(HISTOGRAM_TYPESTAT_ATT));
        String typeHst = getAttribut(attribMap, HISTOGRAM_TYPEHISTO_ATT, "");
        MocaComputeSubType sub = null;
        if (HISTOGRAM_TYPEHISTO_FIX.equalsIgnoreCase(typeHst))
          sub = MocaComputeSubType.STAT_FIX;
        else if (HISTOGRAM_TYPEHISTO_EQUI.equalsIgnoreCase(typeHst))
          sub = MocaComputeSubType.STAT_EQUI;
        else if (HISTOGRAM_TYPEHISTO_DEF.equalsIgnoreCase(typeHst))
          sub = MocaComputeSubType.STAT_DEFINED;
        // An unknown histogram kind gives a null type, so the element and its intervals are
        // ignored.
        startResult(sub == null ? null : MocaComputeType.getComputeType(sub, ts),
            getAttribut(attribMap, HISTOGRAM_NAME_ATT));
      }
      else if (CHRO.equals(name))
      {
        startResult(MocaComputeType.STAT_CHRO, getAttribut(attribMap, CHRO_NAME_ATT));
      }
      else if (CONVERG.equals(name))
      {
        int ts = getStatNumber(attribMap.get(CONVERG_TYPE_ATT));
        startResult(MocaComputeType.getComputeType(MocaComputeSubType.MERGGRF, ts),
            getAttribut(attribMap, CONVERG_NAME_ATT));
      }
      else if (POINT.equals(name) && _current != null)
      {
        readPoint(attribMap);
      }
      else if (HISTODATA_DATA.equals(name) && _current != null)
      {
        // Without a history attribute the value takes the next 1-based index: after 3 values, this
        // one is 4.
        long hst = getLongAttribut(attribMap, HISTODATA_DATA_HISTORY_ATT, Long.valueOf(_current.size() + 1)).longValue();
        double value = getFloatAttribut(attribMap, HISTODATA_DATA_VALUE_ATT, Double.NaN).doubleValue();
        _current.add(new CAPointKeyVal(Long.valueOf(hst), value));
      }
      else if (INTERVAL.equals(name) && _current != null)
      {
        MocaCAPointInterval pt = new MocaCAPointInterval();
        // A missing bound leaves that side unbounded. By default the interval includes its start
        // and excludes its end, as in [beg, end).
        double beg = getFloatAttribut(attribMap, INTERVAL_BEGIN_ATT, Double.NEGATIVE_INFINITY).doubleValue();
        double end = getFloatAttribut(attribMap, INTERVAL_END_ATT, Double.POSITIVE_INFINITY).doubleValue();
        boolean incBeg = Boolean.parseBoolean(getAttribut(attribMap, INTERVAL_BEGIN_INCLUDED_ATT, "true"));
        boolean incEnd = Boolean.parseBoolean(getAttribut(attribMap, INTERVAL_END_INCLUDED_ATT, "false"));
        pt.setInterval(new Interval(beg, end, incBeg, incEnd));
        pt.setNbStories(getLongAttribut(attribMap, INTERVAL_NB_HISTO_ATT, Long.valueOf(0L)).longValue());
        _current.add(pt);
      }
    }

    @Override
    protected void endEntity(String name, Map attribMap) throws SAXException
    {
      super.endEntity(name, attribMap);
      if (isInTransitions())
        return;
      if ((STATE.equals(name) || HISTODATA.equals(name) || HISTOGRAM.equals(name) || CHRO.equals(name)
           || CONVERG.equals(name)) && _current != null)
      {
        // A result is stored only at its closing tag. Resetting _current afterwards makes points
        // outside any result element ignored.
        _ca.addResult(_current);
        _current = null;
      }
    }

    /** Le numero de type de statistique d'un attribut (1 par defaut) */
    protected static int getStatNumber(Object value)
    {
      if (value == null)
        return 1;
      try
      {
        // Parsing as a double before truncating accepts "3.0" as 3 and cuts "2.7" to 2; anything
        // outside 1 to 9, such as "0", "12" or "NaN", falls back to 1.
        int n = (int)Double.parseDouble(value.toString().trim());
        return (n >= 1 && n <= 9) ? n : 1;
      }
      catch (NumberFormatException e)
      {
        return 1;
      }
    }

    /**
     * Commence un resultat de ce type pour la cible de ce nom ; un type inconnu ou une cible
     * introuvable ignorent l'element.
     */
    protected void startResult(MocaComputeType type, String targetName) throws SAXParseException
    {
      // Cleared first so that when this element is skipped, its points are not added to the
      // previous result.
      _current = null;
      if (type == null || targetName == null)
        return;
      CATarget tgt = findTarget(100, targetName);
      if (tgt == null)
        return;
      CAResult res = new CAResult();
      res.setComputeType(type);
      res.setTarget(tgt);
      _current = res;
    }

    /** @return la cible de ce type et de cet identifiant moteur, ou null (message d'erreur) */
    protected CATarget findTarget(int dataType, String engineID)
    {
      try
      {
        return _ca.getTarget(_helper, dataType, engineID);
      }
      catch (WrongResultsComputationException e)
      {
        // A target that cannot be resolved becomes a warning, and only its element is skipped, so
        // the rest of the file is still read.
        getMessages().addWarning(e.getMessage());
        return null;
      }
    }

    /** Un point du resultat courant, selon son type */
    protected void readPoint(Map attribMap) throws SAXParseException
    {
      MocaComputeType type = (MocaComputeType)_current.getComputeType();
      if (type.getSubType() == MocaComputeSubType.MERGGRF)
      {
        // Convergence points are keyed by story rather than time. Without a story attribute the
        // point takes the next 1-based index.
        long story = getLongAttribut(attribMap, POINT_STORY_ATT, Long.valueOf(_current.size() + 1)).longValue();
        double value = getFloatAttribut(attribMap, POINT_VALUE_ATT, Double.NaN).doubleValue();
        double sd = getFloatAttribut(attribMap, POINT_STDDEV_ATT, Double.NaN).doubleValue();
        _current.add(new MocaCAPointTimeConv(story, value, sd));
        return;
      }
      // A point without a time is placed at time 0.
      CvtFloatEspsilon time = new CvtFloatEspsilon(getAttribut(attribMap, POINT_TIME_ATT, "0"));
      double value = getFloatAttribut(attribMap, POINT_VALUE_ATT, Double.NaN).doubleValue();
      // Chronogram points carry no standard deviation.
      if (type.getSubType() == MocaComputeSubType.CHRO)
      {
        _current.add(new CAPointTimeValue(time, value));
        return;
      }
      double sd = getFloatAttribut(attribMap, POINT_STDDEV_ATT, Double.NaN).doubleValue();
      _current.add(new MocaCAPointTime(time, value, sd));
    }
  }
}
