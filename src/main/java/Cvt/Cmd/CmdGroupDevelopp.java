package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dégroupe le groupe sélectionné : son contenu revient sur la page parente, à la place du graphique du groupe
 * (le coin haut gauche du contenu est placé sur celui du graphique), et le groupe disparait.
 * <p>
 * Un groupe relié (liens, renvois) ou collé ne peut pas être dégroupé.
 */
public class CmdGroupDevelopp extends Command
{
	private ToolGroup _toolGroup;
	private Group _group;
	private int _toolGroupIdx;
	/** Le contenu du groupe et son indice dans la page de groupe. */
	private final List<IndexingGraph> _content = new ArrayList<IndexingGraph>();
	private double _dx;
	private double _dy;

	public CmdGroupDevelopp(Document doc)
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
		// Set first so that every early return leaves the command without effect; it is cleared
		// only just before redo.
		withoutEffect = true;
		_toolGroup = CmdEditGroup.getSelectedToolGroup(_doc, _grfManager.getSelectedGraphs(_page));
		if (_toolGroup == null || _toolGroup.getGroup() == null)
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_VIEW_NO_GROUP"),
					ResCvt.getString("GLOBAL_WARNING"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The command works on the group's parent page, which may not be the page the command was
		// made for.
		_page = _toolGroup.getParentPage();
		// A group that is observed (links, references) or glued cannot be ungrouped.
		if (!_toolGroup.getObservers().isEmpty() || _toolGroup.isInGlue())
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),
					ResCvt.getString("DLG_MSG_GROUP_UNGROUP_LINKED"), ResCvt.getString("GLOBAL_WARNING"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		_group = _toolGroup.getGroup();
		// The group's index is where its content is inserted, and where undo puts the group back.
		_toolGroupIdx = _page.indexOf(_toolGroup);
		for (int i = 0; i < _group.size(); i++)
		{
			_content.add(new IndexingGraph(_group.get(i), i));
		}
		// The offset places the top-left corner of the content on the group graphic. For example,
		// a group graphic at (100, 50) with content starting at (10, 20) gives dx 90 and dy 30.
		// Without bounds or content, the offset stays zero.
		Rectangle2D bounds = _group.getAlignBoundsOfPage(false);
		if (bounds != null && !_content.isEmpty())
		{
			_dx = _toolGroup.getX() - bounds.getX();
			_dy = _toolGroup.getY() - bounds.getY();
		}
		withoutEffect = false;
		redo();
	}

	@Override
	public void redo()
	{
		addClipArea(_toolGroup);
		// The group is deselected before it leaves the page; its content is selected in its place.
		_grfManager.setSelected(_toolGroup, false);
		_page.remove(_toolGroup);
		// The content takes the place of the group, in its order.
		for (int i = _content.size() - 1; i >= 0; i--)
		{
			// Removal goes from the highest index down, so the indices still to remove stay valid.
			_group.remove(_content.get(i).idx);
		}
		for (int i = 0; i < _content.size(); i++)
		{
			ToolGraph tg = _content.get(i).graf;
			tg.setParentPage(_page);
			_page.insert(_toolGroupIdx + i, tg);
		}
		translateContent(_dx, _dy);
		for (IndexingGraph ig : _content)
		{
			_grfManager.setSelected(ig.graf, true);
			addClipArea(ig.graf);
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo()
	{
		for (IndexingGraph ig : _content)
		{
			addClipArea(ig.graf);
			_grfManager.setSelected(ig.graf, false);
		}
		// The content is moved back before it returns to the group, so the group page keeps its
		// own coordinates.
		translateContent(-_dx, -_dy);
		for (IndexingGraph ig : _content)
		{
			_page.remove(ig.graf);
		}
		for (IndexingGraph ig : _content)
		{
			ig.graf.setParentPage(_group);
			// Reinsertion goes by increasing original index, which restores the group's original
			// order.
			_group.insert(ig.idx, ig.graf);
		}
		_page.insert(_toolGroupIdx, _toolGroup);
		_grfManager.setSelected(_toolGroup, true);
		addClipArea(_toolGroup);
		_doc.setModified(true);
		refresh();
	}

	private void translateContent(double dx, double dy)
	{
		// A zero offset skips both the translation and the resource update.
		if (dx == 0. && dy == 0.)
			return;
		for (IndexingGraph ig : _content)
		{
			ig.graf.translate(dx, dy, false);
		}
		// Resources are updated only once every member has moved.
		for (IndexingGraph ig : _content)
		{
			ig.graf.updateRessources(null);
		}
	}
}
