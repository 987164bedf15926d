package Petro.Import;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.SAXParseException;

/**
 * Première passe de la lecture d'un document du premier format BStoK (doctype "JaGrif-BStoK",
 * {@link Petro.Doc.PetroDoc#BSTOK1_XML_HEADER_NAME}) dans un document Petro. Le modèle BStoK est
 * un schéma Petro (machines, blocs génériques, équipes, stocks de pièces, défaillances de cause
 * commune) : les éléments sont ceux du lecteur Petro. Les éléments qui n'y sont pas connus sont
 * ignorés et signalés par la seconde passe ({@link OKXMLDocConnectHandler}).
 */
public class OKXMLDocCreateHandler extends OXMLDocCreateHandler
{
  /** Noms des éléments ignorés, signalés par la seconde passe */
  private final Set<String> _ignoredElements = new TreeSet<>();

  public OKXMLDocCreateHandler(Document doc, String version, String baseVersion)
  {
    super(doc, version, baseVersion);
  }

  public OKXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  /** @return les noms des éléments du document qui n'ont pas été lus */
  public Set<String> getIgnoredElements()
  {
    // Read-only view of the live set, so names added during the first pass stay visible to the
    // second.
    return Collections.unmodifiableSet(_ignoredElements);
  }

  @Override
  protected Logical createLogical(String realName, Map attribMap) throws SAXParseException
  {
    // There is no element of its own here. Any name the Petro reader cannot create is recorded
    // once, in sorted order, and null is passed on.
    Logical log = super.createLogical(realName, attribMap);
    if (log == null)
      _ignoredElements.add(realName);
    return log;
  }
}
