/*
 * Acts as a Petri-net report shortcut node that may only be attached to a place. Creation on any
 * other graph element is refused, and XML loading fails when the observed element is not a place.
 * Drawing looks up the source's logical record through the document's mediator and fills a
 * coloured tag when its "Jets" count is positive. It then draws the repeated-place symbol, the
 * info text and the incoming "plink" arrows. The info text is the logical ID, optionally followed
 * by the name.
 */
package Petri.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolReportNet;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.Icon.RepeatedPlaceIcon;
import Cvt.Util.Draw.StrokeUtils;

import Util.Bean.CvtLong;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * ToolReport for Petri nets.
 */

public class PToolReport 
extends ToolReportNet 
{
    /**
     * Returned by getOptionKey as this node's option group.
     */
    public static final String OPTION_KEY_PLACE_REP = "NodeRep";

    @Override
    public String getOptionKey() 
    {
        return OPTION_KEY_PLACE_REP;
    }



    /**
     * Fixed 30x15 rectangle; unlike the transition node, no zoom factor is applied here.
     */
    @Override
    protected int getRectWidth() { return 30; }
    @Override
    protected int getRectHeight() { return 15; }

    static final Color INPUT_TAG_COLOR_FOREGROUND = Color.black;
    /**
     * Tag fill drawn behind the symbol only when the jets count is positive.
     */
    static final Color INPUT_TAG_COLOR_BACKGROUND = new Color(255,188,155);

    /**
     * A new instance receives this node's state through copy, so everything the superclass copy
     * handles is carried over.
     */
    @Override
    public Object clone() 
    {
        PToolReport clone = new PToolReport();
        clone.copy(this);
        return clone;
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) 
    throws SAXParseException 
    {
        super.readExternalXML(attMap,helper);
        // Checked only after the superclass has read the attributes; anything but a place as the
        // observed element aborts the load, with the locator giving the error position.
        if(_observed instanceof PToolPlace)
        {
            return;
        }
        throw  new SAXParseException(
                    "Only place can be with report", 
                    helper.getLocator()
                );
    }
    

    @Override
    protected boolean acceptCreateOn(ToolGraph grf)
    {
       // Only a place may receive a report; a null target returns false.
       return 
                grf != null
                    &&
                grf instanceof PToolPlace
                    ;
    }

    @Override
    public String getInfo(Graphics2D g) {

        Document doc = getParentDoc();
        Mediator mediator = doc.getMediator();
        Logical log = mediator.getLogical(getSource());
        // Returns "?" when the source has no logical record.
        if(log==null) return "?";
        StringBuilder info = new StringBuilder();
        info.append(log.getProperty("ID").toString());
        // Read from the "Place" option group; the unboxing in the if requires a non-null Boolean.
        Boolean displayName = (Boolean) getOption("Place", "NameOnShortCut");
        if(displayName)
        {
	        info.append(" : ");
	        info.append(log.getProperty("Name"));
        }
        return info.toString();
    }


    @Override
     public String getDisplayedName() 
    {
        Document doc = getParentDoc();
        // Empty text with no parent document, "?" with no logical record.
        if(doc == null) return "";
        Mediator mediator = doc.getMediator();
        Logical log = mediator.getLogical(getSource());
        if(log==null) return "?";
		
        return log.getUserUnderstandableName();
		 
    }



    @Override
    public void doDraw(Graphics2D g,DrawingInfos drawingInfo)
    {
        VerifyOptions(g);

        Document doc = getParentDoc();
        Mediator mediator = doc.getMediator();
        Logical log = mediator.getLogical(getSource());
        if(log!=null)
        {
	
	        // "Jets" is expected to be a CvtLong; a positive count turns on both the tag fill and
	        // the symbol's flag.
	        int jets = ((CvtLong) log.getProperty("Jets")).Int();

            if(jets>0)
            {
              g.setStroke(StrokeUtils.BASIC_STROKE_1);
	          g.setColor(INPUT_TAG_COLOR_BACKGROUND);
	          // The tag background is filled before the symbol, which is drawn over it within the
	          // same rectangle.
	          g.fill(new Rectangle2D.Double(_x,_y,_width,_height));
            }

	        // The symbol is drawn even for zero jets, with its flag false.
	        RepeatedPlaceIcon.drawSymbol(g,new Rectangle2D.Double(_x,_y,_width,_height),jets > 0,null,0,null);
        }
        
        // Text and arrows come after the symbol so they are painted over it.
        drawInfo(g);
        drawIncomingArrows(g,drawingInfo,"plink");

    }

    @Override
    protected int getTxtBorder()
    {
        return 2;
    }


}
