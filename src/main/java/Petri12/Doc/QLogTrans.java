package Petri12.Doc;

import Cvt.Att.Attribut;
import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamValue;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Moca.Computation.MocaEngineManager;
import Moca.MoK12Manager;

import Petri.Doc.PLogPlace;
import Petri.Doc.PLogTrans;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Transition d'un reseau de Petri quantitatif (Petri12).
 * <p>
 * En plus de la transition de Petri 1.0 : loi de tir ("Fire"), priorite ("Prio"), amnesie
 * ("Amne"), affectations sequentielles ("Seq"), tir limite a un par histoire ("Limit"),
 * equiprobabilite ("Equi"), loi dynamique ("Dyn") et resultats specifiques ("SpecifResult").
 * La transition s'ecrit pour le moteur Moca par {@link #printToMoca(Appendable, OptionsToolsInterface)}
 * (syntaxe "TR:" partagee avec le moteur).
 */
public class QLogTrans extends PLogTrans
{
  static final long serialVersionUID = 6113598045780327442L;

  public static final String PROP_FIRE = "Fire";
  public static final String PROP_PRIO = "Prio";
  public static final String PROP_AMNESIA = "Amne";
  public static final String PROP_SEQ = "Seq";
  public static final String PROP_LIMIT = "Limit";
  public static final String PROP_EQUI = "Equi";
  public static final String PROP_DYN = "Dyn";
  public static final String PROP_SPECIF_RESULT = "SpecifResult";
  /** Type de la transition au sens de la norme CEI 62551 (dessin), tenu a jour par updateIECCType */
  public static final String PROP_IEC_TYPE = "IECType";

  /** Gestionnaires des lois de delai et de tir */
  public static final String DELAY_MANAGER_ID = "Delay12";
  public static final String FIRE_MANAGER_ID = "Fire12";

  /** Types de transition selon la loi de delai, pour le dessin CEI */
  public enum IECType
  {
    /** delai nul */
    INSTANTANEOUS,
    /** delai constant non nul */
    DETERMINIST,
    /** delai aleatoire */
    STOCHASTIC;
  }

  public QLogTrans()
  {
    super();
    LawManager fireMng = LawManager.getManager(FIRE_MANAGER_ID);
    // The fire law is only set when its manager exists; otherwise it stays unset and every use
    // below skips it on null.
    if (fireMng != null)
      setProperty(PROP_FIRE, fireMng.createLaw(LawManager.IDLAW_DEFAULT));
    // Priority defaults to "1"; amnesia and equiprobability start empty, which means they are not
    // written for the engine.
    setProperty(PROP_PRIO, new FormatLogicals("1"));
    setProperty(PROP_AMNESIA, new FormatLogicals(""));
    setProperty(PROP_SEQ, new CvtBool(false));
    // A limit of 0 means no limit; only 1 writes LIMIT.
    setProperty(PROP_LIMIT, new CvtLong(0L));
    setProperty(PROP_EQUI, new FormatLogicals(""));
    setProperty(PROP_DYN, new CvtBool(false));
    setProperty(PROP_SPECIF_RESULT, new CvtBool(false));
    // Computed once the defaults exist so the IEC type is always present.
    updateIECCType();
  }

  @Override
  protected String getDelayLawManagerID()
  { return DELAY_MANAGER_ID; }

  @Override
  public Logical clone()
  {
    QLogTrans clone = new QLogTrans();
    clone.copy(this);
    return clone;
  }

  // ------------------------------------------------------------------- //
  // Type CEI                                                            //
  // ------------------------------------------------------------------- //

  /**
   * Met a jour le type CEI de la transition d'apres sa loi de delai : loi 0 (Dirac) de parametre
   * nul = instantanee, loi 0 = deterministe, toute autre loi = stochastique.
   */
  public void updateIECCType()
  {
    setProperty(PROP_IEC_TYPE, computeIECType());
  }

  /** @return le type CEI calcule depuis la loi de delai courante */
  public IECType computeIECType()
  {
    Law delay = getLawProperty(PROP_DELAY);
    // No delay law, or any law other than 0, is stochastic.
    if (delay == null || delay.getID() != 0)
      return IECType.STOCHASTIC;
    // Law 0 with a zero first parameter is instantaneous, e.g. parameter 0 gives INSTANTANEOUS,
    // 2.5 or no parameter gives DETERMINIST.
    if (delay.getNbrParam() > 0)
    {
      Param p = delay.getParamAt(0);
      if (p instanceof ParamValue && p.getDoubleValue(null) == 0.0)
        return IECType.INSTANTANEOUS;
      // Also catches a zero given as text by a parameter that is not a ParamValue.
      if (p != null && "0".equals(p.toString().trim()))
        return IECType.INSTANTANEOUS;
    }
    return IECType.DETERMINIST;
  }

