package Petri.Doc;

/**
 * Une entree de l'historique d'une simulation : son libelle et sa date. L'etat initial est une
 * entree de ce type ; les tirs de transitions sont des {@link PSimTransition}.
 */
public class PSimTrans
{
  /** Libelle de l'entree */
  protected String _export;

  /** Date de l'entree (date de tir), en heures */
  protected double _firingTime;

  public PSimTrans(String export, double firingTime)
  {
    _export = export;
    _firingTime = firingTime;
  }

  /** @return le libelle de l'entree */
  public String getExport()
  {
    return _export;
  }

  /** @return la date de l'entree, en heures */
  public double getFiringTime()
  {
    return _firingTime;
  }

  /**
   * The date is rewritten once the firing is done, to the engine clock, which may differ from the
   * planned date.
   */
  public void setFiringTime(double time)
  {
    _firingTime = time;
  }

  @Override
  public String toString()
  {
    return getExport();
  }
}
