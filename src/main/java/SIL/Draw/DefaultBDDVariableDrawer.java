/*
 * Base class for drawers of one SBDDVariable. It holds the drawer's box, its ghost, selected and
 * enabled flags, and a keyed set of clickable ActionDrawable areas. updateRessources copies the
 * box into the bounds rectangle that contains(x,y) tests, so subclasses call it after setting
 * geometry. The drawing helpers pick a line style from the flags, draw one shape and restore the
 * caller's stroke and colour. Clicks, tooltips and mouse moves go first to the action areas;
 * tooltips and moves then pass down through getChildren.
 */
package SIL.Draw;

import Bool.BooleanReferenceUtils;
import Bool.ViewOneLogSelection;
import Bool.WithBooleanReference;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.LinePaintConfiguration;

import SIL.Doc.SBDDVariable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Dessine un object SBDDVariable
 *
 */
public abstract class DefaultBDDVariableDrawer implements BDDVariableDrawer {

    // Parametres geometriques
    private double _x;
    private double _y;
    private double _width;
    private double _height;

    // Parametre d'affichage
    private boolean _ghost = false;
    /**
     * _ghost makes the helpers draw dashed lines, _selected turns screen lines red, and _enabled
     * starts true and, once false, returns to true only through a forced setEnable.
     */
    private boolean _selected = false;
    private boolean _enabled = true;

    @Override
    public void setX(double x) {
        this._x = x;
    }

    @Override
    public void setY(double y) {
        this._y = y;
    }

    @Override
    public double getX() {
        return _x;
    }

    @Override
    public double getY() {
        return _y;
    }

    @Override
    public double getWidth() {
        return _width;
    }

    @Override
    public void setWidth(double _width) {
        this._width = _width;
    }

    @Override
    public double getHeight() {
        return _height;
    }

    @Override
    public void setHeight(double _height) {
        this._height = _height;
    }

    /**
     * The centre comes from the stored fields, not from _bounds, so it reflects the setters at
     * once; for example x 10 and width 60 give 40.
     */
    public double getCenterX() {
        return _x + (_width / 2);
    }

    public double getCenterY() {
        return _y + (_height / 2);
    }

    public double getMaxX() {
       return _x + _width;
    }

    public double getMaxY() {
       return _y + _height;
    }

    /**
     * Refreshed only by updateRessources, so getBounds and contains(x,y) see the box as of that
     * call, not the latest setX or setWidth.
     */
    Rectangle2D _bounds = new Rectangle2D.Double();
    @Override
    public Rectangle2D getBounds() {
       return _bounds;
    }

    @Override
    public void updateRessources(Graphics2D g) {
       _bounds.setRect(_x, _y, _width, _height);
    }

    @Override
    public boolean contains(double x, double y) {
       return _bounds.contains(x, y);
    }

    @Override
    public abstract boolean contains(SBDDVariable var);


    /**
     * The style order is ghost, then disabled, then normal, at width 1.5 to match the wide dash.
     * Stroke and colour are saved first and restored after drawing, so the caller's Graphics2D is
     * left unchanged.
     */
    protected void drawBoldRect(Graphics2D g, Rectangle2D rect) {
        Stroke save = g.getStroke();
        Color colorSave = g.getColor();
        if (_ghost) {
            configureDashLine(g, true);
        } else if (!_enabled) {
            configureDesableLine(g, 1.5f);
        } else {
            configureContinuousLine(g, 1.5f);
        }

        g.draw(rect);
        g.setStroke(save);
        g.setColor(colorSave);
   }


   /**
    * Same order and save/restore as drawBoldRect, with width 1 and the thin dash.
    */
   protected void drawThinRect(Graphics2D g, Rectangle2D rect) {

      Stroke save = g.getStroke();
     Color colorSave = g.getColor();

      if (_ghost) {
         configureDashLine(g, false);
      } else if (!_enabled) {
         configureDesableLine(g,1f);
      } else {
         configureContinuousLine(g, 1f);
      }

      g.draw(rect);

      g.setStroke(save);
     g.setColor(colorSave);
   }


    /**
     * Treats the target as neither ghost nor disabled, so only this drawer's flags choose the
     * style.
     */
    protected void drawBoldLine(Graphics2D g, Line2D line) {
        drawBoldLine(g, line, false, true);
    }


