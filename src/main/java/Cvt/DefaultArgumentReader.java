/*
 * Turns the command-line array into keyed entries in _mapArguments during a first pass, then acts
 * on those entries in a second pass. readArguments walks the array and asks readArgument how many
 * tokens each step consumed: a positive count skips that many, 0 means a plain token to open as a
 * file, and EXIT_DETECTED records -exit. Repeated -opt and -action values get numbered keys.
 * startCommands then reads the map in a fixed order, so readArguments must run first. -ini also
 * builds _iniProps during parsing, which startIni later fills.
 */
package Cvt;

import Aladdin.CvtHasp;

import Bool.Computation.BDDDefaultCaseAnalysis;

import Computation.Case.DefaultCaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Cmd.Command;
import Cvt.Help.GenerateMenuDoc;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Util.Templates.Tree.TemplateTreeModel;

import Plugins.DBCst.DBPlugin;
import Plugins.DBCst.DBPluginOptionsCreator;
import Plugins.DBCst.Database;

import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Cette classe permet la rï¿½cupï¿½ration des paramï¿½tres ainsi que le dï¿½clenchement des commandes lancï¿½es par
 * l'utilisateur par le biais de la ligne de commande. Attention elle n'a pas vocation ï¿½ traiter les paramï¿½tres
 * appelant l'application en mode non interactif, par conttre le dï¿½clenchement des commandes doit se faire une fois la fenï¿½tre
 * ainsi que toute l'IHM visible.
 *
 */
public class DefaultArgumentReader implements ArgumentReader {

	/**
	 * Only "0", "1", "fr" and "en" pass validation in readArgument.
	 */
	public static final String LANG_ARG = "-lang";

	/**
	 * Both doc arguments take an output path; a missing parent folder is created during parsing.
	 */
	public static final String OPTDOC_ARG = "-optDoc";
	public static final String MENUDOC_ARG = "-menuDoc";

	/**
	 * May be repeated; each value must have the form key.id=value and is stored under -opt0, -opt1
	 * and so on.
	 */
	public static final String OPT_ARG = "-opt";
	/**
	 * The value is a list of action names separated by commas or semicolons, stored one per key
	 * under -action0, -action1 and so on.
	 */
	public static final String ACTION_ARG = "-action";

	/**
	 * Needs an existing, readable regular file.
	 */
	public static final String DATABASECSV_ARG = "-databasecsv";
	/**
	 * Takes no value; only its presence is recorded.
	 */
	public static final String INSTALL_TEMPLATE_INDEX_ARG = "-install.template.index";

	/**
	 * Needs an existing, readable file; parsing it also creates a fresh _iniProps.
	 */
	public static final String INI_ARG = "-ini";

	/**
	 * Takes an output path that startH2H hands to CvtHasp.rehostLicense.
	 */
	public static final String H2H_ARG = "-h2h";

	/** quit the application if argument is found. */
	public static final String EXIT_ARG = "-exit";

	/**
	 * Negative sentinel kept apart from 0 (plain token) and the positive token counts readArgument
	 * returns.
	 */
	private static final int EXIT_DETECTED = -2;

	protected final Appl _appl;
	protected final String[] _args;

	/**
	 * Null until an -ini argument is parsed; startIni reads the file into it.
	 */
	protected OptionsTools _iniProps;
	/** For each entry here, the associated object is a :<br>
	 * <li> a {@link File} for the keys : {@link #OPTDOC_ARG}, {@link #MENUDOC_ARG}, {@link #H2H_ARG},
	 * {@link #DATABASECSV_ARG}, {@link #INI_ARG} </li>
	 * <li> a {@link String} for the key : {@link #LANG_ARG} </li>
	 * <li> @Â {@link Boolean#TRUE} for the key : {@link #INSTALL_TEMPLATE_INDEX_ARG} </li> */
	protected final Map<String, Object> _mapArguments;

	/** Constructeur.
	 *
	 * @param appl window of application
	 * @param args application's arguments */
	public DefaultArgumentReader(final Appl appl, final String[] args) {
		_appl = appl;
		_args = args;
		// Start methods look entries up by key, so the order of arguments on the command line does
		// not change the order of commands.
		_mapArguments = new LinkedHashMap<>();
	}

