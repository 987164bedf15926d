package Cvt.Util.Templates;

import Cvt.Cmd.Command;
import Cvt.Cmd.ContextualCommand;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.util.List;

/**
 * Enregistre comme modèle les graphiques sélectionnés (et les données qu'ils utilisent) : ils sont
 * copiés dans un document temporaire, qui est enregistré comme modèle ({@link CmdCreateTemplate}).
 * Le document courant n'est pas modifié, la commande n'est pas annulable.
 */
public class CmdCreateTemplateFromSelection extends Command implements ContextualCommand {

	private List<ToolGraph> _selected;
	private File _templateFile;

	public CmdCreateTemplateFromSelection(Document doc) {
		super(doc);
	}

	@Override
	public void setSelected(List<ToolGraph> graphsList) {
		_selected = graphsList;
	}

	@Override
	public void firstdo() {
		// The copy works on the page selection, so the given graphics are selected first.
		if (_selected != null && !_selected.isEmpty()) {
			for (ToolGraph grf : _selected) {
				_doc.getGraphicManager().setSelected(grf, true);
			}
		}
		// A private clipboard keeps the user's clipboard untouched.
		final Clipboard clipboard = new Clipboard("template");
		final CmdClipboardCopy copy = new CmdClipboardCopy(_doc, clipboard);
		// The image is not placed on the system clipboard, so the user's clipboard is left as it
		// was.
		copy.setCopyImgToSystemClipBoard(false);
		copy.firstdo();

		// The selection is pasted into a temporary document, which leaves the current document
		// unchanged.
		final Document templateDoc = _doc.getAppl().createDocumentTmp();
		final CmdClipboardPaste paste = new CmdClipboardPaste(templateDoc, clipboard);
		// Nothing in the temporary document is meant to be undone, so the paste records no undo
		// step.
		paste.setUndoable(false);
		paste.firstdo();

		final CmdCreateTemplate create = new CmdCreateTemplate(templateDoc);
		create.firstdo();
		// Stays null when the user cancels the template creation.
		_templateFile = create.getTemplateFile();
	}

	/**
	 * @return le fichier du modèle enregistré, ou null si l'utilisateur a annulé
	 */
	public File getTemplateFile() {
		return _templateFile;
	}

	/**
	 * undo and redo do nothing because the current document is never modified.
	 */
	@Override
	public void undo() {
	}

	@Override
	public void redo() {
	}

	@Override
	public boolean isUndoable() {
		return false;
	}
}
