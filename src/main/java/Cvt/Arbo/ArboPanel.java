/*
 * Shows the document's graphics as a filterable tree, with a toolbar above it holding a filter
 * button and a new-page button. doCreate builds the layout, which creates the tree model and tree,
 * then loads the current document into the model. A change listener on the application's document
 * refreshes the model, applies a default filter the first time, and reloads the tree. Changes that
 * arrive while the panel is hidden are skipped, and showing the panel replays the listener.
 * selectNode and expandNode turn nodes into root paths of the model and apply them to the tree.
 */
package Cvt.Arbo;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Document;
import Cvt.Help.CvtHelp;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Exception.DialogException;
import Util.LanguageChangeListener;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panneau contenant l'arborescence des tableaux.
 */
public class ArboPanel extends BoxDialogEXPanel implements LanguageChangeListener {
    /**
     * fenetre principal pour acceder au Documents et parent de la fenetre
     */
    private final Appl _appl;

    /**
     * Model de l'arborescence
     */
    private GraphicalTreeModel _treeModel;

    /**
     * Arborescence des tableaux
     */
    private CvtTreeEX _tree;

    /**
     * bouton filtre
     */
    private JButton _configureFilterBut;

    /**
     * Etched-border container holding the scrolled tree in its centre and the toolbar at its top.
     */
    private JPanel _rootPanel;

    /**
     * Bouton de création d'une nouvelle page
     */
    private JButton _newPageBut;

    /**
     * Constructeur
     * 
     * @param appl
     *            parent window
     */
    public ArboPanel(Appl appl) {
        super(new BorderLayout());
        _appl = appl;
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // rien
    }

    @Override
    public void copyToCtrl() {
        // rien
    }

    @Override
    public void onCancel() {
        // rien
    }

    @Override
    public void doCreate() {
        // Must run first, because createLayout creates _treeModel, which refreshDoc uses next.
        createLayout();
        _treeModel.refreshDoc(_appl.getDocument());

        CvtHelp.setHelpID(this,"Reseau.Tableaux");
    }

    /**
     * Creation du layout
     */
    private void createLayout(){
        _rootPanel = new JPanel(new BorderLayout());
        _rootPanel.setBorder(BorderFactory.createEtchedBorder());
        JScrollPane scroll = new JScrollPane(createTree());
        scroll.setBorder(BorderFactory.createEmptyBorder());
        _rootPanel.add(scroll, BorderLayout.CENTER);
        JToolBar buts = createButtonsPanel();
        if(buts != null){
            _rootPanel.add(buts, BorderLayout.NORTH);
        }
        this.add(_rootPanel, BorderLayout.CENTER);
    } // createLaout()

