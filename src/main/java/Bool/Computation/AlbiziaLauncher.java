/*
 * Runs a command-line computation and reports the outcome as an integer exit code. run sets up
 * logging and resource bundles, logs in through the subclass, then calls compute. compute reads
 * the .ini into options, collects DAG files and optional output targets, and calls launch, which
 * builds a BDDDefaultCaseAnalysis from those options and waits on a background
 * AlbiziaStoppableAction. export then turns the case analysis results into the requested XML,
 * XMLSS and CSV outputs. The order matters: parseIni and the setters fill the fields that launch
 * reads, and launch sets _ca before export uses it.
 */
package Bool.Computation;

import Bool.AraliaOptions;
import Bool.BoolModelOptions;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.CmdExportCA;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.ApplProperties;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.Action.ProgressDisplayer;
import Util.Exception.GrifException;
import Util.Export.Csv.CsvTableWriter;
import Util.Export.Excel.XlsXML2003Writer;
import Util.File.FileUtility;
import Util.Logging.CvtHandler;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

public abstract class AlbiziaLauncher
{

	/**
	 * DAG inputs taken from the non-option arguments; compute has checked that each one exists
	 * before setDags stores the list.
	 */
	private List<File> _dagFiles;

	/**
	 * Filled by parseIni; launch copies these options into the case analysis, so parseIni must run
	 * first.
	 */
	private OptionsTools _options;

	/**
	 * Null until launch creates it; export dereferences it without a check.
	 */
	protected BDDDefaultCaseAnalysis _ca;

	/**
	 * Exit codes returned by compute and run: 0 means success, and each failing stage returns its
	 * own code.
	 */
	private static final int NO_ERR = 0;

	private static final int ERR_LOGIN = 1;

	private static final int ERR_ARGS = 11;

	private static final int ERR_ARG_RESULT = 12;

	private static final int ERR_ARG_INI = 13;

	private static final int ERR_ARG_DAG = 14;

	private static final int ERR_ACTION = 15;

	private static final int ERR_EXPORT = 16;

	/**
	 * Optional outputs, each null unless its option was given; export skips the null ones.
	 */
	private File _resultXML;

	private File _resultCSV;

	private File _resultXMLSS;


	private static final String OPT_XML = "-xml";

	private static final String OPT_CSV = "-csv";

	private static final String OPT_XMLSS = "-xmlss";

	/**
	 * Logged at SEVERE when fewer than two arguments are given.
	 */
	private static final String HELP = "Usage :Albizia-Launcher file.ini input1.dag [... inputn.dag] [-xml result.xml -csv resdirectory -xmlss result.xmlss]";

	private void setDags( List<File> dags )
	{
		_dagFiles = dags;
	}

	private void setResultXML( File result )
	{
		_resultXML = result;
	}

	private void setResultXMLSS( File result )
	{
		_resultXMLSS = result;
	}

	private void setResultCSV( File result )
	{
		_resultCSV = result;
	}

	/**
	 * AraliaOptions and BoolModelOptions register their options on the new OptionsTools before
	 * readProfile applies the loaded properties. A missing or unreadable file throws, and compute
	 * turns that into ERR_ARG_INI.
	 */
	private void parseIni( File ini ) throws FileNotFoundException, IOException
	{
		ApplProperties properties = new ApplProperties();
		properties.load(new FileReader(ini));
		_options = new OptionsTools();
		AraliaOptions.addOptions(null, _options);
		BoolModelOptions.addOptions(null, _options);
		_options.readProfile(properties);
	}

	/**
	 * The subclass supplies this ID; run writes it into the log when login fails.
	 */
	protected abstract int getHaspID();

	/**
	 * Log the extern version, nothing is done if the internal version
	 *
	 * @throws GrifException
	 */
	public abstract void loginHasp() throws GrifException;

	public abstract void logoutHasp();

	/**
	 * Returns ERR_ARG_RESULT when the case analysis has no "Result" file. Otherwise it returns
	 * NO_ERR once the background action reports that it has finished.
	 */
	private int launch()
	{
		Loggeur.log(Loggeur.FINE, "Loading calculations");
		// construit le calcul
		_ca = new BDDDefaultCaseAnalysis("arnica", "arnicaDefault");
		_ca.getParams().copy(_options, true);
		_ca.setName("compute");

		// writer
		File caResFile = _ca.getFile("Result");
		if( caResFile == null )
		{
			return ERR_ARG_RESULT;
		}
		AlbiziaStoppableAction action = new AlbiziaStoppableAction(_ca, caResFile, _dagFiles);
		action.setProgressDisplayer(ProgressDisplayer.LOGDISPLAYER);
		action.launchAction();

		// wait till end of compute
		try
		{
			// Polls every 200 ms. An interrupt ends the wait early, and the method still returns
			// NO_ERR.
			while( !action.isFinished() )
			{
				Thread.sleep(200);
			}
		}
		catch( InterruptedException e )
		{
		}
		return NO_ERR;
	}

