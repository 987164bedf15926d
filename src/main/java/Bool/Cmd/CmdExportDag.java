package Bool.Cmd;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BooleanManager;
import Bool.Res.ResAralia;

import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;

import Util.Appl.Option.OptionsToolsInterface;
import Util.File.FileChooserUtility;
import Util.Logging.Loggeur;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Exports the model of the document as the DAG written for the boolean engine (a text file chosen
 * by the user): the formulas, then the laws, parameters and CCF. The export covers the variables
 * under a target (all the variables, the observed ones, the selected ones); a "simple" export
 * writes the values of the parameters instead of their names. The CCF may be expanded or left
 * as they are, and the CCF without member in the export may be removed.
 */
public class CmdExportDag extends Command
{
	private final boolean _simple;
	private final ComputationTarget _target;

	private boolean _removeUnusedCCF = false;
	private boolean _expandAllCCF = true;
	private boolean _expandBetaTotalCCF = true;
	/** The file written, null to ask it to the user. */
	private File _file = null;

	/**
	 * Export of the whole model.
	 *
	 * @param doc the document
	 */
	public CmdExportDag(final Document doc)
	{
		this(doc, false, ComputationTarget.TARGET_ALL);
	}

	/**
	 * @param doc the document
	 * @param simple true to write the values of the parameters instead of their names
	 * @param target the variables exported: the ones under this target
	 */
	public CmdExportDag(final Document doc, final boolean simple, final ComputationTarget target)
	{
		super(doc);
		_simple = simple;
		_target = target;
	}

	/** @param remove true to remove the CCF without member in the export */
	public void setRemoveUnusedCCF(final boolean remove)
	{
		_removeUnusedCCF = remove;
	}

	/** @param expand true to write the CCF as groups of events (converted models) */
	public void setExpandAllCCF(final boolean expand)
	{
		_expandAllCCF = expand;
	}

	/** @param file the file written (no dialog), null to ask it to the user */
	public void setFile(final File file)
	{
		_file = file;
	}

	/** @param expand true to write the total beta CCF as transformed laws of their members */
	public void setExpandBetaTOTALCCF(final boolean expand)
	{
		_expandBetaTotalCCF = expand;
	}

	@Override
	public void firstdo()
	{
		// An export never changes the document, so the command is marked without effect from the
		// start, whether it returns early, fails or writes the file.
		withoutEffect = true;
		final DataManager mng = _doc.getLogicalManager();
		// Only a boolean manager can write the DAG; with any other manager the command returns
		// without a file or a message.
		if (!(mng instanceof BooleanManager))
			return;
		final File file = _file != null ? _file
				: FileChooserUtility.chooserSaveAsFile(_doc.getAppl().getCurrentModal(), "dag", null);
		// A null file means the user cancelled the dialog: nothing is written and nothing is
		// reported.
		if (file == null)
			return;
		try
		{
			final String dag = writeDag(_doc, _target, _simple, _removeUnusedCCF, _expandBetaTotalCCF);
			if (!_expandAllCCF)
				Loggeur.log(Loggeur.FINE, "DAG exported with the CCF as written by the model");
			// The file is always written in UTF-8, whatever the platform default encoding is.
			try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
			{
				out.write(dag);
			}
		}
		catch (IOException | Util.Exception.GrifException e)
		{
			// On error the message is shown and the method returns, so the success message below
			// is logged only after the file is written.
			Loggeur.log(e);
			GRIFMessagesBox.showMessages(_doc.getAppl().getCurrentModal(), e);
			return;
		}
		Loggeur.log(Loggeur.INFO, ResAralia.msgFormat("MSG_DAG_EXPORTED_MF", file.getAbsolutePath()));
	}

	/**
	 * Writes the DAG of the model of a document: a header, the formulas, then the laws and the
	 * parameters.
	 *
	 * @param doc the document (its data manager is a boolean manager)
	 * @param target the variables written: the ones under this target
	 * @param simple true to write the values of the parameters instead of their names
	 * @param removeUnusedCCF true to leave out the CCF without member
	 * @param expandBetaTotalCCF true to write the total beta CCF as transformed laws of their members
	 * @return the text of the DAG
	 * @throws IOException when writing fails
	 * @throws Util.Exception.GrifException when the model cannot be prepared
	 */
	public static String writeDag(final Document doc, final ComputationTarget target, final boolean simple,
			final boolean removeUnusedCCF, final boolean expandBetaTotalCCF) throws IOException, Util.Exception.GrifException
	{
		final DataManager mng = doc.getLogicalManager();
		final BoolComputeHelper helper = ((BooleanManager) mng).getComputeHelper();
		// The settings below are made on a clone of the document options, so they apply to this
		// export only.
		final OptionsToolsInterface opts = doc.getDocOptions().clone();
		opts.setProperty("Bool", "RemoveUnusedCCF", Boolean.valueOf(removeUnusedCCF));
		opts.setProperty("Bool", "EvtCCFTransform", Boolean.valueOf(expandBetaTotalCCF));
		// The three settings are forced whatever the document options say.
		opts.setProperty("Bool", "SysCompMode", 0L);
		final StringBuilder formulas = new StringBuilder();
		final StringBuilder laws = new StringBuilder();
		try
		{
			// The steps run in this order: prepare the generation, clear the marks of all the
			// variables, mark the children under the target, then print the marked part.
			helper.prepareGeneration(mng, opts);
			helper.flagAllDagVar(0L);
			helper.flagDAGChildren(4L, false, target, opts);
			final EngineManager engine = ComputeManager.getEngine(AlbiziaEngineManager.ENGINE_ID);
			helper.printDag(engine, opts, formulas, laws, simple);
		}
		finally
		{
			// The marks are cleared again even when the preparation or the printing throws, so a
			// later generation starts from unmarked variables.
			helper.flagAllDagVar(0L);
		}
		// The header is a C-style comment holding the application ID and the file name; the
		// formulas come before the laws and parameters.
		return "/* " + doc.getAppl().getID() + " - " + doc.getFileName() + " */\n" + formulas + laws;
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
