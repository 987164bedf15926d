/*
 * Mirrors a GraphManager's pages and graphs as a Swing tree model rooted at the manager, and turns
 * each GraphListener event into the matching tree insert, change or remove notification.
 * refreshDoc moves the listener registration from the previous manager to the new document's
 * manager and resets the root; trash detaches by passing null. Graph events go through the
 * inherited filter: when it is active, unmatched graphs send nothing and indices are translated to
 * the filtered position. A failure while firing is logged and answered by a full reload.
 */
package Cvt.Arbo;

import Cvt.Document;
import Cvt.Graphic.GraphEvent;
import Cvt.Graphic.GraphListener;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;

import Util.Logging.Loggeur;

import javax.swing.tree.TreeNode;

public class GraphicalTreeModel extends CvtTreeModel implements GraphListener
{    
    /**
     * Current manager and tree root; null once detached, which makes getDocument return null.
     */
    private GraphManager _graphicManager;

    public GraphicalTreeModel(GraphManager grphMng)
    {
        super(grphMng);
        _graphicManager = grphMng;
    }

    public Document getDocument()
    {
        if (_graphicManager == null) {
            return null;
        }
        // The document is reached through the manager's mediator, so it follows whatever document
        // that manager belongs to.
        return _graphicManager.getMediator().getDoc();
    }
    /**
     * Chaque fois que le doc change, les tableaux changent.
     * Mettre à jour GrapManager et le mettre comme Root node
     *
     * @param doc
     */
    @Override
    public void refreshDoc(Document doc)
    {
        // Kept to decide afterwards whether the root really changed.
        GraphManager oldGrpfManager = _graphicManager;
        // Deregistering first stops the old manager from sending events here, and a repeated call
        // with the same document does not leave this model registered twice.
        if (_graphicManager != null) {
            _graphicManager.removeGraphListener(this);
        }
        if (doc == null) _graphicManager = null;
        else _graphicManager = doc.getGraphicManager();
        if (_graphicManager != null) _graphicManager.addGraphListener(this);
        // Root reset and reload happen only on a real change; with a null document the root
        // becomes null and no reload is done.
        if (oldGrpfManager != _graphicManager)
        {
            setRoot(_graphicManager);
            if (doc != null) reload();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void nodeChanged(TreeNode node) {
        super.nodeChanged(node);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void nodesWereInserted(TreeNode node, int[] childIndices)
    {
        // Structural changes reach this model only through the GraphListener callbacks, so this
        // generic entry point refuses to be called.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void nodesWereRemoved(TreeNode node, int[] childIndices, Object[] removedChildren)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Quand un objet tool est ajouté, on teste le filtre; s'il est conforme alors on l'ajoute
     *
     * @param evt
     */
    @Override
    public void addGraph(GraphEvent evt)
    {
        Page pge = evt.getPage();
        try
        {
            // Filter active: a graph failing matchFilter is not shown, so nothing is announced; a
            // matching one is announced at the index toVirtualIndex computes from its page index.
            if (_filter!=null && _filter.isUseFull())
            {
                if (_filter.matchFilter(evt.getToolGraph()))
                {
                    fireTreeNodesInserted(pge, getPathToRoot(pge), new int[]{toVirtualIndex(pge, evt.getIndex())},new Object[]{evt.getToolGraph()});
                }
            }
            else fireTreeNodesInserted(pge, getPathToRoot(pge), new int[] {evt.getIndex()}, new Object[]{evt.getToolGraph()});
        }
        catch (Exception e)
        {
            Loggeur.log(Loggeur.SEVERE, e);
            // Any failure while notifying, such as a bad index, replaces the incremental update
            // with a full rebuild of the tree.
            reload();
        }
    }

    /****************************************************************************************************/
    /*                             EVENTS LAUNCHED BY GRAPHMANAGER                                      */
    /****************************************************************************************************/
    @Override
    public void modifyGraph(GraphEvent evt)
    {
        Page pge = evt.getPage();
        // An index of -1 carries no position to report, so the change is ignored.
        if (evt.getIndex()==-1) return;

        try
        {
            if (_filter!=null && _filter.isUseFull())
            {
                if (_filter.matchFilter(evt.getToolGraph()))
                {
                    fireTreeNodesChanged(pge, getPathToRoot(pge), new int[]{toVirtualIndex(pge, evt.getIndex())},new Object[]{evt.getToolGraph()});
                }
            }
            else fireTreeNodesChanged(pge, getPathToRoot(pge), new int[] {evt.getIndex()}, new Object[] {evt.getToolGraph()});
        }
        catch (Exception e)
        {
            Loggeur.log(Loggeur.SEVERE, e);
            reload();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void removeGraph(GraphEvent evt)
    {
        Page pge = evt.getPage();
        try{
            if (_filter!=null && _filter.isUseFull())
            {
                if (_filter.matchFilter(evt.getToolGraph()))
                {
                    // The position comes from the graph just before the removed one: for an event
                    // index of 5, index 4 is translated and the notification uses that result plus
                    // 1.
                    int oldVirtual = toVirtualIndex(pge, evt.getIndex()-1)+1;
                    fireTreeNodesRemoved(pge, getPathToRoot(pge), new int[]{oldVirtual},new Object[]{evt.getToolGraph()});
                }
            }
            else fireTreeNodesRemoved(pge, getPathToRoot(pge), new int[] {evt.getIndex()}, new Object[] {evt.getToolGraph()});
        }
        catch (Exception e)
        {
            Loggeur.log(Loggeur.SEVERE, e);
            reload();
        }
    }

    /**
     * Page ajoutée: l'évènement est émis sur le parent de la page
     *
     * @param evt
     */
    @Override
    public void addPage(GraphEvent evt)
    {
        try
        {
            Page pge = evt.getPage();
            TreeNode parent = pge.getParent();
            // Pages hang under another tree node, so the insertion is reported on the page's
            // parent, unfiltered, with the page as the child.
            fireTreeNodesInserted(parent, getPathToRoot(parent), new int[]{evt.getIndex()}, new Object[]{pge});
        }
        catch (Exception e)
        {
            Loggeur.log(Loggeur.SEVERE, e);
            reload();
        }
    }

    @Override
    public void removePage(GraphEvent evt)
    {
        try
        {
            Page pge = evt.getPage();
            TreeNode parent = pge.getParent();
            fireTreeNodesRemoved(parent, getPathToRoot(parent), new int[]{evt.getIndex()}, new Object[]{pge});
        }
        catch (Exception e)
        {
            Loggeur.log(Loggeur.SEVERE, e);
            reload();
        }
    }

    /**
     * Page modifiée: l'évènement est émis sur le parent de la page
     *
     * @param evt
     */
    @Override
    public void modifyPage(GraphEvent evt)
    {
        try
        {
            Page pge = evt.getPage();
            TreeNode parent = pge.getParent();
            fireTreeNodesChanged(parent, getPathToRoot(parent), new int[] {evt.getIndex()}, new Object[] {pge});
        }
        catch (Exception e)
        {
            Loggeur.log(Loggeur.SEVERE, e);
            reload();
        }
    }

    /**
     * Détache le modèle du document courant
     */
    public void trash() {
        // Passing null deregisters from the current manager and clears the root.
        refreshDoc(null);
    }
}
