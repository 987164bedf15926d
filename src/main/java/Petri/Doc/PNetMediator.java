package Petri.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Mediateur d'un document Petri : cree la place, la transition ou l'arc d'un nouveau graphique.
 */
public class PNetMediator extends Mediator
{
  public PNetMediator(Document doc, GraphManager graphManager, DataManager logicalManager)
  {
    super(doc, graphManager, logicalManager);
  }

  @Override
  public Logical createLogical(ToolGraph tg)
  {
    // Places and transitions go through createPlace and createTrans so a derived network can
    // supply its own types. Links are always PLogLink.
    if (tg instanceof PToolPlace)
      return createPlace();
    if (tg instanceof PToolTrans)
      return createTrans();
    if (tg instanceof PToolLink)
      return new PLogLink();
    // Any other tool falls back to the base mediator.
    return super.createLogical(tg);
  }

  /** @return une nouvelle place de ce type de reseau */
  protected Logical createPlace()
  { return new PLogPlace(); }

  /** @return une nouvelle transition de ce type de reseau */
  protected Logical createTrans()
  { return new PLogTrans(); }

  /**
   * Arc d'un reseau de Petri : relie une place a une transition (ou l'inverse) avec un poids
   * ("Weight", une expression, 1 par defaut).
   */
  public static class PLogLink extends LogLink
  {
    static final long serialVersionUID = -4493382772360618511L;

    public static final String PROP_WEIGHT = "Weight";

    public PLogLink()
    {
      super();
      // The default weight "1" is the exact text writeExternalXML omits.
      setProperty(PROP_WEIGHT, new FormatLogicals("1"));
      // "bidirect" is only given a value when the base constructor did not set one.
      if (getProperty("bidirect") == null)
        setProperty("bidirect", new CvtBool(false));
    }

    @Override
    public Logical clone()
    {
      PLogLink clone = new PLogLink();
      clone.copy(this);
      return clone;
    }

    @Override
    public int getDataType()
    { return 31; }

    @Override
    public String getBaseName()
    { return "Arc"; }

    /** Un arc n'a pas de nom : rien a verifier */
    @Override
    public boolean verifyName()
    { return false; }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
      super.compilFormat(lfc);
      FormatLogicals fl = getFLProperty(PROP_WEIGHT);
      if (fl != null) lfc.action(fl);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
      boolean result = super.isCorrect(mess, opts);
      FormatLogicals fl = getFLProperty(PROP_WEIGHT);
      if (fl != null)
        result &= FormatLogicals.isCorrect(this, mess, opts, fl, PROP_WEIGHT, false, false);
      return result;
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException
    {
      out.write("<link");
      writeAttributXML(out);
      FormatLogicals fl = getFLProperty(PROP_WEIGHT);
      // Only the exact text "1" is omitted, so " 1" is still written. A link read without a weight
      // must get "1" back, as the constructor sets.
      if (fl == null || "1".equals(fl.getText()))
      {
        out.write("/>");
        return;
      }
      out.write(">\n");
      out.addIndent(1);
      LogXMLUtils.writeFLProperty(out, PROP_WEIGHT, "1", fl);
      out.addIndent(-1);
      out.write("</link>");
    }
  }
}
