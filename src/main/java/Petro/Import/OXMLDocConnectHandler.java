package Petro.Import;

import Cvt.Bloc.ToolGlueGroup;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;

import Petri.Import.MocaXMLDocConnectHandler;

import Petri12.Doc.QLogTabProfils;

import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.LogProp.CriticalFailure;
import Petro.Doc.LogProp.LogPropWithFormatLogicalsExpression;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.LogProp.OtherFailure;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Planning.Impl.PM.OPeriodMaintenance;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Xml.XMLUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Seconde passe de la lecture d'un document Petro : les Logicals créés par
 * {@link OXMLDocCreateHandler} sont lus, avec les propriétés composées que le modèle Petro écrit en
 * contenu de ses éléments :
 * <ul>
 * <li>les modes de défaillance d'une machine ({@code <criticalfailure>}, {@code <otherfailure>},
 * {@code <additionalfailure>}), les événements d'un bloc statistique ({@code <statevent>}), les
 * profils d'un composant ({@code <tabprofile>});</li>
 * <li>les conditions ({@code <conditions>}) et les jeux de données ({@code <modeldatas>}), avec
 * leur expression ({@code <propfl name="expression">}) et leurs arguments ({@code <args>});</li>
 * <li>les plannings ({@code <periodset>}) et leurs périodes ({@code <period>},
 * {@code <periodmaintenance>}, {@code <periodcost>}).</li>
 * </ul>
 * Chacun de ces éléments porte dans son attribut "name" la propriété de son porteur (le Logical ou
 * l'objet englobant) : une propriété qui est une liste reçoit les éléments lus dans leur ordre, les
 * autres sont remplacées. Les expressions et les lois contenues sont lues par le lecteur de base
 * ({@code <propfl>}, {@code <proplaw>}, {@code <logprop>}), les tableaux, constantes et scénarios de
 * test par le lecteur Moca.
 */
public class OXMLDocConnectHandler extends MocaXMLDocConnectHandler
{
  /** Objet lu par un élément de propriété composée */
  protected static final String PROP_VALUE_KEY = "@PetroProp";
  /** Jeu d'expressions (conditions, données) lu par un élément, qui reçoit ses arguments */
  protected static final String EXPR_SET_KEY = "@PetroExprSet";
  /** Planning lu par un élément {@code <periodset>}, qui reçoit ses périodes */
  protected static final String PERIOD_SET_KEY = "@PetroPeriodSet";
  /** Propriétés listes déjà vidées par un élément porteur (les listes lues remplacent celles par défaut) */
  protected static final String LISTS_READ_KEY = "@PetroListsRead";

  public OXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  // ------------------------------------------------------------------------------------------
  // Logicals
  // ------------------------------------------------------------------------------------------

  /** @return true si l'élément est un Logical du modèle Petro lu par ce lecteur */
  protected boolean isPetroLogical(String realName)
  {
    // "tab" and "tabp" are in neither set, so tables go through the inherited Moca reader.
    return OXMLDocCreateHandler.GRAPHIC_LOGICAL_ELEMENTS.contains(realName)
        || OXMLDocCreateHandler.DATA_LOGICAL_ELEMENTS.contains(realName);
  }

  @Override
  protected void startLogical(String realName, Map attribMap) throws SAXException
  {
    if (isPetroLogical(realName))
    {
      readLogical(attribMap);
      return;
    }
    switch (realName)
    {
    case CriticalFailure.ID_XML:
      // The failure's own name comes from "failure", since "name" holds the carrier's property.
      startPropValue(attribMap, readProperties(new CriticalFailure(), attribMap, "failure"));
      return;
    case OtherFailure.ID_XML:
      startPropValue(attribMap, readProperties(new OtherFailure(), attribMap, "failure"));
      return;
    case AdditionalFailure.ID_XML:
      startPropValue(attribMap, readProperties(new AdditionalFailure(), attribMap, "failure"));
      return;
    case OTabProfile.ID_XML:
      startPropValue(attribMap, new OTabProfile());
      return;
    case OStatEvent.ID_XML:
    {
      OStatEvent evt = new OStatEvent();
      // An absent "event" attribute gives an empty event name.
      evt.setProperty("name", getAttribut(attribMap, "event", ""));
      startPropValue(attribMap, evt);
      return;
    }
    case OConditionSet.ID_XML:
      startExpressionSet(attribMap, new OConditionSet());
      return;
    case OModelDataSet.ID_XML:
      startExpressionSet(attribMap, new OModelDataSet());
      return;
    case CvtPeriodSet.ID_XML:
      startPeriodSet(attribMap);
      return;
    case CvtPeriod.ID_XML:
      startPeriod(attribMap, new CvtPeriod());
      return;
    case OPeriodMaintenance.ID_XML:
      startPeriod(attribMap, new OPeriodMaintenance());
      return;
    case OPeriodCost.ID_XML:
      startPeriod(attribMap, new OPeriodCost());
      return;
    case QLogTabProfils.PROPERTY_COL_NAMES:
      // the columns of a table of profiles (one flow each) are read as its arguments are
      attribMap.put("@TabArgs", new ArrayList<>());
      return;
    default:
      super.startLogical(realName, attribMap);
    }
  }

  @Override
  protected void endLogical(String realName, Map attribMap) throws SAXException
  {
    if (isPetroLogical(realName))
    {
      endPetroLogical(realName, attribMap);
      return;
    }
    switch (realName)
    {
    case CriticalFailure.ID_XML:
    case OtherFailure.ID_XML:
    case AdditionalFailure.ID_XML:
    case OTabProfile.ID_XML:
    case OStatEvent.ID_XML:
    case OConditionSet.ID_XML:
    case OModelDataSet.ID_XML:
    case CvtPeriodSet.ID_XML:
      // Attached only at the end, once the child expressions, laws or periods have been read into
      // the object.
      setCarrierProperty(attribMap, attribMap.get(PROP_VALUE_KEY));
      return;
    case CvtPeriod.ID_XML:
    case OPeriodMaintenance.ID_XML:
    case OPeriodCost.ID_XML:
    {
      // A period outside a period set, or under a set of another type, is dropped without warning.
      Object set = getFatherAttribut(PERIOD_SET_KEY);
      Object period = attribMap.get(PROP_VALUE_KEY);
      if (set instanceof CvtPeriodSet && period instanceof CvtPeriod)
        ((CvtPeriodSet) set).addPeriod((CvtPeriod) period);
      return;
    }
    case QLogTabProfils.PROPERTY_COL_NAMES:
    {
      // The column list gathered by the children goes to the enclosing table of profiles. Under
      // any other owner it is dropped.
      Object tab = getFatherAttribut(LOG_KEY);
      if (tab instanceof QLogTabProfils)
        ((QLogTabProfils) tab).setProperty(QLogTabProfils.PROPERTY_COL_NAMES, attribMap.get("@TabArgs"));
      return;
    }
    case "args":
    {
      // The arguments of a set of expressions belong to the set, not to the logical.
      Map father = _elementsStack.isEmpty() ? null : (Map) _elementsStack.getFirst();
      Object exprSet = father == null ? null : father.get(EXPR_SET_KEY);
      // Applies only when the first element of the stack holds a set of expressions. Other <args>
      // go to the inherited reader.
      if (exprSet instanceof LogPropWithFormatLogicalsExpression)
      {
        Object args = attribMap.get("@TabArgs");
        ((LogPropWithFormatLogicalsExpression) exprSet).setProperty(LogPropWithFormatLogicalsExpression.PROP_ARGS,
            args instanceof List ? args : new ArrayList<>());
        return;
      }
      super.endLogical(realName, attribMap);
      return;
    }
    default:
      super.endLogical(realName, attribMap);
    }
  }

  /**
   * Fin d'un Logical du modèle : les Logicals sans graphique (flux, contributeurs, coûts,
   * variables, blocs statistiques) sont rangés dans le gestionnaire; les composants du schéma le
   * sont par le médiateur.
   */
  protected void endPetroLogical(String realName, Map attribMap) throws SAXException
  {
    // Graphic Logicals are left to the mediator. A missing Logical adds nothing.
    if (OXMLDocCreateHandler.DATA_LOGICAL_ELEMENTS.contains(realName))
    {
      Logical log = getLogical(attribMap);
      if (log != null)
        addDataToManager(log.getDataType(), log);
    }
  }

  // ------------------------------------------------------------------------------------------
  // Propriétés composées
  // ------------------------------------------------------------------------------------------

  /** L'objet lu par l'élément reçoit les propriétés (expressions, lois) de ses fils. */
  protected void startPropValue(Map attribMap, LogPropParent value)
  {
    // Registered both as the value to attach and as the parent of child properties, so a <propfl>
    // or <proplaw> inside fills this object rather than the Logical.
    attribMap.put(PROP_VALUE_KEY, value);
    attribMap.put(LOG_PROP_PARENT_KEY, value);
  }

  private void startExpressionSet(Map attribMap, LogPropWithFormatLogicalsExpression set) throws SAXParseException
  {
    // Attributes are read before the set becomes the parent of its children.
    set.readAttributsXML(attribMap, this);
    startPropValue(attribMap, set);
    attribMap.put(EXPR_SET_KEY, set);
  }

  private void startPeriodSet(Map attribMap) throws SAXParseException
  {
    CvtPeriodSet set = new CvtPeriodSet();
    set.readBoolPropertyXML(attribMap, this, CvtPeriodSet.PROP_OPTIME, false);
    // "setname" and "setdesc" hold the set's own name and text, because "name" is the carrier's
    // property. Empty values keep the defaults.
    String name = XMLUtils.readStringPropertyXML(attribMap, this, "setname", false, "");
    if (name != null && !name.isEmpty())
      set.setProperty(CvtPeriod.PROP_NAME, name);
    String desc = XMLUtils.readStringPropertyXML(attribMap, this, "setdesc", true, "");
    if (desc != null && !desc.isEmpty())
      set.setProperty(CvtPeriod.PROP_DESC, desc);
    // The set gets its provider only when the enclosing Logical is a periods provider.
    Object owner = getFatherAttribut(LOG_KEY);
    if (owner instanceof CvtPeriodsProvider)
      set.setPeriodsProvider((CvtPeriodsProvider) owner);
    startPropValue(attribMap, set);
    attribMap.put(PERIOD_SET_KEY, set);
  }

  private void startPeriod(Map attribMap, CvtPeriod period) throws SAXParseException
  {
    period.readExternalXML(attribMap, this);
    startPropValue(attribMap, period);
  }

  /**
   * Lit les attributs simples d'un objet de propriétés d'après le type de la valeur par défaut de
   * chacune : booléen, entier, réel, texte ou énuméré. Le nom de l'objet est dans l'attribut
   * nameAttribut (l'attribut "name" est celui de la propriété du porteur).
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected <T extends CvtProperties> T readProperties(T props, Map attribMap, String nameAttribut) throws SAXParseException
  {
    if (nameAttribut != null)
      props.setProperty("name", XMLUtils.readStringPropertyXML(attribMap, this, nameAttribut, false, ""));
    // Iterating over a copy keeps the loop valid even if a read changes the map.
    for (Object keyObj : new ArrayList<Object>(attribMap.keySet()))
    {
      if (!(keyObj instanceof String))
        continue;
      String key = (String) keyObj;
      // Keys starting with "@" are this reader's own entries, such as PROP_VALUE_KEY.
      if (key.startsWith("@") || "name".equals(key) || key.equals(nameAttribut))
        continue;
      // The type of the current value selects the parser and is passed as its default. A property
      // that is absent or of another type is skipped silently.
      Object current = props.getProperty(key);
      if (current instanceof CvtBool)
        props.readBoolPropertyXML(attribMap, this, key, ((CvtBool) current).Bool());
      else if (current instanceof CvtLong)
        props.readLongPropertyXML(attribMap, this, key, ((CvtLong) current).Long());
      else if (current instanceof CvtFloat)
        props.readFloatPropertyXML(attribMap, this, key, ((CvtFloat) current).Float());
      else if (current instanceof String)
        props.readStringPropertyXML(attribMap, this, key, true, (String) current);
      else if (current instanceof Enum)
        props.readEnumPropertyXML(attribMap, this, key, ((Enum) current).getDeclaringClass(), (Enum) current);
    }
    return props;
  }

  /**
   * Donne l'objet lu par un élément à son porteur, sous le nom de l'attribut "name" : il est ajouté
   * à une propriété liste (vidée au premier élément lu), il remplace une autre propriété.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected void setCarrierProperty(Map attribMap, Object value) throws SAXParseException
  {
    if (value == null)
      return;
    String propName = getAttribut(attribMap, "name", "");
    Object carrier = getFatherAttribut(LOG_PROP_PARENT_KEY);
    // Without a property name or a parent, the object is dropped with a warning naming the element
    // and the line.
    if (propName.isEmpty() || !(carrier instanceof LogPropParent))
    {
      getMessages().addWarning("Element " + attribMap.get(NAME_KEY) + " without owner (line " + getLocator().getLineNumber() + ")");
      return;
    }
    LogPropParent parent = (LogPropParent) carrier;
    Object current = parent.getProperty(propName);
    if (current instanceof List)
    {
      // A list property is cleared only for its first element under a given stack entry. So two
      // <criticalfailure name="failures"> under one machine leave exactly those two failures.
      // Without a stack entry, each value clears the list first.
      Map father = _elementsStack.isEmpty() ? null : (Map) _elementsStack.getFirst();
      Set<String> cleared = father == null ? null : (Set<String>) father.get(LISTS_READ_KEY);
      if (father != null && cleared == null)
      {
        cleared = new HashSet<>();
        father.put(LISTS_READ_KEY, cleared);
      }
      if (cleared == null || cleared.add(propName))
        ((List) current).clear();
      ((List) current).add(value);
    }
    else
    {
      parent.setProperty(propName, value);
    }
    Object log = getFatherAttribut(LOG_KEY);
    // Done after attachment, for objects that keep a reference to their owning Logical.
    if (value instanceof CvtProperties.WithParentRef && log instanceof Logical)
      ((CvtProperties.WithParentRef) value).getParentRefUpdater().accept((Logical) log);
  }

  // ------------------------------------------------------------------------------------------
  // Graphiques
  // ------------------------------------------------------------------------------------------

  @Override
  protected void startGraphic(String realName, Map attribMap) throws SAXException
  {
    super.startGraphic(realName, attribMap);
    // A sub-system glue names graphics that may be written after it: it is read again once all
    // graphics exist, as the base reader does for the plain glue.
    if ("grf".equals(realName) && ToolGlueGroup.ID_XML_GLUE_GROUP.equals(attribMap.get("t")))
    {
      // A glue group with no id, or whose id has no graphic, is skipped.
      Long id = getLongAttribut(attribMap, "id", null);
      ToolGraph tg = id == null ? null : _graphicsMap.get(id);
      if (tg != null)
        tg.readExternalXML(attribMap, this);
    }
  }
}
