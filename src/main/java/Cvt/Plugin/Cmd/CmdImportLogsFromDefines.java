package Cvt.Plugin.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Util.Bean.CvtLong;
import Util.Logging.Loggeur;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creation de logicals a partir de valeurs d'un plugin (par exemple des enregistrements d'une base
 * de donnees) : pour chaque valeur, un logical est cree avec un nom libre et un nouveau numero, le
 * plugin est choisi pour le groupe de proprietes qu'il definit, et la valeur lui est donnee.
 * L'annulation retire les logicals crees.
 *
 * @param <T> le type des valeurs du plugin
 */
public abstract class CmdImportLogsFromDefines<T extends PluginLogPropsValue> extends Command
{
	/** Les valeurs a importer, ou null pour les demander ({@link #getRecords(Window)}). */
	protected List<T> _defines;
	/** Les commandes de creation, dans l'ordre. */
	private final CmdArray _cmds;
	/** Les logicals crees, par valeur. */
	private final Map<PluginLogPropsValue, Logical> _created = new LinkedHashMap<PluginLogPropsValue, Logical>();

	/**
	 * @param doc le document
	 * @param defines les valeurs a importer
	 */
	public CmdImportLogsFromDefines(Document doc, List<T> defines)
	{
		super(doc);
		_defines = defines;
		_cmds = new CmdArray(doc);
	}

	/**
	 * Les valeurs seront demandees a l'utilisateur.
	 */
	public CmdImportLogsFromDefines(Document doc)
	{
		this(doc, null);
	}

	/** @return l'identifiant du plugin */
	protected abstract String getPluginID();

	/** @return le type de donnees des logicals crees */
	protected abstract int getDataType();

	/** @return la propriete (cle du groupe) definie par le plugin */
	protected abstract String getPropKeyDefined();

	/**
	 * @return les valeurs a importer, choisies par l'utilisateur, ou null s'il annule
	 */
	protected abstract List<T> getRecords(Window parent);

	/** @return le nom propose pour le logical de la valeur */
	protected abstract String getNewName(PluginLogPropsValue value);

	/** @return l'origine de la valeur (pour le journal) */
	protected abstract String getLocalisation(PluginLogPropsValue value);

	/** @return le logical a creer pour la valeur */
	protected abstract Logical createLogical(PluginLogPropsValue value, String name, long id);

	/**
	 * @return les logicals crees, par valeur importee
	 */
	public Map<PluginLogPropsValue, Logical> getCreatedLogicals()
	{
		return _created;
	}

	@Override
	public void firstdo()
	{
		List<T> values = _defines;
		if (values == null)
			values = getRecords(_doc.getAppl() != null ? _doc.getAppl().getFrame() : null);
		// A cancelled or empty selection leaves the document unchanged and marks the command as
		// having no effect.
		if (values == null || values.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		DataManager mng = _doc.getLogicalManager();
		int dataType = getDataType();
		String pluginID = getPluginID();
		String propKeyDefined = getPropKeyDefined();
		// The choice key may be null. In that case no plugin-choice step is recorded and only the
		// values are set.
		String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(dataType, propKeyDefined);
		String valueKey = LogicalDefinePlugin.getLogPropKeyPlugin(dataType, pluginID, propKeyDefined);
		List<String> usedNames = new ArrayList<String>();
		for (T value : values)
		{
			String name = getNewName(value);
			// A missing or invalid name falls back to a name built from the plugin ID. Characters
			// other than letters, digits and '_' become '_', so "my.plugin" gives the prefix
			// "my_plugin_".
			if (name == null || !mng.verifyName(dataType, name))
				name = mng.findAvailableNamespace(pluginID.replaceAll("[^A-Za-z0-9_]", "_") + "_", dataType, 1, usedNames);
			name = mng.getNewName(name, dataType, usedNames);
			// usedNames keeps every name taken in this loop, so two imported values never get the
			// same name.
			usedNames.add(name);
			// The ID is read on each pass, after the previous logical has been added.
			long id = mng.getLastID(dataType) + 1;
			Logical log = createLogical(value, name, id);
			// A value with no logical is skipped: no command and no entry in the created map.
			if (log == null)
				continue;
			// An ID already set by createLogical is kept.
			if (log.getProperty("ID") == null)
				log.setProperty("ID", new CvtLong(id));
			Command add = new CmdLogDataAdd(_doc, mng, log, true);
			// Each step runs immediately and is appended in execution order. undo and redo replay
			// _cmds and never call firstdo again.
			add.firstdo();
			_cmds.add(add);
			if (choiceKey != null)
			{
				// The plugin choice is set before the values, so the update that follows the
				// values step sees this plugin selected.
				Command choice = new CmdLogChgPluginDefineProperty(_doc, log, choiceKey, pluginID);
				choice.firstdo();
				_cmds.add(choice);
			}
			// The logical gets its own copy of the value. The map key stays the caller's original
			// object.
			Command define = new CmdLogChgPluginDefineProperty(_doc, log, valueKey, value.clone());
			define.firstdo();
			_cmds.add(define);
			_created.put(value, log);
			Loggeur.log(Loggeur.INFO, name + " imported from " + getLocalisation(value));
		}
		// If every value was skipped, nothing changed, so the command has no effect.
		if (_created.isEmpty())
			withoutEffect = true;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}
}
