package Petro.Export.Strategy;

import Petro.Export.OComponentExportPetri12;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the strategies of export: for the exporter of a kind of component (its class) and a
 * way of exporting (process, utility, stocks, mono flow, Flex...), the exporter creating the
 * variables of the flows. The applications register their strategies when they start (see
 * OAppl.defineExporter); a later registration replaces the previous one.
 */
public final class StrategyFactory {

	/**
	 * Created eagerly with the class, so getInstance needs no locking.
	 */
	private static final StrategyFactory __instance = new StrategyFactory();

	private final Map<Class<?>, Map<OComponentExportPetri12.ExportMode, OComponentExportPetri12>> _strategies = new HashMap<>();

	private StrategyFactory() {
	}

	public static StrategyFactory getInstance() {
		return __instance;
	}

	/**
	 * Registers the strategy of the exporters of the class for the way of exporting.
	 */
	public synchronized void register(final Class<?> exporterClass, final OComponentExportPetri12.ExportMode mode, final OComponentExportPetri12 strategy) {
		// Each exporter class gets one EnumMap of modes. Registering the same class and mode again
		// replaces the earlier strategy.
		_strategies.computeIfAbsent(exporterClass, c -> new EnumMap<>(OComponentExportPetri12.ExportMode.class)).put(mode, strategy);
	}

	/**
	 * The strategy registered for the exporter (for its class, else for the nearest of its
	 * superclasses) and the way of exporting; null if none.
	 */
	public synchronized OComponentExportPetri12 getExporter(final OComponentExportPetri12 componentExporter, final OComponentExportPetri12.ExportMode mode) {
		if (componentExporter == null || mode == null)
			return null;
		// The walk starts at the exact class and stops before Object. The first match wins, so a
		// registration on a subclass hides one on its superclass for the same mode.
		for (Class<?> c = componentExporter.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			final Map<OComponentExportPetri12.ExportMode, OComponentExportPetri12> byMode = _strategies.get(c);
			// containsKey rather than a null check: a mode registered with a null strategy is
			// found here, returns null and hides any superclass registration.
			if (byMode != null && byMode.containsKey(mode))
				return byMode.get(mode);
		}
		return null;
	}

	/** True when a strategy is registered for the exporter and the way of exporting. */
	public boolean hasExporter(final OComponentExportPetri12 componentExporter, final OComponentExportPetri12.ExportMode mode) {
		// Relies on getExporter for locking.
		return getExporter(componentExporter, mode) != null;
	}
}
