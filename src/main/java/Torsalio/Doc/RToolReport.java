/*
 * Draws a shortcut box (30x15 by default) standing in for a network node, and can be created only
 * on an RToolNode. Its colours and label come from the logical of the source node, found through
 * the mediator. Src and Tgt choose the gradient fill, and ID plus an optional Name form the label.
 * Incoming link arrows use the link option key.
 */
package Torsalio.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolReportNet;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Util.Draw.StrokeUtils;

import Util.Bean.CvtNumber;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.geom.Rectangle2D;

/**
* Un report (raccourci) d'un noeud du réseau.
*/
public class RToolReport extends ToolReportNet
{

	/** Clé pour les préférences (OPTION_KEY_NODE_REP). **/
  public static final String OPTION_KEY_NODE_REP = "StateRep";



	@Override
	public String getOptionKey() {
		return OPTION_KEY_NODE_REP;
	}



  /** Taille de défaut du cadre pour le dessin du report. **/
  @Override
	protected int getRectWidth()  { return 30; }
  
  /** Taille de défaut du cadre pour le dessin du report. **/
	@Override
	protected int getRectHeight()  { return 15; }



  @Override
	protected boolean acceptCreateOn(ToolGraph grf)
  {
		// Only nodes accept a report; null or any other graph is refused.
		return grf != null && (grf instanceof RToolNode);
	}




	// *******************************************************************
	// infos pour le drawing


  // couleurs de dessin
  static final Color COLOR_FORE_NORM = Color.black;
  /**
   * Same blue as the node background, so an ordinary report matches its node.
   */
  static final Color COLOR_BACK_NORM = new Color(196, 225, 255);
  
  static final Color COLOR_FORE_IN = Color.black;
  static final Color COLOR_BACK_IN = new Color(43, 187, 158);
  
  static final Color COLOR_FORE_OUT = Color.black;
  static final Color COLOR_BACK_OUT = Color.yellow;



  /**
	 * Informations sur le report demandées explicitement.
	 */
	@Override
	public String getInfo(Graphics2D g)
	{
		Document doc = getParentDoc();
		Mediator mediator = doc.getMediator();
		Logical log = mediator.getLogical(getSource());
		// "?" marks a report whose source has no logical.
		if (log == null)
			return "?";
		StringBuilder info = new StringBuilder();
		info.append(log.getProperty("ID").toString());
		// The option must hold a Boolean; when true, the label reads "ID : Name".
		Boolean displayName = (Boolean)getOption(OPTION_KEY_NODE_REP, "NameOnShortCut");
		if (displayName) {
  		info.append(" : ");
  		info.append(log.getProperty("Name"));
		}
		return info.toString();
	}

	public void doDraw(Graphics2D g, DrawingInfos drawingInfo)
	{
		VerifyOptions(g);
		Document doc = getParentDoc();
		Mediator mediator = doc.getMediator();
		// As in getInfo, a report whose source has no logical is drawn as a plain node.
		Logical log = mediator.getLogical(getSource());
		// With no logical, both flags are false and the box gets the normal colours.
		boolean in  = log != null && ((CvtNumber)log.getProperty("Src")).Bool();
		boolean out = log != null && ((CvtNumber)log.getProperty("Tgt")).Bool();
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
		// With both flags set, the left half fades from the input colour to white and the right
		// half from white to the output colour. Both gradients span the full width plus 1, so at
		// _x = 0 and width 30 each half shows only part of the ramp.
		if (in && out) {
			g.setPaint(new GradientPaint((int)_x, (int)_y, COLOR_BACK_IN, (int)(_x + _width + 1), (int)_y, Color.white));
			g.fill(new Rectangle2D.Double(_x, _y, _width/2.0, _height));
			g.setPaint(new GradientPaint((int)_x, (int)_y, Color.white, (int)(_x + _width + 1), (int)_y, COLOR_BACK_OUT));
			g.fill(new Rectangle2D.Double(_x+_width/2.0, _y, _width/2.0, _height));
		} else {
			// Printing forces a white start. The gradient ends in the normal blue when neither
			// flag is set and in white otherwise, so a plain report prints as white fading to
			// blue.
			Color back = g instanceof PrintGraphics    ? Color.white
					       : in && ! out             ? COLOR_BACK_IN
					       : out && ! in             ? COLOR_BACK_OUT
					       : COLOR_BACK_NORM;
			g.setPaint(new GradientPaint((int)_x, (int)_y, back, (int)(_x + _width + 1), (int)_y, (!in && !out) ? COLOR_BACK_NORM : Color.white));
			g.fill(new Rectangle2D.Double(_x, _y, _width, _height));
		}
		// The black outline is drawn after the fill so the fill does not cover it.
		g.setColor(Color.black);
		g.draw(new Rectangle2D.Double(_x, _y, _width, _height));
		drawInfo(g, null);
    drawIncomingArrows(g, drawingInfo, RToolLink.OPTION_KEY_RLINK);
	}

	

  @Override
	public Object clone()
	{
		// The clone starts from a fresh report and relies on copy for the state.
		RToolReport clone = new RToolReport();
		clone.copy(this);
		return clone;
	}
  

}
