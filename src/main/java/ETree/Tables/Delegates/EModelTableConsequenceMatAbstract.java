package ETree.Tables.Delegates;

import Bool.Doc.LogMatrixModel;

import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

/**
 * Base of the delegates of the consequence tables that show the coefficients of the consequences
 * in one risk matrix model.
 */
public abstract class EModelTableConsequenceMatAbstract extends ModelTableLogDelegate {

	/** Matrix model whose coefficients are shown */
	private final LogMatrixModel _matrix;

	/**
	 * @param baseTableModel the table model giving the rows (the consequences)
	 * @param matrix the matrix model whose coefficients are shown
	 */
	public EModelTableConsequenceMatAbstract(ModelTableLogAbstract baseTableModel, LogMatrixModel matrix) {
		super(baseTableModel);
		// Kept by reference and never replaced. A null matrix is not checked here.
		_matrix = matrix;
	}

	/**
	 * @return the matrix model whose coefficients are shown
	 */
	public LogMatrixModel getMatrix() {
		return _matrix;
	}
}
