package Bool.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Behaviour of an event (or of a barrier, a state...) in the boolean computation: computed with its
 * law, or forced to always true (failed) or always false (never failed), whatever its law.
 */
public enum ComputeBehavior implements EnumWithDesc
{
	/** The event is computed with its law. */
	DEFAULT("DLG_BEHAVIOR_DEFAULT", "DLG_BEHAVIOR_DEFAULT_SHORT"),
	/** The event is always true (failed): its probability is 1. */
	TRUE("DLG_BEHAVIOR_TRUE", "DLG_BEHAVIOR_TRUE_SHORT"),
	/** The event is always false (never failed): its probability is 0. */
	FALSE("DLG_BEHAVIOR_FALSE", "DLG_BEHAVIOR_FALSE_SHORT");

	private final String _descKey;
	private final String _shortDescKey;

	private ComputeBehavior(final String descKey, final String shortDescKey)
	{
		_descKey = descKey;
		_shortDescKey = shortDescKey;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_descKey);
	}

	/**
	 * @return the short label, used in the information displayed under the graphic of the event
	 */
	public String getShortDesc()
	{
		return ResCvt.getString(_shortDescKey);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	/**
	 * @return the constant of the DAG that replaces the law when the behaviour is forced ("1" for
	 *         TRUE, "0" for FALSE), null for DEFAULT
	 */
	public String getForcedDagValue()
	{
		// Only TRUE and FALSE replace the law; DEFAULT has no constant.
		switch (this)
		{
			case TRUE:
				return "1";
			case FALSE:
				return "0";
			default:
				return null;
		}
	}

	/**
	 * Gives back the behaviour from its name, its label or its short label (the text shown by the
	 * tables and combos), case ignored.
	 *
	 * @param text the name or the label
	 * @return the behaviour, DEFAULT when the text matches none
	 */
	public static ComputeBehavior fromString(final String text)
	{
		// Never returns null: a null or unknown text gives DEFAULT.
		if (text == null)
			return DEFAULT;
		final String trimmed = text.trim();
		for (ComputeBehavior behavior : values())
		{
			// Trimmed and compared case-insensitively to the enum name, the label and the short
			// label; when labels coincide, the first behaviour in declaration order wins.
			if (behavior.name().equalsIgnoreCase(trimmed) || trimmed.equalsIgnoreCase(behavior.getDesc())
					|| trimmed.equalsIgnoreCase(behavior.getShortDesc()))
				return behavior;
		}
		return DEFAULT;
	}

	@Override
	public String toString()
	{
		// The label is shown in tables and combos, and fromString accepts it back.
		return getDesc();
	}
}
