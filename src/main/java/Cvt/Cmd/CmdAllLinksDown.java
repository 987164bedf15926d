package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Oriente vers le bas tous les liens de la page courante (ou les liens sélectionnés s'il y en a) : un lien dont
 * la destination est au-dessus de sa source est inversé.
 *
 * @see CmdLinksReverse
 */
public class CmdAllLinksDown extends CmdLinksReverse
{
	public CmdAllLinksDown(Document doc)
	{
		super(doc);
	}

	@Override
	protected List<ToolLink> getLinksToReverse()
	{
		// The parent's links, the selection, are used when there are any. Only an empty list falls
		// back to every link of the page.
		List<ToolLink> candidates = super.getLinksToReverse();
		if (candidates.isEmpty())
		{
			for (ToolGraph tg : _page)
			{
				if (tg instanceof ToolLink)
					candidates.add((ToolLink) tg);
			}
		}
		List<ToolLink> links = new ArrayList<ToolLink>();
		for (ToolLink link : candidates)
		{
			// A link missing either end has no direction to compare and is left as is.
			if (link.getSource() == null || link.getDestination() == null)
				continue;
			double ySrc = link.getSource().getAlignBounds().getCenterY();
			double yDst = link.getDestination().getAlignBounds().getCenterY();
			// Screen y grows downward. A destination centred at y 40 with its source at y 100
			// points up, so the link is reversed.
			if (yDst < ySrc)
				links.add(link);
		}
		return links;
	}
}
