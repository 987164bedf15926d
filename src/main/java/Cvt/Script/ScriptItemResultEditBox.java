/*
 * Dialog for editing a result reference, built around one ScriptItemResultPanel to which every
 * getter and setter forwards. The panel is created before classicInit receives it, and it is
 * filled or read before the base class copy.
 */
package Cvt.Script;

import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.EnumWithDesc;
import Util.Exception.DialogException;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ScriptItemResultEditBox extends BoxDialogEX {
	private ScriptItemResultPanel _mainPanel=new ScriptItemResultPanel();
	
	public ScriptItemResultEditBox(JDialog parent) {
		super(parent);
	}
	
	public ScriptItemResultEditBox(JFrame parent) {
		super(parent);
	}
	
	public ScriptItemResultEditBox(Window parent) {
		super(parent);
	}

	@Override
	protected void doCreate() {
		setTitle(ResCvt.getString("DLG_SCRIPT_BOOL_TITLE")); //$NON-NLS-1$
		_mainPanel.doCreate();
		classicInit(_mainPanel);
	}
	
	@Override
	protected void copyToCtrl(){
		_mainPanel.copyToCtrl();
		super.copyToCtrl();
	}
	
	@Override
	protected void copyFromCtrl() throws DialogException {
		// A DialogException from the panel stops the base class copy from running.
		_mainPanel.copyFromCtrl();
		super.copyFromCtrl();
	}

	
	public EnumWithDesc getComputeType() {
		return _mainPanel.getComputeType();
	}

	
	public String getIdxForFilter() {
		return _mainPanel.getIdxForFilter();
	}

	
	public String getIdxToDisplay() {
		return _mainPanel.getIdxToDisplay();
	}
	
	
	public String getMatchingTxt() {
		return _mainPanel.getMatchingTxt();
	}
	
	public void setAvailableComputeTypes(EnumWithDesc[] enumWithDescs) {
		_mainPanel.setAvailableComputeTypes(enumWithDescs);
	}
	
	public void setComputeType(EnumWithDesc computeType) {
		_mainPanel.setComputeType(computeType);
	}
	
	public void setIdxForFilter(String idxForFilter) {
		_mainPanel.setIdxForFilter(idxForFilter);
	}
	
	public void setIdxToDisplay(String idxTiDisplay) {
		_mainPanel.setIdxToDisplay(idxTiDisplay);
	}
	
	public void setMatchingTxt(String matchingTxt) {
		_mainPanel.setMatchingTxt(matchingTxt);
	}
	
	public void setPointModel(CAPoint pt){
		_mainPanel.setDefaultPointModel(pt);
	}
	
	public void initFromScript(ScriptItemResult scriptItem) {
		_mainPanel.initFromScript(scriptItem);
	}
}
