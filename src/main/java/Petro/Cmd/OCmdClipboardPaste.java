package Petro.Cmd;

import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Document;

import java.awt.datatransfer.Clipboard;

/**
 * Collage du presse-papiers dans un document Petro : les composants collés sont renommés et
 * renumérotés (règle choisie par l'utilisateur), pour que leurs noms, qui nomment les variables
 * du modèle exporté, restent uniques.
 */
public class OCmdClipboardPaste extends CmdPasteAndRenum {

	public OCmdClipboardPaste(Document doc) {
		// Renaming and renumbering are done entirely by CmdPasteAndRenum.
		super(doc);
	}

	public OCmdClipboardPaste(Document doc, Clipboard clipboard) {
		super(doc, clipboard);
	}
}
