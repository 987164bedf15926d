/*
 * Connector drawing and text. The info text holds only the connector name, controlled by the
 * Connector/Name view-or-tooltip option. Property editing goes through an undoable command. When
 * the connector's flag equals FLAG_BACKGROUND_COLOR, drawing first fills the selection bounds with
 * a color taken from the logical object's flag.
 */
package Petro.Doc;

import Cvt.Bloc.ToolConnect;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;

import Petro.Doc.Connector.OLogConnectConvDiv;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public abstract class OToolConnect extends ToolConnect
{
  public static final int FLAG_BACKGROUND_COLOR = 8;

  @Override
  public void setProperties(){
    final Document doc = getParentDoc();
    // The cast assumes every connector handled here maps to an OLogConnectConvDiv logical object.
    final OLogConnectConvDiv log = (OLogConnectConvDiv)doc.getMediator().getLogical(this);
    final CmdEditBasicProp cmd = new CmdEditBasicProp(doc , log);
    // firstdo applies the edit, and only then is the command registered for undo.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }

  @Override
  public String getInfo(final Graphics2D g){
    return getInfo(false);
  }

  @Override
  public String getToolTip(final MouseEvent e){
    return getInfo(true);
  }

  public String getInfo(final boolean forToolTip)
  {
    // A detached connector, or one without a logical object, yields empty text.
    if(getParentDoc() == null)
      return "";
    final StringBuffer sb = new StringBuffer(64);
    final Mediator mediator = getParentDoc().getMediator();
    final OLogConnect log = (OLogConnect)mediator.getLogical(this);
    if(log == null)
      return "";
    if(((ViewOrToolTipOption)getOption("Connector", "Name")).getValue(forToolTip))
    {
      final String key = log.getProperty("Name").toString();
      if(key.length() > 0)
      {
        sb.append(key);
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  @Override
  protected void doDraw(final Graphics2D g, final Logical log, final DrawingInfos drawingInfo)
  {
    if(getFlag() == FLAG_BACKGROUND_COLOR)
    {
      final Color oldColor = g.getColor();
      final long flag = log.getFlag();
      // new Color(int) uses the low 24 bits as RGB with full opacity, so the long flag is narrowed
      // to int first.
      g.setColor(new Color((int)flag));
      g.fill(_boundsSelect);
      g.setColor(oldColor);
    }
    // The normal connector is drawn after the background so it stays on top.
    super.doDraw(g, log, drawingInfo);
  }
}
