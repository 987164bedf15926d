package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Doc.OComponentWithAttributs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cible d'un calcul : l'indicatrice "le composant est dans l'état donné", variable exportée sous le
 * nom <code>composant_In_State_valeur_Etat</code> (par exemple "P1_In_State_3_CriticalFailure").
 * Ses statistiques donnent le temps passé par le composant dans cet état.
 */
public class CATargetComponentState extends CATargetLogical {

	/** Motif des noms : composant, valeur de l'état, nom de l'état. */
	private static final Pattern PATTERN = Pattern.compile("^(.+)_In_State_(\\d+)_(\\w+)$");

	private final OComponentWithAttributs.ComponentState _state;

	public CATargetComponentState(Logical component, OComponentWithAttributs.ComponentState state, String engineID) {
		super(component, engineID);
		_state = state;
	}

	/** @return la cible si le nom est celui d'un état de composant du document, null sinon */
	public static CATargetComponentState createTarget(CaseAnalysis ca, String nameInGRIF) {
		// (.+) is greedy, so the last "_In_State_<digits>_" split wins:
		// "A_In_State_1_B_In_State_3_X" gives component "A_In_State_1_B" and value 3.
		Matcher m = PATTERN.matcher(nameInGRIF);
		if (!m.matches()) {
			return null;
		}
		OComponentWithAttributs.ComponentState state;
		try {
			// The state name must be exactly the name of an enum constant; any other name gives
			// null.
			state = OComponentWithAttributs.ComponentState.valueOf(m.group(3));
		} catch (IllegalArgumentException e) {
			return null;
		}
		// The number and the name must designate the same state, otherwise the name is rejected.
		if (state.getValue() != Integer.parseInt(m.group(2))) {
			return null;
		}
		Logical comp = findComponent(ca, m.group(1));
		if (comp == null) {
			return null;
		}
		// The engine identifier is the quoted form of the name.
		return new CATargetComponentState(comp, state, MocaEngineManager.quote(nameInGRIF));
	}

	/**
	 * Recherche d'un composant du document par son nom : parmi les blocs (20), puis les
	 * connecteurs (21).
	 */
	public static Logical findComponent(CaseAnalysis ca, String name) {
		// Blocks are tried first, so a name shared by a block and a connector resolves to the
		// block.
		Logical log = ca.getLogical(20, name);
		if (log == null) {
			log = ca.getLogical(21, name);
		}
		return log;
	}

	public OComponentWithAttributs.ComponentState getState() {
		return _state;
	}

	public static String getTargetEngineId(Logical component, OComponentWithAttributs.ComponentState state) {
		// This builds the form that PATTERN parses back in createTarget.
		return component.getExport() + "_In_State_" + state.getValue() + "_" + state.name();
	}

	@Override
	public void updateEngineID() {
		// Rebuilt from the component's current export name.
		_engineID = getTargetEngineId(_logical, _state);
	}

	@Override
	public CATarget clone() {
		return new CATargetComponentState(_logical, _state, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + _state.getDesc() + " )";
	}
}
