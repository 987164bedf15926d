package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Collection.CvtCollections;
import Util.Swing.CvtOptionPane;

/**
 * Changement du nommage automatique d'une variable logique.
 * <p>
 * Activer le nommage automatique donne à la logique son nom générique (nom de base suivi de l'identifiant) ; il
 * est refusé si ce nom est déjà porté par une autre logique d'un des types donnés.
 */
public class CmdLogModifierAutoname extends AbstractCmdListLogModifier implements CmdFailable
{
	private int _type;
	private int[] _namespace;
	private boolean _isFailed = false;

	public CmdLogModifierAutoname(Document doc)
	{
		super(doc, null, Logical.PROP_AUTONAME, null);
	}

	/**
	 * @param doc le document.
	 * @param autoName le nouveau nommage automatique.
	 * @param log la logique.
	 * @param type le type de la logique.
	 * @param namespace les types dont les noms ne doivent pas entrer en conflit avec le nom générique.
	 */
	public CmdLogModifierAutoname(Document doc, boolean autoName, Logical log, int type, int[] namespace)
	{
		super(doc, log, Logical.PROP_AUTONAME, new CvtBool(autoName));
		_type = type;
		_namespace = (namespace == null) ? new int[] { type } : namespace.clone();
	}

	/**
	 * Une commande relue (XML) reçoit sa logique ensuite : le type et l'espace de nommage sont ceux de la logique.
	 */
	@Override
	public void setLogical(Logical log)
	{
		super.setLogical(log);
		_type = log.getDataType();
		_namespace = CvtCollections.toIntTable(log.getDoc().getLogicalManager().getDataTypesOfSameNamespace(_type));
	}

	@Override
	public void firstdo()
	{
		_isFailed = false;
		boolean autoName = ((CvtBool) _nVal).Bool();
		boolean oldAutoName = _log.getProperty(Logical.PROP_AUTONAME) != null && _log.isBoolProperty(Logical.PROP_AUTONAME);
		if (autoName == oldAutoName)
			return;
		if (autoName)
		{
			String newName = _log.getExportID();
			DataManager mng = _log.getDoc().getLogicalManager();
			for (int t : _namespace)
			{
				Logical other = mng.findByName(t, newName);
				if (other != null && other != _log)
				{
					CvtOptionPane.showMessageDialog(getComponent(), ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
					_isFailed = true;
					return;
				}
			}
			run(new CmdLogChgDataProperty<String>(_doc, _log, Logical.PROP_NAME, newName));
		}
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
		return "Cvt.Cmd.CmdLogModifierAutoname";
	}

	@Override
	public CmdLogModifierAutoname clone()
	{
		return new CmdLogModifierAutoname(_doc, ((CvtBool) _nVal).Bool(), _log, _type, _namespace);
	}
}
