package Bool.Export;

import Bool.Cmd.CmdExportDag;
import Bool.Computation.AlbiziaMessages;
import Bool.Computation.ComputationTarget;
import Bool.Computation.DefaultAlbiProperties;
import Bool.Doc.BFRCCFType;
import Bool.Doc.BooleanManager;
import Bool.Res.ResAralia;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;

import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.api.AlbiStoreFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Export of the model of a document through the boolean engine: the DAG of the model is loaded in
 * a store of the engine (the common cause failures expanded in groups of events when asked), then
 * the store writes it in the format asked (DAG of Aralia, Open-PSA model exchange format...).
 */
public class CmdExportAlbiStore extends Command
{
	/**
	 * Only one export store exists under this name at a time; one left under it is deleted before
	 * loading.
	 */
	private static final String STORE_NAME = "ExportStore";

	private final AlbiStore.Format _format;
	private boolean _expandAllCCF = false;
	private File _file = null;

	/**
	 * @param doc the document
	 * @param format the format of the file written
	 */
	public CmdExportAlbiStore(final Document doc, final AlbiStore.Format format)
	{
		super(doc);
		_format = format;
	}

	/** @param expand true to write the common cause failures expanded in groups of events */
	public void setExpandAllCCF(final boolean expand)
	{
		_expandAllCCF = expand;
	}

	/** @param file the file written (no dialog), null to ask it to the user */
	public void setFile(final File file)
	{
		_file = file;
	}

	/** @return the extension of the files of the format */
	private String getExtension()
	{
		switch (_format)
		{
			case OPENPSA:
				return "xml";
			default:
				return "dag";
		}
	}

	@Override
	public void firstdo()
	{
		// Set before any early return: an export never changes the document.
		withoutEffect = true;
		if (!(_doc.getLogicalManager() instanceof BooleanManager))
			return;
		// A file set beforehand skips the dialog; a cancelled dialog gives null and ends the
		// export.
		final File file = _file != null ? _file
				: FileChooserUtility.chooserSaveAsFile(_doc.getAppl().getCurrentModal(), getExtension(), null);
		if (file == null)
			return;
		final GRIFMessages msgs = new GRIFMessages();
		AlbiStore store = null;
		try
		{
			final String dag = CmdExportDag.writeDag(_doc, ComputationTarget.TARGET_ALL, false, false, !_expandAllCCF);
			final AlbiStore old = AlbiStoreFactory.getInstance().getStores().get(STORE_NAME);
			if (old != null)
				AlbiStoreFactory.getInstance().deleteStore(old);
			store = AlbiStoreFactory.getInstance().createStore();
			final AlbiErrorHandler loadHandler = new AlbiErrorHandler();
			// The DAG is always loaded as Aralia text whatever the output format; _format only
			// chooses how the store is written.
			store.loadStream(AlbiStore.Format.ARALIA, new StringReader(dag), STORE_NAME, loadHandler);
			// Errors stop the export; warnings alone are kept and shown at the end.
			if (addMessages(msgs, loadHandler))
			{
				show(msgs);
				return;
			}
			if (_expandAllCCF)
			{
				final DefaultAlbiProperties props = new DefaultAlbiProperties(_doc.getDocOptions());
				final Object bfr = _doc.getDocOptions().getProperty("Aralia", "BFRAlgo");
				// A missing option, or one of another type, leaves the engine's BFR algorithm
				// unset in the properties.
				if (bfr instanceof BFRCCFType)
					props.put(AlbiCCF.PROP_BFR_ALGO, ((BFRCCFType) bfr).getAlbiziaType());
				final AlbiErrorHandler expandHandler = new AlbiErrorHandler();
				store.expandAllCCF(expandHandler, props);
				if (addMessages(msgs, expandHandler))
				{
					show(msgs);
					return;
				}
			}
			final AlbiErrorHandler writeHandler = new AlbiErrorHandler();
			// The file is closed by the try block before the write messages are checked; an error
			// opening or writing it goes to the catch below.
			try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
			{
				store.writeStream(_format, out, writeHandler);
			}
			if (addMessages(msgs, writeHandler))
			{
				show(msgs);
				return;
			}
		}
		catch (IOException | Util.Exception.GrifException e)
		{
			Loggeur.log(e);
			msgs.addException(e);
			show(msgs);
			return;
		}
		finally
		{
			// Runs on every path, including the early returns after engine errors, so no store is
			// left behind.
			if (store != null)
				AlbiStoreFactory.getInstance().deleteStore(store);
		}
		// Reached only without errors; warnings are shown before the export is logged.
		if (!msgs.isEmpty())
			show(msgs);
		Loggeur.log(Loggeur.INFO, ResAralia.msgFormat("MSG_DAG_EXPORTED_MF", file.getAbsolutePath()));
	}

	/** @return true when the engine reported errors */
	private static boolean addMessages(final GRIFMessages msgs, final AlbiErrorHandler handler)
	{
		if (handler.isEmpty())
			return false;
		final AlbiziaMessages albiMsgs = new AlbiziaMessages(handler);
		msgs.addMessages(albiMsgs);
		// Warnings alone are added but return false, so the export goes on.
		return albiMsgs.containsErrors();
	}

	private void show(final GRIFMessages msgs)
	{
		GRIFMessagesBox.showMessages(_doc.getAppl().getCurrentModal(), msgs, ResAralia.getString("MENU_FILE_EXPORT_OPEN_PSA"),
				null);
	}

	@Override
	public void undo()
	{
		// an export does not change the document
	}

	@Override
	public void redo()
	{
		// an export does not change the document
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}
}
