package Moca;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

/**
 * Creation du simulateur interactif du moteur Moca pour un reseau de Petri 1.0 ecrit dans un
 * fichier.
 */
public final class MoK10Simulator
{
  private MoK10Simulator()
  {
  }

  /**
   * @param path le fichier du reseau (texte "net NOM { ... };")
   * @return le simulateur, dans l'etat initial
   * @throws MocaException erreur de lecture du reseau ("line N : ...")
   */
  public static MocaSimulator createFromFile(String path) throws MocaException
  {
    // Each call builds a new simulator. Nothing is cached here.
    return new MocaSimulator(path);
  }
}
