package Cvt.Cmd;

import Cvt.Box.BoxPagesManager;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Changes the order of the pages in the document using a manager box.
 */
public class CmdPageAdministrator extends Command {

    /** Old pages order. */
    protected ArrayList<Page> _oldPages;

    /** New pages order. */
    protected ArrayList<Page> _newPages;

    /** Deleted pages. */
    protected ArrayList<Page> _delPages;

    /** The current page before the command. */
    protected Page _oldCur;

    /** The current page after the command. */
    protected Page _newCur;

    /** The Command which deletes some objects from the graphical documents. */
    protected Command _cmdDelete;

    /**
     * Constructeur.
     * 
     * @param doc
     *            le document
     */
    public CmdPageAdministrator(Document doc) {
        super(doc);
    }

    /**
     * Provides the new pages order directly, without showing the manager box. Pages
     * missing from the list are deleted.
     * 
     * @param newPAges
     *            The new pages order.
     */
    public void forceNewPagesList(final ArrayList<Page> newPAges) {
        _newPages = newPAges;
    }

    /** The manager box dialog. */
    protected static BoxPagesManager _dlg = null;

    /** The application refresh code when the dialog was created. */
    protected static int _codeRefresh = -1;

    /**
     * @return the page manager dialog box, instantiating it if needed.
     */
    protected BoxPagesManager getDlg() {
        // The dialog is shared across instances and rebuilt when the application refresh code
        // changes, so it never keeps a stale frame.
        if ((_dlg == null) || (_doc.getAppl().getCodeRefresh() != _codeRefresh)) {
            _dlg = new BoxPagesManager(_doc.getAppl().getFrame());
            _codeRefresh = _doc.getAppl().getCodeRefresh();
        }
        return _dlg;
    }

    /**
     * @return true : this command is undoable
     */
    @Override
    public boolean isUndoable() {
        return true;
    }

    /**
     * Firstdo.
     */
    @Override
    public void firstdo() {
        // Starts as no effect so that cancelling the dialog leaves the command out of history.
        withoutEffect = true;
        _oldPages = new ArrayList<Page>(_doc.getPages());
        _oldCur = _newCur = _doc.getCurrentPage();

        if (_newPages == null) {
            final BoxPagesManager dlg = getDlg();
            dlg.setList(_oldPages);
            if (!dlg.DoModal()) { return; }
            _newPages = new ArrayList<Page>(dlg.getList());
        }

        // Sized as a hint; the count of deleted pages is old size minus new size, for example 5 -
        // 3 gives 2, and the extra slot keeps the capacity above zero.
        _delPages = new ArrayList<Page>(_oldPages.size() - _newPages.size() + 1);
        // The result is a no-op only when the sizes match and every page keeps its index.
        withoutEffect = _oldPages.size() == _newPages.size();
        for (int i = 0; i < _oldPages.size(); i++) {
            Page pg = _oldPages.get(i);
            if (_newPages.contains(pg)) {
                if (withoutEffect) {
                    withoutEffect = _newPages.get(i) == pg;
                }
            } else {
                if (_oldCur == pg) {
                    // A deleted current page is replaced by the first remaining page; this expects
                    // at least one page to remain.
                    _newCur = _newPages.get(0);
                }
                _delPages.add(pg);
            }
        }

        if (withoutEffect) { return; }

        actionFirstdo();

    }

    /**
     * renames the automatic pages.
     */
    protected void renamePlanes() {
        // Pages whose name is the prefix followed by an integer are renumbered by their position,
        // for example prefix+7 in third place becomes prefix+3; cpt counts every page, so the
        // numbers follow positions even when other pages sit in between.
        int cpt = 1;
        for (Iterator i = _doc.getPages().iterator(); i.hasNext();) {
            Page pg = (Page)i.next();
            final String oldPgeName = pg.getName();
            if (oldPgeName.startsWith(_doc.getPagePrefix())) {
                try {
                    Integer.parseInt(oldPgeName.substring(_doc.getPagePrefix().length()));
                    pg.setName(_doc.getPagePrefix() + cpt);
                } catch (final NumberFormatException e) {
                }
            }
            cpt++;
        }
    }

    /**
     * Manages the firstdo action.
     */
    protected void actionFirstdo() {

        if (_delPages.size() > 0) {

            final List<ToolGraph> tools = new ArrayList<ToolGraph>();

            for (int x = 0; x < _delPages.size(); x++) {
                for (Iterator i = (_delPages.get(x)).iterator(); i.hasNext();) {
                    tools.add((ToolGraph)i.next());
                }
            }

            if (tools.size() > 0) {
                // The graphics are deleted before their pages are removed, and undo restores them
                // in the reverse order.
                _cmdDelete = _doc.getDeleteCmd(null, tools);
                _cmdDelete.setNoRefresh(true);
                _cmdDelete.firstdo();
                // If the deletion does nothing, the pages stay and the command reports no effect.
                if (_cmdDelete.noEffect()) {
                    withoutEffect = true;
                    return;
                }
            }

            for (Page delPage : _delPages) {
                _doc.getGraphicManager().removePage(delPage);
            }

        }

        _doc.getGraphicManager().changeOrder(_newPages);
        renamePlanes();
        _doc.setCurrentPage(_newCur);
        _doc.setModified(true);
    }

    @Override
    public void undo() {

        if (_cmdDelete != null) {
            _cmdDelete.undo();
        }

        for (Page delPage : _delPages) {
            _doc.getGraphicManager().addPage(delPage);
        }

        _doc.getGraphicManager().changeOrder(_oldPages);
        renamePlanes();
        _doc.setCurrentPage(_oldCur);
        _doc.setModified(true);
    }

    @Override
    public void redo() {

        if (_cmdDelete != null) {
            _cmdDelete.redo();
        }

        for (Page delPage : _delPages) {
            _doc.getGraphicManager().removePage(delPage);
        }

        _doc.getGraphicManager().changeOrder(_newPages);
        renamePlanes();
        _doc.setCurrentPage(_newCur);
        _doc.setModified(true);
    }

}
