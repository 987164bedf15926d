/*
 * Combo box model listing the pages of the current document's graphic manager, keeping the combo
 * selection and the document's current page in step. The constructor attaches no manager, so the
 * list stays empty until a document change reaches stateChanged, which calls refreshDoc to switch
 * manager and rebuild. With graph listening on, graph events insert rows in place, repaint them or
 * rebuild the list; with it off, the list holds only the current page, replaced each time the page
 * selection changes. Choosing an item writes it back as the document's current page.
 */
package Cvt.Util.Swing;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.GraphEvent;
import Cvt.Graphic.GraphListener;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageAndGroupComboModel extends DefaultComboBoxModel<Page> implements GraphListener, ChangeListener
{
	/**
	 * When false the model never registers as a graph listener and shows only the current page.
	 */
	private boolean		_listenGraph;
	private GraphManager _grphMng;

	public PageAndGroupComboModel(final Appl appl, final boolean listenGrphmng )
	{
		super();

		_listenGraph = listenGrphmng;

		appl.getDoc().addChangeListener(this);

		
		appl.getPages().addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if (_grphMng != null)
				{
					Page current = _grphMng.getDocument().getCurrentPage();
					if( ! _listenGraph )
					{
						//add the current page - a different page has been selected
						removeAllElements();
						addElement(current);
					}

					setSelectedItem(current);
				}
				
			}
		});

	}


	@Override
	public void setSelectedItem(Object anObject)
	{
		super.setSelectedItem(anObject);

		if (_grphMng != null)
		{
			Page selectedPg = (Page) anObject;
			_grphMng.getDocument().setCurrentPage(selectedPg);
		}
	}

	/**
	 * Position of the page in the manager's iteration order, compared by identity; -1 when the
	 * page is absent or no manager is attached.
	 */
	private int getPageIdx(final Page pgeToSearch)
	{
		if (_grphMng == null)
			return -1;

		int idx = 0;
		for (Iterator<Page> pgs = _grphMng.pageIterator(); pgs.hasNext(); idx++)
		{
			final Page page = pgs.next();

			if (pgeToSearch == page)
			{
				return idx;
			}

		}

		return -1;

	}

	private List<Page> createPageList(final GraphManager grphMng)
	{
		List<Page> list = new ArrayList<Page>();

		if (grphMng != null)
		{
			for (Iterator<Page> pgs = grphMng.pageIterator(); pgs.hasNext();)
			{
				final Page page = pgs.next();
				list.add(page);
			}
		}

		return list;

	}

	@Override
	public void addGraph(final GraphEvent evt)
	{
		ToolGraph tg = evt.getToolGraph();
		if (!(tg instanceof ToolGroup))
			return;

		Group grp = ((ToolGroup) tg).getGroup();

		// A new group with no nested tool groups is inserted at its place in the manager's order,
		// e.g. order A, new, B gives index 1 and turns a list A, B into A, new, B; any other case
		// rebuilds the whole list.
		if (isLeafPage(grp))
		{
			int pgIdx = getPageIdx(grp);
			if (pgIdx >= 0)
			{
				insertElementAt(grp, pgIdx);
				return;
			}
		}

		reconstruct();

	}

	@Override
	public void removeGraph(GraphEvent evt)
	{
		ToolGraph tg = evt.getToolGraph();
		if (!(tg instanceof ToolGroup))
			return;

		reconstruct();

	}

	@Override
	public void modifyGraph(GraphEvent evt)
	{
	}

	@Override
	public void addPage(final GraphEvent evt)
	{
		Page pg = evt.getPage();

		if (isLeafPage(pg))
		{
			int pgIdx = getPageIdx(pg);
			if (pgIdx >= 0)
			{
				insertElementAt(pg, pgIdx);
				return;
			}
		}

		reconstruct();
	}

	@Override
	public void removePage(final GraphEvent evt)
	{
		reconstruct();

	}

	@Override
	public void modifyPage(final GraphEvent evt)
	{
		Page pg = evt.getPage();

		int pgIdx = getPageIdx(pg);

		fireContentsChanged(this, pgIdx, pgIdx);

	}

	/**
	 * A page counts as a leaf when none of its elements is a ToolGroup; an empty page is a leaf.
	 */
	private boolean isLeafPage(Page pg)
	{
		if (pg.isEmpty())
			return true;

		for (int i = 0; i < pg.size(); i++)
		{
			if (pg.get(i) instanceof ToolGroup)
				return false;
		}

		return true;
	}

	public final void refreshDoc(final Document doc)
	{
		// Removing from the old manager first means a refresh with the same manager removes and
		// re-adds this listener rather than adding it twice.
		GraphManager oldManager = _grphMng;
		if( oldManager != null )
			oldManager.removeGraphListener(this);

		_grphMng = doc == null ? null : doc.getGraphicManager();

		if (_grphMng != null)
		{
			if( _listenGraph )
				_grphMng.addGraphListener(this);
		}

		// The list is rebuilt only when the manager object itself changed.
		if (oldManager != _grphMng)
		{
			//reconstruct list
			reconstruct();
		}
	}

	
	public void reconstruct()
	{
		List<Page> items = createPageList(   _grphMng	);
		removeAllElements();
		items.forEach(e -> insertElementAt(e, getSize()));
		// Selecting through super sets the combo selection without the override's write back to
		// the document.
		if (_grphMng != null)
			super.setSelectedItem(_grphMng.getDocument().getCurrentPage());
	}


	@Override
	public void stateChanged(ChangeEvent e)
	{
		Document doc = Appl.getAppl().getDocument();
		refreshDoc(doc);
	}
	
	
	
	
}
