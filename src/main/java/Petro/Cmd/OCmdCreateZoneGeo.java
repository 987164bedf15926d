package Petro.Cmd;

import Bool.Cmd.CmdCreateLog;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Cvt.Logical.LogZoneGeo;

/**
 * Création d'une zone géographique (donnée de type 54), puis, si demandé, édition de ses propriétés.
 * <p>
 * La donnée est créée sans représentation graphique, sous le nom de base de son type suivi du
 * premier identifiant libre ; elle est ensuite modifiable dans sa table.
 */
public class OCmdCreateZoneGeo extends CmdCreateLog {

	/** Ouvre la boîte d'édition de la zone créée. */
	private boolean _displayLogPanel = true;

	public OCmdCreateZoneGeo(Document doc) {
		super(doc);
	}

	/**
	 * @param display true (par défaut) pour ouvrir la boîte d'édition de la zone après sa création ;
	 *            l'annulation de la boîte annule la création
	 */
	public void setDisplayLogPanel(boolean display) {
		_displayLogPanel = display;
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		LogZoneGeo log = new LogZoneGeo();
		// The identifier is one past the last one used for type 54, and the name is found from the
		// base name and that identifier.
		long id = mng.getLastID(54) + 1;
		String name = mng.findAvailableName(log.getBaseName(), 54, id);
		updateIdentification(log, id, name);
		_log = log;
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, log);
		cmd.firstdo();
		_cmds.add(cmd);
		if (_displayLogPanel) {
			OCmdEditZoneGeo cmdEdit = new OCmdEditZoneGeo(_doc, log);
			cmdEdit.firstdo();
			// Cancelling the edit undoes the add that was already done, so the command leaves no
			// zone and getCreatedLog returns null.
			if (cmdEdit.noEffect()) {
				_cmds.undo();
				_cmds.clear();
				_log = null;
				withoutEffect = true;
				return;
			}
			// The edit is recorded only when it took effect, after the add it depends on.
			_cmds.add(cmdEdit);
		}
		updateAllView();
	}

	@Override
	public void undo() {
		super.undo();
		updateAllView();
	}

	@Override
	public void redo() {
		super.redo();
		updateAllView();
	}

	/** @return la donnée créée (null avant l'exécution) */
	public Logical getCreatedLog() {
		return _log;
	}

	public String getXMLID() {
		return "Petro.Cmd.OCmdCreateZoneGeo";
	}
}
