/*
 * Base panel for dialog parts that edit a Logical object. The owner sets the logical, manager,
 * command register and focus-loss flag through the setters. Subclasses override copyToCtrl,
 * copyFromCtrl and refreshUI and call super: here copyToCtrl only checks assertions, and the other
 * two do nothing.
 */
package Cvt.Box.Modifiers;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;

public abstract class PanelLogModifier extends BoxDialogEXPanel implements
		ILogModifierBox {
	protected Logical _log;
	protected DataManager _mng = null;
	protected CmdRegister _cmdRegister;
	/**
	 * Defaults to false here, unlike the single text-field modifier.
	 */
	protected boolean _saveOnFocusLoss = false;
	/**
	 * True when assertions are disabled for this class, so the checks in copyToCtrl cost nothing
	 * unless the program runs with assertions enabled.
	 */
	private static final boolean assertionsOff = !PanelLogModifier.class
			.desiredAssertionStatus();

	@Override
	public void setLogicalManager(DataManager mng) {
		_mng = mng;
	}

	@Override
	public void setLogical(Logical log) {
		_log = log;
	}

	@Override
	public void setCmdRegister(CmdRegister cmdRegister) {
		_cmdRegister = cmdRegister;
	}
	
	@Override
	public void setSaveOnFocusLoss(boolean saveOnFocusLoss) {
		_saveOnFocusLoss = saveOnFocusLoss;
	}
	/**
	 * Indicate if a modifier implements focus loss save.
	 */
	public boolean focusLossImplemented() {
		return false;
	}

	@Override
	public void copyToCtrl() {
		// When a command register is set, a logical must also be set.
		if (_cmdRegister != null) {
			if (!assertionsOff && _log == null) {
				throw new AssertionError();
			}
		}
		// Requesting focus-loss save from a panel whose focusLossImplemented returns false is a
		// programming error.
		if (_saveOnFocusLoss) {
			if (!assertionsOff && !focusLossImplemented()) {
				throw new AssertionError();
			}
		}
	}

	/** 
	 * Update log according to modifier datas.
	 */
	@Override
	public void copyFromCtrl() throws DialogException {
	}

	/**
	 * Update UI using logical data.
	 */
	@Override
	public void refreshUI() {
	}
	
	/**
	 * Errors are shown against this panel instead of being passed on, so callers never handle
	 * DialogException.
	 */
	protected final void saveToLogical() {
		try {
			copyFromCtrl();
		} catch (DialogException e) {
			GRIFMessages msgs = new GRIFMessages();
			msgs.addException(e);
			GRIFMessagesBox.showMessages(this, msgs);
		}
	}

}
