package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Met à jour les données qui dépendent de la liste des flux du document après l'ajout ou le
 * retrait d'un flux : les tables de profils par flux reçoivent une colonne par flux (valeurs
 * conservées pour les flux existants, nulles pour les nouveaux), puis les vues sont redessinées.
 */
public class OCmdUpdateFlowUsers extends Command {

	private final CmdArray _cmds;

	public OCmdUpdateFlowUsers(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo() {
		OCmdUpdateFlowUsersTabProfils cmdTabs = new OCmdUpdateFlowUsersTabProfils(_doc);
		cmdTabs.firstdo();
		// The table update is recorded only when it changed something.
		if (!cmdTabs.noEffect()) {
			_cmds.add(cmdTabs);
		}
		// Views are redrawn even when nothing changed.
		updateAllView();
	}

	@Override
	public void undo() {
		_cmds.undo();
		updateAllView();
	}

	@Override
	public void redo() {
		_cmds.redo();
		updateAllView();
	}

	@Override
	public boolean isUndoable() {
		// The command stays undoable even with an empty _cmds, in which case undo only redraws the
		// views.
		return true;
	}
}
