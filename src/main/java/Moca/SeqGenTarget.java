package Moca;

/**
 * Donnee qui peut etre la cible d'une generation de sequences : le moteur cherche les sequences
 * de tirs qui menent a cette cible.
 */
public interface SeqGenTarget
{
  /**
   * @return le nom de la cible pour le moteur (nom de son etat statistique, entre quotes si besoin)
   */
  public String getTargetName();
}
