package SIL.BDD;

import Cvt.Appl;

public interface BDDProvider
{
  /**
   * Nombre de panneau SIL
   */
  static public enum Mode
  {
    /**
     * MONO is the only value any provider shown here returns; MULTI is declared but not produced
     * by SBDDProvider.
     */
    MONO,
    MULTI
  };

  /**
   * Eventuellement un panel est associé
   * @param appl   : appl auquel il est associé
   * @param idPanel: identifiant du panel
   */
  public SPanelBDD getBDDPanel(Appl appl, String idPanel);

  /**
   * Chemin courant dans le panel SIL de BDD fourni eventuellement
   */
  public String getBDDCurrentPath();

  /**
   * Modification du chemin courant dans le panel SIL de BDD
   */
  public void setBDDCurrentPath(String path);

  /**
   * Whether the BDD connection is active, as the provider stores it.
   */
  public boolean isBDDConnected();

  /**
   * Stores the connection state so later calls to isBDDConnected read it back.
   */
  public void setBDDConnected(boolean isConnected);

  /**
   * Associer la connection via l'option identifiée par key, et l'identifiant identifier
   */
   public void setProperty(String key, String identifier, Object value);

  /**
   * Le provider donne accès à un composant identifié
   * @param key une clef
   * @param identifier un identifiant
   */
  public Object getProperty(String key, String identifier);

  /**
   * Le mode du provider
   */
  public Mode getMode();
}
