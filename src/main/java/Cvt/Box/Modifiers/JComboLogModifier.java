/*
 * Combo box bound to one property of a Logical, with choices from a fixed array. copyToCtrl
 * selects the stored value, updates the tooltip and enables the combo only when isModifiable
 * holds. copyFromCtrl stores the selected item through an undoable CmdLogChgDataProperty when it
 * differs from the stored value by equals. If _saveOnFocusLoss is true at doCreate time, the
 * listener added there commits each user choice at once.
 */
package Cvt.Box.Modifiers;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.WithToolTip;
import Util.Swing.combo.CvtComboBox;
import Util.Txt.TextWrapper;

import java.awt.Dimension;

/**
 * Composant swing de type liste sur les propriétés d'une Logical
 */
@SuppressWarnings("serial")
public class JComboLogModifier<T> extends CvtComboBox<T> implements ILogModifierBoxOneProp {

	protected Logical _log;
	protected DataManager _mng = null;
	protected final String _property;
	protected CmdRegister _cmdRegister;
	protected boolean _saveOnFocusLoss = true;

	public JComboLogModifier(String prop, T[] values) {
		super(values);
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
		return getLogical() != null && Appl.getAppl().getDocument() != null && _cmdRegister != null;
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Hauteur identique à JTextField
		Dimension dim = super.getPreferredSize();
		// The height is pinned to 20 pixels whatever the font; the width still comes from the
		// superclass.
		dim.height = 20;
		return dim;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void copyToCtrl() {
		if(_log != null) {
			Object prop = _log.getProperty(_property);
			this.setSelectedItemCvt((T) prop);
			if(prop instanceof WithToolTip) {
				String toolTip = ((WithToolTip)prop).getToolTip();
				// Only values implementing WithToolTip change the tooltip; their text is wrapped
				// to HTML at a width of 50.
				this.setToolTipText(TextWrapper.wrapToHtml(toolTip, 50));
			}
		}
		this.setEnabled(isModifiable());
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		if(!isModifiable())	{
			return;
		}
		Object prop = _log.getProperty(_property);
		Object selectedItem = this.getSelectedItem();
		// getSelectedItem returns null if nothing is selected; nothing is stored then.
		if(selectedItem == null || selectedItem.equals(prop))	{
			return;
		}

		Document doc = _mng == null ? null : _mng.getDoc();
        CmdLogChgDataProperty<Object> cmdUpdateLog = new CmdLogChgDataProperty<Object>(doc, _log, _property, selectedItem);
		// The change is applied before it is registered for undo.
		cmdUpdateLog.firstdo();
		_cmdRegister.addCommandUndo(doc, cmdUpdateLog);
	}

	@Override
	public final void doCreate() {
		if(_saveOnFocusLoss)
		{
			// Commit errors are shown in a message box anchored to this combo rather than thrown.
			addUserActionListener(e -> {
				try {
					copyFromCtrl();
				} catch (DialogException ee) {
					GRIFMessages msgs = new GRIFMessages();
					msgs.addException(ee);
					GRIFMessagesBox.showMessages(JComboLogModifier.this, msgs);
				}
			});
		}		
		// Forced here, so only the listed values can be chosen even if the combo was made editable
		// before doCreate.
		this.setEditable(false); 
		refreshUI();
	}
	// Fin Creation des composants
	/*****************************************************************************************************************/

	@Override
	public void refreshUI()	{
		repaint();
	}

}
