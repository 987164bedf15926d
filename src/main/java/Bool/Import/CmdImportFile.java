package Bool.Import;

import Bool.BoolMultiAppl;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.CmdPageRename;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Import.DocumentProvider;
import Cvt.Import.DocumentProviderXML;
import Cvt.Launcher.GRIFFileExtension;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManagerTypes;

import Util.Logging.GRIFMessages;
import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Imports in a multi-model document the model of a document of a module (fault tree, SIL, block
 * diagram, network, event tree, risk analysis) or of another multi-model document: the file is
 * read in a document of its own, then each of its pages is copied in a new page of the same model
 * of the document (with its data, renumbered when the names or the numbers are used). The import is
 * undone as one command.
 */
public class CmdImportFile extends Command
{
	/** The extensions of the files that can be imported. */
	private static final String FILTER = String.join(";", "*." + GRIFFileExtension.JTR, "*." + GRIFFileExtension.SIL,
			"*." + GRIFFileExtension.JBD, "*." + GRIFFileExtension.JRA, "*." + GRIFFileExtension.JETR,
			"*." + GRIFFileExtension.JRI, "*." + GRIFFileExtension.BOOL);

	private final CmdArray _cmds;
	private File _file = null;
	private final GRIFMessages _msgs = new GRIFMessages();

	/**
	 * @param doc the multi-model document
	 */
	public CmdImportFile(final Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
	}

	/** @param file the file imported (no dialog), null to ask it to the user */
	public void setFile(final File file)
	{
		_file = file;
	}

	@Override
	public void firstdo()
	{
		// A file given by setFile is imported without any dialog.
		final File file = _file != null ? _file : _doc.getAppl().chooserOpenFile(FILTER);
		if (file == null)
		{
			// The user cancelled: nothing is changed and the command is not kept.
			withoutEffect = true;
			return;
		}
		final int mngType = getModelType(file);
		if (mngType < 0)
		{
			// Neither a known module nor a multi-model document: an error is shown and nothing is
			// imported.
			_msgs.addError(ResAralia.msgFormat("MSG_IMPORT_FILE_UNKNOWN_MF", file.getName()));
			show();
			withoutEffect = true;
			return;
		}
		// A multi-model document is read with the default flag; a document of a module is read
		// with the flag of its module.
		final int flag = mngType == DataManagerTypes.BOOLMULTI ? DocumentProvider.DEFAULT_IMPORT_FLAG
				: BoolMultiAppl.getImportFlag(mngType);
		final Document read = DocumentProvider.readDoc(file, flag, _msgs, false);
		// The reading failed: its messages are shown and nothing is imported.
		if (read == null)
		{
			show();
			withoutEffect = true;
			return;
		}
		try
		{
			// Iterates over a copy of the pages of the document read.
			for (final Page page : new ArrayList<>(read.getPages()))
				importPage(read, page);
		}
		finally
		{
			// The document read is thrown away even when a page fails to import.
			read.trash();
		}
		show();
		// When no page brought anything, the command is not kept.
		if (_cmds.noEffect())
			withoutEffect = true;
		else
			refresh();
	}

	/** The page is copied in a new page of its model. */
	private void importPage(final Document read, final Page page)
	{
		// An empty page creates no page in the document.
		if (page.size() == 0)
			return;
		read.setCurrentPage(page);
		// The whole page is selected and copied, without putting an image on the system clipboard.
		read.getGraphicManager().setSelectAllGraph(page, true);
		final CmdClipboardCopy copy = new CmdClipboardCopy(read);
		copy.setCopyImgToSystemClipBoard(false);
		copy.firstdo();

		final CmdPageNew pageNew = new CmdPageNew(_doc, true);
		pageNew.setDefaultType(page.getMngType());
		pageNew.firstdo();
		// When no page could be created, nothing of this page is recorded and the next page is
		// tried.
		if (pageNew.noEffect() || pageNew.getNewPage() == null)
			return;
		// Each step is recorded once done, so undo and redo replay them as one command.
		_cmds.add(pageNew);
		// The new page takes the name of the page read.
		final CmdPageRename rename = new CmdPageRename(_doc, pageNew.getNewPage(), page.getName());
		rename.firstdo();
		_cmds.add(rename);

		// The paste command of the document is pasted in the new page, not the current one.
		final CmdClipboardPaste paste = _doc.getCmdClipboardPaste();
		paste.setCurrentPage(pageNew.getNewPage());
		// only the names and numbers already used in the document are changed, without asking
		paste.setActivatePasteAndRenum(false);
		paste.setAutoRenumAndRename(false);
		paste.firstdo();
		if (!paste.noEffect())
			_cmds.add(paste);
	}

	/**
	 * @return the type of model of the document of the file, -1 when it is not a known one. The
	 *         file is the XML of the document or, as the documents are saved, a zip holding it
	 *         ("document.xml").
	 */
	private int getModelType(final File file)
	{
		File xml = file;
		File extracted = null;
		try
		{
			// The file is read as XML when it is one; otherwise a zip must hold "document.xml".
			if (!DocumentProvider.isFileXML(file, _msgs) && DocumentProvider.isFileZIP(file, _msgs))
			{
				extracted = TemporaryFileCreator.createTempFile("importFile", ".xml");
				try (ZipFile zip = new ZipFile(file))
				{
					final ZipEntry entry = zip.getEntry("document.xml");
					// A zip without "document.xml" is not a known document; the temporary file is
					// still deleted below.
					if (entry == null)
						return -1;
					try (InputStream in = zip.getInputStream(entry))
					{
						Files.copy(in, extracted.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				xml = extracted;
			}
			final String docType = new DocumentProviderXML(xml).getVersionHandler().getDocType();
			final int type = DataManagerTypes.getManagerTypeForDocType(docType);
			// Only these types can be imported; any other type gives -1.
			final List<Integer> known = List.of(DataManagerTypes.TREE, DataManagerTypes.SIL, DataManagerTypes.TALVEVEL,
					DataManagerTypes.TORSALIO, DataManagerTypes.ETREE, DataManagerTypes.RISK, DataManagerTypes.BOOLMULTI);
			return known.contains(type) ? type : -1;
		}
		catch (Exception e)
		{
			// A file that cannot be read counts as unknown; the exception is logged and added to
			// the messages.
			Loggeur.log(e);
			_msgs.addException(e);
			return -1;
		}
		finally
		{
			// The temporary file is deleted at once or, failing that, when the program exits.
			if (extracted != null && !extracted.delete())
				extracted.deleteOnExit();
		}
	}

	private void show()
	{
		// Nothing is shown when there is no message.
		if (!_msgs.isEmpty())
			GRIFMessagesBox.showMessages(_doc.getAppl().getFrame(), _msgs, ResAralia.getString("MENU_FILE_IMPORT_ACTION"),
					null);
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
