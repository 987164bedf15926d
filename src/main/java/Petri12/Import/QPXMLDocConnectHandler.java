package Petri12.Import;

import Cvt.Import.XMLHelperReader;

import Petri.Import.PXMLDocConnectHandler;

/**
 * Deuxieme passe de la lecture d'un ancien reseau de Petri (document "JaGrif-Petri10") dans un
 * reseau quantitatif : proprietes, liens et conversion des etats statistiques en variables (voir
 * {@link PXMLDocConnectHandler}).
 */
public class QPXMLDocConnectHandler extends PXMLDocConnectHandler
{
  /**
   * This adds nothing to PXMLDocConnectHandler; QXMLDocConnectHandler builds on it.
   */
  public QPXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }
}
