package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.LinkPoint;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Redresse les liens sélectionnés de la page : leurs coudes sont retirés, chaque lien redevient une ligne droite
 * entre ses deux noeuds.
 */
public class CmdLinksRedress extends Command
{
	private final List<ToolLink> _links = new ArrayList<ToolLink>();
	private final List<List<LinkPoint>> _oldPoints = new ArrayList<List<LinkPoint>>();
	private final List<List<LinkPoint>> _newPoints = new ArrayList<List<LinkPoint>>();

	public CmdLinksRedress(Document doc)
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
		for (ToolGraph tg : _grfManager.getSelectedGraphs(_page))
		{
			if (tg instanceof ToolLink)
				_links.add((ToolLink) tg);
		}
		if (_links.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		for (ToolLink link : _links)
		{
			addClipArea(link);
			// A list of less than two points makes a straight line; its ends are taken on the nodes.
			@SuppressWarnings("unchecked")
			List<LinkPoint> old = link.setLinkPoints(null, true);
			// Resources are updated with the points removed, before the old points are set back.
			link.updateRessources(null);
			_oldPoints.add(old);
			@SuppressWarnings("unchecked")
			List<LinkPoint> straight = link.setLinkPoints(old, false);
			_newPoints.add(straight);
		}
		redo();
	}

	@Override
	public void redo()
	{
		apply(_newPoints);
	}

	@Override
	public void undo()
	{
		apply(_oldPoints);
	}

	/**
	 * Entry i of points belongs to link i of _links.
	 */
	private void apply(List<List<LinkPoint>> points)
	{
		for (int i = 0; i < _links.size(); i++)
		{
			ToolLink link = _links.get(i);
			addClipArea(link);
			link.setLinkPoints(points.get(i), false);
			link.updateRessources(null);
			addClipArea(link);
		}
		_doc.setModified(true);
		refresh();
	}
}
