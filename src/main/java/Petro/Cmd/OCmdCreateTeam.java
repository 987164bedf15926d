package Petro.Cmd;

import Bool.Cmd.CmdCreateLog;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;

/**
 * Création d'une équipe de réparation (donnée de type 84).
 * <p>
 * La donnée est créée sans représentation graphique, sous le nom de base de son type suivi du
 * premier identifiant libre ; elle est ensuite modifiable dans sa table.
 */
public class OCmdCreateTeam extends CmdCreateLog {

	public OCmdCreateTeam(Document doc) {
		super(doc);
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		OLogBlocRessourceTeam log = new OLogBlocRessourceTeam();
		// The identifier is one past the last one used for type 84, and the name is found from the
		// base name and that identifier.
		long id = mng.getLastID(84) + 1;
		String name = mng.findAvailableName(log.getBaseName(), 84, id);
		updateIdentification(log, id, name);
		_log = log;
		// The add command is kept in _cmds so that undo and redo replay it.
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, log);
		cmd.firstdo();
		_cmds.add(cmd);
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
		return "Petro.Cmd.OCmdCreateTeam";
	}
}
