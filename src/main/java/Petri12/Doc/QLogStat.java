/*
 * Observed expression of a quantitative Petri net, holding statistical-state options set up by
 * EtatStatUtils at construction. It writes itself as an ES line for the Moca engine, and delegates
 * its histogram format and XML attributes to EtatStatUtils. Petri 1.0 documents skip reading those
 * options.
 */
package Petri12.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petri.Doc.PLogStat;

import Petri12.EtatStatUtils;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Etat statistique d'un reseau de Petri quantitatif : une expression observee avec les options
 * d'etat statistique (types, instants, histogrammes). Les fichiers recents convertissent ces
 * etats en variables observees (voir PXMLDocConnectHandler).
 */
public class QLogStat extends PLogStat implements WithEtatStat
{
  static final long serialVersionUID = -1683240990284415207L;

  public QLogStat()
  {
    super();
    // The statistical-state properties exist from construction on, so copies and XML reading find
    // them in place.
    EtatStatUtils.initProps(this);
  }

  public QLogStat(String name)
  {
    // Runs the default constructor first so the options are initialized before the name is set.
    this();
    setProperty("Name", name);
  }

  @Override
  public Logical clone()
  {
    QLogStat clone = new QLogStat();
    clone.copy(this);
    return clone;
  }

  @Override
  public boolean withGRIFEtatStat()
  {
    return EtatStatUtils.withGRIFEtatStat(this);
  }

  /**
   * Ecrit "  ES: 'nom' = definition [options];". Un etat statistique est toujours ecrit.
   */
  public void printToMoca(Appendable out) throws IOException
  {
    out.append("  ES: ");
    out.append(MocaEngineManager.quote((String)getProperty("Name")));
    out.append(" = ");
    FormatLogicals fl = getFLProperty("Define");
    // A missing or empty definition is written as "0", giving for example "  ES: 'x' = 0" followed
    // by the options.
    String code = (fl == null) ? "" : MocaEngineManager.toMocaCode(fl);
    out.append((code == null || code.trim().length() == 0) ? "0" : code.trim());
    EtatStatUtils.printESOptionsToMoca(this, out);
  }

  @Override
  public void printESToMoca(Appendable out) throws IOException
  {
    // Unlike an observed variable, this state is written with no Observed check.
    printToMoca(out);
  }

  @Override
  public void printHistoFormatXML(Appendable out) throws IOException
  {
    EtatStatUtils.printHistoFormatXML(this, out);
  }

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
    // Documents of type "PDoc" carry no statistical-state attributes, so only the base reading is
    // done for them.
    if ("PDoc".equals(helper.getDocType()))
      return;
    EtatStatUtils.readExternalXML(this, attMap, helper);
  }
}
