/*
 * Undoable command that gives new IDs to every logical object of data types 301 and 304. Each type
 * gets its own sequence starting at 1, in the manager's iterator order. Every change is a
 * CmdLogModifierID kept in a CmdArray for group undo and redo.
 */
package Risk.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierID;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import java.util.Iterator;

public class DCmdRenumberNodes extends Command {
	final CmdArray _cmds;

    public DCmdRenumberNodes(Document doc) {
        super(doc);

		_cmds = new CmdArray(doc);
    }

    @Override
	public void firstdo() {
        this.renumberdataType(301);
        this.renumberdataType(304);
	}

	private void renumberdataType(int dataType) {
        long id = 1;
        Iterator<? extends Logical> nodes = _doc.getLogicalManager().iterator(dataType);
		Logical logical;
		CmdLogModifierID cmd;
        while(nodes.hasNext()) {
			logical = nodes.next();
            // For example, three nodes of one type receive 1, 2 and 3; the counter starts again at
            // 1 for the next type.
            long currentId = id;
            id++;
            cmd = new CmdLogModifierID(_doc, currentId, logical, dataType, new int[]{dataType});
            cmd.firstdo();
			_cmds.add(cmd);
		}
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
