package ETree.Cmd;

import Cvt.Cmd.CmdLogModifierName;
import Cvt.Document;
import Cvt.Logical.Logical;

/**
 * Renaming of a sequence or of a state, with the consequences that carried its old name (see
 * {@link ECmdUpdateConsequenceName}).
 */
public class ECmdLogModifierNameWithConseq extends CmdLogModifierName {

	/**
	 * @param doc the document
	 * @param log the sequence or the state
	 * @param newName its new name
	 */
	public ECmdLogModifierNameWithConseq(Document doc, Logical log, String newName) {
		super(doc, newName, log);
	}

	@Override
	public void firstdo() {
		// Read before super.firstdo renames the logical.
		String oldName = (String) _log.getProperty(Logical.PROP_NAME);
		super.firstdo();
		if (isFailed())
			return;
		// The name is read back from the logical after the rename.
		String newName = (String) _log.getProperty(Logical.PROP_NAME);
		// No old name, or the name did not change: the consequences are left as they are.
		if (oldName == null || oldName.equals(newName))
			return;
		ECmdUpdateConsequenceName cmd = new ECmdUpdateConsequenceName(_doc, _log, oldName, newName);
		cmd.firstdo();
		// The update joins _cmds only when it changed something.
		if (!cmd.noEffect())
			_cmds.add(cmd);
	}

	@Override
	public ECmdLogModifierNameWithConseq clone() {
		// The clone is built from the new name.
		return new ECmdLogModifierNameWithConseq(_doc, _log, (String) _nVal);
	}
}
