/*
 * Shows the hierarchy below _logRoot as a lazily loaded tree inside a scrolling dialog panel.
 * doCreate builds the model and the tree. copyToCtrl then roots the model at _logRoot, so it must
 * run after doCreate, and _logRoot must be set before it runs. copyFromCtrl reads nothing back.
 */
package Cvt.Box;

import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Arbo.CvtTreeModelLazy;
import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Arbo.LogicalHierarchyLazyTree;
import Cvt.Arbo.LogicalHierarchyLazyTreeNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

public class LogicalsHierarchyPanel extends BoxDialogEXPanel {


	//===================== == = = = = = == =  = == = == = == = = == == = = = =  ==
	// Atributes
	//===================== == = = = = = == =  = == = == = == = = == == = = = =  ==
	public Logical _logRoot;
	protected CvtTree           		_tree;
	protected DefaultTreeModel 			_treeModel;

	
	@Override
	public void doCreate()				
	{
		
		_treeModel = new CvtTreeModelLazy() ;
		_tree      = new LogicalHierarchyLazyTree((CvtTreeModelLazy) _treeModel) ;
		
		add(new JScrollPane(_tree),new GBC(0,0).setWeight(100,100).setFill(GBC.BOTH));

	}
	
	@Override
	public String  getTitle()			{ return ResCvt.getString("DLG_OPEN_TYPE_HIERARCHY"); } 
	
	@Override
	public void	   copyFromCtrl()		throws DialogException 
	{
	
	}
	
	@Override
	public void    copyToCtrl()			
	{
		// Each call installs a fresh root and reloads the model, so the tree is rebuilt whenever
		// the dialog is filled.
		_treeModel.setRoot( new CvtDefaultMutableTreeNode( createRoot() ) );
		_treeModel.reload(); // On construit un model ! 
	}
	
	/**
	 * Subclasses can override this method to root the tree with a different user object.
	 */
	protected CvtTreeUserObject createRoot() {
		return new LogicalHierarchyLazyTreeNode(_logRoot);
	}
		
}
