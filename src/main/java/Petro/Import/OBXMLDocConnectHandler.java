package Petro.Import;

import Bool.Law.ParameterMathTypeArl;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.Page;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OLogLink;

import Util.Bean.CvtBool;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Seconde passe de l'import d'un diagramme de blocs TalveVel dans un document Petro (voir
 * {@link OBXMLDocCreateHandler}) :
 * <ul>
 * <li>les blocs, connecteurs et liens sont lus avec leurs seuls attributs communs (nom,
 * description, numéro) : les attributs propres au diagramme (comportement, observables, type de
 * porte...) n'ont pas de sens dans le schéma;</li>
 * <li>la loi de défaillance d'un bloc ("Law") devient la défaillance critique de la machine : taux
 * de défaillance λ ("LambdaC"), durée de réparation 1/μ ("MttrC") et probabilité de refus γ
 * ("Gamma") d'une loi GLM; une loi d'un autre type garde les valeurs par défaut de la machine et
 * elle est signalée. Un bloc répété reprend la loi de son bloc de référence;</li>
 * <li>les attributs d'un bloc ("Atts") sont gardés; les autres propriétés du diagramme (référence
 * booléenne...) sont ignorées;</li>
 * <li>les pages deviennent des pages du procédé, les résultats du diagramme ne sont pas chargés.</li>
 * </ul>
 */
public class OBXMLDocConnectHandler extends OXMLDocConnectHandler
{
  /** Attributs communs à tous les Logicals, les seuls lus sur les éléments du diagramme */
  private static final Set<String> COMMON_ATTRIBUTES = new HashSet<>(Arrays.asList("id", "num", "name", "desc",
      "protointern", "autoname"));

  /** Éléments du diagramme lus comme éléments du schéma */
  private static final Set<String> DIAGRAM_ELEMENTS = new HashSet<>(Arrays.asList(OBXMLDocCreateHandler.XML_TALVEVEL_BLOC,
      OXMLDocCreateHandler.XML_CONNECT_CONVDIV, OXMLDocCreateHandler.XML_LINK));

  /** Propriété de la loi de défaillance d'un bloc TalveVel */
  private static final String PROP_TALVEVEL_LAW = "Law";

  /** Lecteur de la première passe (éléments ignorés) */
  private final OBXMLDocCreateHandler _create;
  /** Lois des blocs lus */
  private final Map<OLogRotatingMachine, Law> _laws = new IdentityHashMap<>();
  /** Blocs répétés et identifiant de leur bloc de référence */
  private final Map<OLogRotatingMachine, Long> _repeated = new LinkedHashMap<>();

