package Petri12.Import;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Petri.Import.PXMLDocCreateHandler;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogStat;
import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QToolLink;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;

/**
 * Premiere passe de la lecture d'un ancien reseau de Petri (document "JaGrif-Petri10") dans un
 * reseau quantitatif : les memes elements que {@link PXMLDocCreateHandler}, crees avec les classes
 * des reseaux quantitatifs. Les etats statistiques lus sont convertis en variables a la deuxieme
 * passe.
 */
public class QPXMLDocCreateHandler extends PXMLDocCreateHandler
{
  public QPXMLDocCreateHandler(Document doc, String version, String baseVersion)
  {
    super(doc, version, baseVersion);
  }

  public QPXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion)
  {
    super(helper, version, baseVersion);
  }

  /**
   * Each factory here returns the Petri12 class in place of the Petri one, so a file that is read
   * yields a net of quantitative elements. For example, a variable comes from the no-argument
   * constructor of QLogVar, with its statistical state defaults.
   */
  @Override
  protected Logical createPlace()
  {
    return new QLogPlace();
  }

  @Override
  protected Logical createTrans()
  {
    return new QLogTrans();
  }

  @Override
  protected Logical createVar()
  {
    return new QLogVar();
  }

  @Override
  protected Logical createStat()
  {
    return new QLogStat();
  }

  @Override
  protected Logical createTab()
  {
    return new QLogTab();
  }

  @Override
  protected ToolGraph createToolPlace()
  {
    return new QToolPlace();
  }

  @Override
  protected ToolGraph createToolTrans()
  {
    return new QToolTrans();
  }

  @Override
  protected ToolGraph createToolLink()
  {
    return new QToolLink();
  }
}
