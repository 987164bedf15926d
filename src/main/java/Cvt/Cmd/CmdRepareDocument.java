package Cvt.Cmd;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

/**
 * Répare les incohérences d'un document : les index de création des données et des graphiques sont renumérotés
 * (deux éléments ne partagent plus un même index, ce qui fausse la sauvegarde et les liens), puis les noms et les
 * identifiants en conflit sont rendus uniques. La renumérotation vide l'historique des commandes : la réparation
 * n'est pas annulable.
 */
public class CmdRepareDocument extends Command
{
	public CmdRepareDocument(Document doc)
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
		// Data indexes are renumbered, then graphics, before names and IDs are checked.
		_doc.getLogicalManager().reaffectCreateIdx();
		_grfManager.reaffectCreateIdx();
		if (!_doc.getLogicalManager().verifyUniqNameAndID())
		{
			// Names and IDs are changed only when a conflict is found.
			new CmdUniqNameAndID(_doc, false, true).firstdo();
		}
		// The history is emptied because earlier commands cannot be undone once indexes are
		// renumbered.
		_doc.trashHisto();
		_doc.setModified(true);
		updateAllView();
		CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_REPARE_DOCUMENT_DONE"));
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