  public OBXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
    // With any other helper, _create stays null and the warning about ignored elements is skipped.
    _create = helper instanceof OBXMLDocCreateHandler ? (OBXMLDocCreateHandler) helper : null;
  }

  @Override
  protected boolean isPetroLogical(String realName)
  {
    // Diagram elements are accepted in addition to those the parent accepts.
    return DIAGRAM_ELEMENTS.contains(realName) || super.isPetroLogical(realName);
  }

  @Override
  protected void startLogical(String realName, Map attribMap) throws SAXException
  {
    if (DIAGRAM_ELEMENTS.contains(realName))
    {
      // "ref" must be read before keepCommonAttributes, which removes it.
      Long ref = getLongAttribut(attribMap, "ref", null);
      keepCommonAttributes(attribMap, OXMLDocCreateHandler.XML_LINK.equals(realName));
      Logical log = readLogical(attribMap);
      // Only rotating machines are recorded as repeated. A ref on a connector or link is dropped.
      if (ref != null && log instanceof OLogRotatingMachine)
        _repeated.put((OLogRotatingMachine) log, ref);
      // The parent's startLogical is skipped for diagram elements.
      return;
    }
    super.startLogical(realName, attribMap);
  }

  /**
   * Retire des attributs d'un élément ceux qui ne sont pas communs à tous les Logicals; un lien
   * garde ses extrémités ("src", "dst").
   */
  private static void keepCommonAttributes(Map attribMap, boolean link)
  {
    // Iterates over a copy so that keys can be removed. Non-String keys and keys starting with "@"
    // are always kept.
    for (Object key : new ArrayList<Object>(attribMap.keySet()))
    {
      if (link && ("src".equals(key) || "dst".equals(key)))
        continue;
      if (key instanceof String && !((String) key).startsWith("@") && !COMMON_ATTRIBUTES.contains(key))
        attribMap.remove(key);
    }
  }

  @Override
  protected void endLogical(String realName, Map attribMap) throws SAXException
  {
    if ("proplaw".equals(realName) || "propfl".equals(realName) || "logprop".equals(realName))
    {
      // The filtering applies only when the property belongs to the logical itself and that
      // logical came from a diagram element. All other properties go to the parent unchanged.
      Object carrier = getFatherAttribut(LOG_PROP_PARENT_KEY);
      Object log = getFatherAttribut(LOG_KEY);
      if (carrier == log && log instanceof Logical && isDiagramLogical((Logical) log))
      {
        String propName = getAttribut(attribMap, "name", "");
        if ("proplaw".equals(realName) && PROP_TALVEVEL_LAW.equals(propName) && log instanceof OLogRotatingMachine)
        {
          // A "Law" property whose child is not a Law is dropped, and the machine keeps its
          // default failure data.
          Object law = getSonsAttribut(LAW_KEY);
          if (law instanceof Law)
            _laws.put((OLogRotatingMachine) log, (Law) law);
          return;
        }
        // Only the properties that the Petro element also has are kept.
        if (((Logical) log).getProperty(propName) == null)
          return;
      }
    }
    // Properties that reach this line are read by the parent as usual.
    super.endLogical(realName, attribMap);
  }

  /** @return true pour un élément du schéma lu depuis un élément du diagramme */
  private static boolean isDiagramLogical(Logical log)
  {
    return log instanceof OLogRotatingMachine || log instanceof OLogConnectConvDiv || log instanceof OLogLink;
  }

  // ------------------------------------------------------------------------------------------
  // Fin du document
  // ------------------------------------------------------------------------------------------

  /** Les résultats du diagramme ne portent pas sur le schéma. */
  @Override
  protected boolean parseResult()
  {
    return false;
  }

  @Override
  public void adjustModelBeforeEndDocument()
  {
    // Pages and laws are converted before the parent's adjustment runs.
    convertPages();
    convertLaws();
    if (_create != null && !_create.getIgnoredElements().isEmpty())
      getMessages().addWarning("TalveVel import: elements without equivalent, not imported: "
          + String.join(", ", _create.getIgnoredElements()));
    super.adjustModelBeforeEndDocument();
  }

  /** Les pages du diagramme deviennent des pages du procédé. */
  private void convertPages()
  {
    // An identity set, so a page reached both by name and by id is updated only once.
    Set<Page> pages = Collections.newSetFromMap(new IdentityHashMap<>());
    pages.addAll(_pagesMap.values());
    pages.addAll(_pagesById.values());
    for (Page page : pages)
    {
      page.setMngType(11);
      page.setPageType(1000);
    }
  }

  /** Convertit les lois de défaillance des blocs; un bloc répété reprend celle de sa référence. */
  private void convertLaws()
  {
    // If fetching the evaluator fails, the error is logged and the laws are still converted with a
    // null evaluator.
    EvaluateHelper evaluator = null;
    try
    {
      evaluator = _doc.getLogicalManager().getEvaluateHelper();
    }
    catch (RuntimeException e)
    {
      Loggeur.log(e);
    }
    // Blocks with their own law are converted first, so the loop below can tell which repeated
    // blocks already have one.
    for (Map.Entry<OLogRotatingMachine, Law> entry : _laws.entrySet())
      convertLaw(entry.getKey(), entry.getValue(), evaluator);
    List<OLogRotatingMachine> repeated = new ArrayList<>(_repeated.keySet());
    for (OLogRotatingMachine machine : repeated)
    {
      // The reference is found by the id saved in startLogical. An unknown id gives null, so the
      // block gets no law and no name.
      Logical ref = _logicalsMap.get(_repeated.get(machine));
      Law law = ref instanceof OLogRotatingMachine ? _laws.get(ref) : null;
      // A repeated block with its own law keeps it and is not converted twice.
      if (law != null && !_laws.containsKey(machine))
        convertLaw(machine, law, evaluator);
      Object name = machine.getProperty(Logical.PROP_NAME);
      // An unnamed repeated block is named after its reference: "P1" with a PROP_CREATE value of 3
      // gives "P1_3".
      if (ref != null && (name == null || name.toString().isEmpty()))
        machine.setProperty(Logical.PROP_NAME, ref.getProperty(Logical.PROP_NAME) + "_" + machine.getProperty(Logical.PROP_CREATE));
    }
  }

  private void convertLaw(OLogRotatingMachine machine, Law law, EvaluateHelper evaluator)
  {
    Double lambda = getValue(law.getParamWithID(ParameterMathTypeArl.LAMBDA), evaluator);
    Double mu = getValue(law.getParamWithID(ParameterMathTypeArl.MU), evaluator);
    Double gamma = getValue(law.getParamWithID(ParameterMathTypeArl.GAMMA), evaluator);
    String name = String.valueOf(machine.getProperty(Logical.PROP_NAME));
    // Without λ nothing is changed on the machine, not even PROP_WITH_CF.
    if (lambda == null)
    {
      getMessages().addWarning("TalveVel import: the law of " + name + " is not converted, default failure data kept");
      return;
    }
    machine.setProperty(OLogRotatingMachine.PROP_WITH_CF, new CvtBool(true));
    setExpression(machine, OLogRotatingMachine.PROP_LAMBDA_C, lambda.doubleValue());
    // MTTR is 1/μ, so μ = 0.25 gives 4.0. A zero, negative, infinite or missing μ keeps the
    // default and adds a warning.
    if (mu != null && mu.doubleValue() > 0 && !Double.isInfinite(mu.doubleValue()))
      setExpression(machine, OLogRotatingMachine.PROP_MTTR_C, 1.0 / mu.doubleValue());
    else
      getMessages().addWarning("TalveVel import: " + name + " is not repairable in the diagram, default repair time kept");
    // A zero or missing γ leaves the gamma switch as it was, with no warning.
    if (gamma != null && gamma.doubleValue() > 0)
    {
      machine.setProperty(OLogRotatingMachine.PROP_WITH_GAMMA, new CvtBool(true));
      setExpression(machine, OLogRotatingMachine.PROP_GAMMA, gamma.doubleValue());
    }
  }

  private static void setExpression(OLogRotatingMachine machine, String prop, double value)
  {
    // The value is stored as the text of Double.toString, so 0.00001 becomes "1.0E-5". Setting the
    // parent attaches the expression to the machine.
    FormatLogicals fl = new FormatLogicals(Double.toString(value));
    fl.setParent(machine);
    machine.setProperty(prop, fl);
  }

  /** @return la valeur d'un paramètre de loi, null s'il n'existe pas ou ne s'évalue pas */
  private Double getValue(Param param, EvaluateHelper evaluator)
  {
    if (param == null)
      return null;
    try
    {
      double value = param.getDoubleValue(evaluator);
      // NaN counts as missing. Errors are logged and give null, so one bad parameter does not stop
      // the import.
      return Double.isNaN(value) ? null : Double.valueOf(value);
    }
    catch (RuntimeException e)
    {
      Loggeur.log(Loggeur.WARNING, "TalveVel import: parameter " + param + ": " + e);
      return null;
    }
  }
}
