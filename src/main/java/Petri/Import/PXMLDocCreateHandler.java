/*
 * Builds the empty graphic and data objects for the first reading pass of a Petri net document,
 * chosen by XML element name. createGraphic maps graphic type tags to tools, and createLogical
 * maps data element names to data objects. Both go through the protected create* factories, so a
 * subclass can swap classes by overriding only those. Names that neither switch knows are handed
 * on to the parent handler.
 */
package Petri.Import;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Petri.Doc.PLogPlace;
import Petri.Doc.PLogStat;
import Petri.Doc.PLogTab;
import Petri.Doc.PLogTrans;
import Petri.Doc.PLogVar;
import Petri.Doc.PNetMediator;
import Petri.Doc.PToolGroup;
import Petri.Doc.PToolLink;
import Petri.Doc.PToolPlace;
import Petri.Doc.PToolReport;
import Petri.Doc.PToolTrans;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Premiere passe de la lecture d'un reseau de Petri (document "JaGrif-Petri10") : creation des
 * graphiques vides (places "pl", transitions "tr", arcs "link", renvois "report", groupes "grp")
 * et des donnees vides (noeuds {@code <node type="place|trans">}, arcs, variables, etats
 * statistiques, tableaux). Les sous-classes donnent leurs propres classes par les methodes
 * {@code create*}.
 */
public class PXMLDocCreateHandler extends MocaXMLDocCreateHandler
{
  public PXMLDocCreateHandler(Document doc, String version, String baseVersion)
  {
    super(doc, version, baseVersion);
  }

  public PXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  // ------------------------------------------------------------------------------------------
  // Fabriques
  // ------------------------------------------------------------------------------------------

  protected Logical createPlace()
  {
    return new PLogPlace();
  }

  protected Logical createTrans()
  {
    return new PLogTrans();
  }

  protected Logical createLink()
  {
    return new PNetMediator.PLogLink();
  }

  protected Logical createVar()
  {
    return new PLogVar();
  }

  /**
   * Unlike the other factories, statistics states come from the Petri12 package class.
   */
  protected Logical createStat()
  {
    return new Petri12.Doc.QLogStat();
  }

  protected Logical createTab()
  {
    return new PLogTab();
  }

  protected ToolGraph createToolPlace()
  {
    return new PToolPlace();
  }

  protected ToolGraph createToolTrans()
  {
    return new PToolTrans();
  }

  protected ToolGraph createToolLink()
  {
    return new PToolLink();
  }

  protected ToolGraph createToolReport()
  {
    return new PToolReport();
  }

  // ------------------------------------------------------------------------------------------

  @Override
  protected ToolGraph createGraphic(String type, Map attribMap)
  {
    switch (type)
    {
    case "pl":
      return createToolPlace();
    case "tr":
      return createToolTrans();
    case "link":
      return createToolLink();
    case "report":
      return createToolReport();
    case "grp":
    {
      // The group and its tool must point at each other before returning, the same two-way link
      // PToolGroup.clone restores on a copy.
      Group group = new Group(_doc);
      PToolGroup tg = new PToolGroup(group);
      group.setToolGroup(tg);
      return tg;
    }
    // Any other graphic tag is left to the parent handler.
    default:
      return super.createGraphic(type, attribMap);
    }
  }

  @Override
  protected Logical createLogical(String realName, Map attribMap) throws SAXParseException
  {
    switch (realName)
    {
    case "node":
    {
      // The type attribute decides between transition and place. A missing or other value is a
      // parse error at the current locator: type="arc" gives "Unknown node type arc", and no
      // attribute gives "Unknown node type null".
      Object type = attribMap.get("type");
      if (type != null && "trans".equals(type.toString()))
        return createTrans();
      if (type != null && "place".equals(type.toString()))
        return createPlace();
      throw new SAXParseException("Unknown node type " + type, _locator);
    }
    case "link":
      return createLink();
    case "var":
      return createVar();
    case "stat":
      return createStat();
    case "tab":
      return createTab();
    // Any other data element is left to the parent handler.
    default:
      return super.createLogical(realName, attribMap);
    }
  }
}
