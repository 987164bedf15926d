package Petri.Doc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Historique d'une simulation interactive : une suite de pas ({@link HistoStep}). Un pas commence
 * par un tir demande (par l'utilisateur ou par l'avance de la simulation) et contient ensuite les
 * tirs instantanes qu'il a entraines. Le premier pas commence par l'etat initial.
 * <p>
 * Une position dans l'historique ({@link HistoIterator}) designe l'etat apres une entree. En mode
 * masque (tirs instantanes masques), les positions sont celles des pas : l'etat apres le dernier
 * tir du pas.
 */
public class PSimHistorical
{
  /** Les pas de l'historique */
  private final List<HistoStep> _steps = new ArrayList<HistoStep>();

  /** Position courante : pas et entree dans le pas */
  private int _curStep = -1;
  /**
   * These are -1 until reset. Afterwards _curStep indexes _steps and _curTrans an entry of that
   * step.
   */
  private int _curTrans = -1;

  public PSimHistorical()
  {
  }

  /** Vide l'historique et le commence par l'etat initial */
  public void reset(PSimTrans initial)
  {
    _steps.clear();
    HistoStep step = new HistoStep();
    // The initial state is entry 0 of step 0. It counts as an entry but not as a firing.
    step.add(initial);
    _steps.add(step);
    _curStep = 0;
    _curTrans = 0;
  }

  /** @return les pas, du premier au dernier (liste non modifiable) */
  public List<HistoStep> getSteps()
  {
    return Collections.unmodifiableList(_steps);
  }

  public int getCurrentStep()
  {
    return _curStep;
  }

  public int getCurrentTrans()
  {
    return _curTrans;
  }

  /**
   * Ajoute un tir apres la position courante ; les entrees qui suivaient la position courante
   * (historique refait apres un retour) sont oubliees.
   *
   * @param tr le tir
   * @param instantaneous true pour un tir instantane entraine par le tir precedent (meme pas)
   */
  public void add(PSimTrans tr, boolean instantaneous)
  {
    // Truncation comes first, so firing after going back discards the undone entries.
    truncateAfterCurrent();
    // An instantaneous firing before any reset starts a new step instead.
    if (instantaneous && _curStep >= 0)
    {
      _steps.get(_curStep).add(tr);
      _curTrans = _steps.get(_curStep).getNbrTrans() - 1;
    }
    else
    {
      HistoStep step = new HistoStep();
      step.add(tr);
      _steps.add(step);
      _curStep = _steps.size() - 1;
      _curTrans = 0;
    }
  }

  /** Oublie les entrees qui suivent la position courante */
  public void truncateAfterCurrent()
  {
    if (_curStep < 0)
      return;
    // Later steps are dropped first, then the entries after the current one in the current step.
    while (_steps.size() > _curStep + 1)
      _steps.remove(_steps.size() - 1);
    _steps.get(_curStep).truncateAfter(_curTrans);
  }

  /** Place la position courante */
  public void setCurrent(int step, int trans)
  {
    _curStep = step;
    _curTrans = trans;
  }

  /**
   * Nombre de tirs faits depuis l'etat initial jusqu'a la position (pas, entree) incluse ; l'etat
   * initial ne compte pas.
   */
  public int getFiringCount(int step, int trans)
  {
    int count = 0;
    // For example, with steps of 3 and 2 entries, position (1, 0) gives 3 + 1 - 1 = 3 firings.
    for (int s = 0; s < step && s < _steps.size(); s++)
      count += _steps.get(s).getNbrTrans();
    count += trans + 1;
    // the first entry of the first step is the initial state, not a firing
    return count - 1;
  }

  /** @return la position (pas, entree) atteinte apres ce nombre de tirs, ou null */
  public int[] getPosition(int firingCount)
  {
    // This is the inverse of getFiringCount, e.g. 3 firings with steps of 3 and 2 give (1, 0).
    // Counts past the end give null.
    int rest = firingCount + 1;
    for (int s = 0; s < _steps.size(); s++)
    {
      int n = _steps.get(s).getNbrTrans();
      if (rest <= n)
        return new int[] { s, rest - 1 };
      rest -= n;
    }
    return null;
  }

  /** @return le nombre total d'entrees (tirs et etat initial) */
  public int getNbrEntries()
  {
    int n = 0;
    for (HistoStep s : _steps)
      n += s.getNbrTrans();
    return n;
  }

  /** @return l'entree (pas, entree), ou null */
  public PSimTrans getSimTrans(int step, int trans)
  {
    if (step < 0 || step >= _steps.size())
      return null;
    return _steps.get(step).getSimTrans(trans);
  }

  /** @return une position dans l'historique */
  public HistoIterator createIterator(int step, int trans)
  {
    return new HistoIterator(step, trans);
  }

  /** @return la position courante ; en mode masque, celle du pas courant */
  public HistoIterator getCurrent(boolean mask)
  {
    if (mask)
      return new HistoIterator(_curStep, 0);
    return new HistoIterator(_curStep, _curTrans);
  }

  // ------------------------------------------------------------------------------------------

  /**
   * Un pas de l'historique : un tir suivi des tirs instantanes qu'il a entraines.
   */
  public static class HistoStep
  {
    private final List<PSimTrans> _trans = new ArrayList<PSimTrans>();

    void add(PSimTrans tr)
    {
      _trans.add(tr);
    }

    void truncateAfter(int idx)
    {
      while (_trans.size() > idx + 1)
        _trans.remove(_trans.size() - 1);
    }