	/**
	 * Each requested output is written in turn. The first failure returns ERR_EXPORT and skips the
	 * outputs after it.
	 */
	protected int export()
	{
		if( _resultXML != null )
		{
			try
			{
				// The -xml output is a byte copy of the case analysis Result file that the
				// computation wrote.
				File resultInCa = _ca.getFile("Result");
				FileUtility.copyFile(resultInCa, _resultXML);
				Loggeur.log(Loggeur.FINE, "writing results in " + _resultXML.getAbsolutePath());
			}
			catch( IOException e )
			{
				Loggeur.log(e);
				return ERR_EXPORT;
			}
		}
		// resultats
		if( _resultXMLSS != null || _resultCSV != null )
		{
			try
			{
				// Runs only when XMLSS or CSV output is requested, before either export below
				// reads _ca. The helper writes no engine data, creates no connection map, accepts
				// any model, and gives each target a CATargetNotConnected carrying the engine ID.
				AlbiziaEngineManager em = new AlbiziaEngineManager();
				em.parseResult(_ca, new EngineComputeHelper()
				{

					@Override
					public void writeDataEngine( CaseAnalysis ca, Appendable wr ) throws IOException, GrifException
					{
					}

					@Override
					public boolean verifyModel( CaseAnalysis ca, GRIFMessages sb )
					{
						return true;
					}

					@Override
					public CATarget createTarget( CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc )
					{
						return new CATargetNotConnected(engineID);
					}

					@Override
					public void createConnectionMap( CaseAnalysis ca )
					{
						// Pas utilisé dans le cas des moteurs
					}
				});
			}
			catch( WrongResultsComputationException e )
			{
				Loggeur.log(e);
				return ERR_EXPORT;
			}

		}
		if( _resultXMLSS != null )
		{
			// startWorkbook and endWorkbook enclose the export command's output. Any exception in
			// this block becomes ERR_EXPORT.
			try (FileWriter fw = new FileWriter(_resultXMLSS);)
			{
				XlsXML2003Writer xlsOut = new XlsXML2003Writer(fw);
				xlsOut.startWorkbook();
				CmdExportCA export = _ca.getCmdExportCA(null, xlsOut);
				export.firstdo();
				xlsOut.endWorkbook();
				fw.flush();
				fw.close();
				Loggeur.log(Loggeur.FINE, "writing results in " + _resultXMLSS.getAbsolutePath());
			}
			catch( Exception e )
			{
				Loggeur.log(e);
				return ERR_EXPORT;
			}
		}
		if( _resultCSV != null )
		{
			// _resultCSV is a directory, because compute checked it with isDir true. Titles are
			// exported as codes. Exceptions are not caught here; compute catches them and returns
			// ERR_EXPORT.
			CsvTableWriter writer = new CsvTableWriter(_resultCSV);
			CmdExportCA export = _ca.getCmdExportCA(null, writer);
			export.setExportTitleAsCode(true);
			export.firstdo();
			Loggeur.log(Loggeur.FINE, "writing results in " + _resultCSV.getAbsolutePath());
		}
		return NO_ERR;
	}

	/**
	 * An existing path only has to be writable. A missing path is created on the spot, as a
	 * directory tree when isDir is true and as an empty file otherwise. Any failure returns
	 * ERR_ARG_RESULT.
	 */
	public static int checkResultFile( File resFile, boolean isDir )
	{
		if( resFile.exists() )
		{
			if( !resFile.canWrite() )
			{
				Loggeur.log(Loggeur.SEVERE, "Can not write on result file " + resFile.getAbsolutePath());
				return ERR_ARG_RESULT;
			}
		}
		else
		{
			try
			{
				if( isDir )
				{
					Files.createDirectories(resFile.toPath());
				}
				else
				{
					resFile.createNewFile();
				}

			}
			catch( IOException e )
			{
				Loggeur.log(Loggeur.SEVERE, "Can not create result file");
				Loggeur.log(Loggeur.SEVERE, e);
				return ERR_ARG_RESULT;
			}
		}
		return NO_ERR;
	}

