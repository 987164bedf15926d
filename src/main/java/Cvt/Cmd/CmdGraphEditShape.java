package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base des commandes qui modifient la configuration de forme (contour, fond ...) des graphiques sélectionnés.
 * <p>
 * La configuration modifiée est celle d'identifiant {@link #setCfgID(int)} (la forme principale par défaut). La
 * sous-classe prépare la modification à partir de la configuration du premier graphique, puis donne la nouvelle
 * configuration de chaque graphique à partir de l'ancienne.
 */
public abstract class CmdGraphEditShape extends AbstractContextualCommand implements ContextualCommand
{
	/**
	 * By default the main shape configuration is edited; setCfgID must be called before firstdo to
	 * edit another one.
	 */
	private int _cfgID = ToolGraph.BASE_CONFIG_ID;
	private List<Map<Integer, ShapePaintConfiguration>> _oldMaps;
	private List<Map<Integer, ShapePaintConfiguration>> _newMaps;

	public CmdGraphEditShape(Document doc, List<ToolGraph> tgs)
	{
		super(doc);
		_graphsList = tgs;
	}

	public CmdGraphEditShape(Document doc, ToolGraph tg)
	{
		super(doc);
		_graphsList = new ArrayList<ToolGraph>();
		_graphsList.add(tg);
	}

	/**
	 * Commande sur les graphiques sélectionnés de la page courante (sauf si une sélection est donnée ensuite).
	 */
	public CmdGraphEditShape(Document doc)
	{
		super(doc);
	}

	/**
	 * @param cfgID l'identifiant de la configuration de forme modifiée (voir ToolGraph.xxx_CONFIG_ID).
	 */
	public void setCfgID(int cfgID)
	{
		_cfgID = cfgID;
	}

	/**
	 * Prépare la modification (boite de dialogue éventuelle).
	 *
	 * @param exempleCfg la configuration du premier graphique.
	 * @return false si la modification est abandonnée.
	 */
	protected abstract boolean prepare(ShapePaintConfiguration exempleCfg);

	/**
	 * @param oldCfg la configuration actuelle d'un graphique.
	 * @return sa nouvelle configuration (un nouvel objet).
	 */
	protected abstract ShapePaintConfiguration getNewConfiguration(ShapePaintConfiguration oldCfg);

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		populateGraphListIfEmpty();
		// An empty selection records nothing, and the command stays without effect.
		if (_graphsList == null || _graphsList.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		// Only the first graphic's configuration is shown to the subclass. When it returns false,
		// no map is recorded and the command stays without effect.
		if (!prepare(_graphsList.get(0).getShapePaintCfg(_cfgID)))
		{
			withoutEffect = true;
			return;
		}
		_oldMaps = new ArrayList<Map<Integer, ShapePaintConfiguration>>();
		_newMaps = new ArrayList<Map<Integer, ShapePaintConfiguration>>();
		for (ToolGraph tg : _graphsList)
		{
			Map<Integer, ShapePaintConfiguration> oldMap = tg.getShapePaintMap();
			// A missing map is recorded as null, so undo restores "no own configuration" rather
			// than an empty map. The map is copied, so later changes to the graphic's map do not
			// alter the recorded state.
			_oldMaps.add(oldMap == null ? null : new HashMap<Integer, ShapePaintConfiguration>(oldMap));
			Map<Integer, ShapePaintConfiguration> newMap = (oldMap == null)
					? new HashMap<Integer, ShapePaintConfiguration>()
					: new HashMap<Integer, ShapePaintConfiguration>(oldMap);
			// Only the entry for _cfgID is replaced; the graphic's other shape configurations stay
			// as they were.
			newMap.put(_cfgID, getNewConfiguration(tg.getShapePaintCfg(_cfgID)));
			_newMaps.add(newMap);
		}
		redo();
	}

	@Override
	public void redo()
	{
		apply(_newMaps);
	}

	@Override
	public void undo()
	{
		apply(_oldMaps);
	}

	/**
	 * Entry i of maps belongs to graphic i of _graphsList. Each graphic is given a copy, never the
	 * stored map itself, so undo and redo can be repeated.
	 */
	private void apply(List<Map<Integer, ShapePaintConfiguration>> maps)
	{
		for (int i = 0; i < _graphsList.size(); i++)
		{
			ToolGraph tg = _graphsList.get(i);
			Map<Integer, ShapePaintConfiguration> map = maps.get(i);
			// The clip area is added both before and after the change, because the new
			// configuration can change the graphic's bounds.
			addClipArea(tg.getBounds(true));
			tg.setShapePaintMap(map == null ? null : new HashMap<Integer, ShapePaintConfiguration>(map));
			tg.updateRessources(null);
			addClipArea(tg.getBounds(true));
		}
		_doc.setModified(true);
		refresh();
	}
}
