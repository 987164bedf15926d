package Petri12.Import;

import Cvt.Import.XMLHelperReader;

/**
 * Deuxieme passe de la lecture d'un reseau de Petri quantitatif (document "jagrif-doc") : les
 * elements des reseaux de Petri (voir {@link QPXMLDocConnectHandler}), les tableaux, profils et
 * scenarios de test (voir {@code MocaXMLDocConnectHandler}).
 */
public class QXMLDocConnectHandler extends QPXMLDocConnectHandler
{
  /**
   * This adds nothing over QPXMLDocConnectHandler.
   */
  public QXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }
}
