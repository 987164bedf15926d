/*
 * Keeps the ordered list of a document's root pages, the graphs they hold and the groups nested
 * inside them. It drives selection, hit-testing by mouse position, connected-graph selection and
 * the allocation of unique creation indexes. Changes to pages and graphs are broadcast to
 * registered GraphListeners through one reused GraphEvent. Selection changes are announced to
 * ToolGraphSelectionListeners. Log and bank notifications are forwarded to two helper listeners
 * built with this manager. Two inner iterators walk pages and graphs depth-first through groups,
 * and most whole-document operations rely on them.
 */
package Cvt.Graphic;

import Computation.Bank.BankListenner;
import Computation.Bank.BankNode;
import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Mediator;
import Cvt.Res.ResIcon;
import Cvt.ToolsMode.ToolsMode;

import Petro.Res.ResPetro;

import Util.Bean.CvtLong;
import Util.Event.CvtEvent;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.UniqFlag;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.xml.sax.SAXParseException;

/**
 * Also serves as the root tree node whose children are the root pages, and as a log and bank
 * listener whose callbacks are all handed to delegate objects.
 */
public class GraphManager implements LogListener, CvtTreeNode, BankListenner {

    public GraphManager() {
        // The no-argument form leaves the document null, so getMediator and reaffectCreateIdx
        // would fail until a document exists, and the display name and tooltip come back empty.
        this(null);
    }

    public GraphManager(Document document) {
        _document = document;
    }

    public void trash() {

        // Pages are trashed from a snapshot taken after the list is cleared, so the manager
        // already shows no pages while each page tears itself down.
        ArrayList toclean = new ArrayList(_pages);
        _pages.clear();

        Iterator it = toclean.iterator();
        while (it.hasNext()) {
            Page page = (Page) it.next();
            page.trash();
        }

        // After trash the manager holds no document and no current page, so getMediator and the
        // other document-backed calls are unusable from then on.
        _document = null;
        _currentPage = null;
    }

    // --------------------------- Document -------------------------------------------------

    private Document _document;

    public Document getDocument() {
        return _document;
    }

    public void writeExternalXML(IndentWriter out) throws IOException {
        // Writes one element whose next-id attribute stores the creation counter, so
        // readExternalXML can restore it and new graphs do not reuse indexes already saved.
        out.write("<pages-manager ");
        out.write("next-id=\"");
        out.write(Long.toString(getNextIdx()));
        out.write("\">\n");
        out.addIndent(1);

        // pageIterator also yields the pages of nested groups after their root page, so each group
        // page writes its own element here too.
        Iterator p = pageIterator();
        while (p.hasNext()) {
            Page curPage = (Page) p.next();
            curPage.writeExternalXML(out);
            out.write("\n");
        }

        out.addIndent(-1);
        out.write("</pages-manager>");
    }

    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException {
        // The next-id attribute is only read for base DTD version 11 and later; older files keep
        // the current counter.
        if (helper.getBaseDtdVersion() >= 11) {
            Object value = attribMap.get("next-id");
            // When the document is being appended to an open one, the counter already in use is
            // kept rather than overwritten by the appended file's value.
            if (value != null && !helper.appendDoc()) {
                try {
                    // A value such as "120" sets the counter to 120; a non-numeric value is
                    // reported as a parse error at the reader's locator.
                    _nextCreateIdx = Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    throw new SAXParseException("Bad next-id", helper.getLocator());
                }
            }
        }
    }

    public void initGraphicPattern() {
        // The initial page becomes current and is added without firePageAdd, so listeners
        // registered earlier are not told about it.
        _currentPage = new Page(_document);
        _pages.add(_currentPage);
    }

    public Mediator getMediator() {
        return _document.getMediator();
    }

    // ------------------------ PAGES --------------------------------------------------------
    /**
     * Pages racines du document.
     */
    private final List<Page> _pages = new ArrayList<>();


    public List<Page> getPages() {
        // Callers get a read-only view; all changes must go through addPage, removePage or
        // changeOrder so that listeners are notified.
        return Collections.unmodifiableList(_pages);
    }

    public int getNbrPage() {
        return _pages.size();
    }

