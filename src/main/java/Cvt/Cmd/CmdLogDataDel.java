package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Suppression d'une donnée (variable logique sans graphique) d'un gestionnaire logique.
 * <p>
 * Les références de la donnée vers les logiques qu'elle utilise sont détachées, ainsi que celles de ses
 * utilisatrices vers elle ; l'annulation remet la donnée et rattache ces références. La commande est sans effet
 * si la donnée n'est pas dans le gestionnaire.
 */
public class CmdLogDataDel extends Command
{
	protected final DataManager _mng;
	protected final Logical _log;

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param mng le gestionnaire qui contient la donnée.
	 * @param log la donnée à supprimer.
	 */
	public CmdLogDataDel(Document doc, DataManager mng, Logical log)
	{
		super(doc);
		_mng = mng;
		_log = log;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		if (_log == null || _mng == null || !_mng.contains(_log.getDataType(), _log))
		{
			withoutEffect = true;
			return;
		}
		// Once the data is known to be in the manager, the first run is the same as redo.
		redo();
	}

	@Override
	public void redo()
	{
		// Both directions are detached before removal. Undo re-adds first, then reattaches in the
		// reverse order.
		_log.fireUsedDetach();
		_log.fireUsersDetach();
		_mng.removeLogical(_log);
		setModified();
	}

	@Override
	public void undo()
	{
		_mng.addLogical(_log);
		_log.fireUsersAttach();
		_log.fireUsedAttach();
		setModified();
	}

	private void setModified()
	{
		Document doc = _mng.getDoc() != null ? _mng.getDoc() : _doc;
		if (doc != null)
		{
			doc.setModified(true);
		}
		refresh();
	}

	@Override
	public String toString()
	{
		return "CmdLogDataDel[" + _log + "]";
	}
}
