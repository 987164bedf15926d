package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Changement de la propriété qui donne le type (la sorte) d'une variable logique : type de porte, mode d'une
 * barrière ...
 * <p>
 * Le nom générique d'une logique peut dépendre de son type : une logique à nommage automatique est renommée
 * avec son nouveau nom générique. Le graphique de la logique recalcule ensuite son dessin.
 */
public class CmdLogTypeModifier extends AbstractCmdListLogModifier
{
	public CmdLogTypeModifier(Document doc)
	{
		super(doc);
	}

	/**
	 * @param doc le document.
	 * @param log la logique.
	 * @param typeProperty la clef de la propriété de type.
	 * @param newType le nouveau type.
	 */
	public CmdLogTypeModifier(Document doc, Logical log, String typeProperty, Object newType)
	{
		super(doc, log, typeProperty, newType);
	}

	@Override
	public void firstdo()
	{
		Command cmdType = new CmdLogChgDataProperty<Object>(_doc, _log, _key, _nVal);
		cmdType.firstdo();
		// A type equal to the current one leaves _cmds empty and skips both the renaming and the
		// redraw.
		if (cmdType.noEffect())
			return;
		_cmds.add(cmdType);
		if (_log.isBoolProperty(Logical.PROP_AUTONAME))
		{
			String newName = _log.getExportID();
			DataManager mng = _log.getDoc().getLogicalManager();
			Logical other = mng.findByNamespace(_log.getDataType(), newName);
			// Renamed only when the generic name is free in the logical's namespace; otherwise the
			// old name stays.
			if (other == null || other == _log)
			{
				Command cmdName = new CmdLogChgDataProperty<String>(_doc, _log, Logical.PROP_NAME, newName);
				cmdName.firstdo();
				_cmds.add(cmdName);
			}
		}
		updateGraph();
	}

	@Override
	public void undo()
	{
		// The redraw comes after the sub-commands are undone, so the drawing follows the restored
		// type.
		super.undo();
		updateGraph();
	}

	@Override
	public void redo()
	{
		super.redo();
		updateGraph();
	}

	/** Le dessin du graphique dépend du type. */
	private void updateGraph()
	{
		ToolGraph tg = _doc.getMediator().getGraph(_log);
		if (tg != null)
		{
			// The clip area is added before and after updateRessources, so both the old and the
			// new drawing bounds are repainted.
			addClipArea(tg);
			tg.updateRessources(null);
			addClipArea(tg);
			refresh();
		}
	}

	@Override
	public String getXMLID()
	{
		return "Cvt.Cmd.CmdLogTypeModifier";
	}

	@Override
	public CmdLogTypeModifier clone()
	{
		return new CmdLogTypeModifier(_doc, _log, _key, _nVal);
	}
}
