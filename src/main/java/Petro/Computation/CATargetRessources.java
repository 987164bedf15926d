/*
 * Turns names ending in _Used, _Available, _Stock, _Waiting or _Count into a target that pairs a
 * document element with one tracked quantity. It also rebuilds that name from the element's export
 * name and the enum constant name. Each constant carries a resource key, and the localized text
 * for that key serves as both its description and its toString.
 */
package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

/**
 * Cible d'un calcul sur une ressource (équipe de réparation, pièces de rechange, timer, bloc
 * statistique) : l'utilisation, la disponibilité, le stock, l'attente ou le nombre de périodes,
 * variables exportées sous le nom <code>ressource_Used</code>, <code>ressource_Available</code>,
 * <code>ressource_Stock</code>, <code>ressource_Waiting</code> ou <code>ressource_Count</code>.
 */
public class CATargetRessources extends CATargetLogical {

	/** Grandeur suivie sur la ressource. */
	public enum RessourceValue implements EnumWithDesc {
		/**
		 * The constant names are the exported suffixes, because createTarget and getTargetEngineId
		 * use name(); renaming a constant changes which names are recognized and produced.
		 */
		Used("DLG_RESULT_RESSOURCE_USED"),
		Available("DLG_RESULT_RESSOURCE_AVAILABLE"),
		Stock("DLG_RESULT_RESSOURCE_STOCK"),
		Waiting("DLG_RESULT_RESSOURCE_WAITING"),
		Count("DLG_RESULT_RESSOURCE_COUNT");

		private final String _key;

		private RessourceValue(String key) {
			_key = key;
		}

		@Override
		public String getDesc() {
			return ResPetro.getString(_key);
		}

		@Override
		public EnumWithDesc[] getValues() {
			// Returns every constant, so generic code can list the choices from any one value.
			return values();
		}

		@Override
		public String toString() {
			return getDesc();
		}
	}

	private final RessourceValue _value;

	public CATargetRessources(Logical ressource, RessourceValue value, String engineID) {
		super(ressource, engineID);
		_value = value;
	}

	public static CATargetRessources createTarget(CaseAnalysis ca, String nameInGRIF) {
		// Suffixes are tried in declaration order. When a prefix names no component, the loop
		// moves on to the next suffix; the first match wins, and the method returns null if none
		// matches.
		for (RessourceValue value : RessourceValue.values()) {
			String suffix = "_" + value.name();
			// The length check requires a non-empty prefix, so a bare "_Used" is skipped.
			if (nameInGRIF.endsWith(suffix) && nameInGRIF.length() > suffix.length()) {
				Logical res = CATargetComponentState.findComponent(ca, nameInGRIF.substring(0, nameInGRIF.length() - suffix.length()));
				if (res != null) {
					return new CATargetRessources(res, value, MocaEngineManager.quote(nameInGRIF));
				}
			}
		}
		return null;
	}

	public RessourceValue getValue() {
		return _value;
	}

	public static String getTargetEngineId(Logical ressource, RessourceValue value) {
		return ressource.getExport() + "_" + value.name();
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_logical, _value);
	}

	@Override
	public CATarget clone() {
		return new CATargetRessources(_logical, _value, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + _value.getDesc() + " )";
	}
}
