package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * Donne une même valeur à une propriété de toutes les logiques d'une sélection.
 * <p>
 * La sélection est soit une liste de logiques ({@link #setSelectedLogicals(List)}, sélection d'un tableau), soit
 * une liste de graphiques ({@link #setSelected(List)}, sélection d'une page, ou à défaut la sélection de la page
 * courante). Parmi les logiques des graphiques, seules celles qui portent la propriété sont modifiées. Chaque
 * logique reçoit sa propre copie de la valeur.
 */
public class CmdLogChgNodePropertyContextualCommand extends AbstractContextualCommand
{
	private final String _propKey;
	private final Object _newVal;
	private List<Logical> _selectedLogs;
	private final CmdArray _cmds;

	/**
	 * @param doc le document.
	 * @param propKey la clef de la propriété.
	 * @param newVal la nouvelle valeur.
	 */
	public CmdLogChgNodePropertyContextualCommand(Document doc, String propKey, Object newVal)
	{
		super(doc);
		_propKey = propKey;
		_newVal = newVal;
		_cmds = new CmdArray(doc);
	}

	/**
	 * Donne directement les logiques à modifier (toutes sont modifiées).
	 *
	 * @param logs les logiques.
	 */
	public void setSelectedLogicals(List<? extends Logical> logs)
	{
		// The list is copied, so later changes to the caller's list do not reach the command.
		_selectedLogs = (logs == null) ? null : new ArrayList<Logical>(logs);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		List<Logical> logs;
		boolean filterOnKey;
		// Logicals given directly are all modified. From the page selection, only logicals that
		// already have the key are modified.
		if (_selectedLogs != null)
		{
			logs = _selectedLogs;
			filterOnKey = false;
		}
		else
		{
			logs = getSelectedLogs();
			filterOnKey = true;
		}
		for (Logical log : logs)
		{
			if (filterOnKey && !log.getPropertiesKeys().contains(_propKey))
				continue;
			// Each logical gets its own clone, so no two logicals hold the same mutable value.
			Object value = (_newVal instanceof CvtCloneable) ? ((CvtCloneable) _newVal).clone() : _newVal;
			Command cmd = new CmdLogChgDataProperty<Object>(_doc, log, _propKey, value);
			// Each sub-command runs at once, and only those with an effect are kept, so undo and
			// redo touch only changed logicals.
			cmd.firstdo();
			if (!cmd.noEffect())
				_cmds.add(cmd);
		}
		// If every logical already held the value, the command has no effect.
		withoutEffect = _cmds.sizeOfCmds() == 0;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}
}
