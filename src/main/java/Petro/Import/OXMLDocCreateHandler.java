/*
 * Builds the empty objects of the first reading pass of a Petro document. createGraphic maps a
 * graphic type name to a new tool graphic, and createLogical maps an element name to a new Logical
 * through createPetroLogical. Each of them hands any name it does not know to the Moca reader it
 * extends. The XML_ constants name the logical elements, and the two sets split them for the
 * second pass: OXMLDocConnectHandler reads both kinds in place, but at their end it stores only
 * those of DATA_LOGICAL_ELEMENTS in the manager. Apart from the group link, nothing is filled in
 * here beyond what the constructors set.
 */
package Petro.Import;

import Cvt.Bloc.ToolGlueGroup;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Flex.Doc.ULogConnectGeneric;
import Flex.Doc.ULogConnectIdentity;
import Flex.Doc.UToolConnectGeneric;

import Petri.Import.MocaXMLDocCreateHandler;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTabProfils;

import Petro.Doc.Blocs.OLogBlocGeneric;
import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocProcessProfiled;
import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Doc.Blocs.OLogBlocRampUp;
import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceGeneric;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogBlocRessourceTimer;
import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.Blocs.OLogBlocUtilityInput;
import Petro.Doc.Blocs.OLogBlocUtilityOutput;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OToolBlocGeneric;
import Petro.Doc.Blocs.OToolBlocPiquage;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.Blocs.OToolBlocProcessProfiled;
import Petro.Doc.Blocs.OToolBlocProcessSource;
import Petro.Doc.Blocs.OToolBlocRampUp;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;
import Petro.Doc.Blocs.OToolBlocRessourceGeneric;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;
import Petro.Doc.Blocs.OToolBlocRessourceTimer;
import Petro.Doc.Blocs.OToolBlocStat;
import Petro.Doc.Blocs.OToolBlocTank;
import Petro.Doc.Blocs.OToolBlocTorch;
import Petro.Doc.Blocs.OToolBlocUtilityInput;
import Petro.Doc.Blocs.OToolBlocUtilityOutput;
import Petro.Doc.Blocs.OToolRotatingMachine;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.Connector.OLogConnectTorch;
import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Doc.Connector.OToolConnectSep;
import Petro.Doc.Connector.OToolConnectTorch;
import Petro.Doc.OBlocToolGroup;
import Petro.Doc.OLogContrib;
import Petro.Doc.OLogCost;
import Petro.Doc.OLogFlow;
import Petro.Doc.OLogLink;
import Petro.Doc.OLogVar;
import Petro.Doc.OToolLink;
import Petro.Doc.OToolTagInput;
import Petro.Doc.OToolTagOutput;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Première passe de la lecture d'un document Petro (doctype "JaGrif-Petro", ou "grif-part" pour
 * un morceau de modèle) : création des graphiques vides (blocs, connecteurs, liens, étiquettes,
 * groupes et sous-systèmes) et des Logicals vides (blocs, connecteurs, liens, flux, contributeurs,
 * coûts, variables et tableaux). Les constantes et les scénarios de test sont créés par le lecteur
 * Moca. Les Logicals sont lus par la seconde passe ({@link OXMLDocConnectHandler}).
 * <p>
 * Les noms des éléments sont ceux qu'écrivent les Logicals ({@code getXMLKey()}) et les
 * graphiques ({@code getXMLType()}) du modèle Petro.
 */