    /** @return le nombre d'entrees du pas */
    public int getNbrTrans()
    {
      return _trans.size();
    }

    /** @return l'entree d'indice idx, ou null */
    public PSimTrans getSimTrans(int idx)
    {
      if (idx < 0 || idx >= _trans.size())
        return null;
      return _trans.get(idx);
    }

    /** @return la date du pas (celle de son premier tir) */
    public double getFiringTime()
    {
      // An empty step is dated 0.
      return _trans.isEmpty() ? 0.0 : _trans.get(0).getFiringTime();
    }
  }

  // ------------------------------------------------------------------------------------------

  /**
   * Position dans l'historique : un pas et une entree de ce pas. Les positions se comparent dans
   * l'ordre de l'historique.
   */
  public class HistoIterator implements Comparable<HistoIterator>, Cloneable
  {
    private int _step;
    private int _trans;

    HistoIterator(int step, int trans)
    {
      _step = step;
      _trans = trans;
    }

    public int getStep()
    {
      return _step;
    }

    public int getTrans()
    {
      return _trans;
    }

    @Override
    public HistoIterator clone()
    {
      // The copy stays bound to the same history.
      return new HistoIterator(_step, _trans);
    }

    /** @return le pas de cette position, ou null */
    public HistoStep getHistoStep()
    {
      if (_step < 0 || _step >= _steps.size())
        return null;
      return _steps.get(_step);
    }

    /** @return l'entree de cette position, ou null */
    public PSimTrans getSimTrans()
    {
      return PSimHistorical.this.getSimTrans(_step, _trans);
    }

    /** @return la date de l'entree */
    public Double getFiringTime()
    {
      PSimTrans tr = getSimTrans();
      return tr == null ? Double.valueOf(Double.NaN) : Double.valueOf(tr.getFiringTime());
    }

    /**
     * @return la position par rapport a la position courante de l'historique : negatif avant,
     *         0 a la position courante, positif apres (tirs defaits, rejouables)
     */
    public int compareToCurrent()
    {
      // This compares with the history's current position at call time, not when the iterator was
      // made.
      int step = getCurrentStep();
      if (_step != step)
        return _step < step ? -1 : 1;
      return Integer.compare(_trans, getCurrentTrans());
    }

    /** @return true pour un tir instantane entraine par le premier tir du pas */
    public boolean isInstantaneous()
    {
      return _trans > 0;
    }

    /** @return true s'il y a une entree apres celle-ci */
    public boolean hasNext()
    {
      if (_step < 0)
        return false;
      // A later step always holds a next entry. On the last step there is one only if entries
      // remain.
      if (_step < _steps.size() - 1)
        return true;
      return _step == _steps.size() - 1 && _trans < _steps.get(_step).getNbrTrans() - 1;
    }

    /** @return true s'il y a une entree avant celle-ci */
    public boolean hasPrevious()
    {
      // (0, 0) is the initial state, so nothing comes before it.
      return _step > 0 || (_step == 0 && _trans > 0);
    }

    /**
     * Avance d'une entree, ou d'un pas en mode masque.
     * @return cette position
     */
    public HistoIterator next(boolean mask)
    {
      if (!hasNext())
        return this;
      HistoStep step = getHistoStep();
      // In masked mode this always jumps to the first entry of the next step.
      if (!mask && step != null && _trans < step.getNbrTrans() - 1)
        _trans++;
      else
      {
        _step++;
        _trans = 0;
      }
      return this;
    }

    /**
     * Recule d'une entree, ou d'un pas en mode masque.
     * @return cette position
     */
    public HistoIterator previous(boolean mask)
    {
      if (!hasPrevious())
        return this;
      if (!mask && _trans > 0)
        _trans--;
      else if (mask && _trans > 0)
        _trans = 0;
      else
      {
        _step--;
        HistoStep step = getHistoStep();
        // Unmasked, this lands on the last entry of the previous step. Masked, it lands on the
        // first.
        _trans = (mask || step == null) ? 0 : step.getNbrTrans() - 1;
      }
      return this;
    }

    /**
     * @return la position du pas de {@code iter} (son premier tir), pour un historique dont les
     *         tirs instantanes sont masques
     */
    public HistoIterator mask(HistoIterator iter)
    {
      return new HistoIterator(iter._step, 0);
    }

    /**
     * Nombre de tirs depuis l'etat initial jusqu'a cette position ; en mode masque, jusqu'au
     * dernier tir du pas.
     */
    public int getFiringCount(boolean mask)
    {
      int trans = _trans;
      if (mask)
      {
        HistoStep step = getHistoStep();
        // For example, with steps of 3 and 2 entries, masked at (1, 0), trans becomes 1 and the
        // count is 3 + 2 - 1 = 4.
        trans = (step == null) ? 0 : step.getNbrTrans() - 1;
      }
      return PSimHistorical.this.getFiringCount(_step, trans);
    }

    @Override
    public int compareTo(HistoIterator o)
    {
      if (_step != o._step)
        return _step < o._step ? -1 : 1;
      return Integer.compare(_trans, o._trans);
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof HistoIterator))
        return false;
      HistoIterator o = (HistoIterator)obj;
      return o._step == _step && o._trans == _trans;
    }

    @Override
    public int hashCode()
    {
      // Built from the same two fields as equals, so equal positions hash alike.
      return _step * 31 + _trans;
    }

    @Override
    public String toString()
    {
      return _step + "." + _trans;
    }
  }
}
