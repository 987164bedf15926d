/*
 * Builds the panel for the consequence coefficient table, which can be limited to one matrix model
 * by index. The index -1, which the one-argument constructor uses, means no single model is
 * selected, and the table then gets grouped column headers. Adding and deleting rows are turned
 * off.
 */
package ETree.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;

/**
 * Edit Log Table Matrix Coeff panel
 */
public class EPanelEditMatrixCoeff extends PanelEditLog {

    /**
     * Matrix model index handed to the table model; -1 means no single matrix model.
     */
    protected int _idxMatrixModel;
    
    public EPanelEditMatrixCoeff(Appl appl) {
        this(appl, -1);
    }
    
    public EPanelEditMatrixCoeff(Appl appl, int currentMatrixIdx) {
        super(appl, true, false, false);
	_idxMatrixModel = currentMatrixIdx;
    }
    
    @Override
    protected void createModelLog() {
	m_modelLog = new EModelTableConsequenceCoeff(m_appl, _idxMatrixModel);
    }
    
    /**
     * grouped columns when no matrix model is selected
     */
    @Override
    protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
        // The cast assumes the model came from createModelLog, which always builds an
        // EModelTableConsequenceCoeff.
        if (_idxMatrixModel == -1)
            return new CvtJXTableLogWithGroupedCol((EModelTableConsequenceCoeff)model);
        else
            return super.createTable(model);
    }
    
    /**
     * interdit l'ajout d'item
     */
    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }
    
    /**
     * interdit l'effacement d'item
     */
    @Override
    protected boolean withDelAction() {
        return false;
    }

}
