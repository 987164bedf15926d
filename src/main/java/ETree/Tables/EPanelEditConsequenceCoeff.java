package ETree.Tables;

import Cvt.Appl;

/**
 * Panel of the coefficients of the consequences in the risk matrix models (action
 * "matrixCoeffEdition"): the panel {@link EPanelEditMatrixCoeff}, with the same constructors.
 */
public class EPanelEditConsequenceCoeff extends EPanelEditMatrixCoeff {

	static final long serialVersionUID = 1L;

	public EPanelEditConsequenceCoeff(Appl appl) {
		super(appl);
	}

	/**
	 * @param appl the application
	 * @param currentMatrixIdx rank of the matrix model shown, -1 for every matrix model
	 */
	public EPanelEditConsequenceCoeff(Appl appl, int currentMatrixIdx) {
		// The rank is handed on unchanged, with no range check here.
		super(appl, currentMatrixIdx);
	}
}