   /**
    * Styles a link from the flags of both ends. If either end is a ghost the line is dashed, and
    * it is also drawn in the disabled colour when either end is disabled. Otherwise it is solid
    * only when both ends are enabled, and in the disabled style if either is not. For example, a
    * ghost here and a disabled target give the dashed disabled style.
    */
   protected void drawBoldLine(Graphics2D g, Line2D line, boolean targetGhost,boolean targetEnabled) {
          Color colorSave = g.getColor();
          Stroke save = g.getStroke();
          if ((_ghost || targetGhost) && (!_enabled || !targetEnabled)) {
             configureDashDesableLine(g, true, 1.5f);
          } else if (_ghost || targetGhost) {
             configureDashLine(g, true);
          } else if (_enabled && targetEnabled) {
             configureContinuousLine(g, 1.5f);
          } else {
             configureDesableLine(g, 1.5f);
          }
          g.draw(line);
          g.setStroke(save);
          g.setColor(colorSave);
   }

    /**
     * Same rules as drawThinRect, applied to a line.
     */
    protected void drawThinLine(Graphics2D g, Line2D line) {
        Color colorSave = g.getColor();
        Stroke save = g.getStroke();


        if (_ghost) {
            configureDashLine(g, false);
        } else if (!_enabled) {
            configureDesableLine(g, 1f);
        } else {
            configureContinuousLine(g, 1f);
        }

        g.draw(line);

        g.setStroke(save);
        g.setColor(colorSave);
    }

    protected void drawThinEllipse(Graphics2D g, Ellipse2D rect) {

        Stroke save = g.getStroke();
        Color colorSave = g.getColor();

        if (_ghost) {
            configureDashLine(g, false);
        } else if (!_enabled) {
            configureDesableLine(g, 1f);
        } else {
            configureContinuousLine(g, 1f);
        }

        g.draw(rect);

        g.setStroke(save);
        g.setColor(colorSave);
    }


    /**
     * Dashed whatever the ghost and enabled flags are, but the colour still follows the selection
     * and print rules of configureDashLine.
     */
    protected void drawDashedRectangle(Graphics2D g, Rectangle2D rect) {

        Stroke save = g.getStroke();
        Color colorSave = g.getColor();

        configureDashLine(g, false);

        g.draw(rect);

        g.setStroke(save);
        g.setColor(colorSave);
    }

