package ETree.Cmd;

import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;

import ETree.Doc.EToolInitEvtColumn;

/**
 * Edition of the column of the initiating event of an event tree: its name and its description,
 * the text of its header. The page is laid out again after the change.
 */
public class ECmdEditInitEvtColumn extends CmdEditBasicProp {

	private ECmdOrganisePage _organise;

	public ECmdEditInitEvtColumn(Document doc, EToolInitEvtColumn tool) {
		super(doc, tool);
	}

	@Override
	public void firstdo() {
		super.firstdo();
		// No change: no layout, _organise stays null and undo and redo touch only the edit.
		if (noEffect())
			return;
		_organise = new ECmdOrganisePage(_doc);
		_organise.firstdo();
	}

	@Override
	public void undo() {
		// The layout is undone before the edit and redone after it.
		if (_organise != null)
			_organise.undo();
		super.undo();
	}

	@Override
	public void redo() {
		super.redo();
		if (_organise != null)
			_organise.redo();
	}
}
