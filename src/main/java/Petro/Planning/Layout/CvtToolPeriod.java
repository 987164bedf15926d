/*
 * Draws one planning period as a shape on its timeline row and answers hit tests and overlap tests
 * for it. computeShape turns the period's start and length into an x position and width through
 * the graph manager, takes y and height from the row, and picks a rounded or plain rectangle from
 * the period's shape configuration. It also builds a wider selection rectangle that is used for
 * hit testing. paint fills and outlines the shape, adds a diagonal for operational-time periods
 * and a red border when selected, and restores the Graphics2D colour and stroke afterwards.
 * computeShape must run before paint or collide, because both read _shape directly.
 */
package Petro.Planning.Layout;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPlanningFilter;
import Petro.Planning.Impl.PM.OPeriodMaintenance;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

/**
 * Représentation graphique d'une période
 */
public class CvtToolPeriod {

    /**
     * Gestionnaire graphique du planning
     */
    private final CvtPlanningGraphics _graphManager;
    /**
     * Outil parent (ensemble de périodes)
     */
    private final CvtToolPeriodSet _parentTool;
    /**
     * période représentée
     */
    private final CvtPeriod _period;

    /**
     * Level 2 selection only changes the drawing when this flag is also set: the fill becomes
     * darker.
     */
    private boolean _isSelected = false;
    // selection niveau 2 : fond assombri si la periode est aussi selectionnee
    private boolean _isSelectedLvl2 = false;
    
    /**
     * Set by applyFilter; hidden periods are neither painted nor hit by contains.
     */
    private boolean _isVisible = true;

    /**
     * Null until computeShape runs; the selection shape is rebuilt from it each time.
     */
    private RectangularShape _shape = null;
    private ShapePaintConfiguration _conf = null;
    private RectangularShape _shapeForSelection = null;

    /**
     * A translucent dark grey with alpha 90 out of 255, used when the period has no shape
     * configuration.
     */
    private static final Color PERIOD_COLOR = new Color(64, 64, 64, 90);
    private static final Color SELECTED_PERIOD_BOUNDS_COLOR = Color.RED;
   
    /**
     * Creates a new instance of CvtToolPeriod
     */
    public CvtToolPeriod(CvtPlanningGraphics graphManager, CvtToolPeriodSet parentTool, CvtPeriod period) {
        this._graphManager = graphManager;
        this._parentTool = parentTool;
        this._period = period;
    }

    /**
     * detect les intersections entre periodes
     */
    public boolean collide(CvtToolPeriod p) {
        // The other period counts only by its bounding rectangle, while this shape is tested with
        // its own geometry, so rounded corners can matter on this side.
        return this._shape.intersects(p._shape.getX(), p._shape.getY(),
                p._shape.getWidth(), p._shape.getHeight());
    }
    
    public RectangularShape getShape() {
    	return _shape;
    }

    /**
     * calcule les coordonnes dans la vue correspondantes à la periode
     */
    protected void computeShape(java.awt.geom.Rectangle2D lineShapeBounds) {
        // The helper from the periods provider is used to evaluate both the start time and the
        // length of the period.
        final EvaluateHelper helper = this._parentTool.getPeriodsProvider().getEvaluateHelper();

        final double t0 = this._period.getT0(helper);
        final double x = this._graphManager.getXForTime(t0);
        final double w = this._graphManager.getWidthForPeriod(t0, this._period.getLength(helper));

        computeShape(x, lineShapeBounds.getY(), w, lineShapeBounds.getHeight());
    }

    protected void computeShape(final double x, final double y, final double w, final double h) {
        this._shape = null;
        this._shapeForSelection = null;
        
        _conf = _period.getShapeConfiguration(_parentTool.getPeriodsProvider().getDoc().getDocOptions());
        if (_conf != null && _conf.getRoundedRect()) {
        	// Corner arcs are one fifth of the width; for example, w = 50 gives 10-pixel arcs.
        	this._shape = new RoundRectangle2D.Double(x, y, w, h, w/5, w/5);
        } else {
        	this._shape = new Rectangle2D.Double(x, y, w, h);
        }
        
        // The selection area extends 5 pixels on each side; a shape at x = 100 with w = 20 is
        // selectable from 95 to 125.
        computeShapeForSelection(5, 5);
    }

    protected void computeShapeForSelection(double dxLeft, double dxRight) {
    	this._shapeForSelection = new Rectangle2D.Double(_shape.getMinX() - dxLeft, 
    			_shape.getY(), 
    			_shape.getWidth() + dxLeft + dxRight, 
    			_shape.getHeight());
    }

