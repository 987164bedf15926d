package Cvt.Cmd.CopyPaste;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Mediator;

import Util.UniqFlag;

import java.util.Iterator;
import java.util.List;

/**
 * Base des commandes qui travaillent sur une sélection de graphiques (copie, coupe, suppression).
 * <p>
 * Déroulement : {@link #resetFlag()} prend un nouveau drapeau, {@link #select()} le pose sur les graphiques
 * choisis (par défaut : les graphiques sélectionnés de la page de la commande, avec propagation aux liens,
 * contenus des groupes...), puis {@link #memorizeData()} mémorise dans <code>_infoSelect</code> les graphiques
 * retenus par {@link #isToMemorized(ToolGraph)}, page par page (la page de la commande d'abord).
 * <p>
 * Base of the commands working on a selection of graphics.
 */
public abstract class CmdClipboardSelection extends Command
{
	/** Le drapeau posé sur les graphiques choisis. */
	protected long _flag;

	/** La sélection mémorisée. */
	protected InfoSelect _infoSelect;

	/**
	 * @param doc le document de la sélection.
	 */
	public CmdClipboardSelection(Document doc)
	{
		super(doc);
	}

	/**
	 * Marque la sélection mémorisée comme coupée : elle ne pourra être collée que dans son document, où
	 * les originaux ont été supprimés.
	 */
	public void markCut()
	{
		// Has an effect only after memorizeData(); before that there is no selection to mark.
		if (_infoSelect != null)
			_infoSelect._flagcut = true;
	}

	/** Prend un nouveau drapeau (différent de celui de tous les graphiques). */
	protected void resetFlag()
	{
		_flag = UniqFlag.get();
	}

	/**
	 * Pose le drapeau sur les graphiques sélectionnés de la page de la commande (la propagation est faite par
	 * les graphiques eux-mêmes).
	 */
	protected void select()
	{
		// Without a page nothing is flagged here, and the new flag reaches no graphic through this
		// method.
		if (_page == null)
			return;
		List<ToolGraph> selected = _grfManager.getSelectedGraphs(_page);
		if (selected == null)
			return;
		// Only the selected graphics are visited; each spreads the flag to the graphics it draws
		// in.
		for (ToolGraph tg : selected)
			tg.propageFlag(_flag, null);
	}

	/**
	 * @param grf un graphique.
	 * @return vrai si le graphique fait partie de la sélection à mémoriser.
	 */
	protected abstract boolean isToMemorized(ToolGraph grf);

	/**
	 * Mémorise les graphiques retenus, page par page : la page de la commande d'abord, puis les autres pages du
	 * document dans l'ordre de parcours (pages racines, chacune suivie des pages de ses groupes).
	 */
	protected void memorizeData()
	{
		_infoSelect = new InfoSelect(_doc);
		// The command's page goes first so that it becomes page 0 of the selection, the page
		// pasted onto the current page.
		if (_page != null)
			memorizePage(_page);
		for (Iterator<Page> it = _grfManager.pageIterator(); it.hasNext();)
		{
			Page pge = it.next();
			// Skipped because it was memorized above; otherwise its graphics would be recorded
			// twice.
			if (pge != _page)
				memorizePage(pge);
		}
	}

	/**
	 * Mémorise les graphiques retenus d'une page (rien si aucun).
	 *
	 * @param pge la page.
	 */
	private void memorizePage(Page pge)
	{
		Mediator mediator = _doc.getMediator();
		InfoPage iPg = null;
		int size = pge.size();
		for (int i = 0; i < size; i++)
		{
			ToolGraph grf = pge.graphAt(i);
			if (grf == null || !isToMemorized(grf))
				continue;
			// The InfoPage is created on the first retained graphic, so a page with none adds
			// nothing to the selection.
			if (iPg == null)
			{
				iPg = new InfoPage(pge);
				_infoSelect.add(iPg);
			}
			// i is the graphic's place in the page at this moment; InfoPage keeps its entries
			// sorted on it.
			InfoGraph iGrf = iPg.add(i, grf);
			iGrf._log = mediator.getLogical(grf);
			if (grf instanceof NodeReport)
				iGrf._obs = ((NodeReport) grf).getObserved();
		}
	}
}
