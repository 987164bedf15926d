package Bool.Computation.Cuts;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;

import Computation.Case.CAParams;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Exports the cut sets of a target as an Aralia DAG: one gate per cut (the AND of its literals)
 * and the target as the OR of the cuts. The DAG may be opened again in a fault tree.
 */
public class BDDCAResultCutsExport
{
	private final BDDCAResultCutsBytes	_result;
	private final Document				_doc;
	private final CAParams				_params;

	public BDDCAResultCutsExport(final BDDCAResultCutsBytes result, final Document doc, final CAParams params)
	{
		_result = result;
		_doc = doc;
		_params = params;
	}

	/**
	 * Asks the file and writes the DAG of the cuts in it.
	 *
	 * @return true when the file is written
	 */
	public boolean exportToDag()
	{
		if (_result == null || _result.getHelper() == null)
			return false;
		// Without a document, the application instance is used.
		final Appl appl = _doc != null ? _doc.getAppl() : Appl.getAppl();
		final File file = appl.chooserSaveAsFile("*.dag", null, false);
		// Null when the user cancels the file choice.
		if (file == null)
			return false;
		try (Writer wr = new BufferedWriter(new FileWriter(file)))
		{
			write(wr);
			return true;
		}
		catch (IOException e)
		{
			Loggeur.log(e);
			CvtOptionPane.showErrorDialog(appl.getFrame(), ResCvt.msgFormat("DLG_MSG_FILE_SAVE_ERROR_MF", file.getAbsolutePath()));
			return false;
		}
	}

	/**
	 * Writes the DAG of the cuts.
	 *
	 * @param out the output
	 * @throws IOException on a writing error
	 */
	public void write(final Appendable out) throws IOException
	{
		final CutsBytesHelper helper = _result.getHelper();
		// When there is no target, the top gate is named "top".
		final String top = _result.getTarget() == null ? "top" : _result.getTarget().getTargetName();
		out.append("/* ").append(ResAralia.msgFormat("DLG_RESULT_CUTS_EXPORT_HEADER_MF", top, helper.getNbCuts())).append(" */\n");
		final int nb = helper.getNbCuts();
		final StringBuilder topFormula = new StringBuilder();
		for (int i = 0; i < nb; i++)
		{
			// Cut gates are numbered from 1 and quoted by the engine manager.
			final String cutName = AlbiziaEngineManager.quote("Cut." + (i + 1));
			final int[] cut = helper.getCut(i);
			out.append(cutName).append(" := ");
			// An empty cut is the constant 1 (always true).
			if (cut.length == 0)
				out.append("1");
			for (int k = 0; k < cut.length; k++)
			{
				if (k > 0)
					out.append(" & ");
				final NodeEvt evt = helper.getEvent(cut[k]);
				// An event with no known target is written by its raw literal index.
				final String name = evt == null || evt.tgt == null ? String.valueOf(cut[k]) : evt.tgt.getEngineID();
				if (helper.isNegative(cut[k]))
					out.append("-");
				out.append(AlbiziaEngineManager.quote(name));
			}
			out.append(";\n");
			if (i > 0)
				topFormula.append(" | ");
			topFormula.append(cutName);
		}
		out.append(AlbiziaEngineManager.quote(top)).append(" := ");
		// With no cuts the top is the constant 0.
		out.append(nb == 0 ? "0" : topFormula.toString()).append(";\n");
		if (_params != null)
			out.append("/* CutsetsAlgo = ").append(String.valueOf(_params.getProperty("Aralia", "CutsetsAlgo"))).append(" */\n");
	}
}
