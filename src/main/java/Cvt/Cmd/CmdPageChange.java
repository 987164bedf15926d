package Cvt.Cmd;

import Cvt.Arbo.PageSelectionPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * allows to change the page on which are some graphic objects. Permits two modes : *
 * switch to the new page *OR* don't switch page
 */
public class CmdPageChange extends CmdPageUtility implements ContextualCommand {

    /** The page to go */
    protected Page _selectPage = null;

    /** The tools to change page */
    protected List<? extends ToolGraph> _forcedSelection;

    /** boolean that permit to change page after that objects have changed their page */
    protected boolean _chgPageAfterMove = true;

    /**
     * Constructor.
     * 
     * @param doc
     *            the document
     */
    public CmdPageChange(Document doc) {
        super(doc);
    }

    /**
     * Set the page to move the selection
     * 
     * @param pg
     *            the new page of the selection
     */
    public void setDestinationPage(Page pg) {
        _selectPage = pg;
    }

    /**
     * @param switchToPage
     *            true to switch to the page after that objects have changed their page
     */
    public void setChPageAfterMove(boolean switchToPage) {
        _chgPageAfterMove = switchToPage;
    }

    /**
     * Sets the selected tools for this command. It permits to force the selected tools
     * 
     * @param tgs
     *            the list of object to change page
     */
    @Override
    public void setSelected(List<ToolGraph> tgs) {
        _forcedSelection = tgs;
    }

    /**
     * Recovers the previous selection or forced selection
     */
    @Override
    protected void recupSelect() {
        if (_forcedSelection != null) {
            sortSelection();
            for (int j = 0; j < _forcedSelection.size(); j++) {
                final ToolGraph grf = _forcedSelection.get(j);
                // A forced selection must sit on the current page.
                assert grf.getParentPage() == _page;
                int currentIdx = _page.indexOf(grf);
                _graphics.add(new IndexingGraph(grf, currentIdx));
            }
        } else {
            super.recupSelect();
        }
    }

    /** permit to sort the selection before execution */
    private void sortSelection() {
        // Sorting by index in the parent page keeps the stored indices in page order, so undo can
        // put them back in place.
        Collections.sort(_forcedSelection, new Comparator<ToolGraph>() {

            @Override
            public int compare(ToolGraph o1, ToolGraph o2) {
                return o1.getParentPage().indexOf(o1) - o2.getParentPage().indexOf(o2);
            }

        });

    }

    /**
     * This method returns true : this command is undoable
     * 
     * @return true the command can be undoable
     */
    @Override
    public boolean isUndoable() {
        return true;
    }

    /**
     * First Do execution
     */
    @Override
    public void firstdo() {

        recupSelect();
        // Every early return below leaves the command with no effect.
        withoutEffect = true;

        if (_graphics.size() == 0) {
            CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_VIEW_NO_SELECTION"),
                    ResCvt.getString("GLOBAL_WARNING"), 0);
            return;
        }

        // The selection must be connected to be moved as a unit.
        if (!isSubGraph()) {
            CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_VIEW_NOT_CONNEX"),
                    ResCvt.getString("GLOBAL_WARNING"), 0);
            return;
        }

        if (_selectPage == null) {
            final PageSelectionPanel pageSelectionPanel = new PageSelectionPanel(_doc);
            final DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getFrame(), pageSelectionPanel);
            if (!box.DoModal()) { return; }
            _selectPage = ((PageSelectionPanel)box.getPanel()).getSelectedPage();
        }

        // The dialog may confirm with no page chosen.
        if (_selectPage == null) { return; }

        if (_page == _selectPage) { return; }

        for (int i = _graphics.size() - 1; i >= 0; i--) {
            final IndexingGraph ig = _graphics.get(i);
            if (ig.graf instanceof ToolGroup) {
                // A group cannot be moved into itself or into one of its own subpages.
                if (((ToolGroup)ig.graf).getGroup().isParentPageOf(_selectPage) || ((ToolGroup)ig.graf).getGroup() == _selectPage) {
                    CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),
                            ResCvt.getString("DLG_ARBO_CAN_NOT_MOVE_INTO_SELECTION"), ResCvt.getString("GLOBAL_ERROR"),
                            0);
                    return;
                }
            }
        }

        final Collection<ToolGraph> selectionForVerif = new ArrayList<ToolGraph>();
        for (int i = _graphics.size() - 1; i >= 0; i--) {
            final IndexingGraph ig = _graphics.get(i);
            selectionForVerif.add(ig.graf);
        }
        // Checks with the document that the objects may be moved to the destination page
        final GRIFMessages msgs = new GRIFMessages();
        // The document may refuse the move; its messages follow the generic warning.
        if (!_doc.allowPageMoving(msgs, selectionForVerif, _selectPage)) {
            final StringBuilder sb = new StringBuilder();

            sb.append(ResCvt.getString("VERIFY_MOVING_NOT_ALLOWED"));
            sb.append("\n");
            sb.append(msgs.getMessages());
            CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), sb.toString());
            return;
        }

        withoutEffect = false;
        redo();
    }

    /**
     * Undo execution
     */
    @Override
    public void undo() {
        // Undo and redo do nothing when the destination is the source page.
        if (_selectPage == _page) { return; }
        // When page switching is off, the current page stays where it was.
        if (_chgPageAfterMove) _doc.setCurrentPage(_page);
        myUndo(_selectPage);
        refresh(_chgPageAfterMove);
        _doc.setModified(true);
    }

    /**
     * Redo execution
     */
    @Override
    public void redo() {
        if (_selectPage == _page) { return; }
        if (_chgPageAfterMove) _doc.setCurrentPage(_selectPage);
        myRedo(_selectPage);
        refresh(_chgPageAfterMove);
        _doc.setModified(true);
    }
}