    protected static final Color COL_DESABLE = Color.LIGHT_GRAY;
    /**
     * Both dashes use the same pattern of 2.5-unit dashes and gaps with a 1.6 phase; they differ
     * only in width, 1 and 1.5.
     */
    private static final BasicStroke THIN_DASH =
            new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{2.5f}, 1.6f);
    private static final BasicStroke WIDE_DASH =
            new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{2.5f}, 1.6f);

    protected void configureDashLine(Graphics2D g, boolean wide) {
        // On a PrintGraphics the colour is always black. On screen it is red when selected and
        // light grey otherwise, so a selected drawer being printed is black.
        boolean pg = printGraphics(g);
        g.setColor(!pg && isSelected() ? Color.RED : (!pg ? COL_DESABLE : Color.BLACK));
        g.setStroke(wide ? WIDE_DASH : THIN_DASH);
    }

    protected void configureContinuousLine(Graphics2D g, float width) {
        // Same selection rule, but an unselected line on screen is black rather than grey.
        g.setColor(!printGraphics(g) && isSelected() ? Color.RED : Color.BLACK);
        g.setStroke(LinePaintConfiguration.getBasicStroke(width));
    }

    protected void configureDesableLine(Graphics2D g, float width) {
       // Grey on screen and black in print; selection does not change the colour.
       g.setColor(!printGraphics(g)? COL_DESABLE : Color.BLACK);
       g.setStroke(LinePaintConfiguration.getBasicStroke(width));
    }

    protected void configureDashDesableLine(Graphics2D g, boolean wide, float width) {
       g.setColor(!printGraphics(g) ? COL_DESABLE : Color.BLACK);
       g.setStroke(wide ? WIDE_DASH : THIN_DASH);
    }

    @Override
    public void setGhost(boolean ghost) {
        this._ghost = ghost;
    }

    protected boolean isGhost() {
        return _ghost;
    }

    @Override
    public void setSelected(boolean selected) {
        this._selected = selected;
    }

    protected boolean isSelected() {
        return _selected;
    }

    @Override
    public void setEnable(boolean enable,boolean force) {
      // Without force, only an enabled drawer changes. setEnable(true,false) on a disabled drawer
      // does nothing, while setEnable(true,true) enables it again.
      if (force || _enabled) {
        this._enabled = enable;
      }
    }

    @Override
    public boolean isEnable() {
       return _enabled;
    }

   protected boolean printGraphics(Graphics2D g) {
      // Printing is detected from the Graphics2D type alone, and that is what switches every
      // configure method to black.
      return g instanceof PrintGraphics;
    }

    public boolean enableActions(boolean alloweDesabled) {
       // Ghost drawers never allow actions; disabled ones allow them only when alloweDesabled is
       // true.
       return !isGhost() && (alloweDesabled || isEnable());
    }

   /**
    * Tells whether the variable of the given drawer has a boolean reference.
    */
   protected boolean withRef(BDDVariableDrawer drawer) {
      SBDDVariable var = drawer.getSBDDVariable();
      // A null variable, or one that does not implement WithBooleanReference, counts as having no
      // reference.
      if (var != null && var instanceof WithBooleanReference) {
         return BooleanReferenceUtils.getBooleanReference((WithBooleanReference)var) != null;
      }
      return false;
   }

   // ACTIONS
   protected final Map<String,ActionDrawable> _actions = new HashMap<String,ActionDrawable>();

   /**
    * A click goes to the first action area that holds the point and stops there, and HashMap order
    * picks the winner where areas overlap. If no area is hit, the action keyed POPUP, when
    * registered, gets the click wherever it falls.
    */
   @Override
   public final void actionPerformed(Document doc,MouseEvent event){
      for (ActionDrawable a : _actions.values()) {
         if (a.contains(event.getX(),event.getY())) {
            a.actionPerformed(doc,event,getSBDDVariable());
            return;
         }
      }
       ActionDrawable ctxAction = getAction("POPUP");
       if (ctxAction != null) {

           ctxAction.actionPerformed(doc,event,getSBDDVariable());
       }
   }
   protected void addAction(ActionDrawable action) {
      // Actions are keyed by getKey, so a second action with the same key replaces the first.
      _actions.put(action.getKey(),action);
   }
   protected ActionDrawable getAction(String key) {
      return _actions.get(key);
   }

   public boolean containsAction(double x,double y){
      for (ActionDrawable a : _actions.values()) {
         if (a.contains(x, y)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Lookup order: first an action under the cursor. Next, this drawer's own tip when its variable
    * is the selected one; this is checked before the bounds test, so it applies anywhere. Last,
    * and only inside the bounds, the first child that returns a non-null tip.
    */
   @Override
   public final String getToolTip(SBDDVariable logSelected,MouseEvent event){
      for (ActionDrawable a : _actions.values()) {
         if (a.contains(event.getX(),event.getY())) {
            return a.getToolTip();
         }
      }
      if (getSBDDVariable() == logSelected) {
        return getToolTipSBDDVariable(logSelected);
      }

      if (!contains(event.getX(), event.getY())) {
         return null;
      }

      for (BDDVariableDrawer child : getChildren()) {
         String tip = child.getToolTip(logSelected,event);
         if (tip != null) {
            return tip;
         }
      }

      return null;
   }

      protected String getToolTipSBDDVariable(SBDDVariable logSelected) {
         // The selected variable must be a Logical, or the cast throws ClassCastException.
         return ((Logical)logSelected).getUserUnderstandableName();
      }

   /**
    * Registers a clip area around each action, padded by the 5-pixel margin, with the view, then
    * passes the event to every child drawer.
    */
   @Override
   public final void onMouseMove(ViewOneLogSelection view,Document doc,MouseEvent event){
      for (ActionDrawable a : _actions.values()) {
         int marge = 5;
         view.addClipArea((int)a.getX()-marge, (int)a.getY()-marge, (int)a.getW()+2*marge, (int)a.getY()+2*marge);
      }
      for (BDDVariableDrawer child : getChildren()) {
         child.onMouseMove(view,doc,event);
      }
   }


}