	/**
	 *
	 * @param launcher
	 *
	 * @param args <br>
	 *            args[0] : .ini filename <br>
	 *            args[1] : .dag filename <br>
	 *            args[i] : dag filename <br>
	 *            [-xml xmlfilename] : xml optional <br>
	 *            [-csv directory] : csv directory, optional <br>
	 *            [-xmlss xmlssfilename] : xmlss filename,
	 * @return error code, 0 if no error
	 */
	public static int compute( AlbiziaLauncher launcher, String[] args )
	{
		// ARGS :
		// Usage : Albizia-Launcher file.ini input1.dag
		// [... inputn.dag] [-xml xmlfilename -csv resdirectory -xmlss xmlssfilename]
		if( args == null || args.length < 2 )
		{
			Loggeur.log(Loggeur.SEVERE, HELP);
			return ERR_ARGS;
		}

		// Lecture du .ini
		File iniFile = new File(args[0]);
		if( !iniFile.exists() )
		{
			Loggeur.log(Loggeur.SEVERE, ".ini file not found");
			return ERR_ARG_INI;
		}

		// Lecture du .ini
		try
		{
			launcher.parseIni(iniFile);
		}
		catch( Exception e )
		{
			Loggeur.log(e);
			Loggeur.log(Loggeur.SEVERE, "Can not read ini");
			return ERR_ARG_INI;
		}

		// Lecture autres params
		List<File> dags = new ArrayList<>();
		// Starts after the .ini argument. Each option takes the next argument by advancing i, any
		// other argument starting with "-" is rejected, and every remaining argument is a DAG
		// file. For example, "a.ini x.dag -csv out" gives dags [x.dag] and the CSV directory out.
		for( int i = 1; i < args.length; i++ )
		{
			// -xml xmlfilename
			if( OPT_XML.equals(args[i]) )
			{
				i++;
				File resFile = new File(args[i]);
				int ret = checkResultFile(resFile, false);
				if( ret != NO_ERR )
				{
					return ret;
				}
				launcher.setResultXML(resFile);
			}
			// -csv csvDir
			else if( OPT_CSV.equals(args[i]) )
			{
				i++;
				File resFile = new File(args[i]);
				int ret = checkResultFile(resFile, true);
				if( ret != NO_ERR )
				{
					return ret;
				}
				launcher.setResultCSV(resFile);
			}
			// -xmlss xmlssfilename
			else if( OPT_XMLSS.equals(args[i]) )
			{
				i++;
				File resFile = new File(args[i]);
				int ret = checkResultFile(resFile, false);
				if( ret != NO_ERR )
				{
					return ret;
				}
				launcher.setResultXMLSS(resFile);
			}
			else if( args[i].startsWith("-") )
			{
				Loggeur.log(Loggeur.SEVERE, "Unrecognized option " + args[i]);
				return ERR_ARGS;
			}
			else
			{
				// .dag
				File dagFile = new File(args[i]);
				if( dagFile.exists() )
				{
					dags.add(dagFile);
				}
				else
				{
					Loggeur.log(Loggeur.SEVERE, "File not found: " + dagFile.getAbsolutePath());
					return ERR_ARG_DAG;
				}
			}
		}

		launcher.setDags(dags);
		// Lance le calcul
		try
		{
			// Any Throwable from launch becomes ERR_ACTION, and any Throwable from export becomes
			// ERR_EXPORT.
			int ret = launcher.launch();
			if( ret != NO_ERR )
			{
				return ret;
			}
		}
		catch( Throwable e )
		{
			Loggeur.log(e);
			Loggeur.log(Loggeur.SEVERE, "Computation error");
			return ERR_ACTION;
		}
		// resultats
		try
		{
			int ret = launcher.export();
			if( ret != NO_ERR )
			{
				return ret;
			}
		}
		catch( Throwable e )
		{
			Loggeur.log(e);
			Loggeur.log(Loggeur.SEVERE, "Export results error");
			return ERR_EXPORT;
		}
		return NO_ERR;
	}

	/**
	 * Lance le calcul
	 */

	public static int run( AlbiziaLauncher launcher, String[] args )
	{
		// Log setup, the locale and the ResAralia bundle are all prepared before login, so the
		// login failure messages can be logged.
		CvtHandler.setLogRoot(GrifDirectories.getModuleHomeForUser("Albizia-Launcher"));
		Loggeur.logSystemConfig();
		Loggeur.log(Level.INFO, "Starting External Albizia");
		// Charge les messages des dialogues
		ResCvt.updateLocale(null);
		ResCvt.addBundle(ResourceBundle.getBundle(ResAralia.RESOURCES));
		// log extern
		try
		{
			// A login failure returns ERR_LOGIN without calling logoutHasp. After a successful
			// login, logoutHasp runs whatever compute returns.
			launcher.loginHasp();
		}
		catch( GrifException e )
		{
			Loggeur.log(Level.SEVERE, "Login failure");
			Loggeur.log(e);
			Loggeur.log(Level.SEVERE, "Login failed for feature " + launcher.getHaspID());
			return ERR_LOGIN;
		}
		int res = compute(launcher, args);
		if( res != NO_ERR )
		{
			Loggeur.log(Level.SEVERE, "Albizia Computation error :" + res);
		}
		else
		{
			Loggeur.log(Level.INFO, "Albizia Computation: OK");
		}
		launcher.logoutHasp();
		return res;
	}
}
