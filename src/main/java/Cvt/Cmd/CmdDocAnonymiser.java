package Cvt.Cmd;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import javax.swing.JOptionPane;

/**
 * Rend le document anonyme, pour qu'il puisse être transmis sans divulguer son contenu : les données et les
 * pages prennent des noms génériques, les descriptions et les textes libres sont effacés. L'opération est
 * définitive (elle n'entre pas dans l'historique) et demande une confirmation.
 */
public class CmdDocAnonymiser extends Command
{
	public CmdDocAnonymiser(Document doc)
	{
		super(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}

	@Override
	public void firstdo()
	{
		int answer = CvtOptionPane.showConfirmDialog(_doc.getAppl().getFrame(),
				ResCvt.getString("DLG_MSG_ANONYMISER_CONFIRM"), ResCvt.getString("MENU_DEBUG_ANONYMISER"),
				JOptionPane.OK_CANCEL_OPTION);
		// Any answer but OK, including closing the dialog, leaves the document untouched and keeps
		// the command out of the history.
		if (answer != JOptionPane.OK_OPTION)
		{
			withoutEffect = true;
			return;
		}
		_doc.getLogicalManager().anonymise();
		_grfManager.anonymise();
		// Without this, the document name, author and comment could still identify the source
		// after the data and pages are renamed.
		_doc.getGenInfo().setName("");
		_doc.getGenInfo().setAuthor("");
		_doc.getGenInfo().setComment("");
		// The history could bring the original names back.
		_doc.trashHisto();
		_doc.setModified(true);
		updateAllView();
	}

	/** Non annulable : jamais appelée. */
	@Override
	public void undo()
	{
	}

	/** Non annulable : jamais appelée. */
	@Override
	public void redo()
	{
	}
}
