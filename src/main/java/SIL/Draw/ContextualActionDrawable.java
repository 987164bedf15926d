package SIL.Draw;

import Cvt.Action.ContextualActionsManager;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SSIF;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The contextual menu of a variable of the drawing of a SIF: a right click on the variable, out of
 * its buttons, opens the contextual menu of the application for the drawing of its SIF. It has no
 * area and is not painted.
 */
public class ContextualActionDrawable extends ActionDrawable {

    /** Key of the contextual menu in the drawers. */
    public static final String ACTION_KEY = "POPUP";

    /**
     * Zero width and height mean no point falls inside this action, so it cannot be hit as a
     * button and only opens the menu when the drawer runs it.
     */
    public ContextualActionDrawable() {
        super(ACTION_KEY, null);
        _w = 0;
        _h = 0;
    }

    @Override
    public void paint(Component comp, Graphics2D g2) {
        // the contextual menu is not drawn
    }

    @Override
    public void actionPerformed(Document doc, MouseEvent event, SBDDVariable varSelection) {
        // Both checks are needed: isPopupTrigger is set on press on some platforms and on release
        // on others, so the right button alone also opens the menu.
        if (doc == null || event == null || !(event.isPopupTrigger() || SwingUtilities.isRightMouseButton(event))) {
            return;
        }
        // Only a variable that knows its SIF has a graph to build the menu for.
        if (!(varSelection instanceof LogSILBDDVariable)) {
            return;
        }
        SSIF sif = ((LogSILBDDVariable) varSelection).getSif();
        ToolGraph tool = (sif == null) ? null : doc.getMediator().getGraph(sif);
        ContextualActionsManager manager = doc.getAppl().getContextualActionManager();
        if (tool == null || manager == null || event.getComponent() == null) {
            return;
        }
        List<ToolGraph> graphs = new ArrayList<ToolGraph>();
        // The manager takes a list of graphs; here it holds just the graph of this SIF.
        graphs.add(tool);
        JPopupMenu popup = manager.getPopupMenu(graphs, event);
        if (popup != null) {
            popup.show(event.getComponent(), event.getX(), event.getY());
        }
    }
}
