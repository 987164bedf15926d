/*
 * Acts as a Petri-net transition: a rectangle of 40x15 scaled by the "Element"/"Zoom" option, with
 * its text block placed underneath. Mouse creation centres the rectangle on the press point and
 * creates the node on release, unless the press selected an existing graph. updateRessources
 * recomputes size, text position and selection bounds, then refreshHeatPoint recentres the link
 * anchors. getExternPoint projects a link's direction onto the rectangle border so links meet its
 * edge. Colours and the displayed icon depend on simulation mode and the logical validity flag.
 * Info and tooltip text comes from the logical record, each section gated by a
 * ViewOrToolTipOption.
 */
package Petri.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Util.Draw.StrokeUtils;

import Petri.Res.TransIcon;

import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class PToolTrans extends ToolNode
{
    /**
     * Option group returned by getOptionKey and used for the transition's display options.
     */
    public static final String OPTION_KEY = "Trans";
    
    /**
     * Unscaled size; creation and updateRessources multiply it by the zoom factor.
     */
    public static final int DEFAULT_RECT_WIDTH = 40;
    public static final int DEFAULT_RECT_HEIGHT = 15;

    public PToolTrans() {
        initialize();
    }


    @Override
    public String getOptionKey() {
        return OPTION_KEY;
    }

    



    /**
     * Angle of the 40x15 diagonal, atan(0.375) ≈ 0.359 rad. Zoom scales both sides by the same
     * factor, so the ratio stays 15/40 apart from integer truncation.
     */
    protected static final double __baseAngle = Math.atan(15.0/40.0) ;
    
    protected static final Color TRANSITION_NODE_COLOR_FOREGROUND = Color.black;
    /**
     * Rectangle size in pixels after zoom; _width and _height can grow beyond it to take in the
     * text.
     */
    protected int _rectWidth;
    protected int _rectHeight;


    @Override
    public void initialize()
    {
        super.initialize();
        _x=0;
        _y=0;
        _boundsSelect = new Rectangle2D.Double();
        _rectWidth=DEFAULT_RECT_WIDTH;
        _rectHeight=DEFAULT_RECT_HEIGHT;
        // Both anchors start at the rectangle centre, (20,7) with integer division of 15/2.
        _pointSrc = new Point2D.Double(_x+_rectWidth/2,_y+_rectHeight/2);
        _pointDst = new Point2D.Double(_x+_rectWidth/2,_y+_rectHeight/2);
        _width = _rectWidth;
        _height = _rectHeight;
    }

    @Override
    protected String getXMLType() {
        return "tr";
    }



    public void onCreatePress(MouseEvent e, Document doc, Graphics g)
    {
        super.onCreatePress(e,doc,g);
        // Only when the superclass press did not select an existing graph.
        if(_selectGraph == null)
        {
                m_ParentDoc = doc;
                // Example: zoom 1.5 gives 60x22 (22.5 truncated), and a press at (100,50) puts the
                // corner at (70,39).
                double taux = ((Double)getOption("Element","Zoom")).doubleValue();
                _rectWidth = (int) (DEFAULT_RECT_WIDTH*taux);
                _rectHeight = (int) (DEFAULT_RECT_HEIGHT*taux);
                _x = e.getX()-_rectWidth/2;
                _y = e.getY()-_rectHeight/2;
        }

    }

    public void onCreateRelease(MouseEvent e, Document doc, Graphics g)
    {
        
        // A press on empty space creates the node; otherwise the superclass handles the release.
        if(_selectGraph == null)
        {
            this.create(doc);
        }
        else
        {
            super.onCreateRelease(e,doc,g);
        }

    }


    

    @Override
    public boolean isPropertiesModificable() 
    {
        return true;
    }

    public String getInfo(Graphics2D g) 
    {
        // false selects the view flags of each option; getToolTip passes true for the tooltip
        // flags.
        return getInfo(false);
    }

    /**
    * @return Information sur l'element
    */
    @Override
    public String getToolTip(MouseEvent e) {
        return getInfo(true);
    }

    public String getInfo(boolean forToolTip) 
    {
        StringBuilder sb = new StringBuilder(64);
        Mediator mediator = getParentDoc().getMediator();
        Logical log = mediator.getLogical(this);
        if(log==null)
        {
            // Returned in place of any info when the mediator has no logical record for this node.
            return "Internal Error : no find logical information";
        }
        GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
        params.forToolTip=forToolTip;
        GetInfoUtils.appendID(sb,params);
        GetInfoUtils.appendName(sb,params);

        // getValue(forToolTip) decides separately whether each section appears on the drawing or
        // in the tooltip.
        if(((ViewOrToolTipOption)getOption("Trans","Law")).getValue(forToolTip))
        {
            sb.append(log.getProperty("Delay"));
            sb.append("\n");            
        }

        
        if(((ViewOrToolTipOption)getOption("Trans","MsgIn")).getValue(forToolTip))
        {
            String info = log.getProperty("MsgIn").toString();
            // Empty message strings add no line.
            if(info.length() >0)
            {
                sb.append("?M ");
                sb.append(info);
                sb.append("\n");
            }
         }

        if(((ViewOrToolTipOption)getOption("Trans","MsgOut")).getValue(forToolTip))
        {
              String info = log.getProperty("MsgOut").toString();
              if(info.length() >0)
              {
                  sb.append("!M ");
                  sb.append(info);
                  sb.append("\n");
              }
         }

         if(((ViewOrToolTipOption)getOption("Trans","Memory")).getValue(forToolTip))
         {
              // The flag adds a "MEM" marker only when set.
              if(((CvtNumber) log.getProperty("Memory")).Bool() )
              {
                  sb.append("MEM");
                  sb.append("\n");
              }

         }

         if(((ViewOrToolTipOption)getOption("Trans","Histo")).getValue(forToolTip))
         {
              if(((CvtNumber) log.getProperty("Histo")).Bool() )
              {
                  sb.append("HST");
                  sb.append("\n");
              }
        }
                
        return sb.toString();            
    }



    protected void drawTransContour(Graphics2D g,boolean fireable)
    {
        // A fireable transition is outlined in the simulator's colour, any other in black.
        if(fireable)
        {
            g.setColor(PSimulator.__COLOR_TRANS_VALID_STOCHASTICS );
        }
        else
        {
            g.setColor(TRANSITION_NODE_COLOR_FOREGROUND);
        }
        g.setStroke(StrokeUtils.BASIC_STROKE_1_1);
        g.draw(new Rectangle2D.Double(_x,_y,_rectWidth,_rectHeight));

    }

    protected void drawTrans(Graphics2D g,boolean fireable)
    {
        Color color1 = Color.black;
        Color color2 = Color.white;

        if(fireable)
        {
            color1 = PSimulator.__COLOR_TRANS_VALID_STOCHASTICS;
        }
        else
        {
            color1 = Color.gray;
        }

        // The gradient runs horizontally from color1 at the left edge to white at the right edge
        // of the rectangle.
        g.setPaint(new GradientPaint((int) _x,(int) _y,color1,(int)(_x+_rectWidth),(int) _y,color2));

    }

    public void doDraw(Graphics2D g,DrawingInfos drawingInfo)
    {
        VerifyOptions(g);

        Document doc = getParentDoc();
        Mediator mediator = doc.getMediator();
        Logical log = mediator.getLogical(this);
        boolean fireable = false;
        // Fireable only in simulation mode; thanks to short-circuiting, "Valid" is not read
        // outside it.
        if(doc.getAppl().getCurrentMode().isMode(doc, "simul") &&
         ((CvtBool) log.getProperty("Valid")).Bool())
        {
            fireable = true;
        }
        // Order matters: paint first, then contour, text and incoming arrows on top.
        drawTrans(g,fireable);
        drawTransContour(g,fireable);
        drawInfo(g);
        drawIncomingArrows(g,drawingInfo,"plink");
    }


    @Override
    public Object clone()
    {
        PToolTrans clone = new PToolTrans();
        clone.copy(this);
        return clone;
    }

    @Override
    public void copy(ToolGraph src)
    {
        // Only checked with assertions enabled; otherwise a wrong type fails at the cast below.
        assert src instanceof PToolTrans;
        super.copy(src);
        PToolTrans Src = (PToolTrans ) src;
        // The rectangle size is copied on top of what the superclass copy transfers.
        _rectWidth = Src._rectWidth;
        _rectHeight = Src._rectHeight;
    }


  
    @Override
    public void setProperties()
    {
    }

    @Override
    public void updateRessources(Graphics2D g) {


        // Same zoom scaling as in onCreatePress, so a zoom change resizes existing transitions.
        double taux = ((Double)getOption("Element","Zoom")).doubleValue();
        _rectWidth = (int) (DEFAULT_RECT_WIDTH*taux);
        _rectHeight = (int) (DEFAULT_RECT_HEIGHT*taux);
        _width = _rectWidth;
        _height = _rectHeight;

        // Alignment bounds cover only the rectangle, set before the text enlarges _width and
        // _height.
        m_alignBounds.setRect(_x,_y,_width,_height);
        _drawTxt.setBorder(1);
        _drawTxt.setInterLine(1.0);

        // Falls back to the view's graphics; with none, the text size is not recomputed and the
        // previous one is used.
        if(g==null) g= getViewGraphics();
        if(g!=null)
        {
	        computeDrawInfoDimension(g);
        }

        int drawWidth = (int) _drawTxt.getWidth();
        // Centres the text under the rectangle with a 2 px gap; a 60 px text under a 40 px
        // rectangle starts at _x-10.
        _drawTxt.setCoord(_x+(_rectWidth-drawWidth)/2,_y+_rectHeight+2);

        _width = Math.max(drawWidth, _width);
        _height += _drawTxt.getHeight()+2;
        // Wide text starts left of the rectangle, so the left edge is the smaller of the two x
        // values.
        int x = (int) Math.min(_drawTxt.getX(),_x);


        // Selection bounds are padded by half the heat point width on each side.
        _boundsSelect.setRect(x-getWidthHeatPoint()/2,_y-getWidthHeatPoint()/2,
                            _width+getWidthHeatPoint(),_height+getWidthHeatPoint());

        refreshHeatPoint();
        // Observers are notified only after all bounds and anchors are updated.
        notifyObservers(1);
    }

    @Override
    public void refreshHeatPoint() {
        super.refreshHeatPoint();
        if(_pointSrc == null) _pointSrc = new Point2D.Double();
        // Both link anchors sit at the rectangle centre, recomputed after each move or resize.
        _pointSrc.setLocation(this._x+_rectWidth/2,this._y+_rectHeight/2);
        if(_pointDst == null) _pointDst = new Point2D.Double();
        _pointDst.setLocation(this._x+_rectWidth/2,this._y+_rectHeight/2);
    }

    
  
    private Point2D getExternPoint(Point2D direction)
    {
        double DX = direction.getX()-_pointSrc.getX();
        double DY = direction.getY()-_pointSrc.getY();
        // A target at the centre has no direction, so a copy of the target is returned.
        if(DX==0.0 && DY==0.0) return (Point2D) direction.clone();
        // dxCst becomes true when the line to the target is flatter than the diagonal, so it
        // leaves through the left or right side. With DX zero it stays false and the line leaves
        // through the top or bottom.
        boolean dxCst = false;
        if(DX!=0.0)
        {
            if(DX>0)
            {
                if(DY>0)
                {
                    if(Math.atan(DY/DX)<__baseAngle)
                    {
                        dxCst = true;
                    }
                }
                else
                {
                    if(Math.atan(-DY/DX)<__baseAngle)
                    {
                        dxCst = true;
                    }
                }
                
            }
            else
            {
                if(DY>0)
                {
                    if(Math.atan(DY/-DX)<__baseAngle)
                    {
                        dxCst = true;
                    }
                }
                else
                {
                    if(Math.atan(-DY/-DX)<__baseAngle)
                    {
                        dxCst = true;
                    }
                }
            }
        }

        // Example: a 40x15 rectangle at the origin has centre (20,7); target (120,27) gives DX=100
        // and DY=20. atan(0.2)=0.197 is below 0.359, so the border point is (40,11).
        double x = _pointSrc.getX();
        double y = _pointSrc.getY();

        if(dxCst)
        {
            x+=(DX>0? 1 : -1)*_rectWidth/2;
            y+=  (DY>0? 1 : -1)* Math.abs(DY/DX) * _rectWidth/2.0;
        }
        else
        {
            // Example: same centre, target (25,57) gives DX=5 and DY=50, a steep line, so y=7+7=14
            // and x=20+0.1*7=20.7.
            y+=(DY>0? 1 : -1)*_rectHeight/2;
            x+= (DX>0? 1 : -1) * Math.abs(DX/DY) * _rectHeight/2.0  ;
            
        }

        return new Point2D.Double(x,y);
    }


    public Point2D  getRealPtSrc(ToolLink askingLink,Point2D specPoint)
    {
        // Without a given point, the link's start aims at the destination's anchor; otherwise at
        // the given point.
        if(specPoint == null)
            return getExternPoint(askingLink.getDestination().getPtDst());
        else
        {
            return getExternPoint(specPoint);
        }
    }

    /**
    * retourne un point dans le repere  du lien pour indiquer le point
    * d'arrivee.
    */
    public Point2D  getRealPtDst(ToolLink askingLink,Point2D specPoint)
    {
        // Mirrors getRealPtSrc, aiming at the source's anchor when no point is given.
        if(specPoint == null)
            return getExternPoint(askingLink.getSource().getPtSrc());
        else
        {
            return getExternPoint(specPoint);
        }
    }

    public Icon getDisplayedIcon() 
    {

        // The standard icon is used without a parent document or outside simulation. In simulation
        // the simul icon is shown, replaced by the valid icon when the logical transition is
        // valid.
        Icon result = TransIcon.getIcon("TRANS_ICON_STANDARD");
        if(m_ParentDoc==null) 
           return result;

        boolean simul = m_ParentDoc.getAppl().getCurrentMode().isMode(m_ParentDoc, "simul");
        if (simul) 
        {
            result=TransIcon.getIcon("TRANS_ICON_SIMUL");
            // The logical record must be a PLogTrans here.
            PLogTrans log = (PLogTrans) m_ParentDoc.getMediator().getLogical(this);
            if (log.isValid()) 
            {
                result = TransIcon.getIcon("TRANS_ICON_VALID");
            }
        }
        return result;
                    
    }

}
