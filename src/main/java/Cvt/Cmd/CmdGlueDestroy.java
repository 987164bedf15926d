/*
 * Ungroups glues. firstdo collects the glues named by the selection and hands them to redo. redo
 * removes each glue from its page, passes its members to the enclosing glue or detaches them, then
 * selects the members. Three parallel lists, filled once, hold each glue with its page and its
 * enclosing glue. _indexes is refilled on every redo with the glue's place in its page, so undo
 * can put it back there. undo walks the glues in reverse order.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Décolle les graphiques : les colles sélectionnées, ou celles qui contiennent les graphiques sélectionnés, sont
 * retirées de leur page et leurs membres redeviennent libres (ou passent dans la colle qui contenait la colle
 * retirée).
 */
public class CmdGlueDestroy extends AbstractContextualCommand implements ContextualCommand
{
	private final List<ToolGlue> _glues = new ArrayList<ToolGlue>();
	private final List<Page> _pages = new ArrayList<Page>();
	/**
	 * Place of each glue in its page, taken just before removal and aligned by index with _glues.
	 */
	private final List<Integer> _indexes = new ArrayList<Integer>();
	/** La colle qui contenait chaque colle retirée, ou null. */
	private final List<ToolGlue> _parents = new ArrayList<ToolGlue>();

	public CmdGlueDestroy(Document doc)
	{
		super(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		populateGraphListIfEmpty();
		// The set drops duplicates, as when two members of one glue are selected, and keeps the
		// selection order.
		Set<ToolGlue> glues = new LinkedHashSet<ToolGlue>();
		if (_graphsList != null)
		{
			for (ToolGraph tg : _graphsList)
			{
				if (tg instanceof ToolGlue)
					glues.add((ToolGlue) tg);
				else if (tg.isInGlue())
					glues.add(tg.getGlue());
			}
		}
		for (ToolGlue glue : glues)
		{
			Page page = glue.getParentPage();
			// Glues no longer on their page are skipped, so every kept glue can be removed and
			// later reinserted.
			if (page == null || page.indexOf(glue) < 0)
				continue;
			_glues.add(glue);
			_pages.add(page);
			_parents.add(glue.getGlue());
		}
		if (_glues.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo()
	{
		_indexes.clear();
		for (int i = 0; i < _glues.size(); i++)
		{
			ToolGlue glue = _glues.get(i);
			Page page = _pages.get(i);
			ToolGlue parent = _parents.get(i);
			addClipArea((ToolGraph) glue);
			// Recorded before the removal, while indexOf still finds the glue.
			_indexes.add(page.indexOf(glue));
			if (glue.isSelected())
				_grfManager.setSelected(glue, false);
			page.remove(glue);
			List<ToolGraph> members = glue.getGluedList();
			if (parent != null)
			{
				// The members take the place of the glue in the containing glue.
				List<ToolGraph> parentList = parent.getGluedList();
				// Members take the glue's former slot in their original order: a parent holding
				// [a, G, b], with G holding [x, y], becomes [a, x, y, b].
				int idx = parentList.indexOf(glue);
				parentList.remove(idx);
				parentList.addAll(idx, members);
				for (ToolGraph member : members)
				{
					member.setInGlue(parent);
				}
				parent.updateRessources(null);
			}
			else
			{
				glue.detachGraphs();
			}
			for (ToolGraph member : members)
			{
				_grfManager.setSelected(member, true);
			}
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo()
	{
		for (int i = _glues.size() - 1; i >= 0; i--)
		{
			ToolGlue glue = _glues.get(i);
			Page page = _pages.get(i);
			ToolGlue parent = _parents.get(i);
			List<ToolGraph> members = glue.getGluedList();
			if (parent != null)
			{
				List<ToolGraph> parentList = parent.getGluedList();
				// The first member's position shows where the glue stood. With no members the glue
				// goes to the end, and max(idx, 0) turns a missing member (-1) into the front.
				int idx = members.isEmpty() ? parentList.size() : parentList.indexOf(members.get(0));
				parentList.removeAll(members);
				parentList.add(Math.max(idx, 0), glue);
				parent.updateRessources(null);
			}
			page.insert(_indexes.get(i), glue);
			glue.attachGraphs();
			addClipArea((ToolGraph) glue);
		}
		_doc.setModified(true);
		refresh();
	}
}