    /**
     * creation du panneau de boutons
     */
    private JToolBar createButtonsPanel(){
        JToolBar bar = new JToolBar();
        // GridBagLayout keeps both buttons on one row, with the filter button anchored west and
        // the new-page button east.
        bar.setLayout(new GridBagLayout());
        bar.setFloatable(false);
        _configureFilterBut = new JButton(ResCvt.getString("GLOBAL_FILTRE"),
                ResIcon.getIcon("filter.gif"));
        _configureFilterBut.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                assert (ArboPanel.this._appl != null);
                // With no open document there is nothing to filter, so no box is shown.
                if(ArboPanel.this._appl.getDocument() == null)
                    return;
                ArboConfigFilterBox confBox = ArboConfigFilterBox.createBox(getParentWindow(), _treeModel);
                // Assumes the model's filter is a GraphFilter or null; a non-null filter
                // preselects its visible classes in the box.
                GraphFilter filter = (GraphFilter) _treeModel.getFilter();
                if(filter != null){
                    confBox.setSelectedClasses(filter.getVisibleClass());
                }

                // Only a confirmed box replaces the filter and reloads the tree; cancelling keeps
                // the old filter.
                if(confBox.DoModal()){
                    _treeModel.setFilter(new GraphFilter(confBox.getSelectedClasses()));
                    _treeModel.reload();
                }
            }
        });
        bar.add(_configureFilterBut, new GBC(0, 0).setFill(GridBagConstraints.NONE).setAnchor(
                GridBagConstraints.WEST));

        _newPageBut = new JButton(ResIcon.getIcon("NEW_PAGE"));
        _newPageBut.setToolTipText(ResCvt.getString("MENU_TOOLS_PAGE_NEW"));
        _newPageBut.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Follows the tree's modification flag, so a tree set read-only also blocks page
                // creation.
                if(!_tree.canModifyModel())
                    return;
                Document doc = _appl.getDocument();
                // A missing or read-only document is ignored.
                if(doc != null && !doc.isReadOnly()){
                    doc.selectedPageNew(true);
                    return;
                }
            }
        });
        _newPageBut.setBorder(BorderFactory.createEtchedBorder());
        bar.add(_newPageBut, new GBC(1, 0).setFill(GridBagConstraints.VERTICAL)
                .setAnchor(GridBagConstraints.EAST));
        return bar;
    }

    /**
     * Crée l'arbre des tableaux
     */
    private JTree createTree(){
        // creation du model du graphique
        Document doc = _appl.getDocument();
        // With no document open, the model starts without a graphic manager.
        _treeModel = new GraphicalTreeModel(doc == null ? null : doc.getGraphicManager());

        _tree = createTree(_treeModel, _appl);

        // ajout d'un listener sur le Document
        final ChangeListener docListener = new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e){
                // Changes are ignored while the panel is hidden; the tree is refreshed when it
                // is shown again.
                if(!ArboPanel.this.isVisible())
                    return;
                Document doc = _appl.getDocument();
                // With no document, the tree is hidden and the panel disabled.
                _tree.setVisible(doc != null);
                _treeModel.refreshDoc(doc);
                ArboPanel.this.setEnabled(doc != null);

                if(doc != null){
                    // recuperation du filtre
                    GraphFilter oldFilter = (GraphFilter) _treeModel.getFilter();
                    // The first time a document arrives without a filter, one is built from the
                    // document's default elements; later document changes keep the existing
                    // filter.
                    if(oldFilter == null){
                        // creation d'un nouveau filtre
                        // un nouveau filtre est activé par défaut
                        // (use classes) par défaut
                        oldFilter = new GraphFilter(doc.getDefaultElements());
                        _treeModel.setFilter(oldFilter);
                    }
                    // rafraichissement de l'arbre et du modele

                    _treeModel.reload();

                }
            }
        };
        // Document change events from the application drive the refresh logic above.
        _appl.getDoc().addChangeListener(docListener);
        ArboPanel.this.addComponentListener(new ComponentAdapter(){
            @Override
            public void componentShown(ComponentEvent e){
                // Showing the panel replays the listener, so changes skipped while it was hidden
                // are applied then.
                docListener.stateChanged(new ChangeEvent(ArboPanel.this));
            }
        });
        return _tree;
    }

    /**
     * Subclasses can override this to supply another tree type.
     */
    protected CvtTreeEX createTree(GraphicalTreeModel model, Appl appl){

        return new CvtTreeEX(_treeModel, _appl);
    }

    /**
     * gestion de la langue
     */
    @Override
    public void refreshUI(){
        // The buttons are null until doCreate has built the toolbar.
        if(_configureFilterBut != null){
            _configureFilterBut.setText(ResCvt.getString("GLOBAL_FILTRE"));
        }
        if(_newPageBut != null){
            _newPageBut.setToolTipText(ResCvt.getString("MENU_TOOLS_PAGE_NEW"));
        }
        _tree.refreshUI();
    }

    /**
     * Selectionne le noeud
     * 
     * @param node
     */
    public <T extends TreeNode> void selectNode(T node){
        TreeNode treeNode = node;
        // A leaf rejected by an active filter is not shown, so its parent is selected instead,
        // e.g. a hidden class leaf selects its parent folder.
        if(treeNode.isLeaf()
                && _treeModel.getFilter() != null
                && _treeModel.getFilter().isUseFull()
                && !_treeModel.getFilter().matchFilter(treeNode)){
            // le filtre n'accepte la selection de la classe
            // on se met à la classe parent
            treeNode = treeNode.getParent();
        }
        TreeNode[] path = _treeModel.getPathToRoot(treeNode);
        if((path != null) && (path.length > 0)){
            // The tree's selection listener is switched off around this programmatic selection and
            // switched back on afterwards.
            _tree.setActivateSelListener(false);
            TreePath tpath = new TreePath(path);
            _tree.scrollPathToVisible(tpath);
            _tree.setSelectionPath(tpath);
            _tree.setActivateSelListener(true);
        }
    }

    /**
     * selection du noeud
     * 
     * @param nodes
     */
    public <T extends TreeNode> void selectNode(List<T> nodes){
        // A null or empty list clears the selection.
        if(nodes == null || nodes.isEmpty()){
            _tree.clearSelection();
        } else{
            // Entries stay null for nodes the model gives no path to.
            TreePath[] paths = new TreePath[nodes.size()];
            for(int i = 0; i < nodes.size(); i++){
                TreeNode node = nodes.get(i);
                if(node.isLeaf() && _treeModel.getFilter() != null && _treeModel.getFilter().isUseFull()
                        && !_treeModel.getFilter().matchFilter(node)){
                    // le filtre n'accepte la selection de la classe
                    // on se met à la classe parent
                    node = node.getParent();
                }
                TreeNode[] path = _treeModel.getPathToRoot(node);
                if((path != null) && (path.length > 0)){
                    paths[i] = new TreePath(path);
                }
            }
            // Only the last node's path is selected: with three nodes, paths[2] is used; if that
            // node had no path, the selection is left unchanged.
            if(paths[paths.length - 1] == null)
                return;
            _tree.setActivateSelListener(false);
            _tree.setSelectionPath(paths[paths.length - 1]);
            _tree.scrollPathToVisible(paths[paths.length - 1]);
            _tree.setActivateSelListener(true);
        }
    }

    /**
     * Expand le noeud
     * 
     * @param node
     */
    public void expandNode(TreeNode node){
        // Expands the node's path in the tree and scrolls to it; a node with no path to the root
        // does nothing.
        TreeNode[] path = _treeModel.getPathToRoot(node);
        if((path != null) && (path.length > 0)){
            TreePath tpath = new TreePath(path);
            _tree.expandPath(tpath);
            _tree.scrollPathToVisible(tpath);
        }
    }

    /**
     * @return Returns the _tree.
     */
    public CvtTree getTree(){
        return _tree;
    }

    /**
     * retourne le treemodel
     */
    public GraphicalTreeModel getTreeModel(){
        return _treeModel;
    }
}// ArboPanel