  @Override
  public void setInitialDelay(Law law)
  {
    // A delay law of Petri 1.0 is converted into the same law of the Petri12 manager.
    if (law != null && law.getManager() != null && !DELAY_MANAGER_ID.equals(law.getManager().getID()))
    {
      LawManager mng12 = LawManager.getManager(DELAY_MANAGER_ID);
      if (mng12 != null)
      {
        Law converted = MoK12Manager.convertLaw(law, mng12);
        // If conversion gives null the original law is kept.
        if (converted != null)
          law = converted;
      }
    }
    super.setInitialDelay(law);
    // Recomputed on every change of delay law so the drawing follows it.
    updateIECCType();
  }

  // ------------------------------------------------------------------- //
  // Code                                                                //
  // ------------------------------------------------------------------- //

  /**
   * Remplace les separateurs "," des affectations paralleles par les ";" du code sequentiel. Les
   * virgules entre parentheses ou crochets (arguments de fonctions, index) ne sont pas touchees.
   * Par exemple "a = 1, b = max(a, 2)" donne "a = 1; b = max(a, 2);".
   */
  public static String replaceCommaForCode(String code)
  {
    // E.g. "a = 1, b = 2" gives "a = 1; b = 2;".
    String res = replaceTopLevel(code, ',', ';');
    String trimmed = res.trim();
    // A final ";" is added unless the code already ends with ";" or "}"; blank input is returned
    // unchanged.
    if (trimmed.length() > 0 && !trimmed.endsWith(";") && !trimmed.endsWith("}"))
      res = trimmed + ";";
    return res;
  }

  /**
   * Remplace les ";" du code sequentiel par les "," des affectations paralleles ; le ";" final
   * est retire. Par exemple "a = 1; b = 2;" donne "a = 1, b = 2".
   */
  public static String replaceSemiColumn(String code)
  {
    String trimmed = code.trim();
    // All trailing semicolons are dropped first, so "a = 1;;" gives "a = 1" with no trailing
    // comma.
    while (trimmed.endsWith(";"))
      trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
    return replaceTopLevel(trimmed, ';', ',');
  }

