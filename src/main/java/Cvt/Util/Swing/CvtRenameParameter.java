/*
 * Dialog panel for renaming a parameter: doCreate builds the label and text field, copyToCtrl
 * shows the current name, copyFromCtrl checks and keeps the typed name, and getNewValue returns
 * it. doCreate must run before the copy methods, which use the field it creates.
 */
package Cvt.Util.Swing;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

public class CvtRenameParameter extends BoxDialogEXPanel{

	/// Attributs ///////////////////////////////////////////////////////////////////////////////////
	
	
	DataManager _mng;
	String _value;
	CvtJTextField _textField;
	
	/// Constructeurs ///////////////////////////////////////////////////////////////////////////////
	
	public CvtRenameParameter(DataManager mng, String initialValue) {
		super();
		_value = initialValue;
		_mng = mng;
	}
	
	/// Création / Initialisation de la boite de dialogue ///////////////////////////////////////////
	
	@Override
	public void doCreate() {
		
		CvtJLabel label = new CvtJLabel(ResCvt.getString("DLG_CST_ADDCST_NAME"));
		_textField = new CvtJTextField();
		
		add( label, new GBC(0,0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.CENTER).setInsets(5, 2, 5, 5) );
		add( _textField, new GBC(1,0).setFill(GridBagConstraints.BOTH).setInsets(5, 5, 5, 2) );
	}

	@Override
	public void copyToCtrl() {
		_textField.setText(_value);		
	}
	
	@Override
	public void copyFromCtrl() throws DialogException 
	{
		String newValue = _textField.getText();
		
		// A name found in the manager is rejected unless it is the unchanged current name, so
		// confirming without editing passes this check.
		if(_mng.findByName(101, newValue) != null && !newValue.equals(_value))							// Nom déjà utilisé
			throw new DialogException(ResCvt.getString("DLG_MSG_PARAM_ALREADY_EXIST"), this);
		
		if(!_mng.verifyName(101, newValue))
			throw new DialogException(ResCvt.getString("DLG_MSG_INVALID_PARAM"), this);
		
		// Reached only when both checks pass; after a thrown DialogException, getNewValue still
		// returns the previous value.
		_value = newValue;	
	}
	
	/// Données de la boite de dialogue /////////////////////////////////////////////////////////////
	
	public String getNewValue()
	{
		return _value;
	}

}
