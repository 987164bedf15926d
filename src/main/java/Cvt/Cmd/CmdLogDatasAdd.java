package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

/**
 * Ajout d'un ensemble de données dans un gestionnaire logique, en une seule commande.
 * <p>
 * Les ajouts se font avec les collections du gestionnaire désynchronisées (voir
 * {@link DataManager#setTreeRankAccessible(boolean)}), ce qui évite de les trier à chaque donnée. Les données
 * déjà présentes dans le gestionnaire sont ignorées ; la commande est sans effet si aucune n'est ajoutée.
 */
public class CmdLogDatasAdd extends Command
{
	protected final DataManager _mng;
	protected final List<Logical> _logs;
	protected final boolean _attachUsed;
	/** Les données réellement ajoutées par firstdo. */
	private final List<Logical> _added = new ArrayList<Logical>();

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param mng le gestionnaire qui reçoit les données.
	 * @param logs les données.
	 * @param attachUsed true si les logiques que les données référencent doivent les enregistrer comme
	 *            utilisatrices (cas de copies).
	 */
	public CmdLogDatasAdd(Document doc, DataManager mng, List<? extends Logical> logs, boolean attachUsed)
	{
		super(doc);
		_mng = mng;
		// Copied so that later changes to the caller's list do not alter what redo and undo
		// replay.
		_logs = new ArrayList<Logical>(logs);
		_attachUsed = attachUsed;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// Resolved once for the whole list.
		Document doc = _mng.getDoc() != null ? _mng.getDoc() : _doc;
		for (Logical log : _logs)
		{
			// Skips nulls, data already in the manager and repeats within the list, so _added
			// holds each logical once.
			if (log == null || _mng.contains(log.getDataType(), log) || _added.contains(log))
				continue;
			// Every document is attached in this loop, before any addLogical call.
			CmdLogDataAdd.attachToDoc(log, doc);
			_added.add(log);
		}
		if (_added.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo()
	{
		// The finally block restores the ranks even if an add throws, so the manager is never left
		// desynchronized.
		_mng.setTreeRankAccessible(false);
		try
		{
			for (Logical log : _added)
			{
				_mng.addLogical(log);
			}
		}
		finally
		{
			_mng.setTreeRankAccessible(true);
		}
		// Used references are attached only after the collections are synchronized again.
		if (_attachUsed)
		{
			for (Logical log : _added)
			{
				log.fireUsedAttach();
			}
		}
		setModified();
	}

	@Override
	public void undo()
	{
		// Detaching comes before removal, the mirror of redo.
		if (_attachUsed)
		{
			for (Logical log : _added)
			{
				log.fireUsedDetach();
			}
		}
		_mng.setTreeRankAccessible(false);
		try
		{
			// Removes in the reverse order of addition.
			for (int i = _added.size() - 1; i >= 0; i--)
			{
				_mng.removeLogical(_added.get(i));
			}
		}
		finally
		{
			_mng.setTreeRankAccessible(true);
		}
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
}
