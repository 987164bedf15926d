package Petro.Import;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OToolRotatingMachine;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.SAXParseException;

/**
 * Première passe de l'import d'un diagramme de blocs TalveVel (doctype "JaGrif-TalveVel") dans
 * un document Petro. Les éléments du diagramme deviennent ceux du schéma Petro :
 * <ul>
 * <li>un bloc ({@code <bloc>}, graphiques "bloc" et "blocid" d'un bloc répété) devient une machine
 * ({@link OLogRotatingMachine}); sa loi de défaillance est convertie par la seconde passe
 * ({@link OBXMLDocConnectHandler});</li>
 * <li>un connecteur ({@code <conex>}) devient un connecteur de convergence/divergence, un lien un
 * lien du schéma, les étiquettes et les groupes leurs équivalents Petro.</li>
 * </ul>
 * Les autres données du diagramme (défaillances de cause commune, composants système,
 * conséquences...) n'ont pas d'équivalent : elles sont ignorées et signalées en fin de lecture.
 */
public class OBXMLDocCreateHandler extends OXMLDocCreateHandler
{
  /** Élément d'un bloc TalveVel (bloc de référence, ou bloc répété s'il a l'attribut "ref") */
  public static final String XML_TALVEVEL_BLOC = "bloc";

  /** Noms des éléments ignorés, signalés par la seconde passe */
  private final Set<String> _ignoredElements = new TreeSet<>();

  public OBXMLDocCreateHandler(Document doc, String version, String baseVersion)
  {
    super(doc, version, baseVersion);
  }

  public OBXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  /** @return les noms des éléments du diagramme qui n'ont pas été importés */
  public Set<String> getIgnoredElements()
  {
    // Read-only view of the live set: names added later still show, and callers cannot change it.
    return Collections.unmodifiableSet(_ignoredElements);
  }

  @Override
  protected ToolGraph createGraphic(String type, Map attribMap)
  {
    // A reference block and a repeated block share this graphic. Tested before the inherited
    // mapping, so it takes precedence.
    if ("bloc".equals(type) || "blocid".equals(type))
      return new OToolRotatingMachine();
    return super.createGraphic(type, attribMap);
  }

  @Override
  protected Logical createLogical(String realName, Map attribMap) throws SAXParseException
  {
    // Handled before the inherited lookup, so a "bloc" is never recorded as ignored.
    if (XML_TALVEVEL_BLOC.equals(realName))
      return new OLogRotatingMachine();
    Logical log = super.createLogical(realName, attribMap);
    // A null Logical means the element is unknown. The sorted set keeps each name once, however
    // often it occurs.
    if (log == null)
      _ignoredElements.add(realName);
    return log;
  }
}
