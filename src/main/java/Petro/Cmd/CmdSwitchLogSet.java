package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogSet;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fait passer un Logical dans un ensemble : il est retiré des ensembles de la même classe qui le
 * contiennent (un Logical n'appartient qu'à un ensemble de chaque sorte, par exemple une seule zone
 * géographique), puis ajouté à la liste de l'ensemble cible.
 */
public class CmdSwitchLogSet extends Command {

	private final Logical _log;
	private final String _propKey;
	private final Class<? extends Logical> _setClass;
	private final LogSet _newSet;
	private final CmdArray _cmds;

	/**
	 * @param doc document
	 * @param log Logical déplacé
	 * @param propKey propriété (liste de Logicals) des ensembles
	 * @param setClass classe des ensembles concernés
	 * @param newSet ensemble cible
	 */
	public CmdSwitchLogSet(Document doc, Logical log, String propKey, Class<? extends Logical> setClass, LogSet newSet) {
		super(doc);
		_log = log;
		_propKey = propKey;
		_setClass = setClass;
		_newSet = newSet;
		// Holds the sub-commands, removals first and then the addition. undo and redo replay them
		// together.
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo() {
		// retrait des ensembles actuels
		Collection<? extends Logical> parents = _log.getParentUsers(_setClass, _propKey);
		// Iterates over a copy because the removal commands change the memberships being read.
		for (Logical parent : new ArrayList<>(parents)) {
			// The target set is skipped so that it is not emptied and then refilled.
			if (parent == _newSet) {
				continue;
			}
			List<Logical> children = getChildren(parent);
			// getChildren gives a fresh list without nulls or duplicates. Removing once therefore
			// takes the Logical out fully, and the rewritten property is cleaned the same way.
			if (children.remove(_log)) {
				CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, parent, _propKey, children);
				cmd.firstdo();
				_cmds.add(cmd);
			}
		}
		// ajout à l'ensemble cible
		Logical target = (Logical) _newSet;
		List<Logical> children = getChildren(target);
		if (!children.contains(_log)) {
			children.add(_log);
			CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, target, _propKey, children);
			cmd.firstdo();
			_cmds.add(cmd);
		}
		// Already alone in the target: nothing is recorded. isUndoable still returns true.
		if (_cmds.sizeOfCmds() == 0) {
			withoutEffect = true;
		}
	}

	private List<Logical> getChildren(Logical set) {
		List<Logical> children = new ArrayList<>();
		Object val = set.getProperty(_propKey);
		// Only a FormatLogicals value yields members. Any other value counts as an empty set.
		if (val instanceof FormatLogicals && ((FormatLogicals) val).getLogicals() != null) {
			for (Logical l : ((FormatLogicals) val).getLogicals()) {
				if (l != null && !children.contains(l)) {
					children.add(l);
				}
			}
		}
		return children;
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
