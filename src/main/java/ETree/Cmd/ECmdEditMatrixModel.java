/*
 * Edits a matrix model logical through a modal dialog as a single undoable command. firstdo fills
 * a cached dialog from the logical's properties, keeping each value as an old value, then reads
 * the confirmed dialog back into new values and applies them. It then runs one coefficient-update
 * command per consequence logical and keeps them in _cmds, so undo and redo replay them along with
 * the model's own property changes. undoProperties and redoProperties write back the old or the
 * new set and swap which acceptability matrix is attached, while the three getters expose the same
 * change as index-aligned arrays of names, old values and new values.
 */
package ETree.Cmd;

import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Ihm.BoxEditMatrixModel;
import Bool.Utils.MatrixAcceptabilityUtils;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Bean.CvtBool;
import Util.Math.RateUnit;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ECmdEditMatrixModel extends CmdEditBasicProp{

	protected String _oldRiskUnit, _newRiskUnit;
	protected String _oldRiskNames, _newRiskNames;
	protected String _oldRiskNamesCodes, _newRiskNamesCodes;
	protected String _oldRiskIntervals, _newRiskIntervals;
	protected String _oldFrequenceNames, _newFrequenceNames;
	protected String _oldFrequenceNamesCodes, _newFrequenceNamesCodes;
	protected String _oldFrequenceIntervals, _newFrequenceIntervals;
	protected RateUnit _oldFreqUnit, _newFreqUnit;
	protected FormatLogicals _oldAcceptabilityMatrix, _newAcceptabilityMatrix;
	protected boolean _oldRiskModeSimplified, _newRiskModeSimplified;
	protected String _oldRiskKey,_newRiskKey;
	protected List<MatrixCoeff> _oldCoeffRisk, _newCoeffRisk, _oldCoeffFreq, _newCoeffFreq;
	protected LogMatrixModel.MatrixIcon _oldIcon, _newIcon;
    protected boolean _oldHideForReport, _newHideForReport;
    
    /**
     * Holds the consequence coefficient updates run by firstdo; it is created in the constructor
     * and stays empty when the dialog is cancelled.
     */
    private final CmdArray _cmds;

	/**
	 * Reuses one static dialog and rebuilds it when none exists yet, when the application's
	 * refresh code differs from the one seen at creation (the initial -1 forces a first build), or
	 * when the current modal window is no longer the dialog's parent.
	 */
	protected BoxEditMatrixModel getDlg(){
		Appl appl = _doc.getAppl();
        Window currentModal = appl.getCurrentModal();

        if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal) {
            __dlg = BoxEditMatrixModel.create(currentModal);
            __codeRefresh = appl.getCodeRefresh();
        }

        return __dlg;
	}

    public ECmdEditMatrixModel(Document doc, LogMatrixModel log) {
        super(doc, log);
        _cmds = new CmdArray(doc);
    }
    
    @Override
    protected void toDlg(BoxEditLogNameIDDesc dlg) {

        super.toDlg(dlg);

        BoxEditMatrixModel dlgMatrix = (BoxEditMatrixModel) dlg;

        LogMatrixModel logMatrix = (LogMatrixModel)_log;
        
        // Each chained assignment records the property as the undo value and also hands it to the
        // dialog for editing.
        _oldIcon = dlgMatrix._icon = (LogMatrixModel.MatrixIcon) _log.getProperty( "MatIcon");
        _oldRiskUnit = dlgMatrix._riskUnit = (String) _log.getProperty( "RiskUnit");
        _oldRiskNames = dlgMatrix._riskNames = (String) _log.getProperty( "RiskNames");
        _oldRiskNamesCodes = dlgMatrix._riskNamesCodes = (String) _log.getProperty( "RiskNamesCodes");
        _oldRiskIntervals = dlgMatrix._riskIntervals = (String) _log.getProperty( "RiskIntervals");
        _oldFrequenceNames = dlgMatrix._frequenceNames = (String) _log.getProperty( "FrequenceNames");
        _oldFrequenceNamesCodes = dlgMatrix._frequenceNamesCodes = (String) _log.getProperty( "FrequenceNamesCodes");
        _oldFrequenceIntervals = dlgMatrix._frequenceIntervals = (String) _log.getProperty( "FrequenceIntervals");
        _oldFreqUnit = dlgMatrix._frequenceUnit = (RateUnit) _log.getProperty( "FrequenceUnit");
        _oldAcceptabilityMatrix = _log.getFLProperty("MatrixAcceptability");
        // The dialog edits the list of cells, while the old FormatLogicals object is kept whole
        // so undo can reattach it as is.
        dlgMatrix._matrix = MatrixAcceptabilityUtils.decompile(_oldAcceptabilityMatrix);
        _oldRiskModeSimplified = dlgMatrix._riskModeSimplified = _log.getBoolProperty( "RiskModeSimplified");
        // The risk key is kept only by name, and undo and redo rename the existing key object
        // instead of replacing it.
        _oldRiskKey = dlgMatrix._riskKey = logMatrix.getRiskKey().getName();
        _oldCoeffRisk = dlgMatrix._coeffRisk = logMatrix.getRiskCoeffs();
        _oldCoeffFreq = dlgMatrix._coeffFreq = logMatrix.getFreqCoeffs();
        _oldHideForReport = dlgMatrix._hideForReport = _log.getBoolProperty("HideForReport");
        
        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
    }


    @Override
    protected void fromDlg(BoxEditLogNameIDDesc dlg) {

        super.fromDlg(dlg);

        BoxEditMatrixModel dlgMatrix = (BoxEditMatrixModel) dlg;
        _newIcon = dlgMatrix._icon;
        _newRiskUnit = dlgMatrix._riskUnit;
        _newRiskKey = dlgMatrix._riskKey;
		_newRiskModeSimplified = dlgMatrix._riskModeSimplified;
        _newRiskNames = dlgMatrix._riskNames;
        _newRiskNamesCodes = dlgMatrix._riskNamesCodes;
        _newRiskIntervals = dlgMatrix._riskIntervals;
        _newFrequenceNames = dlgMatrix._frequenceNames;
        _newFrequenceNamesCodes = dlgMatrix._frequenceNamesCodes;
        _newFrequenceIntervals = dlgMatrix._frequenceIntervals;
        _newFreqUnit = dlgMatrix._frequenceUnit;
        // A fresh FormatLogicals is rebuilt from the edited cell list and parented to the model,
        // but it is only attached later, when redoProperties runs.
        _newAcceptabilityMatrix = MatrixAcceptabilityUtils.createFormatLogical(dlgMatrix._matrix);
        _newAcceptabilityMatrix.setParent(_log); 
        _newCoeffRisk = dlgMatrix._coeffRisk;
        _newCoeffFreq = dlgMatrix._coeffFreq;
        _newHideForReport = dlgMatrix._hideForReport;
    }

	@Override
	public void firstdo() {
        BoxEditMatrixModel dlg = getDlg();
        toDlg(dlg);
        // On cancel the command is flagged as having no effect, and nothing is read back or
        // applied.
        if (!dlg.DoModal()) {
            withoutEffect = true;
            return;
        }

        fromDlg(dlg);
        
		// The new values are applied before the consequence commands are created, so each of those
		// commands is built and run after the model has changed.
		myRedo();
        
        DataManager logManager = _doc.getLogicalManager();
        // 44: type code of the consequence logicals
        Collection<LogConsequence> csqs = logManager.logicals(44);
        // Each consequence gets its own update command bound to this model, which is run at once
        // and kept so that undo and redo can replay it.
        for (LogConsequence csq : csqs) {
        	ECmdUpdateConsequenceCoeff cmd = new ECmdUpdateConsequenceCoeff(_doc, csq, (LogMatrixModel) _log);
        	// A change of simplified risk mode makes the command reinitialise the consequence's
        	// coefficient risk key, while other edits leave that key as it is.
        	if( _oldRiskModeSimplified!=_newRiskModeSimplified ) {
        		cmd.setForceInitCoeffRiskKey(true);
        	}
        	cmd.firstdo();
        	_cmds.add(cmd);
        }
       	_doc.setModified(true);
	}
    
    @Override
    public void undo() {
        // The consequence updates are undone before the inherited undo restores the model's own
        // properties.
        _cmds.undo();
        super.undo();
    }
    
    @Override
    public void redo() {
        // The consequence updates are replayed first, then the inherited redo reapplies the
        // model's properties.
        _cmds.redo();
        super.redo();
    }
    
	@Override
	protected void undoProperties() {

        super.undoProperties();

        _log.setProperty( "MatIcon", _oldIcon);
        _log.setProperty( "RiskUnit", _oldRiskUnit);
        _log.setProperty( "RiskNames", _oldRiskNames);
        _log.setProperty( "RiskNamesCodes", _oldRiskNamesCodes);
        _log.setProperty( "RiskIntervals", _oldRiskIntervals);
        _log.setProperty( "FrequenceNames", _oldFrequenceNames);
        _log.setProperty( "FrequenceNamesCodes", _oldFrequenceNamesCodes);
        _log.setProperty( "FrequenceIntervals", _oldFrequenceIntervals);
        _log.setProperty( "FrequenceUnit", _oldFreqUnit);
        // The new matrix is detached before the old one is attached again, so only one matrix
        // stays attached to the model, and both references are null-checked.
        if(_newAcceptabilityMatrix!=null){
        	_newAcceptabilityMatrix.detachs();
        }
        _log.setProperty( "MatrixAcceptability", _oldAcceptabilityMatrix);
        if(_oldAcceptabilityMatrix!=null){
        	_oldAcceptabilityMatrix.attachs();
        }
        // Booleans are written wrapped in CvtBool, the form that getBoolProperty reads back in
        // toDlg.
        _log.setProperty( "RiskModeSimplified", new CvtBool(_oldRiskModeSimplified));
        _log.setProperty("HideForReport", new CvtBool(_oldHideForReport));
        
        LogMatrixModel matrix = (LogMatrixModel)_log;
        // The same steps as redoProperties run here with the old values, so an undo followed by a
        // redo returns the model to the edited state.
        matrix.getRiskKey().setName(_oldRiskKey);
        matrix.setFreqCoeffs(_oldCoeffFreq);
        matrix.setRiskCoeffs(_oldCoeffRisk);
	}

	@Override
	protected void redoProperties() {

        super.redoProperties();

        _log.setProperty( "MatIcon", _newIcon);
        _log.setProperty( "RiskUnit", _newRiskUnit);
        _log.setProperty( "RiskNames", _newRiskNames);
        _log.setProperty( "RiskNamesCodes", _newRiskNamesCodes);
        _log.setProperty( "RiskIntervals", _newRiskIntervals);
        _log.setProperty( "FrequenceNames", _newFrequenceNames);
        _log.setProperty( "FrequenceNamesCodes", _newFrequenceNamesCodes);
        _log.setProperty( "FrequenceIntervals", _newFrequenceIntervals);
        _log.setProperty( "FrequenceUnit", _newFreqUnit);
        // This mirrors undoProperties: the old matrix is detached first, then the new one is
        // stored and attached.
        if(_oldAcceptabilityMatrix!=null){
        	_oldAcceptabilityMatrix.detachs();
        }
        _log.setProperty( "MatrixAcceptability", _newAcceptabilityMatrix);
        if(_newAcceptabilityMatrix!=null){
        	_newAcceptabilityMatrix.attachs();
        }
        _log.setProperty( "RiskModeSimplified", new CvtBool(_newRiskModeSimplified));
        _log.setProperty("HideForReport", new CvtBool(_newHideForReport));
        
        LogMatrixModel matrix = (LogMatrixModel)_log;
        matrix.getRiskKey().setName(_newRiskKey);
        matrix.setFreqCoeffs(_newCoeffFreq);
        matrix.setRiskCoeffs(_newCoeffRisk);
	}
	
	/**
	 * Adds 13 names after the superclass entries, and their order must match getOldValues and
	 * getNewValues index for index. For example, if the superclass returns 4 names, the result has
	 * 17 entries with "MatIcon" at index 4, which pairs with _oldIcon and _newIcon at index 4.
	 */
	protected String[] getModifiedProps() {
        String[] origin = super.getModifiedProps();
        String[] dest = Arrays.copyOf(origin, origin.length + 13);
        dest[origin.length] = "MatIcon";
        dest[origin.length + 1] = "RiskUnit";
        dest[origin.length + 2] = "RiskNames";
        dest[origin.length + 3] = "RiskIntervals";
        dest[origin.length + 4] = "FrequenceNames";
        dest[origin.length + 5] = "FrequenceIntervals";
        dest[origin.length + 6] = "FrequenceUnit";
        dest[origin.length + 7] = "MatrixAcceptability";
        dest[origin.length + 8] = "RiskKeyName";
        dest[origin.length + 9] = "RiskModeSimplified";
        dest[origin.length + 10] = "HideForReport";
        dest[origin.length + 11] = "FreqCoeffs";
        dest[origin.length + 12] = "RiskCoeffs";
        return dest;
    }


    protected Object[] getOldValues() {
        Object[] origin = super.getOldValues();
        Object[] dest = Arrays.copyOf(origin, origin.length + 13);
        dest[origin.length] = _oldIcon;
        dest[origin.length + 1] = _oldRiskUnit;
        dest[origin.length + 2] = _oldRiskNames;
        dest[origin.length + 3] = _oldRiskIntervals;
        dest[origin.length + 4] = _oldFrequenceNames;
        dest[origin.length + 5] = _oldFrequenceIntervals;
        dest[origin.length + 6] = _oldFreqUnit;
        dest[origin.length + 7] = _oldAcceptabilityMatrix;
        dest[origin.length + 8] = _oldRiskKey;
        // The primitive boolean is autoboxed into the Object array here, while the property itself
        // holds a CvtBool.
        dest[origin.length + 9] = _oldRiskModeSimplified;
        dest[origin.length + 10] = _oldHideForReport;
        dest[origin.length + 11] = _oldCoeffFreq;
        dest[origin.length + 12] = _oldCoeffRisk;
        return dest;
    }

    protected Object[] getNewValues() {
        Object[] origin = super.getNewValues();
        Object[] dest = Arrays.copyOf(origin, origin.length + 13);
        dest[origin.length] = _newIcon;
        dest[origin.length + 1] = _newRiskUnit;
        dest[origin.length + 2] = _newRiskNames;
        dest[origin.length + 3] = _newRiskIntervals;
        dest[origin.length + 4] = _newFrequenceNames;
        dest[origin.length + 5] = _newFrequenceIntervals;
        dest[origin.length + 6] = _newFreqUnit;
        dest[origin.length + 7] = _newAcceptabilityMatrix;
        dest[origin.length + 8] = _newRiskKey;
        dest[origin.length + 9] = _newRiskModeSimplified;
        dest[origin.length + 10] = _newHideForReport;
        dest[origin.length + 11] = _newCoeffFreq;
        dest[origin.length + 12] = _newCoeffRisk;
        return dest;
    }

    /**
     * This cache is static, so every instance of this command shares one dialog.
     */
    protected static BoxEditMatrixModel __dlg = null;
    protected static int __codeRefresh = -1;
}
