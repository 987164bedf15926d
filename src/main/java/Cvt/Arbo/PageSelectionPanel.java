/*
 * Dialog panel showing a document's pages and graphs as a tree so the user can pick one page.
 * doCreate builds a GraphicalTreeModel from the document's graphic manager, sets a filter, limits
 * selection to one node and attaches the model to the document with refreshDoc; getSelectedPage
 * then reads the choice.
 */
package Cvt.Arbo;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Help.CvtHelp;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeSelectionModel;

public class PageSelectionPanel extends BoxDialogEXPanel
{
    private GraphicalTreeModel  _treeModel;
    private CvtTree             _tree;
    private JPanel              _rootPanel;
	private Document			_doc;

    public PageSelectionPanel(Document doc)
    {
		_doc = doc;
    }

    /**
     * {@inheritDoc }
     */
	@Override
    public void doCreate()
    {
        _treeModel = new GraphicalTreeModel(_doc.getGraphicManager());
        _tree = new CvtTree(_treeModel);

        // Filter built with null; the model's graph events consult it.
        _treeModel.setFilter(new GraphFilter(null));
        
        // Single selection, so getSelectedPage only ever sees zero or one node.
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        _rootPanel = new CvtJPanel();
		JLabel selectPageLbl = new JLabel(ResCvt.getString("DLG_MSG_PAGE_SELECT_NEW_PAGE"));
        _rootPanel.add(selectPageLbl, new GBC(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(2));

        _rootPanel.add(new JScrollPane(_tree), new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(2));
        add(_rootPanel, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(2));


        // Registers the model as a listener of the document's graphic manager so the tree follows
        // later changes.
        _treeModel.refreshDoc(_doc);

		CvtHelp.setHelpID(this, "Reseau.Tableaux");
    }

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void copyToCtrl(){
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void copyFromCtrl() throws DialogException{
	}


	public Page getSelectedPage()
	{
		List<CvtTreeNode> nodes = _tree.getSelectedNodes();
		// No selection yields null, and so does a selected node that is not a Page.
		if (nodes.size()!=1) return null;
		if (nodes.get(0) instanceof Page)
			return (Page)nodes.get(0);
		return null;
	}
}
