package Bool;

import Bool.Doc.DagVariable;

import javax.swing.Icon;

/**
 * A variable of the DAG that other logicals ({@link WithBooleanReference}) may take as their value
 * ("boolean reference"): the gate of a fault tree, a block, a node, a SIL loop... The element that
 * holds the reference is then computed as this variable.
 */
public interface BooleanReference extends DagVariable
{
	/**
	 * @param withBoolRef the logical that would hold the reference
	 * @return true if this variable may be the reference of this logical
	 */
	boolean canBeRef(WithBooleanReference withBoolRef);

	/**
	 * @return the icon shown on the graphics of the logicals that use this reference
	 */
	Icon getDisplayedIcon();

	/**
	 * @return the name shown to the user
	 */
	String getUserUnderstandableName();
}
