package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

/**
 * Création d'un graphique sur une page : le graphique est ajouté à la fin de la page de la commande (la page
 * courante par défaut, voir {@link #setCurrentPage(Page)}) et devient la sélection de cette page. L'annulation
 * le retire de la page.
 * <p>
 * Cette commande ne gère que le graphique ; les sous-classes y ajoutent la logique associée.
 */
public class CmdCreateGraph extends Command
{
	/** Le graphique créé. */
	protected final ToolGraph _grf;

	/**
	 * @param doc le document.
	 * @param grf le graphique à ajouter (pas encore dans une page).
	 */
	public CmdCreateGraph(Document doc, ToolGraph grf)
	{
		super(doc);
		_grf = grf;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		if (_grf == null || _page == null)
		{
			withoutEffect = true;
			return;
		}
		// The graphic is attached to this document when it belongs to another one or has a
		// negative creation index.
		if (_grf.getParentDoc() != _doc || _grf.getCreateIdx() < 0)
			_grf.setParentDoc(_doc);
		redo();
	}

	@Override
	public void redo()
	{
		addGraph();
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo()
	{
		removeGraph();
		_doc.setModified(true);
		refresh();
	}

	/**
	 * Ajoute le graphique à la page et le sélectionne.
	 */
	protected void addGraph()
	{
		_grf.setParentPage(_page);
		// The graphic is appended at the end of the page, so it is drawn on top of the existing
		// graphics.
		_page.add(_grf);
		_grf.updateRessources(null);
		// The area returned by the selection change is repainted together with the new graphic.
		addClipArea(_grfManager.setSelected(_grf, true, true));
		addClipArea(_grf);
	}

	/**
	 * Retire le graphique de la page.
	 */
	protected void removeGraph()
	{
		// The clip area is taken while the graphic is still on the page.
		addClipArea(_grf);
		// The graphic is deselected before removal, so the selection never holds a graphic that is
		// off the page.
		if (_grf.isSelected())
			_grfManager.setSelected(_grf, false);
		_page.remove(_grf);
	}
}
