package Petro.Cmd;

import Bool.Cmd.CmdCreateLog;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocStat;

/**
 * Création d'un bloc de statistiques (donnée de type 86).
 * <p>
 * La donnée est créée sans représentation graphique, sous le nom de base de son type suivi du
 * premier identifiant libre ; elle est ensuite modifiable dans sa table.
 */
public class OCmdCreateStat extends CmdCreateLog {

	public OCmdCreateStat(Document doc) {
		super(doc);
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		OLogBlocStat log = new OLogBlocStat();
		// Id is one past the last id of type 86. The name search starts from that id, so the name
		// matches the id.
		long id = mng.getLastID(86) + 1;
		String name = mng.findAvailableName(log.getBaseName(), 86, id);
		updateIdentification(log, id, name);
		// Set before the add, so getCreatedLog returns the block once firstdo has run.
		_log = log;
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, log);
		cmd.firstdo();
		// Recorded in the inherited _cmds, which the parent's undo and redo replay.
		_cmds.add(cmd);
		updateAllView();
	}

	@Override
	public void undo() {
		// Views are refreshed after undo and redo, as after the first run.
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
		return "Petro.Cmd.OCmdCreateStat";
	}
}