public class OXMLDocCreateHandler extends MocaXMLDocCreateHandler
{
  // Éléments des Logicals du modèle (getXMLKey / ID_XML de chaque classe).
  public static final String XML_ROTATING = OLogRotatingMachine.ID_XML;
  /**
   * Every XML_ constant is a case label in createPetroLogical, so each must stay a compile-time
   * constant and all their values must differ, or that switch no longer compiles. A referenced
   * ID_XML field is therefore a constant string too.
   */
  public static final String XML_TANK = OLogBlocTank.ID_XML;
  public static final String XML_STAT = OLogBlocStat.ID_XML;
  /**
   * Literal names such as this one are matched as they stand. Renaming one changes which element
   * creates which Logical, both in createPetroLogical and in the two sets below.
   */
  public static final String XML_RAMPUP = "bloc-rampup";
  public static final String XML_PROCESS_SOURCE = OLogBlocProcessSource.ID_XML;
  public static final String XML_PROCESS_INPUT = OLogBlocProcessInput.ID_XML;
  public static final String XML_PROCESS_OUTPUT = OLogBlocProcessOutput.ID_XML;
  public static final String XML_PROCESS_PROFILED = OLogBlocProcessProfiled.ID_XML;
  public static final String XML_UTILITY_INPUT = OLogBlocUtilityInput.ID_XML;
  public static final String XML_UTILITY_OUTPUT = OLogBlocUtilityOutput.ID_XML;
  public static final String XML_PIQUAGE = OLogBlocPiquage.ID_XML;
  public static final String XML_TORCH = OLogBlocTorch.ID_XML;
  public static final String XML_GENERIC = "blocgen";
  public static final String XML_TEAM = OLogBlocRessourceTeam.ID_XML;
  /**
   * XML_SPARE, XML_CCF and XML_RESOURCE_GENERIC have the same text as the graphic types
   * "blocr-spare", "blocr-ccf" and "blocr-gen" in createGraphic. The two switches are separate, so
   * a change to one leaves the other as it is.
   */
  public static final String XML_SPARE = "blocr-spare";
  public static final String XML_CCF = "blocr-ccf";
  public static final String XML_TIMER = OLogBlocRessourceTimer.ID_XML;
  public static final String XML_RESOURCE_GENERIC = "blocr-gen";
  public static final String XML_CONNECT_CONVDIV = OLogConnectConvDiv.ID_XML;
  public static final String XML_CONNECT_SEP = OLogConnectSep.ID_XML;
  public static final String XML_CONNECT_TORCH = OLogConnectTorch.ID_XML;
  public static final String XML_CONNECT_GENERIC = "conex-gen";
  public static final String XML_CONNECT_IDENTITY = "conex-id";
  public static final String XML_LINK = "link";
  public static final String XML_FLOW = OLogFlow.ID_XML;
  public static final String XML_CONTRIB = OLogContrib.ID_XML;
  public static final String XML_COST = OLogCost.ID_XML;
  /**
   * XML_TAB and XML_TAB_PROFILS belong to neither set below. The connect handler's isPetroLogical
   * is therefore false for them, and their elements go to its parent reader.
   */
  public static final String XML_VAR = "var";
  public static final String XML_TAB = "tab";
  public static final String XML_TAB_PROFILS = "tabp";

