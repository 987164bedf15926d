package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.util.Collection;

/**
 * Changement de l'identifiant numérique d'une variable logique.
 * <p>
 * L'identifiant est refusé s'il est déjà porté par une autre logique d'un des types donnés. Une logique à nommage
 * automatique prend le nom générique correspondant au nouvel identifiant.
 */
public class CmdLogModifierID extends AbstractCmdListLogModifier implements CmdFailable
{
	private int _type;
	private int[] _namespace;
	private boolean _isFailed = false;

	public CmdLogModifierID(Document doc)
	{
		super(doc, null, Logical.PROP_ID, null);
	}

	/**
	 * @param doc le document.
	 * @param id le nouvel identifiant.
	 * @param log la logique.
	 * @param type le type de la logique.
	 * @param namespace les types dont les identifiants ne doivent pas entrer en conflit avec le nouveau.
	 */
	public CmdLogModifierID(Document doc, long id, Logical log, int type, int[] namespace)
	{
		super(doc, log, Logical.PROP_ID, new CvtLong(id));
		_type = type;
		_namespace = (namespace == null) ? new int[] { type } : namespace.clone();
	}

	/**
	 * @param doc le document.
	 * @param id le nouvel identifiant.
	 * @param log la logique.
	 * @param type le type de la logique.
	 * @param namespace les types dont les identifiants ne doivent pas entrer en conflit avec le nouveau.
	 */
	public CmdLogModifierID(Document doc, long id, Logical log, int type, Collection<Integer> namespace)
	{
		this(doc, id, log, type, toArray(namespace));
	}

	private static int[] toArray(Collection<Integer> types)
	{
		if (types == null)
			return null;
		int[] res = new int[types.size()];
		int i = 0;
		for (Integer t : types)
		{
			res[i++] = t.intValue();
		}
		return res;
	}

	/**
	 * Une commande relue (XML) reçoit sa logique ensuite : le type et l'espace de nommage sont ceux de la logique.
	 */
	@Override
	public void setLogical(Logical log)
	{
		super.setLogical(log);
		_type = log.getDataType();
		_namespace = toArray(log.getDoc().getLogicalManager().getDataTypesOfSameNamespace(_type));
	}

	@Override
	public void firstdo()
	{
		_isFailed = false;
		CvtLong newId = (CvtLong) _nVal;
		if (newId.equals(_log.getProperty(Logical.PROP_ID)))
			return;
		DataManager mng = _log.getDoc().getLogicalManager();
		for (int t : _namespace)
		{
			Logical other = mng.findById(t, newId);
			if (other != null && other != _log)
			{
				CvtOptionPane.showMessageDialog(getComponent(), ResCvt.getString("VERIFY_DATA_ID_ALREADY_EXISTS"));
				_isFailed = true;
				return;
			}
		}
		boolean autoName = _log.getProperty(Logical.PROP_AUTONAME) != null && _log.isBoolProperty(Logical.PROP_AUTONAME);
		run(new CmdLogChgDataProperty<CvtLong>(_doc, _log, Logical.PROP_ID, new CvtLong(newId.Long())));
		if (autoName)
		{
			// The generic name follows the identifier.
			String newName = _log.getExportID();
			Logical other = mng.findByNamespace(_type, newName);
			if (other == null || other == _log)
				run(new CmdLogChgDataProperty<String>(_doc, _log, Logical.PROP_NAME, newName));
		}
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
		return "Cvt.Cmd.CmdLogModifierID";
	}

	@Override
	public CmdLogModifierID clone()
	{
		return new CmdLogModifierID(_doc, ((CvtLong) _nVal).Long(), _log, _type, _namespace);
	}
}
