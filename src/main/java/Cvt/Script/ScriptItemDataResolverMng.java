package Cvt.Script;

import Cvt.Logical.Logical;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Classe permettant d'instancier des resolveurs en donneant la classe support.
 * <br>
 * Rq :Si une méthode-resolve est censé combiner deux fonctions il peut etre simple d'utilser une data interne.
 *
 */
public class ScriptItemDataResolverMng {

	public static final String SCRIPT_KOON = "koon";

	private final static ScriptItemDataResolverMng __instance = new ScriptItemDataResolverMng();

	public static ScriptItemDataResolverMng getInstance() {
		return __instance;
	}

	private Map<Class, List<ScriptItemDataResolver>> _resolverMap = new HashMap<Class, List<ScriptItemDataResolver>>();
	private Map<String, ScriptItemDataResolver> _resolverAccessMap = new HashMap<String, ScriptItemDataResolver>();

	private ScriptItemDataResolverMng() {
	}

	public void addResolveur(Class dataClass, ScriptItemDataResolver resolver) {
		// The per-class list can hold the same resolver more than once if it is added again.
		_resolverMap.computeIfAbsent(dataClass, clazz -> new ArrayList<ScriptItemDataResolver>()).add(resolver);

		String code = resolver.getScriptCode();
		var existing = _resolverAccessMap.get(code);
		// Each code maps to exactly one resolver across all classes; adding the same resolver
		// again is allowed, but a different one under the same code throws.
		if (existing != null && !existing.equals(resolver)) {
			throw new InvalidParameterException("Deux resolveurs utilise le même code :" + code);
		}
		_resolverAccessMap.put(code, resolver);

	}

	/**
	 * Renvoie les resolveurs qui s'appliquent aux données (i.e. si une des classes correspondent)
	 *
	 * @param obj L'objet pour le quelle nous rechercher des scripts appliquables.
	 * @return Un ensemble de scripts.
	 */
	public Collection<ScriptItemDataResolver> getApplicableResolvers(Object obj) {
		List<ScriptItemDataResolver> applicableResolvers = new ArrayList<>();

		for (Map.Entry<Class, List<ScriptItemDataResolver>> entry : _resolverMap.entrySet()) {
			// isAssignableFrom also matches resolvers registered for superclasses or interfaces of
			// the object; a null object gets no resolvers.
			if (obj != null && entry.getKey().isAssignableFrom((obj.getClass()))) {
				applicableResolvers.addAll(entry.getValue());
			}
		}

		return applicableResolvers;
	}

	/**
	 * liste des scripts adressant l'object référé.
	 *
	 * @param obj l'objet visé
	 * @return une liste triée des codes de scripts adapté.
	 */
	public SortedSet<String> getApplicableScriptCode(Object obj) {
		SortedSet<String> codes = new TreeSet<>();
		var resolvers = getApplicableResolvers(obj);
		for (ScriptItemDataResolver scriptItemDataResolver : resolvers) {
			codes.add(scriptItemDataResolver.getScriptCode());
		}

		return codes;
	}

	public Object resolveScript(Object data, String code) {
		// Lookup is by code only, with no check that the resolver's class fits the data. An
		// unknown code returns null, which callers turn into "error".
		var resolver = _resolverAccessMap.get(code);
		if (resolver != null) {
			return resolver.resolveScript(data);
		}

		return null;
	}

	public Collection<ScriptItemDataResolver> getResolverAccessValues() {
		return _resolverAccessMap.values();
	}

	public static void main(String[] args) {
		new ScriptItemDataResolverMng().addResolveur(Logical.class, new ScriptItemLogProp("", ""));
	}

}
