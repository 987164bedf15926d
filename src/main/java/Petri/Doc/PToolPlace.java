/*
 * Draws a place of the net as an ellipse. The fill, token marks, label colour and reference
 * outline depend on two things: the token count in the linked logical's "Jets" property, and the
 * Display/IEC62522 option. doDraw paints in a fixed order, so later layers cover earlier ones:
 * fill, outer contour, ID text, reference outline, info, then incoming "plink" arrows. The class
 * also builds info and tooltip text, and returns an icon cached separately for empty and marked
 * places. It adds the token count to the displayed name in simul mode, and edits properties
 * through an undoable command.
 */
package Petri.Doc;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolNodeNet;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Draw.StrokeUtils;

import Petri.PCmdPropertyPlace;
import Petri.Res.PlaceIcon;
import Petri.Res.ResPetri;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class PToolPlace extends ToolNodeNet
{
	/**
	 * This option key is used with getOption to decide whether the token line appears in getInfo.
	 */
	public final static String OPTION_KEY = "Place";
	
	public String getOptionKey(){return OPTION_KEY;}
	
	protected int getArcWidth(){return 30;}
	
	protected int getArcHeight(){return 30;}
	
	protected int getReportWidth(){return 2;}
	
	// couleurs utilisees pour le dessin de la place
	public static final Color PLACE_COLOR_DARK_BROWN=new Color(166, 83, 0);
	/**
	 * Dark brown is the default contour colour and the start of the marked fill gradient. The
	 * lighter browns end that gradient or fill places when printing.
	 */
	public static final Color PLACE_COLOR_LIGHT_BROWN=new Color(255, 198, 140);
	public static final Color PLACE_COLOR_VERY_LIGHT_BROWN=new Color(253, 214, 159);
	

    static final long serialVersionUID = 2284995895268999123L;

    public PToolPlace()
    {
        initialize();
    }

    public Object clone()
    {
        PToolPlace obj = new PToolPlace();
        obj.copy(this);
        return obj;
    }

    public String getInfo(Graphics2D g)
    {
        return getInfo(false);
    }

    public String getToolTip(MouseEvent e)
    {
    	return getInfo(true);
    }

    /**
     * Returns an error text when no logical is linked. Otherwise it appends the name, an optional
     * "short name = Jets" line, and the ID.
     */
    public String getInfo(boolean forToolTip)
    {

        StringBuilder sb = new StringBuilder(64);

        Mediator mediator = getParentDoc().getMediator();
        Logical log = mediator.getLogical(this);
        if (log == null)
        {
            return "Internal Error : no find logical information";
        }
        
        GetInfoUtils.GetInfoParams params =  new GetInfoUtils.GetInfoParams(this);
        params.forToolTip = forToolTip;
        GetInfoUtils.appendName(sb, params);
        
        // nombre de jetons de la place
        if(((ViewOrToolTipOption)getOption(OPTION_KEY, "Jets")).getValue(forToolTip))
        {
        // This line is only written when the Jets option is enabled for the requested target,
        // tooltip or on-drawing info.
        sb.append(__tokensShortName);
        sb.append(" = ");
        sb.append(log.getProperty("Jets"));        
        sb.append("\n");
        }
        
        GetInfoUtils.appendID(sb, params);
        return sb.toString();
    }

    /**
     * Loaded once per class from the GLOBAL_PLACES_SHORT resource.
     */
    protected static String __tokensShortName = ResPetri.getString("GLOBAL_PLACES_SHORT");

    /**
     * These icons are static and shared by every place tool. Each is created on first use in
     * getDisplayedIcon.
     */
    private static Icon _iconImg;
    private static Icon _iconImgJeton;


	/** dessine le liseré (= le renvoi) de la place */
	protected boolean drawRenvoi(Graphics2D g, long jets, boolean stats)
	{ 
		// Places that are not references get no extra outline. Every path returns true.
		if(!isReference())
			return true;
		
		// A missing option is read as false.
		Boolean iec62522 = (Boolean) m_ParentDoc.getDocOptions().getProperty("Display", "IEC62522");
		if(iec62522==null) iec62522 = Boolean.FALSE;
		
		if(iec62522 )
		{
			Color oldColor = g.getColor();
			Stroke oldStroke = g.getStroke();
			g.setColor(PLACE_COLOR_DARK_BROWN);
			g.setStroke(StrokeUtils.BASIC_STROKE_2_5);
			// In IEC mode the outer ellipse is redrawn with a wider dark brown stroke. Stroke and
			// colour are then restored so later drawing is unaffected.
			g.draw(new java.awt.geom.Ellipse2D.Double(_x, _y, _arcWidth, _arcHeight));
			g.setStroke(oldStroke);
			g.setColor(oldColor);
			
		}
		else
		{
			// An inner ellipse is inset by _renvoiOffsetY on each side; an offset of 3 on a 30 by
			// 30 place gives a 24 by 24 ellipse. Its colour is dark brown when printing, white
			// over a marked place and black over an empty one.
			Color color = g instanceof PrintGraphics ? PLACE_COLOR_DARK_BROWN : jets > 0 ? Color.white : Color.black;
			drawPlaceContour(g, _x + _renvoiOffsetY, _y + _renvoiOffsetY, _arcWidth - 2 * _renvoiOffsetY, _arcHeight - 2 * _renvoiOffsetY,
					color, stats);
		}
		
		return true;
	}
	
	/** dessine le contour de la place */
	private boolean drawPlaceContour(Graphics2D g, double x, double y, int width, int height, Color color, boolean stats)
	{	
		// A null colour means dark brown; doDraw passes null for the outer contour.
		if(color==null)
		{
			color=PLACE_COLOR_DARK_BROWN;	
		}
		Color oldColor=g.getColor();
		g.setColor(color);
		g.draw(new java.awt.geom.Ellipse2D.Double(x, y, width, height));
		g.setColor(oldColor);
		return true;
	}
	
	/**sert à faire le remplissage de la place*/
	protected boolean drawPlace(Graphics2D g, long jets, boolean stats)
	{
		Boolean iec62522 = (Boolean) m_ParentDoc.getDocOptions().getProperty("Display", "IEC62522");
		if(iec62522==null) iec62522 = Boolean.FALSE;
		
		// si la place possède des jetons
		if(jets > 0)
		{
			// Printing uses flat colours. On screen a horizontal gradient runs from _x to _x +
			// _arcWidth + 1.
			if(g instanceof PrintGraphics)
				g.setColor(PLACE_COLOR_VERY_LIGHT_BROWN);
			else
				g.setPaint(new GradientPaint((int)_x, (int)_y, PLACE_COLOR_DARK_BROWN, (int) (_x + _arcWidth + 1), (int)_y, PLACE_COLOR_LIGHT_BROWN));
		}
		// si la place ne possède pas de jeton
		else
		{
			if(g instanceof PrintGraphics)
				g.setColor(Color.white);
			else
				g.setPaint(new GradientPaint((int)_x, (int)_y, PLACE_COLOR_VERY_LIGHT_BROWN, (int) (_x + _arcWidth + 1), (int)_y, Color.white));
		}
		// coloration de la place ;
		g.fill(new Ellipse2D.Double(_x, _y, _arcWidth + 1, _arcHeight + 1));
		
		// In IEC mode tokens appear as black 7-unit dots placed against getAlignBounds. One token
		// sits at the centre, two sit side by side, and more than two are shown as two dots
		// followed by a plus sign.
		if (iec62522 && jets > 0)
		{
			double diametreToken = 7.0;

			g.setPaint(Color.BLACK);
			Rectangle2D bound = getAlignBounds();
			Ellipse2D.Double token = new Ellipse2D.Double(0., 0., diametreToken, diametreToken);
			
			// un jeton
			if (jets == 1)
			{
				token.x = (bound.getCenterX() - diametreToken / 2.0);
				// The dot's bottom edge sits 3 units above the bottom of the bounds.
				token.y = (bound.getMaxY() - diametreToken - 3.0);
				g.fill(token);
			}
			
			// deux jetons
			if (jets == 2)
			{
				// With centre cx, the dots span cx-8 to cx-1 and cx+1 to cx+8, leaving a 2-unit
				// gap.
				token.x = (bound.getCenterX() - diametreToken - 1.0);
				token.y = (bound.getMaxY() - diametreToken - 3.0);
				g.fill(token);
				token.x = (bound.getCenterX() + 1.0);
				g.fill(token);
			}
			
			// marquage pluralis
			if (jets > 2)
			{
				token.width = 7.0;
				token.height = 7.0;
				
				// Tracing from centre cx: the dots start at cx-11.2 and cx-3.5. The vertical bar
				// spans cx+7 to cx+9, and the horizontal bar spans cx+4.5 to cx+11.5. Both are
				// centred on cx+8, so they cross as a plus.
				token.x = (bound.getCenterX() - token.width * 1.6);
				token.y = (bound.getMaxY() - token.height * 1.8);
				g.fill(token);
				token.x = (bound.getCenterX() - (token.width / 2.0));
				g.fill(token);
				Rectangle2D.Double vertical = new Rectangle2D.Double(token.getMaxX()
						+ token.width / 2.0, token.getY(), 2.0, token.height);
				g.fill( vertical);
				Rectangle2D.Double horizontal = new Rectangle2D.Double(token.getMaxX() + 1.0, 
						token.getCenterY() - 1.0,token.width, 2.0);
				g.fill(horizontal);
				
			}
		}
			
			return true;
	}
	
	/** sert à écrire l'identifiant de la place */
	protected boolean drawPlaceString(Graphics2D g, long jets, boolean stats,String ID)
	{
    // The font is configured first because the centring below measures text with the graphics font
    // metrics.
    getInsideFont().configureGraphics(g);
    String txt;

    Boolean iec62522 = (Boolean) m_ParentDoc.getDocOptions().getProperty("Display", "IEC62522");
    if(iec62522==null) iec62522 = Boolean.FALSE;
    // Text is black when printing. On screen it is white only on a marked place outside IEC mode.
    if(g instanceof PrintGraphics)
    	g.setColor(Color.black);
    else
    {
    	if (!iec62522 && jets > 0) 
    		g.setColor(Color.white);
    	else
    		g.setColor(Color.black);
    }
    
    txt= String.valueOf(ID);
	if(jets==0)
	{
	    // The text is centred. With _arcHeight 30, font height 14 and size 12, the baseline is _y
	    // + 8 + 12 = _y + 20.
	    g.drawString(txt,  (int)(_x + (_arcWidth -g.getFontMetrics().stringWidth(txt)) / 2), (int)(_y + (_arcHeight- g.getFontMetrics().getHeight()) / 2 + g.getFont().getSize() ));
	}
	else
	{
	    // In IEC mode a marked place's text is raised 2 units, above the token marks drawn near
	    // the bottom.
	    g.drawString(txt,  (int)(_x + (_arcWidth -g.getFontMetrics().stringWidth(txt)) / 2), (int)(_y + (_arcHeight- g.getFontMetrics().getHeight()) / 2 + g.getFont().getSize() - (iec62522.booleanValue() ? 2 : 0 )));
	}
    return true;
	}
  

    public void doDraw(Graphics2D g, DrawingInfos drawingInfo)
    {
        VerifyOptions(g);

		Document doc = getParentDoc();
		Mediator mediator = doc.getMediator();
		Logical log = mediator.getLogical(this);
		// This needs a linked logical whose Jets property is a CvtLong.
		long jets = ((CvtLong) log.getProperty("Jets")).Long();
		// The stats flag is passed to every drawing step.
		boolean stats = doc.getAppl().getCurrentMode().isMode(m_ParentDoc, "stats");
        drawPlace(g, jets,  stats);
        drawPlaceContour(g, _x,  _y,  _arcWidth,  _arcHeight, null, stats);
        drawPlaceString(g, jets,  stats, log.getProperty("ID").toString());
        drawRenvoi(g, jets,  stats);
        drawInfo(g);

        drawIncomingArrows(g, drawingInfo, "plink");
    }

    public boolean isPropertiesModificable()
    {
        return true;
    }

    public void setProperties()
    {
    	
        Document doc = getParentDoc();
        PCmdPropertyPlace cmd = new PCmdPropertyPlace(getParentDoc(), this);
        // The command is applied once through firstdo, then registered for undo.
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    protected String getXMLType()
    {
        return "pl";
    }

    public Icon getDisplayedIcon()
    {
    	// The icon is chosen by whether the place currently holds tokens.
    	if (getJets() == 0)
    	{
    		if(_iconImg == null)
    		{
    			_iconImg = new PlaceIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize());
    		}
    		return _iconImg;
    	}

    	if(_iconImgJeton == null)
    	{
    		_iconImgJeton = new PlaceIcon(true, ApplFrame.getIconSize(), ApplFrame.getIconSize());
    	}
    	return _iconImgJeton;
    }
	
	public String getDisplayedName()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.getDisplayedName());
		ToolsMode mode = m_ParentDoc.getAppl().getCurrentMode();
		if(mode.isMode(m_ParentDoc, "simul"))
		{
			// In simul mode a place named P1 with 3 tokens is displayed as "P1 (3)".
			sb.append(" (").append(String.valueOf(getJets())).append(")");
		}
		return sb.toString();
	}
	
	private int getJets()
	{
		// Returns 0 when no logical is linked or it has no Jets property.
		Logical log = getParentDoc().getMediator().getLogical(this);
		if(log == null)
			return 0;
		CvtNumber jet = (CvtNumber) log.getProperty("Jets");
		if(jet != null)
			return jet.Int();
		return 0;
	}


}
