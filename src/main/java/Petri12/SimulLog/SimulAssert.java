package Petri12.SimulLog;

import Computation.ComputeDriver;

/**
 * Marque une action de scenario qui verifie l'etat de la simulation (assertion) : son statut dit
 * si la derniere verification a reussi.
 */
public interface SimulAssert
{
  /** @return le statut de la derniere verification (UNKNOWN si elle n'a pas ete jouee) */
  ComputeDriver.ActionStatus getStatus();
}
