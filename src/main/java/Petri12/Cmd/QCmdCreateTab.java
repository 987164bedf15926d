package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;

import Petri12.Doc.QLogTab;

import Util.Bean.CvtLong;

/** Créer une tableau.
 *
 */
public class QCmdCreateTab extends Command {

	/** Liste de commandes faites. */
	private CmdArray _cmds;

	/** Tableau créé par la commande. */
	private QLogTab _createLog;

	/**
	 * Null means a free name is chosen from the type's base name.
	 */
	private String _defaultName;

	/** Constructeur sans nom imposé. */
	public QCmdCreateTab(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
		_defaultName = null;
	}

	public void setName(String name) {
		_defaultName = name;
	}

	/** Permet de conserver une référence au tableau créé (utile pour l'inspecteur). */
	public QLogTab getCreatedLog() {
		return _createLog;
	}

	/**
	 * Crée un nouveau tableau avec les propriétés par défaut et un nom disponible. Cette méthode est protected pour être modifiée dans les classes filles.<br>
	 * <b>Cette méthode ne fait que créer le tableau, elle ne l'ajoute pas dans le modèle.</b>
	 */
	protected QLogTab createNewLog() {
		DataManager mng = _doc.getLogicalManager();
		// The new ID is one past the last ID used for type 105, and it also seeds the search for a
		// free name.
		long id = mng.getLastID(105) + 1;
		QLogTab tab = new QLogTab();
		tab.setProperty("ID", new CvtLong(id));
		String newName = null;
		if (_defaultName == null) {
			newName = mng.findAvailableName(tab.getBaseName(), 105, (int) id);
		} else {
			newName = _defaultName;
		}
		tab.setProperty("Name", newName);
		tab.updateAutoname();
		return tab;
	}

	/** Exécute la commande pour la première fois. Crée le tableau, l'ajoute dans le manager et édite ses propriétés. */
	@Override
	public void firstdo() {
		// Création du tableau
		_createLog = createNewLog();

		// Ajoute le tableau dans le manager
		DataManager mng = _doc.getLogicalManager();
		CmdLogDataAdd cmdadd = new CmdLogDataAdd(_doc, mng, _createLog);
		cmdadd.firstdo();

		// Editeur du tableau
		QCmdEditTab cmdEd = new QCmdEditTab(_doc, _createLog);
		cmdEd.firstdo();

		// Undo de l'ajout si l'édition est annulée
		if (cmdEd.noEffect()) {
			cmdadd.undo();
			withoutEffect = true;
			return;
		}

		// CmdArray
		_cmds.add(cmdadd);
		_cmds.add(cmdEd);
	}

	/** Annule la commande. */
	@Override
	public void undo() {
		_cmds.undo();
	}

	/** Rejoue la commande. */
	@Override
	public void redo() {
		_cmds.redo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}
}
