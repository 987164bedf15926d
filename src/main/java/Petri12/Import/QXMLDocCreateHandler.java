package Petri12.Import;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QToolData;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Premiere passe de la lecture d'un reseau de Petri quantitatif (document "jagrif-doc") : en plus
 * des elements des reseaux de Petri, les tableaux de profils ("tabp") et les donnees locales
 * ("data").
 */
public class QXMLDocCreateHandler extends QPXMLDocCreateHandler
{
  public QXMLDocCreateHandler(Document doc, String version, String baseVersion)
  {
    super(doc, version, baseVersion);
  }

  public QXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  @Override
  protected ToolGraph createGraphic(String type, Map attribMap)
  {
    // "data" graphics become QToolData, and every other type is passed to the parent.
    if ("data".equals(type))
      return new QToolData();
    return super.createGraphic(type, attribMap);
  }

  @Override
  protected Logical createLogical(String realName, Map attribMap) throws SAXParseException
  {
    // "tabp" is checked before the parent, so the parent never sees that name.
    if ("tabp".equals(realName))
      return new QLogTabProfils();
    return super.createLogical(realName, attribMap);
  }
}
