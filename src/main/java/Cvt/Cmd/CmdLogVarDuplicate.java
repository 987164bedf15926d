package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

/**
 * Crée une copie d'une variable sous un autre nom. La copie prend le premier identifiant libre de son type, ou
 * celui donné par {@link #setKeyID(int)} ; ses références vers d'autres données sont enregistrées.
 */
public class CmdLogVarDuplicate extends CmdGlobalMerge
{
	private final LogVar _var;
	private final String _newName;
	private long _keyID = -1;

	/**
	 * @param doc le document.
	 * @param var la variable copiée.
	 * @param newName le nom de la copie.
	 */
	public CmdLogVarDuplicate(Document doc, LogVar var, String newName)
	{
		super(doc);
		_var = var;
		_newName = newName;
	}

	/**
	 * @param id l'identifiant de la copie (un identifiant positif).
	 */
	public void setKeyID(int id)
	{
		_keyID = id;
	}

	@Override
	public void firstdo()
	{
		if (_var == null || _newName == null || _newName.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		DataManager mng = _doc.getLogicalManager();
		int type = _var.getDataType();
		// A name already taken in the type's namespace creates nothing and shows no message.
		if (mng.findByNamespace(type, _newName) != null)
		{
			withoutEffect = true;
			return;
		}
		Logical copy = _var.clone();
		copy.setProperty(Logical.PROP_NAME, _newName);
		// Any identifier not above zero, including the default -1, falls back to the next one: a
		// last identifier of 12 gives 13.
		long id = (_keyID > 0) ? _keyID : mng.getLastIDSpace(type) + 1L;
		copy.setProperty(Logical.PROP_ID, new CvtLong(id));
		// Automatic naming stays on only if the given name equals the generic name; an absent flag
		// stays absent.
		if (copy.getProperty(Logical.PROP_AUTONAME) != null)
			copy.setProperty(Logical.PROP_AUTONAME, new CvtBool(_newName.equals(copy.getExportID())));
		// true, because the clone's references do not yet record it as a user.
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, copy, true);
		cmd.firstdo();
		if (cmd.noEffect())
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(cmd);
	}
}
