package SIL.Ihm.SComp.Box;

import SIL.Ihm.SComp.ConfigPanelSolver;
import SIL.Ihm.UI.SILPanel;
import SIL.SolverType;

/**
 * Boite de dialogue de définition les identifier et parametre d'un solveur.
 */
public class SBoxEditSolver extends SBoxEditComponent {
	
	/**
	 * Solver box with only the identification and configuration panels on the left. The right
	 * column holds only the filler.
	 */
	public SBoxEditSolver() {
		
	}
	
	@Override
	protected SolverType[] getInstruments() {
		return SolverType.values();
	}
	
	@Override
	protected SILPanel createConfigPanel() {
		// This box passes false, while the SIF tab panel for solvers passes true.
		return new ConfigPanelSolver(false);
	}
	
	@Override
	protected SILPanel createTestPanel() {
		// All three right-column factories return null.
		return null;
	}

	@Override
	protected SILPanel createConfigAdvancedPanel() {
		return null;
	}

	@Override
	protected SILPanel createTestPartialPanel() {
		return null;
	}
	
	/** Pour afficher une aide Html. 
	 * @return l'identifiant de l'aide.*/
	@Override
	public String getJavaHelpID() {
		// Same help ID as SifComponentPanelSolver.
		return "EditArchi.PresConfSolver";
	}
}
