package Petro.Util;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Code d'une défaillance d'un équipement, utilisé pour ses statistiques et dans les tables de
 * défaillances : un type, un indice dans la liste de ce type (-1 pour une défaillance unique), et
 * une description (le nom de la défaillance).
 * <p>
 * Le code textuel (statistiques exportées) est le type suivi de l'indice à partir de 1, par
 * exemple "C", "A2" ou "PM".
 */
public class FailureStatCode implements Cloneable, Comparable<FailureStatCode> {

	/** Types de défaillance. */
	public enum FailureType implements EnumWithDesc {
		/** Défaillance additionnelle. */
		A("DLG_FAILURE_TYPE_ADDITIONAL"),
		/** Défaillance critique. */
		C("DLG_FAILURE_TYPE_CRITICAL"),
		/** Défaillance dégradée (détectée). */
		DD("DLG_FAILURE_TYPE_DEGRADED"),
		/** Défaillance cachée (non détectée). */
		DU("DLG_FAILURE_TYPE_HIDDEN"),
		/** Maintenance préventive. */
		PM("DLG_FAILURE_TYPE_PM");

		private final String _key;

		private FailureType(String key) {
			_key = key;
		}

		@Override
		public String getDesc() {
			return ResPetro.getString(_key);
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

	/**
	 * The whole text must match, so a code with a description or spaces is refused. The digits are
	 * optional: "PM" has none.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("^(A|C|DD|DU|PM)(\\d*)$");

	private final FailureType _type;
	private final int _idx;
	private String _desc;

	/**
	 * @param type type de défaillance
	 * @param idx indice dans la liste des défaillances de ce type, -1 pour une défaillance unique
	 * @param desc description affichée
	 */
	public FailureStatCode(FailureType type, int idx, String desc) {
		_type = type;
		_idx = idx;
		// A null description is stored as "", so toString and callers never see null.
		_desc = desc == null ? "" : desc;
	}

	public FailureType getType() {
		return _type;
	}

	/** @return l'indice dans la liste des défaillances du type, -1 pour une défaillance unique */
	public int getIdx() {
		return _idx;
	}

	public String getDesc() {
		return _desc;
	}

	public void setDesc(String desc) {
		_desc = desc == null ? "" : desc;
	}

	/** @return le code textuel, par exemple "C", "A2" */
	public String getCode() {
		// Index 1 gives "A2". Index -1 gives only the type, "C".
		return _idx < 0 ? _type.name() : _type.name() + (_idx + 1);
	}

	/**
	 * @return le code lu dans le texte (sans description), null si le texte n'est pas un code
	 */
	public static FailureStatCode parse(String code) {
		if (code == null) {
			return null;
		}
		Matcher m = CODE_PATTERN.matcher(code);
		if (!m.matches()) {
			return null;
		}
		FailureType type = FailureType.valueOf(m.group(1));
		// "A2" gives index 1 and "C" gives -1. A run of digits beyond int range makes parseInt
		// throw.
		int idx = m.group(2).isEmpty() ? -1 : Integer.parseInt(m.group(2)) - 1;
		return new FailureStatCode(type, idx, "");
	}

	@Override
	public FailureStatCode clone() {
		// A new object is built because all fields are final or immutable. The description is
		// copied with it.
		return new FailureStatCode(_type, _idx, _desc);
	}

	/** Deux codes sont égaux s'ils désignent la même défaillance (type et indice). */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FailureStatCode)) {
			return false;
		}
		FailureStatCode o = (FailureStatCode) obj;
		// The description is left out, so a parsed code (empty description) equals the same code
		// read from a machine.
		return o._type == _type && o._idx == _idx;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_type, _idx);
	}

	@Override
	public int compareTo(FailureStatCode o) {
		int ret = _type.compareTo(o._type);
		// Order follows enum declaration (A, C, DD, DU, PM), then index. The single failure (-1)
		// comes before indexed ones.
		return ret != 0 ? ret : Integer.compare(_idx, o._idx);
	}

	/** Affichage : la description, ou le type si elle est vide. */
	@Override
	public String toString() {
		// With an empty description, type C with index 1 shows "<critical desc> 2".
		return _desc.isEmpty() ? _type.getDesc() + (_idx < 0 ? "" : " " + (_idx + 1)) : _desc;
	}
}
