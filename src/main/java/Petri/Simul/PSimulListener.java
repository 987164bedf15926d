package Petri.Simul;

import Petri.Doc.PSimulator;

import java.util.EventListener;

/**
 * Observateur d'une simulation interactive.
 */
public interface PSimulListener extends EventListener
{
  /** Le simulateur observe a change (nouveau simulateur, ou aucun) */
  public void simulChange(PSimulator src);

  /**
   * La simulation a recule dans son historique
   * @param initial true pour un retour a l'etat initial
   */
  public void simulBackward(PSimulator src, boolean initial);

  /** La simulation a avance (tir de transitions) */
  public void simulForward(PSimulator src);

  /** La simulation est arretee */
  public void simulStopped(PSimulator src);
}
