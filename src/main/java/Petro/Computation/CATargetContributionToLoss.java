package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Document;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Doc.OComponentWithAttributs;
import Petro.Res.ResPetro;

import Util.EnumWithDesc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cible d'un calcul de contribution aux pertes de production. Une contribution (donnée de type 93,
 * connectée par son rang à partir de 1) mesure les pertes d'une sortie pour un flux ; chaque
 * contributeur (composant) y a une part, éventuellement détaillée par type de cause.
 * <p>
 * Noms des variables exportées :
 * <ul>
 * <li><code>Contrib&lt;rang&gt;_TOTAL</code> : pertes totales de la contribution ;</li>
 * <li><code>Contrib&lt;rang&gt;_&lt;composant&gt;</code> : part du composant ;</li>
 * <li><code>Contrib&lt;rang&gt;_&lt;composant&gt;_&lt;TYPE&gt;</code> : part du composant pour un type
 * de cause ({@link ContributionType}).</li>
 * </ul>
 */
public class CATargetContributionToLoss extends CATargetLogical {

	/** Préfixe des noms des variables de contribution. */
	public static final String PREFIX = "Contrib";
	/** Suffixe du total d'une contribution. */
	public static final String TOTAL = "TOTAL";

	/** Type de cause d'une perte : l'état du composant qui l'a provoquée. */
	public enum ContributionType implements EnumWithDesc {
		/** Défaillances (critique, dégradée, cachée) et réparations. */
		FAILURE("DLG_CONTRIB_TYPE_FAILURE"),
		/** Maintenances préventives. */
		PM("DLG_CONTRIB_TYPE_PM"),
		/** Opérations simultanées (SIMOPS). */
		SIMOPS("DLG_CONTRIB_TYPE_SIMOPS"),
		/** Redémarrages, attentes et autres états. */
		OTHER("DLG_CONTRIB_TYPE_OTHER");

		private final String _key;

		private ContributionType(String key) {
			_key = key;
		}

		/** @return le type de cause d'un état de composant */
		public static ContributionType fromState(OComponentWithAttributs.ComponentState state) {
			// Every state not listed here, including any state added later, counts as OTHER.
			switch (state) {
			case CriticalFailure:
			case DegradedFailure:
			case HiddenFailure:
			case Reperation:
				return FAILURE;
			case PreventiveMaintenance:
				return PM;
			case Simops:
				return SIMOPS;
			default:
				return OTHER;
			}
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

	private static final Pattern PATTERN = Pattern.compile("^" + PREFIX + "(\\d+)_(.+)$");

	private final int _rank;
	/** Contributeur (null pour le total de la contribution). */
	private final Logical _contributor;
	/** Type de cause (null pour toutes les causes). */
	private final ContributionType _type;

	/**
	 * @param contrib la contribution (donnée de type 93)
	 * @param rank son rang (à partir de 1)
	 * @param contributor le contributeur, null pour le total
	 * @param type le type de cause, null pour toutes les causes
	 */
	public CATargetContributionToLoss(Logical contrib, int rank, Logical contributor, ContributionType type, String engineID) {
		super(contrib, engineID);
		_rank = rank;
		_contributor = contributor;
		_type = type;
	}

	public static CATargetContributionToLoss createTarget(CaseAnalysis ca, String nameInGRIF) {
		Matcher m = PATTERN.matcher(nameInGRIF);
		if (!m.matches()) {
			return null;
		}
		int rank = Integer.parseInt(m.group(1));
		// The contribution is found by its rank, not by a name.
		Logical contrib = ca.getLogical(-93, String.valueOf(rank));
		if (contrib == null) {
			return null;
		}
		String rest = m.group(2);
		String quoted = MocaEngineManager.quote(nameInGRIF);
		// "TOTAL" is tested first, so "Contrib<rank>_TOTAL" is always the total, even if a
		// component is named TOTAL.
		if (TOTAL.equals(rest)) {
			return new CATargetContributionToLoss(contrib, rank, null, null, quoted);
		}
		// part du composant pour un type de cause
		for (ContributionType type : ContributionType.values()) {
			String suffix = "_" + type.name();
			if (rest.endsWith(suffix) && rest.length() > suffix.length()) {
				Logical comp = CATargetComponentState.findComponent(ca, rest.substring(0, rest.length() - suffix.length()));
				// If no component matches, the other types and then the whole rest are tried.
				if (comp != null) {
					return new CATargetContributionToLoss(contrib, rank, comp, type, quoted);
				}
			}
		}
		// part du composant
		Logical comp = CATargetComponentState.findComponent(ca, rest);
		if (comp != null) {
			return new CATargetContributionToLoss(contrib, rank, comp, null, quoted);
		}
		return null;
	}

	/** @return la contribution */
	public Logical getContrib() {
		return _logical;
	}

	public int getRank() {
		return _rank;
	}

	/** @return le contributeur, null pour le total de la contribution */
	public Logical getContributor() {
		return _contributor;
	}

	/** @return le type de cause, null pour toutes les causes */
	public ContributionType getContributionType() {
		return _type;
	}

	/** @return true pour le total de la contribution */
	public boolean isTotal() {
		// For the total, the type is ignored, including when the engine identifier is built.
		return _contributor == null;
	}

	public static String getTargetEngineId(int rank, Logical contributor, ContributionType type) {
		// For example, rank 2, contributor "P1" and PM give "Contrib2_P1_PM", and rank 2 with no
		// contributor gives "Contrib2_TOTAL".
		StringBuilder sb = new StringBuilder(PREFIX).append(rank).append("_");
		if (contributor == null) {
			sb.append(TOTAL);
		} else {
			sb.append(contributor.getExport());
			if (type != null) {
				sb.append("_").append(type.name());
			}
		}
		return sb.toString();
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_rank, _contributor, _type);
	}

	@Override
	public boolean isConnected() {
		if (!super.isConnected()) {
			return false;
		}
		// The total depends only on the contribution.
		if (_contributor == null) {
			return true;
		}
		Document doc = _contributor.getDoc();
		// A contributor that no longer has a document counts as disconnected.
		if (doc == null) {
			return false;
		}
		return doc.getLogicalManager().containsData(_contributor);
	}

	@Override
	public CATarget clone() {
		return new CATargetContributionToLoss(_logical, _rank, _contributor, _type, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		StringBuilder sb = new StringBuilder(getTargetName());
		sb.append(" - ");
		sb.append(_contributor == null ? ResPetro.getString("DLG_CONTRIB_TO_LOSS_TOTAL") : _contributor.getExport());
		if (_type != null) {
			sb.append(" ( ").append(_type.getDesc()).append(" )");
		}
		return sb.toString();
	}
}
