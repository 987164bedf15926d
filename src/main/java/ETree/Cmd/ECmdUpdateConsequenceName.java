package ETree.Cmd;

import Bool.Doc.WithConsequence;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierName;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

/**
 * After the renaming of a sequence (or of a state), renames the consequences that carried its old
 * name: a consequence named after its sequence follows it. The other consequences keep their name.
 */
public class ECmdUpdateConsequenceName extends Command {

	private final Logical _log;
	private final String _oldName;
	private final String _newName;
	private final CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param log the sequence or the state renamed (it lists its consequences in "Consequence")
	 * @param oldName its old name
	 * @param newName its new name
	 */
	public ECmdUpdateConsequenceName(Document doc, Logical log, String oldName, String newName) {
		super(doc);
		_log = log;
		_oldName = oldName;
		_newName = newName;
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * @return the consequences of the logical
	 */
	private List<Logical> getConsequences() {
		List<Logical> csqs = new ArrayList<Logical>();
		FormatLogicals fl = _log == null ? null : _log.getFLProperty(WithConsequence.PROP_CONSEQUENCE);
		if (fl != null)
			csqs.addAll(fl.getAttachedLogicals());
		return csqs;
	}

	@Override
	public void firstdo() {
		// A missing name, or a name that did not change, leaves every consequence as it is.
		if (_oldName == null || _newName == null || _oldName.equals(_newName)) {
			withoutEffect = true;
			return;
		}
		for (Logical csq : getConsequences()) {
			// Only consequences whose name is exactly the old name are renamed.
			if (csq == null || !_oldName.equals(csq.getProperty(Logical.PROP_NAME)))
				continue;
			Logical other = _doc.getLogicalManager().findByNamespace(csq.getDataType(), _newName);
			// A consequence is skipped when another logical of the same data type already has the
			// new name.
			if (other != null && other != csq)
				continue;
			CmdLogModifierName cmd = new CmdLogModifierName(_doc, _newName, csq);
			cmd.firstdo();
			// A failed rename is not kept, so undo and redo never replay it.
			if (!cmd.isFailed())
				_cmds.add(cmd);
		}
		// The command has no effect when no consequence was renamed.
		withoutEffect = _cmds.sizeOfCmds() == 0;
	}

	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}
}
