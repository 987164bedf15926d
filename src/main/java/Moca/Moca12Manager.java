package Moca;

import Cvt.Logical.Logical;
import Cvt.Option.ComputeOptionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestionnaire de donnees dont le modele peut etre calcule par le moteur Moca. Les tableaux
 * d'options de calcul s'abonnent aux changements des options de calcul du document.
 */
public interface Moca12Manager
{
  /** Abonne un observateur aux changements des options de calcul */
  public void addComputeOptionListener(ComputeOptionListener l);

  /** Desabonne un observateur des changements des options de calcul */
  public void removeComputeOptionListener(ComputeOptionListener l);

  /**
   * @return les types de donnees des noeuds d'un modele en graphe (arbre, blocs, reseau) ecrit
   *         pour Moca ; aucun pour un reseau de Petri
   */
  public default int[] getDagNodesTypes()
  {
    // Empty because a Petri net model has no node types. A new array is built on each call, so
    // callers share nothing.
    return new int[0];
  }

  /**
   * @return les racines d'un modele en graphe ecrit pour Moca ; aucune pour un reseau de Petri
   */
  public default List<? extends Logical> getRoots()
  {
    // A new empty list is built on each call, so a caller that adds to it changes nothing shared.
    return new ArrayList<Logical>();
  }
}
