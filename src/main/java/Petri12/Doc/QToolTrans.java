package Petri12.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Logical.Logical;

import Petri.Doc.PSimulator;
import Petri.Doc.PToolTrans;

import Petri12.Cmd.QCmdPropertyTransition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Graphique d'une transition d'un reseau de Petri quantitatif. Avec l'option d'affichage
 * "Display"/"IEC62522", la transition est dessinee selon son type (CEI 62551) : une barre pleine
 * pour une transition instantanee, un rectangle plein pour un delai deterministe, un rectangle
 * vide pour un delai aleatoire.
 */
public class QToolTrans extends PToolTrans
{
  static final long serialVersionUID = -4103315460772016392L;

  public QToolTrans()
  {
    super();
  }

  @Override
  public Object clone()
  {
    QToolTrans clone = new QToolTrans();
    clone.copy(this);
    return clone;
  }

  @Override
  public void setProperties()
  {
    Document doc = getParentDoc();
    QCmdPropertyTransition cmd = new QCmdPropertyTransition(doc, this);
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }

  @Override
  public void doDraw(Graphics2D g, DrawingInfos drawingInfo)
  {
    Document doc = getParentDoc();
    // Anything but a Boolean true, including an absent option or a null document, keeps the
    // parent's drawing.
    Object iec = (doc == null) ? null : doc.getDocOptions().getProperty("Display", "IEC62522");
    if (!(iec instanceof Boolean) || !((Boolean)iec).booleanValue())
    {
      super.doDraw(g, drawingInfo);
      return;
    }
    VerifyOptions(g);
    Logical log = doc.getMediator().getLogical(this);
    // The valid colour is used only in "simul" mode, and only for a QLogTrans that is currently
    // valid.
    boolean fireable = doc.getAppl().getCurrentMode().isMode(doc, "simul")
                       && log instanceof QLogTrans && ((QLogTrans)log).isValid();
    // Data that is not a QLogTrans is drawn as stochastic, as an empty rectangle.
    QLogTrans.IECType type = (log instanceof QLogTrans) ? ((QLogTrans)log).computeIECType()
                             : QLogTrans.IECType.STOCHASTIC;
    Color color = fireable ? PSimulator.__COLOR_TRANS_VALID_STOCHASTICS : TRANSITION_NODE_COLOR_FOREGROUND;
    g.setColor(color);
    switch (type)
    {
      case INSTANTANEOUS:
      {
        // a thin full bar across the middle of the rectangle
        double h = Math.max(3.0, _rectHeight / 3.0);
        // The bar is never under 3 high: a 30-high rectangle gives a 10-high bar starting at y +
        // 10.
        g.fill(new Rectangle2D.Double(_x, _y + (_rectHeight - h) / 2.0, _rectWidth, h));
        break;
      }
      case DETERMINIST:
        g.fill(new Rectangle2D.Double(_x, _y, _rectWidth, _rectHeight));
        break;
      default:
        // The rectangle is filled white first so the empty shape covers whatever lies behind it,
        // then outlined in the transition colour.
        g.setColor(Color.white);
        g.fill(new Rectangle2D.Double(_x, _y, _rectWidth, _rectHeight));
        g.setColor(color);
        g.draw(new Rectangle2D.Double(_x, _y, _rectWidth, _rectHeight));
    }
    // The info and the incoming arrows are drawn after the body so they stay on top.
    drawInfo(g);
    drawIncomingArrows(g, drawingInfo, "plink");
  }
}
