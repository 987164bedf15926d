/*
 * Duplicates a SIF, given by its tool or its logical, into a destination document that defaults to
 * the source one. firstdo copies from the source document and pastes into the destination with
 * automatic renumbering and renaming, then reads the pasted SIF back as the destination's current
 * SIF. The new page, the paste and the added SRS copy are recorded in a command array for undo and
 * redo; the copy step is not.
 */
package SIL.Cmd;

import Bool.Doc.BoolDocument;
import Bool.SRS.LogSRS;
import Bool.ViewOneLogSelection;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardCopyTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Mediator;

import SIL.Doc.SManager;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.ToolSIF;

import Util.Bean.CvtLong;

/**
 * Crée une nouvelle page et y colle une copie du tool SIF (et de sa courbe),
 * puis duplique le SRS associé s'il existe.
 */
public class SCmdDuplicateSSIF extends Command {

	private CmdArray _cmds;
	private final ToolSIF _toolSif;
	private final SSIF _sif;
	private SSIF _newSif;
	private Document _destDoc;
	private Page _pageOfNewSif;

	public SCmdDuplicateSSIF(Document doc, ToolSIF toolSif) {
		super(doc);
		_toolSif = toolSif;
		_sif = (SSIF)_doc.getMediator().getLogical(_toolSif);
		_destDoc = doc;
	}
	/**
	 * Looks up the SIF's graphic tool; if none is found, firstdo ends without effect.
	 */
	public SCmdDuplicateSSIF(Document doc, SSIF sif) {
		super(doc);
		_sif = sif;
		_toolSif = (ToolSIF) _doc.getMediator().getGraph(_sif);
		_destDoc = doc;
	}
	/**
	 * Takes effect only if called before firstdo, which builds the command array and the new page
	 * in this document.
	 */
	public void setDestDoc(Document doc) {
		_destDoc = doc;
	}

	public void firstdo() {
		_cmds = new CmdArray(_destDoc);

		if (_toolSif == null) {
			withoutEffect = true;
			return;
		}

		// creation page sif
		CmdPageNew pageNew = new CmdPageNew(_destDoc, true);
		pageNew.setDefaultType(2);
		pageNew.firstdo();
		_pageOfNewSif = pageNew.getNewPage();
		_cmds.add(pageNew);

		// copies
		SToolCourbe sToolCourbe = SManager.getSToolCourbe(_toolSif);
		CmdClipboardCopy cmdcopy;
		if (sToolCourbe != null) {
			cmdcopy = new CmdClipboardCopyTools(_doc, _toolSif, sToolCourbe);
		} else {
			cmdcopy = new CmdClipboardCopyTools(_doc, _toolSif);
		}
		cmdcopy.firstdo();

		// paste
		CmdClipboardPaste cmdPaste = new SCmdPasteAndRenum(_destDoc);
		cmdPaste.setAutoRenumAndRename(true);
		// Name conflicts are not settled by reusing an existing logical of the same name.
		cmdPaste.setUsedExistingLogWhenConflictsName(false);
		cmdPaste.setCurrentPage(_pageOfNewSif);
		cmdPaste.firstdo();
		_cmds.add(cmdPaste);

		// The pasted SIF is read back as the current SIF of _destDoc; if there is none, the new page
		// and the paste are undone.
		_newSif = ((BoolDocument)_destDoc).getCurrentSif();
		if (_newSif == null) {
			_cmds.undo();
			withoutEffect = true;
			return;
		}

		Mediator med = _doc.getMediator();
		// The source SIF is read back through the tool from the source document's mediator, and
		// its SRS is the one duplicated.
		SSIF originalSIF = (SSIF) med.getLogical(_toolSif);

		// duplication srs
		LogSRS srs = originalSIF.getSRS();
		if (srs != null) {
			// The clone gets an ID one above the destination's last ID for this number, a name of
			// its base name, '_' and the new SIF's export ID (base "SRS" and export ID "SIF_3"
			// give "SRS_SIF_3"), and a result reference to the new SIF.
			LogSRS duplicatedSRS = (LogSRS) srs.clone();
			duplicatedSRS.setProperty("ID", new CvtLong(_destDoc.getLogicalManager().getLastID(55)+1L));

			StringBuilder newName = new StringBuilder().append(duplicatedSRS.getBaseName()).append('_').append(_newSif.getExportID());
			duplicatedSRS.setProperty("Name", newName.toString());

			duplicatedSRS.setProperty("resultRef",FormatLogicals.createUnAttachedFormatLogicals(_newSif,duplicatedSRS));


			CmdLogDataAdd cmdAddSRS = new CmdLogDataAdd(_destDoc, _destDoc.getLogicalManager(), duplicatedSRS, true);

			cmdAddSRS.firstdo();
			_cmds.add(cmdAddSRS);


		}

		((ViewOneLogSelection) _destDoc.getAppl().getView()).setSelection(_newSif, true);
	}

	public void undo() {
		_cmds.undo();
	}

	public void redo() {
		_cmds.redo();
	}

	public boolean isUndoable() {
		return true;
	}
	public SSIF getNewSif() {
		return _newSif;
	}
}