	/*
	 * @see Cvt.ArgumentReader#readArguments()
	 */
	@Override
	public boolean readArguments() throws GrifException {
		// A null array reads nothing and reports no exit request.
		if (_args == null)
			return false;

		Loggeur.log(Level.CONFIG, Arrays.asList(_args).toString());

		// -exit can appear anywhere; it only sets this flag, and the caller decides what to do
		// with it.
		boolean exitAtEnd = false;
		int idx = 0;
		while (idx < _args.length) {
			final String arg = _args[idx];
			// Example: for ["-lang","en","a.x","-exit"], index 0 returns 2 (idx becomes 2), index
			// 2 returns 0 (open queued, idx 3), index 3 returns -2 (flag set, idx 4), and the
			// method returns true.
			final int nbArgsRead = readArgument(_args, idx);
			if (nbArgsRead > 0) {
				idx += nbArgsRead;
			} else if (nbArgsRead == 0) {
				// The token is treated as a file path, and opening it is deferred to the
				// command-line action runner.
				CvtDesktop.startActionFromCommandLine(new Runnable() {

					@Override
					public void run() {
						Loggeur.log(Loggeur.FINER, "Opening " + arg);
						_appl.selectedOpen(new File(arg), "", true);
						Loggeur.log(Loggeur.INFO, arg + " : OK");
					}
				});
				idx++;
			} else if (nbArgsRead == EXIT_DETECTED) {
				exitAtEnd = true;
				idx++;
			}
		}
		return exitAtEnd;
	}

	/** Lit le paramï¿½tre ï¿½ l'index donnï¿½e dans le tableau de paramï¿½tre
	 *
	 * @param args
	 *            tableau de paramï¿½tre
	 * @param currentIdx
	 *            index courant dans la liste des paramï¿½tre
	 * @return le nombre de paramï¿½tre lus
	 * @throws GrifException */
	protected int readArgument(final String[] args, final int currentIdx) throws GrifException {
		final String arg = args[currentIdx];
		// Every option is matched case-insensitively except -exit, which needs an exact match.
		if (arg.equalsIgnoreCase(LANG_ARG)) {
			// A following token is required; without one this throws.
			if (args.length - 1 > currentIdx) {
				final String lang = args[currentIdx + 1].trim();
				// The numeric codes and the names are both accepted here; startLang later turns
				// the names into the numeric codes.
				if (!lang.equals("1") && !lang.equals("0") && !lang.equals("fr") && !lang.equals("en")) {
					throw new GrifException("Option '" + LANG_ARG + "' unknown language " + lang);
				}
				_mapArguments.put(LANG_ARG, lang);
				return 2;
			}
			throw new GrifException("Option '" + LANG_ARG + "' without <langInt>");
		} else if ((arg.equalsIgnoreCase(OPTDOC_ARG)) || (arg.equalsIgnoreCase(MENUDOC_ARG))) {
			final File optDocFile = getFileNextArg(args, currentIdx, false);

			// The lowercased key ("-optdoc" or "-menudoc") is what the start methods look up, so
			// any casing typed by the user lands on the same entry.
			_mapArguments.put(arg.toLowerCase(), optDocFile);
			return 2;
		} else if (arg.equalsIgnoreCase(H2H_ARG)) {
			final File idFile = getFileNextArg(args, currentIdx, false);

			_mapArguments.put(arg.toLowerCase(), idFile);
			return 2;
		} else if (arg.equalsIgnoreCase(OPT_ARG)) {
			if (args.length - 1 > currentIdx) {
				// Finds the first free index: if -opt0 and -opt1 are taken, i stops at 2.
				int i = 0;
				while (_mapArguments.get(OPT_ARG + i) != null) {
					i++;
				}
				// Stored raw; the split into key, id and value happens in startOption.
				_mapArguments.put(OPT_ARG + i, args[currentIdx + 1]);
				return 2;
			}
			throw new GrifException("Option '" + OPT_ARG + "' without <OptionKey=value>");
		} else if (arg.equalsIgnoreCase(ACTION_ARG)) {
			if (args.length - 1 > currentIdx) {
				final String actionNames = args[currentIdx + 1];
				// "a,b;c" yields a, b and c.
				final StringTokenizer st = new StringTokenizer(actionNames, ",;");
				while (st.hasMoreElements()) {
					final String actionName = (String) st.nextElement();
					final GrifAbstractAction action = (GrifAbstractAction) _appl.getActionMap().getAction(actionName);
					// An unknown name stops the rest of this list but still consumes both tokens;
					// for "a,x,b" with x unknown, only a is stored.
					if (action == null) {
						Loggeur.log(Loggeur.SEVERE, "Unknown action : " + actionName);
						return 2;
					}
					// The numbering is shared by every -action occurrence, so later occurrences
					// append after earlier ones.
					int i = 0;
					while (_mapArguments.get(ACTION_ARG + i) != null) {
						i++;
					}
					_mapArguments.put(ACTION_ARG + i, actionName);
				}
				return 2;
			}
			throw new GrifException("Option '" + ACTION_ARG + "' without actionName");
		} else if (arg.equalsIgnoreCase(DATABASECSV_ARG)) {
			// true selects read mode: the file must already exist.
			final File csvFile = getFileNextArg(args, currentIdx, true);
			_mapArguments.put(DATABASECSV_ARG, csvFile);
			return 2;
		} else if (arg.equalsIgnoreCase(INSTALL_TEMPLATE_INDEX_ARG)) {
			_mapArguments.put(INSTALL_TEMPLATE_INDEX_ARG, Boolean.TRUE);
			return 1;
		} else if (arg.equalsIgnoreCase(INI_ARG)) {
			final File iniFile = getFileNextArg(args, currentIdx, true);
			// Each -ini replaces any earlier _iniProps, and both computation factories are run on
			// the new one before startIni reads the profile.
			_iniProps = new OptionsTools();
			BDDDefaultCaseAnalysis.createBoolOptionsComputation(_iniProps);
			DefaultCaseAnalysis.createDefaultOptionsComputation(_iniProps);
			_mapArguments.put(INI_ARG, iniFile);
			return 2;
		} else if (arg.equals(EXIT_ARG)) {
			return EXIT_DETECTED;
		} else if (!arg.isEmpty()) {
			if (arg.charAt(0) == '-')
				Loggeur.log(Level.SEVERE, "Unknown argument : " + arg);
		}
		return 0;
	}

