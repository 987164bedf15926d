package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import Util.Graphics.TextPaintConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base des commandes qui modifient la police d'un texte des graphiques sélectionnés (gras, italique, taille,
 * couleur ...).
 * <p>
 * Le texte concerné est celui de la configuration d'identifiant {@link #setCfgID(int)} (le texte principal par
 * défaut, ToolGraph.RMK_CONFIG_ID pour les remarques). La sous-classe prépare la modification à partir de la
 * police du premier graphique, puis donne la nouvelle police de chaque graphique à partir de l'ancienne.
 */
public abstract class CmdGraphEditFont extends AbstractContextualCommand implements ContextualCommand
{
	protected int _cfgID = ToolGraph.BASE_CONFIG_ID;
	/** Texte d'exemple des boites de dialogue. */
	protected String _previewTxt;
	private List<Map<Integer, TextPaintConfiguration>> _oldMaps;
	private List<Map<Integer, TextPaintConfiguration>> _newMaps;

	/**
	 * Commande sur les graphiques sélectionnés de la page courante (sauf si une sélection est donnée ensuite).
	 */
	public CmdGraphEditFont(Document doc)
	{
		super(doc);
	}

	/**
	 * @param cfgID l'identifiant de la configuration de texte modifiée (voir ToolGraph.xxx_CONFIG_ID).
	 */
	public void setCfgID(int cfgID)
	{
		_cfgID = cfgID;
	}

	/**
	 * @param previewTxt le texte d'exemple montré par la boite de dialogue.
	 */
	public void setPreviewTxt(String previewTxt)
	{
		_previewTxt = previewTxt;
	}

	/**
	 * Prépare la modification (boite de dialogue éventuelle).
	 *
	 * @param exempleCfg la police du premier graphique.
	 * @return false si la modification est abandonnée.
	 */
	protected abstract boolean prepare(TextPaintConfiguration exempleCfg);

	/**
	 * @param oldCfg la police actuelle d'un graphique (à ne pas modifier).
	 * @return sa nouvelle police (un nouvel objet).
	 */
	protected abstract TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg);

	/**
	 * @return une copie modifiable d'une police.
	 */
	protected static TextPaintConfiguration copy(TextPaintConfiguration cfg)
	{
		return cfg.clone();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * Only the first graph drives prepare(). The maps are built once here, so undo and redo replay
	 * exactly the same fonts.
	 */
	@Override
	public void firstdo()
	{
		populateGraphListIfEmpty();
		if (_graphsList == null || _graphsList.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		if (!prepare(_graphsList.get(0).getFontCfg(_cfgID)))
		{
			withoutEffect = true;
			return;
		}
		_oldMaps = new ArrayList<Map<Integer, TextPaintConfiguration>>();
		_newMaps = new ArrayList<Map<Integer, TextPaintConfiguration>>();
		for (ToolGraph tg : _graphsList)
		{
			Map<Integer, TextPaintConfiguration> oldMap = tg.getFontMap();
			// A null map stays null, so undo gives back a graph with no font map rather than an
			// empty one.
			_oldMaps.add(oldMap == null ? null : new HashMap<Integer, TextPaintConfiguration>(oldMap));
			Map<Integer, TextPaintConfiguration> newMap = (oldMap == null)
					? new HashMap<Integer, TextPaintConfiguration>()
					: new HashMap<Integer, TextPaintConfiguration>(oldMap);
			// Only the _cfgID entry is replaced. The other text configurations are copied
			// unchanged.
			newMap.put(_cfgID, getNewConfiguration(tg.getFontCfg(_cfgID)));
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

	private void apply(List<Map<Integer, TextPaintConfiguration>> maps)
	{
		// Relies on _graphsList keeping the order and size it had when the maps were built.
		for (int i = 0; i < _graphsList.size(); i++)
		{
			ToolGraph tg = _graphsList.get(i);
			Map<Integer, TextPaintConfiguration> map = maps.get(i);
			// Bounds are taken before and after, since the text size can change.
			addClipArea(tg.getBounds(true));
			// The graph gets a copy, so its later edits cannot change the stored states.
			tg.setFontMap(map == null ? null : new HashMap<Integer, TextPaintConfiguration>(map));
			tg.updateRessources(null);
			addClipArea(tg.getBounds(true));
		}
		_doc.setModified(true);
		refresh();
	}
}