  /** Remplace src par dst hors parentheses, crochets, commentaires et noms entre quotes */
  private static String replaceTopLevel(String code, char src, char dst)
  {
    StringBuilder sb = new StringBuilder(code.length() + 1);
    // Parentheses and brackets share one depth counter; only separators at depth 0 are replaced.
    int depth = 0;
    char quote = 0;
    boolean comment = false;
    for (int i = 0; i < code.length(); i++)
    {
      char c = code.charAt(i);
      if (comment)
      {
        if (c == '*' && i + 1 < code.length() && code.charAt(i + 1) == '/')
        {
          sb.append("*/");
          i++;
          comment = false;
          continue;
        }
      }
      else if (quote != 0)
      {
        // A quoted name ends only at the quote that opened it, so a ` inside '...' is plain text.
        if (c == quote) quote = 0;
      }
      else if (c == '/' && i + 1 < code.length() && code.charAt(i + 1) == '*')
      {
        // The '/' is copied below and the '*' on the next pass, already in comment mode.
        comment = true;
      }
      else if (c == '\'' || c == '`')
      {
        quote = c;
      }
      else if (c == '(' || c == '[')
      {
        depth++;
      }
      else if (c == ')' || c == ']')
      {
        depth--;
      }
      else if (c == src && depth == 0)
      {
        // The replacement is appended instead of the separator, which continue skips.
        sb.append(dst);
        continue;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  @Override
  public void compilFormat(FormatLogsCompiler lfc)
  {
    // Fire law, priority, amnesia and equiprobability are compiled with the same compiler as the
    // base properties.
    super.compilFormat(lfc);
    Law fire = getLawProperty(PROP_FIRE);
    if (fire != null) fire.compilFormat(lfc);
    FormatLogicals fl = getFLProperty(PROP_PRIO);
    if (fl != null) lfc.action(fl);
    fl = getFLProperty(PROP_AMNESIA);
    if (fl != null) lfc.action(fl);
    fl = getFLProperty(PROP_EQUI);
    if (fl != null) lfc.action(fl);
  }

  @Override
  public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
  {
    boolean result = super.isCorrect(mess, opts);
    Law fire = getLawProperty(PROP_FIRE);
    // Combined with &= so every property is checked and all its messages reported, even after a
    // failure.
    if (fire != null)
      result &= fire.isCorrect(this, mess, PROP_FIRE, opts);
    // priority and amnesia are optional: empty, they are not written for the engine
    FormatLogicals fl = getFLProperty(PROP_PRIO);
    if (fl != null)
      result &= FormatLogicals.isCorrect(this, mess, opts, fl, PROP_PRIO, false, true);
    fl = getFLProperty(PROP_AMNESIA);
    if (fl != null)
      result &= FormatLogicals.isCorrect(this, mess, opts, fl, PROP_AMNESIA, false, true);
    return result;
  }

  // ------------------------------------------------------------------- //
  // Moca                                                                //
  // ------------------------------------------------------------------- //

  /**
   * Ecrit la transition dans le texte du reseau Moca ("TR: id 'nom' { ... };").
   *
   * @param out la sortie
   * @param opts les options du calcul
   */
  public void printToMoca(Appendable out, OptionsToolsInterface opts) throws IOException
  {
    out.append("  TR: ");
    out.append(getProperty("ID").toString());
    out.append(" ");
    Object name = getProperty("Name");
    out.append(quoteName(name == null ? "" : name.toString()));
    out.append(" {\n");

    // arcs
    List<String> ins = new ArrayList<String>();
    List<String> outs = new ArrayList<String>();
    Iterator<LogLink> it = linkIterator();
    // Only links to places count: place to this is an input arc, this to place an output arc;
    // other links are ignored.
    while (it.hasNext())
    {
      LogLink link = it.next();
      LogNode src = link.getSrc();
      LogNode dst = link.getDest();
      if (dst == this && src instanceof PLogPlace)
        ins.add(printArc((PLogPlace)src, link));
      else if (src == this && dst instanceof PLogPlace)
        outs.add(printArc((PLogPlace)dst, link));
    }
    // Empty arc lists write no line.
    printList(out, "IN", ins);
    printList(out, "OUT", outs);

    // lois
    Law delay = getLawProperty(PROP_DELAY);
    out.append("    DELAY: ");
    // With no delay law "drc(0)" is written, the zero delay that computeIECType calls
    // instantaneous.
    out.append(delay == null ? "drc(0)" : MocaEngineManager.toMocaLaw(delay, opts));
    out.append(" ;\n");
    Law fire = getLawProperty(PROP_FIRE);
    // A fire law of id 0 is not written.
    if (fire != null && fire.getID() != 0)
    {
      out.append("    FIRE: ");
      out.append(MocaEngineManager.toMocaLaw(fire, opts));
      out.append(" ;\n");
    }

    // garde et affectations
    String guard = toMocaCode(getFLProperty(PROP_MSGIN));
    if (guard.length() > 0)
    {
      out.append("    GUARD: ");
      out.append(guard);
      out.append(" ;\n");
    }
    String affect = toMocaCode(getFLProperty(PROP_MSGOUT));
    if (affect.length() > 0)
    {
      // Sequential assignments are written as entered in a block; parallel ones have their
      // top-level ";" turned into ",", e.g. "a = 1; b = a;" gives "a = 1, b = a".
      if (isBoolProperty(PROP_SEQ))
      {
        out.append("    SEQ: {\n");
        out.append(affect);
        out.append("\n    } ;\n");
      }
      else
      {
        // le moteur separe les affectations paralleles par des "," : les ";" saisis entre elles sont convertis
        out.append("    AFFECT: ");
        out.append(replaceSemiColumn(affect));
        out.append(" ;\n");
      }
    }

    String prio = toMocaCode(getFLProperty(PROP_PRIO));
    if (prio.length() > 0)
    {
      out.append("    PRIO: ");
      out.append(prio);
      out.append(" ;\n");
    }
    FormatLogicals equi = getFLProperty(PROP_EQUI);
    // EQUI is a flag: only whether the text is non-blank matters, the text itself is not written.
    if (equi != null && equi.getFormatedText().trim().length() > 0)
      out.append("    EQUI ;\n");
    // Amnesia is only written for a transition with memory.
    if (isBoolProperty("Memory"))
    {
      out.append("    MEMORY ;\n");
      String amnesia = toMocaCode(getFLProperty(PROP_AMNESIA));
      if (amnesia.length() > 0)
      {
        out.append("    AMNESIA: ");
        out.append(amnesia);
        out.append(" ;\n");
      }
    }
    Long limit = getLongProperty(PROP_LIMIT);
    // Only a limit of exactly 1 writes LIMIT; 0 and any other value write nothing.
    if (limit != null && limit.longValue() == 1L)
      out.append("    LIMIT ;\n");
    if (isBoolProperty(PROP_DYN))
      out.append("    DYNAMIC ;\n");
    if (isBoolProperty("Histo"))
      out.append("    HISTO ;\n");

    printAttributes(out);
    out.append("  };\n");
  }

  /** "#id * (poids)" pour un arc entre cette transition et une place */
  private String printArc(PLogPlace place, LogLink link)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("#");
    sb.append(place.getProperty("ID").toString());
    sb.append(" * (");
    Object weight = link.getProperty("Weight");
    // The weight is a formula or any other value; empty or missing gives 1, e.g. "#5 * (1)".
    String w = (weight instanceof FormatLogicals) ? toMocaCode((FormatLogicals)weight)
               : (weight == null ? "" : weight.toString().trim());
    sb.append(w.length() == 0 ? "1" : w);
    sb.append(")");
    return sb.toString();
  }

  private static void printList(Appendable out, String key, List<String> items) throws IOException
  {
    // An empty list writes nothing, so no "IN: ;" line appears.
    if (items.isEmpty())
      return;
    out.append("    ");
    out.append(key);
    out.append(": ");
    for (int i = 0; i < items.size(); i++)
    {
      // Items are comma separated, e.g. "    IN: #1 * (1), #2 * (2) ;".
      if (i > 0) out.append(", ");
      out.append(items.get(i));
    }
    out.append(" ;\n");
  }

  /** Ecrit les valeurs des attributs lies aux transitions ("ATT: 'nom' = valeur, ...;") */
  private void printAttributes(Appendable out) throws IOException
  {
    // With no document or no attributes no ATT line is written.
    if (_doc == null)
      return;
    DataManager mng = _doc.getLogicalManager();
    if (mng == null || mng.size(108) == 0)
      return;
    List<String> atts = new ArrayList<String>();
    Iterator<? extends Logical> it = mng.iterator(108);
    while (it.hasNext())
    {
      Logical log = it.next();
      if (!(log instanceof Attribut))
        continue;
      Attribut att = (Attribut)log;
      // Only attributes linked to transitions (type 4) are written.
      if (!att.isLinkedDataType(4))
        continue;
      // le moteur ne lit que des valeurs calculables (expressions) : les attributs texte
      // (par exemple le composant d'origine d'un modele exporte) ne lui sont pas ecrits
      if (att.getProperty("Domain") == Attribut.AttDomain.STRING)
        continue;
      CloneableLogProperty value = getAttValue(att);
      // A missing or blank value writes nothing for that attribute.
      if (value == null)
        continue;
      String txt = (value instanceof FormatLogicals) ? toMocaCode((FormatLogicals)value) : value.toString();
      if (txt.trim().length() == 0)
        continue;
      atts.add(MocaEngineManager.quote(att.getProperty("Name").toString()) + " = " + txt.trim());
    }
    printList(out, "ATT", atts);
  }

  private static String toMocaCode(FormatLogicals fl)
  {
    if (fl == null)
      return "";
    String code = MocaEngineManager.toMocaCode(fl);
    return code == null ? "" : code.trim();
  }

  /** Nom entre quotes pour le texte Moca (les quotes du nom sont retirees) */
  private static String quoteName(String name)
  {
    // Quotes are removed because they delimit the name, e.g. it's gives 'its'.
    return "'" + name.replace("'", "").replace("`", "") + "'";
  }

  // ------------------------------------------------------------------- //
  // XML                                                                 //
  // ------------------------------------------------------------------- //

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    // These defaults match those read in readExternalXML; keep both in step.
    writePropertyXML(out, PROP_SEQ, CvtBool.False);
    writePropertyXML(out, PROP_LIMIT, new CvtLong(0L));
    writePropertyXML(out, PROP_DYN, CvtBool.False);
    writePropertyXML(out, PROP_SPECIF_RESULT, CvtBool.False);
  }

  @Override
  protected void writeContentXML(IndentWriter out) throws IOException
  {
    super.writeContentXML(out);
    Law fire = getLawProperty(PROP_FIRE);
    if (fire != null)
      LogXMLUtils.writeLawProperty(out, PROP_FIRE, fire);
    // Priority, amnesia and equiprobability go in the content, not in the attributes.
    writeFLRessource(out, PROP_PRIO);
    writeFLRessource(out, PROP_AMNESIA);
    writeFLRessource(out, PROP_EQUI);
  }

  @Override
  public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException
  {
    super.readExternalXML(attribs, helper);
    readBoolPropertyXML(attribs, helper, PROP_SEQ, false);
    readLongPropertyXML(attribs, helper, PROP_LIMIT, 0L);
    readBoolPropertyXML(attribs, helper, PROP_DYN, false);
    readBoolPropertyXML(attribs, helper, PROP_SPECIF_RESULT, false);
  }

  // ------------------------------------------------------------------- //
  // ACTIONS GLOBALES                                                    //
  // ------------------------------------------------------------------- //

  protected static GlobalActionType _globalActionQ = new GlobalActionTypeForLogNodes(4);

  /** Type des actions globales (renommage, renumerotation) sur les transitions Petri12 */
  public static GlobalActionType getGlobalAction()
  { return _globalActionQ; }
}
