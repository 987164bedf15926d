package SIL.Doc;

import Bool.ViewOneLogSelection;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolSelect;
import Cvt.Logical.Logical;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Selection tool handling the selection of logicals inside the SIF tools.
 */
public class SToolSelect extends ToolSelect {

    /**
     * The mousePressed of the tool.
     * Select the logical under the mouse when pressing on a SIF tool.
     */
    @Override
    public void onCreatePress(final MouseEvent e, final Document doc, final Graphics g) {
        // The view must implement ViewOneLogSelection, or this cast throws.
        final ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl().getView();
        _selectGraph = doc.getGraphicManager().findToolGraphForSelection(e);

        // A hit on a son inside a SIF tool selects that son's logical. In every other case the
        // logical selection is cleared. The parent tool still handles the graphic selection in
        // each branch.
        if (_selectGraph != null && _selectGraph instanceof ToolSIF) {
            final ToolSIF toolSif = (ToolSIF) _selectGraph;
            final SBDDVariable found = toolSif.getSelection(e.getX(), e.getY()); // null if only a sif is selected
            if (found == null) { // only the sif is hit, not one of its sons
                view.setSelection(null, false);
                super.onCreatePress(e, doc, g); // enable multiple selection or select the sif
                return;
            }

            view.setSelection((Logical) found, true);
            super.onCreatePress(e, doc, g);
            return;
        }

        view.setSelection(null, false); // reset the selected logical
        super.onCreatePress(e, doc, g);
    }

    /**
     * A double click on a selected SIF tool is forwarded to the tool.
     */
    @Override
    public void onCreateClick(MouseEvent e, Document doc) {
        // Only a left-button double click is considered.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            final ToolGraph tg = doc.getGraphicManager().getSelectedGraph();
            if (!(tg instanceof ToolSIF)) {
                super.onCreateClick(e, doc);
                return;
            }
            final ToolSIF toolSif = (ToolSIF) tg;
            // The SIF tool handles the click first, and the parent handler runs afterwards too.
            toolSif.onCreateClick(e, doc);
        }
        super.onCreateClick(e, doc);
    }
}
