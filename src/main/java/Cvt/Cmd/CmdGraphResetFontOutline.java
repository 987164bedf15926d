/*
 * Removes the graphics' own font and shape maps so they fall back to the document's defaults.
 * firstdo keeps only the graphics that have such maps and saves those maps; redo resets them, and
 * undo sets the saved maps back.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.TextPaintConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rend aux graphiques sélectionnés les polices et les formes par défaut (celles des options du document) : leurs
 * configurations propres sont retirées.
 */
public class CmdGraphResetFontOutline extends AbstractContextualCommand implements ContextualCommand
{
	private List<Map<Integer, TextPaintConfiguration>> _oldFontMaps;
	private List<Map<Integer, ShapePaintConfiguration>> _oldShapeMaps;

	public CmdGraphResetFontOutline(Document doc)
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
		populateGraphListIfEmpty();
		List<ToolGraph> graphs = new ArrayList<ToolGraph>();
		if (_graphsList != null)
		{
			for (ToolGraph tg : _graphsList)
			{
				// A graphic with neither map already uses the defaults; if none is left, the
				// command has no effect.
				if (tg.getFontMap() != null || tg.getShapePaintMap() != null)
					graphs.add(tg);
			}
		}
		if (graphs.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		// The filtered list replaces _graphsList so that redo and undo index the same graphics as
		// the saved maps.
		_graphsList = graphs;
		_oldFontMaps = new ArrayList<Map<Integer, TextPaintConfiguration>>();
		_oldShapeMaps = new ArrayList<Map<Integer, ShapePaintConfiguration>>();
		for (ToolGraph tg : _graphsList)
		{
			_oldFontMaps.add(tg.getFontMap());
			_oldShapeMaps.add(tg.getShapePaintMap());
		}
		redo();
	}

	@Override
	public void redo()
	{
		for (ToolGraph tg : _graphsList)
		{
			// The area is added before and after the change, because new fonts or shapes can
			// change the bounds; both areas are repainted.
			addClipArea(tg.getBounds(true));
			tg.resetFontCfg();
			tg.resetShapePaintCfg();
			tg.updateRessources(null);
			addClipArea(tg.getBounds(true));
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo()
	{
		for (int i = 0; i < _graphsList.size(); i++)
		{
			ToolGraph tg = _graphsList.get(i);
			addClipArea(tg.getBounds(true));
			tg.setFontMap(_oldFontMaps.get(i));
			tg.setShapePaintMap(_oldShapeMaps.get(i));
			tg.updateRessources(null);
			addClipArea(tg.getBounds(true));
		}
		_doc.setModified(true);
		refresh();
	}
}
