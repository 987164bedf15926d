package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

import java.util.Iterator;

/**
 * Met à faux une propriété booléenne sur toutes les logiques d'un type (par exemple retirer toutes les cibles ou
 * toutes les sources d'un modèle). Seules les logiques dont la propriété est vraie sont modifiées.
 */
public class CmdRemoveBoolProperty extends Command
{
	private final String _propKey;
	private final int _dataType;
	private final CmdArray _cmds;

	/**
	 * @param doc le document.
	 * @param propKey la clef de la propriété booléenne.
	 * @param dataType le type des logiques concernées.
	 */
	public CmdRemoveBoolProperty(Document doc, String propKey, int dataType)
	{
		super(doc);
		_propKey = propKey;
		_dataType = dataType;
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(_dataType);
		while (it.hasNext())
		{
			Logical log = it.next();
			// Logicals whose property is already false are left alone.
			if (!log.isBoolProperty(_propKey))
				continue;
			Command cmd = new CmdLogChgDataProperty<CvtBool>(_doc, log, _propKey, new CvtBool(false));
			// Each change runs now; only those with an effect are kept, so undo and redo replay
			// real changes only.
			cmd.firstdo();
			if (!cmd.noEffect())
				_cmds.add(cmd);
		}
		// No logical changed: the command is not recorded.
		withoutEffect = _cmds.sizeOfCmds() == 0;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}
}
