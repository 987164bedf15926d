package Petri12.Box.TrDependancies;

import Petri12.Doc.QLogTrans;

import Util.Bean.CvtNumber;

import java.util.Comparator;

/**
 * Ordre des transitions dans l'arbre des dependances : les plus utilisees d'abord (propriete
 * "UseCount", posee par {@link Petri12.Cmd.CmdOptimSuperviseur}), puis par ordre de creation.
 * Pour les superviseurs (avec filtre), la priorite (texte de "Prio") departage d'abord les
 * transitions de meme utilisation.
 */
public class TrComparator implements Comparator<QLogTrans>
{
  private final boolean _byPrio;

  /**
   * @param byPrio true pour departager par la priorite (arbre des superviseurs)
   */
  public TrComparator(boolean byPrio)
  {
    _byPrio = byPrio;
  }

  /**
   * Anything without a numeric UseCount counts as 0.
   */
  public static long getUseCount(Object log)
  {
    if (log instanceof QLogTrans)
    {
      Object count = ((QLogTrans)log).getProperty("UseCount");
      if (count instanceof CvtNumber)
        return ((CvtNumber)count).Long();
    }
    else if (log instanceof Cvt.Logical.Logical)
    {
      Object count = ((Cvt.Logical.Logical)log).getProperty("UseCount");
      if (count instanceof CvtNumber)
        return ((CvtNumber)count).Long();
    }
    return 0;
  }

  @Override
  public int compare(QLogTrans o1, QLogTrans o2)
  {
    // o2 before o1 gives descending order: a count of 5 comes before 2.
    int ret = Long.compare(getUseCount(o2), getUseCount(o1));
    if (ret != 0)
      return ret;
    if (_byPrio)
    {
      // Priorities are compared as text, so "10" comes before "9"; a missing priority compares as
      // "null".
      String p1 = String.valueOf(o1.getFLProperty(QLogTrans.PROP_PRIO));
      String p2 = String.valueOf(o2.getFLProperty(QLogTrans.PROP_PRIO));
      ret = p1.compareTo(p2);
      if (ret != 0)
        return ret;
    }
    Long id1 = o1.getLongProperty("$Create");
    Long id2 = o2.getLongProperty("$Create");
    // A missing creation order counts as 0.
    ret = Long.compare(id1 == null ? 0 : id1.longValue(), id2 == null ? 0 : id2.longValue());
    if (ret != 0)
      return ret;
    // The identity hash is the last tie-break, so distinct transitions rarely compare equal and a
    // sorted set keeps them both.
    return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
  }
}
