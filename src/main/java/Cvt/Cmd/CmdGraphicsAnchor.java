package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Ancre les graphiques sélectionnés qui peuvent l'être : un graphique ancré ne se déplace plus à la souris.
 */
public class CmdGraphicsAnchor extends AbstractContextualCommand implements ContextualCommand
{
	private final boolean _anchor;
	private List<ToolGraph> _changed;

	public CmdGraphicsAnchor(Document doc)
	{
		this(doc, true);
	}

	/**
	 * @param doc le document.
	 * @param anchor true pour ancrer, false pour libérer.
	 */
	protected CmdGraphicsAnchor(Document doc, boolean anchor)
	{
		super(doc);
		_anchor = anchor;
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
		_changed = new ArrayList<ToolGraph>();
		if (_graphsList != null)
		{
			for (ToolGraph tg : _graphsList)
			{
				// Only anchorable graphics whose state differs are recorded. Undo therefore flips
				// exactly these back and leaves the rest of the selection alone.
				if (tg.isAnchorable() && tg.isAnchor() != _anchor)
					_changed.add(tg);
			}
		}
		if (_changed.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo()
	{
		apply(_anchor);
	}

	@Override
	public void undo()
	{
		// The opposite state is the one every recorded graphic had before firstdo.
		apply(!_anchor);
	}

	private void apply(boolean anchor)
	{
		for (ToolGraph tg : _changed)
		{
			tg.setAnchor(anchor);
			tg.updateRessources(null);
			addClipArea(tg);
		}
		_doc.setModified(true);
		refresh();
	}
}
