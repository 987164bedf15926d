package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Doc.OLogBloc;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

/**
 * Cible d'un calcul : la production de référence (profil de référence) d'un flux d'une sortie, variable exportée sous le nom <code>sortie_flux_Ref</code>.
 */
public class CATargetOutputRef extends CATargetOutput {

	/** Suffixe du nom de la variable exportée ("sortie_flux_Ref"). */
	public static final String SUFFIX = "_Ref";

	public CATargetOutputRef(Logical output, OLogFlow flow, String engineID) {
		super(output, flow, engineID);
	}

	/** @return la cible si le nom est "sortie_flux_Ref" pour une sortie et un flux du document, null sinon */
	public static CATargetOutputRef createTarget(CaseAnalysis ca, String nameInGRIF) {
		// The array is read as output, then flow. Its second element is cast to OLogFlow, so any
		// other type there throws ClassCastException.
		Logical[] logs = CATargetOutput.createTargetWithSuffix(ca, nameInGRIF, SUFFIX);
		if (logs == null) {
			return null;
		}
		return new CATargetOutputRef(logs[0], (OLogFlow) logs[1], MocaEngineManager.quote(nameInGRIF));
	}

	@Override
	public void updateEngineID() {
		// _logical is cast to OLogBloc here, so this target must be built on a bloc. The ID is the
		// shared output and flow ID plus "_Ref".
		_engineID = CATargetOutput.getTargetEngineId((OLogBloc) _logical, _flow) + SUFFIX;
	}

	@Override
	public CATarget clone() {
		return new CATargetOutputRef(_logical, _flow, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return super.getUserFriendlyExport() + " " + ResPetro.getString("DLG_RESULT_OUTPUT_REF");
	}
}
