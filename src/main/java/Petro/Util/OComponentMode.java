package Petro.Util;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

/**
 * Mode d'un composant dans les tables : sur les pages de process ou sur les pages d'utilités.
 */
public enum OComponentMode implements EnumWithDesc {
	PROCESS("DLG_COMPONENT_MODE_PROCESS"),
	UTILITY("DLG_COMPONENT_MODE_UTILITY");

	private final String _key;

	private OComponentMode(String key) {
		_key = key;
	}

	@Override
	public String getDesc() {
		// The description is read from resources on each call, so it follows the current language.
		// name() stays the stable identifier.
		return ResPetro.getString(_key);
	}

	@Override
	public EnumWithDesc[] getValues() {
		return values();
	}

	@Override
	public String toString() {
		// toString returns the description so that lists and combos show it.
		return getDesc();
	}
}
