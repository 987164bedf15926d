package Petri12.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petri.Doc.PNetMediator;

/**
 * Mediateur d'un document Petri12 : les places et transitions creees sont celles du reseau
 * quantitatif.
 */
public class QNetMediator extends PNetMediator
{
  public QNetMediator(Document doc, GraphManager graphManager, DataManager logicalManager)
  {
    super(doc, graphManager, logicalManager);
  }

  /**
   * Places and transitions created through this mediator are QLogPlace and QLogTrans, in place of
   * the parent's classes.
   */
  @Override
  protected Logical createPlace()
  { return new QLogPlace(); }

  @Override
  protected Logical createTrans()
  { return new QLogTrans(); }
}
