package Moca.Util.CDFCalc.Swing;

import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;

/**
 * Observateur d'une table de l'outil de calcul des fonctions de repartition : il est prevenu apres
 * chaque mise a jour des valeurs de la table.
 */
public interface ComputeCDFListener
{
  /**
   * Called after the table's rows are refilled; the argument is the table that changed.
   */
  void notify(ComputeCDFTableModel model);
}
