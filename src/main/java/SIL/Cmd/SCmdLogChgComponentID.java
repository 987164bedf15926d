package SIL.Cmd;

import Cvt.Cmd.CmdLogModifierID;
import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

/**
 * Changes the identifier of a component of a SIF. The identifier must be free among the
 * components (data type 500); a component named automatically takes the name of its new
 * identifier.
 */
public class SCmdLogChgComponentID extends CmdLogModifierID
{
	/** Data type of the components of a SIF. */
	private static final int COMPONENT_TYPE = 500;

	public SCmdLogChgComponentID(Document doc)
	{
		super(doc);
	}

	/**
	 * @param doc the document
	 * @param log the component
	 * @param key the property of the identifier ("ID")
	 * @param newId the new identifier
	 */
	public SCmdLogChgComponentID(Document doc, Logical log, String key, CvtLong newId)
	{
		// The component's type and the only type checked for a clash are both COMPONENT_TYPE.
		// newId must not be null.
		super(doc, newId.Long(), log, COMPONENT_TYPE, new int[] { COMPONENT_TYPE });
		// Only the ID key is accepted; this is checked only when assertions are enabled.
		assert Logical.PROP_ID.equals(key);
	}

	@Override
	public String getXMLID()
	{
		return SCmdLogChgComponentID.class.getName();
	}

	@Override
	public SCmdLogChgComponentID clone()
	{
		// A new CvtLong keeps the clone from sharing the value object; the value must be a
		// CvtLong.
		return new SCmdLogChgComponentID(_doc, _log, Logical.PROP_ID, new CvtLong(((CvtLong) _nVal).Long()));
	}
}
