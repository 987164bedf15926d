package SIL.Draw;

import Bool.ViewOneLogSelection;

import Cvt.Document;

import SIL.Doc.SBDDVariable;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * Draws a variable of the architecture of a SIF (the SIF, a part, a chanel, a group, a component)
 * in the drawing of the SIF, with the drawers of the variables under it. The parent gives its
 * place and size, then asks it to compute its resources ({@link #updateRessources(Graphics2D)}) before it
 * draws. It finds the variable at a point, runs the actions drawn on it and gives its tooltips.
 */
public interface BDDVariableDrawer {

    /** @param x the left of the drawing */
    void setX(double x);

    /** @param y the top of the drawing */
    void setY(double y);

    /** @return the left of the drawing */
    double getX();

    /** @return the top of the drawing */
    double getY();

    /** @return the width of the drawing */
    double getWidth();

    /** @param width the width of the drawing */
    void setWidth(double width);

    /** @return the height of the drawing */
    double getHeight();

    /** @param height the height of the drawing */
    void setHeight(double height);

    /** @return the bounds computed by the last {@link #updateRessources(Graphics2D)} */
    Rectangle2D getBounds();

    /**
     * Computes the sizes and the places of the texts and of the drawers under this one.
     *
     * @param g the graphics (for the sizes of the texts)
     */
    void updateRessources(Graphics2D g);

    /**
     * Draws the variable and the variables under it.
     *
     * @param comp the component drawn in
     * @param g the graphics
     */
    void draw(Component comp, Graphics2D g);

    /** @param var the variable drawn (null: none) */
    void setBDDVAriable(SBDDVariable var);

    /** @return the variable drawn (null: none) */
    SBDDVariable getSBDDVariable();

    /** Builds again the drawers under this one after a change of the architecture. */
    void updateStructure();

    /**
     * @param x abscissa
     * @param y ordinate
     * @return true when the point is in the drawing
     */
    boolean contains(double x, double y);

    /**
     * @param var a variable
     * @return true when the variable is drawn by this drawer or by one under it
     */
    boolean contains(SBDDVariable var);

    /**
     * @param var a variable
     * @return the drawer of the variable (this one or one under it), null when it is not drawn
     */
    BDDVariableDrawer getDrawer(SBDDVariable var);

    /**
     * @param x abscissa
     * @param y ordinate
     * @param alloweDesabled true to find a disabled drawer too
     * @return the deepest drawer at the point that accepts actions, null when none
     */
    BDDVariableDrawer getDrawer(double x, double y, boolean alloweDesabled);

    /**
     * @param x abscissa
     * @param y ordinate
     * @return the drawer of the variable selected by a click at the point, null when none
     */
    BDDVariableDrawer getSelection(double x, double y);

    /** @return the drawers under this one */
    Collection<? extends BDDVariableDrawer> getChildren();

    /** @param ghost true to draw the variable as a ghost (a variable taken from a reference) */
    void setGhost(boolean ghost);

    /** @param selected true to draw the variable as selected */
    void setSelected(boolean selected);

    /**
     * @param enable false to draw the variable as disabled
     * @param force true to change the state even when the drawer is disabled
     */
    void setEnable(boolean enable, boolean force);

    /** @return true when the drawer is enabled */
    boolean isEnable();

    /**
     * Runs the action drawn at the point of the click (or the contextual menu).
     *
     * @param doc the document
     * @param event the click
     */
    void actionPerformed(Document doc, MouseEvent event);

    /**
     * @param logSelected the variable selected
     * @param event the position of the mouse
     * @return the tooltip at the position, null when none
     */
    String getToolTip(SBDDVariable logSelected, MouseEvent event);

    /**
     * Asks the view to repaint the actions under the mouse.
     *
     * @param view the view
     * @param doc the document
     * @param event the position of the mouse
     */
    void onMouseMove(ViewOneLogSelection view, Document doc, MouseEvent event);
}
