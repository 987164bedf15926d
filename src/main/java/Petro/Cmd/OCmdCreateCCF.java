package Petro.Cmd;

import Bool.Cmd.CmdCreateLog;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;

/**
 * Création d'une défaillance de cause commune (donnée de type 82).
 * <p>
 * La donnée est créée sans représentation graphique, sous le nom de base de son type suivi du
 * premier identifiant libre ; elle est ensuite modifiable dans sa table.
 */
public class OCmdCreateCCF extends CmdCreateLog {

	public OCmdCreateCCF(Document doc) {
		super(doc);
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		OLogBlocRessourceCCF log = new OLogBlocRessourceCCF();
		// Id is one past the last id of type 82. The name search starts from that id, so the name
		// and the id stay in step.
		long id = mng.getLastID(82) + 1;
		String name = mng.findAvailableName(log.getBaseName(), 82, id);
		updateIdentification(log, id, name);
		// Set before the add, so getCreatedLog returns the data once firstdo has run.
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
		return "Petro.Cmd.OCmdCreateCCF";
	}
}
