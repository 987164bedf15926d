package SIL.Draw;

import Cvt.Document;

import SIL.Cmd.SCmdEditSIF;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SSIF;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * The button editing a SIF (its name and description), drawn under the drawing of the SIF: a
 * pencil.
 */
public class EditActionDrawable extends ActionDrawable {

    /** Key of the action in the drawer of the SIF. */
    public static final String ACTION_KEY = "EDIT";

    public EditActionDrawable() {
        super(ACTION_KEY, "MENU_EDIT_PROPERTY");
    }

    @Override
    public void paint(Component comp, Graphics2D g2) {
        // Read once so the background and the pencil colour agree.
        boolean mouseover = mouseover(comp, g2);
        paintBackground(comp, g2, mouseover);
        double m = 3.0;
        // the pencil, from the bottom left (its point) to the top right
        GeneralPath pencil = new GeneralPath();
        pencil.moveTo(_x + m, _y + _h - m);
        pencil.lineTo(_x + m + 1.5, _y + _h - m - 4);
        pencil.lineTo(_x + _w - m - 2, _y + m);
        pencil.lineTo(_x + _w - m, _y + m + 2);
        pencil.lineTo(_x + m + 4, _y + _h - m - 1.5);
        pencil.closePath();
        g2.setStroke(new BasicStroke(1.2f));
        // A conf of 0 draws the pencil gray; otherwise it is darker blue under the mouse.
        g2.setPaint(getConf() == 0 ? Color.GRAY : (mouseover ? new Color(0, 60, 140) : new Color(0, 90, 180)));
        g2.draw(pencil);
        // This line runs between the two points next to the tip and sets the tip apart from the
        // body.
        g2.draw(new Line2D.Double(_x + m + 1.5, _y + _h - m - 4, _x + m + 4, _y + _h - m - 1.5));
    }

    @Override
    public void actionPerformed(Document doc, MouseEvent event, SBDDVariable varSelection) {
        // Nothing is edited in a read-only document or on a variable that is not a SIF.
        if (doc == null || doc.isReadOnly() || !(varSelection instanceof SSIF)) {
            return;
        }
        SCmdEditSIF cmd = new SCmdEditSIF(doc, (SSIF) varSelection);
        cmd.firstdo();
        // Only a command that changed something goes on the undo stack.
        if (!cmd.noEffect()) {
            doc.addCommandUndo(cmd);
        }
    }
}
