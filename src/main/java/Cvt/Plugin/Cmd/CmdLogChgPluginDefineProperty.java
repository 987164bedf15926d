package Cvt.Plugin.Cmd;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Plugins.WithPluginDefine;

import Util.Logging.GRIFMessages;

/**
 * Modification d'une propriete de plugin d'un logical : le choix du plugin d'un groupe de
 * proprietes, ou les valeurs rangees par le plugin. Apres la modification, les proprietes du logical
 * definies par les plugins sont mises a jour ; l'annulation defait les deux.
 */
public class CmdLogChgPluginDefineProperty extends CmdLogChgDataProperty<Object>
{
	/** La mise a jour des proprietes definies par les plugins, si elle a eu un effet. */
	private Command _updateCmd;

	/**
	 * @param doc le document
	 * @param log le logical
	 * @param key la propriete de plugin (choix du plugin ou valeurs du plugin)
	 * @param newVal la nouvelle valeur (identifiant du plugin, ou valeurs du plugin)
	 */
	public CmdLogChgPluginDefineProperty(Document doc, Logical log, String key, Object newVal)
	{
		super(doc, log, key, newVal);
	}

	@Override
	public void firstdo()
	{
		super.firstdo();
		// An unchanged property triggers no update and records nothing.
		if (noEffect())
			return;
		GRIFMessages msgs = new GRIFMessages();
		// A logical that implements WithPluginDefine updates itself. Any other logical gets the
		// generic update.
		Command cmd = _log instanceof WithPluginDefine ? ((WithPluginDefine) _log).updateFromPlugin(msgs)
				: LogicalDefinePlugin.updateValues(_log, msgs);
		if (cmd != null)
		{
			cmd.firstdo();
			// Only an update with an effect is kept, so undo and redo skip no-op updates.
			if (!cmd.noEffect())
				_updateCmd = cmd;
		}
		if (!msgs.isEmpty())
		{
			msgs.log();
			// Messages are always logged, and are also shown in a dialog only when an application
			// frame exists.
			if (_doc != null && _doc.getAppl() != null)
				GRIFMessagesBox.showMessages(_doc.getAppl().getFrame(), msgs);
		}
	}

	@Override
	public void undo()
	{
		// Undo runs in reverse order: first the dependent update, then the property itself.
		if (_updateCmd != null && _updateCmd.isUndoable())
			_updateCmd.undo();
		super.undo();
	}

	@Override
	public void redo()
	{
		super.redo();
		// Redo follows the firstdo order: first the property, then the update that depends on it.
		if (_updateCmd != null)
			_updateCmd.redo();
	}
}
