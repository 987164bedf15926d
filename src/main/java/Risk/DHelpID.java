package Risk;

/**
 * Constant for Context help in Risk
 *
 */
public class DHelpID
{
	// for Node states
	public static final String CREATE_STATE = "CREATE_STATE";
	
	// for barriers
	public static final String CREATE_BARRIER = "CREATE_BARRIER";
	
	// for Links
	public static final String CREATE_LINK = "CREATE_LINK";
	
	// for Editions
	public static final String EDIT_STATE = "EDIT_STATE";
	/**
	 * Help IDs are the same text as their constant names.
	 */
	public static final String EDIT_STATE_NODE = "EDIT_STATE_NODE";
	public static final String EDIT_BARRIER = "EDIT_BARRIER";
}
