/*
 * A graphical link between two network nodes, drawn as a polyline with arrows that can sit at both
 * ends. The direction flag _bidirect is set by the constructor or by copy, and is refreshed from
 * the logical's "bidirect" property in updateRessources. getConfiguration then writes the flag and
 * the arrow-size options into a configuration object shared by all links. Info text and tooltip
 * both go through getInfo(boolean). Editing either jumps to the graph of a referenced logical or
 * runs an undoable edit command.
 */
package Torsalio.Doc;

import Bool.BooleanReference;
import Bool.Doc.BoolGetInfoUtils;
import Bool.WithBooleanReference;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLinkPoly;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Util.Draw.LinePaintConfiguration;

import Torsalio.Cmd.RCmdEditLink;

import Util.Bean.CvtNumber;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
* Une liaison (simple ou double) entre 2 noeuds.
*/
public class RToolLink extends ToolLinkPoly
{

	/** Clé d'option. **/
	public static final String OPTION_KEY_RLINK = "rlink";


  // liaison dans les deux sens (flèche aussi côté source)
  boolean _bidirect;



	@Override
	protected boolean isBidirectional(){
		return _bidirect;
	}


  public RToolLink()
	{	_bidirect = false;
	}


  public RToolLink(boolean bidirect)
	{	
		_bidirect = bidirect;
	}
	
	protected boolean isAcyclicGraph() { return false;}
	
	@Override
	public String getOptionKey() {
		return OPTION_KEY_RLINK;
	}
	
	@Override
	public LinePaintConfiguration getConfiguration() {
		// The returned configuration is one static object shared by every link, so each call
		// overwrites the arrow settings left by the previous link; use the result before another
		// link asks for its own. The arrow sizes must be Double options and are truncated to int.
		__configLink.setArrowWidth(((Double)getOption(getOptionKey(), "Arrow.Width")).intValue());
		__configLink.setArrowHeight(((Double)getOption(getOptionKey(), "Arrow.Height")).intValue());
		__configLink.setArrowSrc(_bidirect);
		return __configLink;
	}


  @Override
	public Object clone()
	{
		// The clone starts as a one-way link and relies on copy to carry _bidirect over.
		RToolLink linkNet = new RToolLink();
		linkNet.copy(this);
		return linkNet;
	}

  
  
  @Override
	public void copy(ToolGraph src)
	{
		super.copy(src);
		// The source must be an RToolLink, or the cast throws ClassCastException.
		_bidirect = ((RToolLink)src)._bidirect;
	}




  // interaction with the logical

	
	@Override
	protected boolean withText() {
		return true;
	}


	public String getInfo (boolean forToolTip) {

		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		// A link with no logical yields empty text, so its tooltip shows nothing.
		if (log == null)
			return "";
		
		GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
		params.forToolTip = forToolTip;
		// Law and CCF are shown only when the logical's "Reliable" property is false.
		params.displayLawAndCCF = !log.getBoolProperty("Reliable");
		params.displayIdInInfo = false;
		return BoolGetInfoUtils.getInfo(params);
	}


	
	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}


	
	
	@Override
	public String getToolTip(MouseEvent e)
	{
		return getInfo(true);
	}



	@Override
	public boolean isPropertiesModificable()
	{
		return true;
	}

	
	
	
	@Override
	public void setProperties()
	{
		Document doc = getParentDoc();
		
    // If the logical carries a boolean reference, the referenced graph is displayed instead of
    // editing this link; if that reference has no graph, nothing happens.
    WithBooleanReference log = (WithBooleanReference)doc.getMediator().getLogical(this);
    BooleanReference ref = log.getBooleanReference();
    if (ref != null) {
    	ToolGraph refTg = doc.getMediator().getGraph((Logical)ref);
    	if (refTg != null) {
    		doc.getAppl().displayGraphical(refTg);
    	}
    } else {
			RCmdEditLink cmd = new RCmdEditLink(getParentDoc(), this);
			// firstdo applies the edit before the command is pushed onto the undo stack.
			cmd.firstdo(); 
			getParentDoc().addCommandUndo(cmd);
    }
	}

	
	
	@Override
	protected void drawIcon(Graphics2D g, DrawingInfos drawingInfo) {
		RLogLink log = (RLogLink)getLogical();
		if (log != null) {
			BooleanReference ref = log.getBooleanReference();
			// Only references that are also Logical objects get an icon.
			if (ref != null && ref instanceof Logical) {
				Icon icon = ref.getDisplayedIcon();
				// The icon sits left of the text area: x is the text x minus the icon height minus
				// a 2-pixel gap, e.g. text at 100 with a 16-pixel icon paints at 82.
				if (icon != null) {
					// on retire au flan la taille de l'icone à gauche de la zone texte 
					icon.paintIcon(getView(), g, (int)_drawTxt.getX() - icon.getIconHeight() - 2, (int)_drawTxt.getY());
				}
			}
		}
	}
	

	/**
	 * Mise à jour des caches.
	 */
	@Override
	public void updateRessources(Graphics2D g)
	{
		Logical log = getLogical();
		if (log != null) {
			// The flag is refreshed from the logical's "bidirect" number before the parent's cache
			// update runs; without a logical the last value is kept.
			_bidirect = ((CvtNumber)log.getProperty("bidirect")).Bool();
		}
		super.updateRessources(g);
	}


	// configuration statique partagée du tracé de la liaison
	private static final LinePaintConfiguration __configLink =
			new LinePaintConfiguration(Color.BLACK, 0, 1, false, true, 10,10);

}
