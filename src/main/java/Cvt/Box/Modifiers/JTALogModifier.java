/*
 * Multi-line text area bound to one property of a Logical. Every ILogModifier and box call is
 * passed to a JTextComponentLogModifier built around this area, so loading, storing and
 * save-on-focus-loss work as in JTFLogModifierString.
 */
package Cvt.Box.Modifiers;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextArea;

/**
 * Composant swing sur les propriétés d'une Logical.
 * Zone de texte.
 */
@SuppressWarnings("serial")
public class JTALogModifier extends CvtJTextArea implements ILogModifierBoxOneProp {

	/**
	 * final
	 */
	private final JTextComponentLogModifier _modifier = new JTextComponentLogModifier(this);

	/**
	 * The property and tooltip key are handed to the helper; the area itself keeps neither.
	 */
	public JTALogModifier(String prop, String toolTipKey) {
		_modifier.setProperty(prop);
		_modifier.setTooltipKey(toolTipKey);
	}

	public JTALogModifier(String prop) {
		this(prop, null);
	}

	/**
	 * A count of 0 or less keeps the default rows and no wrapping; 3 gives three rows with line
	 * wrapping on.
	 */
	public JTALogModifier(String prop, int nbRows) {
		this(prop, null);
		if (nbRows > 0) {
			setRows(nbRows);
			setLineWrap(true);
		}
	}

	/********************************************************************************************/
	// ILogModifier

	@Override
	public String getProperty() {
		return this._modifier.getProperty();
	}

	@Override
	public void setLogicalManager(DataManager mng) {
		this._modifier.setLogicalManager(mng);
	}

	@Override
	public void setLogical(Logical log) {
		this._modifier.setLogical(log);
	}

	@Override
	public Logical getLogical() {
		return this._modifier.getLogical();
	}

	@Override
	public void setCmdRegister(CmdRegister cmdRegister) {
		this._modifier.setCmdRegister(cmdRegister);
	}

	
	@Override
	public void setSaveOnFocusLoss(boolean saveOnFocusLoss) {
		_modifier.setSaveOnFocusLoss(saveOnFocusLoss);
	}
	
	
	@Override
	public boolean isModifiable() {
		// Fields are still null while a superclass constructor runs, so this check covers a call
		// made before _modifier is initialised.
		return this._modifier != null && this._modifier.isModifiable();
	}

	/********************************************************************************************/

	@Override
	public void copyToCtrl() {
		this._modifier.copyToCtrl();
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		this._modifier.copyFromCtrl();
	}

	/**
	 * Final, so creation in subclasses always goes through the helper.
	 */
	@Override
	public final void doCreate() {
		this._modifier.doCreate();
	}

	@Override
	public void refreshUI() {
		this._modifier.refreshUI();
	}
}
