/*
 * Lets ToolGroup graphics take part in the rename action only. Each group is named by its group's
 * name and renamed through a CmdPageRename on its parent document, and any non-empty name is
 * accepted. Clashes are searched for only among the other groups on the same page. Pending names
 * are compared only when both groups share a parent page.
 */
package Cvt.Box;

import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.CmdPageRename;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import java.util.Iterator;

public class GlobalActionTypeGroup implements GlobalActionType
{
	@Override
	public String getTypeName(Document doc)					{ return ResCvt.getString("MENU_GROUP"); }
													
	@Override
	public boolean canAction(int page)						{ return page == BoxGlobalAction.ACTION_RENAME; }
	
	@Override
	public int isDataOf(Object obj)							{ return obj instanceof ToolGroup ? Integer.MAX_VALUE : Integer.MIN_VALUE; }
								
	@Override
	public String getKeyName(Object obj)					{ return ((ToolGroup)obj).getGroup().getName(); }
	
	@Override
	public boolean verifyName(Document doc, String newName)	{ return newName.length() > 0; }
								
	@Override
	public int getKeyID(Object obj )						{ assert false; return -1; }
	
	@Override
	public boolean verifyKeyID(int newID)					{ assert false; return false; }
	
	@Override
	public Command define(Object obj, String newName, int newID, boolean autoname)
	{
		ToolGroup grf = (ToolGroup)obj;
		return new CmdPageRename(grf.getParentDoc(), grf.getGroup(), newName);
	}
	@Override
	public Object find(Document doc, Object obj, String newName, int newID)
	{
		ToolGroup grf = (ToolGroup)obj;
		Page page = grf.getParentPage();
		for(Iterator itr = page.iterator(); itr.hasNext(); )
		{
			Object o = itr.next();
			// Skips grf itself, so keeping its own name is never reported as a clash. The first
			// other group on the page whose name exactly equals newName is returned.
			if(o != grf && o instanceof ToolGroup)
			{
				ToolGroup tgp = (ToolGroup)o;
				if(tgp.getGroup().getName().equals(newName))
					return tgp;
			}
		}
		return null;
	}
	@Override
	public int compare(Object obj1, String cgNewName1, int cgNewID1, Object obj2, String cgNewName2, int cgNewID2)
	{
		ToolGroup toolGrp1 = (ToolGroup)obj1;
		ToolGroup toolGrp2 = (ToolGroup)obj2;
		// Groups on different pages return -1, so they never compare as equal and never clash.
		if(toolGrp1.getGroup().getParentPage().equals(toolGrp2.getGroup().getParentPage()))
			return cgNewName1.compareTo(cgNewName2);
		else return -1;
	}
	
	@Override
	public CmdGlobalMerge merge		(Object obj, Object otherObj, Document doc)     { return null; }
	@Override
	public CmdGlobalMerge duplicate	(Object obj, String newName, int newID, Document doc) { return null; }
}
