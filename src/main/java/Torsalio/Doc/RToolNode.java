/*
 * Draws a network node as an ellipse filled according to its source/target role, with its ID
 * centred, an inner ring when it is a reference, decorations and incoming link arrows. doDraw
 * reads Src and Tgt from the node's logical and passes them to drawNode and drawRenvoi. The paint
 * order is fill, contour, ID, reference ring, info, decorations, then arrows. Info and tooltip
 * text come from getInfo(boolean), which puts the gate type before the common info. setProperties
 * either opens the referenced graph or runs an undoable edit command. getDisplayedIcon picks one
 * of three icons shared by all nodes.
 */
package Torsalio.Doc;

import Bool.BooleanReference;
import Bool.Doc.BoolGetInfoUtils;
import Bool.ToolDecorationUtils;
import Bool.WithBooleanReference;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNodeNet;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.Icon.ToolNodeIcon;
import Cvt.Util.Draw.StrokeUtils;

import Torsalio.Cmd.RCmdEditNode;

import Util.Bean.CvtNumber;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
* Un noeud du réseau.
*/
public class RToolNode extends ToolNodeNet
{

	
	/** Clé pour les préférences (OPTION_KEY). **/
	public static final String OPTION_KEY = "Node";




  /** Taille de l'ellipsoide de défaut pour le dessin du noeud. **/
  @Override
	protected int getArcWidth()  { return 40; }
  
  /** Taille de l'ellipsoide de défaut pour le dessin du noeud. **/
	@Override
	protected int getArcHeight()  { return 40; }


  /** Espacement pour le report. **/
  @Override
  protected int getReportWidth()  { return 2; }



  /** Couleur de fond standard. */
  public static final Color RNODE_BACKGROUND_COLOR = new Color(196, 225, 255);
  
  
  /** Note de sérialisation (Serializable). **/
  static final long serialVersionUID = -5848838139132354695L;


	
	
  public RToolNode ()
  {	
		initialize();
	}

  



  @Override
	public Object clone()
	{
		// The clone starts from a fresh node and relies on copy for the state.
		RToolNode clone = new RToolNode();
		clone.copy(this);
		return clone;
	}


