/*
 * Creates a new profile table as one undoable command, asking the user to pick its type first when
 * none was given. firstdo adds a numbered and named table and sets its Args to the default list.
 * When editing is enabled it then opens the profile edit dialog, and cancelling that dialog undoes
 * both earlier steps. If the dialog requests a variable, generateProfil adds one and links it to
 * the table through a profile group. Each step that took effect is kept in _cmds in execution
 * order, and undo and redo replay that array while adjusting user counts on the table's column
 * names.
 */
package Petri12.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTabProfils.ProfilsType;
import Petri12.Doc.QLogVar;

import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class QCmdCreateTabProfils extends Command {

	/**
	 * Sub-commands that took effect, filled only by firstdo and generateProfil; undo and redo
	 * delegate to it.
	 */
	protected CmdArray _cmds;
	/**
	 * Chosen table type; null makes firstdo show the choice dialog.
	 */
	protected ProfilsType _profilsType;
	/**
	 * Table built by getCmdCreateTabProfils, read later by generateProfil, undo and redo.
	 */
	protected QLogTabProfils _createLog;
	/**
	 * Written to the new table's Args property in firstdo before the edit dialog opens.
	 */
	protected List<FormatLogicals> _defaultArgs = new ArrayList<>();
	protected boolean _valuesEditable = true;
	/**
	 * When false, firstdo skips the edit dialog, so no variable or profile group is created.
	 */
	protected boolean _isEditable = true;

	public QCmdCreateTabProfils(Document doc) {
		this(doc, null);
	}

	public QCmdCreateTabProfils(Document doc, ProfilsType choice) {
		super(doc);
		_cmds = new CmdArray(doc);
		_profilsType = choice;
	}

	public QLogTabProfils getCreatedLog() {
		return _createLog;
	}

	public void setValuesEditable(boolean editableValues) {
		_valuesEditable = editableValues;
	}

	public void setArgs(List<FormatLogicals> args) {
		_defaultArgs = args;
	}

	public void setOpenEditionBox(boolean isForEdition) {
		_isEditable = isForEdition;
	}

	/**
	 * Builds the edit command with the variable panel shown and the steps panel hidden; it must
	 * run after getCmdCreateTabProfils has set _createLog.
	 */
	protected QCmdEditTabProfils getCmdEditTabProfils() {
		QCmdEditTabProfils cmd = new QCmdEditTabProfils(_doc, _createLog);
		cmd.setCreateVar(true);
		cmd.setCreateStep(false);
		return cmd;
	}

	/**
	 * Builds the add command but does not run it. The ID is one past the manager's last ID, so a
	 * last ID of 5 gives 6, and the name search starts from the table's base name with that ID.
	 * Sets _createLog as a side effect.
	 */
	protected Command getCmdCreateTabProfils() {
		DataManager mng = _doc.getLogicalManager();
		long id = mng.getLastID(107)+1;
		QLogTabProfils tab = new QLogTabProfils(_profilsType);
		tab.setProperty("ID", new CvtLong(id));
		String name = mng.findAvailableName(tab.getBaseName(), 107, (int)id);
		tab.setProperty("Name", name);
		// TIME_VALUE tables get 2 columns and TIME_VALUE_LOOP tables get 3; any other type reaches
		// the assert.
		switch (_profilsType){
		case TIME_VALUE:
			tab.setProperty("colcount", new CvtLong(2L));
			break;
		case TIME_VALUE_LOOP:
			tab.setProperty("colcount", new CvtLong(3L));
			break;
		default:
			assert(false);
			break;
		}

		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, _doc.getLogicalManager(), tab);
		_createLog = tab;
		return cmd;
	}

	protected ProfilsType[] getItems() {
		return new ProfilsType[]{ProfilsType.TIME_VALUE, ProfilsType.TIME_VALUE_LOOP};
	}

	@Override
	public void firstdo() {

		if(_profilsType==null) {
			PanelProfilesChoice panel = new PanelProfilesChoice();
			panel.setChoices(getItems());
			Window parent = Appl.getAppl().getCurrentWindowFocusOwner();
			DefaultBoxDialogEx box = new DefaultBoxDialogEx(parent, panel);
			// Cancelling leaves the document untouched and marks the command as having no effect.
			if (!box.DoModal()) {
				withoutEffect = true;
				return;
			}
			_profilsType = panel.choice;
		}
		Command cmdadd = getCmdCreateTabProfils();
		cmdadd.firstdo();

		// The Args change is its own sub-command so it can be undone separately from the add.
		CmdLogChgDataProperty defaultVal = new CmdLogChgDataProperty(_doc, _createLog, "Args", _defaultArgs);
		defaultVal.firstdo();

		QCmdEditTabProfils cmdEd = null;
		if(_isEditable) {
			cmdEd = getCmdEditTabProfils();
			cmdEd.setValuesEditable(_valuesEditable);
			cmdEd.firstdo();
			if (cmdEd.noEffect()) {
				// Undoes in reverse order of execution, the Args change before the add.
				defaultVal.undo();
				cmdadd.undo();
				withoutEffect = true;
				return;
			}
		}
		_cmds.add(cmdadd);
		_cmds.add(defaultVal);
		if(cmdEd!=null) {
			_cmds.add(cmdEd);
			// The variable is generated only when the user asked for it in the edit dialog.
			if(cmdEd.createVar()) {
				generateProfil(cmdEd.getCreateVarName());
			}
		}
		_doc.setModified(true);
	}

	/**
	 * Adds a variable named varName and a profile group tying it to the new table. The initial
	 * value is the table's second argument only when there are at least two arguments and the
	 * first evaluates to 0: arguments 0 and 5 give 5, while 2 and 5 give 0. Any evaluation
	 * exception keeps 0. If the group command has no effect, the variable is removed again and
	 * nothing is recorded.
	 */
	protected void generateProfil(String varName) {
		DataManager mng = _doc.getLogicalManager();
		double initVal = 0;
		try {
			if(_createLog.getArgsCount()>1) {
				EvaluateHelper evaluator = _doc.getLogicalManager().getEvaluateHelper();
				double firstTime = evaluator.evaluate(_createLog.getArg(0));
				if(firstTime==0)
					initVal = evaluator.evaluate(_createLog.getArg(1));
			}
		}catch (Exception e) { }
		QLogVar var = new QLogVar(varName, initVal);
		CmdLogDataAdd cmdaddVar = new CmdLogDataAdd(_doc, mng, var);
		cmdaddVar.firstdo();
		CmdCreateProfilGroup profiling = new CmdCreateProfilGroup(_doc);
		profiling.setProfil(_createLog);
		profiling.setVariable(var);
		profiling.firstdo();
		if (profiling.noEffect()) {
			cmdaddVar.undo();
		} else {
			_cmds.add(cmdaddVar);
			_cmds.add(profiling);
		}
	}

	@Override
	public void undo() {
		// Column-name users are dropped before the sub-commands are undone, and redo adds them
		// back after replaying, so the two orders mirror each other.
		if(_createLog!=null) {
			@SuppressWarnings("unchecked")
			List<FormatLogicals> coNames = (List<FormatLogicals>) _createLog.getProperty("colnames");
			FormatLogicals.delUsers(coNames);
		}
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
		if(_createLog!=null) {
			@SuppressWarnings("unchecked")
			List<FormatLogicals> coNames = (List<FormatLogicals>) _createLog.getProperty("colnames");
			FormatLogicals.addUsers(coNames);
		}
	}

	@Override
	public boolean isUndoable() {
		return true;
	}


	/**
	 * Radio-button dialog body. setChoices must come before doCreate, which sizes the buttons from
	 * _items, and choice holds the result after copyFromCtrl.
	 */
	public class PanelProfilesChoice extends BoxDialogEXPanel {

		public ProfilsType choice;
		private ProfilsType[] _items;
		private JRadioButton[] _choicesCtrl;

		@Override
		public void doCreate() {
			JPanel centerPane = new CvtJPanel();
			ButtonGroup grp = new ButtonGroup();
			_choicesCtrl = new JRadioButton[_items.length];
			for(int k=0; k<_items.length; k++) {
				_choicesCtrl[k] = new JRadioButton(_items[k].getDesc());
				_choicesCtrl[k].setToolTipText(_items[k].getToolTip());
				grp.add(_choicesCtrl[k]);
				centerPane.add(_choicesCtrl[k], new GBC(0,k).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100.0, 0).setInsets(2));
			}
			add(centerPane, new GBC(0,0).setAnchor(GBC.CENTER).setInsets(2));
		}

		public void setChoices(ProfilsType[] items) {
			_items = items;
		}

		@Override
		public void copyToCtrl() {
			// Selects the button matching choice, else the first button.
			if(choice!=null) {
				for(int k=0; k<_items.length; k++) {
					if(_items[k]==choice) {
						_choicesCtrl[k].setSelected(true);
						return;
					}
				}
			}
			_choicesCtrl[0].setSelected(true);
		}

		@Override
		public void copyFromCtrl() throws DialogException {
			for(int k=0; k<_choicesCtrl.length; k++)
				if(_choicesCtrl[k].isSelected()) {
					choice = _items[k];
					return;
				}
			// Reached only when no button is selected; it reports a dialog error instead of
			// setting choice.
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), this);
		}

		@Override
		public void onCancel() { }
	}
}
