package Cvt.Cmd;

import Cvt.Document;

import Util.Appl.Option.OptionsToolsInterface;

/**
 * Commande de modification d'une option d'un jeu d'options quelconque (par exemple les paramètres d'un cas
 * de calcul), contrairement à {@link CmdChgOptionDoc} qui ne modifie que les options du document.
 * <p>
 * La commande est sans effet si la valeur est égale à la valeur courante. L'annulation remet l'ancienne
 * valeur.
 * <p>
 * Changes one option (key / id) of any options set. Undoable.
 */
public class CmdChgOptionTools extends Command
{
	/** Le jeu d'options modifié. */
	protected final OptionsToolsInterface _opts;
	/** Le groupe de l'option. */
	protected final String _key;
	/** L'identifiant de l'option dans son groupe. */
	protected final String _id;
	/** La nouvelle valeur. */
	protected final Object _newVal;
	/** L'ancienne valeur. */
	protected Object _oldVal;

	/**
	 * Constructeur.
	 *
	 * @param doc le document concerné (marqué modifié).
	 * @param opts le jeu d'options modifié.
	 * @param key le groupe de l'option (par exemple "Moca").
	 * @param id l'identifiant de l'option.
	 * @param val la nouvelle valeur.
	 */
	public CmdChgOptionTools(Document doc, OptionsToolsInterface opts, String key, String id, Object val)
	{
		super(doc);
		_opts = opts;
		_key = key;
		_id = id;
		_newVal = val;
	}

	@Override
	public void firstdo()
	{
		// The value is read at first execution, not at construction, so undo restores the value in
		// force when the command ran.
		_oldVal = _opts.getProperty(_key, _id);
		// Same reference, or both null, means no change; otherwise equals decides.
		if (_oldVal == _newVal || (_oldVal != null && _oldVal.equals(_newVal)))
		{
			withoutEffect = true;
			return;
		}
		apply(_newVal);
	}

	@Override
	public void undo()
	{
		// The old value is given back as it was read, including null.
		apply(_oldVal);
	}

	@Override
	public void redo()
	{
		apply(_newVal);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	private void apply(Object val)
	{
		_opts.setProperty(_key, _id, val);
		// A null document is accepted. The option still changes, but no document is marked
		// modified.
		if (_doc != null)
			_doc.setModified(true);
	}
}
