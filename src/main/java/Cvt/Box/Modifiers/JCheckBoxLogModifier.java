/*
 * Checkbox bound to one boolean property of a Logical. copyToCtrl loads the stored value and
 * enables the box only when isModifiable holds. copyFromCtrl writes a changed value through an
 * undoable CmdLogChgDataProperty registered in the CmdRegister. When _saveOnFocusLoss is true at
 * doCreate time, each action event commits at once.
 */
package Cvt.Box.Modifiers;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;

import Util.Bean.CvtBool;
import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtCheckBox;

/**
 * Composant swing de type Boolean sur les propriétés d'une Logical
 */
@SuppressWarnings("serial")
public class JCheckBoxLogModifier extends CvtCheckBox implements ILogModifierBoxOneProp {

	protected Logical _log;
	protected DataManager _mng = null;
	protected final String _property;
	protected CmdRegister _cmdRegister;
	/**
	 * Only read in doCreate, so setSaveOnFocusLoss has no effect once doCreate has run.
	 */
	protected boolean _saveOnFocusLoss = true;

	public JCheckBoxLogModifier(String prop) {
		_property = prop;
	}

	
	/********************************************************************************************/
	// ILogModifier
	
	@Override
	public String getProperty() {
		return _property;
	}

	@Override
	public void setLogicalManager(DataManager mng) {
		_mng = mng;
	}

	@Override
	public void setLogical(Logical log) {
		_log = log;
	}
	
	@Override
	public Logical getLogical() {
		return _log;
	}

	@Override
	public void setCmdRegister(CmdRegister cmdRegister) {
		_cmdRegister = cmdRegister;
	}

	
	@Override
	public void setSaveOnFocusLoss(boolean saveOnFocusLoss) {
		_saveOnFocusLoss = saveOnFocusLoss;
	}

	@Override
	public boolean isModifiable() {
		// Stricter than the interface default: a command register is also required, because
		// copyFromCtrl registers its undo command there.
		return getLogical() != null && Appl.getAppl().getDocument() != null && _cmdRegister != null;
	}
	
	/********************************************************************************************/
	
	@Override
	public void copyToCtrl() {
		if(_log != null) {
			boolean prop = _log.getBoolProperty(_property);
			// If this fires the listener added in doCreate, copyFromCtrl sees the box equal to the
			// stored value and returns without making a command.
			this.setSelectedWithActionPerformed(prop);
		}
		this.setEnabled(isModifiable());
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		if(!isModifiable())	{
			return;
		}
		boolean prop = _log.getBoolProperty(_property);
		boolean selectedItem = this.isSelected();
		// An unchanged value creates no command, so the undo history gets no empty entries.
		if(selectedItem == prop)	{
			return;
		}

        // With no manager the command gets a null document.
        Document doc = _mng == null ? null : _mng.getDoc();

        CmdLogChgDataProperty<CvtBool> cmdUpdateLog = new CmdLogChgDataProperty<>(doc, _log, _property, new CvtBool(selectedItem));
		// The change is applied first, then registered so it can be undone.
		cmdUpdateLog.firstdo();
		_cmdRegister.addCommandUndo(doc, cmdUpdateLog);
	}

	@Override
	public final void doCreate() {
		if(_saveOnFocusLoss)
		{
			this.addActionListener(e -> {
				try {
					copyFromCtrl();
				} catch (DialogException ee) {
					GRIFMessages msgs = new GRIFMessages();
					msgs.addException(ee);
					// A failed commit is reported in a message box anchored to this checkbox
					// instead of being thrown out of the listener.
					GRIFMessagesBox.showMessages(JCheckBoxLogModifier.this, msgs);
				}
			});
		}		
		refreshUI();
	}
	// Fin Creation des composants
	/*****************************************************************************************************************/

	@Override
	public void refreshUI()	{
		repaint();
	}

}
