package ETree.Cmd;

import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Page;

/**
 * Paste in a page of event tree: the graphics of the clipboard are pasted, then the event tree of
 * the page is laid out again (its columns and branches are placed by the layout, not where they
 * were copied).
 */
public class ECmdClipboardPaste extends CmdClipboardPaste {

	private ECmdOrganisePage _organise;

	public ECmdClipboardPaste(Document doc) {
		super(doc);
	}

	@Override
	public void firstdo() {
		// Taken before the paste, so the layout is done on the page pasted into.
		Page page = _page;
		super.firstdo();
		if (noEffect())
			return;
		_organise = new ECmdOrganisePage(_doc);
		_organise.setCurrentPage(page);
		_organise.firstdo();
	}

	@Override
	public void undo() {
		// Undone in reverse order: layout first, then the paste; redo does the opposite.
		if (_organise != null && !_organise.noEffect())
			_organise.undo();
		super.undo();
	}

	@Override
	public void redo() {
		super.redo();
		if (_organise != null && !_organise.noEffect())
			_organise.redo();
	}
}
