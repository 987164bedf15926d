package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Déplacement des graphiques sélectionnés de la page de la commande.
 * <p>
 * Un graphique collé est déplacé avec toute sa colle. Les liens des noeuds déplacés recalculent leurs
 * extrémités. L'annulation fait le déplacement inverse.
 */
public class CmdGraphicsTranslate extends Command
{
	private final double _dx;
	private final double _dy;
	/** Les graphiques déplacés (une colle pour ses membres). */
	private List<ToolGraph> _graphs;

	/**
	 * @param doc le document.
	 * @param dx le déplacement horizontal.
	 * @param dy le déplacement vertical.
	 */
	public CmdGraphicsTranslate(Document doc, double dx, double dy)
	{
		super(doc);
		_dx = dx;
		_dy = dy;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		Set<ToolGraph> graphs = new LinkedHashSet<ToolGraph>();
		for (ToolGraph tg : _grfManager.getSelectedGraphs(_page))
		{
			// A glued member is replaced by its top glue. The set makes sure a glue is moved only
			// once when several of its members are selected.
			graphs.add(tg.isInGlue() ? (ToolGraph) tg.getTopGlue() : tg);
		}
		_graphs = new ArrayList<ToolGraph>(graphs);
		// An empty selection or a zero move records nothing.
		if (_graphs.isEmpty() || (_dx == 0. && _dy == 0.))
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo()
	{
		translate(_dx, _dy);
	}

	@Override
	public void undo()
	{
		translate(-_dx, -_dy);
	}

	private void translate(double dx, double dy)
	{
		// The old area of the graphics and their links is clipped before the move; the new area is
		// clipped after it.
		addClipArea(_graphs);
		addClipArea(collectLinks(_graphs));
		for (ToolGraph tg : _graphs)
		{
			tg.translate(dx, dy, false);
		}
		// The ends of the links follow the nodes.
		Set<ToolLink> links = collectLinks(_graphs);
		for (ToolLink link : links)
		{
			link.updateRessources(null);
		}
		addClipArea(_graphs);
		addClipArea(links);
		_doc.setModified(true);
		refresh();
	}

	/**
	 * @return les liens attachés aux noeuds donnés, y compris aux noeuds des colles données.
	 */
	static Set<ToolLink> collectLinks(Collection<? extends ToolGraph> graphs)
	{
		// A link between two moved nodes is collected, and so updated, only once.
		Set<ToolLink> links = new LinkedHashSet<ToolLink>();
		for (ToolGraph tg : graphs)
		{
			collectLinks(tg, links);
		}
		return links;
	}

	private static void collectLinks(ToolGraph tg, Set<ToolLink> links)
	{
		// Glues are searched recursively through their members, nested glues included; other
		// graphics bring no links.
		if (tg instanceof ToolNode)
		{
			links.addAll(((ToolNode) tg).getLinks());
		}
		else if (tg instanceof ToolGlue && ((ToolGlue) tg).getGluedList() != null)
		{
			for (ToolGraph member : ((ToolGlue) tg).getGluedList())
			{
				collectLinks(member, links);
			}
		}
	}
}
