package Cvt.Cmd;

import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolGraph;

import Util.Swing.JFreeChartFrame;

import org.jfree.chart.JFreeChart;
import org.jfree.ui.RefineryUtilities;

/**
 * Commande qui crée une nouvelle fenetre de tracé de courbes à partir de la courbe
 * selectionnée
 * 
 */
public class CmdNewGraphWindow extends AbstractContextualCommand {

    /** La courbe contrôlée dont on veut tracé la courbe */
    ToolCourbe _courbe;

    /**
     * Instantiates a new cmd new graph window.
     * 
     * @param doc
     *            le document
     */
    public CmdNewGraphWindow(Document doc) {
        super(doc);
    }

    /**
     * first do.
     */
    @Override
    public void firstdo() {
        final ToolGraph selection = getFirst();
        // Anything other than a curve selection leaves _courbe as it was, so a second run can
        // reuse an earlier curve.
        if (selection instanceof ToolCourbe) {
            _courbe = (ToolCourbe)selection;
        }
        // Each missing link from curve to chart ends the command with no effect instead of opening
        // an empty window.
        if (_courbe == null) {
            withoutEffect = true;
            return;
        }
        final CourbeControleur ctrl = _courbe.getLogical();
        if (ctrl == null) {
            withoutEffect = true;
            return;
        }
        final CourbesStyle style = ctrl.getStyle();
        if (style == null) {
            withoutEffect = true;
            return;
        }
        final JFreeChart chart = style.getChart();
        if (chart == null) {
            withoutEffect = true;
            return;
        }
        final JFreeChartFrame frame = new JFreeChartFrame(chart);
        frame.pack();
        RefineryUtilities.centerFrameOnScreen(frame);
        frame.setVisible(true);

    }

    /**
     * Undo.
     */
    @Override
    public void undo() {
    }

    /**
     * Redo.
     */
    @Override
    public void redo() {
    }

    @Override
    public boolean isUndoable() {
        // Opening a window changes no document state, so nothing is pushed for undo.
        return false;
    }
}
