package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Met au premier plan les graphiques sélectionnés de la page : ils passent en fin de page (dessinés en dernier),
 * dans leur ordre.
 */
public class CmdGraphicsRaise extends Command
{
	/** Les graphiques déplacés et leur indice d'origine, par indice croissant. */
	private final List<IndexingGraph> _graphics = new ArrayList<IndexingGraph>();
	private final boolean _toFront;

	public CmdGraphicsRaise(Document doc)
	{
		this(doc, true);
	}

	/**
	 * @param doc le document.
	 * @param toFront true pour le premier plan, false pour l'arrière plan.
	 */
	protected CmdGraphicsRaise(Document doc, boolean toFront)
	{
		super(doc);
		_toFront = toFront;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		for (int i = 0; i < _page.size(); i++)
		{
			ToolGraph tg = _page.get(i);
			if (tg.isSelected())
				_graphics.add(new IndexingGraph(tg, i));
		}
		// With nothing selected, or everything selected, the page order would not change.
		if (_graphics.isEmpty() || _graphics.size() == _page.size())
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo()
	{
		// Removal goes from the highest index down, so the indices still to remove stay valid.
		for (int i = _graphics.size() - 1; i >= 0; i--)
		{
			_page.remove(_graphics.get(i).idx);
		}
		for (int i = 0; i < _graphics.size(); i++)
		{
			ToolGraph tg = _graphics.get(i).graf;
			if (_toFront)
				_page.insert(_page.size(), tg);
			else
				_page.insert(i, tg);
			addClipArea(tg);
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo()
	{
		for (IndexingGraph ig : _graphics)
		{
			_page.remove(ig.graf);
		}
		// Reinsertion goes by increasing original index, so every smaller index is already filled
		// when a graphic returns. For example, graphics from 1 and 3 on a page of five go back to
		// 1, then 3.
		for (IndexingGraph ig : _graphics)
		{
			_page.insert(ig.idx, ig.graf);
			addClipArea(ig.graf);
		}
		_doc.setModified(true);
		refresh();
	}
}
