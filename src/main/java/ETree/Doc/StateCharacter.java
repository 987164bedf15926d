package ETree.Doc;

import ETree.Res.ResETree;

import Util.EnumWithDesc;

/**
 * Character of the end state of a sequence of an event tree (or of a state of a risk model): the
 * dangerous states are the ones that the risk analysis must keep under their objective.
 */
public enum StateCharacter implements EnumWithDesc {
	UNDEFINED(ResETree.GLOBAL_STATE_UNDEFINED),
	SAFE(ResETree.GLOBAL_STATE_SAFE),
	DANGEROUS(ResETree.GLOBAL_STATE_DANGEROUS);

	private final String _descKey;

	private StateCharacter(final String descKey) {
		_descKey = descKey;
	}

	@Override
	public String getDesc() {
		// The text is looked up on each call from the resources, not stored when the constant is
		// built.
		return ResETree.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}

	/**
	 * Returns the resource text, so lists and combo boxes show the description rather than the
	 * constant name.
	 */
	@Override
	public String toString() {
		return getDesc();
	}
}
