package Petri.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import Petri.Res.ResPetri;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Transition d'un reseau de Petri : loi de delai ("Delay"), garde ("MsgIn"), affectations
 * ("MsgOut"), memoire et histogramme.
 * <p>
 * Pendant une simulation le simulateur ({@link PSimulator}) tient a jour les proprietes
 * "Valid" (la transition est tirable), "Moca.Idx" (index de la transition dans le moteur),
 * "Moca@FiringTime" (date de tir prevue), "Moca@Determinist" (delai deterministe) et
 * "Moca@FirstDeterminist" (premiere transition deterministe de l'echeancier).
 */
public class PLogTrans extends LogNode
{
  static final long serialVersionUID = -2874521985470153320L;

  public static final String PROP_DELAY = "Delay";
  public static final String PROP_MSGIN = "MsgIn";
  public static final String PROP_MSGOUT = "MsgOut";
  public static final String PROP_VALID = "Valid";
  public static final String PROP_MOCA_IDX = "Moca.Idx";
  public static final String PROP_FIRING_TIME = "Moca@FiringTime";
  public static final String PROP_DETERMINIST = "Moca@Determinist";
  public static final String PROP_FIRST_DETERMINIST = "Moca@FirstDeterminist";

  /** Identifiant du gestionnaire de lois des delais de Petri 1.0 */
  public static final String LAW_MANAGER_ID = "Delay10";

  /**
   * Etat d'une transition pendant la simulation.
   */
  public enum TrType
  {
    /** non tirable */
    TRANS_NOT_VALID,
    /** tirable, delai aleatoire */
    TRANS_STOCHASTICS,
    /** tirable, delai deterministe */
    TRANS_DETERMINIST,
    /** tirable, delai deterministe, equiprobable avec d'autres */
    TRANS_EQUIPROBABILITY,
    /** tirable mais bloquee : delai deterministe qui n'est pas le premier de l'echeancier */
    TRANS_DETERMINIST_LOCK,
    /** tirable mais bloquee : delai aleatoire dont la date de tir est infinie */
    TRANS_STOCHASTICS_LOCK;
  }

  public PLogTrans()
  {
    super();
    // getDelayLawManagerID is overridable and is called during construction. A subclass override
    // runs before the subclass's own fields are set. With no registered manager there is no
    // "Delay".
    LawManager mng = LawManager.getManager(getDelayLawManagerID());
    if (mng != null)
      setProperty(PROP_DELAY, mng.createLaw(LawManager.IDLAW_DEFAULT));
    setProperty(PROP_MSGIN, new FormatLogicals(""));
    setProperty(PROP_MSGOUT, new FormatLogicals(""));
    setProperty("Memory", new CvtBool(false));
    setProperty("Histo", new CvtBool(false));
    setProperty("AutoName", new CvtBool(true));
    setProperty("Atts", new AssocValues());
    // A new transition is not firable and has an infinite firing time.
    initSimulProperties();
  }

  /** Identifiant du gestionnaire des lois de delai de ce type de transition */
  protected String getDelayLawManagerID()
  { return LAW_MANAGER_ID; }

  /** Remet les proprietes de simulation a leur valeur hors simulation */
  public void initSimulProperties()
  {
    setProperty(PROP_VALID, new CvtBool(false));
    // An infinite firing time means no firing is scheduled. In locked mode getTrType reports it as
    // TRANS_STOCHASTICS_LOCK.
    setProperty(PROP_FIRING_TIME, new CvtFloat(Double.POSITIVE_INFINITY));
    setProperty(PROP_DETERMINIST, new CvtBool(false));
    setProperty(PROP_FIRST_DETERMINIST, new CvtBool(false));
  }

  public Logical clone()
  {
    PLogTrans clone = new PLogTrans();
    clone.copy(this);
    return clone;
  }

  public int getDataType()
  { return 4; }

  public String getBaseName()
  { return "T"; }

  // ------------------------------------------------------------------- //
  // Simulation                                                          //
  // ------------------------------------------------------------------- //

  /** @return true si la transition est tirable dans l'etat courant de la simulation */
  public boolean isValid()
  {
    Object valid = getProperty(PROP_VALID);
    // A missing or non-CvtBool "Valid" counts as not firable.
    return valid instanceof CvtBool && ((CvtBool)valid).Bool();
  }

  public void setValid(boolean valid)
  { setProperty(PROP_VALID, new CvtBool(valid)); }

  /**
   * @return l'etat de la transition dans la simulation courante, calcule depuis les proprietes
   * que le simulateur a mises a jour.
   */
  public TrType getTrType()
  {
    // The order matters: validity first, then lock, then equiprobability, then the stochastic
    // cases.
    if (!isValid())
      return TrType.TRANS_NOT_VALID;
    boolean determinist = isBoolProperty(PROP_DETERMINIST);
    boolean lockedMode = false;
    if (_doc != null)
    {
      // Locking applies only when the "Simul"/"Determinist" option is the Boolean true. A missing
      // or other value means no locking.
      Object opt = _doc.getDocOptions().getProperty("Simul", "Determinist");
      lockedMode = opt instanceof Boolean && ((Boolean)opt).booleanValue();
    }
    if (determinist)
    {
      // In locked mode only the first deterministic transition of the schedule may fire.
      if (lockedMode && !isBoolProperty(PROP_FIRST_DETERMINIST))
        return TrType.TRANS_DETERMINIST_LOCK;
      Object equi = getProperty("Equi");
      // Any non-empty "Equi" marks the transition equiprobable. A lock found above takes
      // precedence.
      if (equi != null && equi.toString().length() > 0)
        return TrType.TRANS_EQUIPROBABILITY;
      return TrType.TRANS_DETERMINIST;
    }
    Object time = getProperty(PROP_FIRING_TIME);
    // An infinite firing time locks a random delay only in locked mode.
    if (lockedMode && time instanceof CvtFloat && ((CvtFloat)time).Float() == Double.POSITIVE_INFINITY)
      return TrType.TRANS_STOCHASTICS_LOCK;
    return TrType.TRANS_STOCHASTICS;
  }

  /**
   * Fixe la loi de delai lue dans un fichier (element "delay").
   */
  public void setInitialDelay(Law law)
  {
    // A null law keeps the current delay, the default law set by the constructor.
    if (law != null)
      setProperty(PROP_DELAY, law);
  }

  // ------------------------------------------------------------------- //
  // Compilation et verification                                          //
  // ------------------------------------------------------------------- //

  public void compilFormat(FormatLogsCompiler lfc)
  {
    super.compilFormat(lfc);
    FormatLogicals fl = getFLProperty(PROP_MSGIN);
    if (fl != null) lfc.action(fl);
    fl = getFLProperty(PROP_MSGOUT);
    if (fl != null) lfc.action(fl);
    Law law = getLawProperty(PROP_DELAY);
    if (law != null) law.compilFormat(lfc);
  }

  public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
  {
    boolean result = super.isCorrect(mess, opts);
    // every check runs so that all the messages are collected; the guard (MsgIn) and the
    // assignments (MsgOut) are optional: empty, they are not written for the engine
    FormatLogicals fl = getFLProperty(PROP_MSGIN);
    if (fl != null)
      result &= FormatLogicals.isCorrect(this, mess, opts, fl, "MsgIn", false, true);
    fl = getFLProperty(PROP_MSGOUT);
    if (fl != null)
      result &= FormatLogicals.isCorrect(this, mess, opts, fl, "MsgOut", false, true);
    Law law = getLawProperty(PROP_DELAY);
    if (law != null)
      result &= law.isCorrect(this, mess, "Delay", opts);
    return result;
  }


  /**
   * Un arc relie une place a une transition ou une transition a une place.
   */
  public boolean canAddLink(LogNode dst, GRIFMessages msgs)
  {
    // A transition may only be linked to a place.
    if (!(dst instanceof PLogPlace))
    {
      GRIFMessageLog.addLogicalError(msgs, this, ResPetri.getString("VERIFY_LINK_TRANS_TO_TRANS"));
      return false;
    }
    return super.canAddLink(dst, msgs);
  }

  // ------------------------------------------------------------------- //
  // XML                                                                 //
  // ------------------------------------------------------------------- //

  public void writeAttributXML(IndentWriter out) throws IOException
  {
    out.write(" type=\"trans\"");
    super.writeAttributXML(out);
    // These are written as attributes under the same names readExternalXML reads.
    writePropertyXML(out, "Memory", CvtBool.False);
    writePropertyXML(out, "Histo", CvtBool.False);
  }

  public void writeExternalXML(IndentWriter out) throws IOException
  {
    out.write("<node");
    writeAttributXML(out);
    // Unlike a place, a transition always has an open and a close tag, because it always has
    // content to hold.
    out.write(">\n");
    out.addIndent(1);
    writeContentXML(out);
    out.addIndent(-1);
    out.write("</node>");
  }

  /** Ecrit les elements contenus : attributs, loi de delai, garde et affectations */
  protected void writeContentXML(IndentWriter out) throws IOException
  {
    AssocValues atts = (AssocValues)getProperty("Atts");
    // The element order is attributes, delay, msg-in, msg-out.
    if (atts != null && !atts.isEmpty())
      atts.writeExternalXML(out, "Atts");
    Law delay = getLawProperty(PROP_DELAY);
    if (delay != null)
    {
      out.write("<delay>");
      delay.writeExternalXML(out);
      out.write("</delay>\n");
    }
    writeFLElement(out, "msg-in", getFLProperty(PROP_MSGIN));
    writeFLElement(out, "msg-out", getFLProperty(PROP_MSGOUT));
  }

  /** Ecrit {@code <name><lf .../></name>} quand le texte n'est pas vide */
  protected static void writeFLElement(IndentWriter out, String name, FormatLogicals fl) throws IOException
  {
    // An empty guard or empty assignments write nothing.
    if (fl == null || fl.getText() == null || fl.getText().length() == 0)
      return;
    out.write("<");
    out.write(name);
    out.write(">");
    fl.writeExternalXML(out);
    out.write("</");
    out.write(name);
    out.write(">\n");
  }

  public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException
  {
    super.readExternalXML(attribs, helper);
    readBoolPropertyXML(attribs, helper, "Memory", false);
    // Only Memory and Histo are read from the attributes. The delay is set through
    // setInitialDelay.
    readBoolPropertyXML(attribs, helper, "Histo", false);
  }

  // ------------------------------------------------------------------- //
  // ACTIONS GLOBALES                                                    //
  // ------------------------------------------------------------------- //

  protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(4);

  /** Type des actions globales (renommage, renumerotation) sur les transitions */
  public static GlobalActionType getGlobalAction()
  { return _globalAction; }
}
