package Petro.Import;

import Cvt.Import.XMLHelperReader;

/**
 * Seconde passe de la lecture d'un document du premier format BStoK (voir
 * {@link OKXMLDocCreateHandler}) : les Logicals sont lus comme ceux d'un document Petro, puis le
 * document passe en mode BStoK (option "Export"/"bstock", voir
 * {@link Petro.Doc.PetroDoc#isBStockMode()}), le mode de ces modèles. Les résultats enregistrés
 * par l'ancien format ne sont pas chargés : leurs cibles ne sont pas celles du modèle Petro, le
 * modèle doit être recalculé.
 */
public class OKXMLDocConnectHandler extends OXMLDocConnectHandler
{
  /** Lecteur de la première passe (éléments ignorés) */
  private final OKXMLDocCreateHandler _create;

  public OKXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
    // When the helper is not the BStoK first-pass reader, no ignored elements can be reported.
    _create = helper instanceof OKXMLDocCreateHandler ? (OKXMLDocCreateHandler) helper : null;
  }

  @Override
  protected boolean parseResult()
  {
    return false;
  }

  @Override
  public void adjustModelBeforeEndDocument()
  {
    // Names come sorted and once each, joined as "x, y".
    if (_create != null && !_create.getIgnoredElements().isEmpty())
      getMessages().addWarning("BStoK import: unknown elements, not read: " + String.join(", ", _create.getIgnoredElements()));
    // Set before the inherited adjustment, which therefore runs with the document already in BStoK
    // mode.
    _doc.getDocOptions().setProperty("Export", "bstock", Boolean.TRUE);
    super.adjustModelBeforeEndDocument();
  }
}