	/** Lit le paramï¿½tre suivant ï¿½ l'indexe courrant et retourne le {@link File} associï¿½.
	 *
	 * @param args
	 *            tableau de paramï¿½tre
	 * @param currentIdx
	 *            indexe courant
	 * @param read
	 *            faux si il faut crï¿½er un fichier vrai sinon.
	 * @return le File crï¿½ï¿½
	 * @throws GrifException
	 *             si une erreur est prï¿½sente */
	protected File getFileNextArg(final String[] args, final int currentIdx, final boolean read) throws GrifException {
		final String argKey = args[currentIdx];
		// A following non-blank token is required in both modes.
		if (args.length - 1 > currentIdx) {
			final String iniFilePath = args[currentIdx + 1];
			if (iniFilePath == null || iniFilePath.trim().isEmpty()) {
				throw new GrifException("Option " + argKey + "needs an additional File path parameter");
			}
			final String errorPrefix = "Error for argument of " + argKey + ", the file '" + iniFilePath + "' ";
			final File iniFile = new File(iniFilePath);

			// Read mode rejects a path that is missing, a directory, or unreadable.
			if (read) {
				// Récupération du fichier en mode lecture
				if (!iniFile.exists() || !iniFile.isFile()) {
					throw new GrifException(errorPrefix + "does not exist.");
				} else if (!iniFile.canRead()) {
					throw new GrifException(errorPrefix + "exists but can not be read.");
				}
			}
			// Write mode only ensures the parent folder exists; the file itself is neither created
			// nor checked.
			if (!read) {
				// Récupération du fichier en mode écriture
				if (iniFile.getParentFile() != null && !iniFile.getParentFile().exists()) {
					try {
						if (!iniFile.getParentFile().mkdirs())
							throw new GrifException(errorPrefix + "is in a folder that doesn't exist an can not created.");
					} catch (final Exception e) {
						throw new GrifException(errorPrefix + e.getMessage());
					}
				}
			}
			// In write mode the returned File may not exist yet.
			return iniFile;
		}
		throw new GrifException("Option " + argKey + "needs an additional File path parameter");
	}

	/** @param args
	 *            none */
	public static void main(final String[] args) {
		System.err.println(new File("/home/jdoe/Bureau/titi.tx").canWrite());
	}

	/*
	 * @see Cvt.ArgumentReader#startCommands()
	 */
	@Override
	public void startCommands() throws GrifException {
		// Language, doc generation, actions, the database and h2h are queued through the
		// command-line action runner. Options, ini and the template index are handled directly on
		// this thread.
		startLang();
		startOptDoc();
		startMenuDoc();
		startOption();
		startAction();
		startDatabaseCSV();
		startIni();
		startTemplateInstaller();

		startH2H();
	}

