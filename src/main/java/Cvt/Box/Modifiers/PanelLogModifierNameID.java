/*
 * Edits the ID, Name and AutoName properties of a logical, using an ID field, a name field and an
 * automatic-name checkbox kept in step by listeners. Editing the ID or ticking the box regenerates
 * the name when automatic naming is on, and typing a name clears the box. copyFromCtrl checks the
 * name and the ID, then writes all three properties as one undoable command group.
 */
package Cvt.Box.Modifiers;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PanelLogModifierNameID extends PanelLogModifier {
	protected JTextField _ctrlID;
	protected JTextField _ctrlName;
	protected JCheckBox _ctrlAutomaticName;
	private JPanel _automaticNamePanel;
	/**
	 * Lowered while updateName writes a generated name, so the name listener does not clear the
	 * checkbox.
	 */
	private boolean _updateDeselectName = true;
	/**
	 * Guards the ID parsing and the ID-clash check in copyFromCtrl; when it is false, lID stays -1
	 * and that value is written as the ID.
	 */
	private boolean _verifyID = true;

	@Override
	public void copyToCtrl() {
		super.copyToCtrl();
		_log.updateAutoname();
		_ctrlID.setText(_log.getLongProperty("ID").toString());
		// Setting the name fires the name listener, which clears the checkbox, so the stored
		// AutoName is applied afterwards.
		_ctrlName.setText(_log.getProperty("Name").toString());
		// If this turns the box on, its listener regenerates the name from the base name and the
		// ID just loaded.
		_ctrlAutomaticName.setSelected(_log.getBoolProperty("AutoName"));
		updateTitle();
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		
		// The data type is read before the null checks, so a logical must be set when this is
		// called.
		int dataType = _log.getDataType();
		if (_ctrlName == null || _ctrlID == null) {
			return;
		}
		String lname = _ctrlName.getText();
		// An empty name, or one the manager rejects for this data type, fails with the error tied
		// to the name field.
		if (lname == null || lname.isEmpty()
				|| !_mng.verifyName(dataType, lname)) {
			throw new DialogException(
					ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _ctrlName);
		}
		long lID=-1;
		
		if ( _verifyID) {
			try {
				lID=Long.parseLong(_ctrlID.getText());
				// Zero, negative and non-numeric text all give the same ID error. For example, "0"
				// or "abc" fail, while "12" gives 12.
				if (lID<=0)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_ID_ERROR"), _ctrlID);
			}
			
		}
		boolean autoName=false;
		// A missing checkbox counts as not automatic.
		if(_ctrlAutomaticName != null) {
			autoName = _ctrlAutomaticName.isSelected();
		}
				
		// A hand-typed name that isBaseName accepts is refused; with the box ticked, the same name
		// is allowed.
		if (!autoName && _log.isBaseName(lname, new CvtLong(-1))) {
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_WITH_BASENAME"), _ctrlName);
		}
		// Uniqueness checks run only when the application option "Paste"/"Nonameconflict" is on.
		if ((Boolean)_mng.getDoc().getAppl().getApplOptions().getProperty("Paste", "Nonameconflict")) {
			// The name is checked only if it changed, and finding the edited logical itself is not
			// a clash.
			if ( !lname.equals(_log.getProperty("Name"))) {
				Logical found = _mng.findByNamespace(dataType, lname);
				if (found != null && found != _log)
					throw new DialogException(
							ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"),
							_ctrlName);
			}
			// The ID is checked only if it changed, and any logical found with that ID is a clash.
			if (_verifyID && lID != _log.getLongProperty("ID").longValue()) {
				Logical found = _mng.findByIdspace(dataType, new CvtLong(lID));			
				if (found != null)			
					throw new DialogException(
							ResCvt.getString("VERIFY_DATA_ID_ALREADY_EXISTS"),
							_ctrlID);
			}		
		}
		Document doc = _mng.getDoc();
		// The three changes are grouped and applied together, so one undo reverts name, ID and
		// flag at once.
		CmdArray cmds = new CmdArray(doc);		
		cmds.add(new CmdLogChgDataProperty(doc, _log, "Name", lname));	
		cmds.add(new CmdLogChgDataProperty(doc, _log, "ID", new CvtLong(lID)));
		cmds.add(new CmdLogChgDataProperty(doc, _log, "AutoName", new CvtBool(autoName)));
		cmds.firstdo();
		_cmdRegister.addCommandUndo(doc, cmds, "Name", "ID", "AutoName");
	}

	@Override
	public void doCreate() {
		createCtrlComponents();
		// The 2×2 grid puts the number label and ID field on the first row, and the name label
		// with checkbox and the name field on the second.
		setLayout(new GridLayout(2, 2));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		add(new JLabel(ResCvt.getString("GLOBAL_NUMBER")));
		add(_ctrlID);
		add(_automaticNamePanel);
		add(_ctrlName);		
	}

	protected void createCtrlComponents() {
		_ctrlID = new CvtJTextField();
		// Any insertion or removal in the ID text regenerates the name when automatic naming is
		// ticked.
		_ctrlID.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateName();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateName();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		_ctrlName = new CvtJTextField();
		// Typing in the name, except from updateName, clears automatic naming and refreshes the
		// title.
		_ctrlName.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				deselect();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				deselect();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			public void deselect() {
				if (_updateDeselectName) {
					_ctrlAutomaticName.setSelected(false);
					updateTitle();
				}
			}
		});
		_ctrlAutomaticName = new JCheckBox(ResCvt.getString("GLOBAL_AUTOMATIC"));
		// Every checkbox change runs updateName; unticking leaves the current name as it is.
		_ctrlAutomaticName.addItemListener(
		        e -> updateName());

		_automaticNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		_automaticNamePanel.add(new JLabel(ResCvt.getString("GLOBAL_NAME")+" ("));
		_automaticNamePanel.add(_ctrlAutomaticName);
		_automaticNamePanel.add(new JLabel(" )"));
	}

	protected String generateAutoName() {
		// The base name is followed by the raw ID text. For example, base "Pump" and ID "12" give
		// "Pump12".
		return _log.getBaseName() + _ctrlID.getText();
	}

	protected void updateName() {
		if (_ctrlAutomaticName.isSelected()) {
			_updateDeselectName = false;
			_ctrlName.setText(generateAutoName());
			_updateDeselectName = true;
			updateTitle();
		}
	}

	private void updateTitle() {
		String title = null;
		// The title includes the type name when a manager and a logical are set; otherwise it uses
		// the simple form with only the name.
		if (_mng != null && _log != null) {
			String typeName = _mng.getTypeName(_log.getDataType());
			title = ResCvt.msgFormat("DLG_EDIT_TITLE_MF", typeName,
					_ctrlName.getText());
		} else {
			title = ResCvt.msgFormat("DLG_EDIT_TITLE_SIMPLE_MF",
					_ctrlName.getText());
		}
		// The panel must already sit in a parent box, because the title is set there.
		getParentBox().setTitle(title);
	}

}
