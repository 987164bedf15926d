package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Res.ResPetro;

/**
 * Cible d'un calcul : le nombre de défaillances (totales ou partielles) d'une sortie dues à un
 * composant, compteur exporté sous le nom <code>sortie_Failure_cpt_composant_total</code> ou
 * <code>..._partial</code>.
 */
public class CATargetContribCountFailure extends CATargetLogical {

	private static final String SEP = "_Failure_cpt_";
	private static final String TOTAL = "_total";
	private static final String PARTIAL = "_partial";

	/** Composant dont les défaillances sont comptées. */
	private final Logical _component;
	private final boolean _total;

	/**
	 * @param output sortie dont les défaillances sont comptées
	 * @param component composant responsable
	 * @param total défaillances totales (true) ou partielles
	 */
	public CATargetContribCountFailure(Logical output, Logical component, boolean total, String engineID) {
		super(output, engineID);
		_component = component;
		_total = total;
	}

	public static CATargetContribCountFailure createTarget(CaseAnalysis ca, String nameInGRIF) {
		boolean total;
		String base;
		// The "_total" suffix is tested before "_partial". A name with neither suffix is not a
		// counter.
		if (nameInGRIF.endsWith(TOTAL)) {
			total = true;
			base = nameInGRIF.substring(0, nameInGRIF.length() - TOTAL.length());
		} else if (nameInGRIF.endsWith(PARTIAL)) {
			total = false;
			base = nameInGRIF.substring(0, nameInGRIF.length() - PARTIAL.length());
		} else {
			return null;
		}
		// Les noms peuvent contenir le séparateur : chaque découpage est essayé.
		int idx = base.indexOf(SEP);
		// idx > 0 requires a non-empty output name. For "A_Failure_cpt_B_Failure_cpt_C", output
		// "A" with component "B_Failure_cpt_C" is tried first, then output "A_Failure_cpt_B" with
		// component "C". The first split where both names are found wins.
		while (idx > 0) {
			// The output is searched only among type 20, while the component is searched in 20 and
			// then 21.
			Logical output = ca.getLogical(20, base.substring(0, idx));
			Logical comp = CATargetComponentState.findComponent(ca, base.substring(idx + SEP.length()));
			if (output != null && comp != null) {
				return new CATargetContribCountFailure(output, comp, total, MocaEngineManager.quote(nameInGRIF));
			}
			// The search restarts one character further on, to find the next occurrence of the
			// separator.
			idx = base.indexOf(SEP, idx + 1);
		}
		return null;
	}

	/** @return la sortie */
	public Logical getOutput() {
		return _logical;
	}

	/** @return le composant responsable des défaillances */
	public Logical getComponent() {
		return _component;
	}

	public boolean isTotal() {
		return _total;
	}

	public static String getTargetEngineId(Logical output, Logical component, boolean total) {
		// For example, output "S1", component "P2" and total gives "S1_Failure_cpt_P2_total".
		return output.getExport() + SEP + component.getExport() + (total ? TOTAL : PARTIAL);
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_logical, _component, _total);
	}

	@Override
	public boolean isConnected() {
		// The target is also disconnected once the component is no longer in its document.
		return super.isConnected() && _component.getDoc() != null
				&& _component.getDoc().getLogicalManager().containsData(_component);
	}

	@Override
	public CATarget clone() {
		return new CATargetContribCountFailure(_logical, _component, _total, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " - " + _component.getExport() + " ( "
				+ ResPetro.getString(_total ? "DLG_RESULT_FAILURE_TOTAL" : "DLG_RESULT_FAILURE_PARTIAL") + " )";
	}
}
