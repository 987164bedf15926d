/*
 * Lays out and paints a part node of a diagram: a white ellipse holding the part's configuration
 * text, an optional beta percentage beside it, and a row of channel drawers below, each joined to
 * the ellipse centre by a line. setBDDVAriable triggers updateStructure, which binds the part's
 * sons to a fixed number of child slots; updateRessources then measures the texts and positions
 * those slots, and draw paints them. When the sons outnumber the slots, the slots show the first
 * sons, a ghost slot standing for the hidden ones, and the last son. Hit testing and selection ask
 * the channel drawers before the part's own areas.
 */
package SIL.Draw;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;

import Cvt.Res.ResGreek;

import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;

import Util.DigitsFormater;
import Util.Graphics.CvtGraphicsState;
import Util.Graphics.FontManager;
import Util.Graphics.IRecupInfo;
import Util.Graphics.ProxyPrintGraphics2D;
import Util.Graphics.UtilDrawText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SensorsPartDrawer extends DefaultBDDVariableDrawer {
    private static final int CHANELS_CONFIG_FONT_SIZE=14;
    private static final int BETA_FONT_SIZE=9;
    private static final int CHANELS_CONFIG_WIDTH=60;
    public static final int CHANELS_CONFIG_HEIGHT=35;
    /**
     * Gap in pixels between neighbouring channels, used in both layout branches and in
     * getMinimumWidth.
     */
    private static final int CHANELS_SPACE_BETWEEN_EACH=5;
    /**
     * Vertical offset from the top of the configuration text to the top of the channel row.
     */
    private static final int CHANEL_TOP_Y=40;
    private static final DigitsFormater __formater=new DigitsFormater(0,50);

     
    /**
     * Maximum number of channel slots; when the sons exceed it, updateStructure and
     * updateRessources index slots n-2 and n-1, so those slots must exist.
     */
    private int _nbChanelToDisplay;
    private SPart _partToDraw;
    private UtilDrawText _partConfig;
    private UtilDrawText _betaValue;

    public SensorsPartDrawer(int nbChanelToDisplay) {
        _nbChanelToDisplay=nbChanelToDisplay;
        // Falls back to "Part" while no part is bound, so the text can be measured before
        // setBDDVAriable is called.
        _partConfig=new UtilDrawText(new IRecupInfo() {

            public String getInfo(Graphics2D g) {
                if(_partToDraw==null){
                    return "Part";
                }
                return _partToDraw.getGraphConfiguration();
            }
        });
        _partConfig.setBorder(1);
        _partConfig.setXAlignment(2);
        _partConfig.setYAlignment(2);
        _partConfig.forceWidth(CHANELS_CONFIG_WIDTH);
        _partConfig.forceHeight(CHANELS_CONFIG_HEIGHT);
        _partConfig.setEncadreZone(false);
        // Beta label: the Greek beta symbol, then the effective beta times 100 and a percent sign,
        // so 0.05 becomes 5 before __formater formats it. It reads _partToDraw without a null
        // check, which is why draw and updateRessources return early when no part is bound.
        _betaValue=new UtilDrawText(new IRecupInfo() {

            public String getInfo(Graphics2D g) {
                StringBuffer sb=new StringBuffer();
                sb.append(ResGreek.getString("SYMBOL_BETA_MIN"));
                sb.append(" ");
                sb.append(__formater.format(_partToDraw.getEffectiveBeta(false)*100.0));
                sb.append("%");
                return sb.toString();
            }
        });
        _betaValue.setXAlignment(2);
        _betaValue.setYAlignment(2);
        _betaValue.setInterLine(1);
        _betaValue.setBorder(2);
        _betaValue.setEncadreZone(false);

        addAction(new AddActionDrawable("ACTION_ADD_CHANEL"));
        addAction( new ContextualActionDrawable());
    }

    private int nbChanelToDisplay() {
        return _nbChanelToDisplay;
    }

    /**
     * Width for min(slot count, true son count) channels at their default width, each with a gap,
     * plus one extra gap; e.g. 3 channels of default width 40 give 3*(40+5)+5 = 140. Returns 0
     * when there is no part or no slot yet.
     */
    public double  getMinimumWidth() {
        if(_partToDraw!=null) {
            if(!_chanelDrawers.isEmpty()) {
                int nbToDraw=Math.min(_chanelDrawers.size(),_partToDraw.getTrueSonsCount());
                return nbToDraw*(_chanelDrawers.get(0).getDefaultWidth()+CHANELS_SPACE_BETWEEN_EACH)+CHANELS_SPACE_BETWEEN_EACH;
            }
        }
        return 0;
    }

    @Override
    public void setBDDVAriable(SBDDVariable part) {
        // Rebinding happens only when the reference differs, so setting the same part again does
        // not rebuild the slots; the cast requires an SPart or null.
        if(_partToDraw!=part) {
            _partToDraw=(SPart)part;        
            updateStructure();
        }
    }

   


    /**
     * Child slots in display order. The list only grows, up to the smaller of the son count and
     * the slot count; surplus slots are unbound rather than removed.
     */
    List<SensorsChanelDrawer> _chanelDrawers=new ArrayList<>();

    private void ensureCapacityForSif() {
        if(_partToDraw==null){
            return;
        }
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        // Starts at the current size, so repeated calls add nothing twice; e.g. with 5 slots
        // allowed, 2 sons give 2 slots, and 7 sons later grow it to 5.
        for(int i=_chanelDrawers.size();i<sensorChanels.size() && i<nbChanelToDisplay();i++) {
            _chanelDrawers.add(createSonDrawer());
        }
    }
    
    /**
     * Factory hook for every slot added, so a subclass can supply its own channel drawer type.
     */
    protected SensorsChanelDrawer createSonDrawer() {
        return new SensorsChanelDrawer();
    }

    public void draw(Component comp,Graphics2D g) {
        if(_partToDraw==null){
            return;
        }
        Font originalFont=g.getFont();
        Color originalColor=g.getColor();
        g.setColor(Color.black);
        boolean withRef=_partToDraw.getBooleanReference()!=null;



        // The add action is painted on screen only, not when printing, and only when actions are
        // enabled; saving and restoring the graphics state keeps its painting from changing the
        // colour or font used afterwards.
        if(!printGraphics(g) && enableActions(false)){
            CvtGraphicsState state=CvtGraphicsState.saveState(g);
            getAction("ADD").paint(comp, g);
            CvtGraphicsState.restoreState(g, state);
            
        }
        Point2D center=getConfigCenter();
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        // Each channel is painted, then a line runs from the ellipse centre to the middle of the
        // channel's top edge, styled by its ghost and enabled flags.
        if(sensorChanels.size()<=nbChanelToDisplay()) {            
            for(int i=0;i<sensorChanels.size() ;i++)        {
                SensorsChanelDrawer drawer=_chanelDrawers.get(i);
                drawer.draw(comp,g);
                drawBoldLine(g,new Line2D.Double(center,new Point2D.Double(drawer.getCenterX(),drawer.getY())),drawer.isGhost(),drawer.isEnable());
            }
        } else {
            // Overflow case: slots 0 to n-2 are painted, then the last slot, which updateStructure
            // bound to the last son; the list holds at most n slots, so its last element is slot
            // n-1.
            for(int i=0;i<nbChanelToDisplay()-1;i++) {
                SensorsChanelDrawer drawer=_chanelDrawers.get(i);
                drawer.draw(comp,g);
                 drawBoldLine(g,new Line2D.Double(center,new Point2D.Double(drawer.getCenterX(),drawer.getY())),drawer.isGhost(),drawer.isEnable());
            }
            SensorsChanelDrawer drawer=_chanelDrawers.get(_chanelDrawers.size()-1);
            drawer.draw(comp,g);
             drawBoldLine(g,new Line2D.Double(center,new Point2D.Double(drawer.getCenterX(),drawer.getY())),drawer.isGhost(),drawer.isEnable());
        }
        Rectangle2D rect=_partConfig.getRectangle2D();
        
        // The ellipse fills the config text's rectangle in white after the lines are drawn,
        // covering their ends so they appear to start at the ellipse border.
        Ellipse2D.Double ellipse=new Ellipse2D.Double(rect.getX(),rect.getY(),rect.getWidth(),rect.getHeight());
        g.setColor(Color.WHITE);
        g.fill(ellipse);
        g.setColor(Color.black);
        drawThinEllipse(g,ellipse);
        g.setFont(FontManager.addFont(getConfigFont(),Font.BOLD));        
        _partConfig.draw(g);
        // The beta label appears only for a positive effective beta, and is framed when the part
        // has a boolean reference.
        if(_partToDraw.getEffectiveBeta(false)>0) {
            if(withRef) {
                drawThinRect(g,_betaValue.getRectangle2D());
            }
            g.setFont(FontManager.addFont(BETA_FONT_SIZE,Font.BOLD));
            _betaValue.draw(g);
        }
       
        g.setFont(originalFont);
        g.setColor(originalColor);
     
       
    }

    

    /**
     * Shrinks the font as the configuration text grows: up to 10 characters use 14, up to 14 use
     * 13, up to 25 use 12, and anything longer uses 10; e.g. a 20-character text is drawn at 12.
     */
    private int getConfigFont() {
        int cfgLenght=_partToDraw.getGraphConfiguration().length();
        if(cfgLenght<=10) {
            return CHANELS_CONFIG_FONT_SIZE;
        } else
            if(cfgLenght<=14) {
                return CHANELS_CONFIG_FONT_SIZE-1;
            } else
            if(cfgLenght<=25) {
                return CHANELS_CONFIG_FONT_SIZE-2;
            }
        return CHANELS_CONFIG_FONT_SIZE-4;
    }

    public void updateStructure() {
        ensureCapacityForSif();
        // Re-enables this drawer first; the final setEnable then disables it and its channels if
        // the part has a boolean reference.
        super.setEnable(true,true);
        if(_partToDraw==null) {
            for (SensorsChanelDrawer drawer : _chanelDrawers) { 
                drawer.setBDDVAriable(null);
                drawer.updateStructure();
            }
            return;
        }
        List<? extends SChanel> sons=_partToDraw.getSons();
        int nbSons=sons.size();

        for(int i=0;i<nbSons && i<_chanelDrawers.size();i++) {
            SensorsChanelDrawer drawer=_chanelDrawers.get(i);
            drawer.setBDDVAriable(sons.get(i));
            drawer.updateStructure();
        }
        // when there are more sons than slots, the penultimate slot stands for the hidden ones
        // and the last slot shows the last son
        if(nbSons>(nbChanelToDisplay()-2)) {
           // With exactly n-1 or n sons the penultimate slot shows a real son, so its ghost flag
           // is cleared. For example, with n=4 and 6 sons, slots 0 and 1 show sons 0 and 1, slot 2
           // is the ghost, and slot 3 shows son 5.
           _chanelDrawers.get(nbChanelToDisplay()-2).setGhost(nbSons>nbChanelToDisplay());
        }
        if(nbSons>nbChanelToDisplay()) {
             _chanelDrawers.get(nbChanelToDisplay()-1).setBDDVAriable(sons.get(nbSons-1));
        }
        // Slots beyond the son count are unbound and refreshed so they show nothing.
        for(int i=nbSons;i<_chanelDrawers.size();i++) {
            SensorsChanelDrawer drawer=_chanelDrawers.get(i);
            drawer.setBDDVAriable(null);
            drawer.updateStructure();
        }

        BooleanReference ref=BooleanReferenceUtils.getBooleanReference(_partToDraw);
        setEnable(ref==null,false);
    }

    /**
     * Needs updateStructure to have bound the slots; computes text sizes with the given graphics
     * and places everything relative to this drawer's X, Y and width.
     */
    public void updateRessources(Graphics2D g) {
        super.updateRessources(g);        
        if(_partToDraw==null) {
            return;
        }
        ensureCapacityForSif();

        double y=getY();
        // On screen the content moves down 14 pixels, leaving room for the add action placed at
        // getY(); printed output has no action and starts at getY().
        y=g instanceof ProxyPrintGraphics2D ? y:y+14;
        Font originalFont=g.getFont();
        g.setFont(FontManager.addFont(getConfigFont(),Font.BOLD));
        _partConfig.computeDimension(g);
        _partConfig.setCoord(getX()+(getWidth()-_partConfig.getWidth())/2.0,y);

        // The add action sits at the top, 7 pixels left of the config text's horizontal centre.
        getAction("ADD").setX(_partConfig.getCenter().getX()-7);
        getAction("ADD").setY(getY());
        g.setFont(FontManager.addFont(BETA_FONT_SIZE,Font.BOLD));
        _betaValue.computeDimension(g);
        
        
        // Actuator parts put the beta label 1 pixel to the left of the ellipse, all other parts 1
        // pixel to its right, top-aligned with it.
        if(_partToDraw.getProperty("partid")==SPart.PartID.ACTUATORS) {
            _betaValue.setCoord(_partConfig.getX()-_betaValue.getWidth()-1,y);
        } else {
            _betaValue.setCoord(_partConfig.getX()+_partConfig.getWidth()+1,y);
        }
        

        List<? extends SChanel> sons=_partToDraw.getSons();
        double xChanel=0;
        double sumOfWidth=0;
        // Fit case: the row width is the channels' widths plus one gap between each pair, and the
        // row is centred; e.g. two channels 40 wide give 85 and start at getX()+(getWidth()-85)/2.
        if(sons.size()<=nbChanelToDisplay()) {
            for(int i=0;i<sons.size() ;i++) {             
                SensorsChanelDrawer drawer=_chanelDrawers.get(i);
                sumOfWidth+=drawer.getWidth();
                if(i>0) {
                sumOfWidth+=CHANELS_SPACE_BETWEEN_EACH;
                }
            }
            double xChanel2=getX()+(getWidth()-sumOfWidth)/2.0;
            sumOfWidth=0;
            for(int i=0;i<sons.size() ;i++) {             
                SensorsChanelDrawer drawer=_chanelDrawers.get(i);
                drawer.setX(xChanel2+sumOfWidth);
                sumOfWidth+=drawer.getWidth();
                sumOfWidth+=CHANELS_SPACE_BETWEEN_EACH;
                drawer.setY(y+CHANEL_TOP_Y);
                drawer.updateRessources(g);                
            }
        } else {
            // Overflow case: the n slots are packed from the left edge plus 1; each slot's
            // resources are updated before its width is read to place the next slot.
            xChanel=getX()+1;
            for(int i=0;i<nbChanelToDisplay()-2;i++) {
                SensorsChanelDrawer chanel=_chanelDrawers.get(i);
                chanel.setX(xChanel);
                chanel.setY(y+CHANEL_TOP_Y);
                chanel.updateRessources(g);
                xChanel+=chanel.getWidth()+CHANELS_SPACE_BETWEEN_EACH;
            }            
            SensorsChanelDrawer penultiemeDrawer=_chanelDrawers.get(nbChanelToDisplay()-2);
            penultiemeDrawer.setX(xChanel);
            penultiemeDrawer.setY(y+CHANEL_TOP_Y);
            penultiemeDrawer.updateRessources(g);
            xChanel+=penultiemeDrawer.getWidth()+CHANELS_SPACE_BETWEEN_EACH;
            SensorsChanelDrawer lastChanel=_chanelDrawers.get(nbChanelToDisplay()-1);
            lastChanel.setX(xChanel);
            lastChanel.setY(y+CHANEL_TOP_Y);
            lastChanel.updateRessources(g);
        }

        g.setFont(originalFont);        
    }
    
    public SBDDVariable getSBDDVariable() {
        return _partToDraw;
    }

    public Point2D getConfigCenter() {
        Rectangle2D rect=_partConfig.getRectangle2D();
        return new Point2D.Double(rect.getCenterX(),rect.getCenterY());
    }

    /**
     * Matches this part by reference, then asks each slot within min(sons, slots); needs a bound
     * part, since it reads its sons.
     */
    public boolean contains(SBDDVariable contain) {
        if(_partToDraw==contain) {
            return true;
        }
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        for(int i=0;i<sensorChanels.size() && i<_chanelDrawers.size();i++) {           
            if(_chanelDrawers.get(i).contains(contain)){
                return true;
            }
        }
        return false;
    }


    /**
     * Same search as contains, but returns the drawer that owns the variable, or null.
     */
    public BDDVariableDrawer getDrawer(SBDDVariable var) {
        if(_partToDraw==var) {
            return this;
        }
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        for(int i=0;i<sensorChanels.size() && i<_chanelDrawers.size();i++) {           
            BDDVariableDrawer drawer=_chanelDrawers.get(i).getDrawer(var);
            if(drawer!=null) {
                return drawer;
            }
        }
        return null;
    }

    /**
     * Returns null when actions are disabled and disabled drawers are not allowed; a channel hit
     * wins over the config text, which wins over the action areas.
     */
    public BDDVariableDrawer getDrawer(double x,double y,boolean alloweDesabled) {
        if(!enableActions(alloweDesabled)){
            return null;
        }
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        for(int i=0;i<sensorChanels.size() && i<_chanelDrawers.size();i++) {           
            BDDVariableDrawer var= _chanelDrawers.get(i).getDrawer(x, y, alloweDesabled);
            if(var!=null) {
                return var;
            }
        }
        if(_partConfig.getRectangle2D().contains(x,y)) {
            return this;
        }
        if(containsAction(x,y)) {
            return this;
        }
        return null;
    }

    /**
     * Also passes the flags to every slot within min(sons, slots); needs a bound part.
     */
    @Override
    public void setEnable(boolean enable, boolean force) {
        super.setEnable(enable, force);
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        for(int i=0;i<sensorChanels.size() && i<_chanelDrawers.size();i++) {
            SensorsChanelDrawer drawer=_chanelDrawers.get(i);
            drawer.setEnable(enable, force);
        }
    }
    

    /**
     * A hit on a channel normally returns that channel, but returns this drawer when the part has
     * a boolean reference, so such a part is selected as a whole.
     */
    @Override
    public BDDVariableDrawer getSelection(double x, double y) {
        List<? extends SChanel> sensorChanels=_partToDraw.getSons();
        for(int i=0;i<sensorChanels.size() && i<_chanelDrawers.size();i++) {
            SensorsChanelDrawer chanelDrawer=_chanelDrawers.get(i);
            BDDVariableDrawer var= chanelDrawer.getSelection(x, y);
            if(var!=null){
                BooleanReference ref=BooleanReferenceUtils.getBooleanReference(_partToDraw);
                return ref==null ? var:this;
            }
        }
        if(_partConfig.getRectangle2D().contains(x,y)) {
            return this;
        }
        if(containsAction(x,y)) {
            return this;
        }
        return null;
    }

    

    /**
     * Returns the live slot list, including unbound slots.
     */
    public Collection<? extends BDDVariableDrawer> getChildren() {
        return _chanelDrawers;
    }
    

   

   
    
}
