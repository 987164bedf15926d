/*
 * Models a statistical state whose "Define" expression starts empty, is passed to the format
 * compiler, is checked for correctness and is written to XML as a stat element with an optional
 * define child. A curve controller among its parent users marks the state as used in a curve.
 */
package Petri.Doc;

import Cvt.Courbe.CourbeControleur;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Etat statistique ("ES") d'un reseau de Petri : une expression ("Define") observee pendant les
 * calculs de Monte Carlo.
 */
public class PLogStat extends Logical
{
  static final long serialVersionUID = 8251076533802417769L;

  public PLogStat()
  {
    super();
    setProperty("Define", new FormatLogicals(""));
  }

  public PLogStat(String name)
  {
    // Runs the no-argument constructor first, so the empty definition exists before the name is
    // set.
    this();
    setProperty("Name", name);
  }

  public Logical clone()
  {
    PLogStat clone = new PLogStat();
    clone.copy(this);
    return clone;
  }

  public int getDataType()
  { return 106; }

  public String getBaseName()
  { return "Stat"; }

  /**
   * The key is the Name property, so states with equal names have equal keys.
   */
  public Object getKey()
  { return getProperty("Name"); }

  /** @return true si une courbe utilise cet etat statistique */
  public boolean isUsedInCourbe()
  {
    // Stops at the first parent user that is a curve controller; with no parent users the result
    // is false.
    for (Logical parent : getParentUsers())
    {
      if (parent instanceof CourbeControleur)
        return true;
    }
    return false;
  }

  public void compilFormat(FormatLogsCompiler lfc)
  {
    super.compilFormat(lfc);
    FormatLogicals fl = getFLProperty("Define");
    if (fl != null) lfc.action(fl);
  }

  public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
  {
    boolean result = super.isCorrect(mess, opts);
    FormatLogicals fl = getFLProperty("Define");
    // Runs even when the base check failed, so the definition's messages are still collected.
    boolean defineCorrect = FormatLogicals.isCorrect(this, mess, opts, fl, "definition", true, true);
    return result && defineCorrect;
  }

  public void writeExternalXML(IndentWriter out) throws IOException
  {
    out.write("<stat");
    writeAttributXML(out);
    out.write(">\n");
    out.addIndent(1);
    writeContentXML(out);
    out.addIndent(-1);
    out.write("</stat>");
  }

  /** Ecrit la definition */
  protected void writeContentXML(IndentWriter out) throws IOException
  {
    FormatLogicals fl = getFLProperty("Define");
    // A null or empty definition writes nothing, leaving the stat element with no content.
    if (fl != null && fl.getText() != null && fl.getText().length() > 0)
    {
      out.write("<define>");
      fl.writeExternalXML(out);
      out.write("</define>\n");
    }
  }
}