  /** Logicals des composants du schéma : ils sont rangés par le médiateur avec leur graphique. */
  public static final Set<String> GRAPHIC_LOGICAL_ELEMENTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(XML_ROTATING,
      XML_TANK, XML_RAMPUP, XML_PROCESS_SOURCE, XML_PROCESS_INPUT, XML_PROCESS_OUTPUT, XML_PROCESS_PROFILED,
      XML_UTILITY_INPUT, XML_UTILITY_OUTPUT, XML_PIQUAGE, XML_TORCH, XML_GENERIC, XML_CONNECT_CONVDIV, XML_CONNECT_SEP, XML_CONNECT_TORCH, XML_CONNECT_GENERIC, XML_CONNECT_IDENTITY,
      XML_LINK)));

  /**
   * Logicals sans graphique lus par le lecteur Petro (un bloc statistique ou une ressource ajoutés par
   * leur table n'en ont pas) : ils sont rangés dans le gestionnaire à leur fin.
   */
  public static final Set<String> DATA_LOGICAL_ELEMENTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(XML_FLOW,
      XML_CONTRIB, XML_COST, XML_VAR, XML_STAT, XML_TEAM, XML_SPARE, XML_CCF, XML_TIMER, XML_RESOURCE_GENERIC)));

  /**
   * Reads into a given Document.
   */
  public OXMLDocCreateHandler(Document doc, String version, String baseVersion)
  {
    super(doc, version, baseVersion);
  }

  /**
   * Reads through an XMLHelperReader instead of a document. Both constructors only forward version
   * and baseVersion to the Moca reader.
   */
  public OXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  // ------------------------------------------------------------------------------------------
  // Graphiques
  // ------------------------------------------------------------------------------------------

  @Override
  protected ToolGraph createGraphic(String type, Map attribMap)
  {
    // Graphic type names are matched here, not the logical element names. For example "blink"
    // gives an OToolLink, while its logical element is XML_LINK, "link". Any type not listed here,
    // such as one of the Moca or base model, goes to the parent reader.
    switch (type)
    {
    case "bloc-rotating":
      return new OToolRotatingMachine();
    case "bloc-tank":
      return new OToolBlocTank();
    case "blocr-stat":
      return new OToolBlocStat();
    case "bloc-rampup":
      return new OToolBlocRampUp();
    case "bloc-ps":
      return new OToolBlocProcessSource();
    case "blocpi":
      return new OToolBlocProcessInput();
    case "blocpo":
      return new OToolBlocProcessOutput();
    case "bloc-pp":
      return new OToolBlocProcessProfiled();
    case "blocui":
      return new OToolBlocUtilityInput();
    case "blocuo":
      return new OToolBlocUtilityOutput();
    case "bloc-piq":
      return new OToolBlocPiquage();
    case "bloc-torch":
      return new OToolBlocTorch();
    case "bloc-gen":
      return new OToolBlocGeneric();
    case "blocr-team":
      return new OToolBlocRessourceTeam();
    case "blocr-spare":
      return new OToolBlocRessourceSpare();
    case "blocr-ccf":
      return new OToolBlocRessourceCCF();
    case "blocr-timer":
      return new OToolBlocRessourceTimer();
    case "blocr-gen":
      return new OToolBlocRessourceGeneric();
    case "conex":
      return new OToolConnectConvDiv();
    case "conex-sep":
      return new OToolConnectSep();
    case "conex-torch":
      return new OToolConnectTorch();
    case "conex-gen":
      return new UToolConnectGeneric();
    case "blink":
      return new OToolLink();
    case "tagin":
      return new OToolTagInput();
    case "tagout":
      return new OToolTagOutput();
    // The glue group graphic is only created empty here. OXMLDocConnectHandler.startGraphic reads
    // its attributes once more after the base start, when the graphics it names can be found by
    // id.
    case ToolGlueGroup.ID_XML_GLUE_GROUP:
      return new ToolGlueGroup();
    case "grp":
    {
      // A group needs a Group bound to the document being read and a tool linked to it both ways.
      // The OBlocToolGroup wraps the group, setToolGroup points the group back at it, and the tool
      // is what the reader receives.
      Group group = new Group(_doc);
      OBlocToolGroup tg = new OBlocToolGroup(group);
      group.setToolGroup(tg);
      return tg;
    }
    default:
      return super.createGraphic(type, attribMap);
    }
  }

  // ------------------------------------------------------------------------------------------
  // Logicals
  // ------------------------------------------------------------------------------------------

  /**
   * @return le Logical vide d'un élément du modèle Petro, null si l'élément n'en est pas un
   */
  public static Logical createPetroLogical(String realName)
  {
    // Public and static, so the mapping can be used without a reader. The null result for an
    // unknown name is what lets createLogical fall back to the parent reader, so a known name must
    // always map to a non-null Logical.
    switch (realName)
    {
    case XML_ROTATING:
      return new OLogRotatingMachine();
    case XML_TANK:
      return new OLogBlocTank();
    case XML_STAT:
      return new OLogBlocStat();
    case XML_RAMPUP:
      return new OLogBlocRampUp();
    case XML_PROCESS_SOURCE:
      return new OLogBlocProcessSource();
    case XML_PROCESS_INPUT:
      return new OLogBlocProcessInput();
    case XML_PROCESS_OUTPUT:
      return new OLogBlocProcessOutput();
    case XML_PROCESS_PROFILED:
      return new OLogBlocProcessProfiled();
    case XML_UTILITY_INPUT:
      return new OLogBlocUtilityInput();
    case XML_UTILITY_OUTPUT:
      return new OLogBlocUtilityOutput();
    case XML_PIQUAGE:
      return new OLogBlocPiquage();
    case XML_TORCH:
      return new OLogBlocTorch();
    case XML_GENERIC:
      return new OLogBlocGeneric();
    case XML_TEAM:
      return new OLogBlocRessourceTeam();
    case XML_SPARE:
      return new OLogBlocRessourceSpare();
    case XML_CCF:
      return new OLogBlocRessourceCCF();
    case XML_TIMER:
      return new OLogBlocRessourceTimer();
    case XML_RESOURCE_GENERIC:
      return new OLogBlocRessourceGeneric();
    case XML_CONNECT_CONVDIV:
      return new OLogConnectConvDiv();
    case XML_CONNECT_SEP:
      return new OLogConnectSep();
    case XML_CONNECT_TORCH:
      return new OLogConnectTorch();
    case XML_CONNECT_GENERIC:
      return new ULogConnectGeneric();
    case XML_CONNECT_IDENTITY:
      return new ULogConnectIdentity();
    case XML_LINK:
      return new OLogLink();
    case XML_FLOW:
      return new OLogFlow();
    case XML_CONTRIB:
      return new OLogContrib();
    case XML_COST:
      return new OLogCost();
    case XML_VAR:
      return new OLogVar();
    case XML_TAB:
      return new QLogTab();
    case XML_TAB_PROFILS:
      return new QLogTabProfils();
    default:
      return null;
    }
  }

  @Override
  protected Logical createLogical(String realName, Map attribMap) throws SAXParseException
  {
    // Petro names are tried first, so a Petro element whose name the Moca reader also knows is
    // created as the Petro Logical.
    Logical log = createPetroLogical(realName);
    if (log != null)
      return log;
    // Only names unknown to createPetroLogical reach the parent, and the SAXParseException
    // declared here can only come from this call.
    return super.createLogical(realName, attribMap);
  }
}