	/** Apply the language given on the command line */
	private final void startLang() {
		final String lang = (String) _mapArguments.get(LANG_ARG);
		if (lang == null)
			return;
		CvtDesktop.startActionFromCommandLine(new Runnable() {

			@Override
			public void run() {
				try {
					// "0" and "1" parse directly; "fr" and "en" throw NumberFormatException and
					// are mapped to 0 and 1, so "en" ends in setLanguage(1, true).
					final int intLang = Integer.parseInt(lang);
					_appl.setLanguage(intLang, true);
				} catch (final NumberFormatException e) {
					if (lang.equals("fr")) {
						_appl.setLanguage(0, true);
					} else if (lang.equals("en")) {
						_appl.setLanguage(1, true);
					}
				}
			}
		});
	}

	/** Create the Host */
	private final void startH2H() {
		// Looked up lowercased to match how readArgument stored it.
		final File fileCreateID = (File) _mapArguments.get(H2H_ARG.toLowerCase());
		if (fileCreateID == null) {
			return;
		}

		CvtDesktop.startActionFromCommandLine(new Runnable() {

			@Override
			public void run() {
				// The flag is raised only for the rehost call and cleared in finally, even if the
				// call throws.
				_appl._copyrightStopChecker = true;
				try {
					CvtHasp.rehostLicense(true, fileCreateID);
				} finally {
					_appl._copyrightStopChecker = false;
				}
			}
		});
	}

	/**
	 * Queues generation of the option documentation into the -optDoc file.
	 */
	private final void startOptDoc() {
		final File fileOptDoc = (File) _mapArguments.get(OPTDOC_ARG.toLowerCase());
		if (fileOptDoc == null)
			return;
		CvtDesktop.startActionFromCommandLine(new Runnable() {

			@Override
			public void run() {
				_appl.getOptionManager().generateDoc(fileOptDoc);
			}
		});
	}

	/**
	 * Queues generation of the menu documentation into the -menuDoc file.
	 */
	private final void startMenuDoc() {

		final File fileMenuDoc = (File) _mapArguments.get(MENUDOC_ARG.toLowerCase());
		if (fileMenuDoc == null)
			return;
		CvtDesktop.startActionFromCommandLine(new Runnable() {

			@Override
			public void run() {
				GenerateMenuDoc.generate(fileMenuDoc);
			}
		});
	}

	/**
	 * Applies options right away in index order and stops at the first missing index.
	 */
	private final void startOption() {

		String val = null;
		int i = 0;
		while ((val = (String) _mapArguments.get(OPT_ARG + i)) != null) {
			// "A.b=12" gives result "12", optKey "A" and optID "b". The value needs an '=' and a
			// '.' before it, and text after a second '=' is dropped.
			final String result = val.split("=")[1];
			final String optKey = val.split("=")[0].split("\\.")[0];
			final String optID = val.split("=")[0].split("\\.")[1];

			_appl.getApplOptions().setProperty(optKey, optID, result);
			i++;
		}
	}

	/**
	 * Queues each recorded action separately, in numbering order.
	 */
	private final void startAction() {

		String val = null;
		int i = 0;
		while ((val = (String) _mapArguments.get(ACTION_ARG + i)) != null) {

			// The action is looked up now; only the event firing is deferred.
			final GrifAbstractAction action = (GrifAbstractAction) _appl.getActionMap().getAction(val);
			CvtDesktop.startActionFromCommandLine(new Runnable() {

				@Override
				public void run() {
					// 1001 is the value of ActionEvent.ACTION_PERFORMED.
					action.actionPerformed(new ActionEvent(this, 1001, ""));
				}
			});
			i++;
		}

	}

