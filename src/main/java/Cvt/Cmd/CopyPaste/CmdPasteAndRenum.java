package Cvt.Cmd.CopyPaste;

import Cvt.Document;

import java.awt.datatransfer.Clipboard;

/**
 * Collage du presse-papiers avec renommage et renumérotation des logiques collées : l'utilisateur choisit la
 * règle de renommage (automatique ou expression régulière), sauf si des renommeurs sont donnés ou si le mode
 * automatique est demandé.
 * <p>
 * Paste with renaming and renumbering of the pasted logicals.
 */
public class CmdPasteAndRenum extends CmdClipboardPaste
{
	/**
	 * @param doc le document de destination (presse-papiers de l'application).
	 */
	public CmdPasteAndRenum(Document doc)
	{
		super(doc);
		// Both constructors turn this on after super(), so this command always prompts for
		// renaming unless renamers or automatic mode are set.
		setActivatePasteAndRenum(true);
	}

	/**
	 * @param doc le document de destination.
	 * @param clipboard le presse-papiers à coller.
	 */
	public CmdPasteAndRenum(Document doc, Clipboard clipboard)
	{
		super(doc, clipboard);
		setActivatePasteAndRenum(true);
	}
}
