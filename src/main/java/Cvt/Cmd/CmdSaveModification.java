package Cvt.Cmd;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.DocInfo.ModificationPanel;
import Cvt.Document;
import Cvt.ModificationMadeByUser;
import Cvt.Res.ResCvt;

import Util.CvtDesktop;

import java.util.ArrayList;
import java.util.List;

/**
 * Command allowing to save modification informations made by user such as date (now by default, editable), description, versions, ...
 * 
 */

public class CmdSaveModification extends Command {
	private List<ModificationMadeByUser> _oldModifs, _newModifs;

	/**
	 * Construction
	 */
	public CmdSaveModification(Document doc) {
		super(doc);
	}

	public void firstdo() {
		_oldModifs = getDoc().getGenInfo().getModifications();

		DefaultBoxDialogEx box = getDlg();
		ModificationPanel panel = (ModificationPanel) box.getPanel();
		long oldDate = System.currentTimeMillis();
		String oldUserVersion = "";

		String oldUser = CvtDesktop.getUserName();
		oldUser = oldUser == null ? "" : oldUser;
		String oldSoftwareVersion = "GRIF2023.17";

		panel.setUserName(oldUser);
		panel.setDate(oldDate);
		panel.setDesc("");
		// Only the latest entry's user version is used to prefill the dialog; with no history it
		// stays "".
		if (_oldModifs != null && !_oldModifs.isEmpty()) {
			oldUserVersion = _oldModifs
					.get(_oldModifs.size() - 1).getVersionUser();
			panel.setVersionUser(oldUserVersion);
		}

		panel.setVersionSoftware(oldSoftwareVersion);
		if (!box.DoModal())
			withoutEffect = true;
		else {
			// maybe there are really no modification ...
			String newUserVersion = panel.getVersionUser();
			String newDesc = panel.getDesc();
			long newDate = panel.getDate();
			String newSoftwareVersion = panel.getVersionSoftware();

			String newUser = panel.getUserName();
			boolean changed = false;
			// The default date is now, so any date edit counts as a change. Any description that
			// is not blank also counts.
			changed |= (newDate != oldDate);
			changed |= (newDesc.trim().length() != 0);
			// Counts as changed when exactly one of the versions is null, or when both are set and
			// differ.
			changed |= ((newUserVersion == null) ^ (oldUserVersion == null))
					|| ((oldUserVersion != null) && !oldUserVersion
							.equals(newUserVersion));
			changed |= !((oldSoftwareVersion).equals(newSoftwareVersion));

			changed |= !((oldUser).equals(newUser));

			if (!changed) {
				// Modification not saved because no one modification has been
				// done, this command is cancelled and becomes invisible.
				withoutEffect = true;
			} else {
				// Creates a new modification
				ModificationMadeByUser modif = new ModificationMadeByUser();
				// Stores the date edited in the panel (the time the dialog opened by default).
				modif.setDate(newDate);
				modif.setUserName(panel.getUserName());
				modif.setDesc(panel.getDesc());
				modif.setVersionUser(panel.getVersionUser());
				modif.setVersionSoftware(panel.getVersionSoftware());
				// Create a new modifications listing to allow operations
				// and history management
				_newModifs = _oldModifs == null ? new ArrayList<>() : new ArrayList<>(_oldModifs);
				_newModifs.add(modif);
				redo();
			}
		}
	}

	public void undo() {
		getDoc().getGenInfo().setModifications(_oldModifs);
	}

	public void redo() {
		getDoc().getGenInfo().setModifications(_newModifs);
	}

	public boolean isUndoable() {
		return true;
	}

	/*
	 * Dialog to edit parameters of the modification.
	 */
	private static DefaultBoxDialogEx __dlg = null;
	private static ModificationPanel __panel = null;
	protected static int __codeRefresh = -1;

	// get the property dialog. Create it if needed.
	protected DefaultBoxDialogEx getDlg() {
		// The dialog is shared by every instance and is rebuilt only when the application's
		// refresh code changes.
		if (__dlg == null || _doc.getAppl().getCodeRefresh() != __codeRefresh) {
			__panel = new ModificationPanel();
			__dlg = new DefaultBoxDialogEx(_doc.getAppl().getFrame(), __panel);
			__dlg.setTitle(ResCvt.getString("DLG_MODIFICATIONS_TITLE"));
			__codeRefresh = _doc.getAppl().getCodeRefresh();

		}
		return __dlg;
	}
}
