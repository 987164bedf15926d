/*
 * Draws an SSIF variable as three parts laid out left to right: a sensors part, a solver box and
 * an actuators part. Two bold lines join the parts, and an EDIT action sits at the lower right.
 * setBDDVAriable rebuilds the child drawers through updateStructure, updateRessources then
 * positions and sizes them and sets this drawer's width, and draw paints them. Hit tests and
 * lookups try the children in sensors, actuators, solver order before falling back to this drawer.
 */
package SIL.Draw;

import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;

import Util.Graphics.CvtGraphicsState;
import Util.Graphics.FontManager;
import Util.Graphics.ProxyPrintGraphics2D;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SIFDrawer2010 extends DefaultBDDVariableDrawer {

   /**
    * Part widths are in pixels. The actuators part overlaps the solver by 20, so the total width
    * is 200 + actuators width + 60 - 20, which is 500 at the minimum of 260.
    */
   private static final int SENSORS_PART_WIDTH = 200;
   public static final int SOLVER_PART_WIDTH = 60;
   private static final int ACTUATORS_PART_WIDTH = 260;
   private static final int IMG_HEIGHT = 250;

    private static final int SOLVER_FONT_SIZE = 13;
    private SSIF _sifToDraw;

    /**
     * Only the height is fixed here; the width is set in updateRessources. draw and
     * updateRessources fetch the EDIT action registered here by its key.
     */
    public SIFDrawer2010(int nbSensorChanelToDraw,int nbActuChanelToDraw) {
        setHeight(IMG_HEIGHT);

        _sensorsDrawer = new SensorsPartDrawer(nbSensorChanelToDraw);
        _actusDrawer = new ActuatorsPartDrawer(nbActuChanelToDraw);
        _solverDrawer = new SolverDrawer(SOLVER_FONT_SIZE);
        addAction(new EditActionDrawable());
    }

    @Override
    public void setBDDVAriable(SBDDVariable sif) {
        // The structure is rebuilt only when a different variable arrives, and setting the same
        // one keeps the children. A variable that is not an SSIF makes the cast throw.
        if(_sifToDraw != sif) {
            _sifToDraw = (SSIF) sif;
            updateStructure();

        }
    }

    public SSIF getSIF() {
        return _sifToDraw;
    }


    long _counter = 0;

    public void setCount(long counter) {
       this._counter = counter;
    }


    SensorsPartDrawer _sensorsDrawer;
    ActuatorsPartDrawer _actusDrawer;
    SolverDrawer _solverDrawer;

    @Override
    public void draw(Component comp, Graphics2D g) {
    // Nothing is drawn without a variable. The graphics state is saved and restored so that
    // changes made by the children do not leak to the caller.
    if (_sifToDraw == null) {
          return;
       }

      CvtGraphicsState state = CvtGraphicsState.saveState(g);
      

      _solverDrawer.draw(comp,g);
        // Each link runs from a part's config centre to the solver's left or right edge at its
        // vertical centre. The links are drawn after the solver box and before the two parts.
        drawBoldLine(g, new Line2D.Double(_sensorsDrawer.getConfigCenter(), new Point2D.Double(_solverDrawer.getX(), _solverDrawer.getCenterY())));
        drawBoldLine(g, new Line2D.Double(_actusDrawer.getConfigCenter(), new Point2D.Double(_solverDrawer.getMaxX(), _solverDrawer.getCenterY())));
      _sensorsDrawer.draw(comp,g);
      _actusDrawer.draw(comp,g);

      getAction("EDIT").paint(comp,g);

         CvtGraphicsState.restoreState(g, state);

    }

    @Override
    public void updateStructure() {
      if (_sifToDraw != null) {
      // The sensors and actuators drawers get their matching parts, which may be null. The solver
      // drawer is cleared first and then gets only the first son of the first channel of the
      // solvers part, so an empty channel leaves it with no variable.
      _sensorsDrawer.setBDDVAriable(_sifToDraw.getPart(SPart.PartID.SENSORS));
      _actusDrawer.setBDDVAriable(_sifToDraw.getPart(SPart.PartID.ACTUATORS));
            _solverDrawer.setBDDVAriable(null);
         SPart partSolver=_sifToDraw.getPart(SPart.PartID.SOLVERS);
         if (partSolver!=null) {
            SChanel solverPartchanel= (SChanel) partSolver.getTrueSonAt(0);
            if (solverPartchanel.getTrueSonsCount() > 0) {
                _solverDrawer.setBDDVAriable(solverPartchanel.getTrueSonAt(0));
            }
         }
      } else {
      _sensorsDrawer.setBDDVAriable(null);
      _actusDrawer.setBDDVAriable(null);
            _solverDrawer.setBDDVAriable(null);
      }
      // In both branches the children rebuild their own structure after their variables are set.
      _sensorsDrawer.updateStructure();
      _actusDrawer.updateStructure();
        _solverDrawer.updateStructure();
   }

    @Override
    public void updateRessources(Graphics2D g) {
      if (_sifToDraw == null || g==null) {
            return;
        }

      // The parts start 5 below the top. The solver sits 14 lower on screen, but level with the
      // parts when g is a ProxyPrintGraphics2D.
      final double yActuSensor=getY() + 5;

        final double ySolver;
        if (g instanceof ProxyPrintGraphics2D) {
            ySolver = getY() + 5;
        } else {
            ySolver = getY() + 5 + 14;
        }
        

      Font originalFont=g.getFont();

      _sensorsDrawer.setX(getX());
      _sensorsDrawer.setY(yActuSensor);
        _sensorsDrawer.setWidth(SENSORS_PART_WIDTH);
        _sensorsDrawer.setHeight(IMG_HEIGHT);
      _sensorsDrawer.updateRessources(g);

      // The solver starts at the sensors' right edge, so the sensors are laid out first. Its bold
      // font is set before its resources are computed, and the original font is restored
      // afterwards.
      _solverDrawer.setX(_sensorsDrawer.getMaxX());
      _solverDrawer.setY(ySolver);
        _solverDrawer.setWidth(SOLVER_PART_WIDTH);
        _solverDrawer.setHeight(35);
      g.setFont(FontManager.addFont(SOLVER_FONT_SIZE, Font.BOLD));
      _solverDrawer.updateRessources(g);

        // The actuators part grows past 260 when its drawer needs more room; a minimum of 310
        // gives a total of 200 + 310 + 60 - 20 = 550.
        double actuatorsPartWidth = Math.max(ACTUATORS_PART_WIDTH, _actusDrawer.getMinimumWidth());

        // The actuators part starts 20 left of the solver's right edge, overlapping it, and the
        // width formula below subtracts the same 20.
        _actusDrawer.setX(_solverDrawer.getMaxX() - 20);
        _actusDrawer.setY(yActuSensor);
        _actusDrawer.setWidth(actuatorsPartWidth);
        _actusDrawer.setHeight(IMG_HEIGHT);
        _actusDrawer.updateRessources(g);

        setWidth(SENSORS_PART_WIDTH + actuatorsPartWidth + SOLVER_PART_WIDTH - 20);

        // EDIT goes 24 left of the right edge, on the bottom line; getMaxX uses the width just
        // set.
        getAction("EDIT").setX(getMaxX() - 14 - 10);
        getAction("EDIT").setY(getMaxY());

      g.setFont(originalFont);

      // Called last so that _bounds picks up the new width.
      super.updateRessources(g);
    }

    @Override
    public SBDDVariable getSBDDVariable() {
        return _sifToDraw;
    }

    @Override
    public boolean contains(SBDDVariable var) {
      // La recherche fonctionne en profondeur
        if (_sensorsDrawer.contains(var)) {
            return true;
        }
        if (_actusDrawer.contains(var)) {
            return true;
        }
        if (_solverDrawer.contains(var)) {
            return true;
        }

        return false;
    }

    @Override
    public BDDVariableDrawer getDrawer(SBDDVariable var) {
       if (_sifToDraw == var) {
          return this;
       }
      //La recherche est en profondeur d'abord
      BDDVariableDrawer drawer=_sensorsDrawer.getDrawer(var);
        if (drawer != null) {
            return drawer;
        }
      drawer=_actusDrawer.getDrawer(var);
        if (drawer != null) {
            return drawer;
        }
        drawer = _solverDrawer.getDrawer(var);
        if (drawer != null) {
            return drawer;
        }
        return null;
    }

    @Override
    public BDDVariableDrawer getDrawer(double x, double y,boolean alloweDesabled) {
      //La recherche est en profondeur d'abord
      BDDVariableDrawer drawer=_sensorsDrawer.getDrawer(x, y,alloweDesabled);
        if (drawer != null) {
            return drawer;
        }
      drawer=_actusDrawer.getDrawer(x, y,alloweDesabled);
        if (drawer != null) {
            return drawer;
        }
        drawer = _solverDrawer.getDrawer(x, y,alloweDesabled);
        if (drawer != null) {
            return drawer;
        }
        if (containsAction(x, y)) {
            return this;
        }
        if (contains(x, y)) {
            return this;
        }
        return null;
    }

    @Override
    public BDDVariableDrawer getSelection(double x, double y) {
        //La recherche est en profondeur d'abord
        BDDVariableDrawer drawer = _sensorsDrawer.getSelection(x, y);
        if (drawer != null) {
            return drawer;
        }
        drawer = _actusDrawer.getSelection(x, y);
        if (drawer != null) {
            return drawer;
        }
        drawer = _solverDrawer.getSelection(x, y);
        if (drawer != null) {
            return drawer;
        }
        if (containsAction(x, y)) {
            return this;
        }
        if (contains(x, y)) {
            return this;
        }
        return null;
    }

   @Override
   public Collection<BDDVariableDrawer> getChildren() {
      // Each call builds a new list in a fixed order, which getToolTip and onMouseMove walk.
      List<BDDVariableDrawer> lst=new ArrayList<BDDVariableDrawer>();
      lst.add(_sensorsDrawer);
      lst.add(_actusDrawer);
      lst.add(_solverDrawer);
      return lst;
   }


   @Override
   protected String getToolTipSBDDVariable(SBDDVariable logSelected) {
      // Returning null means a selected SIF shows no tip, and because the base returns this value
      // directly, its children are not asked either.
      return null;
   }
}
