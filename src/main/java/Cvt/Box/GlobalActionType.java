package Cvt.Box;

import Cvt.Cmd.CmdGlobalMerge;
import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Type of object handled by the global modification box ({@link BoxGlobalAction}): how the box
 * recognises its objects, reads and checks their name and numeric ID, and builds the commands that
 * rename, renumber, merge or duplicate them.
 */
public interface GlobalActionType
{
	/**
	 * @return the name of the type shown in the box
	 */
	String getTypeName(Document doc);

	/**
	 * @param page an action of the box ({@link BoxGlobalAction#ACTION_RENAME}, ...)
	 * @return true when objects of this type support that action
	 */
	boolean canAction(int page);

	/**
	 * @return Integer.MIN_VALUE when the object is not of this type; otherwise a rank (the box keeps,
	 *         for an object, the type that gives the highest rank)
	 */
	int isDataOf(Object obj);

	/**
	 * @return the name of the object
	 */
	String getKeyName(Object obj);

	/**
	 * @return true when the name is allowed for an object of this type
	 */
	boolean verifyName(Document doc, String newName);

	/**
	 * @return the numeric ID of the object (only for types that have IDs)
	 */
	int getKeyID(Object obj);

	/**
	 * @return true when the numeric ID is allowed
	 */
	boolean verifyKeyID(int newID);

	/**
	 * @return the command that gives the object its new name and ID, or null when nothing changes
	 */
	Command define(Object obj, String newName, int newID, boolean autoname);

	/**
	 * @return the other object of the document that already has this name or ID, or null
	 */
	Object find(Document doc, Object obj, String newName, int newID);

	/**
	 * @return 0 when the two objects, with their new names and IDs, clash; otherwise their order
	 */
	int compare(Object obj1, String newName1, int newID1, Object obj2, String newName2, int newID2);

	/**
	 * @return the command that merges the object into the other one, or null when the type cannot merge
	 */
	CmdGlobalMerge merge(Object obj, Object otherObj, Document doc);

	/**
	 * @return the command that creates a copy of the object with the given name and ID, or null when
	 *         the type cannot duplicate
	 */
	CmdGlobalMerge duplicate(Object obj, String newName, int newID, Document doc);
}
