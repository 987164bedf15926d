package Petro.Export;

import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Document;

import java.awt.datatransfer.Clipboard;

/**
 * Paste of the model of a component into the network exported from Petro. The paste is done by
 * the program: it is not undoable, asks nothing, checks nothing and computes nothing (the network
 * is compiled and checked at the end of the export). The data shared by the components (names
 * starting with {@link OExportPetri12#PREFIX_GLOBAL_LOGICALS}, kept by the renamer) are pasted
 * once: a data of the same name already in the network is used.
 */
public class OCmdClipboardPasteForExport extends CmdPasteAndRenum {

	public OCmdClipboardPasteForExport(final Document doc, final Clipboard clipboard) {
		super(doc, clipboard);
		setUndoable(false);
		setVerify(false);
		setEvaluateData(false);
		setChangeNameInDesc(false);
		setForceDataRenameable(true);
		// With this setting, a data whose name already exists in the network is reused rather than
		// renamed. This keeps the shared data single.
		setUsedExistingLogWhenConflictsName(true);
		setAutoRenumAndRename(true);
	}
}