	@Override
	public boolean isPropertiesModificable()
	{
		return true;
	}
	// interaction avec le logique du noeud


	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}
	

	@Override
	public String getInfo(Graphics2D g)
	{
		return getInfo(false);
	}
	
	
  public String getInfo (boolean forToolTip)
	{
		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		if (log == null)
			return "";

		StringBuilder sb = new StringBuilder(64);

		GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
		params.forToolTip = forToolTip;
		// The law is shown only for an internal node that is neither source, target nor reliable;
		// for example, Src true makes lawIsUsed false.
		boolean lawIsUsed = !log.getBoolProperty("Src") && !log.getBoolProperty("Tgt") && !log.getBoolProperty("Reliable");
		params.displayLawAndCCF = lawIsUsed;
	  params.displayIdInInfo = false;
		// The gate type goes first, then the common info, both into the same builder.
		BoolGetInfoUtils.appendGateType(sb, params);
		sb.append(BoolGetInfoUtils.getInfo(params));
		return sb.toString();
	}


	
	
	
	@Override
	public String getToolTip(MouseEvent e)
	{
		return getInfo(true);
	}


	




	protected boolean drawRenvoi(Graphics2D g, boolean input, boolean output) {
		if (isReference()) {
			// The inner ring is inset by _renvoiOffsetY on every side; with a 40x40 node and an
			// offset of 4 it is drawn at (_x+4, _y+4) with size 32x32.
			drawNodeContour(g, _x + _renvoiOffsetY, _y + _renvoiOffsetY, _arcWidth - 2 * _renvoiOffsetY, _arcHeight - 2 * _renvoiOffsetY, ToolNodeIcon.OUTLINE_COLOR);
		}
		return true;
	}

	/**
	 * Dessin du contour du noeud : trait fin.
	 */
	private boolean drawNodeContour (Graphics2D g, double x, double y, int width, int height, Color color)
	{

		// A null colour falls back to the outline colour; doDraw passes null for the main contour.
		if(color == null)
			color = ToolNodeIcon.OUTLINE_COLOR;

		g.setColor(color);
		// The stroke is saved and restored so later drawing keeps the caller's stroke, but the
		// colour set above stays changed.
		Stroke oldStroke = g.getStroke();
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
		g.draw(new Ellipse2D.Double(x, y, width, height));
		g.setStroke(oldStroke);

		return true;
	}
	

	
	protected boolean drawNode(Graphics2D g, boolean input, boolean output) {
		Color insideColor = RNODE_BACKGROUND_COLOR;
		// Input and output together give black, input alone the source colour, output alone the
		// target colour, and neither the standard background.
		if (input && output) {
			insideColor = Color.BLACK;
		} else if (input) {
			insideColor = ToolNodeIcon.SOURCE_COLOR;
		} else if (output) {
			insideColor = ToolNodeIcon.TARGET_COLOR;
		}
		ToolNodeIcon.paintIcon(getView(), g, _x, _y, _arcWidth, _arcHeight, insideColor, null, false);
		return true;
	}




	/**
	 * Dessine dans le graphique l'ID du noeud.
	 */
	protected boolean drawNodeString(Graphics2D g, String txt)
	{
		getInsideFont().configureGraphics(g);
		// x centres the text with integer division, e.g. width 40 and text width 11 give _x + 14;
		// y adds the font size to the top of a vertically centred line box to reach the baseline.
		g.drawString(txt, (int)(_x + (_arcWidth - g.getFontMetrics().stringWidth(txt)) / 2),
				(int)(_y + (_arcHeight - g.getFontMetrics().getHeight()) / 2 + g.getFont().getSize()));
		return true;
	}




	public void doDraw(Graphics2D g, DrawingInfos drawingInfo)
	{
		VerifyOptions(g);
		Document doc = getParentDoc();
		Mediator mediator = doc.getMediator();
		// The node must have an RLogNode logical holding CvtNumber Src and Tgt values and an ID.
		RLogNode log = (RLogNode) mediator.getLogical(this);
		boolean in  = ((CvtNumber)log.getProperty("Src")).Bool();
		boolean out = ((CvtNumber)log.getProperty("Tgt")).Bool();
		drawNode(g, in, out);
		drawNodeContour(g, _x, _y, _arcWidth, _arcHeight, null);
		drawNodeString(g, log.getProperty("ID").toString());
		drawRenvoi(g, in, out);
		drawInfo(g);
		// Decorations are drawn after the node body so they appear on top of it.
		ToolDecorationUtils.drawCCF(g, log, 0, _x, false, _y, false);
		// The reference mark goes at the lower right: x = _x + 40 and y = _y + 39, e.g. (140, 89)
		// for a node at (100, 50).
		ToolDecorationUtils.drawReference(g, getView(), log,_x + getArcHeight(), true, _y + getArcHeight() - 1, true);
    // Incoming arrows use the link option key, so they follow the same arrow settings as
    // RToolLink.
    drawIncomingArrows(g, drawingInfo, RToolLink.OPTION_KEY_RLINK);
	}




	// *******************************************************************
	/**
	 * Éditeur des propriétés du noeud.
	 */
	public void setProperties()
	{
		Document doc = getParentDoc();

    // Same as for links: a referenced logical opens its graph, otherwise an undoable node edit
    // runs.
    WithBooleanReference log = (WithBooleanReference)doc.getMediator().getLogical(this);
    BooleanReference ref = log.getBooleanReference();
    if (ref != null) {
    	ToolGraph refTg = doc.getMediator().getGraph((Logical)ref);
    	if (refTg != null) {
    		doc.getAppl().displayGraphical(refTg);
    	}
    } else {
			RCmdEditNode cmd = new RCmdEditNode(getParentDoc(), this);
			cmd.firstdo();
			getParentDoc().addCommandUndo(cmd);
    }
	}




	/**
	 * Icône du noeud selon son caractère source / cible.
	 */
	@Override
	public Icon getDisplayedIcon() {
		// The three icons are created once, at the icon size current on the first call, and are
		// then shared by every node.
		if (_iconImg == null)
		{	_iconImg = new ToolNodeIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), RNODE_BACKGROUND_COLOR);
			// cas source / target
			_iconImgSrc = new ToolNodeIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), ToolNodeIcon.SOURCE_COLOR);
			_iconImgTgt = new ToolNodeIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), ToolNodeIcon.TARGET_COLOR);
		}
		
		// The logical is looked up for getSource(). Target is tested before source, so a node
		// flagged as both gets the target icon, while drawNode paints such a node black.
		Logical log = getParentDoc().getMediator().getLogical(getSource());
		if (log == null) {
			return _iconImg;
		}
		if (log.isBoolProperty("Tgt")) {
			return _iconImgTgt;
		}
		if (log.isBoolProperty("Src")) {
			return _iconImgSrc;
		}
		return _iconImg;
	}

	/** Icônes partagées, créées à la première demande. */
	private static Icon _iconImg;
	private static Icon _iconImgSrc;
	private static Icon _iconImgTgt;

}
