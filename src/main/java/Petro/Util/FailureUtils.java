package Petro.Util;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OComponentWithPM;

import java.util.ArrayList;
import java.util.List;

/**
 * Outils sur les défaillances des équipements (rotating machines).
 */
public final class FailureUtils {

	/** Indice de l'équipe dans le tableau de {@link #getRessources}. */
	public static final int IDX_TEAM = 0;
	/** Indice des pièces de rechange dans le tableau de {@link #getRessources}. */
	public static final int IDX_SPARE = 1;

	private FailureUtils() {
	}

	/**
	 * Nom de la propriété de l'équipement qui porte la ressource (équipe ou pièces de rechange)
	 * de la défaillance.
	 *
	 * @param resource "team" ou "spare"
	 * @return le nom de la propriété, null si la défaillance n'a pas cette ressource
	 */
	public static String getRessourceProperty(FailureStatCode failure, String resource) {
		// failure must not be null: its type is read first.
		switch (failure.getType()) {
		case A:
			return OLogRotatingMachine.getComplexProperty(OLogRotatingMachine.PROP_ADDITIONAL_FAILURES, failure.getIdx(), resource);
		case C:
			if (failure.getIdx() >= 0) {
				// An indexed critical failure uses the resources of its own entry in the critical
				// list.
				return OLogRotatingMachine.getComplexProperty(OLogRotatingMachine.PROP_CRITICAL_FAILURES, failure.getIdx(), resource);
			}
			// A single critical failure uses the machine-level team and spare properties, as DD
			// and DU do.
			return "team".equals(resource) ? OLogRotatingMachine.PROP_TEAM : OLogRotatingMachine.PROP_SPARE;
		case DD:
		case DU:
			return "team".equals(resource) ? OLogRotatingMachine.PROP_TEAM : OLogRotatingMachine.PROP_SPARE;
		case PM:
			// Preventive maintenance has a team but no spare part. The spare slot of getRessources
			// is then null.
			return "team".equals(resource) ? OComponentWithPM.PROP_PM_TEAM : null;
		default:
			// Every enum value has a case, so this branch only covers values added to FailureType
			// later.
			return null;
		}
	}

	/**
	 * Ressources de la défaillance d'un équipement.
	 *
	 * @return un tableau de deux éléments : l'équipe de réparation ({@link #IDX_TEAM}) et les
	 *         pièces de rechange ({@link #IDX_SPARE}), null quand elles ne sont pas définies
	 */
	public static Logical[] getRessources(OLogRotatingMachine log, FailureStatCode failure) {
		Logical[] res = new Logical[2];
		res[IDX_TEAM] = getFirstLogical(log, getRessourceProperty(failure, "team"));
		res[IDX_SPARE] = getFirstLogical(log, getRessourceProperty(failure, "spare"));
		return res;
	}

	private static Logical getFirstLogical(Logical log, String prop) {
		if (prop == null) {
			return null;
		}
		// Only a FormatLogicals value is used. Anything else, or an unset property, leaves the
		// slot null.
		Object val = log.getProperty(prop);
		if (!(val instanceof FormatLogicals)) {
			return null;
		}
		// Only the first logical of the expression is kept.
		return ((FormatLogicals) val).getFirstLogical();
	}

	/**
	 * Défaillances d'un équipement, dans l'ordre : critiques, dégradée, cachée, additionnelles,
	 * maintenance préventive.
	 *
	 * @param type type des défaillances retenues (null : toutes)
	 */
	public static List<FailureStatCode> getFailures(OLogRotatingMachine log, FailureStatCode.FailureType type) {
		List<FailureStatCode> failures = new ArrayList<>();
		if (type == null || type == FailureStatCode.FailureType.C) {
			// A null critical list is treated as empty.
			int n = log.getCriticalFailures() == null ? 0 : log.getCriticalFailures().size();
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					// The index is the position in the critical list. It is also the index
					// getRessourceProperty passes to getComplexProperty.
					failures.add(new FailureStatCode(FailureStatCode.FailureType.C, i, log.getCriticalFailures().get(i).getName()));
				}
			} else if (type == null && log.isBoolProperty(OLogRotatingMachine.PROP_WITH_CF)) {
				failures.add(new FailureStatCode(FailureStatCode.FailureType.C, -1, ""));
			}
		}
		if (type == null && log.isBoolProperty(OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE)) {
			failures.add(new FailureStatCode(FailureStatCode.FailureType.DD, -1, ""));
		}
		if (type == null && log.isBoolProperty(OLogRotatingMachine.PROP_WITH_HIDDEN_FAILURE)) {
			failures.add(new FailureStatCode(FailureStatCode.FailureType.DU, -1, ""));
		}
		if ((type == null || type == FailureStatCode.FailureType.A)
				&& log.isBoolProperty(OLogRotatingMachine.PROP_WITH_ADDITIONAL_FAILURES) && log.getAdditionalFailures() != null) {
			for (int i = 0; i < log.getAdditionalFailures().size(); i++) {
				failures.add(new FailureStatCode(FailureStatCode.FailureType.A, i, log.getAdditionalFailures().get(i).getName()));
			}
		}
		// The PM flag is read from the preventive maintenance properties, not from the machine
		// ones.
		if ((type == null || type == FailureStatCode.FailureType.PM) && log.isBoolProperty(OComponentWithPM.PROP_WITH_PM)) {
			failures.add(new FailureStatCode(FailureStatCode.FailureType.PM, -1, ""));
		}
		return failures;
	}
}