    /**
     * dessine la periode si elle est visible et dans la zone de dessin
     */
    public void paint(Graphics2D g) {

        // A period that belongs to no period set is not drawn.
        if ((getPeriod() == null) || (getPeriod().getPeriodSets() == null)
                || (getPeriod().getPeriodSets().isEmpty())) {
            return;
        }

        if (!this._isVisible) {
            return;
        }
        
        Rectangle drawHere = g.getClipBounds();
        // Only a horizontal overlap with the clip is tested; with a clip from 0 to 200, a shape
        // starting at 250 is skipped.
        if (drawHere.getMaxX() < this._shape.getMinX()) {
            return;
        }
        if (drawHere.getMinX() > this._shape.getMaxX()) {
            return;
        }

        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();

        try {
        	if (_conf != null) {
        		if (_conf.getBackgroundColor() != null) {
        			// The fill is darkened twice only when the period is selected at both levels.
        			if (_isSelected && _isSelectedLvl2) {
        				g.setColor(_conf.getBackgroundColor().darker().darker());
        			} else {
        				g.setColor(_conf.getBackgroundColor());        				
        			}
        			g.fill(this._shape);
        		}
        		if (_conf.getBorderColor() != null) {
        			g.setColor(_conf.getBorderColor());
        			g.setStroke(_conf.getStroke());
        			g.draw(this._shape);
        		}
        	} else {
        		g.setColor(PERIOD_COLOR);
        		g.fill(this._shape);

        		// the period bounds
        		g.setColor(Color.BLACK);
        		g.draw(this._shape);
        	}

        	// diagonale pour le temps opérationnel
        	if (_period.isOperationalTime()) {

        		if (_conf != null) {
        			// The diagonal uses the border colour when a configuration exists, otherwise
        			// black.
        			g.setColor(_conf.getBorderColor());
        		} else {
        			g.setColor(Color.BLACK);        			
        		}

        		Line2D l = new Line2D.Double(this._shape.getMinX(), this._shape.getMinY(),
        				this._shape.getMaxX(), this._shape.getMaxY());
        		g.draw(l);
        	}

        	// selected bounds
        	if (_isSelected) {
        		// The 2-pixel red selection border is drawn last, on top of the fill, the border
        		// and the diagonal.
        		g.setStroke(StrokeUtils.BASIC_STROKE_2);
        		g.setColor(SELECTED_PERIOD_BOUNDS_COLOR);
        		g.draw(this._shape);
        	}
        } finally {
        	g.setColor(oldColor);
        	g.setStroke(oldStroke);
        }

    }

    /**
     * to get if the location is contain within this shape
     */
    public boolean contains(double x, double y) {
        boolean ret = false;
        if (this._shape != null && _isVisible) {
            // Hits are tested against the widened selection rectangle, so points up to 5 pixels
            // beyond either end still count.
            ret = this._shapeForSelection.contains(x, y);
        }
        return ret;
    }

    /**
     * @return la periode
     */
    public CvtPeriod getPeriod() {
        return this._period;
    }

    /**
     * set the element in selected state ...
     */
    public void setSelected(boolean isSelected) {
        this._isSelected = isSelected;
        // Deselecting also clears level 2, but selecting does not set it.
        if (!isSelected) {
        	// si unselect deselect le level 2
        	setSelectedLvl2(false);
        }
    }

    public boolean isSelected() {
        return this._isSelected;
    }

    public void setSelectedLvl2(boolean isSelected) {
        this._isSelectedLvl2 = isSelected;
    }

    public boolean isSelectedLvl2() {
        return this._isSelectedLvl2;
    }
    
    /**
     * return the tooltip text of this element ...
     */
    public String getToolTipText(Document doc) {
        // Maintenance periods give document-based info as their tooltip; any other period uses its
        // toString.
        if(_period instanceof OPeriodMaintenance) {
            return ((OPeriodMaintenance)_period).getInfo(doc);
        } else {
            return _period.toString();   
        }
    }

    /**
     * return the name of this element ...
     */
    @Override
    public String toString() {
        return this._period.toString();
    }

    /**
     * @return the parentTool
     */
    public CvtToolPeriodSet getParentTool() {
        return this._parentTool;
    }

	/** 
	 * @return the isVisible
	 */
	public boolean isVisible() {
		return _isVisible;
	}

	/** 
	 * @param isVisible the isVisible to set
	 */
	public void setVisible(boolean isVisible) {
		this._isVisible = isVisible;
	}

	/**
	 * Masque la periode si elle est filtree, l'affiche sinon.
	 */
	public void applyFilter(final CvtPlanningFilter filter) {
		// Visibility is reset on every call, so a period that was hidden becomes visible again
		// once the filter no longer matches it.
		if (filter.isFiltered(getPeriod())) {
			setVisible(false);
		} else {
			setVisible(true);
		}
		
	}
}
