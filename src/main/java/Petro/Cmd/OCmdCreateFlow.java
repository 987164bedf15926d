/*
 * Asks the user for a flow name and adds a new OLogFlow with the next ID of data type 89 to the
 * document's manager. The dialog repeats until the name passes verifyName and no flow already has
 * it; an empty or cancelled entry ends firstdo with nothing created. The add command is kept in a
 * CmdArray for undo and redo. getCreatedLog returns the new flow, or null if none was made.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

/** 
 * creation d'un flow 
 *  
 */ 
public class OCmdCreateFlow extends Command
{
	private final CmdArray _cmds; 
	private Logical _createdLog; 

	public OCmdCreateFlow(Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc); 
	}

	@Override
	public void firstdo()
	{
		DataManager mng = _doc.getLogicalManager(); 
		// The ID is one past the highest used for type 89. For example, a last ID of 4 gives id 5
		// and the suggested name "flow5".
		long id = mng.getLastID(89) + 1; 
		String name = "flow" + id; 
		OLogFlow log = null; 
		
		boolean loop = true; 
		while( loop )
		{
			name = (String) CvtOptionPane.showInputDialog(_doc.getAppl().getCurrentModal(), 
					ResPetro.getString("DLG_NEW_FLOW_NAME"), 
					ResPetro.getString("DLG_NEW_FLOW_NAME"), 
					3, 
					null, null, name); 
			if( name == null || name.length()==0 ) 
				return; 
			
			if( !mng.verifyName(89, name) )
			{
				 CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),
						 ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR")); 
			}
			else
			{
				log = (OLogFlow) mng.findByName(89, name);
				if( log != null )
					CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), 
							ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS")); 
				else
					loop = false; 
			} 
		}
		
		log = new OLogFlow(); 
		CvtLong ID = (CvtLong) log.getProperty("ID"); 
		ID.setValue(id); 
		log.setProperty("Name", name);
		// When the flow's export ID does not equal the chosen name, AutoName is switched off.
		if( !log.getExportID().equals(name) )
			log.setProperty("AutoName", new CvtBool(false));  
		
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, log);
		cmd.firstdo(); 
		_createdLog = log; 
		_cmds.add(cmd); 
	}

	@Override
	public void undo()
	{
		_cmds.undo();  
	}

	@Override
	public void redo()
	{
		_cmds.redo(); 
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	public Logical getCreatedLog()
	{
		return _createdLog; 
	}
}
