/*
 * Binds one text component to one property of a Logical object. copyToCtrl shows the property as
 * text, and sets the field's editability and auto-completion from isModifiable. copyFromCtrl
 * writes changed text back as a CmdLogChgDataProperty command, which is run and then stored for
 * undo. When save-on-focus-loss is on, installDecorator adds an input verifier so the save happens
 * as focus leaves the field. The setters must be called before installDecorator and copyToCtrl,
 * because both read the stored logical, manager, register, property and tooltip key.
 */
package Cvt.Box.Modifiers;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import SIL.Ihm.UI.CmdRegister;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.textComponent.CvtTextComponent;
import Util.Swing.textComponent.JTextComponentDecorator;
import Util.Swing.textComponent.JTextComponentEditionColored;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class JTextComponentLogModifier implements JTextComponentDecorator,
		ILogModifierBoxOneProp {
	/**
	 * The decorated component is cast from the CvtTextComponent at construction, so a component
	 * that is not a JTextComponent fails with ClassCastException there.
	 */
	private final JTextComponent _textComponent;
	protected Logical _log;
	protected DataManager _mng = null;
	protected String _property;
	protected CmdRegister _cmdRegister;
	private String _toolTipKey;
	/**
	 * Defaults to true, and it is read only in installDecorator, so setSaveOnFocusLoss must be
	 * called before that to take effect.
	 */
	protected boolean _saveOnFocusLoss = true;

	public JTextComponentLogModifier(CvtTextComponent comp) {
		_textComponent = (JTextComponent) comp;
	}

	@Override
	public void installDecorator() {
		if (_saveOnFocusLoss) {
			// The input verifier runs when focus tries to leave, so the edit is saved at that
			// moment, through the field's own save; returning false keeps focus in the field
			// until the value is accepted.
			_textComponent.setInputVerifier(new InputVerifier() {
				@Override
				public boolean verify(JComponent input) {
					try {
						((ILogModifierBox) _textComponent).copyFromCtrl();
					} catch (DialogException e) {
						// A rejected value paints the field in the error colour and shows the
						// exception's messages anchored to the field.
						_textComponent
								.setBackground(JTextComponentEditionColored.ERROR_COLOR);
						GRIFMessages msgs = new GRIFMessages();
						msgs.addException(e);
						GRIFMessagesBox.showMessages(_textComponent, msgs);
						return false;
					}
					// An accepted value, including an unchanged one, restores the normal
					// background.
					_textComponent
							.setBackground(JTextComponentEditionColored.NOT_EDITING_COLOR);
					return true;
				}
			});
		}
		// The tooltip is also applied whenever the decorator is installed.
		refreshUI();
	}

	@Override
	public void removeDecorator() {
		_textComponent.setInputVerifier(null);
	}

	@Override
	public String getProperty() {
		return _property;
	}

	public void setProperty(String property) {
		_property = property;
	}

	public void setTooltipKey(String tooltipKey) {
		_toolTipKey = tooltipKey;
	}

	@Override
	public void setLogicalManager(DataManager mng) {
		_mng = mng;
	}

	public DataManager getLogicalManager() {
		return _mng;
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

	public CmdRegister getCmdRegister() {
		return _cmdRegister;
	}

	@Override
	public void setSaveOnFocusLoss(boolean saveOnFocusLoss) {
		_saveOnFocusLoss = saveOnFocusLoss;
	}

	@Override
	public boolean isModifiable() {
		// Editing needs an open application document, a logical and a command register, because
		// the register is where the undo command is recorded.
		return Appl.getAppl().getDocument() != null && getLogical() != null
				&& _cmdRegister != null;
	}

	@Override
	public void copyToCtrl() {
		boolean editable = isModifiable();
		// With no logical, the field is cleared and auto-completion is set up with data type 0.
		if (_log == null) {
			_textComponent.setText("");
			if (editable) {
				CvtTextComponentFactory.setAutoCompletionManager(
						(CvtTextComponent) _textComponent, _mng, 0, _property);
			}
		} else {
			Object prop = _log.getProperty(_property);
			// A null property shows as an empty string, the same rule copyFromCtrl uses to detect
			// a change.
			_textComponent.setText(prop == null ? "" : prop.toString());
			if (editable) {
				CvtTextComponentFactory.setAutoCompletionManager(
						(CvtTextComponent) _textComponent, _mng,
						_log.getDataType(), _property);
			}
		}
		// The field is read-only whenever any of the three conditions of isModifiable fails.
		_textComponent.setEditable(editable);
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		// When not modifiable this returns without error, so the focus verifier still lets focus
		// go.
		if (!isModifiable()) {
			return;
		}
		String text = _textComponent.getText();
		Object prop = _log.getProperty(_property);
		// The comparison uses the string form. For example, an Integer 5 with text "5", or a null
		// property with empty text, creates no command.
		if (text.equals(prop == null ? "" : prop.toString())) {
			return; // No modif
		}
		// Without a manager the document is null, and it is passed as null to both the command and
		// the register.
		Document doc =_mng==null ? null : _mng.getDoc();
		Command cmdUpdateLog = new CmdLogChgDataProperty(doc, _log, _property,
				text);
		// The command is applied before it is registered, so if firstdo throws, nothing is added
		// to the undo history.
		cmdUpdateLog.firstdo();

		_cmdRegister.addCommandUndo(doc, cmdUpdateLog);
	}

	@Override
	public final void doCreate() {
		installDecorator();
	}

	@Override
	public void refreshUI() {
		// Without a key, any tooltip already on the component is left as it is.
		if (_toolTipKey != null) {
			_textComponent.setToolTipText(ResCvt.getString(_toolTipKey));
		}
	}
}
