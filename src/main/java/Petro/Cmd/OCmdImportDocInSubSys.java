package Petro.Cmd;

import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdImportDocument;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.Blocs.OLogBlocProcessOutput;

import java.awt.datatransfer.Clipboard;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Import d'un document Petro (modèle de la bibliothèque) comme sous-système : un groupe vide,
 * nommé comme le modèle, est créé au point donné, puis le contenu du modèle est collé dans la page
 * du groupe. Les entrées et sorties de process du modèle peuvent être retirées, le sous-système
 * étant alors raccordé au schéma par les liens du groupe.
 */
public class OCmdImportDocInSubSys extends CmdImportDocument {

	private boolean _removeIO = false;
	private Group _group = null;
	private CmdCreateGroupEmpty _cmdGroup = null;
	private Command _cmdDel = null;

	public OCmdImportDocInSubSys(Document doc, Point2D pastePoint) {
		super(doc, pastePoint);
	}

	public OCmdImportDocInSubSys(Document doc) {
		super(doc);
	}

	/** Retire (ou non) les entrées et sorties de process du modèle importé. */
	public void setRemoveIO(boolean removeIO) {
		_removeIO = removeIO;
	}

	/** @return le groupe créé (null avant exécution ou en cas d'échec) */
	public Group getCreatedGroup() {
		return _group;
	}

	@Override
	public void firstdo() {
		_modelDoc = readModel();
		// A document cannot be imported into itself.
		if (_modelDoc == null || _modelDoc == _doc) {
			withoutEffect = true;
			return;
		}
		// groupe du sous-système, nommé comme le modèle
		String name = _modelFile != null ? _modelFile.getName() : _modelDoc.getFileName();
		// The extension is dropped, so "pump.petro" gives "pump"; idx > 0 keeps a name that starts
		// with a dot whole.
		int idx = name == null ? -1 : name.lastIndexOf('.');
		if (idx > 0) {
			name = name.substring(0, idx);
		}
		if (_page == null) {
			_page = _doc.getCurrentPage();
		}
		Page parentPage = _page;
		CmdCreateGroupEmpty cmdGroup = new CmdCreateGroupEmpty(_doc, name == null ? "" : name, _pastePoint);
		cmdGroup.setCurrentPage(parentPage);
		cmdGroup.firstdo();
		if (cmdGroup.noEffect() || cmdGroup.getCreatedGroup() == null) {
			withoutEffect = true;
			return;
		}
		_cmdGroup = cmdGroup;
		_group = cmdGroup.getCreatedGroup();

		// contenu du modèle dans la page du groupe
		_page = _group;
		super.firstdo();
		_page = parentPage;
		if (noEffect()) {
			// If nothing was imported, the group is removed again so that no empty subsystem is
			// left.
			_cmdGroup.undo();
			_cmdGroup = null;
			_group = null;
			return;
		}

		if (_removeIO) {
			List<ToolGraph> ios = new ArrayList<>();
			// Only the elements of the group's own page are checked.
			for (ToolGraph tg : _group) {
				Logical log = tg == null ? null : _doc.getMediator().getLogical(tg);
				if (log instanceof OLogBlocProcessInput || log instanceof OLogBlocProcessOutput) {
					ios.add(tg);
				}
			}
			if (!ios.isEmpty()) {
				Command cmdDel = _doc.getDeleteCmd(_group, ios);
				cmdDel.firstdo();
				// The deletion is kept only if it changed something, so undo and redo replay only
				// a deletion that took effect.
				if (!cmdDel.noEffect()) {
					_cmdDel = cmdDel;
				}
			}
		}
		updateAllView();
	}

	@Override
	public void undo() {
		// Steps are undone in reverse order: deletion, then paste, then group. Redo runs them in
		// the same order as firstdo.
		if (_cmdDel != null) {
			_cmdDel.undo();
		}
		super.undo();
		if (_cmdGroup != null) {
			_cmdGroup.undo();
		}
	}

	@Override
	public void redo() {
		if (_cmdGroup != null) {
			_cmdGroup.redo();
		}
		super.redo();
		if (_cmdDel != null) {
			_cmdDel.redo();
		}
	}

	/** Le contenu est collé en haut à gauche de la page du groupe. */
	@Override
	protected boolean importPage(Page modelPage, List<ToolGraph> graphs, Page dstPage, Point2D pastePoint) {
		// Pages other than the group's keep the given paste point.
		return super.importPage(modelPage, graphs, dstPage, dstPage == _group ? null : pastePoint);
	}

	@Override
	protected CmdClipboardPaste createPasteCommand(Clipboard clipboard) {
		return new OCmdClipboardPaste(_doc, clipboard);
	}
}
