package Risk.Doc;

import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.ToolNode;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.IRecupInfo;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Description d'une transition de state.<br/>
 */
public class DToolStateDescRect extends DescRectAbstract{
	/** Ecart inter ligne */
	public static final int RMK_TXT_INTERLINE = 0;
	/** Bordure */	
	public static final int RMK_TXT_BORDER = 2; 
		
	/** Vue sur la description */  
	protected UtilDrawText _descTxt = new UtilDrawText(new IRecupInfo(){
      // The text drawn is whatever _truncateTxt holds when the view asks, so it follows later
      // updates without rebuilding the view.
      public String getInfo(final Graphics2D g){ return _truncateTxt;}}) ; 
  
    /**
     * Constructeur
     * @param tool Outil graphique l'utilisant
     */
    public DToolStateDescRect(ToolNode tool){
      super(tool);
      _descTxt.setInterLine(RMK_TXT_INTERLINE);
      _descTxt.setBorder(RMK_TXT_BORDER);
       	}   

	
    // //////////////////////////////////////
    // Override
    // //////////////////////////////////////

	/**
	 * @return s'il faut une description
	 */
	public boolean withDesc(){
		// The description belongs to the source node of this tool, looked up through the mediator;
		// with no logical for it there is nothing to show.
		DLogStateNode srcLog = (DLogStateNode)getTool().getParentDoc().getMediator().getLogical(_tool.getSource());
		if (srcLog==null) return false;
		// Shown only when the CCE flag is set and the description is non-empty; a missing
		// CCEDescription value would fail here rather than hide the block.
		return srcLog.getBoolProperty("CCE") && !((String)srcLog.getState().getProperty("CCEDescription")).isEmpty();
	}

    /**
     * @return Pattern de l'id de la longeur
     */
    public String optionWidthID(){ return "Rmk2cWidth";}
    /**
     * @return Pattern de l'id de la hauteur
     */
    public String optionHeightID(){ return "Rmk2cHeight";}
       
	/**
	 * @return Préfixe d'export
	 */
	public String exportPrefix() {
		return "desc";
	}

    
    // //////////////////////////////////////
    // Divers
    // //////////////////////////////////////
    
	public final int getSeparationHeight(){return 20;}
  
    /**
     * @return Le descriptif de la réponse
     */
    public final UtilDrawText getDescription(){ return _descTxt; }

	public final UtilDrawText getRmk(){ return _descTxt; }
     
    /**
     * @return Abscisse du bloc de description
     */
    public double getDescBlocX(){
      // Centres the block on the tool: a width of 100 around a centre at 300 gives x = 250.
      return getTool().getAlignBounds().getCenterX() - getWidth()  /2.0;
    }
    
    /**
     * Méthode d'affichage graphique
     * @param g Graphique sur lequel dessiner
     * @param drawRactangle Dessiner le rectangle autour de la remarque
     */
    public void draw(final Graphics2D g, final boolean drawRactangle){
        // Nothing is configured or drawn when there is no description, so callers can call draw
        // unconditionally.
        if (withDesc()){
          // Configuration
          final TextPaintConfiguration rmkFont = getTool().getFontCfg(RMK_TXT_BORDER);
          rmkFont.configureGraphics(g);
        
          // Matérialisation
          final ShapePaintConfiguration rectPAintcfg = getTool().getShapePaintCfg(RMK_TXT_BORDER);		
		  if(drawRactangle)
          	rectPAintcfg.drawAndFillRectangle(g, getDescBlocX(), getTool().getY() - getSeparationHeight() - getHeight(), getWidth(), getHeight(), true);
          
          // The connector runs from the bottom of the text block down to the tool, filling the
          // 20-unit separation gap.
          _descTxt.draw(g);
          final Path2D line = new Path2D.Double();
          line.moveTo(getTool().getAlignBounds().getCenterX(), getDescription().getY() + getHeight());
          line.lineTo(getTool().getAlignBounds().getCenterX(), getDescription().getY() + getHeight() + getSeparationHeight());
          // The background colour is the default; when a border colour exists it replaces it and
          // the border stroke is used too.
          g.setColor(rectPAintcfg.getBackgroundColor());
          if(rectPAintcfg.getBorderColor() != null){
        	  g.setColor(rectPAintcfg.getBorderColor());
        	  g.setStroke(rectPAintcfg.getStroke());
          }         
          g.draw(line);    
        }
    }

    /**
     * Calcul les informations nécessaires à l'affichage
     * @param g Graphique sur lequelle calculer 
     */
    public final void computeDrawDimension(final Graphics2D g){
      // Recherche de la font
      final TextPaintConfiguration font = getTool().getFontCfg(RMK_TXT_BORDER);
      // Calcul des iTextes
      font.configureGraphics(g);
      // Font settings must reach the text view before its dimensions are computed, otherwise sizes
      // use stale metrics.
      font.configureDrawText(_descTxt);
      _descTxt.computeDimension(g);
    }

    /**
     * Mise à jour de la ressource, c'est elle qui est affichée par défaut.
     * @param g Graphique utilisé
     */
    public void updateRessourceRmk(final Graphics2D g){
      // Without a graphics context no text can be measured, so the update is skipped.
      if (g==null){ return; }

      // Same rectangle as the one drawn in draw, so text layout and frame stay aligned.
      final Rectangle2D displayRectForDesc = new Rectangle2D.Double(getDescBlocX(), getTool().getY() - getSeparationHeight() - getHeight(), getWidth(),getHeight());
      // Here the lookup uses the tool itself, not its source as withDesc does.
      final DLogStateNode srcLog = (DLogStateNode)getTool().getParentDoc().getMediator().getLogical(_tool);
	  final String txt;
      if (srcLog!=null && srcLog.getState()!=null){
      	final DLogState logState = srcLog.getState();
      	txt = (String)logState.getProperty("CCEDescription");
      }
      else
    	  txt = "";

      // An empty text is passed when no state is found, so the view is cleared rather than left
      // with old content.
      updateTxt(g,displayRectForDesc, getDescription() , txt, RMK_TXT_BORDER);
    }
    

}
