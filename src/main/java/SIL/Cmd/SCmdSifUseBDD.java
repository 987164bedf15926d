package SIL.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;

import SIL.BDD.SManagerBDDConnexion;
import SIL.Doc.SLogComponent;
import SIL.Ihm.TBoxCopyFrom;
import SIL.Res.ResSIL;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Copies into a component the parameters of a record of the component database connected (the
 * user chooses the record among those of the same kind). With the lock, the component stays locked
 * to the database: its parameters can no more be edited.
 */
public class SCmdSifUseBDD extends SCmdSifUseModel
{
	public SCmdSifUseBDD(Document doc, SLogComponent comp)
	{
		super(doc, comp);
	}

	@Override
	public void firstdo()
	{
		// Created before any early return so that undo and redo never meet a null array, even for
		// a command without effect.
		_cmds = new CmdArray(_doc);
		if (_comp == null)
		{
			withoutEffect = true;
			return;
		}
		SManagerBDDConnexion connexion = SManagerBDDConnexion.getInstance(SManagerBDDConnexion.APPL_MNG);
		if (connexion.getProvider() == null || !connexion.isLoaded())
		{
			showError(ResSIL.getString("DLG_BDD_NOT_CONNECTED"));
			withoutEffect = true;
			return;
		}
		Document bddDoc = connexion.getBDDDocument();

		// The owner window is the parent itself when it is a window, else its window ancestor.
		// Without a parent, or when that window is not a Frame, the application frame owns the
		// dialog.
		Window window = (_parentComponent == null) ? null
				: (_parentComponent instanceof Window) ? (Window) _parentComponent : SwingUtilities.getWindowAncestor(_parentComponent);
		Frame frame = (window instanceof Frame) ? (Frame) window : Appl.getAppl().getFrame();
		TBoxCopyFrom dlg = new TBoxCopyFrom(frame);
		dlg.init(bddDoc.getLogicalManager(), _comp);
		// Cancelling, or confirming with no record chosen, leaves the component unchanged.
		if (!dlg.DoModal() || dlg.selComp == null)
		{
			withoutEffect = true;
			return;
		}
		// The lock points to the path of the database currently connected, not to the record
		// chosen.
		copyFrom(dlg.selComp, connexion.getProvider().getBDDCurrentPath());
	}
}
