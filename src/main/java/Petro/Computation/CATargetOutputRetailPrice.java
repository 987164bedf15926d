package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Doc.OLogBloc;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

/**
 * Cible d'un calcul : le prix de vente d'un flux produit par une sortie, variable exportée sous le nom <code>sortie_flux_RetailPrice</code> ; sa valeur sert au calcul des revenus dans les résultats de coûts.
 */
public class CATargetOutputRetailPrice extends CATargetOutput {

	/** Suffixe du nom de la variable exportée ("sortie_flux_RetailPrice"). */
	public static final String SUFFIX = "_RetailPrice";

	public CATargetOutputRetailPrice(Logical output, OLogFlow flow, String engineID) {
		super(output, flow, engineID);
	}

	/** @return la cible si le nom est "sortie_flux_RetailPrice" pour une sortie et un flux du document, null sinon */
	public static CATargetOutputRetailPrice createTarget(CaseAnalysis ca, String nameInGRIF) {
		// The array is read as output, then flow. Its second element is cast to OLogFlow, so any
		// other type there throws ClassCastException.
		Logical[] logs = CATargetOutput.createTargetWithSuffix(ca, nameInGRIF, SUFFIX);
		if (logs == null) {
			return null;
		}
		return new CATargetOutputRetailPrice(logs[0], (OLogFlow) logs[1], MocaEngineManager.quote(nameInGRIF));
	}

	@Override
	public void updateEngineID() {
		// _logical is cast to OLogBloc here, so this target must be built on a bloc. The ID is the
		// shared output and flow ID plus "_RetailPrice".
		_engineID = CATargetOutput.getTargetEngineId((OLogBloc) _logical, _flow) + SUFFIX;
	}

	@Override
	public CATarget clone() {
		return new CATargetOutputRetailPrice(_logical, _flow, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return super.getUserFriendlyExport() + " " + ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE");
	}
}
