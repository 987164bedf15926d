/*
 * Dialog for picking a template: a tree of available templates on the left and a detail panel on
 * the right. The detail panel shows the selected template's file, name, description and preview. A
 * selection listener copies each selected document node into the detail panel. Before showing,
 * setSelected gives a path to preselect and setHideArbo can hide the tree. After the dialog
 * closes, getSelectedTemplate and getTemplateAbsolutePath read the tree's current selection.
 */
package Cvt.Util.Templates;

import Cvt.Appl;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Arbo.CvtTreeModel;
import Cvt.Res.ResCvt;
import Cvt.Util.Templates.Tree.TemplateTree;
import Cvt.Util.Templates.Tree.TemplateTreeNode;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;
import Cvt.Util.Templates.Tree.TemplateTreePanel;

import Util.BoxDialog.BoxDialogEX;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TemplateChooserBox extends BoxDialogEX {
    private TemplateTreePanel _templatesTree;
    private TemplateDisplayPanel _templatePanel;
    /**
     * Passed unchanged to the TemplateTreePanel built in doCreate.
     */
    private TemplateTree.ActionOneTreeSelection _defaultTemplateDbleClickAction;
    /**
     * When true, copyToCtrl hides the titled container around the tree, leaving only the detail
     * panel visible.
     */
    private boolean _hideArbo = false;
    private Object[] _userObjectsPath; // Path selected when the dialog is shown
    
    public TemplateChooserBox(Window parent, TemplateTree.ActionOneTreeSelection defaultTemplateDbleClickAction) {
        super(parent);
        _defaultTemplateDbleClickAction = defaultTemplateDbleClickAction;
        setTitle(ResCvt.getString("DLG_TEMPLATE_CHOOSE_TITLE"));
    }
    
    public void setHideArbo(boolean hide)
    {
        _hideArbo = hide;
    }
 
    /**
     * The tree panel is created and initialised before the listener is attached; the listener
     * reads _templatePanel only when a selection happens, after it has been built below.
     */
    @Override
    protected void doCreate() {
        // Create Tree
        _templatesTree = new TemplateTreePanel(Appl.getAppl(),
                _defaultTemplateDbleClickAction);
        _templatesTree.doCreate();
        _templatesTree.init();
        // Listener for changing display
        final CvtTree tree = _templatesTree.getTree();
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                TreePath selection = e.getPath();
                CvtDefaultMutableTreeNode treeNode = (CvtDefaultMutableTreeNode) tree.getNode(selection);
                // Nodes that are not TemplateTreeNodeDoc leave the previously shown details in
                // place.
                TemplateTreeNode node = (TemplateTreeNode)treeNode.getUserObject();
                if (node instanceof TemplateTreeNodeDoc) {
                    _templatePanel.copyFromNode((TemplateTreeNodeDoc) node);
                }
            }
        });// Create Display panel
        _templatePanel = new TemplateDisplayPanel();
        _templatePanel.init();
        _templatePanel.setBorder(BorderFactory.createTitledBorder(
                ResCvt.getString("DLG_TEMPLATE_DETAIL")));

        JPanel listPAnel = new CvtJPanel();
        listPAnel.setBorder(BorderFactory.createTitledBorder(
                ResCvt.getString("DLG_TEMPLATE_AVAILABLE_LIST")));
        // A width of 230 (minimum 220) keeps the tree column narrow; the small height of 20 is
        // stretched by the vertical weight of 100.
        _templatesTree.setPreferredSize(new Dimension(230, 20));
        _templatesTree.setMinimumSize(new Dimension(220, 20));
        listPAnel.add(_templatesTree,
                new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        

        // Le résultat..
        CvtJPanel main = new CvtJPanel();
        main.setPreferredSize(new Dimension(800, 600));
        // Horizontal weight 0 keeps the list column at its preferred width, so the extra width of
        // the 800x600 panel goes to the detail panel.
        main.add(listPAnel,
                new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.VERTICAL).setWeight(0, 100).setInsets(2));
        main.add(_templatePanel,
                new GBC(1, 0).setAnchor(GBC.EAST).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
        classicInit(main);
    }
  /**
   * Reapplies the pending selection every time the controls are filled: the model maps the stored
   * user objects to tree nodes, and expanding selected paths opens their ancestors so the
   * selection is visible.
   */
  @Override  
    protected void copyToCtrl()
    {
        super.copyToCtrl();
        CvtTree tree = _templatesTree.getTree();
        if(_userObjectsPath != null)
        {
            CvtTreeModel model = (CvtTreeModel)tree.getModel();
            TreeNode [] node= model.getTreePath(_userObjectsPath);
        
            tree.setExpandsSelectedPaths(true);
            tree.setSelectionPath(new TreePath(node));
        }    
        // Hides the parent list panel rather than the tree panel itself, so its titled border
        // disappears too.
        _templatesTree.getParent().setVisible(!_hideArbo);
    }
    
    /**
     * Returns null when nothing is selected or the selected node is not a template document.
     */
    public String getTemplateAbsolutePath()
    {
        TemplateTreeNodeDoc userNode = getSelectedTemplate();
        if(userNode != null)
            return userNode.getFileAbsolutePath();
        return null;
    }
    
    /**
     * Reads the live tree selection, so the answer reflects what the user chose, not the path
     * passed to setSelected.
     */
    public TemplateTreeNodeDoc getSelectedTemplate()
    {
        CvtTree tree = _templatesTree.getTree();
        TreePath selection = tree.getSelectionPath();
        if(selection == null)
            return null;
        CvtDefaultMutableTreeNode treeNode = (CvtDefaultMutableTreeNode) tree.getNode(selection);
        TemplateTreeNode userNode = (TemplateTreeNode) treeNode.getUserObject();
        if (userNode instanceof TemplateTreeNodeDoc) {
            return (TemplateTreeNodeDoc) userNode;
        }
        return null;     
    }
    
    /**
     * Only stored here; it takes effect the next time copyToCtrl runs.
     */
    public void setSelected(Object[] userObjectsPath)
    {
        _userObjectsPath = userObjectsPath;
    }
}
