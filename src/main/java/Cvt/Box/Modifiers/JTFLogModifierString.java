/*
 * Single-line text field bound to one property of a Logical. All ILogModifier and box calls go to
 * a JTextComponentLogModifier built around this field. getLogicalManager and getCmdRegister expose
 * the helper's state so JTFLogModifierFL can build its own commands in copyFromCtrl.
 */
package Cvt.Box.Modifiers;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;

/**
 * Composant swing sur les propriétés d'une Logical.
 * Zone de texte d'une ligne.
 */
@SuppressWarnings("serial")
public class JTFLogModifierString extends CvtJTextField implements ILogModifierBoxOneProp {

	/**
	 * final
	 */
	private final JTextComponentLogModifier _modifier = new JTextComponentLogModifier(this);

	/**
	 * Only the property is set here; no tooltip key is handed to the helper.
	 */
	public JTFLogModifierString(String prop) {
		super();
		_modifier.setProperty(prop);
	}

	/********************************************************************************************/
	// ILogModifier

	@Override
	public String getProperty() {
		return _modifier.getProperty();
	}

	@Override
	public void setLogicalManager(DataManager mng) {
		_modifier.setLogicalManager(mng);
	}

	/**
	 * Returns the manager kept by the helper; JTFLogModifierFL reads the document from it.
	 */
	public DataManager getLogicalManager() {
		return _modifier.getLogicalManager();
	}

	@Override
	public void setLogical(Logical log) {
		_modifier.setLogical(log);
	}

	@Override
	public Logical getLogical() {
		return _modifier.getLogical();
	}

	@Override
	public void setCmdRegister(CmdRegister cmdRegister) {
		_modifier.setCmdRegister(cmdRegister);
	}

	/**
	 * JTFLogModifierFL registers its command group through this register.
	 */
	public CmdRegister getCmdRegister() {
		return _modifier.getCmdRegister();
	}

	@Override
	public void setSaveOnFocusLoss(boolean saveOnFocusLoss) {
		_modifier.setSaveOnFocusLoss(saveOnFocusLoss);
	}

	@Override
	public boolean isModifiable() {
		// Fields are still null while a superclass constructor runs, so this check covers a call
		// made before _modifier is initialised.
		return _modifier != null && _modifier.isModifiable();
	}

	/********************************************************************************************/

	@Override
	public void copyToCtrl() {
		_modifier.copyToCtrl();
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		_modifier.copyFromCtrl();
	}

	@Override
	public final void doCreate() {
		// Final, so subclasses cannot change how the helper sets up listeners.
		_modifier.doCreate();
	}

	@Override
	public void refreshUI() {
		_modifier.refreshUI();
	}
}
