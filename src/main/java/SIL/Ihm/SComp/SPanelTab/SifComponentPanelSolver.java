package SIL.Ihm.SComp.SPanelTab;

import Cvt.Appl;

import SIL.Ihm.SComp.ConfigPanelSolver;
import SIL.Ihm.SComp.TestPanel;
import SIL.Ihm.UI.SILPanel;
import SIL.SComponentType;
import SIL.SolverType;

/**
 * Cet identifier et parametre d'un composant solver du SIF.
 */
public class SifComponentPanelSolver extends SifComponentPanel
{

	/**
	 * Solver panel with only identification and configuration. The test, advanced and partial-test
	 * panels are null and are not shown.
	 */
	public SifComponentPanelSolver(Appl appl){
		super(appl);
	}
	
	@Override
	protected SILPanel createConfigPanel() {
		// Passes true, while the solver dialog box passes false.
		return new ConfigPanelSolver(true);
	}

	@Override
	protected TestPanel createTestPanel() {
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

	@Override
	protected SComponentType[] getInstruments() {
		return SolverType.values();
	}
	
	/** Retourne l'URL de l'identifiant du help pour le panel courant. (si retourne null, pas d'aide).
	 * @return une URL ou null */
	@Override
	protected String getHelpId() {
		// Same help ID as SBoxEditSolver.
		return "EditArchi.PresConfSolver";
	}

}