    public Page pageAt(int index) {
        return _pages.get(index);
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    /**
     * Donne le numéro de page d'une page.
     * 
     * @param name
     *            pagename
     * @return numero page.
     */
    public int getPageIndex(String name) {
        assert name != null;
        // Only root pages are searched, names are compared ignoring case, and the first match
        // wins; -1 means no root page has that name.
        int cmp = 0;
        for (Iterator i = _pages.iterator(); i.hasNext();) {
            Page p = (Page) i.next();

            if (p.getName().equalsIgnoreCase(name))
                return cmp;

            cmp++;
        }
        return -1;
    }

    /**
     * With a null parent only root pages are searched, ignoring case. Otherwise the search covers
     * the parent and every group page nested under it, compares names case-sensitively and returns
     * the first match in depth-first order.
     */
    public Page findPageByName(Page parent, String pageName) {
        assert pageName != null;
        if (parent == null) {
            int idx = getPageIndex(pageName);
            if (idx < 0) return null;
            return _pages.get(idx);
        }
        // la page de depart est exclue : une sous-page portant le meme nom que son pere n'est pas confondue avec lui.
        for (Iterator<Page> it = pageIterator(parent); it.hasNext();) {
            // pageIterator(parent) yields the parent first, then each group page below it before
            // moving on to the next sibling group.
            Page p = it.next();
            if (p != parent && p.getName().equals(pageName)) return p;
        }
        return null;
    }

    public Page findPageByPath(String pathToRoot) {
        assert pathToRoot != null;
        // quoteReplacement escapes the backslash, so the split pattern matches one literal
        // backslash. For example "Page1\G2" looks up the root page Page1, then the page named G2
        // under it.
        String[] path = pathToRoot.split(Matcher.quoteReplacement("\\"));
        Page current = null;
        for (String pageName : path) {
            // Empty segments from leading, trailing or doubled backslashes are skipped. A path
            // made only of separators, or an empty path, therefore returns null.
            if (!pageName.isEmpty()) {
                current = findPageByName(current, pageName);
                if (current == null) return null;
            }
        }
        return current;
    }


    /**
     * Fournit un nom de page racine unique. Exemple si Page23 n'existe pas dans les pages, label=Page et start=23
     */
    public String findAvailablePageName(String baseName, int startIdx) {
        // The loop has no upper bound and stops at the first free suffix. Only root page names are
        // checked, case-sensitively. For example, with baseName "Page", startIdx 23 and Page23
        // already present, the result is "Page24".
        for (int i = startIdx;; i++) {
            String newName = baseName + i;
            // On recherche le nom dans les pages
            boolean conflict = false;
            for (Page pg : _pages) {
                if (pg.getName().equals(newName)) {
                    conflict = true;
                    break;
                }
            }
            if (!conflict) return newName;
        }
    }

    /**
     * 
     * @param page
     * @return Numero du page pour une page racine et -1 sinon et -1 si non trouvé.
     */
    public int getRootPageIndex(Page page) {
        assert page != null;
        return _pages.indexOf(page);
    }

    /**
     * is this page one of the root pages
     * 
     * @param page
     *            a page
     * @return true if found
     */
    public boolean contains(Page page) {
        assert page != null;
        return _pages.contains(page);
    }

    /**
     * Unlike getRootPageIndex, the position counts root pages and nested group pages in
     * depth-first pageIterator order. The second group inside the first root page is therefore 2,
     * and a page not reachable from the roots is -1.
     */
    public int getNumPage(Page page) {

        assert page != null;
        int cmp = 0;
        for (Iterator i = pageIterator(); i.hasNext();) {
            Page p = (Page) i.next();

            if (p == page) return cmp;

            cmp++;
        }
        return -1;
    }

    public void addPage(Page page) {
        // The page is appended before notifying, so the event index is its final position, size-1.
        _pages.add(page);
        firePageAdd(page);
    }

    public void removePage(Page page) {
        // The page must be a root page. Otherwise the index is -1 and the list removal throws
        // before any event is fired.
        int idx = getRootPageIndex(page);
        // The index is captured before removal because the event has to carry the page's old
        // position, which no longer exists afterwards.
        _pages.remove(idx);
        firePageRemove(page, idx);
    }

    /**
     * change order of page
     * 
     * @param newPages
     *            page collection in the new order.
     */
    public void changeOrder(List<Page> newPages) {
        assert _pages.size() == newPages.size();
        // The current order is copied because removePage mutates _pages while the loop runs.
        List<Page> oldPages=new ArrayList<>();
        oldPages.addAll(_pages);
        // Listeners receive every removal first, each at index 0, then every addition at indexes
        // 0, 1, 2 in the new order. For [A,B] reordered to [B,A]: remove A@0, remove B@0, add B@0,
        // add A@1.
        for (Page page : oldPages)
            removePage(page);
        for (Page page : newPages)
            addPage(page);
    }

    /**
     * May also be null; selection helpers that use it, such as getSelectedGraph(), then fail on
     * the page access.
     */
    private Page _currentPage; // Page courante.

    public void setCurrentPage(Page page) {
        // Setting the page that is already current returns at once, so graphs selected on other
        // pages are kept.
        if (_currentPage == page) return;
        _currentPage = page;

        // A null page clears the current page without touching any selection.
        if (_currentPage == null) return;

        // Only top-level graphs of the other root pages are deselected, and each page fires its
        // own selection notification.
        for (Page otherPAge : _pages)
            if (otherPAge != _currentPage) setSelectAllGraph(otherPAge, false);
    }

    // --------------------- Selection --------------------------------------------------------

    private final List<ToolGraphSelectionListener> _toolSelectionListenerList = new ArrayList<>();

    public void addToolGraphSelectionListener(ToolGraphSelectionListener l) {
        // Adding the same listener twice is caught only when assertions are enabled; otherwise it
        // is registered twice and notified twice.
        assert !_toolSelectionListenerList.contains(l);
        _toolSelectionListenerList.add(l);
    }

    public void removeToolGraphSelectionListener(ToolGraphSelectionListener l) {
        _toolSelectionListenerList.remove(l);
    }

    private void fireSelectionChange() {
        // An index loop rather than an iterator. A listener that adds a listener during
        // notification therefore does not cause a concurrent modification error, and the added
        // listener is reached in the same pass.
        for (int i = 0; i < _toolSelectionListenerList.size(); i++)
            _toolSelectionListenerList.get(i).selectionModified();
    }


    // GraphEvent ////////////////////////////////////////////////////////////////////////////////
    private final ArrayList<GraphListener> _listenerList = new ArrayList<>();

    /**
     * Listener de la notification des pages & graphe
     * 
     * @param l listener
     */
    public void addGraphListener(GraphListener l) {
        assert !_listenerList.contains(l);
        _listenerList.add(l);
    }

    /**
     * Remove Listener
     * 
     * @param l listener
     */
    public void removeGraphListener(GraphListener l) {
        _listenerList.remove(l);

    }

    // Factory qui fournit des GraphEvent.
    private GraphEvent _grphEvent = null;   // le cache à GraphEvent, évite d'en creer un systeamtiquement par addGraphEvent etc...

    /**
     * One GraphEvent instance is shared by every notification and overwritten in place. A listener
     * that keeps the event sees its page, graph and index change at the next fire call.
     */
    private GraphEvent createGraphEvent(Page pge, ToolGraph tg, int index) {
        if (_grphEvent == null)
            _grphEvent = new GraphEvent(pge, tg, index);
        else {
            _grphEvent._graph = tg;
            _grphEvent._page = pge;
            _grphEvent._index = index;
        }
        return _grphEvent;
    }

    // Notification d'évenment de graphes
    public void fireGraphAdd(Page pge, ToolGraph tg) {
        // The index is looked up on the page, so the graph must already be on it; a missing graph
        // gives -1.
        GraphEvent evt = createGraphEvent(pge, tg, pge.indexOf(tg));
        for (int i = 0; i < _listenerList.size(); i++) {
            GraphListener l = _listenerList.get(i);
            l.addGraph(evt);
        }
    }

    /**
     * The old index is passed in because the graph has already left the page and indexOf could no
     * longer find it.
     */
    public void fireGraphRemove(Page pge, ToolGraph tg, int oldIndex) {
        GraphEvent evt = createGraphEvent(pge, tg, oldIndex);
        for (int i = 0; i < _listenerList.size(); i++) {
            GraphListener l = _listenerList.get(i);
            l.removeGraph(evt);
        }
    }

    public void fireGraphChange(Page pge, ToolGraph tg) {

        GraphEvent evt = createGraphEvent(pge, tg, pge.indexOf(tg));
        for (int i = 0; i < _listenerList.size(); i++) {
            GraphListener l = _listenerList.get(i);
            l.modifyGraph(evt);
        }
    }

    // Notification d'évenment de pages
    public void firePageAdd(Page pge) {
        // The index is the root-page position, or -1 for a page that is not a root page.
        GraphEvent evt = createGraphEvent(pge, null, _pages.indexOf(pge));
        for (int i = 0; i < _listenerList.size(); i++) {
            GraphListener l = _listenerList.get(i);
            l.addPage(evt);
        }
    }

    public void firePageRemove(Page pge, int oldIndex) {
        GraphEvent evt = createGraphEvent(pge, null, oldIndex);
        for (int i = 0; i < _listenerList.size(); i++) {
            GraphListener l = _listenerList.get(i);
            l.removePage(evt);
        }
    }

    public void firePageChange(Page pge) {
        // A null page is ignored so callers can pass a possibly unset page.
        if (pge == null) {
            return;
        }
        // A group page is reported to listeners as a change of its ToolGroup graph on the parent
        // page, not as a page change.
        if (pge instanceof Group) {
            fireGraphChange(pge.getParentPage(), ((Group) pge).getToolGroup());
            assert false; // we should never get there
            return;
        }

        GraphEvent evt = createGraphEvent(pge, null, _pages.indexOf(pge));
        for (int i = 0; i < _listenerList.size(); i++) {
            GraphListener l = _listenerList.get(i);
            l.modifyPage(evt);
        }

    }

    // Events-------------------------------------------------------
    // Methodes d'implementation des Interfaces LogListener et BankListenner
    private LogListener _delegateLogListener = new GraphManagerLogListener(this);
    /**
     * Both delegates receive this manager at construction, so every listener callback below is
     * handled by them with access to the pages.
     */
    private BankListenner _delegateBankListener = new GraphManagerBankListener(this);

    @Override
    public void willBeAdded(LogEvent... evts)
    {
        _delegateLogListener.willBeAdded(evts);
    }

    @Override
    public void added(LogEvent... evts)
    {
        _delegateLogListener.added(evts);
    }

    @Override
    public void willBeRemoved(LogEvent... evts)
    {
        _delegateLogListener.willBeRemoved(evts);
    }

    @Override
    public void removed(LogEvent... evts)
    {
        _delegateLogListener.removed(evts);
    }

    @Override
    public void willBeModified(LogEvent... evts)
    {
        _delegateLogListener.willBeModified(evts);
    }

    @Override
    public void modified(LogEvent... evts)
    {
        _delegateLogListener.modified(evts);
    }

    @Override
    public void modified(int type)
    {
        _delegateLogListener.modified(type);
    }

    @Override
    public void structureChange(int type)
    {
        _delegateLogListener.structureChange(type);
    }

    @Override
    public void addBankNode(BankNode node, BankNode newParent)
    {
        _delegateBankListener.addBankNode(node, newParent);
    }

    @Override
    public void removeBankNode(BankNode node, BankNode oldParent)
    {
        _delegateBankListener.removeBankNode(node, oldParent);
    }

    @Override
    public void changeBankNode(BankNode node)
    {
        _delegateBankListener.changeBankNode(node);
    }

    @Override
    public void changeDefaultDisplayedCase(CaseAnalysis oldDisplayable, CaseAnalysis newDisplayable)
    {
        _delegateBankListener.changeDefaultDisplayedCase(oldDisplayable, newDisplayable);
    }

    // -------------------- Graph selection ------------------------------------------
    // selects, deselects graphs

    public void setSelected(ToolGraph tg, boolean select) {
        // Changing a single graph fires one selection notification even when its state does not
        // change.
        tg.setSelected(select);
        fireSelectionChange();
    }

    public void setSelected(List<ToolGraph> tgs, boolean select) {
        // A null or empty list returns without notifying; otherwise listeners are told once for
        // the whole batch.
        if (tgs == null || tgs.isEmpty()) return;
        for (ToolGraph tg : tgs)
            tg.setSelected(select);
        fireSelectionChange();
    }

    public Rectangle2D setSelectedAndClear(ToolGraph tg) {
        // The other graphs of the graph's own page are deselected without firing. The returned
        // rectangle unions their bounds with the bounds of the newly selected graph, so the whole
        // changed area can be repainted, and one notification covers both steps.
        Rectangle2D rect = doSetSelectAllGraph(tg.getParentPage(), false);
        tg.setSelected(true);

        Rectangle2D toolBounds = tg.getBounds(true);
        // When nothing else on the page was selected, rect is null and only the selected graph's
        // bounds are returned.
        if (rect == null)
            rect = toolBounds;
        else
            rect.add(toolBounds);
        fireSelectionChange();
        return rect;
    }

    /**
     * selection/deselection of all graph of your page
     * 
     * @param page
     *            PAge
     * @param select
     *            flag
     */
    public void setSelected(Page page, boolean select) {
        // Only the graphs directly on the page are touched; graphs inside groups keep their state.
        for (ToolGraph tg : page)
            tg.setSelected(select);
        fireSelectionChange();
    }

    // Selection/Deselection d'un graphe, en deselectionnant eventuellement les autres graphes de sa page.
    public Rectangle2D setSelected(ToolGraph tg, boolean select, boolean clearOtherOnpage) {
        Rectangle2D union = null;
        // clearPage fires its own notification, so a call with clearOtherOnpage true notifies
        // listeners twice.
        if (clearOtherOnpage) union = clearPage(tg.getParentPage());
        tg.setSelected(select);
        fireSelectionChange();
        // The result covers the deselected graphs plus this graph; without clearing it is just
        // this graph's bounds.
        if (union != null)
            return union.createUnion(tg.getBounds());
        else
            return tg.getBounds();
    }

    public void clearAllSelection() {
        // graphicIterator descends into groups, so selected graphs at every depth on every root
        // page are deselected.
        for (Iterator it = graphicIterator(); it.hasNext();) {
            ToolGraph tg = (ToolGraph) it.next();
            if (tg.isSelected()) {
                tg.setSelected(false);
            }
        }
        fireSelectionChange();
    }

    public Rectangle2D clearPage(Page pg) {
        // Returns the area of the graphs that were actually deselected, or null if none were
        // selected.
        return setSelectAllGraph(pg, false);
    }

    public Rectangle2D setSelectAllGraph(Page pg, boolean select) {
        // Same as doSetSelectAllGraph, followed by one selection notification.
        Rectangle2D rect = doSetSelectAllGraph(pg, select);
        fireSelectionChange();
        return rect;
    }

    public Rectangle2D doSetSelectAllGraph(Page pg, boolean select) {
        // Only graphs whose state actually changes add to the rectangle, and null means none
        // changed. For example, with three graphs on the page of which one is selected and select
        // false, the result is that one graph's bounds.
        Rectangle2D rect = null;
        for (int i = 0; i < pg.size(); i++) {
            ToolGraph graf = pg.graphAt(i);
            if (graf.isSelected() != select) {
                if (rect == null) rect = graf.getBounds();
                else rect = rect.createUnion(graf.getBounds());

                graf.setSelected(select);
            }
        }
        return rect;
    }

    public void setSelectAllGraphDeaply(Page pg, boolean select) {
        for (int i = 0; i < pg.size(); i++) {
            ToolGraph graf = pg.graphAt(i);
            // Ne pas utiliser setSelectAllGraph, qui appellerait fireSelectionChange pour chaque groupe
            if (graf instanceof ToolGroup) setSelectAllGraphDeaply(((ToolGroup) graf).getGroup(), select);
            // The group's inner page is handled before the group graph itself, so the contents of
            // nested groups are updated first.
            if (graf.isSelected() != select) graf.setSelected(select);
        }
        fireSelectionChange();
    }

    /**
     * Indicates the single selected graph of the current page.
     * 
     * @return selectedGraf or null if none or several
     */
    public ToolGraph getSelectedGraph() {
        return getSelectedGraph(getCurrentPage());
    }

    /**
     * Indicates the single selected graph of the page.
     * 
     * @return selectedGraf or null if none or several
     */
    public ToolGraph getSelectedGraph(Page pg) {

        int nbrSelect = 0;
        ToolGraph first = null;
        // The scan stops as soon as a second selected graph is seen, since the answer is then null
        // whatever follows.
        for (Iterator i = pg.iterator(); i.hasNext() && nbrSelect < 2;) {
            ToolGraph grf = (ToolGraph) i.next();

            if (grf.isSelected()) {
                if (first == null) first = grf;
                nbrSelect++;
            }
        }

        // Returns null for zero or for two or more selected graphs, never the first of several.
        return (nbrSelect != 1) ? null : first;
    }

    /**
     * Indicates the selected graphs of the current page.
     * 
     * @return selectedGraf
     */
    public ArrayList<ToolGraph> getSelectedGraphs() {
        return getSelectedGraphs(getCurrentPage());
    }

    public ArrayList<ToolGraph> getSelectedGraphs(Page pg) {

        // Only top-level graphs of the page are returned, in page order, in a new list the caller
        // may modify.
        ArrayList<ToolGraph> selected = new ArrayList<>();
        for (Iterator i = pg.iterator(); i.hasNext();) {
            ToolGraph grf = (ToolGraph) i.next();

            if (grf.isSelected()) {
                selected.add(grf);
            }
        }

        return selected;
    }

    public Rectangle2D getAlignBounds(List <? extends ToolGraph> grfs) {
        // Minimums start at Integer.MAX_VALUE and maximums at 0. For (10,20,30,40) and
        // (50,5,10,10) the result is x 10, y 5, width 50, height 55. With an empty list, or only
        // null bounds, x and y stay at Integer.MAX_VALUE and width and height come out negative.
        double xMin = Integer.MAX_VALUE;
        double xMax = 0;
        double yMin = Integer.MAX_VALUE;
        double yMax = 0;
        for (ToolGraph toolGraph : grfs) {
            Rectangle2D bounds = toolGraph.getAlignBounds();
            if (bounds == null) continue;
            xMin = Math.min(xMin, bounds.getX());
            yMin = Math.min(yMin, bounds.getY());
            xMax = Math.max(xMax, bounds.getX() + bounds.getWidth());
            yMax = Math.max(yMax, bounds.getY() + bounds.getHeight());
        }
        return new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);
    }

