package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Ajout d'une donnée (variable logique sans graphique) dans un gestionnaire logique.
 * <p>
 * Une logique qui n'appartient encore à aucun document y est rattachée (index de création). L'annulation retire
 * la donnée du gestionnaire. La commande est sans effet si la donnée y est déjà ou si son type n'y est pas géré.
 */
public class CmdLogDataAdd extends Command
{
	protected final DataManager _mng;
	protected final Logical _log;
	/** Les logiques utilisées par la donnée l'enregistrent comme utilisatrice (cas d'un clone). */
	protected final boolean _attachUsed;

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param mng le gestionnaire qui reçoit la donnée.
	 * @param log la donnée.
	 */
	public CmdLogDataAdd(Document doc, DataManager mng, Logical log)
	{
		this(doc, mng, log, false);
	}

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param mng le gestionnaire qui reçoit la donnée.
	 * @param log la donnée.
	 * @param attachUsed true si les logiques que la donnée référence (ses FormatLogicals) doivent l'enregistrer
	 *            comme utilisatrice : c'est le cas d'une copie, dont les références ne sont pas encore attachées.
	 */
	public CmdLogDataAdd(Document doc, DataManager mng, Logical log, boolean attachUsed)
	{
		super(doc);
		_mng = mng;
		_log = log;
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
		if (_log == null || _mng == null || isInManager())
		{
			withoutEffect = true;
			return;
		}
		// The manager's document is preferred over the command's. The logical is attached before
		// addLogical, so it already belongs to a document when the manager receives it.
		attachToDoc(_log, _mng.getDoc() != null ? _mng.getDoc() : _doc);
		if (!add())
		{
			withoutEffect = true;
		}
	}

	/** @return true si la donnée est déjà dans une collection du gestionnaire. */
	private boolean isInManager()
	{
		return _mng.contains(_log.getDataType(), _log);
	}

	/**
	 * Rattache une logique neuve au document.
	 *
	 * @param log la logique.
	 * @param doc le document.
	 */
	static void attachToDoc(Logical log, Document doc)
	{
		// Nothing to do when the logical already has a document or no document is known.
		if (log.getDoc() != null || doc == null)
			return;
		// A logical that already carries a creation index goes through setDocOnly instead of
		// setDoc.
		if (log.getProperty(Logical.PROP_CREATE) == null)
			log.setDoc(doc);
		else
			log.setDocOnly(doc);
	}

	private boolean add()
	{
		boolean ok = _mng.addLogical(_log);
		// Used references are attached only after a successful add, so a refused add leaves them
		// untouched.
		if (ok && _attachUsed)
			_log.fireUsedAttach();
		if (ok)
		{
			setModified();
		}
		return ok;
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
	public void undo()
	{
		// Undo detaches the used references before removing, in the reverse order of add.
		if (_attachUsed)
			_log.fireUsedDetach();
		_mng.removeLogical(_log);
		setModified();
	}

	@Override
	public void redo()
	{
		add();
	}

	@Override
	public String toString()
	{
		return "CmdLogDataAdd[" + _log + "]";
	}
}
