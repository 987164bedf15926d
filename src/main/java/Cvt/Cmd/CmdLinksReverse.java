package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.LinkPoint;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Logging.GRIFMessagesBox;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Inverse le sens des liens sélectionnés de la page : la source devient la destination, pour le graphique
 * (ses coudes sont parcourus en sens inverse) comme pour la logique du lien. Un lien que le modèle refuse dans
 * l'autre sens n'est pas inversé ; les refus sont affichés.
 */
public class CmdLinksReverse extends Command
{
	private final List<ToolLink> _links = new ArrayList<ToolLink>();
	private final List<List<LinkPoint>> _oldPoints = new ArrayList<List<LinkPoint>>();
	private final List<List<LinkPoint>> _newPoints = new ArrayList<List<LinkPoint>>();

	public CmdLinksReverse(Document doc)
	{
		super(doc);
	}

	/**
	 * @return les liens à inverser : ceux qui sont sélectionnés sur la page.
	 */
	protected List<ToolLink> getLinksToReverse()
	{
		List<ToolLink> links = new ArrayList<ToolLink>();
		for (ToolGraph tg : _grfManager.getSelectedGraphs(_page))
		{
			if (tg instanceof ToolLink)
				links.add((ToolLink) tg);
		}
		return links;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		GRIFMessages msgs = new GRIFMessages();
		for (ToolLink link : getLinksToReverse())
		{
			// A link with a missing end has nothing to swap, so it is skipped and never recorded.
			if (link.getSource() == null || link.getDestination() == null)
				continue;
			reverse(link);
			// The check runs on the already reversed link, so the model judges the new direction.
			// All refusals collect in msgs and are shown once, after the loop.
			if (!link.isGoodSrcAndDst(_doc, msgs))
			{
				// Refused in this direction: the link is put back.
				reverse(link);
				continue;
			}
			// The bends are kept, run through in the other direction.
			List<LinkPoint> original = link.setLinkPoints(null, true);
			link.setLinkPoints(original, false);
			// The bends are reversed in a new list, so original stays intact for undo.
			List<LinkPoint> points = new ArrayList<LinkPoint>(original);
			Collections.reverse(points);
			_links.add(link);
			_oldPoints.add(original);
			_newPoints.add(points);
			link.setLinkPoints(points, false);
			link.updateRessources(null);
			addClipArea(link);
		}
		if (!msgs.isEmpty())
			GRIFMessagesBox.showMessages(_doc.getAppl().getFrame(), msgs);
		// No link was reversed, so the command leaves nothing to undo.
		if (_links.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		_doc.setModified(true);
		refresh();
	}

	/**
	 * Échange la source et la destination du graphique et de la logique d'un lien.
	 */
	private void reverse(ToolLink link)
	{
		ToolNode src = link.getSource();
		ToolNode dst = link.getDestination();
		link.setConnect(dst, src);
		Logical log = _doc.getMediator().getLogical(link);
		if (log instanceof LogLink)
		{
			LogLink logLink = (LogLink) log;
			LogNode logSrc = logLink.getSrc();
			LogNode logDst = logLink.getDest();
			logLink.detach();
			logLink.setConnect(logDst, logSrc);
			logLink.attach();
		}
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

	private void apply(List<List<LinkPoint>> points)
	{
		// Undo and redo both swap the ends again, because a second swap restores them; only the
		// bends depend on the direction. The clip area is added before and after, covering the old
		// and the new drawing.
		for (int i = 0; i < _links.size(); i++)
		{
			ToolLink link = _links.get(i);
			addClipArea(link);
			reverse(link);
			link.setLinkPoints(points.get(i), false);
			link.updateRessources(null);
			addClipArea(link);
		}
		_doc.setModified(true);
		refresh();
	}
}
