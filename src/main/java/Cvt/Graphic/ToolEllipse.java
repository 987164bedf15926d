/*
 * Draws ellipses, or circles when constructed with circle true, and reuses the rectangle tool's
 * mouse and heat-point handling. While a new shape is drawn, onCreateDrag previews it from the
 * press point, and onCreateRelease normalises the bounds and calls create, which records a
 * CmdCreateShape for undo. Resizing works the same way: drawFMHPOld previews the drag and
 * modifyHeatPoint turns it into a CmdDrawModifyHeatPoint. In circle mode the vertical change
 * copies the horizontal one, and doDraw sets the height equal to the width before painting.
 */
package Cvt.Graphic;

import Cvt.Cmd.CmdCreateShape;
import Cvt.Cmd.CmdGraphEditShapeFull;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.Icon.ToolEllipseIcon;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Event.CvtEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

public class ToolEllipse extends ToolRectangle implements ToolShape {

    /**
     * When true, height follows width at creation, during resizing and at each paint, and the tool
     * is written to XML as "circle".
     */
    private boolean _circle;

    public static final String OPTION_KEY = "Circle";

    public ToolEllipse(boolean circle) {
        _circle = circle;
        initialize();
    }

    public String getOptionKey() {
        return OPTION_KEY;
    }

    public Object clone() {
        ToolEllipse clone = new ToolEllipse(_circle);
        clone.copy(this);
        return clone;
    }

    /**
     * Copies this tool's settings into a new instance on the document's current page, applies the
     * creation command and records it for undo.
     */
    public ToolGraph create(Document doc) {
        ToolEllipse create = new ToolEllipse(_circle);
        create.copy(this);

        create.m_ParentDoc = doc;
        create.m_ParentPage = doc.getCurrentPage();

        CmdCreateShape cmd = new CmdCreateShape(doc, create);
        cmd.firstdo();
        doc.addCommandUndo(cmd);

        return create;
    }

    /**
     * Edits the ellipse paint settings through a command that is applied immediately and recorded
     * for undo.
     */
    public void setProperties() {
        CmdGraphEditShapeFull cmd = new CmdGraphEditShapeFull(getParentDoc(),
                ShapePaintConfiguration.ShapeEnum.ELIPSE);
        cmd.firstdo();
        getParentDoc().addCommandUndo(cmd);

    }

    /**
     * ID 1 previews a move by dx, dy, and each of the four heat-point IDs previews a resize. For a
     * circle, circleY is dx. Example: with NODE_HEAT_POINT22 on a 40 by 40 circle and dx 10, the
     * preview is 50 by 50 whatever dy is.
     */
    protected void drawFMHPOld(int ID, double dx, double dy, Graphics2D g) {
        // a circle follows the horizontal delta only
        double circleY = _circle ? dx : dy;
        switch (ID) {
        case 1:
            g.setColor(Color.black);
            g.draw(new Ellipse2D.Double(_boundsSelect.getX() + dx,
                    _boundsSelect.getY() + dy, _boundsSelect.getWidth(),
                    _boundsSelect.getHeight()));
            break;
        case NODE_HEAT_POINT11:
            g.setColor(Color.black);
            g.draw(new Ellipse2D.Double(_boundsSelect.getX() + dx,
                    _boundsSelect.getY() + circleY, _boundsSelect.getWidth()
                            - dx, _boundsSelect.getHeight() - circleY));
            break;
        // For a circle the height shrinks by dx along with the width. Dragging this corner 10 to
        // the right turns 40 by 40 into 30 by 30, while an ellipse adds dy to its height instead.
        case NODE_HEAT_POINT12:
            g.setColor(Color.black);
            g.draw(new Ellipse2D.Double(_boundsSelect.getX() + dx,
                    _boundsSelect.getY(), _boundsSelect.getWidth() - dx,
                    _boundsSelect.getHeight() + (_circle ? -circleY : circleY)));
            break;
        // The right edge grows by dx. For a circle the top moves up by dx and the height grows by
        // the same amount, so a 10-pixel drag gives 50 by 50 with the top 10 higher.
        case NODE_HEAT_POINT21:
            g.setColor(Color.black);
            g.draw(new Ellipse2D.Double(_boundsSelect.getX(),
                    _boundsSelect.getY() + (_circle ? -circleY : circleY),
                    _boundsSelect.getWidth() + dx, _boundsSelect.getHeight()
                            - (_circle ? -circleY : circleY)));
            break;
        case NODE_HEAT_POINT22:
            g.setColor(Color.black);
            g.draw(new Ellipse2D.Double(_boundsSelect.getX(), _boundsSelect
                    .getY(), _boundsSelect.getWidth() + dx, _boundsSelect
                    .getHeight()
                    + circleY));
            break;
        }
    }

