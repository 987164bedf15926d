package Cvt.Script;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import java.util.SortedSet;
import java.util.function.Function;

/**
 * Mode d'une liste de données dans un script ({@code $data.<type>.list.<mode>(<modèle>)}) : le
 * mode choisit les données listées. Le mode par défaut liste toutes les données du type; les
 * autres modes ont un filtre qui, dans le contexte du script, donne les données à lister.
 */
public class ScriptMode {

	/** Clé du mode dans les scripts */
	private final String _scriptKey;
	/** Clé du libellé */
	private final String _ressKey;
	/** Clé de l'infobulle */
	private final String _tooltipKey;
	/** Filtre des données (null : toutes les données du type) */
	private final Function<ScriptContext, SortedSet<Logical>> _filter;

	/**
	 * @param scriptKey la clé du mode dans les scripts
	 * @param ressKey la clé de son libellé
	 * @param tooltipKey la clé de son infobulle
	 * @param filter le filtre des données, null pour toutes les données du type
	 */
	public ScriptMode(String scriptKey, String ressKey, String tooltipKey, Function<ScriptContext, SortedSet<Logical>> filter) {
		_scriptKey = scriptKey;
		_ressKey = ressKey;
		_tooltipKey = tooltipKey;
		_filter = filter;
	}

	public String getScriptKey() {
		return _scriptKey;
	}

	/** @return le libellé du mode */
	public String getRess() {
		// Without a resource key, the script key itself serves as the label.
		return _ressKey == null ? _scriptKey : ResCvt.getString(_ressKey);
	}

	/** @return l'infobulle du mode */
	public String getTooltip() {
		// With no tooltip key there is no tooltip, rather than an empty text.
		return _tooltipKey == null ? null : ResCvt.getString(_tooltipKey);
	}

	/** @return le filtre des données, null pour toutes les données du type */
	public Function<ScriptContext, SortedSet<Logical>> getFilter() {
		return _filter;
	}

	@Override
	public String toString() {
		return getRess();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses only the script key, so two modes with the same key but different labels
		// or filters are equal. The key must not be null, or equals and hashCode throw.
		return obj instanceof ScriptMode && ((ScriptMode) obj)._scriptKey.equals(_scriptKey);
	}

	@Override
	public int hashCode() {
		return _scriptKey.hashCode();
	}
}
