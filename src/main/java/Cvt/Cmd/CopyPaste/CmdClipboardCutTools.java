package Cvt.Cmd.CopyPaste;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import java.util.Collection;

/**
 * Coupe de graphiques donnés : copie dans le presse-papiers de l'application (la sélection est marquée
 * "coupée" et ne peut être collée que dans son document), puis suppression.
 * <p>
 * Seule la suppression est annulable : le presse-papiers garde la copie.
 * <p>
 * Cuts given graphics: copy to the application clipboard, then removal (undoable).
 */
public class CmdClipboardCutTools extends Command
{
	private final CmdClipboardCopyTools _copy;
	private final CmdClipboardDeleteTools _delete;

	/**
	 * @param doc le document des graphiques.
	 * @param tgs les graphiques à couper.
	 */
	public CmdClipboardCutTools(Document doc, ToolGraph... tgs)
	{
		super(doc);
		_copy = new CmdClipboardCopyTools(doc, tgs);
		_delete = new CmdClipboardDeleteTools(doc, tgs);
	}

	/**
	 * @param doc le document des graphiques.
	 * @param tgs les graphiques à couper.
	 */
	public CmdClipboardCutTools(Document doc, Collection<? extends ToolGraph> tgs)
	{
		this(doc, tgs.toArray(new ToolGraph[0]));
	}

	/**
	 * Cutting runs the copy first, so the clipboard is filled before any graphic is removed.
	 */
	@Override
	public void firstdo()
	{
		_copy.firstdo();
		// If the copy memorized nothing, nothing is deleted and the command has no effect; the
		// selection is not marked as cut.
		if (_copy._infoSelect == null || _copy._infoSelect.size() == 0)
		{
			withoutEffect = true;
			return;
		}
		// The selection is marked as cut only after a non-empty copy and before the deletion.
		_copy._infoSelect._flagcut = true;
		_delete.firstdo();
		if (_delete.noEffect())
			withoutEffect = true;
	}

	/**
	 * Undo restores only the deleted graphics and leaves the clipboard as the cut set it.
	 */
	@Override
	public void undo()
	{
		_delete.undo();
	}

	@Override
	public void redo()
	{
		_delete.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
