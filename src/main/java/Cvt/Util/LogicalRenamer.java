package Cvt.Util;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Txt.StringUtils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Choix du nom d'un Logical copié ou dupliqué : automatique (le numéro final du nom est augmenté
 * jusqu'à un nom libre) ou par expression régulière (recherche et remplacement dans le nom).
 */
public class LogicalRenamer {

	/** Sortes de renommage */
	public enum RenamerType {
		/** Nom libre dérivé du nom */
		AUTO,
		/** Recherche et remplacement par expression régulière */
		REGEXPR
	}

	/** Renommage automatique */
	public static final LogicalRenamer AUTO_RENAME = new LogicalRenamer(RenamerType.AUTO);
	/** Le nom est gardé (comparé par identité) */
	public static final LogicalRenamer NO_RENAME = new LogicalRenamer(RenamerType.AUTO);

	/** Un nom terminé par un numéro : le préfixe et le numéro */
	private static final Pattern NAME_AND_NUMBER = Pattern.compile("^(.*[^0-9])([0-9]+)$");

	protected final RenamerType _type;
	/** Expression recherchée (renommage par expression régulière) */
	protected final Pattern _pattern;
	/** Remplacement (renommage par expression régulière) */
	protected final String _replaceRegExp;

	public LogicalRenamer(RenamerType type) {
		this(type, null, null);
	}

	/**
	 * @param type la sorte de renommage
	 * @param findRegExp l'expression recherchée dans le nom (renommage par expression régulière)
	 * @param replaceRegExp le remplacement (les groupes s'écrivent $1, $2 ...)
	 */
	public LogicalRenamer(RenamerType type, String findRegExp, String replaceRegExp) {
		_type = type;
		_pattern = findRegExp == null ? null : Pattern.compile(findRegExp);
		// A null replacement becomes "", so every match is deleted from the name.
		_replaceRegExp = replaceRegExp == null ? "" : replaceRegExp;
	}

	public RenamerType getType() {
		return _type;
	}

	/**
	 * @param mng le gestionnaire dans lequel le nom doit être libre (renommage automatique)
	 * @param log le Logical à renommer
	 * @param forbiddenNames des noms à éviter en plus de ceux du gestionnaire (null : aucun)
	 * @return le nouveau nom
	 */
	public String getNewName(DataManager mng, Logical log, Collection<String> forbiddenNames) {
		// String.valueOf gives the text "null" for a missing name instead of throwing.
		String name = String.valueOf(log.getProperty(Logical.PROP_NAME));
		// NO_RENAME is built exactly like AUTO_RENAME, so only this identity test keeps the name;
		// a renamer made with type AUTO is never NO_RENAME.
		if (this == NO_RENAME)
			return name;
		// A REGEXPR renamer built without an expression falls through to automatic renaming.
		if (_type == RenamerType.REGEXPR && _pattern != null)
			return _pattern.matcher(name).replaceAll(_replaceRegExp);
		final int type = log.getDataType();
		// A candidate is free when it differs from the current name, no Logical of the same data
		// type has it in the manager (if one is given) and it is not among forbiddenNames.
		return StringUtils.getNewName(name,
				candidate -> !candidate.equals(name) && (mng == null || mng.findByNamespace(type, candidate) == null)
						&& (forbiddenNames == null || !forbiddenNames.contains(candidate)),
				NAME_AND_NUMBER, "_");
	}
}
