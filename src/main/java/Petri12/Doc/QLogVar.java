package Petri12.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;
import Moca.SeqGenTarget;

import Petri.Doc.PLogVar;

import Petri12.EtatStatUtils;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Variable d'un reseau de Petri quantitatif. Elle peut etre observee pendant les calculs de
 * Monte Carlo (proprietes d'etat statistique, voir {@link WithEtatStat}).
 */
public class QLogVar extends PLogVar implements WithEtatStat, SeqGenTarget
{
  /**
   * Every constructor ends by setting the statistical state properties through EtatStatUtils,
   * after the parent has built the variable.
   */
  static final long serialVersionUID = 4471870593375186002L;

  public QLogVar()
  {
    super();
    // The no-argument constructor is used by clone and by the file readers, and it starts with
    // AutoName off. The named constructors keep whatever the parent sets.
    setProperty("AutoName", new CvtBool(false));
    EtatStatUtils.initProps(this);
  }

  protected QLogVar(String name, CvtDomain type, CvtNumber val)
  {
    super(name, type, val);
    EtatStatUtils.initProps(this);
  }

  public QLogVar(String name, boolean val)
  { this(name, CvtDomain.BOOL, new CvtBool(val)); }

  public QLogVar(String name, long val)
  { this(name, CvtDomain.INT, new CvtLong(val)); }

  public QLogVar(String name, double val)
  { this(name, CvtDomain.FLOAT, new CvtFloat(val)); }

  @Override
  public Logical clone()
  {
    // The copy is built through the no-argument constructor, and copy(this) then brings over the
    // state of the source.
    QLogVar clone = new QLogVar();
    clone.copy(this);
    return clone;
  }

  @Override
  public boolean isNotUseful()
  {
    // an observed variable is always useful for the computation
    return super.isNotUseful() && !isBoolProperty("Observed");
  }

  // ------------------------------------------------------------------- //
  // Etats statistiques                                                  //
  // ------------------------------------------------------------------- //

  @Override
  public boolean withGRIFEtatStat()
  {
    return EtatStatUtils.withGRIFEtatStat(this);
  }

  /**
   * Ecrit "  ES: 'nom' = 'nom' [options];" quand la variable est observee.
   */
  @Override
  public void printESToMoca(Appendable out) throws IOException
  {
    // An unobserved variable writes nothing, so callers can pass every variable here.
    if (!isBoolProperty("Observed"))
      return;
    // The name is quoted once and used on both sides of the "=", followed by the options from
    // EtatStatUtils.
    String nameInMoca = MocaEngineManager.quote((String)getProperty("Name"));
    out.append("  ES: ");
    out.append(nameInMoca);
    out.append(" = ");
    out.append(nameInMoca);
    EtatStatUtils.printESOptionsToMoca(this, out);
  }

  /** La cible d'une generation de sequences est l'etat statistique de la variable */
  @Override
  public String getTargetName()
  {
    // This uses the same quoting as printESToMoca, so a sequence target matches the name of the ES
    // line.
    return MocaEngineManager.quote((String)getProperty("Name"));
  }

  @Override
  public void printHistoFormatXML(Appendable out) throws IOException
  {
    EtatStatUtils.printHistoFormatXML(this, out);
  }

  // ------------------------------------------------------------------- //
  // XML                                                                 //
  // ------------------------------------------------------------------- //

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    EtatStatUtils.writeAttributXML(this, out);
  }

  @Override
  public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
    super.readExternalXML(attMap, helper);
    // valeur initiale ("init", ecrite par LogVar.writeExternalXML), lue dans le domaine lu
    Object init = attMap.get("init");
    // A missing "init" leaves the value the parent read.
    if (init != null)
      setProperty(PROP_INIT, parseInit(init.toString().trim(), (CvtDomain)getProperty(PROP_DOMAIN), helper));
    // Petri 1.0 files carry no statistical state attributes.
    if ("PDoc".equals(helper.getDocType()))
      return;
    // Petri 1.0 ("PDoc") files return before this point and keep the defaults set in the
    // constructor.
    EtatStatUtils.readExternalXML(this, attMap, helper);
  }

  /** Valeur initiale lue : "true"/"false" (ou 1/0) pour un booleen, un nombre sinon */
  private static CvtNumber parseInit(String txt, CvtDomain domain, XMLHelperReader helper) throws SAXParseException
  {
    try
    {
      // A boolean takes "true"/"false" in any case, or any number, where nonzero is true: "2"
      // gives true and "0" gives false. Any other text throws.
      if (domain == CvtDomain.BOOL)
        return new CvtBool("true".equalsIgnoreCase(txt) || (!"false".equalsIgnoreCase(txt) && Double.parseDouble(txt) != 0.0));
      if (domain == CvtDomain.INT)
        return new CvtLong((long)Double.parseDouble(txt));
      // Any other domain, null included, is read as a float.
      return new CvtFloat(Double.parseDouble(txt));
    }
    catch (NumberFormatException e)
    {
      // A bad number is reported like other XML errors, at the reader's current location.
      throw new SAXParseException("Bad initial value " + txt, helper.getLocator(), e);
    }
  }
}