    public Rectangle2D getSelectedBounds(List<ToolGraph> grfs) {
        // Same computation as getAlignBounds but from each graph's full bounds instead of its
        // align bounds; null bounds are skipped.
        double xMin = Integer.MAX_VALUE;
        double xMax = 0;
        double yMin = Integer.MAX_VALUE;
        double yMax = 0;
        for (ToolGraph toolGraph : grfs) {
            Rectangle2D bounds = toolGraph.getBounds();
            if (bounds == null) continue;
            xMin = Math.min(xMin, bounds.getX());
            yMin = Math.min(yMin, bounds.getY());
            xMax = Math.max(xMax, bounds.getX() + bounds.getWidth());
            yMax = Math.max(yMax, bounds.getY() + bounds.getHeight());
        }
        return new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);
    }

    public ToolGraph findToolGraphForEditing(MouseEvent e) {
        // first search among tools that are neither glues nor anchors
        Predicate<ToolGraph> filter1 = (  graph1 -> !(graph1 instanceof ToolGlue)  && !graph1.isAnchor());
        ToolGraph graph = findTool(getCurrentPage(), e.getX(), e.getY(), filter1, true);
        if (graph != null) return graph;
        return findToolGraphForSelection(e, getCurrentPage(), e.getX(), e.getY());
    }


    private ToolGraph findToolGraphForSelection(MouseEvent e, Page pg, int x, int y) {
        // Graphs inside a glue and anchors are never found by the first two passes. The
        // align-bounds pass runs before the exact inside test, so a looser hit on a later graph
        // beats an exact hit on an earlier one.
        Predicate<ToolGraph> filter1 = (  graph1 ->  !graph1.isInGlue() && !graph1.isAnchor());
        ToolGraph graph = findTool(pg, x, y, filter1, true);
        if (graph != null) return graph;
        graph = findTool(pg, x, y,filter1,  false);
        if (graph != null) return graph;
        // Anchors can only be picked when the mouse event is a popup trigger.
        if (CvtEvent.isPopupTrigger(e)) {
            return findTool(pg, x, y, ( tg -> tg.isAnchor() ), false);
        } else return null;
    }



    /**
     * findToolGraph suitable for connection. Ignores glues and anchors.
     * 
     * @param pg page
     * @param x x
     * @param y y
     * @return graph found or null.
     */
    private ToolGraph findToolGraphForConnection(Page pg, int x, int y) {
        Predicate<ToolGraph> filter = (  graph1 ->  !(graph1 instanceof ToolGlue) && !graph1.isAnchor());
        // Glues and anchors are excluded, and align bounds are tried before the exact shape test.
        ToolGraph graph = findTool(pg, x, y, filter, true);
        if (graph != null) return graph;
        graph = findTool(pg, x, y, filter, false);
        if (graph != null) return graph;
        return null;
    }

    private ToolGraph findTool(Page pg, int x, int y,Predicate<ToolGraph> filter, boolean alignBounds) {
        // Graphs are tested from the last index to the first, so the graph added last wins when
        // several overlap. Only top-level graphs of the page are tested, not group contents.
        for (int i = pg.size() - 1; i >= 0; i--) {
            ToolGraph grf =  pg.graphAt(i);
            if (!filter.test(grf)) continue;
            if (alignBounds && grf.insideAlignBounds(x, y)) return grf;
            else if (!alignBounds &&grf.inside(x, y)) return grf;
        }
        return null;
    }

    /**
     * Searches a link first, then a graph suitable for connection.
     * 
     * @param pg page
     * @param x xpoint
     * @param y Y Point
     * @return graph found.
     */
    public ToolGraph findToolGraphPriorLinks(Page pg, int x, int y) {
        // Links are tested with the exact inside test before any other graph, so a link crossing a
        // graph's area takes priority.
        ToolGraph graph = findTool(pg, x, y,ToolGraph::isLink , false);
        if (graph != null) return graph;
        return findToolGraphForConnection(pg, x, y);
    }

    public List<ToolGraph> findToolGraphForSelection(MouseEvent e, Page pg, int x, int y,int width, int height) {
        // Collects every top-level graph that includeIn reports for the rectangle, in reverse page
        // order. Glued graphs are skipped, and anchors are skipped unless the event is a popup
        // trigger.
        List<ToolGraph> selecteds= new ArrayList<>();
        for (int i = pg.size() - 1; i >= 0; i--) {
            ToolGraph grf = pg.graphAt(i);
            if (grf.isInGlue()) continue;
            // anchors are only selectable with a popup trigger
            if (grf.isAnchor() && !CvtEvent.isPopupTrigger(e)) continue;
            if (grf.includeIn(x, y, width , height)) {
                selecteds.add(grf);
            }
        }

        return  selecteds;
    }

    public ToolGraph findToolGraphForSelection(MouseEvent e){
        // Uses the current page and the event's own coordinates.
        return findToolGraphForSelection(e, getCurrentPage(), e.getX(), e.getY());
    }

    public ToolGraph findToolGraphForConnection(MouseEvent e){
        return findToolGraphForConnection(getCurrentPage(), e.getX(), e.getY());
    }


    // ----------------------ConnexGraph
    // -----------------------------------------------------------

    public enum Direction {
        /**
         * Chooses which connections propageFlagGraphic follows when selecting connected graphs.
         */
        UPSTREAM, DOWNSTREAM, BIDIR
    }

    public Rectangle2D selectConnexGraph(ToolGraph tg, boolean select, Direction bidir) {
        return selectConnexGraph(tg, select, bidir, null);
    }

    // Modifie tous les graphes connexes
    // return bound of changed items.
    public Rectangle2D selectConnexGraph(ToolGraph tg, boolean select, Direction bidir, Collection<ToolGraph> changed) {
        // Every graph reached is stamped with a fresh flag. The page is then scanned, including
        // group contents, and each graph carrying that flag gets the requested state. A fresh
        // value from UniqFlag keeps marks left by earlier walks from matching.
        Page currentPage = tg.getParentPage();
        long flag = UniqFlag.get();

        Rectangle2D r = tg.getBounds(true);
        // The returned area is the start graph's bounds joined with the area reported by the
        // propagation, not only the graphs whose state changed.
        r = r.createUnion(tg.propageFlagGraphic(flag, this, bidir));

        for (Iterator it = currentPage.graphicIterator(); it.hasNext();) {
            ToolGraph graf = (ToolGraph) it.next();
            if (graf.getFlag() == flag) {
                // When a collection is given, every flagged graph is added to it even if its state
                // was already as requested.
                if (changed != null) changed.add(graf);
                graf.setSelected(select);
            }
        }
        fireSelectionChange();
        return r;
    }

    public void selectConnexGraph() {
        // The selection is snapshotted first because each call selects more graphs. Graphs
        // selected during the loop are not expanded again, and each call fires its own
        // notification.
        ArrayList<ToolGraph> selection = getSelectedGraphs();
        for (ToolGraph graph : selection) {
            selectConnexGraph(graph, true, Direction.BIDIR);
        }
    }

    public void selectDownStreamGraph() {
        ArrayList<ToolGraph> selection = getSelectedGraphs();
        for (ToolGraph graph : selection) {
            selectConnexGraph(graph, true, Direction.DOWNSTREAM);
        }
    }

    public void selectUpStreamGraph() {
        ArrayList<ToolGraph> selection = getSelectedGraphs();
        for (ToolGraph graph : selection) {
            selectConnexGraph(graph, true, Direction.UPSTREAM);
        }
    }

    public void keepCurrentPageSelection(Page curPage) {
        // pageIterator also yields group pages, so graphs inside groups are deselected too,
        // including groups on curPage itself, since their pages differ from curPage.
        for (Iterator it = pageIterator(); it.hasNext(); ) {
            Page page = (Page) it.next();
            if (page != curPage)
                setSelectAllGraph(page, false);
        }
    }

    ////////////////////  Tools -------------------------------------------

    public void dump(IndentWriter wr) throws IOException {
        // The header identifies this manager by class name and identity hash, followed by each
        // root page's own dump.
        wr.write(this.getClass().getSimpleName());
        wr.write(":");
        wr.write(String.valueOf(hashCode()));
        wr.write("\n");

        for (Iterator<Page> p = _pages.iterator(); p.hasNext();) {
            Page curPage = p.next();
            curPage.dump(wr);
            wr.write("\n");
        }

    }

    public void anonymise() {
        StringBuilder  sb=new StringBuilder();
        // Every page, roots and group pages alike, is renamed to its XML type followed by a
        // running counter starting at 1. Three pages get suffixes 1, 2 and 3 in depth-first order.
        long idx=1;
        for (Iterator it=pageIterator(); it.hasNext();){
            Page pg=(Page) it.next();
            sb.setLength(0);
            sb.append(pg.getXMLType()).append(String.valueOf(idx++));
            pg.setName(sb.toString());
        }

        // Only root pages are announced as changed; renamed group pages produce no event here.
        for (Iterator it=getPages().iterator(); it.hasNext();){
            Page pg=(Page) it.next();
            firePageChange(pg);

        }
    }

    // --------------------- Iterators  -----------------------------------

    class GraphicIterator implements Iterator, Enumeration {
        /**
         * pg walks the root pages, gr the current root page's top-level graphs, grps is a stack of
         * iterators over open group pages, and cur holds the next element to return, null once
         * exhausted.
         */
        Iterator pg;
        Iterator gr;
        ArrayList grps = new ArrayList();

        Object cur;

        public GraphicIterator() {
            cur = null;
            // Positions cur on the first graph of the first non-empty root page, so hasNext is
            // correct before the first call to next.
            goFirst();
        }

        /**
         * Only the starting page and its groups are walked; the empty page iterator ends the walk once
         * that page is exhausted.
         */
        public GraphicIterator(Page startingPg) {
            // An empty starting page leaves cur null, so the iterator is empty from the start.
            gr = startingPg.iterator();
            if (gr.hasNext()) {
                cur = gr.next();
            }
            pg = new Iterator() {

                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public Object next() {
                    return null;
                }

                @Override
                public void remove() {

                }
            };
        }

        protected void goFirst() {
            pg = getPages().iterator();
            // Empty root pages are skipped. If every page is empty, cur stays null and iteration
            // ends immediately.
            while (pg.hasNext()) {
                Page page = (Page) pg.next();
                gr = page.iterator();
                if (gr.hasNext()) {
                    cur = gr.next();
                    break;
                }
            }
        }

        protected void goNext() {
            // A group is returned before its contents; its inner page iterator is pushed so the
            // next elements come from inside the group.
            if (cur instanceof ToolGroup) {
                Page pge = ((ToolGroup) cur).getGroup();
                grps.add(pge.iterator());
            }

            // The innermost open group is drained first and exhausted groups are popped. A group
            // nested two deep is therefore finished before its parent's remaining graphs are
            // returned.
            while (grps.size() > 0) {
                Iterator last = (Iterator) grps.get(grps.size() - 1);
                if (last.hasNext()) {
                    cur = last.next();
                    return;
                }
                grps.remove(grps.size() - 1);
            }

            // When the current page is exhausted, the walk moves to the next non-empty root page.
            // If none is left, cur stays null and the iteration ends.
            if (!gr.hasNext()) {
                cur = null;
                while (pg.hasNext()) {
                    Page page = (Page) pg.next();
                    gr = page.iterator();
                    if (gr.hasNext()) {
                        cur = gr.next();
                        break;
                    }
                }
            } else {
                cur = gr.next();
            }
        }

        @Override
        public boolean hasNext() {
            return cur != null;
        }

        @Override
        public Object next() {
            // The element was computed ahead of time, so next returns it and then advances.
            Object res = cur;
            goNext();
            return res;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasMoreElements() {
            return cur != null;
        }

        @Override
        public Object nextElement() {
            Object res = cur;
            goNext();
            return res;
        }
    }

    // Retourne tous les graphes du document sous forme d'enumeration
    public Enumeration graphicEnumerator() {
        // Walks every graph of every root page depth-first through groups, as an Enumeration.
        return new GraphicIterator();
    }

    // parcourt les graphes des pages, en descendant dans les groupes en profondeur d'abord

    public Iterator<ToolGraph> graphicIterator() {
        return new GraphicIterator();
    }

    /**
     * Only the given page and its groups are walked, not the other root pages.
     */
    public Iterator<ToolGraph> graphicIterator(Page startingPage) {
        return new GraphicIterator(startingPage);
    }

    /**
     * Yields each root page followed by the pages of its groups, depth-first, before the next root
     * page.
     */
    public Iterator<Page> pageIterator() {
        return new PageIterator();
    }

    public Iterator<Page> pageIterator(Page startingPage) {
        return new PageIterator(startingPage);
    }

    class PageIterator implements Iterator {

        Iterator pg;
        /**
         * Stack of iterators over pages being scanned for groups, with the most recently entered
         * group page at the front.
         */
        LinkedList pgs = new LinkedList();

        Page cur;

        public PageIterator() {
            cur = null;
            goFirst();
        }

        public PageIterator(Page startingPage) {
            // The starting page is returned first, followed by its nested group pages; the empty
            // outer iterator stops the walk once that page is exhausted.
            cur = startingPage;
            pg = new Iterator() {

                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public Object next() {
                    return null;
                }

                @Override
                public void remove() {

                }
            };
            pgs.addFirst(cur.iterator());

        }

        protected void goFirst() {
            pg = getPages().iterator();
            // With no root pages, cur stays null and the iterator is empty.
            if (pg.hasNext()) {
                cur = (Page) pg.next();
                pgs.addFirst(cur.iterator());
            }
        }

        protected void goNext() {
            // recherche du prochain groupe dans les pages en cours de parcours.
            while (!pgs.isEmpty()) {
                // Scanning resumes in the innermost page where it left off. When a group is found,
                // its page becomes the next result and is pushed so its own groups are visited
                // before its later siblings.
                Iterator last = (Iterator) pgs.getFirst();
                while (last.hasNext()) {
                    ToolGraph grf = (ToolGraph) last.next();
                    if (grf instanceof ToolGroup) {
                        cur = ((ToolGroup) grf).getGroup();
                        pgs.addFirst(cur.iterator());
                        return;
                    }
                }
                pgs.removeFirst();
            }

            // When all open pages are exhausted, the walk moves to the next root page, or ends
            // with cur null.
            if (pg.hasNext()) {
                cur = (Page) pg.next();
                pgs.addFirst(cur.iterator());
            } else {
                cur = null;
            }

        }

        @Override
        public boolean hasNext() {
            return cur != null;
        }

        @Override
        public Object next() {
            Object res = cur;
            goNext();
            return res;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /////  Interface CvtTreeNode ------------------------------------------------


    @Override
    public TreeNode getChildAt(int childIndex) {
        // Tree children are the root pages only. Each page is cast to TreeNode, and an index out
        // of range throws like List.get.
        return (TreeNode) getPages().get(childIndex);
    }

    @Override
    public int getChildCount() {
        return getPages().size();
    }

    @Override
    public TreeNode getParent() {
        return null;
    }

    @Override
    public int getIndex(TreeNode node) {
        return getPages().indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public Enumeration children() {
        return Collections.enumeration(getPages());
    }

    @Override
    public Icon getDisplayedIcon() {
        return ResIcon.getIcon("FILE");
    }

    @Override
    public String getDisplayedName() {
        // Without a document, the tree shows an empty name and tooltip instead of failing.
        if (_document == null) return "";
        return _document.getFileName();
    }

    @Override
    public String getToolTip(MouseEvent e) {
        if (_document == null) return "";
        return _document.getFileName();

    }

    public Object[] choosePageType(int dataMngType) {
        // Returns a pair: the page type as an Integer and its label. With several creation modes a
        // dialog is shown with the first preselected, and cancelling returns null. One mode is
        // used without a dialog. With no mode, type 0 and Document.PAGE_PREFIX are returned.
        Appl appl=Appl.getAppl();
        List<ToolsMode> modes=appl.getModes().getCreateModes(dataMngType);
        ToolsMode mode=null;
        if (modes.size()>1) {
            mode=(ToolsMode) CvtOptionPane.showInputDialog(appl.getCurrentModal(), ResPetro.getString("DLG_PAGE_TYPE_CHOICE_LABEL") , ResPetro.getString("DLG_PAGE_TYPE_CHOICE_TITLE") , JOptionPane.QUESTION_MESSAGE,
                    null, modes.toArray(),  modes.get(0));
            if (mode!=null) return  new Object[]{ new Integer(mode.getPgType()), mode.toString()};
            else return null;
        } else {
            if (modes.size()==1) {
                mode=modes.get(0);
                return  new Object[]{ new Integer(mode.getPgType()), mode.toString()};
            } else return  new Object[]{ new Integer(0), Document.PAGE_PREFIX};
        }
    }


    // ---------------------  Gestion des reference d enumeration affectées aux tools
    // Reference unique affectée à un graphe lors de sa creation. S'incrémente

    private long _nextCreateIdx=0;

    /**
     * Returns the next index that will be handed out, without consuming it.
     */
    public long getNextIdx() { return _nextCreateIdx; }

    /**
     * fournit un index de creation unique; renumerote les graphes quand la borne superieure est proche.
     * @return  v value
     */
    public long nextIdx() {
        // Post-increment: a counter of 7 returns 7 and becomes 8. Once the counter exceeds
        // Long.MAX_VALUE-10, every graph is renumbered first, so the value returned comes from the
        // compacted range.
        if(_nextCreateIdx >Long.MAX_VALUE-10) reaffectCreateIdx();
        return _nextCreateIdx++;
    }

    public void setNextCreateIdx(long createIdx){
        // Sets the counter directly; the caller must make sure it lies above every creation index
        // in use.
        _nextCreateIdx=createIdx;
    }

    public void reaffectCreateIdx() {
        // The document history is discarded before renumbering, since recorded steps would refer
        // to the old creation indexes.
        _document.trashHisto();

        // Graphs are ordered by creation index, and equal indexes are ordered by hash code so that
        // distinct graphs are not merged by the set.
        TreeSet set = new TreeSet(new Comparator(){
            @Override
            public int compare(Object a,Object b){
                long result=0;

                if(a==b) return 0;
                long ia=((ToolGraph)a).getCreateIdx();
                long ib=((ToolGraph)b).getCreateIdx();

                result=ia-ib;
                if (result !=0 ) return Long.compare(ia, ib);
                // à index egal, les graphes sont departagés par leur hashCode
                result= Integer.compare(a.hashCode(), b.hashCode());
                assert result!=0;
                return (int) result;
            }
        }
                );

        // Every graph of every root page, including those inside groups, takes part in the
        // renumbering.
        for (Iterator i=graphicIterator(); i.hasNext();) {
            ToolGraph tg=(ToolGraph) i.next();
            assert tg.getCreateIdx()!=-1;
            set.add(tg);
        }

        Iterator i=set.iterator();
        // Numbering starts at the system property reaffectStart, or 0 when it is unset. For
        // indexes 5, 42 and 900 with start 0, they become 0, 1 and 2.
        long startRenumCreate= Long.getLong("reaffectStart",0);
        long cpt=startRenumCreate;
        while (i.hasNext()) {
            ToolGraph tg= (ToolGraph) i.next();
            tg.setCreateIdx(cpt);
            cpt++;
        }
        // The counter resumes right after the last assigned index; in the example above it becomes
        // 3.
        _nextCreateIdx=startRenumCreate+set.size();
    }

    /**
     * verify the createIdx used
     * @param createIdx this createIdx
     * @return true if the createIdx does not conflict with createIdx already used
     */
    public boolean verifyCreateIdxNotUsed(CvtLong createIdx) {
        // Linear scan over every graph, groups included. The first graph with the same index logs
        // a severe message and makes the result false.
        for (Iterator i=graphicIterator(); i.hasNext();) {
            ToolGraph tg=(ToolGraph) i.next();
            assert tg.getCreateIdx()!=-1;
            if(createIdx.Long()== tg.getCreateIdx()){
                Loggeur.log(Loggeur.SEVERE, "CreateIdx already in graphmanager :"+createIdx);
                return false;
            }
        }
        return true;
    }

    // ---------------------  Gestion des flags des graphes ------------------------------
    // resetFlags remet à zero les flags des graphes de toutes les pages

    public void resetFlags() {
        // Only root pages are looped over here; how far into groups each page's enumeration
        // reaches is decided by Page. Every graph it yields has its flag set back to 0.
        for (Page p : _pages) {
            Enumeration enumGraph = p.graphicEnumerator();
            for (Object objGraph : Collections.list(enumGraph)) {
                ToolGraph toolGraph = (ToolGraph) objGraph;
                toolGraph.setFlag(0);
            }
        }
    }

}