	/** Start the database, then reload the logical params with the database */
	private final void startDatabaseCSV() {

		final File csvFile = (File) _mapArguments.get(DATABASECSV_ARG);
		if (csvFile == null) {
			return;
		}
		CvtDesktop.startActionFromCommandLine(new Runnable() {

			@Override
			public void run() {
				try {
					// The absolute form is used for both the identifier name and the stored path.
					final File newFile = csvFile.getAbsoluteFile();
					final Document doc = _appl.getDocument();
					// Without an open document or a DB plugin instance, nothing is done.
					if (doc == null) {
						return;
					}
					final DBPlugin plugin = DBPlugin.getInstance();
					if (plugin == null) {
						return;
					}
					final ApplProperties glbProps = plugin.getOptions();
					final int count = DBPluginOptionsCreator.getCount(glbProps);
					int oldPropsIdx = -1;
					Properties dbProps = null;
					// Matches on file name only, so two data.csv files in different folders reuse
					// the same entry.
					for (int i = 0; i < count; i++) {
						final Properties opt = DBPluginOptionsCreator.getIndexedOptions(glbProps, String.valueOf(i), false);
						if (newFile.getName().equals(opt.getProperty("identifier", ""))) {
							Loggeur.log(Level.INFO, "database already set on the document");
							dbProps = opt;
							oldPropsIdx = i;
							break;
						}
					}
					// A new entry is appended at index count; with count 2 it becomes entry "2"
					// and db.count becomes "3".
					if (dbProps == null) {
						dbProps = DBPluginOptionsCreator.createCSVDefaultOptions();
						dbProps.setProperty("identifier", newFile.getName());
						DBPluginOptionsCreator.changeCSVFile(dbProps, newFile);
						DBPluginOptionsCreator.addDatabaseOptions(glbProps, dbProps, String.valueOf(count));
						glbProps.setProperty("db.count", String.valueOf(count + 1));
					} else {
						Loggeur.log(Level.INFO, "change csvfile to " + newFile.getAbsolutePath());
						DBPluginOptionsCreator.changeCSVFile(dbProps, newFile);
						DBPluginOptionsCreator.addDatabaseOptions(glbProps, dbProps, String.valueOf(oldPropsIdx));
					}
					// Connects before saving; on errors or a database that is not ready, the
					// messages are logged and the plugin properties are not written.
					final Database bdd = new Database(dbProps);
					GRIFMessages msgs = new GRIFMessages();
					bdd.connectAndpopulateBDD(msgs);
					if (msgs.containsErrors() || !bdd.isReady()) {
						Loggeur.log(Level.SEVERE, msgs.getMessages());
						return;
					}
					plugin.writeProperties(glbProps);
					Loggeur.log(Level.INFO, "updating logs");
					msgs = new GRIFMessages();
					final List<Logical> logs = new ArrayList<>();
					// Copied into a list because switchDatabase takes a List.
					final Collection<Logical> data = doc.getLogicalManager().logicals(101);
					logs.addAll(data);
					final Command paramModifFromBdd = DBPlugin.getInstance().switchDatabase(doc, msgs, newFile.getName(), logs,
							"Init");
					if (paramModifFromBdd != null) {
						// The switch is applied, then added to the document's undo history.
						paramModifFromBdd.firstdo();
						doc.addCommandUndo(paramModifFromBdd);
					}
					if (msgs.containsErrors()) {
						Loggeur.log(Level.SEVERE, msgs.getMessages());
					}
				} catch (final Exception e) {
					Loggeur.log(e);
					Loggeur.log(Loggeur.SEVERE, "Option '" + DATABASECSV_ARG + "' can't open file " + csvFile.getAbsolutePath());
				}
			}
		});
	}

	/** read the file and populate the _iniProps */
	private void startIni() {

		// Runs on the caller's thread, not through the action runner.
		final File optIni = (File) _mapArguments.get(INI_ARG);
		if (optIni == null) {
			return;
		}
		try (final FileInputStream in = new FileInputStream(optIni);) {
			final ApplProperties iniProps = new ApplProperties();
			// The properties file is read as UTF-8, and the stream is closed by the try block.
			iniProps.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			_iniProps.readProfile(iniProps);
		} catch (final IOException err) {
			// Read errors are logged without the exception detail and are not rethrown.
			Loggeur.log(Level.SEVERE, "Error during creation of .ini properties");
		}
	}

	/** install the index of templates */
	private void startTemplateInstaller() {
		// Any non-null entry triggers the install; readArgument only ever stores TRUE.
		final Boolean more = (Boolean) _mapArguments.get(INSTALL_TEMPLATE_INDEX_ARG);
		if (more == null) {
			return;
		}
		TemplateTreeModel treeModel;

		// Creation du menu arborescent
		treeModel = new TemplateTreeModel(_appl, null);
		// The work is done by reload() on a fresh model, which is not kept afterwards.
		treeModel.reload();
	}
}
