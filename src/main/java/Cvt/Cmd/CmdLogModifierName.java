package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Swing.CvtOptionPane;

/**
 * Changement du nom d'une variable logique.
 * <p>
 * Le nom est refusé s'il est déjà porté par une autre logique de même espace de nommage. Le nommage automatique
 * est conservé seulement si le nouveau nom est le nom générique de la logique.
 */
public class CmdLogModifierName extends AbstractCmdListLogModifier implements CmdFailable
{
	private boolean _isFailed = false;

	public CmdLogModifierName(Document doc)
	{
		super(doc, null, Logical.PROP_NAME, null);
	}

	/**
	 * @param doc le document.
	 * @param newName le nouveau nom (déjà vérifié syntaxiquement).
	 * @param log la logique renommée.
	 */
	public CmdLogModifierName(Document doc, String newName, Logical log)
	{
		super(doc, log, Logical.PROP_NAME, newName);
	}

	@Override
	public void firstdo()
	{
		_isFailed = false;
		String newName = (String) _nVal;
		// A null name, or the current one, does nothing and is not a failure.
		if (newName == null || newName.equals(_log.getProperty(Logical.PROP_NAME)))
			return;
		DataManager mng = _log.getDoc().getLogicalManager();
		// Only the namespace of the logical's own data type is checked.
		Logical other = mng.findByNamespace(_log.getDataType(), newName);
		if (other != null && other != _log)
		{
			CvtOptionPane.showMessageDialog(getComponent(), ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
			_isFailed = true;
			return;
		}
		run(new CmdLogChgDataProperty<String>(_doc, _log, Logical.PROP_NAME, newName));
		// A name other than the generic one ends the automatic naming.
		boolean autoName = newName.equals(_log.getExportID());
		// The flag is changed only when the property exists and differs; a logical without
		// PROP_AUTONAME never gets one.
		if (_log.getProperty(Logical.PROP_AUTONAME) != null && _log.isBoolProperty(Logical.PROP_AUTONAME) != autoName)
			run(new CmdLogChgDataProperty<CvtBool>(_doc, _log, Logical.PROP_AUTONAME, new CvtBool(autoName)));
	}

	private void run(Command cmd)
	{
		cmd.firstdo();
		_cmds.add(cmd);
	}

	@Override
	public boolean isFailed()
	{
		return _isFailed;
	}

	@Override
	public String getXMLID()
	{
		return "Cvt.Cmd.CmdLogModifierName";
	}

	@Override
	public CmdLogModifierName clone()
	{
		return new CmdLogModifierName(_doc, (String) _nVal, _log);
	}
}
