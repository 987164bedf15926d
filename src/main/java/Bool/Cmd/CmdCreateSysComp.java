/*
 * Creates a new system component logical, named "Comp" plus the next free ID of kind 52 unless the
 * user picks another name, and adds it to the document through a recorded data-add sub-command.
 */
package Bool.Cmd;

import Bool.Doc.BoolLogSysComponent;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;

public class CmdCreateSysComp extends CmdCreateLog
{
	public CmdCreateSysComp(Document doc)
	{
		super(doc);
	}
	
	@Override
	public void firstdo()
	{
		DataManager mng = _doc.getLogicalManager();
		long id = mng.getLastID(52) + 1;
		String name = "Comp" + id;
		
		if (_askForNewName)
		{
			name = getUserName(52, name);
			// A null name means the user cancelled, so the command ends without effect.
			if (name == null)
			{
				withoutEffect = true;
				return;
			}
		}
	
		_log = new BoolLogSysComponent();
		updateIdentification(_log, id, name);

		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, _log);
		cmd.firstdo();
		_cmds.add(cmd);
	}
}
