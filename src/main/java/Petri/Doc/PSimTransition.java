package Petri.Doc;

/**
 * Tir d'une transition pendant la simulation : la transition, son index dans le moteur, la date
 * du tir, qui l'a demande (l'utilisateur ou la simulation automatique) et le tirage aleatoire
 * impose pour les lois de tir a choix (voir QSimulator.prepareFireTransition).
 */
public class PSimTransition extends PSimTrans
{
  private final PLogTrans _trans;
  private final int _idx;
  private boolean _user = true;

  /**
   * Tirage impose : dans [0, 1] un tirage choisi, au dessus de 1 le tirage automatique, en
   * dessous de 0 aucun choix fait.
   */
  private double _randomAccess = -1.0;

  /**
   * @param trans la transition
   * @param idx son index dans le moteur
   * @param firingTime sa date de tir prevue
   */
  public PSimTransition(PLogTrans trans, int idx, double firingTime)
  {
    // With no transition the label is empty; otherwise getExport below rebuilds the label from the
    // transition on each call.
    super(trans == null ? "" : trans.getExport(), firingTime);
    _trans = trans;
    _idx = idx;
  }

  public PLogTrans getTrans()
  {
    return _trans;
  }

  /** @return l'index de la transition dans le moteur */
  public int getIdx()
  {
    return _idx;
  }

  @Override
  public String getExport()
  {
    if (_trans == null)
      return _export;
    Object name = _trans.getProperty("Name");
    // A missing or blank Name falls back to the export ID, so the entry is never shown with an
    // empty label.
    if (name == null || name.toString().trim().length() == 0)
      return _trans.getExportID();
    return _trans.getExport();
  }

  /** @return true si le tir est demande par l'utilisateur */
  public boolean isUser()
  {
    return _user;
  }

  /**
   * @param user true pour un tir demande par l'utilisateur, false pour un tir automatique
   * @return cette transition
   */
  public PSimTransition setUser(boolean user)
  {
    _user = user;
    return this;
  }

  public double getRandomAccess()
  {
    return _randomAccess;
  }

  /**
   * Replay imposes this value again only when it lies in [0, 1].
   */
  public void setRandomAccess(double randomAccess)
  {
    _randomAccess = randomAccess;
  }
}
