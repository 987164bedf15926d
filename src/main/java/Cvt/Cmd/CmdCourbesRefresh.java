package Cvt.Cmd;

import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recalcule les courbes (graphiques de résultats) à partir des résultats courants : toutes les courbes du
 * document, ou celles des graphiques donnés. Le modèle n'est pas modifié : la commande n'entre pas dans
 * l'historique.
 */
public class CmdCourbesRefresh extends Command
{
	private final List<ToolCourbe> _courbes = new ArrayList<ToolCourbe>();
	private final boolean _allDoc;

	/**
	 * Recalcul de toutes les courbes du document.
	 *
	 * @param doc le document.
	 */
	public CmdCourbesRefresh(Document doc)
	{
		super(doc);
		_allDoc = true;
	}

	/**
	 * Recalcul des courbes parmi les graphiques donnés.
	 *
	 * @param doc le document.
	 * @param graphs les graphiques.
	 */
	public CmdCourbesRefresh(Document doc, Iterator<? extends ToolGraph> graphs)
	{
		super(doc);
		_allDoc = false;
		addCourbes(graphs);
	}

	private void addCourbes(Iterator<? extends ToolGraph> graphs)
	{
		while (graphs.hasNext())
		{
			ToolGraph tg = graphs.next();
			// Only curve graphics are kept, and each only once, so a curve listed twice is
			// recalculated once.
			if (tg instanceof ToolCourbe && !_courbes.contains(tg))
				_courbes.add((ToolCourbe) tg);
		}
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}

	@Override
	public void firstdo()
	{
		// For the whole document, the curves are gathered at execution time, not in the
		// constructor, so they match the graphics present then.
		if (_allDoc)
			addCourbes(_grfManager.graphicIterator());
		if (_courbes.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		for (ToolCourbe tc : _courbes)
		{
			CourbeControleur ctrl = tc.getLogical();
			// A curve without a controller has nothing to recompute and is skipped.
			if (ctrl == null)
				continue;
			// The clip area is taken before and after the update, so the old and the new drawing
			// are both repainted.
			addClipArea(tc);
			ctrl.fireCourbeDataChanged();
			tc.updateRessources(null);
			addClipArea(tc);
		}
		updateView();
	}

	/** Non annulable : jamais appelée. */
	@Override
	public void undo()
	{
	}

	/** Non annulable : jamais appelée. */
	@Override
	public void redo()
	{
	}
}
