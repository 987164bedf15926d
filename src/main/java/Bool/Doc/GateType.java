package Bool.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Types of the gates of the boolean models (fault-tree gates, block-diagram connectors, network
 * nodes, risk states). The name of each constant is the form written in the files, the description
 * is the translated label shown to the user.
 */
public enum GateType implements EnumWithDesc
{
	/** All the inputs must be true. */
	AND("GATE_TYPE_AND", "&"),
	/** One input at least must be true. */
	OR("GATE_TYPE_OR", "|"),
	/** K inputs at least out of N must be true. */
	KOFN("GATE_TYPE_KOFN", "@"),
	/** Between K and "at most" inputs must be true. */
	CARD("GATE_TYPE_CARD", "@"),
	/** If the first input is true then the second else the third. */
	ITE("GATE_TYPE_ITE", "?"),
	/** Negation of its single input. */
	NEG("GATE_TYPE_NEG", "-"),
	/** Copy of its single input (a gate that only carries a remark). */
	RMK("GATE_TYPE_RMK", "");

	private final String _descKey;
	private final String _operator;

	private GateType(final String descKey, final String operator)
	{
		_descKey = descKey;
		// KOFN and CARD share the operator "@", so the operator alone does not tell the two gates
		// apart.
		_operator = operator;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	/**
	 * @return the operator of this gate in the Aralia DAG language ("&", "|", "@" for the counting
	 *         gates, "-" for the negation, "?" for if-then-else, "" for the remark gate)
	 */
	public String getOperator()
	{
		return _operator;
	}

	/**
	 * A gate is non coherent when a failure of one of its inputs may repair the gate: negation,
	 * if-then-else and the "at most" bound of the cardinality gate.
	 *
	 * @return true for NEG, ITE and CARD
	 */
	public boolean isNonCoherent()
	{
		// KOFN is coherent, because it has only a lower bound. CARD is non coherent only because
		// of its "at most" bound.
		return this == NEG || this == ITE || this == CARD;
	}

	/**
	 * @return true for the gates that accept a single input (negation and remark)
	 */
	public boolean isSingleInput()
	{
		// ITE takes three inputs, so it is not a single-input gate even though it is non coherent.
		return this == NEG || this == RMK;
	}

	@Override
	public String toString()
	{
		// This shows the translated label. The form written in the files is name(), not
		// toString().
		return getDesc();
	}
}
