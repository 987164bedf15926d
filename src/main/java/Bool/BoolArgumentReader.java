package Bool;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdExportDag;
import Bool.Computation.AlbiziaEngineManager;

import Computation.Case.CaseAnalysis;
import Computation.CmdExportCAToTableFile;

import Cvt.Appl;
import Cvt.Document;

import Moca.Computation.MocaArgumentReader;

import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.File.FileCopyUtility;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;

/**
 * Arguments of the command line of the boolean applications: besides those of the Monte Carlo
 * simulation ({@link MocaArgumentReader}),
 * <ul>
 * <li>{@value #BOOL2XLS_ARG} file: computes the opened document with the boolean engine and exports
 * the results of the default case in a spreadsheet;</li>
 * <li>{@value #BOOL2XML_ARG} file: computes it and copies the results (XML) in the file;</li>
 * <li>{@value #DAG_ARG} file: writes the DAG of the model in the file.</li>
 * </ul>
 */
public class BoolArgumentReader extends MocaArgumentReader
{
	/** Argument: -bool2xls &lt;file&gt; */
	public static final String BOOL2XLS_ARG = "-bool2xls";
	/** Argument: -bool2xml &lt;file&gt; */
	public static final String BOOL2XML_ARG = "-bool2xml";
	/** Argument: -dag &lt;file&gt; */
	public static final String DAG_ARG = "-dag";

	/**
	 * @param appl the application
	 * @param args the arguments of the command line
	 */
	public BoolArgumentReader(final Appl appl, final String[] args)
	{
		super(appl, args);
	}

	@Override
	public int readArgument(final String[] args, final int currentIdx) throws GrifException
	{
		final String arg = args[currentIdx];
		// Names match in any case; anything else goes to the Monte Carlo reader.
		if (!arg.equalsIgnoreCase(BOOL2XLS_ARG) && !arg.equalsIgnoreCase(BOOL2XML_ARG) && !arg.equalsIgnoreCase(DAG_ARG))
			return super.readArgument(args, currentIdx);
		// The file must follow the option: "-dag" as the last argument is an error.
		if (args.length - 1 <= currentIdx)
			throw new GrifException("Option '" + arg + "' without <resultFile>");
		// Stored lowercased, so the lowercase constants find it whatever case was typed.
		_mapArguments.put(arg.toLowerCase(), args[currentIdx + 1]);
		// Two arguments consumed: the option and its file.
		return 2;
	}

	@Override
	public void startCommands() throws GrifException
	{
		// The inherited commands are started first, then the DAG, spreadsheet and XML exports.
		super.startCommands();
		startDag();
		startBool2XLS();
		startBool2XML();
	}

	/** @return the default case of the boolean engine, computed */
	private CaseAnalysis compute(final Document doc, final String arg)
	{
		final CaseAnalysis result = doc.getResultBank().getDefaultCaseAnalysis(AlbiziaEngineManager.ENGINE_ID);
		final CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, _appl.getFrame(), result);
		// Blocking, so the case holds its results before the caller exports them.
		cmd.setBlocking(true);
		cmd.firstdo();
		Loggeur.log(Loggeur.FINE, arg + " : boolean computation done");
		return result;
	}

	private void startBool2XLS()
	{
		final String resultFile = (String) _mapArguments.get(BOOL2XLS_ARG);
		if (resultFile == null)
			return;
		CvtDesktop.startActionFromCommandLine(new Runnable()
		{
			@Override
			public void run()
			{
				final Document doc = _appl.getDocument();
				// -bool2xls and -bool2xml each run their own computation.
				final CaseAnalysis result = compute(doc, BOOL2XLS_ARG);
				final CmdExportCAToTableFile export = new CmdExportCAToTableFile(doc);
				export.setFile(new File(resultFile));
				export.setCa(result);
				export.setOpenFile(false);
				export.firstdo();
			}
		});
	}

	private void startBool2XML()
	{
		final String resultFile = (String) _mapArguments.get(BOOL2XML_ARG);
		if (resultFile == null)
			return;
		CvtDesktop.startActionFromCommandLine(new Runnable()
		{
			@Override
			public void run()
			{
				final Document doc = _appl.getDocument();
				final CaseAnalysis result = compute(doc, BOOL2XML_ARG);
				try
				{
					final File xmlResult = result.getFile("Result");
					// Nothing is copied when the computation wrote no result file; a warning is
					// logged.
					if (xmlResult != null && xmlResult.exists())
						FileCopyUtility.copyFile(xmlResult, new File(resultFile));
					else
						Loggeur.log(Loggeur.WARNING, BOOL2XML_ARG + " : no result written");
				}
				catch (IOException e)
				{
					Loggeur.log(e);
				}
			}
		});
	}

	private void startDag()
	{
		final String dagFile = (String) _mapArguments.get(DAG_ARG);
		if (dagFile == null)
			return;
		CvtDesktop.startActionFromCommandLine(new Runnable()
		{
			@Override
			public void run()
			{
				final CmdExportDag cmd = new CmdExportDag(_appl.getDocument());
				cmd.setFile(new File(dagFile));
				cmd.firstdo();
				Loggeur.log(Loggeur.FINE, DAG_ARG + " : DAG written in " + dagFile);
			}
		});
	}
}
