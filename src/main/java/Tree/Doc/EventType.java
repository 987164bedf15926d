package Tree.Doc;

import Tree.Res.ResTree;

import Util.EnumWithDesc;

/**
 * Types of the events of a fault tree. The name of each constant is the form written in the
 * files, the description the translated label shown to the user.
 * <ul>
 * <li>ELEM: elementary event, drawn as a circle;</li>
 * <li>BASE: undeveloped (base) event, drawn as a diamond;</li>
 * <li>ACTIVATED: house event (activated or not), drawn as a house.</li>
 * </ul>
 */
public enum EventType implements EnumWithDesc {
	ELEM(ResTree.EVENT_TYPE_ELEM),
	BASE(ResTree.EVENT_TYPE_BASE),
	ACTIVATED(ResTree.EVENT_TYPE_ACTIVATED);

	private final String _descKey;

	private EventType(final String descKey) {
		_descKey = descKey;
	}

	@Override
	public String getDesc() {
		// Looked up at each call, so the label is never stored in the constant; toString below
		// returns it, so the constant name is what identifies the type in the files.
		return ResTree.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}

	@Override
	public String toString() {
		return getDesc();
	}
}
