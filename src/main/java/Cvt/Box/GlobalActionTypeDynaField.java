/*
 * Adapts dynamic comment fields (LogDynaField) to GlobalActionType so that they take part only in
 * the rename action of BoxGlobalAction. Each field is named by its code area, and new names are
 * checked by CommentDialog.verifyComment. Renaming builds a CmdCommentDynEdit on the field's own
 * document. The field has no numeric ID, and find, merge and duplicate return fixed values, so no
 * clash lookup or merge command is produced.
 */
package Cvt.Box;

import Cvt.Cmd.CmdCommentDynEdit;
import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.LogDynaField;
import Cvt.Res.ResCvt;

public class GlobalActionTypeDynaField implements GlobalActionType
{
	@Override
	public String getTypeName(Document doc)					{ return ResCvt.getString("MENU_NET_COMMENT_DYN"); }

	@Override
	public boolean canAction(int page)						{ return page == BoxGlobalAction.ACTION_RENAME; }
	
	/**
	 * Integer.MAX_VALUE claims every LogDynaField outright, while Integer.MIN_VALUE rejects any
	 * other object.
	 */
	@Override
	public int isDataOf(Object obj)							{ return obj instanceof LogDynaField ? Integer.MAX_VALUE : Integer.MIN_VALUE; }
								
	@Override
	public String getKeyName(Object obj)					{ return ((LogDynaField)obj).getCodeArea(); }
	
	@Override
	public boolean verifyName(Document doc, String newName)	{ return CommentDialog.verifyComment(newName); }
								
	@Override
	public int getKeyID(Object obj )						{ assert false; return -1; }
	
	@Override
	public boolean verifyKeyID(int newID)					{ assert false; return false; }
	
	@Override
	public Command define(Object obj, String newName, int newID, boolean autoname)
	{
		LogDynaField logCmt = (LogDynaField)obj;
		return new CmdCommentDynEdit(logCmt.getDoc(), logCmt, newName);
	}
	@Override
	public Object find(Document doc, Object obj, String newName, int newID)
	{
		return null;
	}
	@Override
	public int compare(Object obj1, String cgNewName1, int cgNewID1, Object obj2, String cgNewName2, int cgNewID2)
	{
		return -1;
	}
	
	@Override
	public CmdGlobalMerge merge		(Object obj, Object otherObj, Document doc)     { return null; }
	@Override
	public CmdGlobalMerge duplicate	(Object obj, String newName, int newID, Document doc) { return null; }
}
