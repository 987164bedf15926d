package Petri.Doc;

import java.io.IOException;
import java.io.Writer;

/**
 * Ecriture du texte Moca d'un reseau de Petri pour la simulation interactive (voir
 * {@code PView.launchSimul}) ; la syntaxe du texte est celle du lecteur du moteur
 * (com.total.moca).
 */
public interface PNetComputeHelper
{
  /**
   * Ecrit le reseau.
   *
   * @return le nom donne au reseau dans le texte
   */
  String printToMoca(Writer out) throws IOException;

  /**
   * Ecrit le reseau pour un usage donne.
   *
   * @param flag 1 : simulation interactive
   * @return le nom donne au reseau dans le texte
   */
  default String printToMoca(Writer out, int flag) throws IOException
  {
    // The default ignores the flag. An implementation that writes differently for interactive
    // simulation overrides this.
    return printToMoca(out);
  }
}