    /**
     * With no graph selected, the drag previews a new shape from the press point at _x, _y. A
     * circle uses the horizontal distance for both sides.
     */
    public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
        if (_selectGraph == null) {
            int dx = (int) (e.getX() - _x);
            int dy = _circle ? dx : (int) (e.getY() - _y);

            drawForModifyHeatPoint(NODE_HEAT_POINT22, dx, dy, (Graphics2D) g);

        } else {
            super.onCreateDrag(e, doc, g);
        }
    }

    public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
        if (_selectGraph == null) {
            int x = e.getX();
            // The assignment reads the old _x before replacing it, so a release left of the press
            // point still gives a positive width. Example: press at 100 and release at 60 gives
            // width 40 and _x 60.
            if (_x > x)
                _width = _x - (_x = x);
            else
                _width = x - _x;
            int y = e.getY();
            if (_y > y)
                _height = _y - (_y = y);
            else
                _height = y - _y;

            // Each side is at least one heat-point width, so a click without a drag still creates
            // a visible shape.
            int wd = getWidthHeatPoint();
            if (_width < wd)
                _width = wd;
            if (_height < wd)
                _height = wd;
            // Applied after the minimum-size clamp, so a circle takes its final width as its
            // height.
            if (_circle) {
                _height = _width;
            }

            create(doc);

            // Without Ctrl the mode switches back to the Select tool, and holding Ctrl keeps this
            // tool active for another shape.
            if (!CvtEvent.isCtrlDown(e)) {
                ToolsMode mode = doc.getAppl().getModes().getMode();
                mode.setCurrentTool("Select");
            }
        } else {
            super.onCreateRelease(e, doc, g);
        }
    }

    /**
     * Height is reset from width on every paint, so a circle is drawn round whatever value _height
     * held.
     */
    public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
        if (_circle) {
            _height = _width;
        }
        getShapePaintCfg(0).drawAndFillEllipse(g, _x, _y, _width, _height,
                true);
    }

    /**
     * Resets the preview offsets and returns without a command when there was no movement.
     * Otherwise the command arguments mirror drawFMHPOld: the first pair follows the width and
     * height change, and the second pair follows the shift of the top-left corner. Example:
     * NODE_HEAT_POINT11 with dx 5 gives a size change of -5 and a shift of +5.
     */
    public void modifyHeatPoint(int ID, int dx, int dy) {
        oldDy = oldDx = 0;

        Document doc = getParentDoc();
        if (dx == 0 && dy == 0)
            return;

        double circleY = _circle ? dx : dy;
        Command cmd = null;
        switch (ID) {
        case 1:
            cmd = new ToolDraw.CmdDrawModifyHeatPoint(doc, this, 0, 0, dx, dy);
            break;
        case NODE_HEAT_POINT11:
            cmd = new ToolDraw.CmdDrawModifyHeatPoint(doc, this, -dx, -(int) circleY, dx, (int) circleY);
            break;
        case NODE_HEAT_POINT12:
            cmd = new ToolDraw.CmdDrawModifyHeatPoint(doc, this, -dx, (int) (_circle ? -circleY : circleY), dx, 0);
            break;
        case NODE_HEAT_POINT21:
            cmd = new ToolDraw.CmdDrawModifyHeatPoint(doc, this, dx, -(int) (_circle ? -circleY : circleY), 0, (int) (_circle ? -circleY : circleY));
            break;
        case NODE_HEAT_POINT22:
            cmd = new ToolDraw.CmdDrawModifyHeatPoint(doc, this, dx, (int) circleY, 0, 0);
            break;
        }
        // An unknown ID produces no command, so nothing changes and nothing is recorded.
        if (cmd != null) {
            cmd.firstdo();
            doc.addCommandUndo(cmd);
        }
    }

    public String getXMLType() {
        if (_circle)
            return "circle";
        else
            return "ellipse";
    }

    /**
     * One icon is shared by all ellipse tools and takes on the paint settings of whichever tool
     * asked for it last.
     */
    private static ToolEllipseIcon _iconImg;

    public Icon getDisplayedIcon() {
        if (_iconImg == null)
            _iconImg = new ToolEllipseIcon();
        _iconImg.setConfiguration(getShapePaintCfg(0));
        return _iconImg;
    }

    public String getDisplayedName() {
        if (_circle)
            return ResCvt.getString("MENU_NET_CIRCLE");
        else
            return ResCvt.getString("MENU_NET_ELLIPSE");
    }
}
