/*
 * Lists only SLogComponentSolver components, using the solver table model.
 */
package SIL.Tables;

import Cvt.Appl;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSolver;

/** panel to edit solver */
public class SPanelEditSolver extends SPanelEditAbstract {
	
	public SPanelEditSolver(Appl appl) {
		super(appl);
	}
	
	@Override
	protected void createModelLog() {
		m_modelLog = new SModelTableSolverWithDelegate(m_appl);
	}

	@Override
	protected boolean isInclude(SLogComponent log) {
		return log instanceof SLogComponentSolver;
	}

}
