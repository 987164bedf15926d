/*
 * Shows a breadcrumb over a PageAndGroupBreadcrumbModel built from the application. Every kind of
 * tree model change triggers the same full refresh, and each breadcrumb path change is passed back
 * to the model's getLastPathNode.
 */
package Cvt.Util.Swing;

import Cvt.Appl;

import Util.Swing.Breadcrumb.CvtBreadcrumb;
import Util.Swing.Breadcrumb.CvtBreadcrumbListener;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class PageAndGroupBreadcrumb extends CvtBreadcrumb
{
	public PageAndGroupBreadcrumb(Appl appl)
	{
		super(new PageAndGroupBreadcrumbModel(appl));
		
		PageAndGroupBreadcrumbModel model=(PageAndGroupBreadcrumbModel)getModel();
		model.getTreeModel().addTreeModelListener(new TreeModelListener()
		{

			@Override
			public void treeNodesChanged(TreeModelEvent e)
			{
				// All four tree events share one refresh call with no target node and index -1, so
				// any change rebuilds the whole breadcrumb.
				refresh(null,-1,false,true);
			}

			@Override
			public void treeNodesInserted(TreeModelEvent e)
			{
				refresh(null,-1,false,true);
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e)
			{
				refresh(null,-1,false,true);
			}

			@Override
			public void treeStructureChanged(TreeModelEvent e)
			{
				refresh(null,-1,false,true);
			}
		});
		
		addBreadcrumbListener(new CvtBreadcrumbListener()
		{
			@Override
			public void pathChanged(CvtBreadcrumbEvent e)
			{
				String path=e.getBreadcrumbPath();
				PageAndGroupBreadcrumbModel model=(PageAndGroupBreadcrumbModel)getModel();
				model.getLastPathNode(path);
			}
		});
	}
}
