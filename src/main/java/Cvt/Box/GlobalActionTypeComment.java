package Cvt.Box;

import Cvt.Cmd.CmdCommentEdit;
import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.LogComment;
import Cvt.Res.ResCvt;

/**
 * Global action handler for comments: they are keyed by their text (property "Desc"), can only
 * be renamed (their text replaced) and have no numeric ID.
 */
public class GlobalActionTypeComment implements GlobalActionType
{
	@Override
	public String getTypeName(Document doc)					{ return ResCvt.getString("MENU_NET_COMMENT"); }

	@Override
	public boolean canAction(int page)						{ return page == BoxGlobalAction.ACTION_RENAME; }

	@Override
	public int isDataOf(Object obj)							{ return obj instanceof LogComment ? Integer.MAX_VALUE : Integer.MIN_VALUE; }

	@Override
	public String getKeyName(Object obj)
	{
		Object txt = ((LogComment)obj).getProperty("Desc");
		// A comment with no "Desc" property is treated as having an empty text.
		return txt == null ? "" : txt.toString();
	}

	@Override
	public boolean verifyName(Document doc, String newName)	{ return CommentDialog.verifyComment(newName); }

	/**
	 * Comments have no ID. These asserts only fire when assertions are enabled; otherwise -1 and
	 * false are returned.
	 */
	@Override
	public int getKeyID(Object obj )						{ assert false; return -1; }

	@Override
	public boolean verifyKeyID(int newID)					{ assert false; return false; }

	@Override
	public Command define(Object obj, String newName, int newID, boolean autoname)
	{
		LogComment logCmt = (LogComment)obj;
		// An unchanged text yields no command.
		if (newName.equals(getKeyName(obj)))
			return null;
		return new CmdCommentEdit(logCmt.getDoc(), logCmt, newName);
	}

	@Override
	public Object find(Document doc, Object obj, String newName, int newID)
	{
		// Several comments may share a text, so a new text never conflicts.
		return null;
	}

	@Override
	public int compare(Object obj1, String cgNewName1, int cgNewID1, Object obj2, String cgNewName2, int cgNewID2)
	{
		// Never returns 0, so two comments never clash, even when they get the same new text.
		return -1;
	}

	/**
	 * Comments cannot be merged or duplicated, which matches canAction allowing only renaming.
	 */
	@Override
	public CmdGlobalMerge merge		(Object obj, Object otherObj, Document doc)     { return null; }
	@Override
	public CmdGlobalMerge duplicate	(Object obj, String newName, int newID, Document doc) { return null; }
}
