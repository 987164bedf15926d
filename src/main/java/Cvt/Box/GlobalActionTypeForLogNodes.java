/*
 * Handles logical objects of one data type, fixed by the constructor, for every global action
 * except merge. Each object is keyed by its "Name" and "ID" properties: names are checked by the
 * document's DataManager and IDs must be positive. The static getDefine, which other code can also
 * call directly, turns a rename or renumber into a CmdArray of property changes. find looks for a
 * clash by name first and then by ID, and compare reports a clash when either the new names or the
 * new IDs match.
 */
package Cvt.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

public class GlobalActionTypeForLogNodes implements GlobalActionType
{
	private int _dataType = -1;
		
	public GlobalActionTypeForLogNodes(int dataType)
		{ _dataType = dataType; }
	
	@Override
	public boolean canAction(int page)			{ return page != BoxGlobalAction.ACTION_MERGE; }
							
	@Override
	public final int isDataOf(Object obj)
		{ return obj instanceof Logical && ((Logical)obj).getDataType() == _dataType ? Integer.MAX_VALUE : Integer.MIN_VALUE; }
								
	@Override
	public final String getTypeName(Document doc)
		{ return doc.getLogicalManager().getTypeName(_dataType); }
								
	@Override
	public final String getKeyName(Object obj)
		{ return (String)((Logical)obj).getProperty("Name"); }
	
	@Override
	public final boolean verifyName(Document doc, String newName)
		{ return doc.getLogicalManager().verifyName(_dataType, newName); }
								
	@Override
	public final int getKeyID(Object obj)
		{ return ((Logical)obj).getLongProperty("ID").intValue(); }
	
	@Override
	public final boolean verifyKeyID(int newID)
		{ return newID > 0; }
	
	@Override
	public final Command define(Object obj, String newName, int newID, boolean doAuto)
		{ return getDefine(obj, newName, newID, doAuto); }
		
	/**
	 * Returns null when both name and ID are unchanged. Otherwise it returns Name and ID changes,
	 * plus an AutoName change when the DataManager allows autonaming for this logical.
	 */
	public static final Command getDefine(Object obj, String newName, int newID, boolean doAuto)
	{
		Logical log = (Logical)obj;
		String oldName = log.getProperty("Name").toString();
		CvtLong oldID = (CvtLong)log.getProperty("ID");
		if(newName.equals(oldName) && oldID.Long() == newID)
			return null;
		CvtLong newIDL = new CvtLong(newID);
		Document doc = log.getDoc();
		
		CmdArray cmds = new CmdArray(doc);
		cmds.add(new CmdLogChgDataProperty(doc, log, "Name", newName));
		cmds.add(new CmdLogChgDataProperty(doc, log, "ID", newIDL));
		DataManager mng = doc.getLogicalManager();
		if(!mng.isAutonameAllowed(log))
			return cmds;
		// else
		CvtLong idFound = new CvtLong(-1L);
		boolean autoname = false;
		// AutoName becomes true only when newName is a base name whose embedded ID equals newID.
		// For example, if isBaseName yields 12 and newID is 12 the flag is true; with newID 13, or
		// a name that is not a base name, it is false.
		if(log.isBaseName(newName, idFound))	// newName contains an ID
		{
			int idUsedInNewName = idFound.Int();
			if(idUsedInNewName != -1 && idUsedInNewName == newID)
				autoname = true;
		}
		cmds.add(new CmdLogChgDataProperty(doc, log, "AutoName", new CvtBool(autoname)));
		
		return cmds;
	}

	@Override
	public CmdGlobalMerge merge(Object obj, Object otherObj, Document doc)
		{ return null; }
	@Override
	public CmdGlobalMerge duplicate(Object obj, String newName, int newID, Document doc)
		{ return null; }
	
	@Override
	public Object find(Document doc, Object obj, String newName, int newID)
	{
		// A name match wins; the ID lookup runs only when no logical of this type already carries
		// newName.
		Logical other = doc.getLogicalManager().findByName(_dataType, newName);
		if(other == null)
			other =	doc.getLogicalManager().findById(_dataType, new CvtLong(newID));
		return other;
	}

	@Override
	public int compare(Object obj1, String newName1, int newID1, Object obj2, String newName2, int newID2)
	{
		int c1 = newName1.compareTo(newName2);
		int c2 = new Long(newID1).compareTo(new Long(newID2));
		// A match on either key returns 0, which counts as a clash. Otherwise the order follows
		// the new names alone, and the IDs are ignored.
		if(c1 == 0 || c2 == 0)
			return 0;
		// else
		return c1;
	}
}
