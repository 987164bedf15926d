/*
 * Builds a tree model over the graphic manager of the application's current document, with a
 * filter built from an empty list, and installs it as the breadcrumb's tree with the root hidden.
 * A listener on the application's document points the tree at the new document whenever a change
 * fires.
 */
package Cvt.Util.Swing;

import Cvt.Appl;
import Cvt.Arbo.GraphFilter;
import Cvt.Arbo.GraphicalTreeModel;
import Cvt.Document;

import Util.Swing.Breadcrumb.Tree.CvtBreadcrumbTreeModel;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageAndGroupBreadcrumbModel extends CvtBreadcrumbTreeModel
{
	/**
	 * Model showing pages and groups
	 * @param appl
	 */
	public PageAndGroupBreadcrumbModel(final Appl appl)
	{
		super();

		Document doc = appl.getDocument();
		final GraphicalTreeModel treeModel = new GraphicalTreeModel(doc==null ? null : doc.getGraphicManager() );

		treeModel.setFilter(new GraphFilter(new ArrayList()));
		
		appl.getDoc().addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// The document is read again at each event, so the tree follows whichever document
				// the application holds when the change fires.
				Document doc = appl.getDocument();
				treeModel.refreshDoc(doc);
			}

		});
		
		
		treeModel.reload();

		setTreeModel(treeModel);
		setDisplayRoot(false);
	}



	
	
	
}
