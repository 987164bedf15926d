/*
 * Handles logical variables of data type 100 or 101, keyed by name only, for every global action
 * except renumbering. A rename yields a single Name property change. Duplicate and merge return
 * CmdLogVarDuplicate and CmdLogMerge commands on the given document. Clashes are looked up through
 * DataManager.findByNamespace, and pending names are compared without regard to case.
 */
package Cvt.Box;

import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogMerge;
import Cvt.Cmd.CmdLogVarDuplicate;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import java.util.Collection;

public class GlobalActionTypeForLogVar implements GlobalActionType
{
	private int _dataType = -1;
	
	public GlobalActionTypeForLogVar(int _dataType)
	{
		assert _dataType == 100 || _dataType == 101;
		this._dataType = _dataType;
	}

	@Override
	public String getTypeName(Document doc)
		{ return doc.getLogicalManager().getTypeName(_dataType); }
								
	@Override
	public final String getKeyName(Object obj)
		{ return (String)((Logical)obj).getProperty("Name"); }
	
	@Override
	public final boolean verifyName(Document doc, String newName)
		{ return doc.getLogicalManager().verifyName(_dataType, newName); }	

	@Override
	public boolean canAction(int page)
		{ return page != BoxGlobalAction.ACTION_RENUMBER; }
	
	@Override
	public int isDataOf(Object obj)
	{
		// Objects of another class or data type score Integer.MIN_VALUE. A matching variable
		// scores its number of parent users, or 0 when getParentUsers returns null.
		if(!(obj instanceof Logical) || ((Logical)obj).getDataType() != _dataType)
			return Integer.MIN_VALUE;
		// else
		Logical log = (Logical)obj;
		Collection parent = log . getParentUsers();
		return parent == null ? 0 : parent . size();
	}
	// Variables have no numeric ID.
	@Override
	public int getKeyID(Object obj)
		{ assert false; return -1; }
	
	@Override
	public boolean verifyKeyID(int newID)
		{ assert false; return false; }
	
	@Override
	public Command define(Object obj, String newName, int newID,  boolean autoname)
	{
		Logical log = (Logical)obj;
		// An unchanged name returns null, meaning no command. This test is case-sensitive, unlike
		// compare, so a rename that only changes letter case still produces a command.
		if(newName.equals(log .getProperty("Name")))
			return null;
		// else
		Document doc = log.getDoc();

		return new CmdLogChgDataProperty(doc, log, "Name", newName);
	}
	
	@Override
	public Object find(Document doc, Object obj, String newName, int newID)
	{
		DataManager mng = doc.getLogicalManager();
		return mng.findByNamespace(_dataType, newName);
	}

	@Override
	public int compare(Object obj1, String newName1, int newID1, Object obj2, String newName2, int newID2)
		{ return newName1.compareToIgnoreCase(newName2); }

	@Override
	public CmdGlobalMerge duplicate(Object obj, String newName, int newID, Document doc)
		{ return new CmdLogVarDuplicate(doc, (LogVar)obj, newName); }
	
	@Override
	public CmdGlobalMerge merge(Object obj, Object otherObj, Document doc)
		{ return new CmdLogMerge(doc, (Logical)obj, (Logical)otherObj); }

}
