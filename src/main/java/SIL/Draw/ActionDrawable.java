package SIL.Draw;

import Cvt.Document;
import Cvt.Res.ResCvt;

import SIL.Doc.SBDDVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A small button drawn on a variable of the drawing of a SIF (add a son, edit, contextual menu).
 * The drawer of the variable places it, paints it and gives it the clicks in its area. It is
 * highlighted while the mouse is over it.
 */
public abstract class ActionDrawable {

    /** Default size of the button. */
    public static final double DEFAULT_SIZE = 14.0;

    private final String _key;
    private final String _tipKey;

    protected double _x;
    protected double _y;
    /**
     * Default size 14 x 14, in the coordinates of the drawing.
     */
    protected double _w = DEFAULT_SIZE;
    protected double _h = DEFAULT_SIZE;

    /** Look of the button: 0 inactive (grey), 1 active. */
    private int _conf = 1;

    /**
     * @param key the key of the action in its drawer
     * @param tipKey the resource of its tooltip (null: none)
     */
    public ActionDrawable(String key, String tipKey) {
        _key = key;
        _tipKey = tipKey;
    }

    /** @return the key of the action in its drawer */
    public String getKey() {
        return _key;
    }

    /** @return the tooltip of the action (null: none) */
    public String getToolTip() {
        return (_tipKey == null) ? null : ResCvt.getString(_tipKey);
    }

    public void setX(double x) {
        _x = x;
    }

    public void setY(double y) {
        _y = y;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getW() {
        return _w;
    }

    public double getH() {
        return _h;
    }

    /** @return the look of the button: 0 inactive (grey), 1 active */
    public int getConf() {
        return _conf;
    }

    /** @param conf the look of the button: 0 inactive (grey), 1 active */
    public void setConf(int conf) {
        _conf = conf;
    }

    /**
     * @param x abscissa (coordinates of the drawing)
     * @param y ordinate
     * @return true when the point is on the button
     */
    public boolean contains(double x, double y) {
        // A button of size 0 never takes the mouse. The left and top edges are inside, the right
        // and bottom ones outside: a button at (10, 10) of size 14 holds x = 10 but not x = 24.
        return _w > 0 && _h > 0 && new Rectangle2D.Double(_x, _y, _w, _h).contains(x, y);
    }

    /**
     * @param comp the component drawn in
     * @param g2 the graphics (its transform gives the coordinates of the drawing)
     * @return true when the mouse is over the button
     */
    protected boolean mouseover(Component comp, Graphics2D g2) {
        // A hidden component, or a mouse outside it (null position), means not over.
        if (comp == null || !comp.isShowing()) {
            return false;
        }
        Point mouse = comp.getMousePosition();
        if (mouse == null) {
            return false;
        }
        try {
            // the transform of the graphics includes the scale of the screen: it is taken back
            // to get the coordinates of the component
            AffineTransform toDevice = g2.getTransform();
            // With no device configuration, the screen is taken with no scale.
            AffineTransform screen = (g2.getDeviceConfiguration() == null) ? new AffineTransform()
                    : g2.getDeviceConfiguration().getDefaultTransform();
            // toComponent is the inverse of the screen transform times the one of the graphics,
            // that is the zoom of the drawing alone. E.g. a screen scale of 2 and a zoom of 1.5
            // give a graphics scale of 3; toComponent scales by 1.5, and the mouse at (30, 30) is
            // at (20, 20) in the drawing.
            AffineTransform toComponent = new AffineTransform(screen);
            toComponent.invert();
            toComponent.concatenate(toDevice);
            Point2D inDrawing = toComponent.inverseTransform(new Point2D.Double(mouse.getX(), mouse.getY()), null);
            return contains(inDrawing.getX(), inDrawing.getY());
        } catch (NoninvertibleTransformException e) {
            // A transform that cannot be inverted, such as a zoom of 0, means not over.
            return false;
        }
    }

    /**
     * Paints the background of the button, darker when the mouse is over it.
     *
     * @param comp the component drawn in
     * @param g2 the graphics
     * @param mouseover true when the mouse is over the button
     */
    protected void paintBackground(Component comp, Graphics2D g2, boolean mouseover) {
        // Rounded corners with arcs of 4.
        RoundRectangle2D shape = new RoundRectangle2D.Double(_x, _y, _w, _h, 4, 4);
        g2.setPaint(mouseover ? new Color(220, 230, 240) : Color.WHITE);
        g2.fill(shape);
        g2.setPaint(mouseover ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        g2.draw(shape);
    }

    /**
     * Paints the button.
     *
     * @param comp the component drawn in
     * @param g2 the graphics
     */
    public abstract void paint(Component comp, Graphics2D g2);

    /**
     * Runs the action.
     *
     * @param doc the document
     * @param event the click
     * @param varSelection the variable of the drawer of the button
     */
    public abstract void actionPerformed(Document doc, MouseEvent event, SBDDVariable varSelection);
}
