package Petro.Util;

import Cvt.Logical.FormatLogicals.FormatLogicals;

/**
 * Valeur d'une propriété générique d'un bloc (bloc générique, ressource générique ou composant Flex) :
 * l'expression donnée à la variable du modèle Petri, et le fait que cette variable soit "switchable",
 * c'est-à-dire détachée du modèle pour être remplacée par une ressource du document.
 */
public class GenericPropDefine {

	private final FormatLogicals _define;
	private final boolean _switchable;

	public GenericPropDefine(FormatLogicals define, boolean switchable) {
		// define may be null when the property is unset. toString then shows only the switchable
		// mark.
		_define = define;
		_switchable = switchable;
	}

	/** @return l'expression donnée à la propriété (peut être null si la propriété n'est pas renseignée). */
	public FormatLogicals getDefine() {
		return _define;
	}

	/** @return true si la variable du modèle est remplacée par une ressource du document. */
	public boolean getSwitchable() {
		return _switchable;
	}

	@Override
	public String toString() {
		// An unset, switchable property shows " (switchable)".
		return (_define == null ? "" : _define.toString()) + (_switchable ? " (switchable)" : "");
	}
}
