/*
 * Creates a new attribute as one undoable command. The attribute is numbered and named from the
 * document's last ID, added to the DataManager, then opened in the edit dialog. If the user
 * cancels, the addition is undone and the command has no effect. Otherwise the add and edit
 * commands are kept together in _cmds, so undo and redo replay them as one.
 */
package Cvt.Att;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

/**
 * Commande de création d'un Attribut.<br>
 *
 */
public class CmdCreateAttribut extends Command {
	// variables
	/** commandes à réaliser (les commandes suivantes doivent pouvoir annuler la
	 * commande 1) */
	private final CmdArray _cmds;
	/** Attribut concerné par la commande * */
	private Logical _log;

	// constructeur
	/** Constructeur d'un CmdCreateAttribut.<br>
	 * 
	 * @param doc Document auquel appartient cet CmdCreateAttribut */
	public CmdCreateAttribut(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
		_log = null;
	}

	public Logical getLogical() {
		return _log;
	}

	protected Logical createNewAttribut(String name) {
		Attribut log = new Attribut();
		log.setProperty("Name", name);
		// New attributes get the FLOAT domain, replacing the STRING default set by the Attribut
		// constructor.
		log.setProperty(Attribut.PROP_DOMAIN, Attribut.AttDomain.FLOAT);
		log.setProperty(Attribut.PROP_DEFAULT_VALUE, new FormatLogicals(""));
		return log;
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		// IDs continue after the highest one known for data type 108. For example, a last ID of 4
		// gives ID 5 and the name attribut5.
		long id = mng.getLastID(108) + 1L;
		String name = Attribut.BASE_NAME + id;
		_log = createNewAttribut(name);
		CvtLong ID = (CvtLong) _log.getProperty("ID");
		ID.setValue(id);
		_log.setProperty("Name", name);
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, _log);
		cmd.firstdo();
		_cmds.add(cmd);
		CmdEditAttribut cmdEdit = new CmdEditAttribut(_doc, (Attribut) _log);
		cmdEdit.firstdo();
		if(cmdEdit.isCanceled())
		{
			_cmds.undo();
			withoutEffect = true;
			return;
		}
		_cmds.add(cmdEdit);
	}

	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

}
