package Moca.Computation.SeqGen;

import Computation.Case.CAResult;

import Moca.Computation.MocaComputeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resultat d'une generation de sequences : les sequences de tirs qui menent a la cible, de la
 * plus frequente a la moins frequente, chacune avec les histoires qui l'ont suivie.
 */
public class MocaCAResultSequences extends CAResult<MocaCAResultSequences.Sequence>
{
  /** Nombre de sequences differentes trouvees par le moteur */
  private long _nbSequences = 0;

  public MocaCAResultSequences()
  {
    setComputeType(MocaComputeType.SEQUENCE);
  }

  public long getNbSequences()
  {
    return _nbSequences;
  }

  public void setNbSequences(long nb)
  {
    _nbSequences = nb;
  }

  /**
   * Une sequence : son rang, le nombre d'histoires qui l'ont suivie et leur proportion, et les
   * transitions tirees (noms ou rangs dans le reseau).
   */
  public static class Sequence
  {
    private final long _order;
    private final long _count;
    private final double _ratio;
    private final List<String> _transitions;
    private final List<MocaCASeqHst> _histories = new ArrayList<MocaCASeqHst>();

    public Sequence(long order, long count, double ratio, List<String> transitions)
    {
      _order = order;
      _count = count;
      _ratio = ratio;
      // Copied, so later changes to the caller's list do not alter this sequence. Null gives an
      // empty list.
      _transitions = transitions == null ? new ArrayList<String>() : new ArrayList<String>(transitions);
    }

    public long getOrder()
    {
      return _order;
    }

    public long getCount()
    {
      return _count;
    }

    public double getRatio()
    {
      return _ratio;
    }

    public List<String> getTransitions()
    {
      // A read-only view: the transitions cannot be changed through it.
      return Collections.unmodifiableList(_transitions);
    }

    public void addHistory(MocaCASeqHst hst)
    {
      _histories.add(hst);
    }

    public List<MocaCASeqHst> getHistories()
    {
      // The list itself is returned, not a copy, so changes made by callers alter the sequence.
      return _histories;
    }

    @Override
    public String toString()
    {
      // For example ["t1", "t3", "t7"] gives "t1 -> t3 -> t7". An empty list gives "".
      return String.join(" -> ", _transitions);
    }
  }
}
